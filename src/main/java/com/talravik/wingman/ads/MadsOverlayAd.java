/*
 * Builds a MadsAdView for placementId with ad type "overlay", forwards buckets as custom
 * parameters when they are non-null, and calls update before returning it.
 */
package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;

import com.MadsAdView.MadsAdView;

import java.util.Hashtable;

public class MadsOverlayAd extends BaseAd implements IAd {
    /**
     * PlacementId for the mAds ad network
     */
    public String placementId;

    /**
     * Shows only placementId, the one field this class adds to BaseAd.
     */
    public String toString() {
        return "placementId: "+this.placementId;
    }

    @Override
    public View getView(Context ctx, Hashtable <String, String> buckets) {
        MadsAdView adView;
        adView = new MadsAdView(ctx, placementId);
        if(buckets != null){
            adView.setCustomParameters(buckets);
        }
        adView.setMadsAdType("overlay");
        adView.update();
        return adView;
    }
}
