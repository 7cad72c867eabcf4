/*
 * Mutable holder of five integer policy values, built empty and filled through setters; every
 * field starts at 0, so a value no setter ever touched reads as zero.
 */
package com.synerex.data;

/**
 * The ad and notification policy from the notification server.
 */
public class Config {

	private int freeAdsRate = 0;
	private int ads = 0;
	private int paidAdsRate = 0;
	private int minFreeAdsRate = 0;
	private int messageEnable = 0;

	public Config() {
	}

	public int getFreeAdsRate() {
		return freeAdsRate;
	}

	public void setFreeAdsRate(int freeAdsRate) {
		this.freeAdsRate = freeAdsRate;
	}

	public int getAds() {
		return ads;
	}

	public void setAds(int ads) {
		this.ads = ads;
	}

	public void setPaidAdsRate(int paidAdsRate) {
		this.paidAdsRate = paidAdsRate;
	}

	public int getMinFreeAdsRate() {
		return minFreeAdsRate;
	}

	public void setMinFreeAdsRate(int minFreeAdsRate) {
		this.minFreeAdsRate = minFreeAdsRate;
	}

	public void setMessageEnable(int messageEnable) {
		this.messageEnable = messageEnable;
	}
}
