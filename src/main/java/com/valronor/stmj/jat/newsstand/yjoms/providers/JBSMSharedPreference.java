/*
 * Writes the download network-dialog flag into the private jbsm_preferences file through the
 * single INSTANCE. apply() updates memory at once and writes to disk in the background.
 */
package com.valronor.stmj.jat.newsstand.yjoms.providers;

import android.content.Context;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public enum JBSMSharedPreference {
    INSTANCE;

    private static final String PREFERENCES_NAME = "jbsm_preferences";
    private static final String REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD = "required_to_display_network_dialog_on_download";

    public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean required) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD, required).apply();
    }
}
