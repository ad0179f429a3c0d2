/*
 * Shows one numbered page of the manual: it builds the page address from the position argument,
 * loads it in a JavaScript-enabled WebView, and catches two special link addresses so a page can
 * close the manual or move the host activity's pager.
 */
package com.talravik.flitsersnet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A single page of the manual, showing the matching web page in a WebView.
 */
public class ManualPageFragment extends Fragment{
	
	private int mPosition = 1;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_manual_page, container, false);
		// The fragment must be created with an arguments bundle; if it has no "position" entry,
		// page 1 is shown.
		mPosition = getArguments().getInt("position", 1); //retrieve the position of the page from the arguments
		
		WebView manual = (WebView)rootView.findViewById(R.id.webview);
		// This client is what routes link taps to shouldOverrideUrlLoading, where the close and
		// next links are handled.
		manual.setWebViewClient(new MyWebViewClient());
		manual.getSettings().setJavaScriptEnabled(true);
		manual.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		String URL = "http://flitsers-manual.example/android/flitsers/man/v2/"+mPosition+".html";
		manual.loadUrl(URL);
		Log.d("tag", URL);
		
		return rootView;
    }
	
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean handled = false;
        	if(url.equals("android:close"))
        	{
        		handled = true;
        		getActivity().onBackPressed();
        	}
        	else if(url.equals("android:next"))
        	{
        		// Casting the host activity means this link works only when the fragment sits
        		// inside ManualActivity.
        		handled = true;
        		((ManualActivity)getActivity()).mPager.setCurrentItem(mPosition, true);
        	}
        	// Returning false for any other address lets the WebView load it normally.
        	return handled;
        }
    }
}
