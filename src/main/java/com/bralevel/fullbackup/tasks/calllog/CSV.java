/*
 * Fills in the CSV format for CallLogExport: export puts a header line before the rows the base
 * builds, each made by row through csvLine. The static restore is the reverse, reading such a file
 * with readCsv and inserting each row through the content resolver.
 */
package com.bralevel.fullbackup.tasks.calllog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the calls to a .csv file: a header, then number, name, type, date and duration per call.
 * restore reads such a file back.
 */
public class CSV extends CallLogExport {

    public CSV(Context context) {
        super(context, FullBackupPrefrences.getInstance(context).getCallLogCsvPath(), ".csv");
    }

    @Override
    protected String export(Cursor[] params) {
        // The header is the first line, which readCsv drops, so restore's rows start with data.
        return csvLine("Number", "Name", "Type", "Date", "Duration") + super.export(params);
    }

    @Override
    protected String row(String number, String name, int type, long date, long duration) {
        // Type, date and duration are written as plain numbers so restore can parse them back with
        // parseInt and parseLong.
        return csvLine(number, name, String.valueOf(type), String.valueOf(date), String.valueOf(duration));
    }

    /**
     * Inserts each row of the file into the call log. Returns how many were inserted.
     */
    public static int restore(Context context, File file) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // The whole file is read before the first insert.
        List<List<String>> rows = readCsv(file);
        for (List<String> row : rows) {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, row.get(0));
            values.put(CallLog.Calls.CACHED_NAME, row.get(1));
            // Columns are taken by position 0 to 4, matching the order row writes them in.
            values.put(CallLog.Calls.TYPE, Integer.parseInt(row.get(2)));
            values.put(CallLog.Calls.DATE, Long.parseLong(row.get(3)));
            values.put(CallLog.Calls.DURATION, Long.parseLong(row.get(4)));
            resolver.insert(CallLog.Calls.CONTENT_URI, values);
        }
        // The count is the number of rows read, each of which was inserted above.
        return rows.size();
    }
}
