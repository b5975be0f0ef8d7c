/*
 * Asks for one Android runtime permission and reports the outcome through a PermissionCallback.
 * requestPermission answers at once when nothing needs asking. Otherwise it stores the callback,
 * marks a request as running, and either shows the system prompt (request code 999) or, for a
 * permission flagged in SharedPreferences, offers the app settings screen. The host activity must
 * forward permission results to handleResult and call recheck when it resumes. recheck checks
 * permissions again after a return from settings and then clears all shared state for the next
 * request.
 */
package com.wellatra.registrasikartusim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester {
    private Activity activity;
    /**
     * Set while a request is in progress; while it is set, requestPermission ignores new calls for
     * permissions that are not granted.
     */
    private boolean requesting = false;
    private PermissionCallback callback = null;
    private boolean allGranted = false;
    private String message = "";
    /**
     * Permissions to check again after the settings screen closes; cleared whenever that screen
     * cannot be opened.
     */
    private String[] pendingPermissions = null;
    private String[] lastPermissions;
    /**
     * When non-null, handleResult defers its outcome to recheck instead of calling back at once.
     */
    private String[] permissions;
    private boolean openedSettings = false;
    /**
     * Set by handleResult so the next recheck takes the message/settings branch instead of the
     * settings-return branch.
     */
    private boolean checkOnResume = false;

    public interface PermissionCallback {
        void onGranted();
        void onDenied(boolean otherReason);
    }

    public PermissionRequester(Activity act) {
        activity = act;
    }

    /**
     * Opens this app's details page in system settings. The outcome is reported later by recheck,
     * or at once as onDenied(true) if the page cannot be opened.
     */
    private void openAppSettings(String[] perms) {
        pendingPermissions = perms;

        Intent intent = new Intent();

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With NO_HISTORY the settings activity does not stay in the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Checks first that some activity can handle the intent, so a device without this settings
        // page reports a denial instead of failing in startActivity.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);

                // Set only after a successful launch, so recheck compares grants only when the
                // settings screen was actually shown.
                openedSettings = true;
            }
            catch (Exception e) {
                pendingPermissions = null;

                if (callback != null) {
                    // otherReason is true here: the settings screen could not be opened, as
                    // opposed to the user refusing.
                    callback.onDenied(true);
                }
            }
        }
        else {
            pendingPermissions = null;

            if (callback != null) {
                callback.onDenied(true);
            }
        }
    }

    /**
     * Meant to be called from the activity's resume. It either continues a deferred request from
     * handleResult or settles a return from the settings screen.
     */
    public void recheck() {
        if (checkOnResume && permissions != null) {
            checkOnResume = false;

            // A null message means the user is not sent to settings, so the request ends as denied
            // and all state resets.
            if (message == null) {
                checkOnResume = false;
                requesting = false;
                openedSettings = false;
                pendingPermissions = null;
                allGranted = false;
                lastPermissions = null;
                permissions = null;
                message = "";

                if (callback != null) {
                    callback.onDenied(false);
                }
            }
            else {
                // An empty message opens settings directly; a non-empty one is shown first in a
                // cancelable dialog.
                if (PermissionHelper.isEmpty(message)) {
                    // langsung buka pengaturan, tidak perlu dialog
                    openAppSettings(permissions);
                }
                else {
                    // dengan dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Only cancelling (back key or outside touch) clears the request; the
                            // positive button dismisses without calling this listener.
                            requesting = false;

                            if (callback != null) {
                                callback.onDenied(false);
                            }
                        }
                    });
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(permissions);
                        }
                    });

                    dialogBuilder.show();
                }
            }
        }
        else {
            // After a return from settings, each pending permission is checked again. For example,
            // with two pending permissions of which one is still denied, gotAll ends false and
            // onDenied(false) follows.
            if (openedSettings && pendingPermissions != null) {
                if (permissions == null) {
                    boolean gotAll = true;

                    for (String perm: pendingPermissions) {
                        if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                            gotAll = false;
                        }
                    }

                    if (gotAll) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onDenied(false);
                        }
                    }
                }
                else if (allGranted) {
                    boolean gotAll = true;

                    for (String perm: pendingPermissions) {
                        if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                            gotAll = false;
                        }
                    }

                    if (gotAll) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onDenied(false);
                        }
                    }
                }
                else {
                    if (callback != null) {
                        callback.onDenied(false);
                    }
                }
            }

            // Every path through this branch ends here, so a later requestPermission starts from
            // the initial state.
            checkOnResume = false;
            requesting = false;
            openedSettings = false;
            pendingPermissions = null;
            allGranted = false;
            lastPermissions = null;
            permissions = null;
            message = "";
        }
    }

    /**
     * Meant for the activity's onRequestPermissionsResult; results with any code other than 999
     * are ignored.
     */
    public void handleResult(int requestCode, int[] grantResults) {
        if (requestCode == 999) {
            requesting = false;

            // An empty results array, which Android may deliver when the prompt is interrupted,
            // counts as a denial.
            if (grantResults.length > 0) {
                // allGranted is true only if every entry is PERMISSION_GRANTED; one denied entry
                // among several makes it false.
                allGranted = true;

                for (int gr: grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    // With no permissions list the outcome goes straight to the callback, and
                    // requesting stays false from the line above.
                    if (permissions == null) {
                        allGranted = false;
                        lastPermissions = null;
                        permissions = null;

                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                    else {
                        // Keeps the request marked as running and leaves the outcome to the next
                        // recheck.
                        requesting = true;
                        checkOnResume = true;
                    }
                }
                else {
                    if (permissions == null) {
                        allGranted = false;
                        lastPermissions = null;
                        permissions = null;

                        if (callback != null) {
                            callback.onDenied(false);
                        }
                    }
                    else {
                        requesting = true;
                        checkOnResume = true;
                    }
                }
            }
            else {
                allGranted = false;

                if (permissions == null) {
                    allGranted = false;
                    lastPermissions = null;
                    permissions = null;

                    if (callback != null) {
                        callback.onDenied(false);
                    }
                }
                else {
                    requesting = true;
                    checkOnResume = true;
                }
            }
        }
    }

    /**
     * Runs nothing when cb is null. An empty permission, Android below M (runtime permissions
     * start at API 23) and an already granted permission all call onGranted at once, without
     * touching shared state.
     */
    public void requestPermission(String permission, final String msg, PermissionCallback cb) {
        if (cb != null) {
            if (PermissionHelper.isEmpty(permission)) {
                cb.onGranted();

                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cb.onGranted();

                return;
            }

            if (activity == null) {
                cb.onDenied(false);

                return;
            }

            if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                cb.onGranted();
            }
            else if (!requesting) {
                requesting = true;
                callback = cb;

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Records that a rationale case was seen, under the permission's hashCode as
                    // text (a hash of -5 gives key "-5"), so later calls without a rationale take
                    // the settings path.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("request_permission", Context.MODE_PRIVATE).edit();
                    editor.putBoolean(String.valueOf(permission.hashCode()), true);
                    editor.apply();

                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 999);
                }
                else {
                    SharedPreferences prefs = activity.getSharedPreferences("request_permission", Context.MODE_PRIVATE);

                    // The flag from an earlier rationale case means asking again may not show the
                    // system prompt, so the user is offered the settings screen instead.
                    if (prefs.getBoolean(String.valueOf(permission.hashCode()), false)) {
                        // sudah request sebelumnya

                        if (msg == null) {
                            // A null msg ends the request as denied without opening settings.
                            requesting = false;

                            if (callback != null) {
                                callback.onDenied(false);
                            }
                        }
                        else {
                            // As in recheck, an empty msg opens settings at once, while a
                            // non-empty one is shown in a dialog whose positive button opens them.
                            if (PermissionHelper.isEmpty(msg)) {
                                // langsung buka pengaturan, tidak perlu dialog
                                openAppSettings(new String[]{permission});
                            }
                            else {
                                // dengan dialog
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                                dialogBuilder.setCancelable(true);
                                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        requesting = false;

                                        if (callback != null) {
                                            callback.onDenied(false);
                                        }
                                    }
                                });
                                dialogBuilder.setMessage(msg);
                                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings(new String[]{permission});
                                    }
                                });

                                dialogBuilder.show();
                            }
                        }
                    }
                    else {
                        // belum pernah request
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, 999);
                    }
                }
            }
        }
    }
}
