/*
 * Lets the user type a name and saves it into the "autograph" preferences. onCreate opens those
 * preferences before initViews wires the back and generate buttons, so a click always has an
 * editor available. On a valid click the name is committed and RESULT_OK is returned to the
 * caller; analytics page tracking brackets each visible period.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velmenex.mantou.R;
import com.umeng.analytics.MobclickAgent;

public class GenerateNameActivity extends Activity implements View.OnClickListener {
	private EditText nameInput;
	private Button saveButton;
	private SharedPreferences preferences;

	private void initViews() {
		nameInput = (EditText) findViewById(R.id.edit_name);
		saveButton = (Button) findViewById(R.id.btn_generate);

		findViewById(R.id.btn_generate_back).setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_generate_back:
			finish();
			break;
		case R.id.btn_generate:
			// Strips the ends and every inner space, so " li  ming " becomes "liming"; input made
			// only of spaces ends up empty.
			String userName = nameInput.getText().toString().trim().replace(" ", "");
			// An empty name shows a "please enter your name" toast and keeps the screen open,
			// without saving or setting a result.
			if (userName.equals(""))
				Toast.makeText(GenerateNameActivity.this, "请输入你的姓名", Toast.LENGTH_SHORT).show();
			else {
				SharedPreferences.Editor sEditor = preferences.edit();
				sEditor.putString("name", userName);
				// commit() writes synchronously, so the name is on disk before the caller receives
				// RESULT_OK.
				sEditor.commit();
				GenerateNameActivity.this.setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_generate_name);
		// Shares the "autograph" store and "name" key with InputNameActivity, so a name saved here
		// shows up there.
		preferences = getSharedPreferences("autograph", MODE_PRIVATE);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GenerateNameActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GenerateNameActivity");
		MobclickAgent.onResume(this);
	}

}
