/*
 * Template for the contact exports: export queries the phone data rows and passes each name and
 * number to row, whose format each subclass supplies. It runs inside doInBackground, either
 * ExportTask's or the email task's override.
 */
package com.bralevel.fullbackup.tasks.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.bralevel.fullbackup.tasks.ExportTask;

/**
 * Base of the contact exports: reads every contact phone row (display name, number), sorted by
 * name, and joins what row makes of each.
 */
public abstract class ContactExport extends ExportTask<Void> {

    protected ContactExport(Context context, String folder, String extension) {
        super(context, folder, extension);
    }

    protected abstract String row(String name, String number);

    @Override
    protected String export(Void[] params) {
        StringBuilder text = new StringBuilder();
        // The projection fixes column 0 as the name and column 1 as the number, which the
        // getString calls below use by index.
        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        // A null cursor gives an empty body, and the base still writes a file, holding only the
        // header for CSV.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                text.append(row(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return text.toString();
    }
}
