/*
 * Exports the device call log as an email, a text file or a CSV file. A tap on a card starts a
 * loader under that format's id, and onCreateLoader queries the call log provider. onLoadFinished
 * passes a non-empty cursor to the matching export task, then destroys the loader. mContext comes
 * from onAttach and must be set before any loader or task is created.
 */
package com.bralevel.fullbackup.fregment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.tasks.calllog.CSV;
import com.bralevel.fullbackup.tasks.calllog.Email;
import com.bralevel.fullbackup.tasks.calllog.Text;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class CallLogBackup extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {


    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach; used both to build the CursorLoaders and to construct the export tasks.
     */
    private Context mContext;
    private CardView mVCF;
    private CardView mCSV;
    private CardView mText;
    private CardView mEmail;

    /**
     * These loader ids come back through loader.getId() to pick the export task, so each value
     * must stay distinct.
     */
    private static final int EMAIL = 1;
    private static final int TEXT_FILE = 2;
    private static final int CSV_FILE = 3;

    public CallLogBackup() {
        // Required public constructor
    }

    public static CallLogBackup newInstance() {
        return new CallLogBackup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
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

        mVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        // onLoadFinished destroys the loader after one export, so each tap makes a new loader
        // that queries the call log again.
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initLoader reuses a loader with this id while one is still alive, so a second
                // tap before the first load ends starts no new query.
                getLoaderManager().initLoader(EMAIL, null, CallLogBackup.this);
            }
        });

        mCSV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoaderManager().initLoader(CSV_FILE, null, CallLogBackup.this);
            }
        });

        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoaderManager().initLoader(TEXT_FILE, null, CallLogBackup.this);
            }
        });

        return root;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // All three ids build the same query, with null projection, selection and sort order,
        // which selects all columns and rows in the provider's default order. An unknown id
        // returns null.
        switch (id) {
            case EMAIL:
                cursorLoader = new CursorLoader(mContext, CallLog.Calls.CONTENT_URI, null,
                        null, null, null);
                break;

            case TEXT_FILE:
                cursorLoader = new CursorLoader(mContext, CallLog.Calls.CONTENT_URI, null,
                        null, null, null);
                break;

            case CSV_FILE:
                cursorLoader = new CursorLoader(mContext, CallLog.Calls.CONTENT_URI, null,
                        null, null, null);
                break;

        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor starts no export, but the loader is still destroyed below.
        if (data != null && data.getCount() > 0) {
            switch (loader.getId()) {
                case EMAIL:
                    Email email = new Email(mContext);
                    // An AsyncTask can execute only once, so a new Email task is built for each
                    // finished load.
                    email.execute(data, null, null);
                    break;

                case TEXT_FILE:
                    Text text = new Text(mContext);
                    text.execute(data, null, null);
                    break;

                case CSV_FILE:
                    CSV csv = new CSV(mContext);
                    csv.execute(data, null, null);
                    break;
            }
        }
        // One export per tap: a later change to the call log must not load and export again.
        getLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Nothing here holds on to the cursor, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
