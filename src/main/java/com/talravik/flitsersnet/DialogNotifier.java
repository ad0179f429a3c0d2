/*
 * Callback contract for dialog buttons and backend requests. Implementers decide what each next,
 * report, change, confirm or decline press, popup display or add/change request does, receiving
 * ids, road data and a Context where needed.
 */
package com.talravik.flitsersnet;

import android.content.Context;

import java.util.EventListener;

import org.json.JSONObject;

public interface DialogNotifier extends EventListener{
	void onClickOfNextBtn();
	void onClickOfReportBtn();
	void onClickOfChangeBtn();
	void onClickOfConfirmBtn(String id, Context context);
	void onClickOfDeclineBtn(String id, Context context);
	void onAddingToBackend(String roadNr, String hmp, String direction, Context context);
	void onShowingPopup(JSONObject postdata, Context context);
	void onShowingDialog();
	void onChangingSpeedCamToBackend(String id, String road, String hm, String spinner, Context context);
}
