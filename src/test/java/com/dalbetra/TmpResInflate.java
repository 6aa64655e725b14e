package com.dalbetra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Temporary check by the resources helper; deleted after the run.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpResInflate {
	@Test
	public void inflateAll() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String[] names = System.getProperty("layouts").split(",");
		StringBuilder fails = new StringBuilder();
		for (String n : names) {
			int id = a.getResources().getIdentifier(n, "layout", "com.Anshijia3rdeye");
			try {
				View v = LayoutInflater.from(a).inflate(id, null);
				v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
				int h = Math.max(1, v.getMeasuredHeight());
				v.layout(0, 0, 720, h);
				Bitmap b = Bitmap.createBitmap(720, h, Bitmap.Config.ARGB_8888);
				b.eraseColor(0xFFFFFFFF);
				v.draw(new Canvas(b));
				try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + n + ".png")) {
					b.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
				System.out.println("OK " + n);
			} catch (Throwable t) {
				fails.append(n).append(": ").append(t).append('\n');
				t.printStackTrace();
			}
		}
		System.out.println("FAILS:\n" + fails);
	}

	@Test
	public void startActivities() throws Exception {
		StringBuilder fails = new StringBuilder();
		for (String n : System.getProperty("activities").split(",")) {
			try {
				Class<? extends Activity> c = Class.forName(n).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(c).setup().get();
				org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
				View root = a.getWindow().getDecorView();
				Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(b));
				try (FileOutputStream o = new FileOutputStream("/tmp/shots/act_" + c.getSimpleName() + ".png")) {
					b.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
				System.out.println("STARTED " + n);
			} catch (Throwable t) {
				fails.append(n).append(": ").append(t).append('\n');
				t.printStackTrace();
			}
		}
		System.out.println("ACT FAILS:\n" + fails);
	}
}
