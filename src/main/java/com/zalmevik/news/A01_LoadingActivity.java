/*
 * Splash screen that decides whether and how the app enters the home screen. onCreate reads stored
 * flags, checks the network, initialises the share SDK and starts push. With a network connection,
 * initNet schedules message 3 (goIn) after two seconds and starts a version check thread. That
 * thread posts 0 (optional update dialog), 1 (forced update dialog) or 2 (go to home). Messages 0
 * and 1 clear isRun, so the delayed goIn then does nothing. isRun is also cleared in onPause and
 * set in onResume. Without a network, a dialog offers the wireless settings (request 101 re-runs
 * initNet) or entry, unless the stored isNeed is "1".
 */
package com.zalmevik.news;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.zalmevik.news.push.Utils;
import com.zalmevik.news.service.PushMessageService;
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.util.PreferencesService;

import org.json.JSONObject;

/**
 * 加载页面
 */
public class A01_LoadingActivity extends A00_MyExitActivity {
	private ImageView logoimg = null;

	/**
	 * Set by the version thread. isFirstEnter uses it as a preference key, and while it is still
	 * null, String.valueOf gives the key "null".
	 */
	private String currentVersion;
	private String appUrl;
	private String newFeatureStr;
	/**
	 * "1" means the server marks the new version as a forced update.
	 */
	private String needUpdate;
	/**
	 * Stored "isRemind"; "1" means the user chose not to be reminded about optional updates.
	 */
	private String isVersionRemind;
	/**
	 * Stored copy of the last needUpdate; the offline path refuses entry when it is "1".
	 */
	private String isNeed;
	private String pushMsgState = "";
	private PreferencesService mPreferencesService;
	private String updateMsg;
	/**
	 * Gate for goIn: it is true only while the screen is resumed and no update dialog has been
	 * raised.
	 */
	private boolean isRun = true;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the home screen is open (by goIn after two seconds, or by message 2), a later
			// message opens nothing more.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Clearing isRun before the dialog keeps the two-second message 3 from leaving while
			// the user decides.
			case 0:
				isRun = false;
				showDialog();
				break;
			case 1:
				isRun = false;
				showNeedDialog();
				break;
			case 2:
				// The thread only posts a zero-delay runnable back onto this handler, so finish
				// and startActivity still run on the main thread.
				new Thread(new Runnable() {
					public void run() {
						handler.postDelayed(new Runnable() {
							public void run() {
								A01_LoadingActivity.this.finish();
								// 两个分支都进入首页
								if (!isFirstEnter()) {
									startActivity(new Intent(
											A01_LoadingActivity.this,
											A01_IndexActivity.class));
								} else {
									startActivity(new Intent(
											A01_LoadingActivity.this,
											A01_IndexActivity.class));
								}
							}
						}, 0);
					}
				}).start();
				break;
			// Sent by initNet two seconds after a network check succeeds.
			case 3:
				goIn();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01_loading);
		// 写配置文件
		mPreferencesService = new PreferencesService(this);

		pushMsgState = mPreferencesService.getValueByKey("pushState");
		isVersionRemind = mPreferencesService.getValueByKey("isRemind");
		isNeed = mPreferencesService.getValueByKey("isNeed");
		// 初始化
		initNet();
		ShareSDK.initSDK(this);// 分享SDK初始化

		// 启动Push
		startPushMsg();

	}

	/**
	 * Notification layout and view ids are looked up by name through getIdentifier, which returns
	 * 0 for a name that does not exist.
	 */
	private void startPushMsg() {

		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		// Push: 以apikey的方式登录
		// 这里把apikey存放于manifest文件中
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(A01_LoadingActivity.this, "api_key"));
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));

		// Notifications clear when tapped and use the default sound and vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		// The custom builder is registered under id 1, and PushMessageService is started after it.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		startService(new Intent(this, PushMessageService.class));

	}

	private void goIn() {
		try {
			// Does nothing after onPause or once an update dialog has cleared isRun.
			if (isRun) {
				A01_LoadingActivity.this.finish();
				if (!isFirstEnter()) {
					startActivity(new Intent(A01_LoadingActivity.this,
							A01_IndexActivity.class));
				} else {
					startActivity(new Intent(A01_LoadingActivity.this,
							A01_IndexActivity.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUi() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code of the wireless settings screen; returning from it repeats the
		// network check.
		if (requestCode == 101) {
			initNet();
		}
	}

	// 初始化检测联网状态
	private void initNet() {

		// 如果没有网，询问联网，是，跳转到设置界面
		if (CommonUtils.checkNet(this) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 显示内容
			builder.setMessage(getResources().getString(R.string.asknetwork));
			// 标题
			builder.setTitle(getResources().getString(R.string.messagetitle));
			// 设置按钮
			builder.setPositiveButton(
					getResources().getString(R.string.messagetrue),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 设置
							startActivityForResult(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS), 101);
						}
					});
			// 取消按钮
			builder.setNegativeButton(
					getResources().getString(R.string.messagecancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 是否需要版本更新， 有需要就提示需要更新才能进去引用， 没有需要就按之前直接进系统
							if (!isNeed.equals("1")) {
								startActivity(new Intent(
										A01_LoadingActivity.this,
										A01_IndexActivity.class));
								A01_LoadingActivity.this.finish();

								// Checks the network again after opening home, so the user is
								// warned if still offline.
								if (CommonUtils
										.checkNet(A01_LoadingActivity.this) == false) {
									CommonUtils.AlertShort(
											A01_LoadingActivity.this,
											getResources().getString(
													R.string.nonetwork),
											Toast.LENGTH_LONG);
								}
							} else {
								Toast toast = Toast.makeText(
										A01_LoadingActivity.this
												.getApplicationContext(),
										"需要更新版本才能进入系统！", 2000);
								toast.show();
								A01_LoadingActivity.this.finish();
							}
						}
					});
			builder.create().show();
		} else {
			// The two-second timer and the version check run side by side; a check that posts 0 or
			// 1 first stops the timer from entering.
			handler.sendEmptyMessageDelayed(3, 2000);
			// 查询是否有最新版本
			initVersion();

		}

	}

	// 查询是否有最新版本
	private void initVersion() {

		new Thread() {
			public void run() {
				try {

					// 获取当前版本号
					currentVersion = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;

					// 服务器返回的版本信息
					String jnf = null;
					// 联接路径
					String url = "https://www.app-update.example/appupdate/newsapp/android.txt";
					// 执行联接获取数据等相关操作
					JsonUtil jsonUtil = new JsonUtil();
					jnf = jsonUtil.getServerGetResult(url);
					// 去掉开头的BOM
					if (jnf != null && jnf.startsWith("\ufeff")) {
						jnf = jnf.substring(1);
					}
					// 解析
					JSONObject json = new JSONObject(jnf);

					String newVersion = "";
					newVersion = json.getString("NewVersion");
					// 最新版本是否需要强制更新 0不需要 1需要
					needUpdate = json.getString("NeedUpdate");
					// 最新版本更新内容
					newFeatureStr = json.getString("NewFeature");
					// 版本下载地址
					appUrl = json.getString("DownloadUrl");

					// 对比当前版本号和服务器上最新版本号
					int b = CommonUtils.compareVersion(newVersion, currentVersion); // 如果newVersion和currentVersion相同，b
																	// =
																	// 0;
					// newVersion大于currentVersion，b>0；
					// newVersion小于currentVersion，b<0
					if (b > 0) {

						// Stores needUpdate so that a later offline start can still enforce a
						// forced update.
						mPreferencesService.saveValueByKey("isNeed", needUpdate);

						if (needUpdate.equals("1")) {
							// 需要版本更新
							handler.sendEmptyMessage(1);
						} else {
							// 不是强制更新
							// 根据是否再次提醒的设置做判断
							if (!isVersionRemind.equals("1")) {
								// 有新版本，弹出提示
								handler.sendEmptyMessage(0);
							} else {
								// 进入首页
								handler.sendEmptyMessage(2);
							}
						}

					} else {
						// 已为最新版本
						// 进入首页
						mPreferencesService.saveValueByKey("isNeed", "0");
						mPreferencesService.saveValueByKey("isRemind", "0");

						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					// Any failure (network, JSON, missing key, package lookup) falls back to
					// entering the home screen.
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// 弹出对话框
	private void showDialog() {
		// Optional update: every button ends with message 2. "确定" first opens appUrl with
		// ACTION_VIEW, and "不再提醒" first stores isRemind as "1".
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("检测到有新版本可更新，是否更新\n" + newFeatureStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("版本链接地址：" + appUrl);
						Uri uri = Uri.parse(appUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						handler.sendEmptyMessage(2);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handler.sendEmptyMessage(2);
					}
				})
				.setNeutralButton("不再提醒",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPreferencesService.saveValueByKey("isRemind",
										"1");
								dialog.dismiss();
								handler.sendEmptyMessage(2);
							}
						}).create();
		dialog.show();
	}

	// 弹出对话框
	private void showNeedDialog() {
		// Forced update: both buttons close the splash screen without entering the home screen.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("检测到有新版本可更新，是否更新\n" + newFeatureStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(appUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						A01_LoadingActivity.this.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						A01_LoadingActivity.this.finish();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending goIn from opening the home screen while the activity is in the
		// background.
		isRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
	}

	// 判断是否版本第一次
	private boolean isFirstEnter() {
		// The first visit for a version is detected by an empty stored value under the version
		// key; storing "true" makes later calls return false.
		boolean isFirstIn = mPreferencesService.getValueByKey(
				String.valueOf(currentVersion)).equals("");
		// 记录当前版本已进入过
		if (isFirstIn == true) {
			mPreferencesService.saveValueByKey(
					String.valueOf(currentVersion), "true");
		}
		return isFirstIn;
	}
}
