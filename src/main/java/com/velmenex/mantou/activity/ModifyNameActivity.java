/*
 * Lets the user type a name and hands it back to the calling activity. Confirm returns RESULT_OK
 * with the cleaned name in the "name" extra, while back finishes without setting a result.
 */
package com.velmenex.mantou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velmenex.mantou.R;
import com.umeng.analytics.MobclickAgent;

public class ModifyNameActivity extends Activity implements OnClickListener {
    private EditText nameInput;
    private ImageView backButton, confirmButton;

    /**
     * Both buttons use this activity as their listener, and onClick tells them apart by view id.
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_shareorsave_share_name);
        backButton = (ImageView) findViewById(R.id.iv_modify_name_back);
        confirmButton = (ImageView) findViewById(R.id.iv_modify_name_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_name);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_name_back:
                finish();
                break;
            case R.id.iv_modify_name_confirm:
                // trim drops outer whitespace and replace removes every inner space, so " ab cd "
                // becomes "abcd"; inner tabs stay.
                String name = nameInput.getText().toString().trim().replace(" ", "");
                // Input made only of spaces ends up empty and is rejected here.
                if (name.equals("")) {
                    Toast.makeText(ModifyNameActivity.this, "请输入你的姓名", Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra("name", name);
                    // The result is set before finish so that the caller's onActivityResult
                    // receives it.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("ModifyNameActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ModifyNameActivity");
        MobclickAgent.onResume(this);
    }
}
