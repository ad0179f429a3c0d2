/*
 * Activity that shows one URL full-screen: it reads the "urlString" extra, loads it into a WebView
 * and adds that to a RelativeLayout set as the content view; with no extras the layout stays
 * empty.
 */
package com.talravik.wingman.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class FullscreenActivity extends Activity {

    public static final String URL_STRING = "urlString";

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout rl = new RelativeLayout(this);
        setContentView(rl);

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            String url = extras.getString(URL_STRING);

            WebView wv = new WebView(this);

            wv.loadUrl(url);

            rl.addView(wv);

            System.out.println("This should be loading url: "+ url);
        }



    }


}
