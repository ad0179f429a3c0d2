package com.talravik.flitsersnet;

import android.content.Context;

import com.talravik.flitsersnet.flitslocation.FlitsLocation;

/**
 * Host activities of GoogleMapFragment must implement this; its onAttach throws ClassCastException
 * otherwise.
 */
public interface OnActivityCommunicationListener {
  /**
   * Do something with a certain FlitsLocation (a speedcam).
   * @param flitsLocation: This variable is the FlitsLocation clicked on the map.
   */
	public void onPinClicked(FlitsLocation flitsLocation);
	/**
	 * Gives the context that the DataHandler needs.
	 * @return: Returns the context
	 */
  public Context onDataHandlerReceive();
}
