/*
 * Drives the channels tab host and the push service under Robolectric, reaching each screen as a
 * user would: home's first button, then tabs chosen by touching the tab bar. Request timing is
 * shaped with the inherited network helper, so a request can be held until the test releases it or
 * sent to a proxy that fails. Cached pages are seeded as files before the screens open. Lists are
 * read through their wrapped adapter, so header and footer rows never count, and waitUntil idles
 * the main looper until worker results land. Started intents are taken from the shadow one at a
 * time, so each check sees only the latest tap.
 */
package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.zalmevik.news.service.PushMessageService;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.views.AnimationBottom;
import com.zalmevik.news.views.MyListViewCom;
import com.zalmevik.news.views.TextGallery;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Issue "News jobs" 5 and 7: the Haixin channels tab host, and push. */
public class ChannelsTest extends AppTest {

	/** Yesterday's page: one headline, with a picture. */
	private static final String YESTERDAY = "{\"InfoList\":[{\"Id\":\"99\",\"Title\":\"昨日新闻\",\"Summary\":\"\","
			+ "\"VideoPic\":\"http://www.news-portal.example/pic/d6.png\"}]}";

	@Test
	public void haixinChannelsListRefreshPageAndOpenArticles() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		// The click only records the start; next() takes that intent and builds the host, failing
		// if another activity was asked for.
		home.findViewById(R.id.btn_index1).performClick();
		A02_HaiXinShiDaiActivity host = next(home, A02_HaiXinShiDaiActivity.class);

