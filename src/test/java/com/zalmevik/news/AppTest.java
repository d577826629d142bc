package com.zalmevik.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server; helpers to follow it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final ProxySelector DIRECT = ProxySelector.getDefault();
	/** Holds back the requests that {@link #network} holds, until it is counted down. */
	protected static CountDownLatch held = new CountDownLatch(0);

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/**
	 * Android 15 checks an embedded activity (LocalActivityManager, used by the tab hosts) against
	 * the SDK sandbox through the system context, which Robolectric's ActivityThread lacks: the
	 * host here has no SDK sandbox, so that check is switched off.
	 */
	@Before
	public void hostWithoutSdkSandbox() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * The user works the phone with a finger: touch mode (Robolectric's windows start out of it), where
	 * a list keeps its pull-to-refresh head as its first row.
	 */
	@Before
	public void touchScreen() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * A finger pulls the list down from its top and lets go (straight to the list: a header such as a
	 * carousel would take the touch for itself).
	 */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 800; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** Each test ends on the direct network. */
	@After
	public void directNetwork() {
		ProxySelector.setDefault(DIRECT);
		held.countDown();
	}

	/**
	 * The network as the app's requests to one interface meet it: held back until {@code held} is
	 * counted down, or down (a proxy nobody answers). {@code op} ends the request's path or its query.
	 */
	public static void network(final String op, boolean hold, final boolean down) {
		held = new CountDownLatch(hold ? 1 : 0);
		final CountDownLatch latch = held;
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().endsWith(op) || String.valueOf(uri.getQuery()).endsWith(op)) {
					try {
						latch.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					if (down) {
						return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
					}
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that {@code from} asked for, as the host would, and returns it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible TextViews (and so Buttons) under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
