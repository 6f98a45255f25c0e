/*
 * Turns a named action string and its extra data into an effect on the given Activity: starting
 * one of the app's screens with an extra, showing a toast, clearing caches, or launching another
 * installed app by package name. handleAction is the dispatcher and reports whether the action was
 * carried out; launchActivity, startIntent and launchByPackage are its helpers. showDownloadDialog
 * stands apart from the dispatcher: it asks the user to confirm before opening the button's enable
 * target as a view intent.
 */
package com.meldemex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.meldemex.model.ActionButton;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Action跳转处理器
 *
 */
public class ActionHandler {

    /**
     * Builds a two-button dialog in which only the positive button leaves the app, by handing
     * button.getEnableTarget() to whatever activity handles ACTION_VIEW for it, so that string is
     * expected to parse as a URI; the negative button just dismisses.
     */
    public static void showDownloadDialog(final Activity context, final ActionButton button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("需要下载");
        builder.setMessage(button.getTitle() + " 功能需要下载及安装额外数据才可使用。\n是否下载？\n(推荐在Wifi环境下载)");
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri downloadUrl = Uri.parse(button.getEnableTarget());
                context.startActivity(new Intent(Intent.ACTION_VIEW, downloadUrl));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog gotoDownDialog = builder.create();
        gotoDownDialog.show();
    }

    //actual handle methods
    //region common Activity

