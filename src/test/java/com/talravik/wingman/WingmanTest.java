/*
 * Checks that Wingman.init starts ads and targeting only as the options ask. With both on, the
 * home area's three ads load, and an action added through Wingman is posted and counted in the
 * buckets. With both off, WingmanAds has no instance and targeting has no options.
 */
package com.talravik.wingman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravik.wingman.ads.WingmanAds;
import com.talravik.wingman.targeting.Action;
import com.talravik.wingman.targeting.WingmanTargeting;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class WingmanTest extends WingmanTestBase {

    @Test
    public void initStartsAdsAndTargetingAsTheOptionsSay() {
        Wingman.init(app, new Options.Builder().setDebug(true).setUseAds(true).setUseTargeting(true)
                .setApiKey("k").setLocation("demo").setClient(client).build());
        // The action is added through Wingman after init and reaches the targeting queue.
        Wingman.getInstance().addAction(new Action("open_home"));
        waitFor(() -> Wingman.getInstance().getAdContent() != null);
        assertEquals(3, Wingman.getInstance().getAdContent().ads.get("home").size());
        WingmanTargeting targeting = WingmanTargeting.getInstance(app);
        waitFor(() -> targeting.getUserIdentifier() != null);
        assertTrue(posts.get(0), posts.get(0).matches(".*\"api_key\":\"k\".*\"name\":\"open_home\".*\"app_usage\".*"));
        assertEquals("1", targeting.getStoredBuckets().get("action_open_home"));
    }

    @Test
    public void withoutAdsAndTargetingNeitherStarts() {
        Wingman.init(app, new Options.Builder().setUseAds(false).setUseTargeting(false).setApiKey("k").setClient(client).build());
        Wingman.getInstance().addAction(new Action("open_home"));
        assertNull(WingmanAds.getInstance());
        // mOptions is read by reflection; null means targeting was never initialised.
        assertNull(ReflectionHelpers.getField(WingmanTargeting.getInstance(app), "mOptions"));
    }
}
