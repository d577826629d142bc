/*
 * Exercises the screens behind the More menu under Robolectric. Each is reached from a newly built
 * home screen through its fourth button and a More row. The tests cover share toggles, sign-in and
 * expiry, the about and check screens' version checks and download offers, and the news channel's
 * paging, refresh, retry and cached copy. Tests that hold or fail a request call network(...), and
 * release held ones with held.countDown(). The helpers read views, dialogs, started intents and
 * stored preferences. The list helpers unwrap the HeaderViewListAdapter, so counts leave out the
 * pull header and the "more" footer.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalmevik.news.util.PreferencesService;
import com.zalmevik.weibo.user.SinaWeibo;

/** The More screen's jobs, each from home's fourth button: share settings, login, about, update check, news 6029. */
public class MoreTest extends AppTest {
	/**
	 * Both download paths, the about offer's positive button and the check screen's down_sj, must
	 * start an ACTION_VIEW intent with exactly this data string.
	 */
	private static final String DOWNLOAD = "http://www.app-update.example/appupdate/newsapp/news-1.1.apk";
	/**
	 * The new version's feature text, expected as the about offer's message and, after the
	 * features label, on the check screen.
	 */
	private static final String FEATURES = "1. 新增视频下载\n2. 修正已知问题";
	/** The stub's Sina expires_in, 157679999 seconds, in milliseconds. */
	private static final long SINA_LIFETIME = 157679999L * 1000;

	/**
	 * share_linear1 toggles the sina box and share_linear2 the tencent one, and each icon switches
	 * to its _h drawable while checked. After the first click only sina is on. After linear2 and
	 * then linear1, the second click on linear1 turns sina off again, so only tencent is left.
	 */
	@Test
	public void shareRowsToggleTheirBoxAndIcon() {
		A0501_ShareActivity share = open(R.id.more_linear1, A0501_ShareActivity.class);
		CheckBox sina = (CheckBox) share.findViewById(R.id.check_sina);
		CheckBox tencent = (CheckBox) share.findViewById(R.id.check_tencent);
		ImageView sinaHead = (ImageView) share.findViewById(R.id.sina_head);
		ImageView tencentHead = (ImageView) share.findViewById(R.id.tencent_head);

		share.findViewById(R.id.share_linear1).performClick();
		assertTrue(sina.isChecked());
		assertEquals(R.drawable.share_sina_h, icon(sinaHead));
		assertFalse(tencent.isChecked());
		assertEquals(R.drawable.share_tencent, icon(tencentHead));

		share.findViewById(R.id.share_linear2).performClick();
		share.findViewById(R.id.share_linear1).performClick();
		assertTrue(tencent.isChecked());
		assertEquals(R.drawable.share_tencent_h, icon(tencentHead));
		assertFalse(sina.isChecked());
		assertEquals(R.drawable.share_sina, icon(sinaHead));
	}

	/**
	 * One button both signs in and out, and its label shows which it will do. Sign-in finishes
	 * asynchronously, so the test waits for the label to change and then checks the stored expiry
	 * against the clock window taken around the click. Signing out leaves the token stored as an
	 * empty string.
	 */
	@Test
	public void loginSignsInToSinaAndOut() {
		final Button button = loginButton();
		assertEquals("登录", button.getText().toString());
		// Taken before the click so the accepted expiry window cannot start after the sign-in.
		long before = System.currentTimeMillis();
		button.performClick();
		waitUntil(() -> button.getText().toString().equals("退出登录"));
		assertSignedInFromTo(before, System.currentTimeMillis());

		button.performClick();
		assertEquals("登录", button.getText().toString());
		assertEquals("", prefs().getPreferences().get("token"));
	}

	/**
	 * A sign-in started from home's third button must show on the login screen, because each
	 * loginButton() call builds a new login screen that reads the stored state. The same token is
	 * then rewritten with an expiry one millisecond in the past, and the next login screen must
	 * treat it as signed out.
	 */
	@Test
	public void aSignInOnTheWeiboTabCountsOnTheLoginScreenUntilItExpires() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		long before = System.currentTimeMillis();
		home.findViewById(R.id.btn_index3).performClick();
		next(home, SinaWeibo.class);
		waitUntil(() -> !prefs().getPreferences().get("token").equals(""));
		assertSignedInFromTo(before, System.currentTimeMillis());
		assertEquals("退出登录", loginButton().getText().toString());

