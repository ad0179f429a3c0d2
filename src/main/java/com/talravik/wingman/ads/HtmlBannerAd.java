package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Hashtable;

/**
 * Represents an banner to be loaded into a WebView
 */
public class HtmlBannerAd extends BaseAd implements IAd {
    /**
     * The URL to load the ad in the WebView
     */
    public String url;

    public String toString() {
        return "url: "+this.url;
    }

    /**
     * Builds a wrap-content WebView that starts loading url immediately. The buckets parameter is
     * not used by this ad type.
     */
    @Override
    public View getView(Context ctx, Hashtable <String, String> buckets) {
        WebView wv = new WebView(ctx);
        ViewGroup.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wv.setLayoutParams(rlparams);
        wv.loadUrl(this.url);

        return wv;
    }
}
