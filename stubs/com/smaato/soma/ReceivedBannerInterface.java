// Stand-in for the Smaato SOMA ReceivedBannerInterface: a received ad.
package com.smaato.soma;

public interface ReceivedBannerInterface {
}
