/*
 * Routes three download broadcasts to the four callbacks of OnDownloadActionListener. It first
 * requires a non-null intent and a DownloadInfo in "extra_download_info"; without that payload
 * nothing is dispatched, even for the badge broadcast, which only uses a count extra. Details
 * broadcasts go to onDownloadInfoUpdated. The downloading-receiver broadcast splits into cancel or
 * completed by download status. The downloading broadcast passes the pending count to the badge
 * callback. While the listener is null, every broadcast is dropped.
 */
package com.valronor.stmj.jat.newsstand.yjoms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {

    private OnDownloadActionListener listener;

    public interface OnDownloadActionListener {
        void onDownloadInfoUpdated(DownloadInfo downloadInfo);

        void onDownloadingUpdateBadge(int totalPendingDownloadCount);

        void onDownloadCancel(DownloadInfo downloadInfo);

        void onDownloadCompleted(DownloadInfo downloadInfo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The payload is read before the action is checked, so every handled action requires it.
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        if (downloadInfo == null) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOAD_DETAILS")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.yjoms.ACTION_DOWNLOADINGRECEIVER")) {
            if (listener != null) {
                // The action is stamped before the split, so both the cancel and the completed
                // callbacks see the originating action.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // Status 45 marks a cancelled download
                if (downloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(downloadInfo);
                } else {
                    // Any status other than 45 is reported as completed, whatever that status is.
                    listener.onDownloadCompleted(downloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.yjoms.downloadingbroadcast")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // A missing count extra defaults to 0, so such a broadcast reports zero pending
                // downloads.
                listener.onDownloadingUpdateBadge(intent.getIntExtra("extra_total_pending_download_count", 0));
            }
        }
    }

    public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }
}
