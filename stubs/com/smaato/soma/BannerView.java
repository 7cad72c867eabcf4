// Stand-in for the Smaato SOMA BannerView: an empty view that never loads or shows an ad.
package com.smaato.soma;

import android.content.Context;
import android.view.View;

public class BannerView extends View implements AdListenerInterface {

	public BannerView(Context context) {
		super(context);
	}

	@Override
	public void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner) {
	}
}
