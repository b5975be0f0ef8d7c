/*
 * Collects two numbers in one of two forms, builds a provider-specific SMS text from them, and
 * sends it to 4444 once PermissionRequester reports the SEND_SMS permission as granted. The
 * provider int comes from the launching intent and chooses both the header title and the message
 * format. formMode is set by showNewForm and showOldForm and cleared by resetForm; it chooses
 * which pair of fields submit reads. Text watchers switch the send button between idleColor and
 * readyColor as the fields fill. Ads are loaded in setupAds, and the interstitial is shown when a
 * help or success popup is closed.
 */
package com.wellatra.registrasikartusim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Registration form for the provider chosen in ActivitySim. Mode 1 uses noKtpField/noKkField and
 * mode 2 uses the second pair. Sending composes an SMS to 4444.
 */
public class ActivityMain extends Activity {

	// Component
	private ScrollView scrollView;
	/**
	 * resetForm shows both form buttons. Choosing one hides it and shows the other, so the hidden
	 * button marks the active form.
	 */
	private View newFormButton;
	private View oldFormButton;
	/**
	 * First pair, read by submit when formMode is 1.
	 */
	private EditText noKtpField;
	private EditText noKkField;
	/**
	 * Second pair, read when formMode is 2. Both pairs keep their text while the user switches
	 * forms, until resetForm clears them.
	 */
	private EditText noKtpField2;
	private EditText noKkField2;
	private View sendButton;

	// Helper
	private PermissionRequester permissionRequester;

	// Misc
	private int readyColor;
	/**
	 * Send button color while either field of a pair is empty after trimming; readyColor is used
	 * once both have text. Both colors are loaded in onCreate before the first resetForm.
	 */
	private int idleColor;
	/**
	 * Index taken from the intent extra, in the same order as ActivitySim's list. A value outside
	 * 0 to 4 matches no case in submit, so nothing is sent.
	 */
	private int provider = 0;
	/**
	 * 0 means no form has been chosen, and submit then only asks the user to pick one.
	 */
	private int formMode = 0;
	private InterstitialAd interstitialAd;
	private AdView adView;

	/**
	 * Brings the screen back to its starting state, at startup and after each successful send.
	 * Clearing the fields fires their watchers, and the explicit idleColor afterwards leaves the
	 * button idle whatever they computed.
	 */
	private void resetForm () {
		newFormButton.setVisibility(View.VISIBLE);
		oldFormButton.setVisibility(View.VISIBLE);
		noKtpField.setText("");
		noKkField.setText("");
		noKtpField2.setText("");
		noKkField2.setText("");
		// Set after the fields are cleared, so the watchers' last change does not decide the final
		// color.
		sendButton.setBackgroundColor(idleColor);
		formMode = 0;
	}

	/**
	 * Selects form 1 and recomputes the button color from the first pair, because the second
	 * pair's watchers may have left another color. Example: "123" and "  " trims to an empty
	 * second field, which gives idleColor.
	 */
	private void showNewForm () {
		formMode = 1;
		newFormButton.setVisibility(View.GONE);
		oldFormButton.setVisibility(View.VISIBLE);

		String noKtp = noKtpField.getText().toString().trim();
		String noKk = noKkField.getText().toString().trim();
		if (noKtp.length() > 0) {
			if (noKk.length() > 0)
				sendButton.setBackgroundColor(readyColor);
			else
				sendButton.setBackgroundColor(idleColor);
		} else {
			sendButton.setBackgroundColor(idleColor);
		}

		// Auto scroll up and focus to no ktp field and focus
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		noKtpField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard on the focused field, even though onCreate set the window to
		// start with it hidden.
		imm.showSoftInput(noKtpField, InputMethodManager.SHOW_IMPLICIT);

		// Scroll up and focus the no ktp field once more
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		noKtpField.requestFocus();

	}

