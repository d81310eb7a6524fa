/*
 * Holds a date row's label and nested list so DateRecordAdapter can rebind recycled rows.
 */
package com.velmenex.mantou.adapter;

import android.widget.TextView;

import com.velmenex.mantou.view.HorizontalListView;

class DateRecordHolder {
	HorizontalListView recordList;
	TextView dateView;
	final DateRecordAdapter adp;

	DateRecordHolder(DateRecordAdapter adapter) {
		this.adp = adapter;
	}
}
