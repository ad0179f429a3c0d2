// Stand-in for the mAds SDK's ad view (com.MadsAdView.MadsAdView): an empty view, since no ad network is
// reachable here; update() logs the request it would make.
package com.MadsAdView;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class MadsAdView extends View {
    private final String placementId;
    private Map<String, String> customParameters;
    private String adType;

    public MadsAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setCustomParameters(Map<String, String> parameters) {
        customParameters = parameters;
    }

    public void setMadsAdType(String type) {
        adType = type;
    }

    public void update() {
        Log.i("MadsAdView", "no ad network: placement " + placementId + ", type " + adType + ", parameters " + customParameters);
    }
}
