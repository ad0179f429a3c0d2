/*
 * Checks the ad fragment. It places its area's banners inside its own view, starts
 * FullscreenActivity for an HTML fullscreen ad, and appends takeovers to the activity's content
 * view. The area comes either from newInstance or from a w:area attribute at inflation. Ads
 * delivered before the fragment has a view must not hold up later observers. show() hosts a
 * fragment in a bare FragmentActivity. Ads come from WingmanTestBase's initAds and serve, and
 * waitFor polls while loading runs in the background.
 */
package com.talravik.wingman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.MadsAdView.MadsAdView;
import com.talravik.wingman.ads.AdvertiseSupportFragment;
import com.talravik.wingman.ads.FullscreenActivity;
import com.talravik.wingman.ads.WingmanAds;
import com.widespace.AdSpace;

import java.io.StringReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

public class AdvertiseSupportFragmentTest extends WingmanTestBase {

    private FragmentActivity show(AdvertiseSupportFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // executePendingTransactions makes the add synchronous, so the fragment already has its
        // view when show returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void placesTheHtmlBannerAndTakeoverAndOpensTheFullscreenAd() {
        initAds("demo");
        AdvertiseSupportFragment fragment = AdvertiseSupportFragment.newInstance("home");
        FragmentActivity activity = show(fragment);
        Intent[] started = new Intent[1];
        // The intent is captured inside the wait because getNextStartedActivity consumes each
        // started intent it returns.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FullscreenActivity.class.getName(), started[0].getComponent().getClassName());
        // The fullscreen ad's URL travels as the urlString extra.
        assertEquals("https://ads.example/creatives/home-fullscreen.html", started[0].getStringExtra("urlString"));
        WebView banner = (WebView) root(fragment).getChildAt(0);
        assertEquals("https://ads.example/creatives/home-banner.html", shadowOf(banner).getLastLoadedUrl());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The takeover lands as the last child of the activity's content view, not inside the
        // fragment.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdSpace);
    }

    @Test
    public void takesTheAreaFromTheLayoutAndPlacesMadsAndWidespaceAds() throws Exception {
        serve("{'ads':{'side':[{'platform':'mads','type':'banner','placementId':'p1'},{'platform':'mads','type':'fullscreen','placementId':'p2'},"
                + "{'platform':'widespace','type':'banner','siteId':'s1'}]}}");
        AdvertiseSupportFragment fragment = new AdvertiseSupportFragment();
        // Inflating with no area attribute throws, with the message No area defined.
        assertEquals("No area defined", assertThrows(RuntimeException.class, () -> fragment.onInflate(null, attrs(""), null)).getMessage());
        // The area attribute lives in the wingman schema namespace, which is why attrs turns on
        // namespace processing.
        fragment.onInflate(null, attrs("xmlns:w='http://wingman.do/schema' w:area='side'"), null);
        show(fragment);
        // Here ads load after the fragment is shown, the reverse of the order in the first test.
        initAds("x");
        ViewGroup root = root(fragment);
        // The side area's three ads become three views in order: two mads views, then the
        // widespace AdSpace.
        waitFor(() -> root.getChildCount() == 3);
        assertTrue(root.getChildAt(0) instanceof MadsAdView && root.getChildAt(1) instanceof MadsAdView && root.getChildAt(2) instanceof AdSpace);
    }

    @Test
    public void dropsAdsThatComeBeforeItsView() {
        serve("{'ads':{'early':[{'platform':'html','type':'banner','url':'u1'},{'platform':'mads','type':'fullscreen','placementId':'p2'},"
                + "{'platform':'widespace','type':'banner','siteId':'s1'}]}}");
        FragmentActivity created = Robolectric.buildActivity(FragmentActivity.class).create().get(); // fragments get no view yet
        created.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AdvertiseSupportFragment.newInstance("early")).commit();
        created.getSupportFragmentManager().executePendingTransactions();
        // This recorder is registered after the fragment. Seeing all three ads shows that the
        // fragment's handling of ads it has no view for neither throws nor stops later callbacks.
        WingmanAds.load("early", created, recorder());
        initAds("x");
        waitFor(() -> got.size() == 3); // after the fragment's callbacks
    }

    /** The fragment's own view, inside the support library's wrapper. */
    private static ViewGroup root(AdvertiseSupportFragment fragment) {
        return (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    private static AttributeSet attrs(String attributes) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // Single quotes are swapped for double quotes so attribute strings in the tests need no
        // escaping.
        parser.setInput(new StringReader("<fragment " + attributes.replace('\'', '"') + "/>"));
        // next() moves the parser onto the start tag, whose attributes asAttributeSet then
        // exposes.
        parser.next();
        return Xml.asAttributeSet(parser);
    }
}
