/*
 * Holds one app entry for list display: icon, name, package, version, date, size, path and flags,
 * each with a plain getter and setter. BackedupAppFragment fills one per backed-up .apk file. It
 * sets the name from the file name without ".apk" and leaves package and version null when the
 * archive cannot be parsed.
 */
package com.bralevel.fullbackup.dataclasses;

import android.graphics.drawable.Drawable;

public class InstalledAppDataClass {

    private Drawable icon;
    private String appName;
    private String packageName;
    private String appVersion;
    /**
     * Stores a preformatted string; for backed-up files it is the file's last-modified time as
     * dd/MM/yyyy HH:mm, not an install time.
     */
    private String appInstalledDateTime;
    /**
     * Already formatted for display, e.g. 1536000 bytes becomes "1.5 MB" (1536000 / 1024² ≈ 1.46).
     */
    private String appSize;
    /**
     * These Boolean wrappers start as null rather than false, so unboxing one before it is set
     * throws NullPointerException.
     */
    private Boolean appBackuped;
    private Boolean isInstalled;
    private String sourceDir;
    private Boolean isListItemCheked;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppInstalledDateTime() {
        return appInstalledDateTime;
    }

    public void setAppInstalledDateTime(String appInstalledDateTime) {
        this.appInstalledDateTime = appInstalledDateTime;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public Boolean getAppBackuped() {
        return appBackuped;
    }

    public void setAppBackuped(Boolean appBackuped) {
        this.appBackuped = appBackuped;
    }

    public Boolean getInstalled() {
        return isInstalled;
    }

    public void setInstalled(Boolean installed) {
        isInstalled = installed;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public Boolean getListItemCheked() {
        return isListItemCheked;
    }

    public void setListItemCheked(Boolean listItemCheked) {
        isListItemCheked = listItemCheked;
    }
}
