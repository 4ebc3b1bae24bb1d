package com.vellatro.android.ivmall.videoplayer.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the projection dialog: the names of the DLNA renderers found.
 */
public class ProjectDeviceAdapter extends ArrayAdapter<String> {

	public ProjectDeviceAdapter(Context context, ArrayList<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
