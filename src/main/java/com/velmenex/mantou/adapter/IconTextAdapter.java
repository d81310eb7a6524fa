/*
 * Shows a JSON array as rows of an icon and a name, one row per element. It reads each element's
 * "name" and "icon" fields and loads the icon URL with Universal Image Loader, using options built
 * once from the header_avatar_png drawable.
 */
package com.velmenex.mantou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class IconTextAdapter  extends BaseAdapter {
	private Context context;
	private JSONArray data; 
	private DisplayImageOptions displayOptions;
	
	public IconTextAdapter(Context context, JSONArray data){
		this.context = context;
		this.data = data;
		this.displayOptions = AppUtils.createImageOptions(R.drawable.header_avatar_png);
	}
	
	@Override
	public int getCount() {
		return this.data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the JSON element.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_icon_text, parent, false);
		}
		
		// There is no view holder: both views are looked up on every bind, recycled rows included.
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		
		// A missing "name" throws before the icon request, so that request is skipped too and the
		// exception is only printed.
		try {
			nameView.setText(this.data.getJSONObject(position).getString("name"));
			ImageLoader.getInstance().displayImage(this.data.getJSONObject(position).getString("icon"), iconView, this.displayOptions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return convertView;
	}

}
