package com.velmenex.mantou.view;

/**
 * 贴图操作回调
 */
public interface StickerCallback {

	/** 点击了删除按钮 */
	void onDelete();

	/** 点击了一个不在编辑状态的贴图 */
	void onSelect(StickerView stickerView);

	/** 贴图被放到最上层 */
	void onBringToFront(StickerView stickerView);
}
