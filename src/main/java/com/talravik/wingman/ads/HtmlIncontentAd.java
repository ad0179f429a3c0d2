package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Hashtable;

/**
 * Represents an inline ad which displays in a WebView
 */
public class HtmlIncontentAd extends BaseAd implements IAd {
    /**
     * A descriptive title for the ad
     */
    public String title;
    /**
     * URL for the ad to be displayed in a WebView
     */
    public String url;

    public String toString() {
        return "title: "+ this.title +"; url: "+this.url;
    }
    /**
     * Same setup as the other HTML ads: a wrap-content WebView, url loaded immediately, and
     * buckets ignored because nothing here reads them.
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