		// News (6075): carousel header over a first page of 10, two more pages of 10 and 5.
		Activity news = host.getLocalActivityManager().getActivity("000");
		MyListViewCom list = (MyListViewCom) news.findViewById(R.id.listview);
		// Ten rows of the wrapped adapter means the first page is in; the pull head and carousel
		// headers are not counted.
		waitUntil(() -> rows(list) == 10);
		assertEquals("新闻动态01：研发新进展", titles(list).get(0));
		View carousel = news.findViewById(R.id.a02_home_imageviewflipper_head);
		// From 50 to 50 is a tap with no movement, so it opens the slide shown first, article 6.
		touch(carousel, 50, 50);
		assertArticle(news, "6");
		// The carousel holds the first 5 with a picture: 6, 7, 8, 10 (9 has none).
		for (int i = 0; i < 3; i++) {
			touch(carousel, 300, 50); // swipe to the next slide
		}
		touch(carousel, 50, 50);
		assertArticle(news, "10");
		// The load-more button sits in the list's footer, so it is found through the list rather
		// than the activity.
		list.findViewById(R.id.myButtonBPLLO).performClick();
		// a page comes back on a worker thread; the rows change only when the UI thread takes it
		sleep(1000);
		// Still ten: sleep does not turn the main looper, so the page handed to it waits until
		// waitUntil idles it.
		assertEquals(10, rows(list));
		waitUntil(() -> rows(list) == 20);
		// Index 10 is the first row of page 2, so pages join in order with none skipped.
		assertEquals("新闻动态11：研发新进展", titles(list).get(10));
		list.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> rows(list) == 25);
		// After 10 + 10 + 5 rows, the short last page hides the load-more layout.
		assertEquals(View.GONE, list.findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
		touch(carousel, 50, 50); // whichever slide shows, it is still one of page 1's
		// getNextStartedActivity removes the intent it returns, so this reads only the carousel
		// tap just made.
		assertTrue(List.of("6", "7", "8", "10").contains(shadowOf(news).getNextStartedActivity().getStringExtra("id")));
		pull(list);
		sleep(1000);
		assertEquals(25, rows(list));
		// A refresh replaces rather than appends: the count drops from 25 back to the first page's
		// 10, and the load-more button shows again.
		waitUntil(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, list.findViewById(R.id.myButtonBPLLO).getVisibility());
		list.performItemClick(null, 4, 4); // two headers (pull-to-refresh, carousel), then the rows
		// Position 4 minus the two headers is row 2; with ids 6, 7, 8 on the first rows, that is
		// article 8.
		assertArticle(news, "8");

		// Topics, operations, employee life: each tab lists its own channel (6 documents each).
		String[][] tabs = { { "001", "专题：节能降耗在行动", "31" }, { "002", "经营：上半年销售情况通报", "37" },
				{ "003", "员工风采：车间里的摄影师", "43" } };
		for (int i = 0; i < tabs.length; i++) {
			// Tab i + 1, because tab 0 is the news tab already shown.
			touchTab((AnimationBottom) host.findViewById(R.id.animationBottom), i + 1);
			Activity tab = host.getLocalActivityManager().getActivity(tabs[i][0]);
			MyListViewCom tabList = (MyListViewCom) tab.findViewById(R.id.listview);
			waitUntil(() -> rows(tabList) == 6);
			assertEquals(tabs[i][1], titles(tabList).get(0));
			// Six documents fit in one page of 10, so the load-more layout stays gone.
			assertEquals(View.GONE, tabList.findViewById(R.id.myLinearLayoutBPLLO).getVisibility());
			// Position 1 is the first row after the single pull head, the channel's first
			// document.
			tabList.performItemClick(null, 1, 1);
			assertArticle(tab, tabs[i][2]);
			// The last row is the "more" row: tapping it opens nothing.
			tabList.performItemClick(null, tabList.getCount() - 1, 0);
			// Null shows the more row started nothing; assertArticle had already taken the earlier
			// intent.
			assertNull(shadowOf(tab).getNextStartedActivity());
		}
	}

	@Test
	public void theCarouselPagesOnByItselfAfterATapAndAfterAStopAndStart() {
		TextGallery carousel = newsCarousel();
		// The slide index is read by reflection before the tap, so the steps are counted from
		// wherever the carousel stands.
		int shown = ReflectionHelpers.getField(carousel, "current");
		touch(carousel, 50, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		// A tap must not stop the paging: 4.1 seconds of looper time is expected to move it
		// exactly one slide, wrapping among four.
		assertEquals((shown + 1) % 4, (int) ReflectionHelpers.getField(carousel, "current"));
		carousel.stopSwitch(); // as on leaving the screen and coming back
		carousel.startSwitch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		// Once stopped and restarted, it must step once more, neither staying put nor stepping
		// twice.
		assertEquals((shown + 2) % 4, (int) ReflectionHelpers.getField(carousel, "current"));
	}

	@Test
	public void aCarouselRefilledWithFewerSlidesWhileItsPicturesLoadKeepsTheNewOnes() throws Exception {
		// Requests whose URL ends in _600.png are held, so the first slides' picture loads are
		// still pending when the carousel is refilled.
		network("_600.png", true, false);
		TextGallery carousel = newsCarousel();
		for (int i = 0; i < 3; i++) {
			touch(carousel, 300, 50); // to the last slide
		}
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// While the last of four slides is showing, the carousel is emptied and given one slide
		// with a bitmap the test owns.
		carousel.clear();
		carousel.addElement("只有一张", picture);
		// Drawing once renders the refilled carousel before the held loads are released.
		carousel.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
		held.countDown(); // the first slides' pictures come in late
		// The sleep lets the picture threads finish; the idle then hands their results to the UI
		// thread.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The late pictures of the old slides must not have recycled the new slide's bitmap.
		assertFalse(picture.isRecycled());
	}

	@Test
	public void aStaleCachedCarouselGivesWayToTheServersOne() throws Exception {
		// Both the PageSize=10 and the PageSize=5 requests of channel 6075 are seeded with
		// yesterday's single item.
		cache("6075&PageSize=10", YESTERDAY);
		cache("6075&PageSize=5", YESTERDAY);
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index1).performClick();
		// Every channel request is held, so the first row can only come from the cache.
		network("getDocumentListByChannelId.do", true, false);
		Activity news = next(home, A02_HaiXinShiDaiActivity.class).getLocalActivityManager().getActivity("000");
		MyListViewCom list = (MyListViewCom) news.findViewById(R.id.listview);
		waitUntil(() -> rows(list) == 1);
		held.countDown(); // then the server answers
		waitUntil(() -> rows(list) == 10);
		View carousel = news.findViewById(R.id.a02_home_imageviewflipper_head);
		for (int i = 0; i < 3; i++) {
			touch(carousel, 300, 50);
		}
		// After three swipes a tap opens the fourth slide; 10 rather than 99 shows the cached
		// slides were replaced.
		touch(carousel, 50, 50);
		assertArticle(news, "10"); // the fourth of the server's slides
	}

	@Test
	public void aTabShowsItsCachedPageUntilTheUiThreadTakesTheServers() throws Exception {
		// Each pair is a tab's activity id and the channel id that keys its cached page.
		String[][] tabs = { { "001", "6076" }, { "002", "6077" }, { "003", "5419" } };
		for (String[] tab : tabs) {
			cache(tab[1] + "&PageSize=10", YESTERDAY);
		}
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index1).performClick();
		A02_HaiXinShiDaiActivity host = next(home, A02_HaiXinShiDaiActivity.class);
		for (int i = 0; i < tabs.length; i++) {
			// Re-armed for each tab: the last latch was counted down, and network() puts a fresh
			// one in held.
			network("getDocumentListByChannelId.do", true, false);
			touchTab((AnimationBottom) host.findViewById(R.id.animationBottom), i + 1);
			MyListViewCom list = (MyListViewCom) tab(host, tabs[i][0]).findViewById(R.id.listview);
			waitUntil(() -> rows(list) == 1);
			held.countDown();
			// the server's page comes back on a worker thread; the rows change only when the UI thread takes it
			sleep(1000);
			assertEquals(1, rows(list));
			waitUntil(() -> rows(list) == 6);
		}
	}

	@Test
	public void failedLoadsGiveBackTheListAndSkipNoPage() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		// topics: a first load that fails takes the loading layer away
		network("getDocumentListByChannelId.do", true, true);
		// With hold and down together, requests wait for the release and then go through a proxy
		// on port 9, where they fail.
		home.findViewById(R.id.btn_index1).performClick();
		A02_HaiXinShiDaiActivity offline = next(home, A02_HaiXinShiDaiActivity.class);
		// Called only for tab()'s side effect, giving the news tab its parent before another tab
		// is touched.
		tab(offline, "000");
		touchTab((AnimationBottom) offline.findViewById(R.id.animationBottom), 1);
		Activity first = tab(offline, "001");
		held.countDown();
		waitUntil(() -> first.findViewById(R.id.llloading).getVisibility() == View.GONE);
		// Set directly rather than through network(), so held stays the latch that was already
		// counted down.
		ProxySelector.setDefault(DIRECT);

		home.findViewById(R.id.btn_index1).performClick();
		A02_HaiXinShiDaiActivity host = next(home, A02_HaiXinShiDaiActivity.class);
		MyListViewCom news = (MyListViewCom) tab(host, "000").findViewById(R.id.listview);
		waitUntil(() -> rows(news) == 10);
		// Only the page 2 request matches; it fails at once because hold is false.
		network("PageIndex=2&pageSize=10", false, true); // page 2 fails
		news.findViewById(R.id.myButtonBPLLO).performClick();
		// The button coming back after the failure is what lets the user retry.
		waitUntil(() -> news.findViewById(R.id.myButtonBPLLO).getVisibility() == View.VISIBLE);
		ProxySelector.setDefault(DIRECT);
		news.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> rows(news) == 20);
		// Row 10 being item 11 shows the retry fetched page 2 again instead of moving on to page
		// 3.
		assertEquals("新闻动态11：研发新进展", titles(news).get(10));

		// topics: a refresh that fails folds the pull head away
		touchTab((AnimationBottom) host.findViewById(R.id.animationBottom), 1);
		MyListViewCom topics = (MyListViewCom) tab(host, "001").findViewById(R.id.listview);
		waitUntil(() -> rows(topics) == 6);
		// Every channel request now fails, the refresh that the pull starts included.
		network("getDocumentListByChannelId.do", false, true);
		pull(topics);
		// Checked before any idle: the pull itself shows the head's progress bar.
		assertEquals(View.VISIBLE, topics.findViewById(R.id.head_progressBar).getVisibility());
		waitUntil(() -> topics.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void aRefreshDuringALoadMoreLeavesNoPageTwice() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index1).performClick();
		MyListViewCom news = (MyListViewCom) tab(next(home, A02_HaiXinShiDaiActivity.class), "000").findViewById(R.id.listview);
		waitUntil(() -> rows(news) == 10);
		// Page 2 is held, so the refresh below starts and ends while the load-more is still
		// pending.
		network("PageIndex=2&pageSize=10", true, false); // page 2 is slow
		news.findViewById(R.id.myButtonBPLLO).performClick();
		pull(news);
		waitUntil(() -> news.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
		held.countDown();
		// Twenty rows once page 2 is released, then 25 distinct titles, show that the late page
		// was neither lost nor added twice.
		waitUntil(() -> rows(news) == 20);
		news.findViewById(R.id.myButtonBPLLO).performClick();
		waitUntil(() -> rows(news) == 25);
		assertEquals(25, new HashSet<String>(titles(news)).size());
	}

	@Test
	public void launchStartsPushAndAPolledMessageOpensItsArticle() {
		Activity loading = Robolectric.buildActivity(A01_LoadingActivity.class).setup().get();
		// PushManager's static fields record what the launch registered: the api key and the
		// custom notification builder.
		assertEquals("stubpushkey", PushManager.apiKey);
		CustomPushNotificationBuilder builder = PushManager.notificationBuilder;
		// Inflating the builder's layout checks that its icon, title and text ids exist in it.
		View custom = View.inflate(loading, builder.layoutId, null);
		for (int id : new int[] { builder.iconId, builder.titleId, builder.textId }) {
			assertNotNull(custom.findViewById(id));
		}
		assertNotEquals(0, builder.layoutDrawable);
		// Besides registering, the loading screen starts the push service.
		Intent started = shadowOf(loading).getNextStartedService();
		assertEquals(PushMessageService.class.getName(), started.getComponent().getClassName());

		// startCommand follows create, as the system would after startService.
		Robolectric.buildService(PushMessageService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle(); // the first poll runs at once
		NotificationManager manager = (NotificationManager) loading.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		assertEquals(1, notifications.size());
		// The notification is looked up by TYPE_DEFAULT, and its content view is applied to a real
		// view to read the text.
		Notification notification = notifications.getNotification(PushMessageService.TYPE_DEFAULT);
		View shown = notification.contentView.apply(loading, null);
		assertEquals("新港码头今日启用", ((TextView) shown.findViewById(R.id.not_content)).getText().toString());

		// The content intent's saved Intent is what a tap would start: the detail screen for
		// article 1.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(A01_IndexDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		A01_IndexDetail detail = Robolectric.buildActivity(A01_IndexDetail.class, open).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.linear_title);
		// The detail title loads off the UI thread, so the test waits for it.
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("新港码头今日启用", title.getText().toString());

		// The next poll (at most two hours on) finds the same message: it is not shown again.
		manager.cancelAll();
		// idleFor moves the looper clock on two hours and runs everything posted within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals(0, notifications.size());
	}

	@Test
	public void aPushMessageNoNewerThanTheSavedOneIsNotShown() {
		Context app = RuntimeEnvironment.getApplication();
		// A saved id of 2 is above the served message's id, which is 1 as the test above shows.
		app.getSharedPreferences("PushMessageService", Context.MODE_PRIVATE).edit().putInt("PushMsg_Id", 2).commit();
		// create alone is enough for the first poll, so no startCommand is sent.
		Robolectric.buildService(PushMessageService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** The news tab's carousel once its first page of slides is in. */
	private static TextGallery newsCarousel() {
		A01_IndexActivity home = Robolectric.buildActivity(A01_IndexActivity.class).setup().get();
		home.findViewById(R.id.btn_index1).performClick();
		Activity news = next(home, A02_HaiXinShiDaiActivity.class).getLocalActivityManager().getActivity("000");
		// Ten rows means page 1 is in, and with it the carousel's first slides.
		waitUntil(() -> rows((ListView) news.findViewById(R.id.listview)) == 10);
		return (TextGallery) news.findViewById(R.id.a02_home_imageviewflipper_head);
	}

	@Test
	public void aStoppedPushServicePollsNoMore() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class).create();
		// The first poll has already posted during create, before any idle.
		assertEquals(1, shadowOf(manager).size()); // the first poll
		service.destroy();
		manager.cancelAll();
		// polled again, the message would show anew
		app.getSharedPreferences("PushMessageService", Context.MODE_PRIVATE).edit().putInt("PushMsg_Id", 0).commit();
		// Two hours of looper time covers the next poll; zero notifications means no poll ran
		// after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals(0, shadowOf(manager).size());
	}

	/** A page of a channel as the app keeps it from an earlier visit ({@code query}: channel and page size). */
	private static void cache(String query, String json) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// The file name is a digest of the full page-1 request URL, so this string must equal the
		// one the app requests, or the cache is not found.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name) + "/JsonCache/",
				new DigestPass().getDigestPassWord(app.getString(R.string.serverPath)
						+ "getDocumentListByChannelId.do?channelId=" + query + "&PageIndex=1"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
	}

	/** A channel tab's activity, given its host as Android gives it (Robolectric leaves it out). */
	private static Activity tab(A02_HaiXinShiDaiActivity host, String id) {
		Activity tab = host.getLocalActivityManager().getActivity(id);
		shadowOf(tab).setParent(host);
		return tab;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void assertArticle(Activity from, String id) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(A01_IndexDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	private static ListAdapter data(ListView list) {
		// The list's headers make it wrap its data in a HeaderViewListAdapter; the wrapped adapter
		// counts only data rows.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView list) {
		// The value is -1 while no adapter is set, so a wait for a row count cannot pass before
		// the list is ready.
		return data(list) == null ? -1 : data(list).getCount();
	}

	/** The row titles (textview1) as the list's adapter draws them. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Each row is built fresh with no recycled view, so rows off the screen are read too.
			out.add(((TextView) data(list).getView(i, null, list).findViewById(R.id.textview1)).getText().toString());
		}
		return out;
	}

	/** A finger down at {@code fromX}, moved to {@code toX} and lifted: a tap, or a quick swipe. */
	private static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The y stays at 50 and only x changes, 20 ms apart, so fromX 50 to toX 300 is a fast
		// horizontal swipe and equal values make a tap.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
		// Idling runs what the touch posted, such as a slide change or a started activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the tab bar over tab {@code index} and lets its slide run to the end. */
	private static void touchTab(AnimationBottom bar, int index) {
		long t = SystemClock.uptimeMillis();
		// The x is the middle of the tab's slot: a 400-pixel bar with 4 elements gives 1.5 × 400 /
		// 4 = 150 for index 1.
		float x = (index + 0.5f) * bar.getWidth() / bar.element.size();
		// Only a down is dispatched; no move or up follows.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
