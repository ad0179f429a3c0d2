package com.talravik.flitsersnet.data;

/**
 * Told when FlitsersParser starts and finishes fetching a list.
 */
public interface FlitsParserNotifier {
	void loadingStart();

	void loadingDone();
}
