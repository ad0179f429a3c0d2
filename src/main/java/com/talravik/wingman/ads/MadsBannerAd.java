/*
 * Inline banner ad: getView creates a MadsAdView for placementId, forwards buckets as custom
 * parameters when present, sets the ad type to "inline" and calls update before returning the
 * view.
 */
package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;

import com.MadsAdView.MadsAdView;

import java.util.Hashtable;

public class MadsBannerAd extends BaseAd implements IAd {
    /**
     * PlacementId for the mAds ad network
     */
    public String placementId;

    public String toString() {
        return "placementId: "+this.placementId;
    }

    @Override
    public View getView(Context ctx, Hashtable <String, String> buckets) {
        MadsAdView adView;
        adView = new MadsAdView(ctx, placementId);
        // Null buckets skip setCustomParameters, so the view is requested without custom
        // parameters; debug mode logs which case ran.
        if(buckets != null){
            if(WingmanAds.DEBUG){
                System.out.println("sending buckets: "+ buckets);
            }
            adView.setCustomParameters(buckets);
        }else{
            if(WingmanAds.DEBUG) {
                System.out.println("No buckets to send");
            }
        }
        adView.setMadsAdType("inline");
        adView.update();
        return adView;
    }
}
