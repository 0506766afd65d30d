package com.ixviria.sticker.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ixviria.sticker.LoginActivity;

/**
 * Screen helpers shared by the activities: alert popups, the installed app version, package
 * number padding and logout. The context must be an Activity.
 */
public class CommonFunctions {

    /**
     * Must be an Activity: showCommonPopup and logout cast it, and any other Context fails with
     * ClassCastException.
     */
    private Context ctx;

    public CommonFunctions(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Shows a one-button alert. Safe to call from worker threads: the dialog is built on the UI
     * thread.
     */
    public void showCommonPopup(final String title, final String message, final String buttonText) {
        final Activity activity = (Activity) ctx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Flags 0 asks for no extra package data.
     */
    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    }

    /**
     * Installed versionCode, or 0 when the package info cannot be read.
     */
    public int getApkVersion() {
        try {
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Installed versionName, or an empty string when the package info cannot be read.
     */
    public String getApkVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Left-pads with zeros to 4 characters, so "7" becomes "0007"; 4 or more characters are
     * returned unchanged.
     */
    public String getProperPacket(String number) {
        // A null number throws NullPointerException here.
        StringBuilder sb = new StringBuilder(number);
        // Pads only up to 4 characters. "12345" stays 5 characters, so numbers past 9999 make
        // longer sticker numbers.
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Ends the saved session so the splash screen shows login again, and opens the login screen
     * on a fresh task. The logindtls row is kept, so the next login with the same id and password
     * also works offline.
     */
    public void logout() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously, so the flag is stored before the login screen starts.
        pref.edit().putString("isSave", "false").commit();

        Intent intent = new Intent(ctx, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the old task, so Back cannot return to
        // a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }
}
