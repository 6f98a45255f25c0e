/*
 * Splash screen that checks the server version before moving on. initViews ends in
 * initWindowAndLayout, which styles the window, shows the version and SDK text and calls
 * checkUpdate. StartUpCallback then takes one of three paths: a forced-upgrade dialog, an optional
 * upgrade dialog, or startBackgroundTask. That task waits two seconds on a new thread, opens
 * IndexActivity and finishes. Each dialog button continues to that task, opens the download page
 * and exits, or just exits.
 */
package com.meldemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldemex.API.CallBack;
import com.meldemex.API.version.VersionReceiveModel;
import com.meldemex.app.MoeApplication;
import com.rey.material.app.Dialog;

import okhttp3.Response;

public class StartUpActivity extends BaseActivity
{
	TextView versionView;
	TextView sdkView;

	private final int unsetCode = -1;
	private final int okCode    = 0;

	private DialogInterface.OnClickListener positiveListener = new StartUpPositiveListener(this);
	private DialogInterface.OnClickListener negativeListener = new StartUpNegativeListener(this);

	final void checkUpdate() {
		ApiClient.getInstance().getVersion(new StartUpCallback(this));
	}

	/**
	 * Optional upgrade: "upgrade" opens the download page and exits the app, and "ignore"
	 * dismisses the dialog and continues startup.
	 */
	final void showUpgradeDialog() {
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_upgrade);
		int p = DisplayUtils.dipToPx(this.activity,25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_upgrade)
			.contentView(tv)
			.positiveAction("升级")
			.positiveActionClickListener(new UpgradeConfirmListener(this))
			.negativeAction("忽略")
			.negativeActionClickListener(new UpgradeIgnoreListener(this, dialog))
			.show();
	}

	/**
	 * Gives no way to continue: the only choices are to upgrade, which opens the download page and
	 * exits, or to exit.
	 */
	final void showQuitDialog() {
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_force_upgrade);
		int p = DisplayUtils.dipToPx(this.activity,25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_force_upgrade)
			.contentView(tv)
			.positiveAction("升级")
			.positiveActionClickListener(new ForceUpgradeConfirmListener(this))
			.negativeAction("退出")
			.negativeActionClickListener(new ForceUpgradeExitListener(this, dialog))
			.show();
	}

	/**
	 * Confirm dismisses the dialog, then opens the download page and exits. Cancel dismisses it
	 * and continues startup.
	 */
	final void showUpdateDialog() {
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_update);
		int p = DisplayUtils.dipToPx(this.activity,25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_info)
			.contentView(tv)
			.positiveAction(R.string.dialog_ok)
			.positiveActionClickListener(new UpdateConfirmListener(this, dialog))
			.negativeAction(R.string.dialog_concel)
			.negativeActionClickListener(new UpdateCancelListener(this, dialog))
			.show();
	}

	final void startBackgroundTask(){
	    new Thread(new StartUpTask(this)).start();
    }

	@Override
	protected void initViews()
    {
        try
        {
            Signature[] signs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signs)
            {
                // 校验结果未被使用
                if (NativeTool.checkSign(signature.toCharsString()).equals(" "))
                {
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs whether or not the package lookup threw, because both exception types are caught
        // above.
        initWindowAndLayout();
    }

	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.startup, null);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return false;
	}

	protected void initWindowAndLayout()
    {
		// From KitKat on, translucent status and navigation bars let the layout colour show behind
		// them; older versions go fullscreen instead. The action bar is hidden in both cases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getSupportActionBar().hide();
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_startup);
        layout.setBackgroundColor(settings.getHeadColor());
        this.versionView = (TextView)findViewById(R.id.text_version);
        this.sdkView = (TextView)findViewById(R.id.text_sdk);
        // Uses the constant 4 between the two resource strings, giving "<label>4<suffix>".
        this.versionView.setText(getResources().getString(R.string.text_version) + String.valueOf(4) + getResources().getString(R.string.text_version_index));
        this.sdkView.setText(getResources().getString(R.string.tdk_int) + String.valueOf(Build.VERSION.SDK_INT) + getResources().getString(R.string.tdk_int_index));
        // Runs last, after the views are set, so any dialog from the callback appears over the
        // finished layout.
        checkUpdate();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// A back key down exits the whole app and reports the key as consumed; every other event
		// gets default handling.
		boolean stopKey = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            MoeApplication.getInstance().exitApp();
		}
        else
        {
            stopKey = super.onKeyDown(keyCode, event);
        }
		return stopKey;
	}

	static class StartUpPositiveListener implements DialogInterface.OnClickListener {
		final StartUpActivity activity;

		StartUpPositiveListener(StartUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.startBackgroundTask();
		}
	}

	static class StartUpNegativeListener implements DialogInterface.OnClickListener {
		StartUpNegativeListener(StartUpActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			MoeApplication.getInstance().exitApp();
		}
	}

	static class UpgradeConfirmListener implements View.OnClickListener {
		final StartUpActivity activity;

		UpgradeConfirmListener(StartUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The download URL carries the installed version code. The app exits right after
			// handing the URL to the browser.
			activity.openInBrowser("https://api.app.example/client/download.php?from=androidclient&version=" + SystemUtils.getVersionCode());
			MoeApplication.getInstance().exitApp();
		}
	}

	static class ForceUpgradeConfirmListener extends UpgradeConfirmListener {
		ForceUpgradeConfirmListener(StartUpActivity activity) {
			super(activity);
		}
	}

	/**
	 * Dismisses its dialog first, then does the same as UpgradeConfirmListener.
	 */
	static class UpdateConfirmListener extends UpgradeConfirmListener {
		final Dialog dialog;

		UpdateConfirmListener(StartUpActivity activity, Dialog dialog) {
			super(activity);
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			super.onClick(v);
		}
	}

	static class UpgradeIgnoreListener implements View.OnClickListener {
		final StartUpActivity activity;
		final Dialog dialog;

		UpgradeIgnoreListener(StartUpActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.startBackgroundTask();
		}
	}

	static class UpdateCancelListener extends UpgradeIgnoreListener {
		UpdateCancelListener(StartUpActivity activity, Dialog dialog) {
			super(activity, dialog);
		}
	}

	static class ForceUpgradeExitListener implements View.OnClickListener {
		final Dialog dialog;

		ForceUpgradeExitListener(StartUpActivity activity, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			MoeApplication.getInstance().exitApp();
		}
	}

	static class StartUpTask implements Runnable {
		final StartUpActivity activity;

		StartUpTask(StartUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// A two-second pause off the UI thread keeps the splash visible; an interrupt only
				// shortens the wait.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.startActivity(new Intent(activity, IndexActivity.class));
			activity.finish();
		}
	}

	static class StartUpCallback implements CallBack<VersionReceiveModel> {
		final StartUpActivity activity;

		StartUpCallback(StartUpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(VersionReceiveModel model) {
			// The API version is checked first, so apiVersion 6 shows the quit dialog even when a
			// newer version also exists. With apiVersion 5, server version 12 against installed 10
			// shows the upgrade dialog, and 10 against 10 continues.
			if (model.getData().getApiVersion() > 5)
				activity.showQuitDialog();
			else if (model.getData().getVersion() > SystemUtils.getVersionCode())
				activity.showUpgradeDialog();
			else
				activity.startBackgroundTask();
		}

		@Override
		public void onError(Response response, Exception e) {
			// A failed check does not block startup: it shows a toast and continues as if no
			// update existed.
			Toast.makeText(activity, "检查版本时发生错误", Toast.LENGTH_LONG).show();
			activity.startBackgroundTask();
		}

		@Override
		public void onCache() {
		}
	}
}
