// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): profile keys "qq.*" in
// cn/sharesdk/framework/accounts.properties.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super("qq");
	}
}
