/*
 * Map overlay that holds a single item and turns a tap on it into a popup about the matching
 * location. onTap looks the location up in the DataHandler by the item's title and gives
 * PopupDialog a notifier whose decline, confirm, add and change callbacks start RestMethods
 * requests. Each request's loadingDone shows a short message, either through showResponse here,
 * which closes after four seconds, or through PopupDialog.showResponse. The loading-start and
 * failure callbacks do nothing.
 */
package com.talravik.flitsersnet.itemizedoverlays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.talravik.flitsersnet.DialogNotifier;
import com.talravik.flitsersnet.PopupDialog;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FlitserItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing list that createItem and size read; populate() must run after every change so the
	 * base class picks up the new contents.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * Hold only the most recent popup and its timer; each showResponse call overwrites both.
	 */
	AlertDialog alert;
	Timer timerForPopup;

	public FlitserItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so its bottom centre sits on the item's
		// point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * Clears before adding, so the overlay never holds more than one item: after adding A and then
	 * B, size() is 1 and index 0 is B.
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.clear();
		mOverlays.add(overlay);
		populate();
	}

	/**
	 * Removal goes by equals; if the item is absent the list is unchanged but populate() still
	 * runs.
	 */
	public void removeOverlay(OverlayItem overlay) {
		mOverlays.remove(overlay);
		populate();
	}

	public void clear() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected boolean onTap(int index) {

		DialogNotifier dialognotifier;

		//define the dialognotifier:
		dialognotifier = new DialogNotifier() {

			@Override
			public void onClickOfReportBtn() {
				//nothing
				return;
			}

			@Override
			public void onClickOfNextBtn() {
				//nothing
				return;
			}

			@Override
			public void onClickOfDeclineBtn(String flitslocation, Context context) {

				declineNewSpeedCamera(flitslocation, context);
				return;
			}

			@Override
			public void onClickOfConfirmBtn(String flitslocation, Context context){

				confirmNewSpeedCamera(flitslocation, context);
				return;		
			}

			@Override
			public void onClickOfChangeBtn() {
				//nothing
				return;
			}

			@Override
			public void onAddingToBackend(String roadnr, String hmp, String direction, Context context) {
				postNewSpeedCamera(roadnr, hmp, direction, context);
				return;
			}

			@Override
			public void onChangingSpeedCamToBackend(String id, String road, String hmp,
					String direction, Context context) {	
				changeNewSpeedCamera(id, road, hmp, direction, context);
				return;	
			}

			@Override
			public void onShowingPopup(JSONObject postdata, Context context) {
				//nothing
			}

			@Override
			public void onShowingDialog() {
				//nothing
				return;
				
			}
		};

		//Initiate instance of class PopupDialog 
		DataHandler dataHandler = DataHandler.getInstance(null);	
		// The tapped item's title is the key for the stored location, so items must be titled with
		// that key.
		FlitsLocation temp = dataHandler.getFlitsItem(mOverlays.get(index).getTitle());
		@SuppressWarnings("unused")
		PopupDialog dialog = new PopupDialog(dialognotifier, mContext, false, temp, mContext.getResources().getConfiguration().orientation);

		// Returning true tells the map the tap was handled.
		return true;
	}

	private void declineNewSpeedCamera(String flitslocation, final Context context) {

		RestNotifier restnotifier;
		restnotifier = new RestNotifier() {

			@Override
			public void loadingStarted() {

			}


			@Override
			public void loadingDone(JSONObject postdata) {
				// Only a completed request gives feedback; a failed one shows nothing to the user.
				showResponse(context, "Bedankt voor je afmelding!");
			}

			@Override
			public void loadingFailed() {

			}
		};

		RestMethods.declineSpeedCamera(restnotifier, flitslocation, context);
	}

	private void changeNewSpeedCamera(String id, String road, String hmp,
			String direction, final Context context) {

		RestNotifier restnotifier;
		restnotifier = new RestNotifier() {

			@Override
			public void loadingStarted() {

			}


			public void loadingFailed() {

			}

			@Override
			public void loadingDone(JSONObject postdata) {

				PopupDialog popup = new PopupDialog(context);
				popup.showResponse(null, "Bedankt voor je wijziging!", context);
			}

		};
		RestMethods.changeSpeedCamera(restnotifier, id, hmp, context);
	}

	private void confirmNewSpeedCamera(String flitslocation, final Context context) {

		RestNotifier restnotifier;
		restnotifier = new RestNotifier() {

			@Override
			public void loadingStarted() {

			}


			@Override
			public void loadingDone(JSONObject postdata) {

				showResponse(context, "Bedankt voor je aanmelding!");

			}

			@Override
			public void loadingFailed() {

			}
		};

		RestMethods.confirmSpeedCamera(restnotifier, flitslocation, context);
	}

	/**
	 * The dialog is not cancelable, so only OK or the timer closes it. Each task closes its own
	 * popup and timer, also when a second call has replaced the fields.
	 */
	private void showResponse(Context context, String response) {


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(response).setCancelable(false)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// Nothing runs here; AlertDialog buttons dismiss the dialog on their own after the
			// click.
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});

		// Show popup
		alert = builder.create();
		alert.show();

		// Close the popup automatically after 4 seconds
		timerForPopup = new Timer();
		final AlertDialog shown = alert;
		final Timer timer = timerForPopup;
		// Both delay and period are 4000 ms, but the task cancels its own timer on the first run,
		// so it fires once; if OK was pressed first, dismiss is called on a dialog that is already
		// closed.
		timerForPopup.schedule(new TimerTask() {

			@Override
			public void run() {
				shown.dismiss();
				timer.cancel();
			}
		}, 4000, 4000);
	}

	private void postNewSpeedCamera(String roadNr, String hmP, String direction, final Context context) {

		RestNotifier restnotifier;
		restnotifier = new RestNotifier() {

			@Override
			public void loadingStarted() {

			}


			@Override
			public void loadingDone(JSONObject postdata) {

				PopupDialog popup = new PopupDialog(context);
				// checkResponse turns the returned JSON into the text shown in the popup.
				String response = DataHandler.getInstance(context).checkResponse(postdata, context);
				popup.showResponse(null, response, context);

			}

			@Override
			public void loadingFailed() {

			}
		};

		try {
			RestMethods.postSpeedCamera(restnotifier, context, roadNr, hmP, direction);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
