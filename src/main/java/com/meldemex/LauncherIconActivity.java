/*
 * Passes the launching intent's action and target extras to ActionHandler, then finishes at once
 * without showing content.
 */
package com.meldemex;

import android.app.Activity;
import android.os.Bundle;

public class LauncherIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHandler.handleAction(getIntent().getStringExtra("action"), getIntent().getStringExtra("target"), this);
        finish();
    }

}
