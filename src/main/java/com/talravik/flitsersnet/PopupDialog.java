/*
 * Builds and shows the speed-camera dialogs: a two-screen form for reporting or changing a camera,
 * a detail popup for one camera, a username prompt and a short-lived response message. The forms
 * check a road number, fetch that road's directions from DataHandler, and turn them into radio
 * buttons whose ids are indexes into the shared direction list. A submit reads the checked id back
 * from that list and hands road, hectometre post and direction to the DialogNotifier, which does
 * the backend work. The `dialog` field holds whichever dialog was built last, and the countdown
 * timer closes that one when it runs out.
 */
package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.ImageLoader;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The DefaultLocale lint warning is suppressed because the fixed-camera type is lowercased with
 * toLowerCase() and no Locale.
 */
@SuppressLint("DefaultLocale")
public class PopupDialog {
	/**
	 * Holds the message built by showResponse, so the timer task can dismiss it later.
	 */
	private AlertDialog alert;
	/**
	 * Directions for the chosen road. The submit listeners read it by radio-button id, so it must
	 * not be replaced between building the buttons and the click.
	 */
	private List<String> list;
	/**
	 * Timer from the latest showResponse call; its task cancels it after the first run.
	 */
	private Timer timerForPopup;
	/**
	 * The dialog that is showing now. Each flow overwrites it, and MyCount.onFinish dismisses
	 * whatever it holds when the countdown ends.
	 */
	private Dialog dialog = null;
	/**
	 * Compared with the orientation argument to pick a layout. Only this value gets the static map
	 * image.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * Used by the change and share listeners in showDetailViewPopup. The form flows declare their
	 * own local tracker instead.
	 */
	final Tracker tracker = EasyTracker.getTracker();
	/**
	 * Passed as the EXTRA_STREAM URI of the share intent once the screenshot file has been
	 * written.
	 */
	private static final String SDCARD_PATH="file:///sdcard/flitser_image.jpg";
	/**
	 * Builds nothing, and dialog stays null until a method such as ShowUserNamePopup or
	 * showResponse is called on the instance.
	 */
	public PopupDialog(Context context){}
	public PopupDialog(final DialogNotifier dialognotifier,
			final Context context, final FlitsLocation currentlocation,
			final boolean adjustFlitser) {   /************ for add or adjust flitser: initialize first screen flitser dialog & add the click listener of next btn. ************/

		// The first screen uses the aanmelden layout. A valid Next click swaps in aanmelden_next
		// on this same dialog.
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.aanmelden);

		EasyTracker.getInstance().setContext(context);
		// This local tracker shadows the field, and it is the one the submit listener below
		// captures.
		Tracker tracker = EasyTracker.getTracker();
		final EditText roadNumber = (EditText) dialog
				.findViewById(R.id.roadnumber_edittext);

