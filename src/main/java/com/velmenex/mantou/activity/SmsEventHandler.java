/*
 * Turns SMS SDK event callbacks into messages for the register screen's requestHandler, tagged by
 * arg1. Sending through the Handler runs the follow-up on that handler's thread.
 */
package com.velmenex.mantou.activity;

import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventHandler extends EventHandler {
    final RegisterActivity activity;

    SmsEventHandler(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        // A result of -1 with event 2 posts arg1 0. Event 3 and any other event post nothing.
        if (result == -1) {
            if (event != 3) {

                if (event == 2) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    this.activity.requestHandler.sendMessage(msg);
                }
            }

        } else {
            ((Throwable) data).printStackTrace();
            // On any other result, data has already been cast to Throwable and printed. The same
            // object goes out in obj with arg1 3.
            Message msg = new Message();
            msg.arg1 = 3;
            msg.obj = data;
            this.activity.requestHandler.sendMessage(msg);
        }
    }
}
