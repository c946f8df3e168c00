/*
 * Template for the call log exports: export walks every call and passes its fields to row, which
 * each subclass formats, joining the results in the order the provider returns them.
 */
package com.bralevel.fullbackup.tasks.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.bralevel.fullbackup.tasks.ExportTask;

/**
 * Base of the call log exports: reads the calls (number, cached name, type, date, duration) and
 * joins what row makes of each.
 */
public abstract class CallLogExport extends ExportTask<Cursor> {

    protected CallLogExport(Context context, String folder, String extension) {
        super(context, folder, extension);
    }

    /**
     * name comes from the cached name column, and getString gives null when that column is null.
     */
    protected abstract String row(String number, String name, int type, long date, long duration);

    @Override
    protected String export(Cursor[] params) {
        StringBuilder text = new StringBuilder();
        // The loader's cursor in params[0] is closed when the loader goes, which can be while this
        // runs, so the calls are read from a cursor of the task's own.
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        // No projection, selection or sort order is given, so every column and every call comes
        // back in the provider's default order.
        while (cursor.moveToNext()) {
            text.append(row(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)),
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)),
                    cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)),
                    cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)),
                    cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))));
        }
        // Closed here because this task opened it.
        cursor.close();
        return text.toString();
    }
}
