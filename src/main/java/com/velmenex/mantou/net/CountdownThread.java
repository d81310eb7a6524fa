/*
 * Ticks once a second on its own thread, posting the remaining seconds to a Handler as empty
 * messages until zero, then posts the starting total so the receiver can reset. With totalSecond 3
 * the messages are 2, 1, 0 and then 3, and setRunning(false) stops the thread after its current
 * sleep.
 */
package com.velmenex.mantou.net;

import android.content.Context;
import android.os.Handler;

public class CountdownThread extends Thread {
	
	private volatile boolean running = true;
	private Handler handler;
	private int totalSeconds;
	
	public CountdownThread(Context context, Handler handler, int totalSecond) {
		this.handler = handler;
		this.totalSeconds = totalSecond;
	}
	
	@Override
	public void run() {
		int i = totalSeconds;
		while (running) {
			try {
				sleep(1000);
				i--;
				handler.sendEmptyMessage(i);
				if (i == 0) {
					handler.sendEmptyMessage(totalSeconds);
					running = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.out.println("thread is over");
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
}
