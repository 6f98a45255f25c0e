package com.meldemex;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldemex.manage.ActivityStack;
import com.rey.material.app.Dialog;

/**
 * Start screen showing version and SDK text on the theme color. It begins the version check once
 * the layout is set.
 */
public class StartUpActivity extends BaseActivity
{
	TextView versionView;
	TextView sdkView;

	private final int unsetCode = -1;
	private final int okCode    = 0;

	private DialogInterface.OnClickListener positiveListener = new StartUpPositiveListener(this);
	private DialogInterface.OnClickListener negativeListener = new StartUpNegativeListener(this);

	final void checkUpdate() {
		// Initialises HttpHelper before checkVersion uses it.
		HttpHelper.init();
		HttpHelper.checkVersion(0, this);
	}

	/**
	 * Optional upgrade: the second button ignores it.
	 */
	final void showUpgradeDialog() {
		Dialog dialog = new Dialog(this.context);
		TextView tv = new TextView(this.context);
		tv.setText(R.string.message_upgrade);
		int p = DisplayUtil.dpToPx(this.context,25);
		tv.setPadding(p,0,p,0);
		dialog.b(false)
			.g(R.string.dialog_upgrade)
			.a(tv)
			.b("升级")
			.a(new UpgradeConfirmListener(this))
			.c("忽略")
			.b(new UpgradeIgnoreListener(this, dialog))
			.show();
	}

	/**
	 * Mandatory upgrade: the only alternative to upgrading is exiting.
	 */
	final void showQuitDialog() {
		Dialog dialog = new Dialog(this.context);
		TextView tv = new TextView(this.context);
		tv.setText(R.string.message_force_upgrade);
		int p = DisplayUtil.dpToPx(this.context,25);
		tv.setPadding(p,0,p,0);
		dialog.b(false)
			.g(R.string.dialog_force_upgrade)
			.a(tv)
			.b("升级")
			.a(new ForceUpgradeConfirmListener(this))
			.c("退出")
			.b(new ForceUpgradeExitListener(this, dialog))
			.show();
	}

	final void showUpdateDialog() {
		Dialog dialog = new Dialog(this.context);
		TextView tv = new TextView(this.context);
		tv.setText(R.string.message_update);
		int p = DisplayUtil.dpToPx(this.context,25);
		tv.setPadding(p,0,p,0);
		dialog.b(false)
			.g(R.string.dialog_info)
			.a(tv)
			.m(R.string.dialog_ok)
			.a(new UpdateConfirmListener(this, dialog))
			.q(R.string.dialog_concel)
			.b(new UpdateCancelListener(this, dialog))
			.show();
	}

	/**
	 * Runs StartUpTask off the UI thread.
	 */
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
                if (NativeTool.checkSign(signature.toCharsString()))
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
        initWindowAndLayout();
    }

	@Override
	protected void initCallback() {
		this.callback = new StartUpCallback(this);
	}

	protected void initWindowAndLayout()
    {
		// From KitKat the status and navigation bars turn translucent so the theme color shows
		// behind them. Older versions fall back to plain full screen. Both hide the action bar.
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
        setContentView(R.layout.startup);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_startup);
        layout.setBackgroundColor(AppSettings.getThemeColor());
        this.versionView = (TextView)findViewById(R.id.text_version);
        this.sdkView = (TextView)findViewById(R.id.text_sdk);
        // The version number 4 is fixed in code and framed by the two string resources.
        this.versionView.setText(getResources().getString(R.string.text_version) + String.valueOf(4) + getResources().getString(R.string.text_version_index));
        this.sdkView.setText(getResources().getString(R.string.tdk_int) + String.valueOf(DeviceInfo.getSdkInt(this.context)) + getResources().getString(R.string.tdk_int_index));
        // Runs only after all views are set up.
        checkUpdate();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean stopKey = true;
        // Back exits the whole app through ActivityStack rather than closing only this screen, and
        // the key is reported as consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            ActivityStack.getInstance().exitApp();
		}
        else
        {
            stopKey = super.onKeyDown(keyCode, event);
        }
		return stopKey;
	}
}
