/*
 * Hosts four sections inside one screen. A bottom AnimationBottom bar gets four buttons, and each
 * tap clears the body layout and fills it with the window of a child activity started through the
 * local activity manager. The first section is loaded once during setup, so the body is not empty
 * before any tap. The return button finishes the activity.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmevik.news.views.AnimationBottom;

public class A02_HaiXinShiDaiActivity extends A00_MyExitActivity {
	private AnimationBottom button;
	private LinearLayout bodyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a02_haixinshidai);
		Button btnReturn=(Button)findViewById(R.id.btnReturn);
		
		btnReturn.setOnClickListener ( new View.OnClickListener(){
		    public void onClick(View arg0) {
		          finish();   
		      }
		} );
		// Runs after setContentView, because initUi looks up the bar and the body in that layout.
		initUi();
	}
	private void initUi(){
		 button = (AnimationBottom) findViewById(R.id.animationBottom);
			bodyView=(LinearLayout)findViewById(R.id.body);
			// The listener's cases 0 to 3 line up with these four buttons in the order they are
			// added.
			button.addButton(R.drawable.menu1,R.drawable.menu1_h,"新闻");
			button.addButton(R.drawable.menu1,R.drawable.menu1_h,"专题");
			button.addButton(R.drawable.menu1,R.drawable.menu1_h,"经营");
			button.addButton(R.drawable.menu1,R.drawable.menu1_h,"员工生活");
			
			button.setTextColor(Color.WHITE);
			button.setCurrent(R.drawable.loginbtn);
			button.setTextSizeDP(15);
			
			// Clearing first keeps the body holding a single child window, and the same removal
			// comes before every addView in the listener.
			bodyView.removeAllViews();

			// Starts the first section under id "000", the same id that case 0 uses, and embeds
			// its decor view stretched to fill the body.
			bodyView.addView(
					getLocalActivityManager().startActivity("000",
							new Intent(A02_HaiXinShiDaiActivity.this, A0201_XinWenActivity.class))
							.getDecorView(), new ViewGroup.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			button
			.setListener(new AnimationBottom.AnimationBottomListener(){
					@Override
					public void click(AnimationBottom ab, int index) {
					  // Each case swaps the body to one section, each with its own id from "000"
					  // to "003". An index outside 0 to 3 matches no case and leaves the body as
					  // it is.
					  switch(index){
					  case 0:
						  bodyView.removeAllViews();
						  bodyView.addView(
									getLocalActivityManager().startActivity("000",
											new Intent(A02_HaiXinShiDaiActivity.this, A0201_XinWenActivity.class))
											.getDecorView(), new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));						  break;
					  case 1:
						  bodyView.removeAllViews();

							bodyView.addView(
									getLocalActivityManager().startActivity("001",
											new Intent(A02_HaiXinShiDaiActivity.this, A0202_ZhuanTiActivity.class))
											.getDecorView(), new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)
											);
						  break;
					  case 2:
						  bodyView.removeAllViews();
							bodyView.addView(
									getLocalActivityManager().startActivity("002",
											new Intent(A02_HaiXinShiDaiActivity.this, A0203_JingYingActivity.class))
											.getDecorView(), new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						  break;
					  case 3:
						  bodyView.removeAllViews();
							bodyView.addView(
									getLocalActivityManager().startActivity("003",
											new Intent(A02_HaiXinShiDaiActivity.this, A0204_YuanGongActivity.class))
											.getDecorView(), new ViewGroup.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						  break;
					  }
					}
		  });
		

	}
}
