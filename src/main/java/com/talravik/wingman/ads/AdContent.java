/*
 * Plain data holder for ad configuration: a map from string keys to lists of AdItem entries, plus
 * an adfree_days count.
 */
package com.talravik.wingman.ads;

import java.util.List;
import java.util.Map;

public class AdContent {
    public Map<String, List<AdItem>> ads;
    public int adfree_days;

    /**
     * Non-static inner class, so each AdItem instance needs an enclosing AdContent.
     */
    public class AdItem {
        public String type;
        public int after_days;
        public int repetition;
        public int cap;
        public boolean onBottom = false;
        public boolean showCloseButton = false;

        public String id;
        public String title;

        public String url;
        public String platform;
        public String siteId;
        public String placementId;
        public String adUnitId;
    }
}