	/**
	 * Same as showNewForm but for form 2. It reads the second pair and scrolls to the bottom
	 * instead of the top.
	 */
	private void showOldForm () {
		formMode = 2;
		newFormButton.setVisibility(View.VISIBLE);
		oldFormButton.setVisibility(View.GONE);

		String noKtp = noKtpField2.getText().toString().trim();
		String noKk = noKkField2.getText().toString().trim();
		if (noKtp.length() > 0) {
			if (noKk.length() > 0)
				sendButton.setBackgroundColor(readyColor);
			else
				sendButton.setBackgroundColor(idleColor);
		} else {
			sendButton.setBackgroundColor(idleColor);
		}

		// Auto scroll down and focus to no ktp field and focus
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		noKtpField2.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(noKtpField2, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Checks the active pair's first field before its second. The first empty one shows a single
	 * toast and nothing is sent.
	 */
	private void submit () {
		String noKtp, noKk;
		switch (formMode) {
			case 1:
				// Validasi
				noKtp = noKtpField.getText().toString().trim();
				noKk = noKkField.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0) {
						// Form 1 formats with fields 123 and 456: provider 0 gives "Reg
						// #123#456#", provider 2 gives "DAFTAR#123#456" with no trailing #, and
						// providers 1, 3 and 4 give "123#456#".
						switch (provider) {
							// Telkomsel
							case 0:
								sendSms("4444", "Reg #" + noKtp + "#" + noKk + "#");
								break;
							// Indosat
							case 1:
								sendSms("4444", noKtp + "#" + noKk + "#");
								break;
							// XL
							case 2:
								sendSms("4444", "DAFTAR#" + noKtp + "#" + noKk);
								break;
							// Smartfreen
							case 3:
								sendSms("4444", noKtp + "#" + noKk + "#");
								break;
							// Tri
							case 4:
								sendSms("4444", noKtp + "#" + noKk + "#");
								break;
						}
					} else {
						Toast.makeText(this, "Silahkan isi no kartu keluarga", Toast.LENGTH_SHORT).show();
					}
                } else {
					Toast.makeText(this, "Silahkan isi NIK (Nomor Induk Kependudukan)", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Validasi
				noKtp = noKtpField2.getText().toString().trim();
				noKk = noKkField2.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0) {
						// Form 2 adds an ULANG prefix. With 123 and 456, provider 0 gives "ULANG
						// #123#456#" with a space, provider 2 gives "ULANG#123#456" with no
						// trailing #, and the others give "ULANG#123#456#".
						switch (provider) {
							// Telkomsel
							case 0:
								sendSms("4444", "ULANG #" + noKtp + "#" + noKk + "#");
								break;
							// Indosat
							case 1:
								sendSms("4444", "ULANG#" + noKtp + "#" + noKk + "#");
								break;
							// XL
							case 2:
								sendSms("4444", "ULANG#" + noKtp + "#" + noKk);
								break;
							// Smartfreen
							case 3:
								sendSms("4444", "ULANG#" + noKtp + "#" + noKk + "#");
								break;
							// Tri
							case 4:
								sendSms("4444", "ULANG#" + noKtp + "#" + noKk + "#");
								break;
						}
					} else {
						Toast.makeText(this, "Silahkan isi no kartu keluarga", Toast.LENGTH_SHORT).show();
					}
                } else {
					Toast.makeText(this, "Silahkan isi NIK (Nomor Induk Kependudukan)", Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached while formMode is still 0, that is, before either form button has been
			// tapped since the last reset.
			default:
				Toast.makeText(this, "Silahkan pilih jenis pendaftaran!", Toast.LENGTH_SHORT).show();
				break;

		}
	}

	/** Rate application */
	private void rateApp() {
		// Tries the store app's market scheme first. If no activity handles it, startActivity
		// throws and the web URL is opened instead.
		String pkgName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
		} catch(Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
		}
	}

	/** Open developer page in playstore */
	private void openDeveloperPage () {
		// Same market-then-web fallback as rateApp, keyed by the dev_name string resource rather
		// than the package name.
		String devName = getResources().getString(R.string.dev_name);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + devName)));
		} catch(Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devName)));
		}
	}

	/** Share app */
	private void shareApp() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The subject joins the app_name resource with a fixed hint, and the text carries the
		// store link built from this package name.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " (Open it in Google Play Store to Download the Application)");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	private void showHelpPopup () {
		// Get popup layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's size comes from the PopupWindow's MATCH_PARENT
		// dimensions.
		View popupView = inflater.inflate(R.layout.popup_help, null);
		// Create popup
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Button click handler
		popupView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then shows the interstitial only if a load has already
				// finished; a load still in progress is not waited for.
				popupWindow.dismiss();
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) interstitialAd.show();
				}
			}
		});
		// Show
		popupWindow.showAtLocation((View) findViewById(R.id.main_layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shown after sendTextMessage returns without an exception. Close works as in the help popup,
	 * and the other three buttons reuse the menu bar's rate, share and developer-page actions.
	 */
	private void showSuccessPopup () {
		// Get popup layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_success, null);
		// Create popup
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Button click handler
		popupView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) interstitialAd.show();
				}
			}
		});
		popupView.findViewById(R.id.button_rating).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
			}
		});
		popupView.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
		popupView.findViewById(R.id.button_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeveloperPage();
			}
		});
		// Show
		popupWindow.showAtLocation((View) findViewById(R.id.main_layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * The interstitial is loaded now and reloaded after every close, so the next popup close can
	 * show one. The banner is put into the adview container only in onAdLoaded, so the container
	 * stays as the layout defines it until an ad arrives.
	 */
	private void setupAds () {

		// Setup interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// A fresh load after each close keeps an ad ready for the next popup.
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
				// Clearing the container first keeps a repeated onAdLoaded from adding the same
				// AdView again; a ViewGroup refuses a child that already has a parent.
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
	 * The send happens only inside onGranted. When that runs is up to PermissionRequester, which
	 * onRequestPermissionsResult and onResume feed. The empty onDenied leaves the form and its
	 * input as they were.
	 */
	public void sendSms (final String phoneNumber, final String message) {
		permissionRequester.requestPermission(Manifest.permission.SEND_SMS, "Aplikasi membutuhkan permisi ini untuk melakukan pendaftaran", new PermissionRequester.PermissionCallback() {

			@Override
			public void onDenied(boolean otherReason) {
			}

			@Override
			public void onGranted() {
				try {
					SmsManager smsManager = SmsManager.getDefault();
					// Service center and both sent and delivery intents are null, so delivery is
					// not tracked; success here means only that no exception was thrown.
					smsManager.sendTextMessage(phoneNumber, null, message, null, null);
					showSuccessPopup();
					// The popup comes before the reset, so the user sees success and the form is
					// empty for another registration.
					resetForm();
				} catch (Exception e) {
					// Any failure is shown as its message in a long toast, and the fields keep
					// their text.
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// GET parameter
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so a bundle without provider selects the
			// first provider.
			provider = bundle.getInt("provider");
		} else {
			// finish() does not return from onCreate; the rest of the setup still runs with
			// provider 0.
			finish();
		}

		// Prepare area
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before resetForm below, which paints the button with idleColor.
		idleColor = ContextCompat.getColor(this, R.color.theme_7);
		readyColor = ContextCompat.getColor(this, R.color.theme_4);
		// Created before any sendSms, onResume or onRequestPermissionsResult can use it.
		permissionRequester = new PermissionRequester(this);

		// Prepare component
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		newFormButton = findViewById(R.id.button_form_baru);
		oldFormButton = findViewById(R.id.button_form_lama);
		noKtpField = (EditText) findViewById(R.id.text_no_ktp);
		noKkField = (EditText) findViewById(R.id.text_nik);
		noKtpField2 = (EditText) findViewById(R.id.text_no_ktp2);
		noKkField2 = (EditText) findViewById(R.id.text_nik2);
		sendButton = findViewById(R.id.button_send);

		// Prepare component behavior
		noKtpField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String noKtp = noKtpField.getText().toString().trim();
				String noKk = noKkField.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0)
						sendButton.setBackgroundColor(readyColor);
					else
						sendButton.setBackgroundColor(idleColor);
				} else {
					sendButton.setBackgroundColor(idleColor);
				}
			}
		});
		noKkField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String noKtp = noKtpField.getText().toString().trim();
				String noKk = noKkField.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0)
						sendButton.setBackgroundColor(readyColor);
					else
						sendButton.setBackgroundColor(idleColor);
				} else {
					sendButton.setBackgroundColor(idleColor);
				}
			}
		});
		noKtpField2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String noKtp = noKtpField2.getText().toString().trim();
				String noKk = noKkField2.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0)
						sendButton.setBackgroundColor(readyColor);
					else
						sendButton.setBackgroundColor(idleColor);
				} else {
					sendButton.setBackgroundColor(idleColor);
				}
			}
		});
		noKkField2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String noKtp = noKtpField2.getText().toString().trim();
				String noKk = noKkField2.getText().toString().trim();
				if (noKtp.length() > 0) {
					if (noKk.length() > 0)
						sendButton.setBackgroundColor(readyColor);
					else
						sendButton.setBackgroundColor(idleColor);
				} else {
					sendButton.setBackgroundColor(idleColor);
				}
			}
		});
		// Runs after the watchers are attached, so the button starts idle with both form buttons
		// visible.
		resetForm();
		newFormButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewForm();
			}
		});
		oldFormButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOldForm();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Menu bar
		findViewById(R.id.button_rating).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
			}
		});
		findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
		findViewById(R.id.button_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeveloperPage();
			}
		});
		findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpPopup();
			}
		});

		// Header bar
		switch (provider) {
			// Titles follow the same 0 to 4 order as the SMS formats in submit. Other values leave
			// the title as the layout sets it.
			case 0:
				((TextView) findViewById(R.id.header_title)).setText("Daftar Telkomsel");
				break;
			case 1:
				((TextView) findViewById(R.id.header_title)).setText("Daftar Indosat");
				break;
			case 2:
				((TextView) findViewById(R.id.header_title)).setText("Daftar XL Axiata");
				break;
			case 3:
				((TextView) findViewById(R.id.header_title)).setText("Daftar Smartfreen");
				break;
			case 4:
				((TextView) findViewById(R.id.header_title)).setText("Daftar Tri");
				break;
		}
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the system back behavior, which finishes this activity and returns to
				// ActivitySim, since that activity stays open when it starts this one.
				onBackPressed();
			}
		});

		// Setup advertising
		setupAds();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes the request code and grant results to PermissionRequester, the object sendSms
		// registered its callback with.
		permissionRequester.handleResult(requestCode, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// Releases the banner created in setupAds. setupAds runs at the end of onCreate even when
		// the extras were missing, so adView is set here.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Lets PermissionRequester check the permission again each time the activity comes back to
		// the foreground.
		permissionRequester.recheck();
		super.onResume();
	}

}
