// Stand-in for the Widespace SDK's ad view (com.widespace.AdSpace): an empty view, since no ad network is
// reachable here; runAd() reports that no ad came.
package com.widespace;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;

public class AdSpace extends View {
    /** State of a prefetched ad; nothing is prefetched here. */
    public enum PrefetchStatus {}

    private final String siteId;
    private AdEventListener adEventListener;

    /** The flags (update and start by itself) have nothing to act on without an ad network. */
    public AdSpace(Context context, String siteId, boolean autoUpdate, boolean autoStart) {
        super(context);
        this.siteId = siteId;
    }

    public void setAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    /** No ad fails to load here, so the error listener is never called. */
    public void setAdErrorEventListener(AdErrorEventListener listener) {}

    public void runAd() {
        Log.i("AdSpace", "no ad network: site " + siteId);
        if (adEventListener != null) {
            adEventListener.onNoAdRecieved(this);
        }
    }
}
