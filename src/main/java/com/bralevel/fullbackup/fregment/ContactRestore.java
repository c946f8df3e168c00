/*
 * Lists each file in the contact backup folder as a row in a vertical list, with its index,
 * last-modified time and absolute path, and shows a short toast when the folder has nothing to
 * list. onAttach must run first, because it creates the preferences object that onCreateView reads
 * the folder path from.
 */
package com.bralevel.fullbackup.fregment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class ContactRestore extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private Context mContext;

    public static ContactRestore newInstance() {

        return new ContactRestore();
    }
    /**
     * Created in onAttach; onCreateView reads the contact CSV path from it, so it is null until
     * the fragment is attached.
     */
    FullBackupPrefrences mFullBackupPrefrences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calllog_restore, container, false);
        // Only a root that is itself a RecyclerView gets a layout manager and an adapter; any
        // other root is returned as inflated, with no list.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            List<BackupFile> values = new ArrayList<BackupFile>();
            File arrBackupFiles[] ;
            File folder = new File(mFullBackupPrefrences.getContactCsvPath());
            Log.v("ContactRestore",folder.getAbsolutePath());
            arrBackupFiles = folder.listFiles();
            // listFiles returns null when the path is not a directory that can be listed, and an
            // empty array when it has no entries; both cases show the toast and end up with an
            // empty adapter.
            if (arrBackupFiles == null || arrBackupFiles.length == 0) {
                Toast.makeText(mContext,"No Backup File Found",Toast.LENGTH_SHORT).show();
            }
            else {
                for (int i = 0; i < arrBackupFiles.length; i++)
                {
                    Date callDayTime = new Date(arrBackupFiles[i].lastModified());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String currentDateandTime = sdf.format(callDayTime);
                    // The id is the loop index as text, so ids follow listFiles order, and that
                    // order is not sorted.
                    BackupFile backupFile = new BackupFile(""+i,currentDateandTime,arrBackupFiles[i].getAbsolutePath());
                    values.add(backupFile);
                }
            }

            // Set after both branches, so the list view gets an adapter even when no file was
            // found.
            recyclerView.setAdapter(new CallLogRestoreAdapter(mContext,values));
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
