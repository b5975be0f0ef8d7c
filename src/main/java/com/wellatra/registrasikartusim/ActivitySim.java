/*
 * Provider picker that lists five SIM providers through LabeledItemAdapter. A tap opens
 * ActivityMain with the row's position as the provider extra, and the interstitial is shown first
 * if one has loaded. Ads are set up as in ActivityMain: the interstitial reloads after every
 * close, and the banner is added to its container only once loaded. The finished flag is set on
 * back or destroy and stops openProvider from starting anything more.
 */
package com.wellatra.registrasikartusim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivitySim extends Activity {

	private InterstitialAd interstitialAd;
	private AdView adView;

	private boolean finished = false;

	private void setupAds () {

		// Setup interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Reloads after each close so a later provider tap can show an ad again.
				if ("".equals("")) {
					interstitialAd.loadAd(new AdRequest.Builder().build());
				} else {
					interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("").build());
				}
			}
		});
		if ("".equals("")) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("").build());
		}

		// Setup bannner ad
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				LinearLayout viewGroup = (LinearLayout) findViewById(R.id.adview);
				// Clearing first keeps a repeated onAdLoaded from adding an AdView that already
				// has this container as parent.
				viewGroup.removeAllViews();
				viewGroup.addView(adView);
				super.onAdLoaded();

			}
		});

		if ("".equals("")) {
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adView.loadAd(new AdRequest.Builder().addTestDevice("").build());
		}

	}

	/**
	 * The ad does not delay ActivityMain, which is started in the same call. This activity is not
	 * finished, so it stays behind for the back button.
	 */
	private void openProvider(int providerValue) {

		if (!finished) {
			if (interstitialAd != null) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			final Intent intent = new Intent(ActivitySim.this, ActivityMain.class);
			// The key must match the getInt in ActivityMain.onCreate; the value is the tapped list
			// position.
			intent.putExtra("provider", providerValue);
            startActivity(intent);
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
		setContentView(R.layout.activity_sim);
		setupAds();
		// The binder casts each stored object to SimItem and fills the row with a "Pengguna "
		// prefixed name and the item's icon.
		LabeledItemAdapter listViewItemAdapter = new LabeledItemAdapter(this, R.layout.activity_sim_row, new LabeledItemAdapter.ItemViewBinder() {
			@Override
			public View bind(View convertView, String id, Object object, final int position) {
				SimItem item = (SimItem) object;
				String label = "Pengguna " + item.name;
				((TextView)convertView.findViewById(R.id.text)).setText(label);
				((ImageView)convertView.findViewById(R.id.imageView)).setImageResource(item.iconResId);
				return convertView;
			}
		});
		// openProvider receives the list position, not these "1" to "5" keys. ActivityMain treats
		// 0 as Telkomsel through 4 as Tri, so the rows must appear in this order.
		listViewItemAdapter.put("1", new SimItem("Telkomsel", R.drawable.cat_telkomsel_70dp));
		listViewItemAdapter.put("2", new SimItem("Indosat", R.drawable.cat_indosat_70dp));
		listViewItemAdapter.put("3", new SimItem("XL Axiata", R.drawable.cat_xl_70dp));
		listViewItemAdapter.put("4", new SimItem("Smartfreen", R.drawable.cat_smartfren_70dp));
		listViewItemAdapter.put("5", new SimItem("Tri", R.drawable.cat_tri_70dp));
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(listViewItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed on unchanged as the provider index.
				openProvider(position);
			}
		});

	}

	@Override
	protected void onDestroy() {
		finished = true;
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Row data, a display name and a drawable id, read only by the binder in onCreate.
	 */
	private class SimItem {
		String name;
		int iconResId;

		SimItem(String name, int iconResId) {
			this.name = name;
			this.iconResId = iconResId;
		}
	}

}
