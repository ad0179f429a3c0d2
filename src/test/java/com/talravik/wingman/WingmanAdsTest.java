/*
 * Checks WingmanAds loading and delivery. Observers register per area with load, the ad content is
 * fetched after initAds, and each observer receives its area's ads through a recorder or a view
 * callback. The tests cover the request's visit-count parameters and what a registration made
 * after loading receives. They also cover reloading from inside a callback, parsing of each
 * platform and type, the repetition draw, and visit counting across restarts, kept in shared
 * preferences.
 */
package com.talravik.wingman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.talravik.wingman.ads.HtmlFullscreenAd;
import com.talravik.wingman.ads.MadsBannerAd;
import com.talravik.wingman.ads.WidespaceTakeoverAd;
import com.talravik.wingman.ads.WingmanAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class WingmanAdsTest extends WingmanTestBase {
    private static final String BANNER = "https://ads.example/creatives/home-banner.html";

    @Test
    public void loadsTheLocationsAdsWithTheVisitCountsAndDeliversEachAreasAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WingmanAds.load("home", activity, recorder());
        WingmanAds.load("elsewhere", activity, recorder());
        initAds("demo");
        waitFor(() -> got.size() == 3);
        // All three recorded ads belong to home, so the elsewhere registration received none.
        assertEquals("HtmlBannerAd url: " + BANNER + ", HtmlFullscreenAd url: https://ads.example/creatives/home-fullscreen.html, "
                + "WidespaceTakeoverAd siteId: home-takeover-site", described());
        // The first start's request goes to the demo location's PHP endpoint with both visit
        // counts at 1.
        assertTrue(urls.get(0), urls.get(0).startsWith("https://ads.example/ads/demo.php?")
                && param(urls.get(0), "app_visits").equals("1") && param(urls.get(0), "app_version_visits").equals("1"));
        List<View> views = new ArrayList<>();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        // A registration made after the content has loaded gets home's banner as a ready WebView,
        // built with the new activity as its context.
        WingmanAds.load("home", later, (WingmanAds.IncontentCallBack) views::add);
        waitFor(() -> !views.isEmpty());
        assertEquals(2, urls.size());
        assertEquals(1, views.size());
        assertEquals(BANNER, shadowOf((WebView) views.get(0)).getLastLoadedUrl());
        assertSame(later, views.get(0).getContext());
        // got stays at 3, so the earlier recorders are not called again for the later
        // registration.
        assertEquals(3, got.size());
    }

    @Test
    public void anObserverMayLoadAgainFromItsCallback() {
        serve("{'ads':{'a':[{'platform':'html','type':'banner','url':'u1'}]}}");
        WingmanAds.Callback next = recorder();
        // While its own delivery is in progress, the callback registers again for a and newly for
        // b.
        WingmanAds.load("a", null, callback(ad -> {
            WingmanAds.load("a", null, next);
            WingmanAds.load("b", null, next);
        }));
        initAds("x");
        waitFor(() -> got.size() == 1); // delivered by the second load
        assertEquals(2, urls.size());
    }

    @Test
    public void parsesEachPlatformAndTypeAndDropsUnknownOnes() {
        serve("{'ads':{'a':[{'platform':'html','type':'banner','url':'u1'},{'platform':'html','type':'fullscreen','url':'u2'},"
                + "{'platform':'mads','type':'banner','placementId':'p1','showCloseButton':true},{'platform':'mads','type':'overlay','placementId':'p2'},"
                + "{'platform':'mads','type':'fullscreen','placementId':'p3'},{'platform':'widespace','type':'banner','siteId':'s1'},"
                + "{'platform':'widespace','type':'takeover','siteId':'s2','onBottom':true},{'platform':'html','type':'video','url':'u3'},"
                + "{'platform':'other','type':'banner','url':'u4'}]},'adfree_days':2}");
        WingmanAds.load("a", null, recorder());
        initAds("x");
        waitFor(() -> !got.isEmpty());
        // The html video entry and the other-platform entry are missing, so unknown types and
        // platforms are skipped instead of failing the parse.
        assertEquals("HtmlBannerAd url: u1, HtmlFullscreenAd url: u2, MadsBannerAd placementId: p1, MadsOverlayAd placementId: p2, "
                + "MadsFullscreenAd placementId: p3, WidespaceBannerAd siteId: s1, WidespaceTakeoverAd siteId: s2", described());
        // Entries 2 and 6 are the mads banner and the widespace takeover, whose showCloseButton
        // and onBottom flags must be parsed as true.
        assertTrue(((MadsBannerAd) got.get(2)[0]).showCloseButton && ((WidespaceTakeoverAd) got.get(6)[0]).onBottom);
        // adfree_days is read from the top level of the JSON, next to ads.
        assertEquals(2, WingmanAds.getInstance().getAdContent().adfree_days);
    }

    @Test
    public void anAdWithRepetitionNShowsOneTimeInN() {
        serve("{'ads':{'a':[{'platform':'html','type':'banner','url':'always'},{'platform':'html','type':'fullscreen','url':'q','repetition':4}]}}");
        WingmanAds.Callback cb = recorder();
        // 400 registrations give 400 draws. The plain banner arrives once for each, and the
        // repetition-4 ad about one time in four.
        for (int i = 0; i < 400; i++) WingmanAds.load("a", null, cb); // a draw per registration
        initAds("x");
        waitFor(() -> !got.isEmpty());
        long quarter = got.stream().filter(a -> a[0] instanceof HtmlFullscreenAd).count();
        assertEquals(400, got.size() - quarter);
        // About 100 is expected; the bounds of 50 and 150 leave room for the random draws.
        assertTrue("" + quarter, quarter > 50 && quarter < 150);
    }

    @Test
    public void countsVisitsOncePerDayAndResetsTheVersionCountOnANewVersion() {
        StringBuilder seen = new StringBuilder();
        for (int start = 0; start < 5; start++) {
            // Setting the stored visit date to 20000101 makes the next start count as a new day.
            if (start == 2 || start == 4) {
                app.getSharedPreferences(WingmanAds.PREFS_NAME, 0).edit().putString("app_visit_date", "20000101").commit();
            }
            // Raising versionCode to 2 before the fourth start makes it a new version.
            if (start == 3) shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
            // Clearing the singleton makes the next initAds act like a fresh app start.
            ReflectionHelpers.setStaticField(WingmanAds.class, "sSingleton", null);
            initAds("demo");
            int n = start + 1;
            waitFor(() -> urls.size() == n);
            seen.append(param(urls.get(start), "app_visits")).append('/').append(param(urls.get(start), "app_version_visits")).append(' ');
        }
        // Starts 1 and 2 share a day and count once. Start 3, on a new day, gives 2/2. Start 4, a
        // new version on the same day, resets the version count to 0 without adding a visit. Start
        // 5, a new day again, gives 3/1.
        assertEquals("1/1 1/1 2/2 2/0 3/1 ", seen.toString());
    }

    private static String param(String url, String name) {
        // The greedy regex keeps only the named parameter's value; if the name is absent,
        // replaceAll returns the whole URL unchanged.
        return url.replaceAll(".*[?&]" + name + "=([^&]*).*", "$1");
    }
}
