// Stand-in for the ads SDK's NativeExpressAdView, which is not served here: like the AdView
// stand-in, a plain view that shows nothing and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclasses AdView here; the SDK's class does not.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
