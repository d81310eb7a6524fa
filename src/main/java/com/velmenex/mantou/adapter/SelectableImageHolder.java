/*
 * Caches a row's ImageView so SelectableImageAdapter can rebind recycled rows.
 */
package com.velmenex.mantou.adapter;

import android.widget.ImageView;

class SelectableImageHolder {
    ImageView image;
    final SelectableImageAdapter adp;

    SelectableImageHolder(SelectableImageAdapter adapter) {
        this.adp = adapter;
    }
}
