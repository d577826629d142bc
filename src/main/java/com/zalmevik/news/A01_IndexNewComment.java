/*
 * Lets the user write a comment on one article, whose id arrives in the intent. A TextWatcher
 * keeps edstr and Rest_Length in step with the text. The send button rejects text that is too long
 * or empty. Otherwise it shows a spinner and starts a thread that URL-encodes the text, posts it
 * with the id, and reads StateMessage from the JSON reply. The thread then sends SUCCESS or FAILD
 * to the handler, which shows a toast, closes the spinner and finishes the screen either way.
 */
package com.zalmevik.news;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmevik.news.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻-写评论
 */
public class A01_IndexNewComment extends A00_MyExitActivity {
	private EditText editText = null;
	private Button shareBtn = null;
	private String id = ""; // 文章的id，在获取intent传递过来的值
	private String str;
	private ProgressDialog dialog;
	/**
	 * The limit is 40 characters of two GBK bytes each, i.e. 80 bytes.
	 */
	final int MAX_LENGTH = 40;
	/**
	 * Remaining length is (80 − GBK bytes) / 2 with integer division. For example, 30 Chinese
	 * characters use 60 bytes and leave 10, while 41 use 82 bytes and give −1, which blocks
	 * sending. 81 ASCII characters give −1/2 = 0, which still passes.
	 */
	int Rest_Length = MAX_LENGTH;
	/**
	 * Set only by onTextChanged, so until the user types, the send button reports empty input.
	 */
	private String edstr = "";
	private static final int SUCCESS = 1;
	private static final int FAILD = 0;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01_indexnewcomment);
		Button returnBtn = (Button) findViewById(R.id.btnReturn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				A01_IndexNewComment.this.finish();
			}
		});

		editText = (EditText) findViewById(R.id.editText1);
		shareBtn = (Button) findViewById(R.id.shareBtn);

		id = getIntent().getStringExtra("id");
		// 评论
		shareBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Length is checked before emptiness, so an overlong text gets the length message.
				if (Rest_Length < 0) {
					Toast toast = Toast.makeText(A01_IndexNewComment.this,"您输入的内容长度不能超过40个字", 2000);
					toast.show();
				} else if (edstr.equals("")) {
					Toast toast = Toast.makeText(A01_IndexNewComment.this, "请输入评论内容", 2000);
					toast.show();
				} else {
					dialog = new ProgressDialog(A01_IndexNewComment.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setTitle(null);
					dialog.setMessage("正在发送");
					dialog.show();

					// 评论
					new Thread(new Runnable() {
						@Override
						public void run() {
							JsonUtil jsonUtil = new JsonUtil();
							Log.v("传送内容", "--->" + edstr);
							// The encoded text replaces edstr and goes straight into the query
							// string of the review request.
							edstr = URLEncoder.encode(edstr);
							Log.v("编码过的内容", "--->" + edstr);
							str = jsonUtil.getServerPostResult(getResources()
									.getString(R.string.serverPath)
									+ "review.do?InfoId="
									+ id
									+ "&ReviewContent="
									+ edstr, null);
							Log.v("接口信息", str);
							try {
								// Success needs a JSON reply whose StateMessage is exactly "true";
								// any other value, a missing key or a reply that is not JSON leads
								// to FAILD.
								JSONObject jsobj = new JSONObject(str);
								if (jsobj.getString("StateMessage").compareTo(
										"true") == 0) {
									handler.sendEmptyMessage(SUCCESS);
								} else {
									handler.sendEmptyMessage(FAILD);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(FAILD);
							}
						}
					}).start();
				}
			}
		});

		// It is safe to assign this after the click listener, because clicks and the worker thread
		// only run after onCreate returns.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					Toast toast = Toast.makeText(A01_IndexNewComment.this, "评论成功", 2000);
					toast.show();
					break;
				case FAILD:
					toast = Toast.makeText(A01_IndexNewComment.this, "评论失败", 2000);
					toast.show();
					break;
				}
				// Both outcomes dismiss the spinner made in the click handler and close the
				// editor.
				dialog.dismiss();
				A01_IndexNewComment.this.finish();
				super.handleMessage(msg);
			};
		};
		// Counts any text already in the field; Rest_Length starts at 40, so this always
		// recomputes it.
		try {
			byte[] b = editText.getText().toString().getBytes("GBK");
			if (Rest_Length > 0) {
				Rest_Length = ((MAX_LENGTH * 2) - b.length) / 2;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Places the cursor after any existing text.
		editText.setSelection(editText.getText().length());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try {
					// Runs on every edit, so Rest_Length and edstr always reflect the current text
					// when the user presses send.
					byte[] b = editText.getText().toString().getBytes("GBK");
					Rest_Length = ((MAX_LENGTH * 2) - b.length) / 2;
					edstr = editText.getText().toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
