/*
 * Process-wide entry point for the library. init creates the single instance, holding the context
 * and the Options, and sets up the targeting and ads modules according to the two flags. Calls to
 * init after the instance exists are ignored, and getInstance returns null until init has
 * succeeded. Ad content and actions are passed on to WingmanAds and WingmanTargeting.
 */
package com.talravik.wingman;

import android.content.Context;
import android.util.Log;

import com.talravik.wingman.ads.AdContent;
import com.talravik.wingman.ads.WingmanAds;
import com.talravik.wingman.targeting.Action;
import com.talravik.wingman.targeting.WingmanTargeting;

public class Wingman {

    /**
     * Wingman default Log cat variable
     */
    private static final String TAG = "Wingman";
    /**
     * Context the instance was created with.
     */
    final Context mContext;
    /**
     * This instance Wingman singleton instance.
     */
    static Wingman sSingleton = null;

    /**
     * Debug output logging.
     */
    public static Boolean DEBUG = false;
    private Options mOptions;

    /**
     * If java.util.ArrayDeque cannot be loaded, the error is logged and no instance is created, so
     * a later init call can try again.
     */
    public static void init(Context ctx, Options options) {
        if (sSingleton == null) {
            try {
                Class.forName("java.util.ArrayDeque");
                sSingleton = new Wingman(ctx, options);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ArrayDeque class not found!");
            }
        }
    }

    public static synchronized Wingman getInstance() {
        return sSingleton;
    }

    private Wingman(Context ctx, Options options) {
        mContext = ctx;
        mOptions = options;
        // DEBUG is static, so each new instance overwrites it for the whole process.
        DEBUG = options.getDebug();
        if (DEBUG) Log.d(TAG, "constructing Wingman");

        if (mOptions.getUseTargeting()) {
            // The dispatch time is 5 in debug mode and 300 otherwise; the targeting module
            // receives the same client and API key.
            com.talravik.wingman.targeting.Options targetingOptions = new com.talravik.wingman.targeting.Options.Builder()
                    .setDebug(mOptions.getDebug())
                    .setApiKey(mOptions.getApiKey())
                    .setDispatchTime(mOptions.getDebug() ? 5 : 300)
                    .setClient(mOptions.getClient())
                    .build();
            WingmanTargeting.getInstance(ctx).init(targetingOptions);
            WingmanTargeting.getInstance(ctx).shouldPushAU(true);
        }
        // WingmanAds is initialised here only when useAds is true.
        if (mOptions.getUseAds()) {
            com.talravik.wingman.ads.Options adsOptions = new com.talravik.wingman.ads.Options.Builder()
                    .setDebug(mOptions.getDebug())
                    .setLocation(mOptions.getLocation())
                    .setClient(mOptions.getClient())
                    .build();

            WingmanAds.init(ctx, adsOptions);
        }
    }

    public AdContent getAdContent() {
        return WingmanAds.getInstance().getAdContent();
    }

    /**
     * Uses the context that was stored at construction to get the targeting instance.
     */
    public void addAction(Action x) {
        WingmanTargeting.getInstance(mContext).addAction(x);
    }
}
