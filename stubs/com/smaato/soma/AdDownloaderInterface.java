// Stand-in for the Smaato SOMA AdDownloaderInterface: the sender of a received ad.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
