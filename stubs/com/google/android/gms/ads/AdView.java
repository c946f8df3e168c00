// Stand-in for the ads SDK's AdView, which is not served here: a plain view that shows nothing and
// loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start, unlike the SDK's view.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
