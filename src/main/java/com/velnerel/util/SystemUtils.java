package com.velnerel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.velnerel.content.MySession;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SystemUtils {

    /**
     * Creates and shows a loading dialog. The caller cancels it when its request ends.
     */
    public static ProgressDialog createLoadingDialog(Context context, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Copies the top-level keys of the JSON object into a String map (the form body of a POST).
     */
    public static Map<String, String> parseJSON2Map(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * 签名: returns the request headers "token" (the session's token, "" when logged out or when
     * withToken is false) and "sign", the lowercase hex MD5 (UTF-8) of
     * "k1=v1&k2=v2&...&token=TOKEN": the params sorted by key (a null value counts as ""), for a
     * multipart upload with "fileSize" = the total bytes of its files among them, and the token
     * pair always last.
     */
    public static Map<String, String> operateSign(Map<String, String> params, boolean isUpload, long fileSize,
                                                  Context context, boolean withToken) {
        MySession session = MySession.getInstance();
        session.initialize(PreferenceManager.getDefaultSharedPreferences(context));
        String token = withToken ? session.getToken() : "";

        Map<String, String> sorted = new TreeMap<String, String>(params);
        if (isUpload) {
            sorted.put("fileSize", String.valueOf(fileSize));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append("=")
                    .append(entry.getValue() == null ? "" : entry.getValue()).append("&");
        }
        sb.append("token=").append(token);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        headers.put("sign", Md5Util.string2MD5(sb.toString()));
        return headers;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
