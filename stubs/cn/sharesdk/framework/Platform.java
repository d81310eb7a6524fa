// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): showUser signs in at once as
// the account in accounts.properties (keys "<key>.id" and the profile fields "<key>.<field>") and
// reports the profile to onComplete on a new thread, as the real service answers off the UI thread.
package cn.sharesdk.framework;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class Platform {
	/** The action code reported for showUser. */
	private static final int ACTION_USER_INFOR = 8;

	private final String key;
	private PlatformActionListener listener;
	private final Db db = new Db();

	/** The account's id while signed in. */
	public static class Db {
		private String userId;

		public String getUserId() {
			return userId;
		}
	}

	protected Platform(String key) {
		this.key = key;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** There is no client app to sign in through here. */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Properties accounts = new Properties();
				try {
					InputStream in = Platform.class.getResourceAsStream("accounts.properties");
					accounts.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} catch (Exception e) {
					listener.onError(Platform.this, ACTION_USER_INFOR, e);
					return;
				}
				HashMap<String, Object> profile = new HashMap<String, Object>();
				for (String name : accounts.stringPropertyNames()) {
					if (name.startsWith(key + "."))
						profile.put(name.substring(key.length() + 1), accounts.getProperty(name));
				}
				db.userId = (String) profile.remove("id");
				listener.onComplete(Platform.this, ACTION_USER_INFOR, profile);
			}
		}).start();
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public Db getDb() {
		return db;
	}

	public void removeAccount() {
		db.userId = null;
	}
}
