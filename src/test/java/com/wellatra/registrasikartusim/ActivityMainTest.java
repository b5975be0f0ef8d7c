/*
 * Exercises ActivityMain, the per-provider registration form, through Robolectric. launch() opens
 * it for a provider index, and fill() picks the new or repeat form and types both numbers. The
 * assertions then read the last SMS from the shadow SmsManager, plus toasts, popups and started
 * intents. The send button's background shows readiness: theme_4 when both fields of the chosen
 * form are filled, theme_7 otherwise. Store links use the market scheme unless only a browser can
 * resolve them, in which case the https form is expected.
 */
package com.wellatra.registrasikartusim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    static final String PACKAGE = "com.wellatra.registrasikartusim";

    /**
     * Runs the activity through create, start and resume with the index in the "provider" extra;
     * the tests use 0 to 4.
     */
    static ActivityController<ActivityMain> launch(int provider) {
        Application app = RuntimeEnvironment.getApplication();
        // SmsManager.getDefault() is one instance for the whole run: forget earlier tests' SMS.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra("provider", provider)).setup();
    }

    /** Picks a form (button_form_baru or button_form_lama) and types the NIK and KK number. */
    static void fill(ActivityMain activity, int formButton, int nikField, String nik, int kkField, String kk) {
        // The form button is clicked first because it hides itself and selects which pair of
        // fields the send button reads, as the visibility assertions show.
        activity.findViewById(formButton).performClick();
        ((EditText) activity.findViewById(nikField)).setText(nik);
        ((EditText) activity.findViewById(kkField)).setText(kk);
    }

    /**
     * Gives null when nothing has been sent since the last launch(), because launch clears the
     * recorded params.
     */
    static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives null if the click started nothing. Started intents are queued, so each call takes the
     * oldest one not yet read.
     */
    static Intent clickAndGetStarted(ActivityMain activity, View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets an installed app of that package take the intent. */
    static void handledBy(Intent intent, String packageName) {
        // Registers a resolvable activity for exactly this intent. The activity name is only built
        // from the package, since only the resolution matters.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /**
     * The cast expects the send button's background to be a plain colour drawable.
     */
    private static int sendColor(ActivityMain activity) {
        return ((ColorDrawable) activity.findViewById(R.id.button_send).getBackground()).getColor();
    }

    @Test
    public void headerNamesTheProviderAndItsBackButtonGoesBack() {
        // Titles are indexed by provider number, so their order must match the order in which the
        // app numbers providers.
        String[] titles = {"Daftar Telkomsel", "Daftar Indosat", "Daftar XL Axiata", "Daftar Smartfreen", "Daftar Tri"};
        for (int provider = 0; provider < 5; provider++) {
            assertEquals(titles[provider], text(launch(provider).get(), R.id.header_title));
        }
        // This is a fresh launch, since the loop keeps none of its activities.
        ActivityMain activity = launch(0).get();
        activity.findViewById(R.id.header_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formButtonsPickTheirPairAndTheSendButtonShowsWhenItIsFilled() {
        ActivityMain activity = launch(0).get();
        int ready = activity.getColor(R.color.theme_4);
        int idle = activity.getColor(R.color.theme_7);

        // An empty second field keeps the send button idle even though the first field has text.
        fill(activity, R.id.button_form_baru, R.id.text_no_ktp, "123", R.id.text_nik, "");
        assertEquals(View.GONE, activity.findViewById(R.id.button_form_baru).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_form_lama).getVisibility());
        assertEquals(idle, sendColor(activity));
        ((EditText) activity.findViewById(R.id.text_nik)).setText("456");
        assertEquals(ready, sendColor(activity));

        // Switching to the repeat form brings back the idle colour, because the repeat fields are
        // still empty at this point.
        activity.findViewById(R.id.button_form_lama).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_form_baru).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_form_lama).getVisibility());
        assertEquals(idle, sendColor(activity));
        fill(activity, R.id.button_form_lama, R.id.text_no_ktp2, "123", R.id.text_nik2, "456");
        assertEquals(ready, sendColor(activity));

        // Going back to the new form keeps the ready colour, so the text typed earlier into the
        // new form's fields is kept and still counts.
        activity.findViewById(R.id.button_form_baru).performClick();
        assertEquals(ready, sendColor(activity));
    }

    @Test
    public void sendTextsTheRegistrationToTheProviderThenShowsSuccessAndClearsTheForm() {
        // With SEND_SMS granted up front, send goes straight to the SMS without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ActivityMain activity = launch(0).get();
        // The spaces around 123 check trimming: the text holds #123#, not # 123 #.
        fill(activity, R.id.button_form_baru, R.id.text_no_ktp, " 123 ", R.id.text_nik, "456");
        activity.findViewById(R.id.button_send).performClick();

        // For provider 0 the registration goes to this destination, with the Reg prefix and #
        // separators.
        assertEquals("4444", sent().getDestinationAddress());
        assertEquals("Reg #123#456#", sent().getText());
        // After a successful send both fields are emptied, the new-form button shows again and the
        // send button returns to idle.
        assertEquals("", text(activity, R.id.text_no_ktp));
        assertEquals("", text(activity, R.id.text_nik));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_form_baru).getVisibility());
        assertEquals(activity.getColor(R.color.theme_7), sendColor(activity));

        // The success popup offers a rating button that opens the store listing and a close button
        // that dismisses it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Intent rate = clickAndGetStarted(activity, popup.getContentView().findViewById(R.id.button_rating));
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());
        popup.getContentView().findViewById(R.id.button_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void eachProviderGetsItsOwnNewAndRepeatFormat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Both arrays are indexed by provider. With the fields 1 and 2, some formats end in # and
        // some do not, and only provider 0 puts a space after ULANG.
        String[] newFormat = {"Reg #1#2#", "1#2#", "DAFTAR#1#2", "1#2#", "1#2#"};
        String[] repeatFormat = {"ULANG #1#2#", "ULANG#1#2#", "ULANG#1#2", "ULANG#1#2#", "ULANG#1#2#"};
        for (int provider = 0; provider < 5; provider++) {
            ActivityMain activity = launch(provider).get();
            fill(activity, R.id.button_form_baru, R.id.text_no_ktp, "1", R.id.text_nik, "2");
            activity.findViewById(R.id.button_send).performClick();
            assertEquals(newFormat[provider], sent().getText());

            // The same activity is reused, so this also checks picking the other form right after
            // a send.
            fill(activity, R.id.button_form_lama, R.id.text_no_ktp2, "1", R.id.text_nik2, "2");
            activity.findViewById(R.id.button_send).performClick();
            assertEquals(repeatFormat[provider], sent().getText());
        }
    }

    @Test
    public void anIncompleteFormGivesItsToastAndSendsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ActivityMain activity = launch(0).get();
        View send = activity.findViewById(R.id.button_send);

        // With no form picked, the first toast asks for a registration type.
        send.performClick();
        assertEquals("Silahkan pilih jenis pendaftaran!", ShadowToast.getTextOfLatestToast());
        // A lone space counts as empty, so the NIK toast appears even though the field holds a
        // character.
        fill(activity, R.id.button_form_lama, R.id.text_no_ktp2, " ", R.id.text_nik2, "456");
        send.performClick();
        assertEquals("Silahkan isi NIK (Nomor Induk Kependudukan)", ShadowToast.getTextOfLatestToast());
        // Next the family card field is empty and its own toast follows; none of the three
        // attempts sends anything.
        fill(activity, R.id.button_form_baru, R.id.text_no_ktp, "123", R.id.text_nik, "");
        send.performClick();
        assertEquals("Silahkan isi no kartu keluarga", ShadowToast.getTextOfLatestToast());
        assertNull(sent());
    }

    @Test
    public void rateOpensTheStoreListing() {
        ActivityMain activity = launch(0).get();
        Intent rate = clickAndGetStarted(activity, activity.findViewById(R.id.button_rating));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());
    }

    @Test
    public void shareOffersTheStoreLinkAsText() {
        ActivityMain activity = launch(0).get();
        Intent chooser = clickAndGetStarted(activity, activity.findViewById(R.id.button_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void developerPageOpensTheDevelopersStorePage() {
        ActivityMain activity = launch(0).get();
        Intent page = clickAndGetStarted(activity, activity.findViewById(R.id.button_download));
        assertEquals(Uri.parse("market://developer?id=Wellatra"), page.getData());
    }

    @Test
    public void withoutAStoreAppTheStoreLinksOpenInTheBrowser() {
        // With checkActivities on, starting an intent that nothing resolves fails. Only the https
        // pages registered below can open, which forces the fallback from the market URIs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String details = "https://play.google.com/store/apps/details?id=" + PACKAGE;
        String developer = "https://play.google.com/store/apps/developer?id=Wellatra";
        for (String page : new String[] {details, developer}) {
            handledBy(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), "browser");
        }
        ActivityMain activity = launch(0).get();

        // Each click is expected to fall back to the https form of the same page.
        assertEquals(Uri.parse(details), clickAndGetStarted(activity, activity.findViewById(R.id.button_rating)).getData());
        assertEquals(Uri.parse(developer), clickAndGetStarted(activity, activity.findViewById(R.id.button_download)).getData());
    }

    @Test
    public void helpShowsThePopupAndCloseHidesIt() {
        ActivityMain activity = launch(0).get();
        // The help popup uses the same close button id as the success popup.
        activity.findViewById(R.id.button_help).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.button_close).performClick();
        assertFalse(popup.isShowing());
    }
}
