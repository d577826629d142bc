/*
 * Share settings screen with two tappable rows, one per share target. Tapping a row flips its
 * checkbox and swaps the row's head icon between the plain drawable and the "_h" drawable, so the
 * icon always matches the checkbox state.
 */
package com.zalmevik.news;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class A0501_ShareActivity extends A00_MyExitActivity{

	private ImageView sina_head;
	private ImageView tencent_head;
	private CheckBox check_sina;
	private CheckBox check_tencent;
	private LinearLayout linear1;
	private LinearLayout linear2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0501_share);
		Button back = (Button)findViewById(R.id.btnReturn);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initUi();
	}
	
	private void initUi(){
		sina_head = (ImageView) findViewById(R.id.sina_head);
		tencent_head = (ImageView) findViewById(R.id.tencent_head);
		check_sina = (CheckBox) findViewById(R.id.check_sina);
		check_tencent = (CheckBox) findViewById(R.id.check_tencent);
		
		linear1 = (LinearLayout) findViewById(R.id.share_linear1);
		linear1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The checkbox is the only state kept: an unchecked box gets the "_h" icon and
				// becomes checked, and a checked box gets the plain icon and becomes unchecked.
				if (check_sina.isChecked() == false) {
					sina_head.setImageResource(R.drawable.share_sina_h);
					check_sina.setChecked(true);
				} else {
					sina_head.setImageResource(R.drawable.share_sina);
					check_sina.setChecked(false);
				}
			}
		});
		
		linear2 = (LinearLayout) findViewById(R.id.share_linear2);
		linear2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Same toggle as the first row, applied to the second checkbox and its head icon.
				if(check_tencent.isChecked() == false){
					tencent_head.setImageResource(R.drawable.share_tencent_h);
					check_tencent.setChecked(true);
				}else{
					tencent_head.setImageResource(R.drawable.share_tencent);
					check_tencent.setChecked(false);
				}
			}
		});
	}
}
