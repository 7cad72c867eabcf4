package com.synerex.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ReceivedBannerInterface;
import com.synerex.data.Global;
import com.synerex.data.RemoteConfig;
import com.synerex.layout.SomaView;

/**
 * Ads of one activity: the banner container that the screens move around (a SomaView inside
 * getRlAds()) and a full-screen interstitial (a SomaView with a close button), shown only when it
 * has received an ad. No ads for a certified product key (Global.keyState 0), ads disabled by a
 * reward (Global.disableAds) or a remote config without ads.
 */
public class AdsManager {
	private Activity activity;
	private RelativeLayout rlAds;
	private RelativeLayout rlInterstitial;
	private SomaView interstitialView;
	private boolean interstitialReady = false;
	private boolean configLoaded = false;

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		this.activity = activity;
		rlAds = new RelativeLayout(activity);
		// Global.adv_width and adv_height are read now, so they must be set before onCreate. The
		// container and the banner both take that size.
		rlAds.setLayoutParams(new RelativeLayout.LayoutParams(Global.adv_width, Global.adv_height));
		SomaView bannerView = new SomaView(activity);
		// SomaView passes every ad to its listener unchecked, so each one gets a listener.
		bannerView.setAdListener(new AdListenerInterface() {
			@Override
			public void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner) {
			}
		});
		rlAds.addView(bannerView, new RelativeLayout.LayoutParams(Global.adv_width, Global.adv_height));
		// The banner stays hidden until showAds makes it visible.
		rlAds.setVisibility(View.GONE);

		interstitialView = new SomaView(activity);
		interstitialView.setAdListener(new AdListenerInterface() {
			@Override
			public void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner) {
				// This is set only here and cleared once the ad is shown, so each received ad is
				// shown at most once.
				interstitialReady = true;
			}
		});
	}

	public RelativeLayout getRlAds() {
		return rlAds;
	}

	/** The remote config is known: drop the ads when it has none. */
	public void onFinishLoadRemoteConfig() {
		// From now on, RemoteConfig.bAds decides.
		configLoaded = true;
		if (!isAdsAllowed()) {
			showAds(false);
		}
	}

	/**
	 * Shows (true) or hides the banner. A shown banner counts RemoteConfig.ads_count: it appears
	 * when the count is 0, then every ads_interval-th time.
	 */
	public void showAds(boolean show) {
		// Before onCreate there is nothing to show or hide.
		if (rlAds == null) {
			return;
		}
		if (!show || !isAdsAllowed()) {
			rlAds.setVisibility(View.GONE);
			return;
		}
		// For example, with ads_interval 3 only the call at count 0 makes the banner visible, and
		// the count wraps to 0 on the fourth call. A nonzero count never hides the banner, so once
		// shown it stays until showAds(false).
		if (RemoteConfig.ads_count == 0) {
			rlAds.setVisibility(View.VISIBLE);
		}
		// Math.max(1, ...) keeps an interval of 0 or below from dividing by zero. With such an
		// interval the count stays 0 and the banner shows on every call.
		RemoteConfig.ads_count = (RemoteConfig.ads_count + 1) % Math.max(1, RemoteConfig.ads_interval);
	}

	/** Shows the interstitial over the activity when ads are allowed and one has arrived. */
	public void showInterestial() {
		// A non-null rlInterstitial means one is already on screen, so a second call does nothing.
		if (activity == null || !interstitialReady || !isAdsAllowed() || rlInterstitial != null) {
			return;
		}
		rlInterstitial = new RelativeLayout(activity);
		rlInterstitial.setBackgroundColor(Color.BLACK);
		rlInterstitial.addView(interstitialView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Button btnClose = new Button(activity);
		btnClose.setText("Close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInterstitial();
			}
		});
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlInterstitial.addView(btnClose, lpClose);
		activity.addContentView(rlInterstitial, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The flag is cleared only once the view is on screen, so the next show needs a new ad.
		interstitialReady = false;
	}

	/** Back closes a shown interstitial; true when it did. */
	public boolean onBackPressed() {
		if (rlInterstitial == null) {
			return false;
		}
		closeInterstitial();
		return true;
	}

	private void closeInterstitial() {
		if (rlInterstitial != null) {
			// removeAllViews detaches interstitialView from this layout. The next showInterestial
			// can then add it to a new layout, which Android refuses for a view that still has a
			// parent.
			rlInterstitial.removeAllViews();
			((ViewGroup) rlInterstitial.getParent()).removeView(rlInterstitial);
			rlInterstitial = null;
		}
	}

	private boolean isAdsAllowed() {
		// Until the config is known the banner is allowed; a config without ads turns it off.
		return Global.keyState != 0 && !Global.disableAds && (!configLoaded || RemoteConfig.bAds);
	}

	/**
	 * Removes the ad views (the activity is leaving); an interstitial that has arrived stays ready
	 * for the showInterestial call that follows.
	 */
	public void destroyAds() {
		closeInterstitial();
		if (rlAds != null) {
			rlAds.removeAllViews();
			rlAds.setVisibility(View.GONE);
		}
	}

	// The banner SDK views have no life cycle of their own to follow.
	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		destroyAds();
		// Dropping the activity makes later showInterestial calls return at once.
		activity = null;
	}
}
