package com.synerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.synerex.activity.ChineseChessMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: starts the app as a launcher would, and waits on its main looper. */
public final class TestApp {
	private TestApp() {}

	/** Starts ChineseChessMainActivity through its whole start (onCreate, onStart, onResume). */
	public static ChineseChessMainActivity start() {
		stubserver.StubServer.start();
		// a new process has no friends loaded and no Facebook session; both are static
		com.synerex.data.ChessCommon.alFriend.clear();
		com.facebook.Session.setActiveSession(null);
		ChineseChessMainActivity act = Robolectric.buildActivity(ChineseChessMainActivity.class).setup().get();
		idle();
		return act;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs each view animation of the window to its end, as a device's drawing does (Robolectric draws
	 * nothing, so a screen's slide-in never ends and its end listener never fires).
	 */
	public static void endAnimations(Activity act) {
		endAnimations(act.getWindow().getDecorView());
		idle();
	}

	private static void endAnimations(View v) {
		Animation a = v.getAnimation();
		if (a != null && !a.hasEnded()) {
			a.setStartTime(0);
			a.getTransformation(Long.MAX_VALUE / 2, new Transformation());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				endAnimations(((ViewGroup) v).getChildAt(i));
	}

	/** Runs the main looper until the condition holds (background work goes on meanwhile). */
	public static void waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Waits for a toast whose text starts so. */
	public static void waitToast(String start) {
		waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith(start), 10000);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity act, File png) throws Exception {
		View root = act.getWindow().getDecorView();
		int w = act.getResources().getDisplayMetrics().widthPixels;
		int h = act.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
