package com.talravik.flitsersnet.data;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader {
	/**
	 * The drawable at url, or null when it can't be fetched or decoded.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(3000);
			InputStream is = connection.getInputStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
