/* Stand-in for the Facebook SDK's ShareDialog: shares the quote and link through the system chooser. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getQuote() + " " + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
