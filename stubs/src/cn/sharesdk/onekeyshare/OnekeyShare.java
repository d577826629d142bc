// A stand-in of the ShareSDK one-key share screen, only the members this app calls.
// show() hands the title, text, link and image on to Android's own share chooser (ACTION_SEND).
package cn.sharesdk.onekeyshare;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imagePath;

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

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The callers often put the link in the text already; it is added only when it is not there.
		String body = text;
		if (url != null && (body == null || !body.contains(url))) {
			body = body == null ? url : body + "\n" + url;
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (imagePath != null && new File(imagePath).exists()) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			send.setType("image/*");
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		// The callers pass the application context.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
