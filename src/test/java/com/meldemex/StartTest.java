/*
 * Tests IndexActivity's start-up overlay (replaceLayout) with Robolectric. Each test builds the
 * activity through launch(), then drives the lifecycle and polls with waitFor and settle, both
 * inherited from StandInTest, while the version check runs asynchronously. The tests cover three
 * outcomes: the overlay text changes from the checking state to the results and then the overlay
 * hides; a higher apiVersion in StandInServer.db opens a non-cancelable dialog and keeps the
 * overlay; and an unreachable API base URL still hides the overlay.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldemex.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends StandInTest {
    private ActivityController<IndexActivity> launch() {
        // firstLaunch is static, so every test sets it again before building instead of depending
        // on what an earlier test left behind.
        BaseActivity.firstLaunch = true;
        return Robolectric.buildActivity(IndexActivity.class, new Intent(Intent.ACTION_MAIN)).create();
    }

    @Test
    public void firstLaunchShowsTheStartUpOverlayUntilTheVersionCheckPasses() throws Exception {
        ActivityController<IndexActivity> controller = launch();
        IndexActivity activity = controller.get();
        final View overlay = activity.replaceLayout;
        TextView version = (TextView) activity.findViewById(R.id.startUpVersion);
        TextView api = (TextView) activity.findViewById(R.id.startUpApi);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(version.getText().toString().contains("检查"));
        // Only create() has run at the assertions above, so the overlay is checked while it still
        // shows the checking text. The rest of the lifecycle starts the check, whose results
        // arrive later and must be polled for.
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> version.getText().toString().contains("最新[1]"));
        assertTrue(api.getText().toString().contains("最新5"));
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void aNewerApiLevelOpensTheCompulsoryUpdateDialog() throws Exception {
        // The first test shows 5 as the latest API. Raising the stored apiVersion to 6 before
        // launch puts the server ahead, and that is the case that opens the compulsory dialog.
        StandInServer.db.getAsJsonObject("version").addProperty("apiVersion", 6);
        IndexActivity activity = launch().start().postCreate(null).resume().visible().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // After 2.5 s the overlay is still VISIBLE, so the compulsory dialog keeps it up, unlike
        // the passing check in the first test.
        settle(2500);
        assertEquals(View.VISIBLE, activity.replaceLayout.getVisibility());
    }

    @Test
    public void aFailedVersionCheckStillHidesTheStartUpOverlay() throws Exception {
        // Port 1 on loopback refuses connections, so the version request fails quickly. The static
        // URL is replaced by reflection.
        ReflectionHelpers.setStaticField(ApiClient.class, "apiBaseUrl", "http://127.0.0.1:1/");
        IndexActivity activity = launch().start().postCreate(null).resume().visible().get();
        waitFor(() -> activity.replaceLayout.getVisibility() == View.GONE);
    }
}
