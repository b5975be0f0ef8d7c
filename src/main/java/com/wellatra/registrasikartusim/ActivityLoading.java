/*
 * Splash screen that starts loading an interstitial ad and waits until 1.5 seconds have passed
 * since the activity object was created. It then shows the ad if it has loaded, or opens
 * ActivitySim. The finished flag is shared by the UI thread and the background waiting thread.
 * Back, destroy or an earlier launch set it, which stops the waiting thread from launching again.
 * When a shown ad is closed, the flow goes on to launchSim.
 */
package com.wellatra.registrasikartusim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityLoading extends Activity {

	private InterstitialAd interstitialAd;

	/**
	 * Captured when the instance is built, before onCreate, so the time spent inflating the layout
	 * counts toward the 1500 ms wait.
	 */
	private long startTime = System.currentTimeMillis();
	private boolean finished = false;

	private void launchSim () {
		// Keeps ActivitySim from being started twice, for example by both the timer and the ad's
		// close callback; finish() runs either way.
		if (!finished) {
			finished = true;
			startActivity(new Intent(this, ActivitySim.class));
		}
		finish();
	}

	private void loadInterstitialAd () {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				launchSim();
			}
		});
		if ("".equals("")) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("").build());
		}
	}

	@Override
	public void onBackPressed() {
		finished = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		loadInterstitialAd();

		// Wait out the splash delay in a background thread, then show the ad or continue
		new Thread(new Runnable() {
			public void run() {
				long elapsedTime = System.currentTimeMillis() - startTime;
				// If setup already used 1500 ms or more, the ad is skipped. For example, elapsed
				// 400 ms sleeps the remaining 1100 ms and then tries the ad.
				if (elapsedTime >= 1500) {
					if (!finished) {
						runOnUiThread(new Runnable() {
							public void run() {
								launchSim();
							}
						});
					}
				} else {
					// An interrupted sleep ends the thread without launching anything.
					try { Thread.sleep(1500 - elapsedTime); } catch (Exception e) { return; }
					if (!finished) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (interstitialAd != null) {
									// Showing the ad hands the launch to onAdClosed. An ad that
									// has not finished loading is not waited for.
									if (interstitialAd.isLoaded() && !finished) {
										interstitialAd.show();
									} else {
										launchSim();
									}
								} else {
									launchSim();
								}
							}
						});
					}
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		finished = true;
		super.onDestroy();
	}
}
