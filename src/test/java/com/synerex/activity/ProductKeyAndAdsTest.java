package com.synerex.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melnotor.android.R;
import com.synerex.TestApp;
import com.synerex.data.Global;
import com.synerex.util.AdsManager;
import com.synerex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 45 and 47: a product key stays uncertified without the maker's signature, so games show the banner. */
@RunWith(RobolectricTestRunner.class)
public class ProductKeyAndAdsTest {
	@Test
	public void anUnsignedKeyLeavesTheBannerInGames() throws Exception {
		Utils.getEditor(RuntimeEnvironment.getApplication()).putString("key_product", "bm90IGEga2V5").commit();
		try {
			PlayActivity p = OfflineGameTest.newGame(R.id.newgame_btn_multi, OfflineGameTest.HOT_SEAT, "Ann", "Bob", true);
			assertEquals(2, Global.keyState);
			View banner = ((AdsManager) TestApp.field(p, "adsManager")).getRlAds();
			assertEquals(View.VISIBLE, banner.getVisibility());
			assertEquals(TestApp.field(p, "rlMain"), banner.getParent());
		} finally {
			Utils.getEditor(RuntimeEnvironment.getApplication()).remove("key_product").commit();
		}
	}
}
