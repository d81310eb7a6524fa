/*
 * Shows images from the "url" fields of a JSON array and marks each one selected from a parallel
 * List<Boolean>. The list is held by reference, so entries the caller changes take effect the next
 * time that row is bound. Rows are recycled through a SelectableImageHolder kept in the view's
 * tag.
 */
package com.velmenex.mantou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectableImageAdapter extends BaseAdapter{
	private Context context;
	private JSONArray data; 
	/**
	 * Index i matches data element i. The list needs at least getCount() entries, and none of them
	 * null.
	 */
	private List<Boolean> selections;
	private DisplayImageOptions displayOptions;
	
	public SelectableImageAdapter(Context context, JSONArray data, List<Boolean> selections){
		this.context = context;
		this.data = data;
		this.selections = selections;
		this.displayOptions = AppUtils.createImageOptions(R.drawable.header_avatar_png);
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
		SelectableImageHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_selectable_image, parent, false);
			holder = new SelectableImageHolder(this);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (SelectableImageHolder) convertView.getTag();
		}
		
		// A missing "url" throws before the selection step, so a failed read also leaves the
		// selected state as it was.
		try {
			ImageLoader.getInstance().displayImage(this.data.getJSONObject(position).getString("url"), holder.image, this.displayOptions);

			// If the list is shorter than data, get throws an IndexOutOfBoundsException that is
			// not caught here; a null entry throws on unboxing.
			if (selections.get(position)) {
				// Both branches set the state explicitly, so a recycled view never keeps the
				// previous row's selection.
				holder.image.setSelected(true);
			} else {
				holder.image.setSelected(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
		return convertView;
	}

}
