/*
 * Builds one row per date group in a JSON array. Each row shows the group's "date" and nests a
 * horizontal list fed by an AvatarAdapter over that group's "records". Taps in the nested list go
 * to a RecordClickListener that knows the row position; it calls openImagePager with the tapped
 * avatar's index.
 */
package com.velmenex.mantou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmenex.mantou.R;
import com.velmenex.mantou.activity.ImagePagerActivity;
import com.velmenex.mantou.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;

public class DateRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Package-private so RecordClickListener can read a row's records when an avatar is tapped.
	 */
	JSONArray data;

	public DateRecordAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Starts ImagePagerActivity with only the tapped index as the "image_index" extra. The images
	 * are not put into the intent.
	 */
	final void openImagePager(int j) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_index", j);
		this.context.startActivity(intent);
	}

	@Override
	public int getCount() {
		return this.data.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DateRecordHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_date_record_list, parent, false);
			holder = new DateRecordHolder(this);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.recordList = (HorizontalListView) convertView
					.findViewById(R.id.record_list);
			convertView.setTag(holder);
		} else {
			holder = (DateRecordHolder) convertView.getTag();
		}
		try {
			holder.dateView.setText(this.data
					.getJSONObject(position).getString("date"));
			// A fresh AvatarAdapter is made on every bind, recycled rows included, so the nested
			// list shows this position's records.
			holder.recordList.setAdapter(new AvatarAdapter(context,
					data.getJSONObject(position)
							.getJSONArray("records")));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// This is set outside the try, so every bind, even one where the JSON read failed,
		// replaces the listener with one bound to the current position.
		holder.recordList.setOnItemClickListener(new RecordClickListener(this, position));

		return convertView;
	}
}
