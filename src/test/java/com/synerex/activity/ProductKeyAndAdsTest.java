/*
 * Stores a product key that stays uncertified, starts a two-player game, and checks that the ad
 * banner is visible inside the game's main layout. It then resets the static fields of Global and
 * ChessCommon, opens a saved game through a file intent, checks the banner again, and checks that
 * leaving still autosaves. The key is removed in finally so later tests run without it.
 */
package com.synerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.chess_engine.MatchControlData;
import com.synerex.data.ChessCommon;
import com.synerex.data.Global;
import com.synerex.util.AdsManager;
import com.synerex.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product key and the ads: a product key stays uncertified without the maker's signature, so games show the banner. */
@RunWith(RobolectricTestRunner.class)
public class ProductKeyAndAdsTest {
	@Test
	public void anUnsignedKeyLeavesTheBannerInGames() throws Exception {
		Utils.getEditor(RuntimeEnvironment.getApplication()).putString("key_product", "bm90IGEga2V5").commit();
		try {
			PlayActivity p = OfflineGameTest.newGame(R.id.newgame_btn_multi, OfflineGameTest.HOT_SEAT, "Ann", "Bob", true);
			// 2 is the value the key check leaves for this key.
			assertEquals(2, Global.keyState);
			View banner = ((AdsManager) TestApp.field(p, "adsManager")).getRlAds();
			assertEquals(View.VISIBLE, banner.getVisibility());
			assertEquals(TestApp.field(p, "rlMain"), banner.getParent());
			// a saved game opened from a file manager in a new process: the main start never ran
			File sav = new File(ChessCommon.dataPath, "cold.sav");
			assertTrue(ChessCommon.SaveGame(sav, OfflineGameTest.board(p)));
			// For each class, every static field that is neither final nor synthetic takes its
			// value from a separate copy loaded by the system class loader, not the copy the app
			// uses under Robolectric, so the statics look as if the main start never ran.
			for (Class<?> c : new Class<?>[] { Global.class, ChessCommon.class }) {
				Class<?> fresh = ClassLoader.getSystemClassLoader().loadClass(c.getName());
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
						Field g = fresh.getDeclaredField(f.getName());
						f.setAccessible(true);
						g.setAccessible(true);
						// setAccessible is needed on both copies because some fields may be
						// private.
						f.set(null, g.get(null));
					}
			}
			p = Robolectric.buildActivity(PlayActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + sav))).setup().get();
			assertEquals(View.VISIBLE, ((AdsManager) TestApp.field(p, "adsManager")).getRlAds().getVisibility());
			p.onBackPressed();
			OfflineGameTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
			// Leaving confirms and still writes a loadable "last game.sav" under the activity's
			// files directory.
			assertTrue(ChessCommon.LoadGame(new File(p.getFilesDir(), "last game.sav"), new MatchControlData()));
		} finally {
			Utils.getEditor(RuntimeEnvironment.getApplication()).remove("key_product").commit();
		}
	}
}