		/********** Display the keyboard when the focus is on road number ************/
		roadNumber.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(roadNumber, 0);
			}
		}, 200);

		final EditText hmpEditor = (EditText) dialog
				.findViewById(R.id.hm_edittext);

		/************ When changing an existing variable flitser, prefill its road number and hmp ************/
		if (currentlocation != null
				&& currentlocation instanceof VariabelFlitser) {
			VariabelFlitser temp = (VariabelFlitser) currentlocation;
			roadNumber.setText(temp.getWeg());
			hmpEditor.setText(temp.getHmp());
		}

		// Next stays disabled until the watcher below sees a non-empty hectometre value. A value
		// prefilled before the watcher is added leaves it disabled until the text is edited.
		final Button next = (Button) dialog.findViewById(R.id.submit);
		next.setEnabled(false);
		roadNumber.setFocusable(true);

		/************* Once user enter hmp number then only next btn is enable ***********/
		hmpEditor.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (hmpEditor.length() == 0) {
					next.setEnabled(false);
				} else {
					next.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialognotifier.onClickOfNextBtn();
				String road = null;

				DataHandler dataHandler = DataHandler.getInstance(null);

				// The hectometre text is read once here, when Next is clicked, and this value is
				// what gets reported.
				String hmp = hmpEditor.getText().toString();

				/******** Only accept a road number containing A or N, and strip the leading letter ***********/
				if (((roadNumber.getText().toString().contains("A") || roadNumber
						.getText().toString().contains("N")))) {
					// Drops the first character, so "A12" becomes "12". "BA1" also passes the
					// case-sensitive check but becomes "A1" and then fails checkInput. Without an
					// A or N the road stays null, and checkInput(null) returns false.
					road = roadNumber.getText().toString().substring(1);
				}

				if (checkInput(road)) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard, here closing the one opened for the road field,
					// before the second screen appears.
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);

					/***********Get the list of directions for the road, parameters are road no and context ************/
					if (adjustFlitser) {
						// When adjusting, directions come from the stored road of the existing
						// camera, again minus its first letter. The report below still sends the
						// typed road.
						list = dataHandler.getDirectionArray(currentlocation
								.getWeg().substring(1), context);
					} else {
						list = dataHandler.getDirectionArray(road, context);
					}

					dialog.setContentView(R.layout.aanmelden_next);
					RadioGroup directions = (RadioGroup) dialog
							.findViewById(R.id.directionradio);

					// Each id is the list index, and performClick checks each button in turn.
					// Since a RadioGroup keeps one checked, the last direction ends up selected by
					// default.
					for (int i = 0; i < list.size(); i++) {
						RadioButton temp = new RadioButton(context);
						temp.setId(i);
						temp.setText(list.get(i));
						directions.addView(temp);
						temp.performClick();
					}

					final Button submit = (Button) dialog
							.findViewById(R.id.submit);
					// A final copy of road so the listener can capture it.
					final String s = road;
					submit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialognotifier.onClickOfReportBtn();
							tracker.trackEvent("ui_action", "button_press",
									"flitser_aangemeld", null);
							FlurryAgent.logEvent("flitser_aangemeld");
							// Reloads the layout, but directions still points to the group created
							// above, so the user's choice is still read from it.
							dialog.setContentView(R.layout.aanmelden_next);

							/****** Report the change of an existing flitser, or add a new one, with the selected direction (radio button ids are list indexes) ******/
							if (currentlocation != null) {
								dialognotifier.onChangingSpeedCamToBackend(
										currentlocation.getID(), s, hmp,
										list.get(directions
												.getCheckedRadioButtonId()),
										context);
							}
							else {
								dialognotifier.onAddingToBackend(s, hmp, list
										.get(directions
												.getCheckedRadioButtonId()),
										context);
							}
							dialog.dismiss();
						}
					});
				} else {
					// An invalid road closes the form and shows a timed error message instead.
					dialog.dismiss();
					showResponse(dialognotifier, "Wegnummer onjuist", context);
				}
			}
		});

		// Only the title differs between adding and adjusting. The listeners above handle both
		// cases.
		if (adjustFlitser) {
			dialog.setTitle("Flitser wijzigen");
		} else {
			dialog.setTitle("Flitser aanmelden");
		}

		dialog.show(); /* Displaying first screen flitser popup. */
	}
	/**
	 * Passes everything to showDetailViewPopup, so creating the instance opens the detail view at
	 * once.
	 */
	public PopupDialog(final DialogNotifier dialognotifier,
			final Context context, final boolean setTimer,
			final FlitsLocation waypoint, final int orientation) {  /****************** Show the DetailView popup for a FlitsLocation waypoint ******************/
		showDetailViewPopup(dialognotifier, context, setTimer, waypoint,orientation);// Show
																					// the
																					// appropriate
																					// detail
																					// view
	}
	@SuppressLint("DefaultLocale")
	private void showDetailViewPopup(final DialogNotifier dialognotifier,
			final Context context, final boolean setTimer,
			final FlitsLocation waypoint, final int orientation) {  /******** Get the gui elements and insert them into a new Dialog. Fill them with data from waypoint. ********/

		dialognotifier.onShowingDialog();
		dialog = new Dialog(context);
		// IDs containing "vas" use the fixed-camera layouts and the rest use the general ones. An
		// orientation other than 1 or 2 sets no layout.
		if (waypoint.getID().contains("vas")) {
			if (orientation == ORIENTATION_LANDSCAPE) {
				dialog.setContentView(R.layout.detail_view_fixed_speedcam_land);
			}if (orientation == ORIENTATION_PORTRAIT) {
				dialog.setContentView(R.layout.detail_view_fixed_speedcam);
			}
		}
		else {
			if (orientation == ORIENTATION_LANDSCAPE) {
				dialog.setContentView(R.layout.detail_view_land);
			}if (orientation == ORIENTATION_PORTRAIT) {
				dialog.setContentView(R.layout.detail_view);
			}
		}
		EasyTracker.getInstance().setContext(context);

		TextView roadNr = (TextView) dialog.findViewById(R.id.detail_roadnumber);
		TextView hmp = (TextView) dialog.findViewById(R.id.detail_hm);
		TextView location = (TextView) dialog.findViewById(R.id.detail_location);
		TextView desc = (TextView) dialog.findViewById(R.id.detail_desc);

		Button change = (Button) dialog.findViewById(R.id.detail_change_button); 
		change.setOnClickListener(new View.OnClickListener() {  /*************** Add a listener to the change button. ***************/
			public void onClick(View arg0) {
				// Opens the adjust form (adjustFlitser true) for this camera, then closes the
				// detail view.
				new PopupDialog(dialognotifier,
						context, waypoint, true);/************ Modify existing flitser ************/
				tracker.trackEvent("ui_action", "button_press",
						"wijzigflitser_button", null);
				FlurryAgent.logEvent("wijzig_flitser");
				dialog.dismiss();
			}
		});

		// Confirm and decline get listeners only for IDs containing "var". Both close the dialog
		// first and then pass the ID to the notifier.
		if (waypoint.getID().contains("var")) { /*************** Only a variable flitser can be confirmed or declined ***************/
			Button confirm = (Button) dialog
					.findViewById(R.id.detail_confirm_button);
			confirm.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
					dialognotifier.onClickOfConfirmBtn(waypoint.getID(),
							context);
				}
			});

			Button decline = (Button) dialog
					.findViewById(R.id.detail_decline_button);
			decline.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
					dialognotifier.onClickOfDeclineBtn(waypoint.getID(),
							context);
				}
			});
		}

		Button shareButton = (Button) dialog.findViewById(R.id.detail_share_button);  /*************** Share a screenshot and text of the flitser with other applications ***************/
		shareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				tracker.trackEvent("ui_action", "button_press",
						"share_button", null);
				FlurryAgent.logEvent("flitser_delen");
				if (waypoint instanceof VariabelFlitser) {
					VariabelFlitser temp = (VariabelFlitser) waypoint;
					sharingIntent.putExtra(Intent.EXTRA_TEXT,"Pas op! Flitser! op de " + temp.getWeg()+ " bij hectometerpaal " + temp.getHmp()+ ".");
					sharingIntent.putExtra(Intent.EXTRA_TITLE,
							"Pas op! Flitser! op de " + temp.getWeg()+ " bij hectometerpaal " + temp.getHmp()+ ".");
				} else if (waypoint instanceof VasteFlitser) {
					VasteFlitser temp = (VasteFlitser) waypoint;
					sharingIntent.putExtra(Intent.EXTRA_TEXT,"Pas op! Flitser! Aan de " + temp.getWeg()+ " in " + temp.getPlaats() + ".");
				}
	              // Screenshots the dialog window: the decor view's drawing cache is copied into a
	              // new Bitmap before caching is turned off again.
	              View v1 = dialog.getWindow().getDecorView();
	              v1.setDrawingCacheEnabled(true);
	              v1.buildDrawingCache(true);
	              Bitmap icon = Bitmap.createBitmap(v1.getDrawingCache());
	              v1.setDrawingCacheEnabled(false);
	              sharingIntent.setType("image/jpeg");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG quality. The bytes are buffered in memory and
				// then written to flitser_image.jpg on external storage.
				icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "flitser_image.jpg");
				try {
					// createNewFile does nothing if the file already exists, and the stream then
					// overwrites its contents.
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();
					sharingIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(SDCARD_PATH));
				} catch (IOException e) {
					// A failed write is only logged; the share goes out without the image.
					e.printStackTrace();
				}
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Flitser!");
				context.startActivity(Intent.createChooser(sharingIntent,"Share via"));
			}
		});

		if (waypoint instanceof VariabelFlitser) {  /*************** Fills the fields of the detailview with the information from the FlitsLocation waypoint. ***************/
			VariabelFlitser temp = (VariabelFlitser) waypoint;
			roadNr.setText(temp.getWeg());
			// Any road without "N" gets the A-road sign, so "N201" shows n_road and "A2" shows
			// a_road.
			if (!temp.getWeg().contains("N")) {
				roadNr.setBackgroundResource(R.drawable.a_road);
			} else {
				roadNr.setBackgroundResource(R.drawable.n_road);
			}
			hmp.setText(temp.getHmp());
			hmp.setBackgroundResource(R.drawable.hmp);
			location.setText(temp.getVan() + " -> " + temp.getRichting());
			desc.setText(temp.getExtra());
		} else if (waypoint instanceof VasteFlitser) {
			VasteFlitser temp = (VasteFlitser) waypoint;
			// For a fixed camera the fields are reused: the road-number field shows the place, the
			// location field shows the road, and the hectometre field shows the camera type.
			roadNr.setText(temp.getPlaats());
			roadNr.setTextColor(Color.parseColor("#000000"));
			roadNr.setTextSize(16);
			location.setText(temp.getWeg());
			hmp.setText(temp.getType().toString().toLowerCase());
			hmp.setTextColor(Color.parseColor("#000000"));
			hmp.setTextSize(16);
			// A speed of 100 gives "Snelheid: 100Km/u".
			desc.setText("Snelheid: " + temp.getSnelheid() + "Km/u");
			desc.setPadding(5, 0, 5, 0);
			location.setPadding(5, 0, 5, 0);
		}
		if (waypoint != null && orientation == ORIENTATION_PORTRAIT) {
			ImageView image = (ImageView) dialog.findViewById(R.id.detail_mapview);
			// Builds a Google Static Maps request that centres on the waypoint and puts a red
			// marker on it, at zoom 16 and 400x200 pixels.
			String uri = "http://maps.googleapis.com/maps/api/staticmap?center="+ waypoint.getLatitude()+","+ waypoint.getLongitude()+ "&markers=color:red%7C"+ waypoint.getLatitude()+ ","+ waypoint.getLongitude()+ "&zoom=16&size=400x200&sensor=false";
			Drawable drawable = ImageLoader.LoadImageFromWebOperations(uri);
			image.setImageDrawable(drawable);
		} dialog.setTitle("Flitser");
		dialog.show(); /*************************** Displaying the detailview of Flitser  **************************/
		// The timer is optional, so a detail popup opened without setTimer stays until the user
		// closes it.
		if (setTimer) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);/******* Timer to make the flitser popup disappear after a while.******************/
			int time=20000;
			try {
			// The preference is read as a string in milliseconds. A missing value falls back to
			// "test", fails to parse and leaves the 20000 ms default.
			time = Integer.parseInt(settings.getString("alerttime", "test"));
			} catch(NumberFormatException nfe){
			    System.out.println("Could not parse " + nfe);
			}
			// The tick interval equals the default duration, and onTick does nothing. Only
			// onFinish matters.
			MyCount counter = new MyCount(time, 20000); 
			counter.start();
		}
	}
	/******************** Show Username Dialog - The popup to enter the username. ******************/

	public void ShowUserNamePopup(final Context context) {
		// Returning true from onKeyDown consumes every key, including back, so the dialog can only
		// be closed through the button.
		dialog = new Dialog(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return true;
			}
		};
		dialog.setContentView(R.layout.username);
		final EditText edit = (EditText) dialog.findViewById(R.id.username_edit);
		final Button button = (Button) dialog.findViewById(R.id.username_button);
		button.setEnabled(false);
		button.setTextColor(Color.WHITE);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stores the entered name through DataHandler. The watcher below allows the click
				// only for valid names.
				DataHandler.getInstance(null).putUserName(edit.getText().toString(), context);
				dialog.dismiss();
			}
		});
		edit.setFocusable(true);
		/********** Display the keyboard when the focus is on text-edit ************/
		edit.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(edit, 0);
			}
		}, 200);

		edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Accepts 3 to 24 characters of letters, digits and spaces. "ab" and "ab_c" are
				// rejected and "abc" is accepted. The text colour follows the enabled state.
				if (edit.length() > 2 && edit.length() < 25
						&& Pattern.matches("[a-zA-Z0-9 ]+", s.toString())) {
					button.setEnabled(true);
					button.setTextColor(Color.BLACK);
				} else {
					button.setEnabled(false);
					button.setTextColor(Color.WHITE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		dialog.setTitle("Gebruikersnaam");
		dialog.show();
	}

	/**
	 * Returns true only when the whole string parses as an int. "12" passes, while "A12", "" and
	 * null fail because parseInt throws NumberFormatException for them.
	 */
	private boolean checkInput(String input) {
		boolean result = false;
		try {   /************* Check that the entered road number is numeric **************/
			Integer.parseInt(input);
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * As an inner class it reads the outer dialog field when it finishes, not when it was created.
	 */
	public class MyCount extends CountDownTimer {

		public MyCount(int millisInFuture, int countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Dismisses whatever dialog the instance holds at that moment, which may be a newer one
		 * than the popup that started the timer.
		 */
		public void onFinish() { /********* Close the flitser popup once the configured display time has passed ************/
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		public void onTick(long millisUntilFinished) {

		}
	}
	/**
	 * Same two-screen flow as the adjust constructor, but the road is checked exactly as typed, so
	 * only a purely numeric value such as "12" gets past checkInput.
	 */
	public void addOrChangeSpeedCameraScreen(final DialogNotifier dialognotifier,
			final Context context, final FlitsLocation currentlocation,
			final int orientation) {	/*****Adding and adjusting the flitsers as dialog screen**** **/				
		// The notifier is told before the dialog is built, as in showDetailViewPopup.
		dialognotifier.onShowingDialog();
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.aanmelden);
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		final EditText roadNumber = (EditText) dialog
				.findViewById(R.id.roadnumber_edittext);		
		/********** show the keyboard when the focus is on road number ************/
		roadNumber.postDelayed(new Runnable() {
			public void run() {	/*****Show keyboard **** **/			
				InputMethodManager keyboard = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(roadNumber, 0);
			}
		}, 200);
		final EditText hmpEditor = (EditText) dialog
				.findViewById(R.id.hm_edittext);
		if (currentlocation != null&& currentlocation instanceof VariabelFlitser) {
			VariabelFlitser temp = (VariabelFlitser) currentlocation;
			roadNumber.setText(temp.getWeg());
			hmpEditor.setText(temp.getHmp());
		}		
		final Button next = (Button) dialog.findViewById(R.id.submit);
		next.setEnabled(false); // Next button stays disabled until an HMP value is entered
		roadNumber.setFocusable(true);
		hmpEditor.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (hmpEditor.length() == 0) {
					next.setEnabled(false); // if HmpEditor is empty then button is disabled
				} else {
					next.setEnabled(true); // if HmpEditor is not empty then button is enabled.
				}
			}			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		next.setOnClickListener(new View.OnClickListener() {  /*****Add Onclick Listener to Next button**** **/
			public void onClick(View arg0) {
				dialognotifier.onClickOfNextBtn();
				DataHandler dataHandler = DataHandler.getInstance(null);
				final String hmp = hmpEditor.getText().toString(); // getting HMP value from HMP text-Edit screen
				// Both values are final so the submit listener reports the text as it was when
				// Next was clicked.
				final String road = roadNumber.getText().toString();
				if (checkInput(road)) { /*****Check for accurate road Number**** **/
					// Directions come from the typed road even when currentlocation is set.
					list = dataHandler.getDirectionArray(road, context);
					dialog.setContentView(R.layout.aanmelden_next);
					final RadioGroup directions = (RadioGroup) dialog
							.findViewById(R.id.directionradio);
					// The ids are again list indexes, and the last button stays checked.
					for (int i = 0; i < list.size(); i++) {  /****** Fill the List of Radio button using by list of direction  ******/			
						RadioButton temp = new RadioButton(context);  
						temp.setId(i);
						temp.setText(list.get(i));
						directions.addView(temp);
						temp.performClick();						
					}
					final Button submit = (Button) dialog.findViewById(R.id.submit);
					submit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							dialognotifier.onClickOfReportBtn();
							tracker.trackEvent("ui_action", "button_press","flitser_aangemeld", null);
							FlurryAgent.logEvent("flitser_aangemeld");
							dialog.setContentView(R.layout.aanmelden_next);
							// Passing a non-null currentlocation reports an edit of that camera.
							// Passing null adds a new one.
							if (currentlocation != null) {      // If new flitser is add then currentlocation is null
								dialognotifier.onChangingSpeedCamToBackend(
										currentlocation.getID(), road, hmp,
										list.get(directions
												.getCheckedRadioButtonId()),
										context);		
							} else {
								dialognotifier.onAddingToBackend(road, hmp, list
								.get(directions
								.getCheckedRadioButtonId()),context);
							}
							dialog.dismiss();
						}
					});
				} else {
					dialog.dismiss();
					showResponse(dialognotifier, "Wegnummer onjuist", context);
				}
			}
		});
		// The title is always "Flitser aanmelden", even when editing an existing camera.
		dialog.setTitle("Flitser aanmelden");
		dialog.show();
	}
	
	public void showResponse(DialogNotifier dialognotifier, String response,
			Context context) {  /*****Dialog for displaying server response**** **/
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back and outside taps do nothing. OK closes the message through the
		// default button handling, and the timer closes it if the user does not.
		builder.setMessage(response)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alert = builder.create();
		alert.show();
		timerForPopup = new Timer();  /*****Timer to make the dialog disappear automatically after 4 seconds.**** **/				
		// Delay and period are both 4000 ms, but run cancels the timer, so the dismiss happens
		// once, four seconds after showing. The task runs on the Timer's thread.
		timerForPopup.schedule(new TimerTask() {
			public void run() {
				alert.dismiss();
				timerForPopup.cancel();
			}
		},4000, 4000);
	}
}
