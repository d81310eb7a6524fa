/*
 * Keeps the activity's sticker list in step with one sticker view's callbacks. Deleting removes
 * the view from both the list and stickerContainer, and selecting moves edit mode to the new view.
 */
package com.velmenex.mantou.activity;

import com.velmenex.mantou.view.StickerCallback;
import com.velmenex.mantou.view.StickerView;

class StickerListener implements StickerCallback {

	final MainActivity activity;
	private final StickerView stickerView;

	StickerListener(MainActivity mainactivity, StickerView stickerview) {
		activity = mainactivity;
		stickerView = stickerview;
	}

	@Override
	public void onDelete() {
		activity.stickers.remove(stickerView);
		activity.stickerContainer.removeView(stickerView);
	}

	@Override
	public void onSelect(StickerView stickerview) {
		// activeSticker must be non-null here, since its edit mode is cleared before the switch.
		activity.activeSticker.setInEdit(false);
		activity.activeSticker = stickerview;
		activity.activeSticker.setInEdit(true);
	}

	@Override
	public void onBringToFront(StickerView stickerview) {
		int i = activity.stickers.indexOf(stickerview);
		// The end of the list counts as the front; e.g. [a,b,c] with b gives [a,c,b], and c leaves
		// the list unchanged.
		if (i != activity.stickers.size() - 1) {
			activity.stickers.add(activity.stickers.remove(i));
		}
	}
}
