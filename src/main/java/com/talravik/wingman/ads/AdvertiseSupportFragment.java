/*
 * Support-library fragment that shows the ads for one named area. The area comes either from the
 * "area" argument that newInstance sets and onCreate reads, or from the area attribute when the
 * fragment is inflated from a layout. Each path hands it to loadData, which passes a callback to
 * WingmanAds.load. Each callback method handles one ad type: most add the ad's view to the
 * RelativeLayout built in onCreateView, the HTML fullscreen type starts FullscreenActivity, and
 * the takeover type is attached to a view outside the fragment.
 */
package com.talravik.wingman.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Hashtable;

public class AdvertiseSupportFragment extends Fragment {

    private static final String TAG = "WingmanAds";

    /**
     * Null until onCreateView runs; the banner-style callbacks test it before adding views.
     */
    private ViewGroup root;

    /**
     * Area name last received, from either the arguments or the XML attribute.
     */
    private String area;


    @Override
    public void onCreate(final Bundle saved){
        super.onCreate(saved);

        if(WingmanAds.DEBUG){
            Log.d(TAG, "AdvertiseSupportFragment.onCreate");
        }

        // Arguments are null for a fragment inflated from XML, so this branch is skipped and
        // onInflate's loadData call is the only one; a fragment made by newInstance loads here
        // instead.
        Bundle bundle = getArguments();
        if (bundle != null){
            if(WingmanAds.DEBUG) { Log.d(TAG, "AdvertiseSupportFragment bundle"); }
            String areaName = bundle.getString("area");
            this.area = areaName;

            if(WingmanAds.DEBUG) { Log.d(TAG, "area: " + areaName); }

            loadData(areaName);

        }

    }

    /**
     * Puts the area under the "area" key that onCreate reads back; the framework keeps arguments
     * when it recreates the fragment, which it would not do for constructor fields.
     */
    public static AdvertiseSupportFragment newInstance(final String areaName) {
        if(WingmanAds.DEBUG) { Log.d(TAG, "AdvertiseSupportFragment.newInstance") ; }
        final AdvertiseSupportFragment f = new AdvertiseSupportFragment();
        final Bundle args = new Bundle();
        args.putString("area", areaName);
        f.setArguments(args);
        return f;
    }

    /**
     * Runs when the fragment is declared in a layout; a missing area attribute in the shown
     * namespace throws, so such a layout fails at inflation.
     */
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        if(WingmanAds.DEBUG) { Log.d(TAG, "AdvertiseSupportFragment.onInflate"); }
        final String areaName = attrs.getAttributeValue("http://wingman.do/schema", "area");
        this.area = areaName;

        if(WingmanAds.DEBUG) { Log.d(TAG, "area: " + areaName) ; }
        if (areaName == null) {
            throw new RuntimeException("No area defined");
        }

        if(WingmanAds.DEBUG) {Log.d(TAG, "Area Received: " + areaName);}

        loadData(areaName);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if(WingmanAds.DEBUG) {Log.d(TAG, "AdvertiseSupportFragment.onCreateView");}

        // Empty container that the load callbacks add ad views to; they skip their ad while root
        // is still null.
        RelativeLayout rl = new RelativeLayout(getActivity());
        this.root = rl;


        return this.root;
    }

    private void loadData(final String areaName){
        // The getActivity() checks drop an ad that arrives after the fragment is detached, and
        // the root checks one that arrives before onCreateView.
        WingmanAds.load(areaName, getActivity(), new WingmanAds.Callback() {
            @Override
            public void htmlBannerAd(HtmlBannerAd ad, Hashtable <String, String> buckets) {
                if(getActivity() != null && root != null) {
                    if (WingmanAds.DEBUG) {
                        Log.d(TAG, "displaying htmlBannerAd");
                    }
                    // Buckets from the loader go straight to getView; HtmlBannerAd ignores them,
                    // while the Mads ad classes send them as custom parameters.
                    View v = ad.getView(getActivity(), buckets);
                    root.addView(v);
                }
            }

            @Override
            public void htmlFullscreenAd(HtmlFullscreenAd ad, Hashtable <String, String> buckets) {
                if(getActivity() != null) {
                    if (WingmanAds.DEBUG) {Log.d(TAG, "displaying HtmlFullscreenAd"); }
                    // "urlString" is the same key as FullscreenActivity.URL_STRING, which that
                    // activity reads to load the page into its WebView.
                    Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                    intent.putExtra("urlString", ad.url);
                    startActivity(intent);
                }
            }

            @Override
            public void madsBannerAd(MadsBannerAd ad, Hashtable <String, String> buckets) {

                if(getActivity() != null && root != null) {
                    if (WingmanAds.DEBUG){
                        Log.d(TAG, "displaying madsBannerAd");
                    }
                    View v = ad.getView(getActivity(), buckets);
                    root.addView(v);
                }
            }

            @Override
            public void madsOverlayAd(MadsOverlayAd ad, Hashtable <String, String> buckets) {
                if(getActivity() != null) {
                    if (WingmanAds.DEBUG){
                        Log.d(TAG, "displaying madsOverlayAd");
                    }
                    // Only getView runs here, and it sets the overlay type and calls update on the
                    // view it builds.
                    ad.getView(getActivity(), buckets);
                }
            }

            @Override
            public void madsFullscreenAd(MadsFullscreenAd ad, Hashtable <String, String> buckets) {
                if(getActivity() != null && root != null) {
                    if (WingmanAds.DEBUG){
                        Log.d(TAG, "displaying madsFullscreenAd");
                    }
                    View v = ad.getView(getActivity(), buckets);
                    root.addView(v);
                }

            }

            @Override
            public void widespaceBannerAd(WidespaceBannerAd ad, Hashtable <String, String> buckets) {
                if (WingmanAds.DEBUG){
                    Log.d(TAG, "displaying widespaceBannerAd");
                }
                if(getActivity() != null && root != null) {
                    View v = ad.getView(getActivity(), buckets);
                    root.addView(v);
                }
            }

            @Override
            public void widespaceTakeoverAd(WidespaceTakeoverAd ad, Hashtable <String, String> buckets) {
                if (WingmanAds.DEBUG){
                    Log.d(TAG, "displaying widespaceTakeoverAd");
                }
                // getView runs before the null test because WidespaceTakeoverAd.getView returns
                // null for a null context, and the test below then skips attaching.
                View v = ad.getView(getActivity(), buckets);

                if(v != null && getActivity() != null) {
                    // onBottom picks the host view: either the third ancestor of root, with a
                    // bottom-alignment rule, or the activity's content frame at wrap-content size.
                    if(ad.onBottom){
                        // Requires root to have at least three ancestors, the third being a
                        // ViewGroup; the RelativeLayout rule only takes effect if that ancestor is
                        // a RelativeLayout.
                        ViewGroup vg = (ViewGroup) root.getParent().getParent().getParent();
                        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, vg.getId());
                        vg.addView(v, rlparams);
                    }
                    else {
                        ViewGroup vg = (ViewGroup) getActivity().findViewById(android.R.id.content);
                        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        vg.addView(v, rlparams);
                    }
                }

            }
        });
    }



}
