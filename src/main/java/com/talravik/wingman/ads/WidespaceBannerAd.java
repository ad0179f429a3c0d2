/*
 * Banner ad that wraps an AdSpace view for siteId, with wrap-content RelativeLayout params;
 * buckets are ignored.
 */
package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.widespace.AdSpace;

import java.util.Hashtable;

public class WidespaceBannerAd extends BaseAd implements IAd {

    public String siteId;

    public String toString() {
        return "siteId: "+this.siteId;
    }

    @Override
    public View getView(Context ctx,Hashtable <String, String> buckets) {
        AdSpace ws;
        // Both boolean flags are true here, whereas WidespaceTakeoverAd passes false for both.
        ws = new AdSpace (ctx, siteId, true, true);

        ViewGroup.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ws.setLayoutParams(rlparams);

        return ws;
    }
}
