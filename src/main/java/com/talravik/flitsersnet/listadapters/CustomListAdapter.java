/*
 * Every flat position is mapped by locate to a section index and a row, with row -1 for the
 * section's header, and getItem, getItemViewType and getView all go through that mapping. Sections
 * keep the order of their addSection calls. View type 0 is kept for headers, and each section's
 * own types are shifted past those of the sections before it, so no two sections share a type
 * number.
 */
package com.talravik.flitsersnet.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravik.flitsersnet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of sections: each header row is followed by the rows of its section's adapter. Header
 * rows can't be clicked.
 */
public class CustomListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private List<String> headers = new ArrayList<String>();
	private List<Adapter> sections = new ArrayList<Adapter>();
	private LayoutInflater inflater;

	public CustomListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Each section adds its rows plus one header, so a section with no rows still shows its
		// header. For sections of 2 and 3 rows the count is 3 + 4 = 7.
		int count = 0;
		for (Adapter adapter : sections) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	// Position of the row in its section: -1 is the header; the section's index is in section[0].
	private int locate(int position, int[] section) {
		// With sections of 2 and 3 rows, position 4 is past the first block of 3 and becomes 1 in
		// the second block, giving section 1 and row 0. Position 3 gives section 1 and row -1, its
		// header.
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position < size) {
				section[0] = i;
				return position - 1;
			}
			position -= size;
		}
		// Reached only for a position at or beyond getCount().
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getItem(int position) {
		int[] s = new int[1];
		int row = locate(position, s);
		return row < 0 ? headers.get(s[0]) : sections.get(s[0]).getItem(row);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The 1 is the header type; each section adds its own count.
		int types = 1;
		for (Adapter adapter : sections) {
			types += adapter.getViewTypeCount();
		}
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		int[] s = new int[1];
		int row = locate(position, s);
		if (row < 0) {
			return TYPE_HEADER;
		}
		// For a first section with 2 types, row type 0 of the second section becomes 1 + 2 + 0 =
		// 3, inside the 4 types that getViewTypeCount reports.
		int type = 1;
		for (int i = 0; i < s[0]; i++) {
			type += sections.get(i).getViewTypeCount();
		}
		return type + sections.get(s[0]).getItemViewType(row);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section types start at 1, so only header rows compare equal here.
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] s = new int[1];
		int row = locate(position, s);
		if (row >= 0) {
			// A recycled view is passed on only to the section, because the shifted type numbers
			// make it one of that section's own views.
			return sections.get(s[0]).getView(row, convertView, parent);
		}
		// Header rows ignore convertView and inflate a new view each time.
		TextView header = (TextView) inflater.inflate(R.layout.list_header, parent, false);
		header.setText(headers.get(s[0]));
		return header;
	}
}
