package com.velmenex.mantou.adapter;

import com.velmenex.mantou.view.CircleImageView;

/**
 * Caches the avatar view, stored as the row's tag.
 */
class AvatarViewHolder {
    CircleImageView avatar;
    final AvatarAdapter adp;

    AvatarViewHolder(AvatarAdapter adapter) {
        this.adp = adapter;
    }
}
