/*
 * Shows the User passed as the "follower" extra: name, location, description and creation date,
 * each in its own text view. The return button closes the screen.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.news.R;
import com.zalmevik.weibo.sina.bean.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SinaUserInfo extends Activity {
	private TextView nicheng=null,diqu=null,jianjie=null,chuangjianshijian=null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_activity);
        Button btnReturn=(Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SinaUserInfo.this.finish();
			}
		});
        User weiBoGet=(User) getIntent().getSerializableExtra("follower");
        nicheng=(TextView) findViewById(R.id.nicheng);
        diqu=(TextView) findViewById(R.id.diqu);
        jianjie=(TextView) findViewById(R.id.jianjie);
        chuangjianshijian=(TextView) findViewById(R.id.chuangjianshijian);
        nicheng.setText(weiBoGet.getName());
        diqu.setText(weiBoGet.getLocation());
        jianjie.setText(weiBoGet.getDescription());
        chuangjianshijian.setText(weiBoGet.getName());
        //时间格式化
        String time=weiBoGet.getCreated_at();
  		// Parses the API date text with Date(String) and keeps only year, month and day. For
  		// example, a value from March 14 becomes something like 2011-03-14. The result replaces
  		// the name written into chuangjianshijian above.
  		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
  		Date date=new Date(time);
  		time=sdf.format(date);
  		chuangjianshijian.setText(time);
    }
}
