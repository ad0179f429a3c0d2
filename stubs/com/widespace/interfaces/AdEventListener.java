// Stand-in for the Widespace SDK (com.widespace.interfaces.AdEventListener): an AdSpace's ad events.
package com.widespace.interfaces;

import com.widespace.AdInfo;
import com.widespace.AdSpace;

public interface AdEventListener {
    void onAdLoading(AdSpace sender);

    void onAdLoaded(AdSpace sender, AdInfo.AdType adType);

    void onAdClosing(AdSpace sender, AdInfo.AdType adType);

    void onAdClosed(AdSpace sender, AdInfo.AdType adType);

    void onNoAdRecieved(AdSpace sender);

    void onPrefetchAd(AdSpace sender, AdSpace.PrefetchStatus status);
}
