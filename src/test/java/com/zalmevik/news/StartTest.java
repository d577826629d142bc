package com.zalmevik.news;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.zalmevik.news.pojo.Index_info;

/**
 * The app's start, as the README's start command runs it: the launcher, then the home screen filled
 * from the stub server; prints what the screen shows and writes it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherEndsOnHomeWithTheHeadlines() throws Exception {
		final A01_LoadingActivity loading = Robolectric.buildActivity(A01_LoadingActivity.class).setup().get();
		waitUntil(() -> loading.isFinishing());
		final A01_IndexActivity home = next(loading, A01_IndexActivity.class);
		final Field listField = A01_IndexActivity.class.getDeclaredField("list");
		listField.setAccessible(true);
		waitUntil(() -> {
			try {
				return listField.get(home) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		waitUntil(() -> true);

		List<String> headlines = new ArrayList<String>();
		for (Index_info info : (List<Index_info>) listField.get(home)) {
			headlines.add(info.getTitle());
		}
		View root = home.getWindow().getDecorView();
		System.out.println("Home screen: " + texts(root));
		System.out.println("Headlines: " + headlines);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		assertEquals(5, headlines.size());
		assertEquals("新港码头今日启用", headlines.get(0));
	}
}
