package com.valronor.stmj.jat.newsstand.yjoms.ipauth;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valronor.stmj.jat.newsstand.yjoms.database.JBSMContract;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IP authentication: asks the IP-auth service whether this device's address is authorised and
 * keeps the answer in AuthenticationTbl.
 */
public class IpUtils {

    public interface OnIpAuthListener {
        void onIpAuthResult(boolean isAuthorized);
    }

    /**
     * Asks off the main thread. When the service can't be reached, what was kept stays and the
     * listener is not called.
     */
    public Thread performIpAuthInBackground(Context context, OnIpAuthListener listener) {
        Thread thread = new Thread(() -> {
            try {
                boolean isAuthorized = isAuthorized(context);
                ContentValues values = new ContentValues();
                values.put("auth_type", "ip");
                values.put("is_authorized", isAuthorized);
                context.getContentResolver().insert(JBSMContract.AuthenticationTable.CONTENT_URI, values);
                if (listener != null) {
                    listener.onIpAuthResult(isAuthorized);
                }
            } catch (IOException | PackageManager.NameNotFoundException e) {
                Log.w("IpUtils", "IP authentication not reached", e);
            }
        });
        thread.start();
        return thread;
    }

    /**
     * The service answers 200 for an authorised address.
     */
    private boolean isAuthorized(Context context) throws IOException, PackageManager.NameNotFoundException {
        String url = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("ip_auth_url");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}
