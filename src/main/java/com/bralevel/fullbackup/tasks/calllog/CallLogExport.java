package com.bralevel.fullbackup.tasks.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.bralevel.fullbackup.tasks.ExportTask;

/**
 * Base of the call log exports: reads the calls of the loader's cursor (number, cached name, type,
 * date, duration) and joins what row makes of each.
 */
public abstract class CallLogExport extends ExportTask<Cursor> {

    protected CallLogExport(Context context, String folder, String extension) {
        super(context, folder, extension);
    }

    protected abstract String row(String number, String name, int type, long date, long duration);

    @Override
    protected String export(Cursor[] params) {
        StringBuilder text = new StringBuilder();
        // The loader owns this cursor and hands the same one over again on a later tap, so it is
        // read from the first row each time and left open.
        Cursor cursor = params[0];
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            text.append(row(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)),
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)),
                    cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)),
                    cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)),
                    cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))));
        }
        return text.toString();
    }
}
