/*
 * Runs ActivityMain's send through its SEND_SMS request and checks each outcome. A grant sends the
 * pending SMS, and a denial sends nothing and keeps the form. Once the rationale flag turns false
 * after a denial, send shows a dialog whose positive button opens the app's settings page, and a
 * resume with the permission granted then sends. answer() feeds the system's reply back into
 * onRequestPermissionsResult. JUnit makes a new instance per test, so every test starts with a
 * freshly launched activity for provider 0.
 */
package com.wellatra.registrasikartusim;

import static com.wellatra.registrasikartusim.ActivityMainTest.fill;
import static com.wellatra.registrasikartusim.ActivityMainTest.handledBy;
import static com.wellatra.registrasikartusim.ActivityMainTest.launch;
import static com.wellatra.registrasikartusim.ActivityMainTest.sent;
import static com.wellatra.registrasikartusim.ActivityMainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** SEND_SMS as ActivityMain asks for it on send, through PermissionRequester. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    private static final String SMS = Manifest.permission.SEND_SMS;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<ActivityMain> controller = launch(0);
    private final ActivityMain activity = controller.get();

    /**
     * Fills the new form with 123 and 456 and presses send. Without the permission this only
     * requests it.
     */
    private void send() {
        fill(activity, R.id.button_form_baru, R.id.text_no_ktp, "123", R.id.text_nik, "456");
        activity.findViewById(R.id.button_send).performClick();
    }

    private void answer(int result) {
        // Only the last request is read, so in a test that sends twice this checks just the most
        // recent one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        assertArrayEquals(new String[] {SMS}, request.requestedPermissions);
        // A single result is passed, matching the one permission that was requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    /** Denied once with a rationale; now the system will no longer ask, so send shows the dialog. */
    private AlertDialog refusedForGood() {
        // The rationale flag is true before the first denial and false after it; this sequence
        // brings the requester to the state where the system no longer asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SMS, true);
        send();
        answer(PackageManager.PERMISSION_DENIED);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SMS, false);
        send();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Drops the intents queued so far, so that tests see only what the dialog's buttons start.
        shadowOf(activity).clearNextStartedActivities();
        return dialog;
    }

    private Intent settings() {
        // Built the same way as the intent the tests expect, so handledBy can register a settings
        // activity for it; package: plus the app id points at this app's details page.
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("package:" + ActivityMainTest.PACKAGE));
    }

    @Test
    public void asksWithCode999AndSendsOnceGranted() {
        // The first send only asks for the permission, so nothing has been sent yet.
        send();
        assertNull(sent());

        // Granting in the shadow as well as replying GRANTED keeps the shadow's permission state
        // in line with the reply.
        shadowOf(app).grantPermissions(SMS);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("Reg #123#456#", sent().getText());
    }

    @Test
    public void aDenialSendsNothingAndKeepsTheInput() {
        send();
        answer(PackageManager.PERMISSION_DENIED);

        assertNull(sent());
        // The fields keep their text after a denial, unlike after a successful send.
        assertEquals("123", text(activity, R.id.text_no_ktp));
        assertEquals("456", text(activity, R.id.text_nik));
    }

    @Test
    public void onceTheSystemNoLongerAsksTheDialogOpensSettingsAndResumeSends() {
        // Registering a handler makes the settings intent resolvable; the other dialog test leaves
        // it unregistered and expects no activity to start.
        handledBy(settings(), "com.android.settings");
        AlertDialog dialog = refusedForGood();
        assertEquals("Aplikasi membutuhkan permisi ini untuk melakukan pendaftaran",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals(settings().getData(), started.getData());
        assertNull(sent());

        shadowOf(app).grantPermissions(SMS);
        // Pausing and resuming sends the pending registration now that the permission is granted,
        // with no new tap on send.
        controller.pause().resume();
        assertEquals("Reg #123#456#", sent().getText());
    }

    @Test
    public void cancellingTheDialogOrHavingNoSettingsScreenSendsNothing() {
        AlertDialog dialog = refusedForGood();
        // Cancelling dismisses the dialog without the positive action, and the next send must
        // build a new dialog, as assertNotSame checks.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        send();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no settings activity registered, the positive button starts nothing. The resume
        // sends nothing because the permission is still not granted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume();
        assertNull(sent());
    }

    @Test
    public void withNoMessageEachRequestAfterTheSystemStopsAskingIsReportedDenied() {
        // A one-element array lets the anonymous callback count its denials.
        final int[] denials = {0};
        PermissionRequester.PermissionCallback counter = new PermissionRequester.PermissionCallback() {
            public void onGranted() {}
            public void onDenied(boolean otherReason) { denials[0]++; }
        };
        // The requester is used directly here, with a null message where the dialog text would go.
        PermissionRequester requester = new PermissionRequester(activity);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SMS, true);
        requester.requestPermission(SMS, null, counter);
        requester.handleResult(999, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SMS, false);
        requester.requestPermission(SMS, null, counter);
        requester.requestPermission(SMS, null, counter);
        // One denial comes from the reply and one from each of the two later requests, so with no
        // message each later request is reported denied at once.
        assertEquals(3, denials[0]);
    }
}
