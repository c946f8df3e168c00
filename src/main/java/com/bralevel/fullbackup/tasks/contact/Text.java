/*
 * Supplies the text line format for ContactExport, with the text folder and ".txt" for the base to
 * write to.
 */
package com.bralevel.fullbackup.tasks.contact;

import android.content.Context;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

/**
 * Writes the contacts to a .txt file, one readable line per contact phone row.
 */
public class Text extends ContactExport {

    public Text(Context context) {
        super(context, FullBackupPrefrences.getInstance(context).getContactTextPath(), ".txt");
    }

    @Override
    protected String row(String name, String number) {
        // A null name or number prints as "null" through string concatenation.
        return "Name: " + name + ", Number: " + number + "\n";
    }
}
