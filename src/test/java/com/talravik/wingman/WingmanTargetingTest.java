/*
 * Checks WingmanTargeting's dispatch against the test client. Queued actions and locations are
 * posted with the API key once the dispatch time has passed. Buckets from the server's answer are
 * stored and passed to ad observers as the second value. A refused post keeps the queue, and a
 * later success empties it.
 */
package com.talravik.wingman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravik.wingman.ads.WingmanAds;
import com.talravik.wingman.targeting.Action;
import com.talravik.wingman.targeting.Options;
import com.talravik.wingman.targeting.WingmanTargeting;

import java.util.Map;

import org.junit.Test;

public class WingmanTargetingTest extends WingmanTestBase {

    private WingmanTargeting start(Action action) {
        WingmanTargeting targeting = WingmanTargeting.getInstance(app);
        targeting.addAction(action);
        // The action is queued before init, with a dispatch time of 1 and the test's client set on
        // the options.
        targeting.init(new Options.Builder().setApiKey("k").setDispatchTime(1).setClient(client).build());
        return targeting;
    }

    @Test
    public void sendsTheQueueWithTheApiKeyAndStoresTheBucketsThatAdsCarry() throws Exception {
        initAds("demo");
        WingmanAds.load("home", null, recorder());
        waitFor(() -> got.size() == 3);
        // Before targeting has run, ads arrive with no buckets as their second value.
        assertNull(got.get(0)[1]);
        WingmanTargeting.getInstance(app).addLocation(fix(52.09, 5.12, 0));
        WingmanTargeting targeting = start(new Action("open_home"));
        Thread.sleep(500);
        // After half a second still nothing has been posted, so dispatch is not immediate on init.
        assertTrue(posts.isEmpty());
        waitFor(() -> targeting.getUserIdentifier() != null);
        assertTrue(posts.get(0), posts.get(0).matches(".*\"api_key\":\"k\".*\"name\":\"open_home\".*\"latitude\":52.09.*"));
        // geo holds the fix rounded to one decimal: 52.09 and 5.12 give 52.1,5.1.
        assertEquals(Map.of("action_open_home", "1", "geo", "52.1,5.1"), targeting.getStoredBuckets());
        got.clear();
        WingmanAds.load("home", null, recorder());
        waitFor(() -> got.size() == 3);
        // The third ad of a new load carries the stored buckets.
        assertEquals(targeting.getStoredBuckets(), got.get(2)[1]);
    }

    @Test
    public void keepsTheQueueAfterAFailedDispatchAndEmptiesItAfterASuccess() {
        refuse = true;
        WingmanTargeting targeting = start(new Action("a"));
        // shouldPushAU(true) adds the app_usage block, with package, version code and version
        // name, to the payload.
        targeting.shouldPushAU(true);
        waitFor(() -> posts.size() == 2);
        assertTrue(posts.get(1), posts.get(1).contains("\"actions\":[{\"name\":\"a\"}]")
                && posts.get(1).contains("\"app_usage\":{\"package\":\"com.talravik.flitsersnet\",\"version_code\":1,\"version_name\":\"1.0\"}"));
        // While the client refuses, no user identifier is stored.
        assertNull(targeting.getUserIdentifier());
        refuse = false;
        waitFor(() -> targeting.getUserIdentifier() != null);
        int n = posts.size();
        waitFor(() -> posts.size() > n);
        // After a successful dispatch, the next post carries the identifier and an empty actions
        // list, showing the queue was emptied.
        assertTrue(posts.get(n), posts.get(n).contains("\"user_identifier\":\"" + targeting.getUserIdentifier() + "\",\"actions\":[]"));
    }
}
