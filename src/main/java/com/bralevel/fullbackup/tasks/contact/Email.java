/*
 * Runs the Text export with a callback around it: onTaskStart before the work and onTaskFinished
 * with the body after, both on the UI thread, and no file is written.
 */
package com.bralevel.fullbackup.tasks.contact;

import android.content.Context;

import com.bralevel.fullbackup.callback.TaskCallback;

/**
 * Builds the contact lines of Text and hands them to the callback as an email body instead of
 * writing a file.
 */
public class Email extends Text {

    private final TaskCallback mCallback;

    public Email(Context context, TaskCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onTaskStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Skips ExportTask's file write and its toast.
        return export(params);
    }

    @Override
    protected void onPostExecute(String emailBody) {
        mCallback.onTaskFinished(emailBody);
    }
}
