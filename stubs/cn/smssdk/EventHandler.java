// Stand-in for SMSSDK's EventHandler (cn.smssdk.EventHandler): receives the SMS service's events.
package cn.smssdk;

public class EventHandler {

	/** event 2 = code sent; result -1 = done, 0 = failed with a Throwable in data. */
	public void afterEvent(int event, int result, Object data) {
	}
}
