package com.talravik.wingman.targeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance per process. Actions and locations wait in queues (also before init) and go, with
 * the API key, to the targeting server every dispatch time; the user identifier and buckets of
 * the answer are stored for the ads.
 */
public class WingmanTargeting {

    public static final String PREFS_NAME = "WingmanTargetingPrefsFile";
    private static final String TAG = "WingmanTargeting";
    private static final String URL = "https://ads.example/targeting/dispatch.php";

    private static WingmanTargeting sSingleton = null;

    private final Context mContext;
    private Options mOptions;
    private boolean pushAU = false;
    private final ArrayDeque<Action> actions = new ArrayDeque<Action>();
    private final ArrayDeque<Location> locations = new ArrayDeque<Location>();

    public static synchronized WingmanTargeting getInstance(Context ctx) {
        if (sSingleton == null) {
            sSingleton = new WingmanTargeting(ctx.getApplicationContext());
        }
        return sSingleton;
    }

    private WingmanTargeting(Context ctx) {
        mContext = ctx;
    }

    /**
     * Only the first call takes effect: it keeps the options and starts dispatching every
     * dispatch time, the first one a dispatch time from now.
     */
    public synchronized void init(Options options) {
        if (mOptions == null) {
            mOptions = options;
            long period = options.getDispatchTime() * 1000L;
            new Timer(TAG, true).schedule(new TimerTask() {
                @Override
                public void run() {
                    dispatch();
                }
            }, period, period);
        }
    }

    /**
     * When true, each dispatch also carries the app's usage: its package and version.
     */
    public synchronized void shouldPushAU(boolean push) {
        pushAU = push;
    }

    public synchronized void addAction(Action action) {
        actions.add(action);
    }

    public synchronized void addLocation(Location location) {
        locations.add(location);
    }

    /**
     * Null until the targeting server has given one.
     */
    public String getUserIdentifier() {
        return prefs().getString("user_identifier", null);
    }

    /**
     * The buckets of the last answer; empty before any.
     */
    public Hashtable<String, String> getStoredBuckets() {
        String json = prefs().getString("buckets", null);
        if (json == null) {
            return new Hashtable<String, String>();
        }
        return new Gson().fromJson(json, new TypeToken<Hashtable<String, String>>() {}.getType());
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Sends what is queued; the sent items leave the queues only once the server has answered,
     * so a failed dispatch is retried with the next one.
     */
    private void dispatch() {
        try {
            int nActions, nLocations;
            JsonObject body = new JsonObject();
            synchronized (this) {
                if (actions.isEmpty() && locations.isEmpty() && !pushAU) {
                    return;
                }
                nActions = actions.size();
                nLocations = locations.size();
                body.addProperty("api_key", mOptions.getApiKey());
                body.addProperty("user_identifier", getUserIdentifier());
                body.add("actions", new Gson().toJsonTree(actions));
                JsonArray locs = new JsonArray();
                for (Location l : locations) {
                    JsonObject o = new JsonObject();
                    o.addProperty("latitude", l.getLatitude());
                    o.addProperty("longitude", l.getLongitude());
                    o.addProperty("time", l.getTime());
                    locs.add(o);
                }
                body.add("locations", locs);
                if (pushAU) {
                    PackageInfo p = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    JsonObject au = new JsonObject();
                    au.addProperty("package", p.packageName);
                    au.addProperty("version_code", p.versionCode);
                    au.addProperty("version_name", p.versionName);
                    body.add("app_usage", au);
                }
            }
            if (mOptions.getDebug()) {
                Log.d(TAG, "Dispatching: " + body);
            }
            Request request = new Request.Builder().url(URL)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
            Response response = mOptions.getClient().newCall(request).execute();
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                Log.e(TAG, "Dispatch refused: " + response.code() + " " + answer);
                return;
            }
            JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
            prefs().edit()
                    .putString("user_identifier", result.get("user_identifier").getAsString())
                    .putString("buckets", result.get("buckets").toString())
                    .commit();
            synchronized (this) {
                for (int i = 0; i < nActions; i++) actions.poll();
                for (int i = 0; i < nLocations; i++) locations.poll();
            }
        } catch (Exception e) {
            Log.e(TAG, "Dispatch failed: " + e);
        }
    }
}