    private static void launchActivity(Activity context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // REORDER_TO_FRONT brings an existing instance of the activity in this task to the top
        // instead of stacking a second copy, so repeated taps on the same action do not pile up
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Plain pass-through to startActivity with no flags added, unlike launchActivity; used by the
     * branches whose intent carries an extra.
     */
    private static void startIntent(Intent intent, Activity context) {
        context.startActivity(intent);
    }
    //endregion

    private static boolean launchByPackage(final Activity context, final String packageName) {
        // Returns true only when a launcher activity of the package was started. An unknown
        // package makes getPackageInfo throw NameNotFoundException, which leaves packageInfo null
        // and leads to the "not installed" toast and false.
        boolean result = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            result = false;
            Toast.makeText(context, "未安装此应用", Toast.LENGTH_SHORT).show();
        } else {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);

            // Asks only for MAIN/LAUNCHER activities inside that package, so an installed app
            // without a launcher entry yields an empty list.
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            boolean gotLaunchEntry;

            ResolveInfo resolveInfo = null;
            try {
                // Only the first launcher entry is used; on an empty list next() throws
                // NoSuchElementException, which is what marks the app as having no launch entry.
                resolveInfo = resolveInfoList.iterator().next();
                gotLaunchEntry = resolveInfo != null;
            } catch (NoSuchElementException e) {
                Toast.makeText(context, "此应用没有标准启动入口(可能为壁纸/小部件等服务)", Toast.LENGTH_LONG).show();
                gotLaunchEntry = false;
            }

            if (gotLaunchEntry) {
                String packageNameFind = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // SINGLE_TOP keeps the target activity from being started again if it is already
                // at the top of the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                final ComponentName cn = new ComponentName(packageNameFind,
                        className);

                intent.setComponent(cn);
                context.startActivity(intent);
                result = true;
            } else {
                result = false;
            }

        }

        return result;
    }

    /**
     * 处理Action的工具方法
     */
    public static boolean handleAction(String targetAction, String extraData, Activity context) {
        // Each branch sets result before doing its work: true means the action was recognised and
        // started, false means an unknown name or extraData the branch could not use. targetAction
        // must not be null, since equals is called on it; the literal string "null" is a no-op
        // that still counts as handled.
        boolean result;
        if (targetAction.equals("null")) {
            result = true;
        } else if (targetAction.equals("URI")) {
            result = true;
            // extraData is parsed as a URI and opened by whichever activity handles ACTION_VIEW
            // for it.
            final Uri targetUri = Uri.parse(extraData);
            final Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
            context.startActivity(intent);
        } else if (targetAction.equals("ToastLong")) {
            result = true;
            Toast.makeText(context, extraData, Toast.LENGTH_LONG).show();
        } else if (targetAction.equals("ToastShort")) {
            result = true;
            Toast.makeText(context, extraData, Toast.LENGTH_SHORT).show();
        } else if (targetAction.equals("MoreActionButton")) {
            result = true;
            Intent intent = new Intent(context, IndexActionButtonActivity.class);
            context.startActivity(intent);
        } else if (targetAction.equals("ClearCache")) {
            result = true;
            //全局缓存清理
            SweetAlertDialog clearDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            clearDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            clearDialog.setTitleText(context.getResources().getString(R.string.sweet_dialog_progress_clear_temp_title_text));
            clearDialog.setCancelable(false);
            clearDialog.show();

            // Clears FileUtils' cache, then its network cache, then everything under the app's own
            // getCacheDir() directory.
            FileUtils.clearCache();
            FileUtils.clearNetworkCache();
            DisplayUtils.clearDirectory(context.getCacheDir().getAbsolutePath());

            clearDialog.setTitleText(context.getResources().getString(R.string.sweet_dialog_progress_clear_temp_done_title_text));
            clearDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        } else if (targetAction.equals("ArticleList")) {
            result = true;
            launchActivity(context, ArticleListActivity.class);
        } else if (targetAction.equals("LearnAndroid")) {
            result = true;
            launchActivity(context, LearnAndroidActivity.class);
        } else if (targetAction.equals("ArticleView")) {
            // extraData must parse as an int in this branch; it has no catch, so a
            // NumberFormatException from Integer.valueOf reaches the caller of handleAction.
            result = true;
            Intent intent = new Intent(context, ArticleActivity.class);
            // ACG12Article passes its id as a String, while ArticleView and the detail and hero
            // actions pass an Integer. Each receiving activity must read the extra with the
            // matching type.
            intent.putExtra("id", Integer.valueOf(extraData));
            startIntent(intent, context);
        } else if (targetAction.equals("AppMarketList")) {
            result = true;
            // The market list has no screen of its own here: IndexActivity is opened with the
            // action name as its "action" extra.
            Intent intent = new Intent(context, IndexActivity.class);
            intent.putExtra("action", "AppMarketList");
            startIntent(intent, context);
        } else if (targetAction.equals("AppDetail")) {
            result = true;
            Intent intent = new Intent(context, GoogleAppDetailActivity.class);
            // app_id is passed as the raw string without parsing, unlike the integer appId of
            // CustomAppDetail.
            intent.putExtra("app_id", extraData);
            startIntent(intent, context);
        } else if (targetAction.equals("CustomAppDetail")) {
            result = true;
            // result is set true first and lowered only in the catch, so for extraData "abc"
            // nothing is started and false is returned.
            try {
                Intent intent = new Intent(context, CustomAppDetailActivity.class);
                // A non-numeric extraData starts nothing and reports the action as not handled.
                intent.putExtra("appId", Integer.valueOf(extraData));
                startIntent(intent, context);
            } catch (NumberFormatException e) {
                result = false;
                e.printStackTrace();
            }
        } else if (targetAction.equals("AboutThisApp")) {
            result = true;
            launchActivity(context, AboutActivity.class);
        } else if (targetAction.equals("OpenLab")) {
            result = true;
            launchActivity(context, LabActivity.class);
        } else if (targetAction.equals("OpenSettings")) {
            result = true;
            launchActivity(context, SettingsActivity.class);
        } else if (targetAction.equals("ACG12Index")) {
            result = true;
            launchActivity(context, Acg12IndexActivity.class);
        } else if (targetAction.equals("ACG12Article")) {
            result = true;
            Intent intent = new Intent(context, Acg12ArticleActivity.class);
            intent.putExtra("ID", extraData);
            startIntent(intent, context);
        } else if (targetAction.equals("300HeroData")) {
            result = true;
            launchActivity(context, HeroDataActivity.class);
        } else if (targetAction.equals("300HeroDataCharacter")) {
            result = true;
            Intent intent = new Intent(context, HeroCharacterInfoActivity.class);
            // As for CustomAppDetail, an empty or non-numeric extraData starts nothing and reports
            // the action as not handled, here and in the next branch.
            try {
                intent.putExtra("hid", Integer.valueOf(extraData));
                startIntent(intent, context);
            } catch (NumberFormatException e) {
                result = false;
            }
        } else if (targetAction.equals("300HeroDataItem")) {
            result = true;
            Intent intent = new Intent(context, HeroItemInfoActivity.class);
            try {
                intent.putExtra("itemId", Integer.valueOf(extraData));
                startIntent(intent, context);
            } catch (NumberFormatException e) {
                result = false;
            }
        } else if (targetAction.equals("FakeGooglePlayList")) {
            result = true;
            launchActivity(context, FakeGooglePlayListActivity.class);
        } else if (targetAction.equals("PlayVideo")) {
            result = true;
            Intent intent = new Intent(context, FFmpegActivity.class);
            // The path string is passed unchanged; this branch and PlayVRVideo differ only in the
            // target activity.
            intent.putExtra("path", extraData);
            context.startActivity(intent);
        } else if (targetAction.equals("PlayVRVideo")) {
            result = true;
            Intent intent = new Intent(context, VRVideoActivity.class);
            intent.putExtra("path", extraData);
            context.startActivity(intent);
        } else if (targetAction.equals("StartAppWithPackageName")) {
            result = true;
            // launchByPackage shows its own toast, for an app that is not installed or has no
            // launcher entry.
            if (!launchByPackage(context, extraData)) {
                result = false;
            }
        } else {
            // Any name not matched above ends here: for handleAction("Foo", ...) the user is told
            // this version does not support the action, and false is returned.
            result = false;
            Toast.makeText(context, "此版本不支持此动作,也许升级到最新版本可以解决此问题", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
