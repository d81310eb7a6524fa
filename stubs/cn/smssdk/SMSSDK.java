// Stand-in for SMSSDK (cn.smssdk.SMSSDK): sends no SMS. getVerificationCode reports, on a new
// thread, event 2 with result -1 to the registered handlers, or result 0 with a Throwable when the
// number is not one it can send to: not 11 digits starting with 1, or ending in eight zeros.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void getVerificationCode(String country, final String phone) {
		final List<EventHandler> targets;
		synchronized (handlers) {
			targets = new ArrayList<EventHandler>(handlers);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sendable = phone.matches("1\\d{10}") && !phone.endsWith("00000000");
				for (EventHandler handler : targets)
					handler.afterEvent(2, sendable ? -1 : 0, sendable ? null : new Throwable("无法向该号码发送验证码"));
			}
		}).start();
	}
}
