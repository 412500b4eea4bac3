/*
 * Shows an exit confirmation dialog on the given activity. When the user confirms, it reports
 * success through the callback stored for that call; Cancel only closes the dialog and calls
 * nothing back. A single lazily created instance serves all callers.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.utils.ResourceUtil;

public class ExitImpl {

    private static ExitImpl instance = null;

    private ExitImpl() {
    }

    public static ExitImpl getInstance() {
        if (instance == null) {
            synchronized (ExitImpl.class) {
                if (instance == null) {
                    instance = new ExitImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the callback of the latest exit call; each call replaces it, and the confirm button
     * reads it later.
     */
    ExitCallback fqExitCallback;

    public void exit(final Activity context, ExitCallback exitCallback) {
        this.fqExitCallback = exitCallback;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceUtil.getResStr("wan_tips_exit"));
        builder.setPositiveButton(ResourceUtil.getResStr("wan_tips_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitSuccess();
            }
        });
        builder.setNegativeButton(ResourceUtil.getResStr("wan_tips_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Back press closes the dialog the same way Cancel does, without any callback.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void exitSuccess() {
        fqExitCallback.onSuccess();
    }
}
