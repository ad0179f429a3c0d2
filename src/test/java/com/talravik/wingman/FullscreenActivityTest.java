/*
 * Starts FullscreenActivity with a URL in its URL_STRING extra and checks that the WebView it
 * builds loaded exactly that URL.
 */
package com.talravik.wingman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talravik.flitsersnet.AppTestBase;
import com.talravik.wingman.ads.FullscreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FullscreenActivityTest extends AppTestBase {

    @Test
    public void showsTheUrlExtraInAWebView() {
        Intent intent = new Intent(app, FullscreenActivity.class).putExtra(FullscreenActivity.URL_STRING, "https://ads.example/f.html");
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        // The WebView is the first child of the activity's root layout, one level inside the
        // content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://ads.example/f.html", shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
    }
}
