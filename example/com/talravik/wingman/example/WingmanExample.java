/*
 * Drives the wingman library end to end from main. main starts AdStandIn on AdStandIn.PORT, runs
 * the run method through JUnit under Robolectric, prints failures and exits with 0 or 1. run sends
 * the library's HTTP calls through an OkHttp interceptor and initialises Wingman with debug, ads
 * and targeting on. It then records an action and a location, adds an AdvertiseSupportFragment for
 * area "home" and waits for it to start an activity. After printing the view tree it waits for a
 * targeting user identifier and loads the area again. Background results reach the main thread
 * only while waitFor idles the looper.
 */
package com.talravik.wingman.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;
import com.talravik.wingman.Options;
import com.talravik.wingman.Wingman;
import com.talravik.wingman.ads.AdvertiseSupportFragment;
import com.talravik.wingman.ads.HtmlBannerAd;
import com.talravik.wingman.ads.HtmlFullscreenAd;
import com.talravik.wingman.ads.MadsBannerAd;
import com.talravik.wingman.ads.MadsFullscreenAd;
import com.talravik.wingman.ads.MadsOverlayAd;
import com.talravik.wingman.ads.WidespaceBannerAd;
import com.talravik.wingman.ads.WidespaceTakeoverAd;
import com.talravik.wingman.ads.WingmanAds;
import com.talravik.wingman.targeting.Action;
import com.talravik.wingman.targeting.WingmanTargeting;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import standin.AdStandIn;

/**
 * The wingman library's example: ads and targeting against the ad stand-in (stubs/standin).
 * Run: mvn -q test-compile exec:exec@wingman
 */
@RunWith(RobolectricTestRunner.class)
public class WingmanExample {

    public static void main(String[] args) throws Exception {
        HttpServer server = AdStandIn.start(AdStandIn.PORT);
        Result r = new JUnitCore().run(Request.method(WingmanExample.class, "run"));
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        server.stop(0);
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The host's entry point under Robolectric, not a test. */
    @Test
    public void run() throws Exception {
        // Sends the library's https://ads.example/... to the stand-in on this machine.
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(chain -> {
            com.squareup.okhttp.Request req = chain.request();
            if (req.httpUrl().host().equals("ads.example")) {
                req = req.newBuilder().url(req.httpUrl().newBuilder().scheme("http").host("localhost").port(AdStandIn.PORT).build()).build();
            }
            // Requests for any other host go on unchanged.
            return chain.proceed(req);
        });
        Application app = RuntimeEnvironment.getApplication();
        // The activity first: its first start takes seconds, longer than a debug dispatch time.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // setClient hands the library the OkHttpClient that carries the interceptor above.
        Wingman.init(app, new Options.Builder().setDebug(true).setUseAds(true).setUseTargeting(true)
                .setApiKey("example-key").setLocation("demo").setClient(client).build());
        Wingman.getInstance().addAction(new Action("open_home"));
        Location fix = new Location("gps");
        fix.setLatitude(52.09);
        fix.setLongitude(5.12);
        // The fix has only latitude and longitude set: no time, speed or accuracy.
        WingmanTargeting.getInstance(app).addLocation(fix);

        // commit only schedules the transaction; executePendingTransactions below runs it now, so
        // the fragment is attached before the wait starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AdvertiseSupportFragment.newInstance("home")).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        // A one-element array lets the lambda store the intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the one found is
        // kept in started[0] for printing.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        System.out.println("Placed in the activity's content:");
        print((ViewGroup) activity.findViewById(android.R.id.content), "  ");
        System.out.println("Started: " + started[0].getComponent().getClassName()
                + " urlString=" + started[0].getStringExtra("urlString"));

        WingmanTargeting targeting = WingmanTargeting.getInstance(app);
        // Read before any waiting, so it shows the value before the looper has run any posted
        // work.
        System.out.println("User identifier before a dispatch: " + targeting.getUserIdentifier());
        // Waits until a dispatch handled on the main looper has set the identifier, or fails after
        // 20 s.
        waitFor(() -> targeting.getUserIdentifier() != null);
        System.out.println("After a dispatch: user identifier " + targeting.getUserIdentifier()
                + ", buckets " + targeting.getStoredBuckets());

        // A second load: every ad now carries the stored buckets.
        boolean[] delivered = new boolean[1];
        // Each callback method forwards to got, so the first ad of any of the seven kinds sets
        // delivered and ends the wait below.
        WingmanAds.load("home", activity, new WingmanAds.Callback() {
            void got(Object ad, Hashtable<String, String> b) { System.out.println("  ad " + ad + " buckets " + b); delivered[0] = true; }
            public void htmlBannerAd(HtmlBannerAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void htmlFullscreenAd(HtmlFullscreenAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void madsBannerAd(MadsBannerAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void madsOverlayAd(MadsOverlayAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void madsFullscreenAd(MadsFullscreenAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void widespaceBannerAd(WidespaceBannerAd ad, Hashtable<String, String> b) { got(ad, b); }
            public void widespaceTakeoverAd(WidespaceTakeoverAd ad, Hashtable<String, String> b) { got(ad, b); }
        });
        System.out.println("Second load of area home:");
        // Fails with AssertionError("timed out") if no ad arrives within 20 s.
        waitFor(() -> delivered[0]);
    }

    /** Lets the background threads work and runs what they post to the main looper, up to 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition already true returns at once;
        // 200 rounds of 100 ms make the 20 s limit.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 200) throw new AssertionError("timed out");
            Thread.sleep(100);
            // Runs what the background threads posted to the main looper, so callbacks meant for
            // the UI thread fire.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View v, String indent) {
        String s = v.getClass().getName();
        // A WebView's content is reported as the last URL its shadow saw loaded.
        if (v instanceof WebView) s += " url=" + shadowOf((WebView) v).getLastLoadedUrl();
        System.out.println(indent + s);
        // WebView is itself a ViewGroup, so it is excluded here and its children are not walked.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            // Each nesting level adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
