// Stand-in for the Ultra CPV SDK's UltraManager (video-offer mediation): startUltraCPV asks the networks in
// Ultra's order until one reports through reportProviderDidStartUltraCPV that it started an offer; a network
// that reports false, or nothing, passes to the next; when none is left the listener hears
// ultraNoMoreCPVOffers.
package com.ultra.sdk;

import android.app.Activity;

public class UltraManager
{
	public interface UltraCPVListener
	{
		public void startUltraCPVTrialPay();
		public void startUltraCPVAdColony();
		public void startUltraCPVTapJoy();
		public void startUltraCPVFlurry();
		public void startUltraCPVVungle();
		public void startUltraCPVAarki();
		public void startUltraCPVSponsorPay();
		public void startUltraCPVSSA();
		public void ultraNoMoreCPVOffers();
	}

	// The networks Ultra mediates, in the order it asks them; there is no server to load another order from
	private static final String[] NETWORKS = { "TrialPay", "AdColony", "TapJoy", "Flurry", "Vungle", "Aarki", "SponsorPay", "SSA" };

	private static String sAppId;
	private static String[] sOrder = new String[0];
	private static Boolean sReported;

	public static void initUltra(Activity activity, String appId, String userId)
	{
		sAppId = appId;
		sOrder = new String[0];
	}

	// Without an init for this application there is no order: nothing will be asked
	public static void loadUltraCPVOrder(Activity activity, String appId, String userId)
	{
		sOrder = sAppId != null && sAppId.length() > 0 && sAppId.equals(appId) ? NETWORKS.clone() : new String[0];
	}

	public static void startUltraCPV(Activity activity, UltraCPVListener listener)
	{
		for (String network : sOrder)
		{
			sReported = null;
			ask(network, listener);
			if (Boolean.TRUE.equals(sReported))
				return;
		}
		listener.ultraNoMoreCPVOffers();
	}

	public static void reportProviderDidStartUltraCPV(boolean started)
	{
		sReported = started;
	}

	private static void ask(String network, UltraCPVListener listener)
	{
		if (network.equals("TrialPay")) listener.startUltraCPVTrialPay();
		else if (network.equals("AdColony")) listener.startUltraCPVAdColony();
		else if (network.equals("TapJoy")) listener.startUltraCPVTapJoy();
		else if (network.equals("Flurry")) listener.startUltraCPVFlurry();
		else if (network.equals("Vungle")) listener.startUltraCPVVungle();
		else if (network.equals("Aarki")) listener.startUltraCPVAarki();
		else if (network.equals("SponsorPay")) listener.startUltraCPVSponsorPay();
		else listener.startUltraCPVSSA();
	}
}
