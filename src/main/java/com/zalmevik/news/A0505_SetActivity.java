/*
 * Lets the user pick a ringtone file with the system content chooser, keeps its full path in
 * preferences under "lspath", and shows only the file name. The chooser is started with
 * REQUEST_CODE_CHOOSE_RING, and the answer comes back through onActivityResult, which saves the
 * path and updates the label.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.news.util.PreferencesService;

public class A0505_SetActivity extends Activity {

	private Button btn_back;
	private LinearLayout select_ll;
	private String strRingPath;
	/**
	 * onActivityResult checks for this same value to tell the ringtone pick apart from any other
	 * result.
	 */
	private int REQUEST_CODE_CHOOSE_RING = 10;// 调用系统中自己的铃声
	private TextView ls_txt;
	private PreferencesService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_set);
		mService = new PreferencesService(this);
		initUI();
	}

	private void initUI() {

		btn_back = (Button) findViewById(R.id.set_btn_Return);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		select_ll = (LinearLayout) findViewById(R.id.btn_select);
		select_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an audio type lets any app that offers audio answer, and
				// the chooser lets the user pick which app.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				Intent wrapperIntent = Intent.createChooser(intent, "选择铃声");
				startActivityForResult(wrapperIntent, REQUEST_CODE_CHOOSE_RING);
			}
		});

		ls_txt = (TextView) findViewById(R.id.ls_text);
		// 显示已保存铃声路径中的文件名
		ls_txt.setText(mService.getValueByKey("lspath")
				.split("/")[mService.getValueByKey("lspath").split("/").length - 1]);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			// The path is read from the row's _data column, which the media store gives, and saved
			// in full before it is trimmed. The trimmed name is used only for display. A row
			// without a file path (another provider's) leaves the saved path unchanged.
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			strRingPath = column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
			cursor.close();
			if (strRingPath == null) {
				return;
			}
			mService.saveValueByKey("lspath", strRingPath);

			// The displayed name is the last path segment, e.g. "/music/ring.mp3" becomes
			// "ring.mp3"; a path with no slash is shown whole.
			String[] strs = strRingPath.split("/");
			if (strs.length > 1) {
				strRingPath = strs[strs.length - 1];
			}

			ls_txt.setText(strRingPath);
		}
	}

}
