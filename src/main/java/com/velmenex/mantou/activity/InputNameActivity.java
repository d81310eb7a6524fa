/*
 * Edits the stored user name, pre-filling the field with the current value from the "autograph"
 * preferences. initViews needs the preferences that onCreate opens first, because it reads "name"
 * to fill the field. Confirming with a non-empty name commits it and returns RESULT_OK; back
 * simply finishes. Analytics page tracking wraps each visible period.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velmenex.mantou.R;
import com.umeng.analytics.MobclickAgent;

public class InputNameActivity extends Activity implements View.OnClickListener {
	private EditText nameInput;
	private ImageView backButton, confirmButton;
	private SharedPreferences preferences;

	private void initViews() {
		nameInput = (EditText) findViewById(R.id.edit_name);
		backButton = (ImageView) findViewById(R.id.btn_back);
		confirmButton = (ImageView) findViewById(R.id.btn_confirm);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// Falls back to an empty string when no name has been saved, which leaves the field blank.
		String originalName = preferences.getString("name", "");
		nameInput.setText(originalName);
		// Puts the cursor after the existing text so typing appends to it.
		nameInput.setSelection(originalName.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_confirm:
			// All spaces are removed, not just the ends, so "a b" is saved as "ab".
			String userName = nameInput.getText().toString().trim().replace(" ", "");
			if (userName.equals(""))
				Toast.makeText(InputNameActivity.this, "请输入你的姓名", Toast.LENGTH_SHORT).show();
			else {
				SharedPreferences.Editor sEditor = preferences.edit();
				sEditor.putString("name", userName);
				// commit() writes synchronously, so the caller can read the new name as soon as it
				// gets RESULT_OK.
				sEditor.commit();
				InputNameActivity.this.setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_name);
		preferences = getSharedPreferences("autograph", MODE_PRIVATE);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InputNameActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InputNameActivity");
		MobclickAgent.onResume(this);
	}

}
