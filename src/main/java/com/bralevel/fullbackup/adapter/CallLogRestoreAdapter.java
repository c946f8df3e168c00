/*
 * Backs the restore lists: each row shows a backup's date text and file name, and a tap calls
 * restore directly in the click handler. restore picks the call log or the contact CSV reader by
 * comparing the file's parent folder with the call log CSV folder, then reports the inserted count
 * or a failure in a toast.
 */
package com.bralevel.fullbackup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevel.fullbackup.R;
import com.bralevel.fullbackup.dataclasses.BackupFile;
import com.bralevel.fullbackup.preferences.FullBackupPrefrences;
import com.bralevel.fullbackup.tasks.calllog.CSV;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Lists backup files for both restore tabs. Tapping a row restores its file: one from the call log
 * CSV folder into the call log, any other as contacts.
 */
public class CallLogRestoreAdapter extends RecyclerView.Adapter<CallLogRestoreAdapter.ViewHolder> {
    /**
     * Kept as the reference the caller passed, so rows follow that list's contents.
     */
    private final List<BackupFile> mValues;
    private Context mContext;

    public CallLogRestoreAdapter(Context context, List<BackupFile> items) {
        mContext = context;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_backup_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Made per bind and captured by the listener, so a recycled holder gets a listener for its
        // new file.
        final File file = new File(mValues.get(position).filePath);
        holder.mBackupDateTime.setText(mValues.get(position).backupDateTime);
        holder.mFileName.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restore(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    private void restore(File file) {
        // Passing the preference through File normalises it the way getParent does, so a stored
        // "/x/CSV/" still matches a file in "/x/CSV".
        String callLogFolder = new File(FullBackupPrefrences.getInstance(mContext).getCallLogCsvPath()).getPath();
        try {
            // A plain string comparison of the whole parent path: only files directly in the call
            // log CSV folder go to the call log restore.
            int count = callLogFolder.equals(file.getParent())
                    ? CSV.restore(mContext, file)
                    : com.bralevel.fullbackup.tasks.contact.CSV.restore(mContext, file);
            Toast.makeText(mContext, count + " Restored", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // In both restores the IOException can only come from readCsv, which runs before any
            // insert, so this toast means nothing was inserted.
            Toast.makeText(mContext, "Restore Failed", Toast.LENGTH_SHORT).show();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mBackupDateTime;
        public final TextView mFileName;

        public ViewHolder(View view) {
            super(view);
            mBackupDateTime = (TextView) view.findViewById(R.id.backupDateTime);
            mFileName = (TextView) view.findViewById(R.id.fileName);
        }
    }
}
