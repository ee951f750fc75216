/*
 * Forwards two article-download broadcasts to a single registered listener, tagging each
 * DownloadInfo with the action it arrived on. Both actions take the same path: read the
 * serializable "extra_download_info" extra, then call onArticleDownload only when both the
 * listener and the payload are non-null; otherwise the broadcast is dropped silently. The listener
 * must be set through setDownloadStatusChangeListener before broadcasts arrive, or they are
 * ignored.
 */
package com.valronor.stmj.jat.newsstand.yjoms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.yjoms.download.manager.bean.DownloadInfo;

/**
 * Broadcast Receiver class to listen for the Downloaded article progress/Status updates
 */
public class ArticleDownloadReceiver extends BroadcastReceiver {

    /**
     * Single callback target, replaced on each set call; while it is null every broadcast is
     * dropped.
     */
    private OnDownloadStatusChangeListener listener;

    public interface OnDownloadStatusChangeListener {
        void onArticleDownload(DownloadInfo downloadInfo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Actions are compared case-insensitively, so a differently cased action string still
        // matches.
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.yjoms.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                // Both branches call the same method, so stamping the action is what lets the
                // listener tell the two broadcast kinds apart.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.yjoms.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        }
    }

    public void setDownloadStatusChangeListener(OnDownloadStatusChangeListener listener) {
        this.listener = listener;
    }
}
