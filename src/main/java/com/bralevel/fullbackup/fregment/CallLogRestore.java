/*
 * Lists the files in the call-log CSV backup folder so one can be restored. onAttach stores the
 * context and builds the preferences object that onCreateView needs for the folder path. Only when
 * the inflated root is itself a RecyclerView does onCreateView wrap each file in a BackupFile.
 * Each one gets its index as id and its last-modified time as date, and the list goes to
 * CallLogRestoreAdapter; with no files it shows a toast and an empty list.
 */
package com.bralevel.fullbackup.fregment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.adapter.CallLogRestoreAdapter;
import com.bralevel.fullbackup.dataclasses.BackupFile;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class CallLogRestore extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";

    private Context mContext;
    FullBackupPrefrences mFullBackupPrefrences;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CallLogRestore() {
    }

    @SuppressWarnings("unused")
    public static CallLogRestore newInstance(int columnCount) {
        return new CallLogRestore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calllog_restore, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            List<BackupFile> values = new ArrayList<BackupFile>();

            // Relies on onAttach having run first, since mFullBackupPrefrences is created there.
            File folder = new File(mFullBackupPrefrences.getCallLogCsvPath());
            File[] arrBackupFiles = folder.listFiles();

            // listFiles returns null when the folder is missing or unreadable and an empty array
            // when it holds nothing; both cases show the toast.
            if (arrBackupFiles == null || arrBackupFiles.length == 0) {
                Toast.makeText(mContext, "No Backup File Found", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < arrBackupFiles.length; i++) {
                    // The shown date is the file's last-modified time; HH is a 24-hour hour, so
                    // 2:05:09 pm shows as 14:05:09.
                    Date callDayTime = new Date(arrBackupFiles[i].lastModified());

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String currentDateandTime = sdf.format(callDayTime);
                    // The id is the file's position in the order listFiles returns, with no
                    // sorting, e.g. the first file gets "0".
                    BackupFile addItem = new BackupFile("" + i, currentDateandTime,
                            arrBackupFiles[i].getAbsolutePath());
                    values.add(addItem);
                }
            }

            recyclerView.setAdapter(new CallLogRestoreAdapter(mContext, values));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mFullBackupPrefrences = new FullBackupPrefrences(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
