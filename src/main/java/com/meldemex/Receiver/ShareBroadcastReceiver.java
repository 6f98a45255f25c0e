/*
 * Turns a received intent's data URL into a plain-text share chooser, and ignores intents that
 * carry no data. FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from a receiver's
 * context, not from an activity.
 */
package com.meldemex.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Share action of the Custom Tab opened by WebviewActivity: the tab puts the page URL in the
 * intent data.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        if (url == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(share, "分享链接");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
