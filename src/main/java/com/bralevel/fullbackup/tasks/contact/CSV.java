/*
 * Fills in the CSV format for ContactExport and restores such files: each row becomes a new raw
 * contact with no account, plus a name data row and a mobile phone data row that point at it
 * through its id.
 */
package com.bralevel.fullbackup.tasks.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the contacts to a .csv file: a header, then name and number per contact phone row.
 * restore reads such a file back.
 */
public class CSV extends ContactExport {

    public CSV(Context context) {
        super(context, FullBackupPrefrences.getInstance(context).getContactCsvPath(), ".csv");
    }

    @Override
    protected String export(Void[] params) {
        // readCsv drops this header line, so restore's rows start with data.
        return csvLine("Name", "Number") + super.export(params);
    }

    @Override
    protected String row(String name, String number) {
        return csvLine(name, number);
    }

    /**
     * Inserts each row of the file as a contact: a raw contact, its name and its phone. Returns
     * how many were inserted.
     */
    public static int restore(Context context, File file) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        List<List<String>> rows = readCsv(file);
        for (List<String> row : rows) {
            ContentValues values = new ContentValues();
            // Null account type and name create a raw contact tied to no account.
            values.putNull(RawContacts.ACCOUNT_TYPE);
            values.putNull(RawContacts.ACCOUNT_NAME);
            // The id parsed from the returned URI links the two data rows below, so this insert
            // must come first.
            long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            // Column 0 is the name and column 1 the number, the order row writes them in.
            values.put(StructuredName.DISPLAY_NAME, row.get(0));
            resolver.insert(Data.CONTENT_URI, values);

            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, row.get(1));
            // Every restored number is stored as mobile, since the file keeps no phone type.
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
        // Counts rows read; export writes one row per phone row, so a contact with two numbers
        // comes back as two contacts.
        return rows.size();
    }
}
