/*
 * Supplies a minimal vCard 3.0 block per phone row; the base joins them into one .vcf file.
 */
package com.bralevel.fullbackup.tasks.contact;

import android.content.Context;

import com.bralevel.fullbackup.preferences.FullBackupPrefrences;

/**
 * Writes the contacts to a .vcf file, one vCard per contact phone row.
 */
public class VCF extends ContactExport {

    public VCF(Context context) {
        super(context, FullBackupPrefrences.getInstance(context).getContactVcfPath(), ".vcf");
    }

    @Override
    protected String row(String name, String number) {
        // Each card holds only FN and TEL, so a contact with two numbers gives two cards.
        return "BEGIN:VCARD\nVERSION:3.0\nFN:" + name + "\nTEL:" + number + "\nEND:VCARD\n";
    }
}
