/*
 * Tests AppPrefs and SettingsPrefs against the Robolectric application's storage. Values written
 * through one instance are read back through a new instance, which shows they were stored and not
 * only held in the object. The search history tests check its order, duplicate handling and
 * 50-entry limit. The other tests cover per-name protocol acceptance, the head colour with its
 * cache and lightness, and switches and sliders together with the ranges they are kept in.
 */
package com.meldemex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The head colour cache is reset before each test so a colour cached by an earlier test
        // cannot be read here.
        new SettingsPrefs(context).resetHeadColorCache();
    }

    @Test
    public void searchHistoryKeepsNewestFirstWithoutDuplicates() {
        AppPrefs prefs = new AppPrefs(context);
        prefs.addSearchKeyword("a");
        prefs.addSearchKeyword("b");
        prefs.addSearchKeyword("a");
        // Adding a, b, then a again gives [a, b]. A repeated keyword moves to the front instead of
        // being stored twice.
        assertArrayEquals(new String[]{"a", "b"}, new AppPrefs(context).getSearchHistory());
        prefs.addSearchKeyword("cd");
        prefs.addSearchKeyword("d");
        // Both cd and d are kept although d is part of cd, so only an exact match counts as a
        // duplicate.
        assertArrayEquals(new String[]{"d", "cd", "a", "b"}, prefs.getSearchHistory());
    }

    @Test
    public void searchHistoryReturnsTheNewestFifty() {
        AppPrefs prefs = new AppPrefs(context);
        // k0 to k59 are added. The newest 50 come back newest first, from k59 at index 0 to k10 at
        // index 49.
        for (int i = 0; i < 60; i++) prefs.addSearchKeyword("k" + i);
        String[] history = prefs.getSearchHistory();
        assertEquals(50, history.length);
        assertEquals("k59", history[0]);
        assertEquals("k10", history[49]);
    }

    @Test
    public void protocolAcceptedIsKeptPerName() {
        AppPrefs prefs = new AppPrefs(context);
        assertFalse(prefs.isProtocolAccepted("unsafedownload"));
        prefs.setProtocolAccepted("unsafedownload");
        assertTrue(new AppPrefs(context).isProtocolAccepted("unsafedownload"));
        // Acceptance is kept per name, so accepting one name leaves any other name false.
        assertFalse(prefs.isProtocolAccepted("other"));
    }

    @Test
    public void headColorIsStoredAndItsLightnessComputed() {
        SettingsPrefs settings = new SettingsPrefs(context);
        // With nothing stored, the colour defaults to #0099FF, which counts as not light.
        assertEquals(Color.parseColor("#0099FF"), settings.getHeadColor());
        assertFalse(settings.isLightHeadColor());
        SettingsPrefs other = new SettingsPrefs(context);
        assertEquals(Color.parseColor("#0099FF"), other.getHeadColor());
        assertFalse(other.isLightHeadColor());
        settings.setHeadColor(Color.WHITE);
        assertTrue(settings.isLightHeadColor());
        settings.resetHeadColorCache();
        // The cache is reset first, so this new instance must read WHITE from storage rather than
        // from the cache.
        assertEquals(Color.WHITE, new SettingsPrefs(context).getHeadColor());
        settings.clearHeadColor();
        settings.resetHeadColorCache();
        // Clearing the stored colour and resetting the cache brings back the #0099FF default.
        assertEquals(Color.parseColor("#0099FF"), settings.getHeadColor());
    }

    @Test
    public void switchesAndSlidersAreStored() {
        SettingsPrefs settings = new SettingsPrefs(context);
        // By default Chrome tabs are on and forced FFmpeg is off.
        assertTrue(settings.isChromeTabs());
        assertFalse(settings.isForceFFmpeg());
        settings.setChromeTabs(false);
        settings.setForceFFmpeg(true);
        settings.setVRVideoHorizontalHold(false);
        settings.setStatusBarTransparent(0x33);
        settings.setGoogleImageQuality(150);
        SettingsPrefs read = new SettingsPrefs(context);
        assertFalse(read.isChromeTabs());
        assertTrue(read.isForceFFmpeg());
        assertFalse(read.isVRVideoHorizontalHold());
        // A stored value of 0x33 is returned as the alpha byte of a colour, 0x33000000.
        assertEquals(0x33000000, read.getStatusBarTransparent());
        // Quality is kept between 1 and 100: 150 is read back as 100 and 0 as 1.
        assertEquals(100, read.getGoogleImageQuality());
        settings.setGoogleImageQuality(0);
        // read was created before this write and still sees 1, so the getter reads storage on
        // every call.
        assertEquals(1, read.getGoogleImageQuality());
    }
}
