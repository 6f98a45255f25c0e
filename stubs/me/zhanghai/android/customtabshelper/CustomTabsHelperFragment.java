// Stand-in for the unpublished CustomTabsHelper library (me.zhanghai): a headless fragment that keeps the Custom Tabs service bound while its activity is started.
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

import java.util.List;

public class CustomTabsHelperFragment extends Fragment {
    private static final String TAG = CustomTabsHelperFragment.class.getName();
    private final CustomTabsActivityHelper helper = new CustomTabsActivityHelper();

    public static CustomTabsHelperFragment attachTo(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        CustomTabsHelperFragment fragment = (CustomTabsHelperFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new CustomTabsHelperFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public static void open(Activity activity, CustomTabsIntent intent, Uri uri, CustomTabsActivityHelper.CustomTabsFallback fallback) {
        CustomTabsActivityHelper.openCustomTab(activity, intent, uri, fallback);
    }

    public void setConnectionCallback(CustomTabsActivityHelper.ConnectionCallback callback) {
        helper.setConnectionCallback(callback);
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return helper.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.bindCustomTabsService(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.unbindCustomTabsService(getActivity());
    }
}
