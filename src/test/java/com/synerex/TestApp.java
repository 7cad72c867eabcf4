package com.synerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.synerex.activity.ChineseChessMainActivity;
import com.synerex.chess_engine.ChessBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: starts the app as a launcher would, and waits on its main looper. */
public final class TestApp {
	private TestApp() {}

	/** Starts ChineseChessMainActivity through its whole start (onCreate, onStart, onResume). */
	public static ChineseChessMainActivity start() {
		// The stub server must be running before the activity is built, so that its first requests
		// reach it.
		stubserver.StubServer.start();
		// a new process has no friends loaded and no Facebook session; both are static
		com.synerex.data.ChessCommon.alFriend.clear();
		com.facebook.Session.setActiveSession(null);
		// setup() runs onCreate, onStart and onResume. idle() then runs whatever those posted to
		// the main looper.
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
			// A start time of 0 and a very late current time move the animation past its end.
			// getTransformation then finishes it and fires its end listener.
			a.setStartTime(0);
			a.getTransformation(Long.MAX_VALUE / 2, new Transformation());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				endAnimations(((ViewGroup) v).getChildAt(i));
	}

	/** Runs the main looper until the condition holds (background work goes on meanwhile). */
	public static void waitFor(BooleanSupplier done, long timeoutMs) {
		// The timeout uses the wall clock. The sleep gives background threads time to post their
		// results.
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
		// With no toast yet, String.valueOf gives "null", so a start of "null" would match at
		// once.
		waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith(start), 10000);
	}

	/** The latest dialog, once one shows that is no progress spinner and has that message or title (null: any). */
	public static AlertDialog dialog(String text) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it has to be left out by name.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing() && (text == null
					|| text.equals(String.valueOf(shadowOf(d).getMessage())) || text.equals(String.valueOf(shadowOf(d).getTitle())));
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The views below root of the class whose text (or hint) is the text (null: any), in tree order. */
	public static <T extends View> List<T> findAll(View root, Class<T> type, String text) {
		List<T> found = new ArrayList<>();
		// When text is given, every view of the type is cast to TextView, so the type must be a
		// TextView or a subclass of it.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())
				|| text.equals(String.valueOf(((TextView) root).getHint()))))
			found.add(type.cast(root));
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found.addAll(findAll(((ViewGroup) root).getChildAt(i), type, text));
		return found;
	}

	/** The first of them, or null. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		List<T> found = findAll(root, type, text);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The value of the field of that name, declared in o's class or a superclass. */
	public static Object field(Object o, String name) {
		// getDeclaredField searches only one class, so the superclasses are walked; the nearest
		// declaration wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError(new NoSuchFieldException(name));
	}

	/** The index of the board's last move (-1: none yet). */
	public static int turn(ChessBoard b) {
		return b.getChessController().getHistory().getTurn();
	}

	/** Waits for the board's turn to pass t; the move animation is run to its end (nothing draws here). */
	public static void waitTurn(ChessBoard b, int t) {
		waitFor(() -> {
			endAnimations((Activity) b.getContext());
			return turn(b) > t;
		}, 30000);
	}

	/** Taps the square (row, col) of the board as a finger would (through the listener its screen sets). */
	public static void tap(ChessBoard b, int row, int col) {
		// The board must have int fields named width and height.
		int w = (Integer) field(b, "width"), h = (Integer) field(b, "height");
		// A rotated board is turned half round on its 10 by 9 grid, so (0, 0) is drawn where (9,
		// 8) would be.
		if (b.isRotate()) {
			row = 9 - row;
			col = 8 - col;
		}
		// Touches the centre of the square with a single ACTION_DOWN. Column 4 on a 900-pixel
		// board gives x = 4.5 * 900 / 9 = 450.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (col + .5f) * w / 9, (row + .5f) * h / 10, 0));
		idle();
	}

	/** Plays (row, col) to (row, col) by touch and waits until the move is made. */
	public static void move(ChessBoard b, int r1, int c1, int r2, int c2) {
		// The turn is read before tapping, so the wait ends only after this move.
		int t = turn(b);
		tap(b, r1, c1);
		tap(b, r2, c2);
		waitTurn(b, t);
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity act, File png) throws Exception {
		View root = act.getWindow().getDecorView();
		int w = act.getResources().getDisplayMetrics().widthPixels;
		int h = act.getResources().getDisplayMetrics().heightPixels;
		// The window is measured and laid out at the display size first, since nothing here lays
		// it out or draws it.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		// getAbsoluteFile gives a bare file name a parent folder, so mkdirs has something to
		// create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
