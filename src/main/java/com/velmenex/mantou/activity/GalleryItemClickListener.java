/*
 * Handles a tap in the font grid. It decodes the tapped entry's image, adds it to the activity as
 * a sticker, marks only that entry as selected, refreshes the grid and hides the toolbar.
 */
package com.velmenex.mantou.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	GalleryItemClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long l) {
		try {
			String url = activity.fontList.getJSONObject(position).getString("url");
			// The file is read from the image loader's disk cache by the entry's url, not fetched
			// again.
			Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(url)
					.getAbsolutePath());
			activity.addSticker(bitmap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// fontSelected is rebuilt even when the JSON lookup failed, with one flag per fontList
		// entry and true only at the tapped position; e.g. position 2 of 4 gives
		// false,false,true,false.
		activity.fontSelected.clear();
		for (int i = 0; i < activity.fontList.length(); i++)
			if (i == position)
				activity.fontSelected.add(true);
			else
				activity.fontSelected.add(false);

		activity.gridAdapter.notifyDataSetChanged();
		activity.toolbarLayout.setVisibility(View.GONE);
	}
}
