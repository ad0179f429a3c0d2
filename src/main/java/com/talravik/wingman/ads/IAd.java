/*
 * Package-private contract: each ad builds its View from a context and buckets.
 */
package com.talravik.wingman.ads;

import android.content.Context;
import android.view.View;

import java.util.Hashtable;

interface IAd {
    public View getView(Context ctx, Hashtable <String, String> buckets);
}
