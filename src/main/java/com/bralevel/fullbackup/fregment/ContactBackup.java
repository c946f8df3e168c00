/*
 * Exports contacts from four cards: VCF, CSV, text and email. Each tap builds a new task with the
 * attached context and executes it. Only the email task receives this fragment as its
 * TaskCallback; when it calls onTaskFinished, the fragment opens an email chooser holding the
 * produced body. onAttach must run before any tap, since every task uses mContext, and each view
 * creation loads a new ad request.
 */
package com.bralevel.fullbackup.fregment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.callback.TaskCallback;
import com.bralevel.fullbackup.tasks.contact.CSV;
import com.bralevel.fullbackup.tasks.contact.Email;
import com.bralevel.fullbackup.tasks.contact.Text;
import com.bralevel.fullbackup.tasks.contact.VCF;

import java.text.DateFormat;
import java.util.Calendar;

public class ContactBackup extends Fragment implements TaskCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private CardView mVCF;
    private CardView mCSV;
    private CardView mText;
    private CardView mEmail;

    private VCF mVCFTask;
    private Text mTextTask;
    private CSV mCSVTask;
    private Email mEmailTask;

    private Context mContext;

    public ContactBackup() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle, which is kept when the fragment is recreated,
     * and onCreate reads them back into mParam1 and mParam2.
     */
    public static ContactBackup newInstance(String param1, String param2) {
        ContactBackup fragment = new ContactBackup();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made by the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_contact_backup_option, container, false);

        mVCF = (CardView) root.findViewById(R.id.vcf_container);
        mCSV = (CardView) root.findViewById(R.id.csv_container);
        mText = (CardView) root.findViewById(R.id.text_container);
        mEmail = (CardView) root.findViewById(R.id.email_container);

        NativeExpressAdView mAdView = (NativeExpressAdView) root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is built per tap because an AsyncTask can execute only once; the
                // field keeps only the most recent one.
                mVCFTask = new VCF(mContext);
                mVCFTask.execute(null, null, null);
            }
        });

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ContactBackup.this is needed because a bare this here would be the anonymous
                // OnClickListener, not the TaskCallback.
                mEmailTask = new Email(mContext, ContactBackup.this);
                mEmailTask.execute(null, null, null);
            }
        });

        mCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCSVTask = new CSV(mContext);
                mCSVTask.execute(null, null, null);
            }
        });

        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextTask = new Text(mContext);
                mTextTask.execute(null, null, null);
            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onTaskStart() {

    }

    @Override
    public void onTaskFinished(String emailBody) {
        // ACTION_SENDTO with a bare mailto: URI offers the intent to email apps, with no recipient
        // filled in.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("plain/text");
        email.setData(Uri.parse("mailto:"));
        // The subject ends with the current date and time in the default format of the device
        // locale.
        email.putExtra(Intent.EXTRA_SUBJECT, "My android mobile Contact Backup on "
                + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        // The body is exactly the string the email task handed to onTaskFinished.
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        // Started through the activity, so the chooser opens even if the fragment was detached
        // before the callback arrived.
        mContext.startActivity(Intent.createChooser(email, "Choice App to send email"));
    }
}