		// save takes the token, then the expiry as a string of milliseconds; now minus 1 is
		// already past.
		prefs().save(prefs().getPreferences().get("token"), "" + (System.currentTimeMillis() - 1));
		assertEquals("登录", loginButton().getText().toString());
	}

	/**
	 * The about screen shows the installed versionName, 1.0 here, and its update check offers 1.10
	 * with the feature list. The answer comes from another thread, so waitForAlert waits past the
	 * loading spinner for the real alert before the title and message are read.
	 */
	@Test
	public void aboutShowsTheVersionAndOffersTheNewerDownload() {
		A0503_AboutusActivity about = open(R.id.more_linear3, A0503_AboutusActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTxt)).getText().toString());
		about.findViewById(R.id.updateBtn).performClick();
		AlertDialog offer = waitForAlert();
		assertEquals("新版本1.10已经发布，请更新！", shadowOf(offer).getTitle().toString());
		assertEquals(FEATURES, shadowOf(offer).getMessage().toString());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertDownload(about);
	}

	/**
	 * The update-check request is held while the user backs out of the spinner and then the
	 * screen. Only after the screen is finishing is the request released. The sleep gives its
	 * thread time to answer, and idle() runs whatever it posted. The latest alert must still be
	 * the spinner, so no offer appears over a finished screen.
	 */
	@Test
	public void leavingAboutDuringTheCheckShowsNothingAfter() throws Exception {
		network("android.txt", true, false);
		A0503_AboutusActivity about = open(R.id.more_linear3, A0503_AboutusActivity.class);
		about.findViewById(R.id.updateBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // back closes the "加载中..." spinner, then the screen
		about.onBackPressed();
		assertTrue(about.isFinishing());
		held.countDown();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/**
	 * The check screen runs its version check as it opens and shows the dow_ll block once the
	 * answer is in. Texts are collected from the whole decor view and compared with containsAll,
	 * so their order and any other texts do not matter. down_sj opens the download and down_zbsj
	 * hides the block.
	 */
	@Test
	public void checkShowsBothVersionsSizeAndFeatures() {
		A0504_CheckActivity check = open(R.id.more_linear4, A0504_CheckActivity.class);
		final View download = check.findViewById(R.id.dow_ll);
		waitUntil(() -> download.getVisibility() == View.VISIBLE);
		List<String> shown = texts(check.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("当前版本号为：1.0", "最新版本号为：1.10", "大小：2.4M",
				"新版本特性：\n" + FEATURES)));

		check.findViewById(R.id.down_sj).performClick();
		assertDownload(check);
		check.findViewById(R.id.down_zbsj).performClick();
		assertEquals(View.GONE, download.getVisibility());
	}

	/**
	 * With versionName set to 1.9, the server's 1.10 must still count as newer. Compared part by
	 * part as numbers, 1 equals 1 and 9 is less than 10. A plain string comparison would put 1.9
	 * above 1.10. The about screen and the check screen must both agree.
	 */
	@Test
	public void versionsAreComparedPartByPartAsNumbers() {
		// Changed before either screen is built, so both read 1.9 as the installed version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		A0503_AboutusActivity about = open(R.id.more_linear3, A0503_AboutusActivity.class);
		about.findViewById(R.id.updateBtn).performClick();
		assertEquals("新版本1.10已经发布，请更新！", shadowOf(waitForAlert()).getTitle().toString());
		A0504_CheckActivity check = open(R.id.more_linear4, A0504_CheckActivity.class);
		waitUntil(() -> check.findViewById(R.id.dow_ll).getVisibility() == View.VISIBLE);
	}

	/**
	 * With the installed version equal to the server's 1.10, about reports the app is current and
	 * the check screen shows a toast instead of the download block. The check also writes isRemind
	 * back to 0. The stored sign-in, given an expiry of Long.MAX_VALUE so it cannot lapse
	 * meanwhile, must come through unchanged.
	 */
	@Test
	public void anUpToDateAppIsToldSoAndNotRemindedAgainWithoutBeingSignedOut() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";
		prefs().save("a-token", "" + Long.MAX_VALUE);
		prefs().saveValueByKey("isRemind", "1");

		A0503_AboutusActivity about = open(R.id.more_linear3, A0503_AboutusActivity.class);
		about.findViewById(R.id.updateBtn).performClick();
		assertEquals("当前版本为最新版本！", shadowOf(waitForAlert()).getMessage().toString());

		open(R.id.more_linear4, A0504_CheckActivity.class);
		waitUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", prefs().getValueByKey("isRemind"));
		assertEquals("a-token", prefs().getPreferences().get("token"));
	}

	/**
	 * Page 1 brings 10 rows with the footer offering more. The footer button fetches page 2, which
	 * brings the count to 12 and hides the footer. A pull refresh goes back to page 1's 10 rows
	 * with the footer offered again. Clicking position 1 then opens the article for that row.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the refresh shows the rows' pictures from their cache files
	public void newsChannelPagesRefreshesAndOpensAnArticle() {
		A0507NewsActivity news = open(R.id.more_linear7, A0507NewsActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.listview);
		waitUntil(() -> items(list) == 10);
		assertEquals("要闻01：行业观察(图)", rows(list).get(0));
		assertEquals("要闻03：行业观察", rows(list).get(2));
		assertTrue(moreOffered(list));

		list.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> items(list) == 12);
		assertEquals("要闻12：行业观察", rows(list).get(11));
		assertFalse(moreOffered(list));

		pull(list);
		waitUntil(() -> items(list) == 10 && moreOffered(list));
		assertEquals("要闻01：行业观察(图)", rows(list).get(0));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("49", next(news, A01_IndexDetail.class).getIntent().getStringExtra("id"));
	}

	/**
	 * With page 2 failing, page 1 loads and the first load-more fails; the footer button showing
	 * again marks the end of that attempt. After ProxySelector is set back to DIRECT, the next
	 * click must ask for page 2 again, which row 12 proves.
	 */
	@Test
	public void aFailedLoadMoreOfTheNewsAsksForTheSamePageAgain() {
		A0507NewsActivity news = open(R.id.more_linear7, A0507NewsActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.listview);
		waitUntil(() -> items(list) == 10);
		network("PageIndex=2", false, true); // page 2 fails
		list.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> list.findViewById(R.id.myButtonBPLLO).getVisibility() == View.VISIBLE);
		ProxySelector.setDefault(DIRECT);
		list.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> items(list) == 12);
		assertEquals("要闻12：行业观察", rows(list).get(11));
	}

	/**
	 * The first, online visit loads page 1 and is finished, so the second visit builds a new
	 * screen. With every request failing, that screen must still show the 10 earlier rows together
	 * with the network-error toast. The wait ends only when both hold.
	 */
	@Test
	public void offlineTheNewsShowTheirCachedCopyAndTheNetworkError() {
		A05_MoreActivity more = more();
		more.findViewById(R.id.more_linear7).performClick();
		final A0507NewsActivity online = next(more, A0507NewsActivity.class);
		waitUntil(() -> items((ListView) online.findViewById(R.id.listview)) == 10);
		online.finish();

		network("", false, true); // every request: the network is down
		more.findViewById(R.id.more_linear7).performClick();
		final A0507NewsActivity again = next(more, A0507NewsActivity.class);
		final ListView list = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> items(list) == 10
				&& again.getString(R.string.netWorkError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("要闻01：行业观察(图)", rows(list).get(0));
	}

	/**
	 * Builds a new home screen on each call and follows its fourth button to a new More screen.
	 */
	private static A05_MoreActivity more() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index4).performClick();
		return next(home, A05_MoreActivity.class);
	}

	/** Home, its fourth button, then the More screen's row. */
	private static <T extends android.app.Activity> T open(int row, Class<T> type) {
		A05_MoreActivity more = more();
		more.findViewById(row).performClick();
		return next(more, type);
	}

	/**
	 * Opens a new login screen on each call, so the label reflects what is stored at that moment.
	 */
	private static Button loginButton() {
		return (Button) open(R.id.more_linear2, A01_LoginActivity.class).findViewById(R.id.btn_login);
	}

	/**
	 * A new PreferencesService over the application on each call; the tests read and write the
	 * stored token, expiry and isRemind through it.
	 */
	private static PreferencesService prefs() {
		return new PreferencesService(RuntimeEnvironment.getApplication());
	}

	/** A Sina token is stored, valid for the server's expires_in from the sign-in, in milliseconds. */
	private static void assertSignedInFromTo(long before, long after) {
		Map<String, String> stored = prefs().getPreferences();
		assertNotEquals("", stored.get("token"));
		// Example: with before at 1000 ms and after at 1500 ms, only expiries from 157680000000 to
		// 157680000500 pass, since SINA_LIFETIME is 157679999000.
		long expiry = Long.parseLong(stored.get("expires_in"));
		assertTrue("expiry " + expiry, before + SINA_LIFETIME <= expiry && expiry <= after + SINA_LIFETIME);
	}

	/**
	 * The resource id the drawable was created from, so icons can be compared as R.drawable ids.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A ProgressDialog is also an AlertDialog, so the wait skips the loading spinner and ends at
	 * the first other alert.
	 */
	private static AlertDialog waitForAlert() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles the main looper so a start posted from a click has run, then takes the next intent
	 * started from that activity.
	 */
	private static void assertDownload(android.app.Activity from) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(DOWNLOAD, view.getDataString());
	}

	/** How many rows the list's adapter holds, between its pull header and its "more" footer. */
	private static int items(ListView list) {
		// Returns 0 while no adapter is set, so waitUntil can poll it before the first page
		// arrives.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of the list's rows, as its adapter shows them. */
	private static List<String> rows(ListView list) {
		// Each row is drawn anew with getView(i, null, list) and its first text is kept, so rows
		// off the screen count too.
		List<String> out = new ArrayList<String>();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(texts(rows.getView(i, null, list)).get(0));
		}
		return out;
	}

	/** The footer offers the next page. */
	private static boolean moreOffered(ListView list) {
		// The footer layout and its button must both be visible; if either is hidden, no next page
		// is offered.
		return list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.myButtonBPLLO).getVisibility() == View.VISIBLE;
	}
}
