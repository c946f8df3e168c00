/*
 * AsyncTask whose work is split in two: subclasses supply export, and doInBackground writes its
 * result to a file and hands the path, or null on a write error, to onPostExecute. Subclasses may
 * override both steps to skip the file. The static csvLine and readCsv are a matched pair, writer
 * and reader of the same quoting, used by the CSV tasks' export and restore.
 */
package com.bralevel.fullbackup.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the export tasks: the text that export builds is written, off the UI thread, to a new
 * file in the task's folder (made when missing) named by the time of the backup, and a toast gives
 * the file's path. The email tasks hand the text on instead.
 */
public abstract class ExportTask<Params> extends AsyncTask<Params, Void, String> {

    /**
     * Used by subclasses for content queries in export and by onPostExecute for the toast.
     */
    protected final Context mContext;
    private final String mFolder;
    private final String mExtension;

    protected ExportTask(Context context, String folder, String extension) {
        mContext = context;
        mFolder = folder;
        mExtension = extension;
    }

    protected abstract String export(Params[] params);

    @Override
    protected String doInBackground(Params... params) {
        // export runs here on the worker thread, so the subclasses' content queries stay off the
        // UI thread.
        String text = export(params);
        File folder = new File(mFolder);
        // The result is not checked; a folder that can't be made surfaces as the FileWriter's
        // IOException below.
        folder.mkdirs();
        // Seconds precision: a backup at 14:05:09 gets a name ending "_140509" plus the extension,
        // and two exports of one kind in the same second share a name, the later one replacing the
        // earlier through FileWriter. Locale.US keeps the digits ASCII whatever the device
        // language.
        File file = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + mExtension);
        try {
            Writer writer = new FileWriter(file);
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // null makes onPostExecute show the failure toast; a partly written file stays in the
            // folder.
            return null;
        }
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        Toast.makeText(mContext, path == null ? "Backup Failed" : "Backup saved to " + path,
                Toast.LENGTH_LONG).show();
    }

    /**
     * One CSV line: every field quoted, with its quotes doubled.
     */
    public static String csvLine(String... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // A null field is written as an empty quoted field, so it reads back as "", not null.
            String field = fields[i] == null ? "" : fields[i];
            // Example: fields a and b"c give "a","b""c" followed by a newline.
            line.append(i == 0 ? "\"" : ",\"").append(field.replace("\"", "\"\"")).append('"');
        }
        return line.append('\n').toString();
    }

    /**
     * The rows of a CSV file that a CSV task wrote, each split back into its fields, header left out.
     */
    public static List<List<String>> readCsv(File file) throws IOException {
        List<List<String>> rows = new ArrayList<List<String>>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // The first line is the header and is read and dropped; an empty file gives no rows.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped rather than turned into a row of one empty field.
                if (line.length() > 0) {
                    rows.add(parseCsvLine(line));
                }
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    private static List<String> parseCsvLine(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes, a doubled quote is one literal quote; the index skips the second.
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                // Any other quote toggles quoting, so quote marks never reach the field text and
                // commas between them stay in the field.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field has no comma after it, so it is added after the loop. Example: "a","b""c"
        // parses to a and b"c.
        fields.add(field.toString());
        return fields;
    }
}
