/*
 * Supplies avatar rows for a list backed by a JSON array, one row per element. Each element's
 * "src" URL is loaded into a CircleImageView with Universal Image Loader, using options built once
 * from the header_avatar_png drawable. Rows are recycled through an AvatarViewHolder kept in the
 * view's tag.
 */
package com.velmenex.mantou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class AvatarAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private DisplayImageOptions displayOptions;

	public AvatarAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		this.displayOptions = AppUtils
				.createImageOptions(R.drawable.header_avatar_png);
	}

	@Override
	public int getCount() {
		return this.data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the JSON element, so callers must read the array themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;
		// Only a new row is inflated and has its lookup done; a recycled convertView already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_date_avatar, parent, false);
			holder = new AvatarViewHolder(this);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		
		// A missing "src" or a bad index is printed, and the row is returned without a new image
		// request.
		try {
			ImageLoader.getInstance().displayImage(data.getJSONObject(position).getString("src"),
					holder.avatar, this.displayOptions);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return convertView;
	}
}
