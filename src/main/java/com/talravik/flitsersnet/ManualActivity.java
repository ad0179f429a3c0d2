package com.talravik.flitsersnet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The manual, shown on the first start: one ManualPageFragment per page. Leaving it, by back or
 * by the pages' close link, always ends with RESULT_OK.
 */
public class ManualActivity extends FragmentActivity {
	private static final int NUM_PAGES = 5;
	// Public so the pages' next link can move it on.
	public ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				// Pages count from 1, so page n sits at index n-1.
				Bundle args = new Bundle();
				args.putInt("position", index + 1);
				Fragment page = new ManualPageFragment();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
