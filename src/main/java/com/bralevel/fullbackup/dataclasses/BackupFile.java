/*
 * Holds one backup file's id, display date and absolute path in final fields, set only by the
 * constructor; CallLogRestore builds one per file for its list.
 */
package com.bralevel.fullbackup.dataclasses;

public class BackupFile {
    public final String id;
    public final String backupDateTime;
    public final String filePath;

    public BackupFile(String id, String date, String path) {
        this.id = id;
        this.backupDateTime = date;
        this.filePath = path;
    }

}
