/*
 * Ad banner view that, after BannerView handles a received ad, forwards the same callback to the
 * listener set through setAdListener.
 */
package com.synerex.layout;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;

public class SomaView extends BannerView{

	AdListenerInterface delegate = null;
	
	public SomaView(Context context) {
		super(context);
	}
	
	@Override
	public void onReceiveAd(AdDownloaderInterface sender,
			ReceivedBannerInterface receivedBanner)
	{
		super.onReceiveAd(sender, receivedBanner);
		// Called without a null check, so the listener must be set before any ad arrives.
		delegate.onReceiveAd(sender, receivedBanner);
	}
	
	public void setAdListener(AdListenerInterface delegate)
	{
		this.delegate = delegate;
	}

}
