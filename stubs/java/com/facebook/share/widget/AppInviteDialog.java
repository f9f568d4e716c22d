// Stand-in for com.facebook.share.widget.AppInviteDialog (Facebook Android SDK 4.38). Facebook's
// invite dialog needs the Facebook app or Facebook's servers; here the invite is handed to the
// system share sheet as a plain ACTION_SEND text: the app link, then the preview image URL.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl() + "\n" + content.getPreviewImageUrl());
        activity.startActivity(intent);
    }
}
