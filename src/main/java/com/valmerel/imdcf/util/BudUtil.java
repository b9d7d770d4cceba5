/*
 * Shared helper reached as a lazy singleton, with static SharedPreferences accessors. GcmCall
 * registers the device with the server through postGCM, sending the event id, a push token, brand
 * and model, SDK level, app version name and package name. When the reply's version is older than
 * apps.version, it hands apps.url to CallVerCheck. It also reads and writes string preferences in
 * one private file, and reports whether an active network is connected.
 */
package com.valmerel.imdcf.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valmerel.imdcf.Imp_API;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PREF_NAME = "com.valmerel.imdcf";
    /**
     * Endpoint for the RestAdapter that postData builds.
     */
    public static final String fileUrl = "http://api.conference.example:8000";

    public static String BtnRoomColor = "#22BDB6";
    public static final String USER_ROOM = "USER_ROOM";
    public static final String USER_COLOR = "USER_COLOR";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_ID = "USER_ID";

    // 행사코드 : nif2018
    public static final String EVENT_CODE = "nif2018";
    public static final String BASE_URL = "http://front.conference.example/#/event/";


    /**
     * volatile makes every thread see a fully built instance once the double-checked lock below
     * has published it.
     */
    private static volatile BudUtil INSTANCE;

    /**
     * The first null check skips locking after creation; the second, made under the lock, stops
     * two threads from each creating an instance.
     */
    public static BudUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null) INSTANCE = new BudUtil();
            }
        }
        return INSTANCE;
    }

    public String getDeviceData() {
        return getBrandAndModel();
    }

    private String getBrandAndModel() {
        // Keeps a trailing comma: brand "acme" and model "X1" give "acme,X1,".
        return Build.BRAND + "," + Build.MODEL + ",";
    }

    /**
     * Returns null if the package manager cannot find this app's own package.
     */
    private String getVer(Context mContext) {
        String version = null;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getPackageName(Context mContext) {
        String packageName = null;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Builds a new RestAdapter with full request logging on every call, then posts asynchronously.
     * Failures are ignored, so no version check happens when the request fails.
     */
    private void postData(Context mContext, String vId, String regID, CallVerCheck mCheck) {
        RestAdapter mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(fileUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        Imp_API mImp_api = mRestAdapter.create(Imp_API.class);
        mImp_api.postGCM(vId, "Android", regID, getDeviceData(), String.valueOf(Build.VERSION.SDK_INT), getVer(mContext), getPackageName(mContext), new Callback<GcmCall_DAO>() {
            @Override
            public void success(GcmCall_DAO mCallDao, Response response) {
                Log.e("xxx", response.getStatus() + "");
                if (mCallDao != null) {
                    try {
                        // A null apps object throws a NullPointerException here, and a non-numeric
                        // version part throws NumberFormatException; the catch below swallows
                        // both.
                        if (mCallDao.version != null) {
                            if (mCallDao.apps.version != null) {
                                if (!mCallDao.version.equals(mCallDao.apps.version)) {
                                    // Example: version "1.9" and apps.version "1.10" compare as 9
                                    // < 10, giving -1, so the url is passed on. "1.2" and "1.2.0"
                                    // pass the equals check but compare as 0, so no callback is
                                    // made.
                                    if (compareVersions(mCallDao.version, mCallDao.apps.version) < 0) {
                                        mCheck.callVerCheck(mCallDao.apps.url);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /** Compares dotted versions part by part as numbers: "1.10" is after "1.9", "1.2" equals "1.2.0". */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // Missing parts count as 0. "2.0.1" against "2.1" is equal at index 0, then 0 < 1 at
            // index 1, giving -1. A negative result means the first argument is older.
            int compared = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
            if (compared != 0) return compared;
        }
        return 0;
    }

    /**
     * The two checks are mutually exclusive: a non-empty token is posted at once, and an empty one
     * goes through registerInBackground, which posts that same empty token.
     */
    public void GcmCall(Context mContext, String gcm, Activity mActivity, String vId, CallVerCheck mCheck) {
        if (!TextUtils.isEmpty(gcm)) {
            postData(mContext, vId, gcm, mCheck);
        }

        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext, mCheck);
        }
    }


    /**
     * doInBackground only starts postData, which is itself asynchronous. onPostExecute receives
     * the unchanged token and only logs it.
     */
    private void registerInBackground(final String _gcm, final String vId, final Context mContext, final CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                postData(mContext, vId, _gcm, mCheck);
                return _gcm;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", String.valueOf(msg));
            }
        }.execute(null, null, null);
    }


    /*
    / Shared Preferences
    */
    public static String getShareValue(Context context, String key) {
        // All accessors share the private PREF_NAME file. A missing key yields "".
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        editor.apply();
    }

    /*
    / 네트용 네트워크 상태 확인
    */
    public boolean isNetworkConnected(Context mContext) {
        // Returns false when the connectivity service is missing, when there is no active network,
        // or when that network is not connected.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfos = cm.getActiveNetworkInfo();
            if (netInfos != null) {
                if (netInfos.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
