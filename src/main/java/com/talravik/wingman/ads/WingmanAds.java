/*
 * Fetches an ad configuration as JSON on a background thread and hands the resulting ads to
 * observers registered per location. init() builds the single instance: it records app-usage
 * counters in shared preferences and in static query parameters, then starts the first load.
 * load() queues an observer for a location and, once the instance exists, asks for another load.
 * The loader turns each parsed item into a typed ad by platform and type, stores the ads by
 * location, and posts notifyObservers() back to the thread that started the load. Each
 * notification pass delivers every ad of an observer's location, thinned at random by its
 * repetition value, and then drops every observer it visited.
 */
package com.talravik.wingman.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talravik.wingman.targeting.WingmanTargeting;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class WingmanAds {

	/**
	 * Set once by init() and never replaced; getInstance() returns null and load() starts no fetch
	 * until then.
	 */
	static WingmanAds sSingleton = null;

	public static final String PREFS_NAME = "WingmanAdsPrefsFile";
	final private String TAG = "WingmanAds";
	/**
	 * Although static and public, it is overwritten from Options when the single instance is
	 * constructed.
	 */
	public static Boolean DEBUG = false;

	/**
	 * Last non-null activity passed to load(). notifyObservers() hands it to getView() for
	 * in-content observers, so it is null if no activity was ever supplied.
	 */
	private static Activity sActivity = null;

	/**
	 * Query parameters that getContent() appends to every request URL, filled by
	 * registerAppUsage().
	 */
	private static Map<String, String> headers = new HashMap<String, String>();
    /**
     * Maps a location to the observers waiting for its next delivery. load() appends without
     * checking, so an observer registered twice is visited twice in one pass.
     */
    private static Map<String, ArrayList<AdObserver>> observers = new HashMap<String, ArrayList<AdObserver>>();

	final Context mContext;
	private Options mOptions;
	private OkHttpClient okClient;
	/**
	 * Assigned before the ads are converted, so it may hold a response whose conversion later
	 * threw.
	 */
	private AdContent mAdContent;
	
	// Both are written by the loading thread and read on the main thread.
	private volatile boolean isLoading = false;
	/**
	 * Lists are replaced per location on each load and the map is never cleared, so a location
	 * missing from a later response keeps its earlier ads.
	 */
	private Map<String, List<IAd>> ads = new ConcurrentHashMap<String, List<IAd>>();

	/**
	 * Marker type that lets both callback kinds share the observer lists; notifyObservers()
	 * chooses the behaviour with instanceof.
	 */
	interface AdObserver {
	}

	/**
	 * Receives the ad object itself with the stored targeting buckets, which are null when
	 * WingmanTargeting has no user identifier.
	 */
	public interface Callback extends AdObserver {

		public void htmlBannerAd(HtmlBannerAd ad, Hashtable<String, String> targetParams);

		public void htmlFullscreenAd(HtmlFullscreenAd ad, Hashtable<String, String> targetParams);

		public void madsBannerAd(MadsBannerAd ad, Hashtable<String, String> targetParams);

		public void madsOverlayAd(MadsOverlayAd ad, Hashtable<String, String> targetParams);

		public void madsFullscreenAd(MadsFullscreenAd ad, Hashtable<String, String> targetParams);

		public void widespaceBannerAd(WidespaceBannerAd ad, Hashtable<String, String> targetParams);

		public void widespaceTakeoverAd(WidespaceTakeoverAd ad, Hashtable<String, String> targetParams);

	}

	/**
	 * Receives a ready-made View, and only for HTML, Mads and Widespace banner ads; other ad types
	 * are not delivered to it.
	 */
	public interface IncontentCallBack extends AdObserver {

		public void incontentAd(View adView);

	}

	/**
	 * May be called before init(), in which case the observer is queued and the load started by
	 * the constructor serves it. Afterwards it requests a load, which loadDataIfNeeded() ignores
	 * while one is in flight; the observer is then served by that load's pass.
	 */
	public static void load(String location, Activity activity, AdObserver cb) {
		if (!observers.containsKey(location)) {
			observers.put(location, new ArrayList<AdObserver>());
		}
		// The latest activity passed here builds the in-content views, so a finished one is let go.
		if (activity != null) {
			sActivity = activity;
		}
		observers.get(location).add(cb);

        if (sSingleton != null) {
            sSingleton.loadDataIfNeeded();
        }
	}

    /**
     * Removes one matching registration; an unknown location is ignored.
     */
    public static void removeObserver(String location, AdObserver cb) {
        if (observers.containsKey(location)) {
            observers.get(location).remove(cb);
        }
    }

	/**
	 * Runs on the thread whose Handler posted it after a successful parse. versionVisits is read
	 * only for the debug log.
	 */
	public void notifyObservers() {

		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		int versionVisits = settings.getInt("app_version_visits", 0);

		if (DEBUG) {
			Log.d(TAG, "checking, has versionVisits: " + versionVisits);
		}

		Hashtable<String, String> userBuckets = null;
		if (WingmanTargeting.getInstance(this.mContext).getUserIdentifier() != null) {
			userBuckets = WingmanTargeting.getInstance(this.mContext).getStoredBuckets();
		}

		// Copies of the map and lists are walked, so an observer may call load() from its callback.
		Iterator<Map.Entry<String, ArrayList<AdObserver>>> it = new HashMap<String, ArrayList<AdObserver>>(observers).entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, ArrayList<AdObserver>> pair = it.next();

			String location = pair.getKey();
			// The existing comment covers why a copy is taken. Other code still holds the original
			// list from the observers map.
			final ArrayList<AdObserver> listeners = new ArrayList<AdObserver>(pair.getValue());

			// Locations without ads get no delivery, but their observers are still removed below.
			if (ads.containsKey(location)) {
				if (DEBUG) {
					Log.d(TAG, "We've got some listeners in area " + location);
					Log.d(TAG, "The listeners are: " + listeners);
					Log.d(TAG, "The ads are: " + ads.get(location));
				}
				
				List<IAd> adsInThisLocation = ads.get(location);
				
				for (AdObserver listener : listeners) {
					for (IAd adItem : adsInThisLocation) {

						boolean show = true;
						
						/* check repetition */
						Random random = new Random();
						// The cast expects every IAd to be a BaseAd, which holds for each type
						// built in loadDataIfNeeded(). Example: repetition 4 draws from 0 to 3 and
						// shows only on 0, about one time in four. A value of 0 or 1 always shows.
						// A new draw is made for each listener and ad, so observers of one
						// location decide independently.
						int repetition = ((BaseAd) adItem).repetition;
						if (repetition > 1) {
							int repetitionX = random.nextInt(repetition);
							if (DEBUG) {
								Log.d(TAG, "repetition: " + repetition);
							}
							if (DEBUG) {
								Log.d(TAG, "x: " + repetitionX);
							}
							if (repetitionX != 0) {
								if (DEBUG) {
									Log.d(TAG, "Nope, repetitionX != 0");
								}
								show = false;
							}
						}
						
						if (show) {
							// Delivery is chosen by the ad's class and then the listener's kind. A
							// pair with no matching branch gets nothing.
							if (adItem instanceof HtmlBannerAd) {
								if (listener instanceof Callback) {
									((Callback) listener).htmlBannerAd((HtmlBannerAd) adItem, userBuckets);
								} else if (listener instanceof IncontentCallBack) {
									HtmlBannerAd iAd = (HtmlBannerAd) adItem;
									// Built with the activity most recently passed to load(), so
									// its context follows whichever screen registered last.
									View adView = iAd.getView(sActivity, userBuckets);
									((IncontentCallBack) listener).incontentAd(adView);
								}
							} else if (adItem instanceof HtmlFullscreenAd) {
								if (listener instanceof Callback) {
									((Callback) listener).htmlFullscreenAd((HtmlFullscreenAd) adItem, userBuckets);
								}
							} else if (adItem instanceof MadsBannerAd) {
								if (listener instanceof Callback) {
									((Callback) listener).madsBannerAd((MadsBannerAd) adItem, userBuckets);
								} else if (listener instanceof IncontentCallBack) {
									MadsBannerAd iAd = (MadsBannerAd) adItem;
									View adView = iAd.getView(sActivity, userBuckets);
									((IncontentCallBack) listener).incontentAd(adView);
								}
							} else if (adItem instanceof MadsOverlayAd) {
								if (listener instanceof Callback) {
									((Callback) listener).madsOverlayAd((MadsOverlayAd) adItem, userBuckets);
								}
							} else if (adItem instanceof MadsFullscreenAd) {
								if (listener instanceof Callback) {
									((Callback) listener).madsFullscreenAd((MadsFullscreenAd) adItem, userBuckets);
								}
							} else if (adItem instanceof WidespaceBannerAd) {
								if (listener instanceof Callback) {
									((Callback) listener).widespaceBannerAd((WidespaceBannerAd) adItem, userBuckets);
								} else if (listener instanceof IncontentCallBack) {
									WidespaceBannerAd iAd = (WidespaceBannerAd) adItem;
									View adView = iAd.getView(sActivity, userBuckets);
									((IncontentCallBack) listener).incontentAd(adView);
								}
							} else if (adItem instanceof WidespaceTakeoverAd) {
								if (listener instanceof Callback) {
									((Callback) listener).widespaceTakeoverAd((WidespaceTakeoverAd) adItem, userBuckets);
								}
							}
						}
					}
				}
			}

			// Observers are cleared after every pass, even for locations without ads, so each must
			// call load() again to receive the next delivery; one that did so in this pass stays.
			for (AdObserver listener : listeners) {
				// get(location) is non-null here because keys are only ever added to the observers
				// map, never removed.
				observers.get(location).remove(listener);
			}
		}
	}

	/**
	 * Later calls are ignored along with their Options, so the debug flag and HTTP client come
	 * from the first call.
	 */
	public static void init(Context ctx, Options options) {
		if (sSingleton == null) {
			sSingleton = new WingmanAds(ctx, options);
		}
	}

	public static WingmanAds getInstance() {
		return sSingleton;
	}
	
	public AdContent getAdContent() {
		return mAdContent;
	}

	/**
	 * Construction counts usage and starts the first network load at once, so that load's Handler
	 * is bound to the thread calling init().
	 */
	WingmanAds(Context ctx, Options options) {

		mContext = ctx;
		mOptions = options;
		
		DEBUG = options.getDebug();

		okClient = options.getClient();

		if (DEBUG) {
			Log.d(TAG, "constructing WingmanAds");
		}

		registerAppUsage(ctx);

		loadDataIfNeeded();
	}

	/**
	 * Counts visits as distinct days. app_visits spans all versions, and app_version_visits
	 * restarts whenever the stored version code changes. Both counts and the version info are then
	 * exposed as query parameters.
	 */
	private void registerAppUsage(Context ctx) {

		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

			if (DEBUG) {
				Log.d(TAG, "App versionCode: " + pInfo.versionCode);
			}
			if (DEBUG) {
				Log.d(TAG, "App versionName: " + pInfo.versionName);
			}

			// Only the first value stays, because headers is static and this key is never
			// overwritten.
			if (!headers.containsKey("app_versioncode")) {
				headers.put("app_versioncode", Integer.toString(pInfo.versionCode));
			}

			headers.put("android_version", Integer.toString(android.os.Build.VERSION.SDK_INT));

			Date date = new Date();
			// Local-time day key, used only to detect the first launch of a day.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

			String dateNowString = dateFormat.format(date);

			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();

			/* new installation or an updated version? */
			int currentAppVersion = settings.getInt("app_version_code", 0);
			if (DEBUG) {
				Log.d(TAG, "currentAppVersion: " + currentAppVersion);
			}
			// A fresh install reads the default 0, which differs from any nonzero versionCode, so
			// its counter starts from zero.
			if (currentAppVersion != pInfo.versionCode) {
				if (DEBUG) {
					Log.d(TAG, "new installation or an updated version");
				}

				editor.putInt("app_version_code", pInfo.versionCode);
				editor.putInt("app_version_visits", 0);
				// Committed at once, so that the read of app_version_visits below sees the reset
				// value.
				editor.commit();
			}

			int visits = settings.getInt("app_visits", 0);
			int versionVisits = settings.getInt("app_version_visits", 0);

			if (DEBUG) {
				Log.d(TAG, "visits: " + visits);
			}
			if (DEBUG) {
				Log.d(TAG, "versionVisits: " + versionVisits);
			}

			String visitDate = settings.getString("app_visit_date", null);
			// Example: stored counts of 4 visits and 2 version visits from an earlier day become 5
			// and 3. A second launch on the same day leaves them unchanged and still sends 5 and
			// 3.
			if (visitDate == null || !visitDate.equals(dateNowString)) {
				if (DEBUG) {
					Log.d(TAG, "first visit for the day");
				}

				editor.putString("app_visit_date", dateNowString);
				editor.putInt("app_version_visits", ++versionVisits);
				editor.putInt("app_visits", ++visits);
				editor.commit();
			}

			headers.put("app_version_visits", Integer.toString(versionVisits));
			headers.put("app_visits", Integer.toString(visits));
		}
		catch (PackageManager.NameNotFoundException e) {
			// Only getPackageInfo() throws this, so on failure no header or counter is touched.
			e.printStackTrace();
		}

	}
	
	/**
	 * Allows one load at a time. isLoading is set here on the caller's thread and cleared by the
	 * worker after empty content, a parse or conversion failure, or success.
	 */
	private void loadDataIfNeeded() {
		
		if (isLoading) {
			if (DEBUG) {
				Log.d(TAG, "Already loading, aborting");
			}
		} else {
			this.isLoading = true;	
			
			// Handler() binds to the calling thread's Looper, so notifyObservers() later runs on
			// that thread and not on the worker.
			final Handler mHandler = new Handler();

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					String url = "https://ads.example/ads/" + mOptions.getLocation() + ".php";
					
					if (DEBUG) {
						Log.d(TAG, "Loading: " + url);
					}

					String content = getContent(url);

					if (DEBUG) {
						Log.d(TAG, "Content: " + content);
					}

					Gson gson = new Gson();
					AdContent result = null;

					// The flag is cleared but no notification is posted, so queued observers wait
					// for a later load.
					if (TextUtils.isEmpty(content)) {
						
						isLoading = false;
						
					} else {

						try {

							result = gson.fromJson(content, AdContent.class);
							mAdContent = result;
							
							// An empty or missing ads map still posts a notification. It delivers
							// only ads stored by earlier loads, if any, and clears the queued
							// observers.
							if (result.ads != null && result.ads.size() > 0) {

								Iterator<Map.Entry<String, List<AdContent.AdItem>>> it = result.ads.entrySet().iterator();
								while (it.hasNext()) {

									Map.Entry<String, List<AdContent.AdItem>> pair = it.next();
									
									String location = pair.getKey();
									List<IAd> finalAds = new ArrayList<IAd>();
									
									if (DEBUG) {
										Log.d(TAG, pair.getKey() + "/" + pair.getValue());
									}
									
									// Unknown platform and type pairs are skipped. A null platform
									// or type throws, is caught below, stops conversion and posts
									// nothing, while locations already stored stay in place.
									for (AdContent.AdItem adItem : pair.getValue()) {
										String platform = adItem.platform;
										String type = adItem.type;

										if (platform.equals("html")) {
											if (type.equals("banner")) {
												HtmlBannerAd ad = new HtmlBannerAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.url = adItem.url;
												finalAds.add(ad);
											}
											if (type.equals("fullscreen")) {
												HtmlFullscreenAd ad = new HtmlFullscreenAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.url = adItem.url;
												finalAds.add(ad);
											}
											if (type.equals("incontent")) {
												HtmlIncontentAd ad = new HtmlIncontentAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.url = adItem.url;
												ad.title = adItem.title;
												finalAds.add(ad);
											}
										} else if (platform.equals("mads")) {
											if (type.equals("banner")) {
												MadsBannerAd ad = new MadsBannerAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.placementId = adItem.placementId;
												ad.showCloseButton = adItem.showCloseButton;
												finalAds.add(ad);
											} 
											if (type.equals("overlay")) {
												MadsOverlayAd ad = new MadsOverlayAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.placementId = adItem.placementId;
												finalAds.add(ad);
											}
											if (type.equals("fullscreen")) {
												MadsFullscreenAd ad = new MadsFullscreenAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.placementId = adItem.placementId;
												finalAds.add(ad);
											}
										} else if (platform.equals("widespace")) {
											if (type.equals("banner")) {
												WidespaceBannerAd ad = new WidespaceBannerAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.siteId = adItem.siteId;
												finalAds.add(ad);
											}
											if (type.equals("takeover")) {
												WidespaceTakeoverAd ad = new WidespaceTakeoverAd();
												ad.after_days = adItem.after_days;
												ad.cap = adItem.cap;
												ad.repetition = adItem.repetition;
												ad.siteId = adItem.siteId;
												ad.onBottom = adItem.onBottom;
												finalAds.add(ad);
											}
										}
										
									}
									// Replaces the list for this location only.
									ads.put(location, finalAds);
								}
							}
							
							// Cleared before posting, so a load() made from an observer's callback
							// starts a fresh fetch.
							isLoading = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									notifyObservers();
								}
							});

						} catch (JsonParseException e) {
							e.printStackTrace();
							isLoading = false;
						} catch (Exception e) {
							e.printStackTrace();
							isLoading = false;
						}
					}
				}
			});
			// Low priority keeps the network fetch and JSON conversion from competing with the
			// posting thread.
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();			
		}
	}

	/**
	 * Returns the body text, or null when the call throws or the body is null. Exceptions are
	 * caught here and reported only in debug mode.
	 */
	private String getContent(String url) {

		// Parameters are joined without URL encoding, in HashMap iteration order. Example:
		// android_version=30 and app_visits=5 give "?android_version=30&app_visits=5", or the same
		// pair in the other order.
		if (headers != null && headers.size() > 0) {

			// Stays false until one parameter is written, so "?" is used once and "&" after it.
			boolean first = false;

			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (!first) {
					first = true;
					url += "?";
				} else {
					url += "&";
				}
				url += entry.getKey() + "=" + entry.getValue();
			}
		}

		// Under HTTP caching rules, max-stale=86400 accepts a cached response up to one day past
		// its freshness lifetime, if the client from Options has a cache.
		Request request = new Request.Builder().url(url).addHeader("Cache-Control", "max-stale=" + Integer.toString(86400))
				.build();

		Response response;
		try {
			// Runs synchronously on the loader thread. Any body is returned whatever the status
			// code, and the caller parses it as JSON.
			response = okClient.newCall(request).execute();
			ResponseBody body = response.body();
			if (body != null) {
				String s = body.string();
				if (DEBUG) {
					System.out.println("body: " + s);
				}
				return s;
			}
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "Could not load data: " + e.getMessage());
			}
			if (DEBUG) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
