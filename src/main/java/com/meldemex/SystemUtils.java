/*
 * Static device and app helpers plus a few process-wide flags. status, replaced through setStatus,
 * and fakeStatusAllowed, which the settings screen updates, are combined by isAvailable;
 * flagOverride and debugEnabled are plain flags with no logic here. The other methods are separate
 * queries to the package manager, connectivity service, resources and system properties. Several
 * fall back to a default, such as false or an empty string, when a lookup fails.
 */
package com.meldemex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.ViewConfiguration;

import com.meldemex.app.MoeApplication;

import java.lang.reflect.Method;

public class SystemUtils {

    /**
     * Starts as UNAVAILABLE, so isAvailable returns false until setStatus changes it.
     */
    public static Status status = Status.UNAVAILABLE;

    public static boolean fakeStatusAllowed = true;

    public enum Status {
        AVAILABLE,
        FAKE,
        UNAVAILABLE,
        CHECKING
    }

    public static boolean flagOverride = false;
	private static int cachedVersionCode = 0;
	/**
	 * Returns the app's versionCode from the package manager, or 0 if the package lookup throws.
	 */
	public static int getVersionCode()
	{
		if (cachedVersionCode == 0)
		{
			try {
				return MoeApplication.getAppContext().getPackageManager().getPackageInfo(MoeApplication.getAppContext().getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return cachedVersionCode;
	}

    public static boolean debugEnabled = false;

    public static String getDeviceId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // A missing or empty name and any exception both give an empty string, so callers
            // never receive null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static void setStatus(Status status) {
        SystemUtils.status = status;
    }

    public static void setFlagOverride(boolean override) {
        flagOverride = override;
    }

    public static boolean hasNavigationBar(Activity activity) {
        // "qemu.hw.mainkeys" overrides the framework setting: "1" means hardware keys, "0" means a navigation bar
        String navBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reads a hidden system property by reflection. Any failure leaves navBarOverride null,
            // so the framework resource alone decides.
            try {
                Class spClz = Class.forName("android.os.SystemProperties");
                Method method = spClz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                navBarOverride = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {

            }
        }

        boolean result = false;
        // Below API 14 the result stays false. Otherwise the framework resource
        // config_showNavigationBar decides, and the property overrides it: a resource value of
        // true with the property "1" gives false.
        if (Build.VERSION.SDK_INT > 13) {
            Resources res = activity.getResources();
            int resourceId = res.getIdentifier("config_showNavigationBar",
                    "bool", "android");
            if (resourceId != 0) {
                boolean hasNav = res.getBoolean(resourceId);
                result = hasNav;
                if ("1".equals(navBarOverride)) {
                    result = false;
                } else if ("0".equals(navBarOverride)) {
                    result = true;
                }
            } else {
                // If the resource does not exist, a device without a permanent menu key is taken
                // to have an on-screen bar; the property is ignored in this branch.
                result = !ViewConfiguration.get(activity).hasPermanentMenuKey();
            }
        }
        return result;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isAvailable() {
        // FAKE counts as available only while fakeStatusAllowed is true; CHECKING and UNAVAILABLE
        // never do.
        return status == Status.AVAILABLE || (status == Status.FAKE && fakeStatusAllowed);
    }

    public static boolean isWifiConnected(Context ctx) {
        if (ctx != null) {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection and gives false; any other network type,
            // such as mobile, also gives false.
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }

    public static boolean isFlagOverride() {
        return flagOverride;
    }

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout rise from small through normal and large to xlarge, so >=
        // LARGE treats both large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
