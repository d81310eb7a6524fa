/*
 * Shows a countdown label on the register screen from messages whose what field carries the count.
 * At 60 it hides the label and shows the send-code button instead.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {
    final RegisterActivity activity;

    CountdownHandler(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"HandlerLeak", "NewApi"})
    public void handleMessage(Message msg) {
        String label;
        // Single digits get a leading zero, so what=7 shows "07s" and what=12 shows "12s".
        if (msg.what < 10) {
            label = "0" + msg.what;
        } else {
            label = String.valueOf(msg.what);
        }

        if (label.equals("60")) {
            this.activity.countdownText.setVisibility(View.GONE);
            this.activity.sendCodeButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.countdownText.setText(label + "s");
        }
    }
}
