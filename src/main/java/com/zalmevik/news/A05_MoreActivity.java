/*
 * Shows a menu screen whose seven rows each open a different activity, plus a return button that
 * finishes this screen. onCreate inflates the layout and wires the return button. Then initUi
 * looks up each row by id and attaches a click listener that starts the row's target activity. The
 * last two rows lead to the video file list and the paged news list.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class A05_MoreActivity extends A00_MyExitActivity {
	private LinearLayout more_linear1;
	private LinearLayout more_linear2;
	private LinearLayout more_linear3;
	private LinearLayout more_linear4;
	private LinearLayout more_linear5;
	private LinearLayout more_linear6;
	private LinearLayout more_linear7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a05_more);
		
		// 设置返回按钮
		Button btnReturn = (Button) this.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// initUi must run after setContentView, because each findViewById needs the inflated
		// a05_more layout; a missing id gives null, and the following setOnClickListener call
		// would throw.
		initUi();
	}
	private void initUi() {
		
		this.more_linear1= (LinearLayout)this.findViewById(R.id.more_linear1);
		more_linear1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(A05_MoreActivity.this, A0501_ShareActivity.class));
				
			}
		});
		this.more_linear2= (LinearLayout)this.findViewById(R.id.more_linear2);
		more_linear2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(A05_MoreActivity.this, A01_LoginActivity.class));
				
			}
			
		});
		this.more_linear3= (LinearLayout)this.findViewById(R.id.more_linear3);
		more_linear3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(A05_MoreActivity.this, A0503_AboutusActivity.class));
				
			}
		});
		this.more_linear4= (LinearLayout)this.findViewById(R.id.more_linear4);
		more_linear4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(A05_MoreActivity.this, A0504_CheckActivity.class));
				
			}
		});
		this.more_linear5= (LinearLayout)this.findViewById(R.id.more_linear5);
		more_linear5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(A05_MoreActivity.this, A0505_MainActivity.class));
				
			}
		});
		this.more_linear6= (LinearLayout)this.findViewById(R.id.more_linear6);
		more_linear6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the video screen without a videourl extra, so that screen only lists and
				// plays stored files and does not download.
				startActivity(new Intent(A05_MoreActivity.this, A0505_VideoActivity.class));
				
			}
		});
		this.more_linear7= (LinearLayout)this.findViewById(R.id.more_linear7);
		more_linear7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the news list, which loads its first page when created.
				startActivity(new Intent(A05_MoreActivity.this, A0507NewsActivity.class));
				
			}
		});
	}
	
}
