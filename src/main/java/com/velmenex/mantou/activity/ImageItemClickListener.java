/*
 * Works on MainActivity's shared state. The preview loads through ImageLoader, and
 * ItemImageLoadListener keeps the loading dialog up until the load ends. The selectedIndex set
 * here is what SubmitClickListener and the 202 reply later read to pick the sticker id.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

/**
 * Selecting an image previews it, clears the placed stickers and marks it as the only selected
 * sticker.
 */
class ImageItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	ImageItemClickListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView adapterview, View view, int position, long l) {
		try {
			// A JSONException for a missing src only skips the preview, and the rest of the method
			// still runs.
			ImageLoader.getInstance().displayImage(activity.stickerList.getJSONObject(position).getString("src"),
					activity.previewView, activity.displayOptions, new ItemImageLoadListener(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each view is taken out of stickerContainer before the list is cleared, so no placed
		// sticker is left on screen after its entry is dropped.
		if (activity.stickers != null && activity.stickers.size() > 0) {
			for (int i = 0; i < activity.stickers.size(); i++)
				activity.stickerContainer.removeView(activity.stickers.get(i));

			activity.stickers.clear();
		}

		activity.selectedIndex = position;
		activity.stickerSelected.clear();

		// One flag per stickerList entry, true only at the tapped position; e.g. position 1 of 3
		// gives false,true,false.
		for (int i = 0; i < activity.stickerList.length(); i++)
			if (i != position) {
				activity.stickerSelected.add(false);
			} else {
				activity.stickerSelected.add(true);
			}
		activity.stickerAdapter.notifyDataSetChanged();
		// The grid exists only after a 202 reply. Until then, only the sticker strip is refreshed.
		if (activity.gridAdapter != null) {
			try {
				// moveFontToFront reorders the fonts by this sticker's id before the grid is told
				// to redraw.
				String stickerId = activity.stickerList.getJSONObject(position).getString("id");
				activity.moveFontToFront(stickerId);
				activity.gridAdapter.notifyDataSetChanged();
				activity.scrollView.smoothScrollTo(0, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
