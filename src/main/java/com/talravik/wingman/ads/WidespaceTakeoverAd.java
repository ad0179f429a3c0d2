/*
 * Takeover ad built on an AdSpace for siteId. getView creates the AdSpace with both boolean flags
 * false, attaches this instance's event and error listeners, and calls runAd. When the prefetch
 * callback fires, the listener calls runAd again on the sender. Errors are only logged, and the
 * other lifecycle callbacks are empty. AdvertiseSupportFragment reads onBottom to decide where the
 * returned view is attached.
 */
package com.talravik.wingman.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.exception.ExceptionTypes;
import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;

import java.util.Hashtable;

public class WidespaceTakeoverAd extends BaseAd implements IAd {

    public String siteId;
    public boolean onBottom = false;
    private String TAG = "WidespaceTakeoverAd";


    private AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onAdLoading(AdSpace sender) {

        }

        @Override
        public void onAdLoaded(AdSpace sender, AdInfo.AdType adType) {

        }

        @Override
        public void onAdClosing(AdSpace sender, AdInfo.AdType adType) {

        }

        @Override
        public void onAdClosed(AdSpace sender, AdInfo.AdType adType) {

        }

        @Override
        public void onNoAdRecieved(AdSpace sender) {

        }

        @Override
        public void onPrefetchAd(AdSpace sender, AdSpace.PrefetchStatus status) {
            Log.d(TAG, "onPrefetchAd");
            Log.i(TAG, "sender: " +sender);
            Log.i(TAG, "status" +status);

            // Runs the ad for any prefetch status; the status is logged but not tested.
            sender.runAd();

        }
    };

    private AdErrorEventListener adErrorListener = new AdErrorEventListener() {
        @Override
        public void onFailedWithError(Object sender, ExceptionTypes exceptionTypes, String message, Exception exception) {
            Log.d(TAG, "onFailedWithError : error message # "+message);
        }
    };

    public String toString() {
        return "siteId: "+this.siteId;
    }

    @Override
    public View getView(Context ctx, Hashtable <String, String> buckets) {
        AdSpace ws = null;

        // With a null context no AdSpace is created and null is returned; the fragment callback
        // checks for that before attaching.
        if(ctx == null){
            System.out.println("There's no context!");
        }else{
            ws = new AdSpace (ctx, siteId, false, false);
            ws.setAdEventListener(this.adEventListener);
            ws.setAdErrorEventListener(adErrorListener);
            ws.runAd();
        }

        return ws;
    }
}
