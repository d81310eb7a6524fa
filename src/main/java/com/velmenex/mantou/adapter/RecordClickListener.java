/*
 * Handles taps in a date row's avatar strip. It stores that row's "records" array in the static
 * FBApplication.imageRecords, then opens the image pager at the tapped avatar's index.
 */
package com.velmenex.mantou.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.velmenex.mantou.application.FBApplication;

import org.json.JSONException;

class RecordClickListener implements AdapterView.OnItemClickListener {
    final DateRecordAdapter adp;
    private final int position;
    RecordClickListener(DateRecordAdapter adapter, int rowPosition) {
        this.adp = adapter;
        this.position = rowPosition;
    }
 
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // The field is the outer row and the parameter is the avatar within it. For example,
            // row 2 and avatar 4 stores row 2's records, then opens index 4.
            FBApplication.imageRecords = this.adp.data.getJSONObject(this.position)
                    .getJSONArray("records");
            this.adp.openImagePager(position);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
