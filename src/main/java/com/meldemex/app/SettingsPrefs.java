/*
 * Reads and writes user settings in the private "Settings" preferences file; each setter commits
 * at once and each getter supplies its own default. The header color is also held in static caches
 * shared by every instance, and each instance tracks whether the current header color counts as
 * light.
 */
package com.meldemex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

/**
 * 本地设置存储类
 */
public class SettingsPrefs {
    private Context context;
    private SharedPreferences.Editor editor;
    /**
     * Static cache filled by getHeadColor. setHeadColor and clearHeadColor do not touch it, so
     * after either one, resetHeadColorCache must be called before getHeadColor sees the stored
     * value.
     */
    private static Boolean cachedLightness = null;
    private static Integer cachedHeadColor = null;
    private SharedPreferences prefs;
    boolean isLightHeadColor = false;
    
    public SettingsPrefs(Context context) {
        this.context = context;
        editor = this.context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        prefs = this.context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Starts true; getHeadColor and setHeadColor set it from the color.
        isLightHeadColor = true;
    }

    private void updateHeadLuminance(int newColor) {
        // Unpacks an ARGB int; the alpha byte is ignored.
        int b = (newColor >> 0) & 0xff;
        int g = (newColor >> 8) & 0xff;
        int r = (newColor >> 16) & 0xff;
        /*
         * 感知亮度公式
         * sqrt(0.241*R^2 + 0.691*G^2 + 0.068*B^2)
         */
        int testLightness = (int) Math.sqrt(r * r * 0.241 + g * g * 0.691 + b * b * 0.068);
        isLightHeadColor = testLightness >= 200;
    }

    //设置头部颜色
    public void setHeadColor(int color) {
        updateHeadLuminance(color);
        setInt("headColor", color);
    }

    public void setInt(String name, int value) {
        editor.putInt(name, value);
        editor.commit();
    }

    public void setBoolean(String name, Boolean status) {
        editor.putBoolean(name, status);
        editor.commit();
    }

    public void setChromeTabs(boolean newValue) {
        setBoolean("chromeTabs", newValue);
    }

    public boolean isUseDownloadManager() {
        return prefs.getBoolean("useDownloadManager", true);
    }

    public void setStatusBarTransparent(int transparent) {
        // Stores the value in the alpha byte: 0x66 becomes 0x66000000, the navigation bar default.
        // Bits above the low 8 are shifted out of the int.
        setInt("StatusBarTransparent", transparent << 24);
    }

    public boolean isAutoPlayVideo() {
        return prefs.getBoolean("autoPlayVideo", true);
    }

    public void setForceFFmpeg(boolean newValue) {
        setBoolean("forceFFmpeg", newValue);
    }

    public boolean isFullScreenGoogleTranslate() {
        return prefs.getBoolean("fullScreenGoogleTranslate", true);
    }

    public void setNavigationBarTransparent(int transparent) {
        setInt("NavigationBarTransparent", transparent << 24);
    }

    public void setVRVideoHorizontalHold(boolean value) {
        setBoolean("VRVideoHorizontalHold", value);
    }

    public void setGoogleImageQuality(int quality) {
        // Clamps to 1..100, so 0 is stored as 1 and 150 as 100.
        quality = quality < 1 ? 1 : quality;
        quality = quality > 100 ? 100 : quality;
        setInt("GoogleImageQuality", quality);
    }

    public boolean isShowRandomACGNPic() {
        return prefs.getBoolean("showRandomACGNPic", false);
    }

    public boolean isChromeTabs() {
        // When unset, the default is on for API 15 and later.
        return prefs.getBoolean("chromeTabs", Build.VERSION.SDK_INT >= 15);
    }

    public boolean isForceFFmpeg() {
        return prefs.getBoolean("forceFFmpeg", false);
    }

    public boolean isVRVideoHorizontalHold() {
        return prefs.getBoolean("VRVideoHorizontalHold", true);
    }

    public boolean isFakeDNS() {
        return prefs.getBoolean("fakeDNS", true);
    }

    public boolean isAutoOpenEnabled() {
        return prefs.getBoolean("autoOpen", false);
    }

    public boolean shouldShowGuide() {
        return prefs.getBoolean("showGuide", true);
    }

    public int getHeadColor() {
        // Only a cache miss recomputes the light flag; a hit takes the cached one.
        if (cachedHeadColor != null) {
            isLightHeadColor = cachedLightness;
            return cachedHeadColor;
        }
        cachedHeadColor = prefs.getInt("headColor", Color.parseColor("#0099FF"));
        updateHeadLuminance(cachedHeadColor);
        cachedLightness = isLightHeadColor;
        return cachedHeadColor;
    }

    public void resetHeadColorCache() {
        // Only the color is cleared; the next getHeadColor misses the cache and recomputes the
        // lightness too.
        cachedHeadColor = null;
    }

    public boolean isLightHeadColor() {
        // Reflects the last color this instance read or set, or true before either happens.
        return isLightHeadColor;
    }

    public int getStatusBarTransparent() {
        return prefs.getInt("StatusBarTransparent", 0);
    }

    public int getNavigationBarTransparent() {
        // When unset, the navigation bar default has alpha 0x66 and black RGB.
        return prefs.getInt("NavigationBarTransparent", 0x66000000);
    }

    public int getGoogleImageQuality() {
        return prefs.getInt("GoogleImageQuality", 45);
    }

    public void clearHeadColor() {
        editor.remove("headColor");
        editor.commit();
    }
}
