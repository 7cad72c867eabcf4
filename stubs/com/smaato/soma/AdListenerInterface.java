// Stand-in for the Smaato SOMA AdListenerInterface: told of each ad a banner receives (the stand-in receives none).
package com.smaato.soma;

public interface AdListenerInterface {
	void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner);
}
