package com.talravik.flitsersnet.data;

import org.json.JSONObject;

/**
 * Told about a RestMethods call: loadingStarted on the calling thread, then loadingDone with the
 * server's answer or loadingFailed, both on the main thread.
 */
public interface RestNotifier {
	void loadingStarted();

	void loadingDone(JSONObject postdata);

	void loadingFailed();
}
