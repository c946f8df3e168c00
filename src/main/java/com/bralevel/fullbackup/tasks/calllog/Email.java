/*
 * Reuses Text's line format but overrides both AsyncTask steps: doInBackground returns the text
 * without touching storage, and onPostExecute sends it as the body of a mail intent through a
 * chooser.
 */
package com.bralevel.fullbackup.tasks.calllog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Builds the call lines of Text and opens the mail chooser with them as the body, instead of
 * writing a file.
 */
public class Email extends Text {

    public Email(Context context) {
        super(context);
    }

    @Override
    protected String doInBackground(Cursor... params) {
        // Skips ExportTask's file write, so no folder is made and no save toast shows.
        return export(params);
    }

    @Override
    protected void onPostExecute(String emailBody) {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        // The mailto: data with ACTION_SENDTO limits the chooser to apps that handle email.
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, "My android mobile Call Log Backup on "
                + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        mContext.startActivity(Intent.createChooser(email, "Choice App to send email"));
    }
}
