/*
 * Gathers static helpers for network state, the storage permission and resuming queued downloads.
 * handleNetworkOperations hands both queue tables, in turn, to resumeDownloads on one worker
 * thread. resumeDownloads reads each row's url and file_name, and download streams the URL into
 * that name under the app's external files directory. Only after that is the row deleted and a
 * DownloadInfo broadcast on the downloading action.
 */
package com.valronor.stmj.jat.newsstand.yjoms.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.valronor.stmj.jat.newsstand.yjoms.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no network at all, which reads as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resumes, off the main thread, the downloads that wait for the network: sequential_download in
     * queue order, then parallel_download. A fetched row is removed and reported as completed; a row
     * whose fetch fails stays queued.
     */
    public static void handleNetworkOperations(Context context) {
        new Thread(() -> {
            // Both tables drain on this one thread in turn, so no parallel row starts before every
            // sequential row has been tried.
            resumeDownloads(context, JBSMContract.SequentialDownloadTable.CONTENT_URI);
            resumeDownloads(context, JBSMContract.ParallelDownloadTable.CONTENT_URI);
        }).start();
    }

    private static void resumeDownloads(Context context, Uri tableUri) {
        ContentResolver resolver = context.getContentResolver();
        // Ordering by rowid gives insertion order; try-with-resources closes the cursor even when
        // a download throws an unchecked exception.
        try (Cursor cursor = resolver.query(tableUri, new String[]{"url", "file_name"}, null, null, "rowid")) {
            while (cursor != null && cursor.moveToNext()) {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadUrl(cursor.getString(0));
                downloadInfo.setFileName(cursor.getString(1));
                try {
                    download(downloadInfo.getDownloadUrl(), new File(context.getExternalFilesDir(null), downloadInfo.getFileName()));
                } catch (IOException e) {
                    Log.w("AppUtils", "Download stays queued: " + downloadInfo.getDownloadUrl(), e);
                    // Skipping the delete and broadcast keeps the row, so the next call tries it
                    // again.
                    continue;
                }
                // url is the table's primary key, so this removes only the fetched row.
                resolver.delete(tableUri, "url = ?", new String[]{downloadInfo.getDownloadUrl()});
                downloadInfo.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                context.sendBroadcast(new Intent("com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOADINGRECEIVER")
                        .putExtra("extra_download_info", downloadInfo));
            }
        }
    }

    private static void download(String url, File file) throws IOException {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks; read gives -1 only at end of stream, and write takes the
            // count read, so a short last chunk is not padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
