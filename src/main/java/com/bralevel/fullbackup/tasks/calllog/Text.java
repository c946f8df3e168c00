/*
 * Formats each call from CallLogExport as one labelled line, turning the type code into a word and
 * the date in milliseconds into a date and time string.
 */
package com.bralevel.fullbackup.tasks.calllog;

import android.content.Context;
import android.provider.CallLog;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the calls to a .txt file, one readable line per call.
 */
public class Text extends CallLogExport {

    public Text(Context context) {
        super(context, FullBackupPrefrences.getInstance(context).getCallLogTextPath(), ".txt");
    }

    @Override
    protected String row(String number, String name, int type, long date, long duration) {
        String callType;
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                callType = "Incoming";
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                callType = "Outgoing";
                break;
            case CallLog.Calls.MISSED_TYPE:
                callType = "Missed";
                break;
            // Any type other than the three named ones, such as voicemail, prints as Other.
            default:
                callType = "Other";
                break;
        }
        // Example: number 555, no cached name, OUTGOING_TYPE and 90 seconds give "Number: 555,
        // Name: , Type: Outgoing, Date: ..., Duration: 90 sec", with the date as day/month/year
        // and 24-hour time.
        return "Number: " + number + ", Name: " + (name == null ? "" : name) + ", Type: " + callType
                + ", Date: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(date))
                + ", Duration: " + duration + " sec\n";
    }
}
