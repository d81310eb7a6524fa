// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): show() hands the
// title, text, link and picture on to Android's own share chooser (ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imagePath;
	private String imageUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	// The chooser has no use for these.
	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		String link = url != null ? url : imageUrl;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link is added unless the text already holds it.
		intent.putExtra(Intent.EXTRA_TEXT, link == null || (text != null && text.contains(link)) ? text : (text == null ? "" : text + " ") + link);
		if (imagePath != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
}
