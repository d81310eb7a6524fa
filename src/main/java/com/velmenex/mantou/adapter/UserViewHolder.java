/*
 * Caches a user row's avatar, name and check views. They are filled once when UserListAdapter
 * inflates the row and read back from its tag on reuse.
 */
package com.velmenex.mantou.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.velmenex.mantou.view.CircleImageView;

class UserViewHolder {
    CircleImageView avatar;
    TextView nameView;
    ImageView checkView;
    final UserListAdapter adp;

    UserViewHolder(UserListAdapter adapter) {
        this.adp = adapter;
    }
}
