/*
 * Lists users from a JSON array, one row each, with a circular "m_src" avatar and a "name" label.
 * Users whose entry in a parallel List<Boolean> is true are highlighted. Rows are recycled through
 * a UserViewHolder kept in the view's tag. A successful bind sets every styled property, so a
 * reused row does not carry over the previous user's check mark or text colour.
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
import com.velmenex.mantou.view.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListAdapter extends BaseAdapter{
	private Context context;
	private JSONArray data; 
	/**
	 * Shared with the caller by reference and indexed like data. It needs a non-null entry for
	 * every position that getCount reports, or get and unboxing throw.
	 */
	private List<Boolean> selections;
	private DisplayImageOptions displayOptions;
	

	public UserListAdapter(Context context, JSONArray data, List<Boolean> selections){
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
		UserViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_user, parent, false);
			holder = new UserViewHolder(this);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		
		// If "name" or "m_src" is missing, the exception also skips the selection styling below,
		// and the row keeps what it last showed.
		try {
			holder.nameView.setText(this.data.getJSONObject(position).getString("name"));
			ImageLoader.getInstance().displayImage(this.data.getJSONObject(position).getString("m_src"), holder.avatar, this.displayOptions);
			
			// Selected rows show the check and use orangered text; other rows hide the check with
			// GONE and use white text. For example, selections [false, true] checks only row 1.
			if (selections.get(position)) {
				holder.checkView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(context.getResources().getColor(R.color.orangered));
			} else {
				holder.checkView.setVisibility(View.GONE);
				holder.nameView.setTextColor(context.getResources().getColor(android.R.color.white));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
		return convertView;
	}
}
