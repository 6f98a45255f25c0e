/*
 * Detail screen for one package, looked up by name. initViews takes the name from the intent's
 * "id" query parameter or the "info_package" extra, wires the buttons and calls fetchTestInfo. The
 * code-0 PlayAppCallback stores the JSON reply in appInfo and fills the name, info, icon and
 * screenshots, and only then enables the test, fab and ACG buttons. Codes 1, 2 and 3 handle the
 * check, submit and pick requests, and 2 and 3 close the progress dialog they opened. Tapping a
 * screenshot opens AppScreenshotActivity with the arrays built by loadScreenshots.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloat;
import com.meldemex.view.TipPosition;
import com.meldemex.view.TipView;
import com.rey.material.app.Dialog;
import com.zzt.kugoulayout.KugouLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.Response;

/**
 * Details screen for one package. Data is fetched through NetHelper with a PlayAppCallback as the
 * receiver.
 */
public class PlayAppInfoActivity extends BaseActivity
	implements AdapterView.OnItemClickListener
{
	String packageName;
	ImageView iconView;
	TextView nameView;
	HtmlTextView descriptionView;
	ButtonFlat testPackageButton;
	ButtonFlat collectedButton;
	ButtonFlat markAcgButton;
	BootstrapButton pickButton;
	BootstrapButton checkButton;
	BootstrapButton submitButton;
	BootstrapButton shareButton;
	ButtonFloat fabButton;
	Gallery screenshotGallery;
	/**
	 * JSON reply of the code-0 request; the show and load methods read it, so they are meant to
	 * run after that reply. It is cleared in onDestroy.
	 */
	JSONObject appInfo;
	/**
	 * Maps, each with a "hash" and a thumbnail "url" key, rebuilt by every loadScreenshots call
	 * and used as the gallery's data.
	 */
	private ArrayList screenshotList;
	Bitmap icon;
	TipView tipView;
	/**
	 * The screenshots of this screen's app, filled by loadScreenshots.
	 */
	public String[] screenshotUrls;
	/**
	 * Indexed in step with screenshotUrls: the same index is the same screenshot, and every
	 * extension is set to "png".
	 */
	public String[] screenshotHashes;
	public String[] screenshotExts;
	/**
	 * Progress dialogs opened by submitPackage and requestPick and closed by the callback with
	 * code 2 or 3 respectively.
	 */
	SweetAlertDialog submitDialog;
	SweetAlertDialog pickDialog;

	private DialogInterface.OnClickListener dialogListener = new PlayAppDialogListener(this);

	/**
	 * Sets the name, then calls showInfo to fill the description; a missing "name" key jumps past
	 * showInfo as well.
	 */
	final void showName() {
		try {
				nameView.setText(appInfo.getString("name"));
				showInfo();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	//加载图标
	final void loadIcon() {
		try
		{
			// Built from the package and the "icon" value plus "_128.png"; a missing "icon" key is
			// caught and no image is requested.
			String url = "http://www.appstore.example/file/images/" + packageName + "/" + appInfo.getString("icon") + "_128.png";
			ImageLoader.getInstance().displayImage(url, iconView, DisplayUtils.optionsDefault);
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	final void showSummary() {
		// The isFinishing guard keeps a late reply from touching views of a closing screen.
		if (isFinishing()) return;
		try
		{
			tipView.hide();
			// Hides the type tip before replacing the description with the "summary" HTML.
			descriptionView.setHtmlFromString(appInfo.getString("summary"), false);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	final void showInfo() {
		// Starts as the generic info string. If any key below is missing, the concatenation never
		// assigns and this fallback is shown. A missing key after "type" still leaves the type tip
		// visible.
		String strInfo = getResources().getString(R.string.info);
		if (isFinishing()) return;
		try{
			showType(appInfo.getString("type"));
			// Produces four lines: developer, last update, OS and age. Each line is a label, a
			// full-width colon and the value.
			strInfo = getResources().getString(R.string.info_developer) + "："
				+ appInfo.getString("developer") + "\n"
				+ getResources().getString(R.string.info_lastupdate) + "："
				+ appInfo.getString("new_time") + "\n"
				+ getResources().getString(R.string.info_suitableos) + "："
				+ appInfo.getString("android") + "\n"
				+ getResources().getString(R.string.info_suitableage) + "："
				+ appInfo.getString("age");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		descriptionView.setText(strInfo);
	}

	final void showChangelog() {
		if (isFinishing()) return;
		try
		{
			tipView.hide();
			// The "new_change" HTML is converted to styled text before display.
			descriptionView.setText(Html.fromHtml(appInfo.getString("new_change")));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Non-cancelable dialog: the positive button dismisses it and opens the market page, and the
	 * negative button only dismisses it.
	 */
	private void showTestDialog() {
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_test);
		int p = DisplayUtils.dipToPx(this.activity,25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_test)
			.contentView(tv)
			.positiveAction(R.string.lucky)
			.positiveActionClickListener(new TestDialogPositiveListener(this, dialog))
			.negativeAction(R.string.test_cancel)
			.negativeActionClickListener(new TestDialogNegativeListener(this, dialog))
			.show();
	}

	/**
	 * Both the pick button and the confirm dialog's positive button reach requestPick through
	 * here.
	 */
	final void pickPlayApp()
	{
		requestPick();
	};

	final void openMarket()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + this.packageName));
			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), R.string.message_nofound_playstore, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	final void openTestDialog()
	{
		showTestDialog();
	}

	/**
	 * Code 1: the reply leads to onCollected when "collected" is true; otherwise the reply's "msg"
	 * is shown.
	 */
	final void checkPick()	{
		NetHelper.getInstance().doRequest("http://api.appstore.example/client/pick_play_app.php?deviceid=" + SystemUtils.getDeviceId(this) + "&a=check&package=" + this.packageName, new PlayAppCallback(this, 1), false);
	}

	/**
	 * The dialog is shown before the request so the code-2 callback has a dialog to dismiss. It is
	 * non-cancelable, so the user waits for the reply.
	 */
	final void submitPackage()
	{
		this.submitDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		this.submitDialog.setTitleText("正在请求");
		this.submitDialog.setCancelable(false);
		this.submitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		this.submitDialog.show();
		NetHelper.getInstance().doRequest("http://www.appstore.example/ClientToolsPlayApkDownload.php?a=submit&deviceid=" + SystemUtils.getDeviceId(this) + "&package=" + packageName, new PlayAppCallback(this, 2), false);
	}

	final void onCollected()
	{

		Toast.makeText(this, "应用已经被我们收录了", Toast.LENGTH_LONG).show();
		// For this app itself, GoogleAppDetailActivity is started and this screen finishes.
		if (this.packageName.equals("com.meldemex")) 
		{
			Intent i = new Intent();
			i.putExtra("app_id", this.packageName);
			i.setClass(this, GoogleAppDetailActivity.class);
			startActivity(i);
			finish();
			return;
		}
		try
		{
		    // Only probes for "name". If it is absent, the user is sent to GoogleAppDetailActivity and
		    // this screen finishes.
		    appInfo.getString("name");
		}
		catch (JSONException e)
		{
			Intent i = new Intent();
			i.putExtra("app_id", this.packageName);
			i.setClass(this, GoogleAppDetailActivity.class);
			startActivity(i);
			finish();
			return;
		}
		// Reached only when appInfo has a name. ACG marking is disabled, and collectedButton is
		// revealed and made a link to the detail screen.
		this.markAcgButton.setEnabled(false);
		this.markAcgButton.setText("此应用已收录入示例商店");
		this.collectedButton.setVisibility(View.VISIBLE);
		this.collectedButton.setEnabled(true);
		this.collectedButton.setText("已收录");
		this.collectedButton.setOnClickListener(new CollectedButtonClickListener(this));
		// With auto open, GoogleAppDetailActivity is started but this screen stays open behind it.
		if (settings.isAutoOpenEnabled()) {
			Intent i = new Intent();
			i.putExtra("app_id", this.packageName);
			i.setClass(this, GoogleAppDetailActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Shows the type text in a tip anchored to the type_tip view at its right top with offset 20.
	 */
	private void showType(String type)
	{
		this.tipView.setText(type);
		this.tipView.setBackgroundColor(getResources().getColor(R.color.good1));
		this.tipView.showAt(findViewById(R.id.type_tip), 20, TipPosition.RIGHT_TOP);
	}

	/**
	 * Each hash h from the "screen" array gives a thumbnail "h_200.png" URL in the list and a
	 * full-size "h.png" URL in screenshotUrls. For example, ["a1","b2"] yields two maps and three
	 * arrays of length 2. If a read fails mid-loop, the arrays keep their full length with nulls
	 * after that point, and the list is shorter.
	 */
	private ArrayList loadScreenshots()
	{
		this.screenshotList = new ArrayList();
		JSONArray screenshotJsonArray;
		try
		{
		    screenshotJsonArray = appInfo.getJSONArray("screen");
		}
		catch (JSONException e)
		{
		    e.printStackTrace();
			// A missing "screen" key returns an empty list and leaves the arrays as they were.
			return screenshotList;
		}
		try
		{
			screenshotUrls = new String[screenshotJsonArray.length()];
			screenshotHashes = new String[screenshotJsonArray.length()];
			screenshotExts = new String[screenshotJsonArray.length()];
			for (int i = 0; i < screenshotJsonArray.length(); i++) {
				HashMap map = new HashMap();
				map.put("hash", screenshotJsonArray.getString(i));
				map.put("url", "http://www.appstore.example/file/images/" + this.packageName + "/" + screenshotJsonArray.getString(i) + "_200.png");
				screenshotUrls[i] = "http://www.appstore.example/file/images/" + this.packageName + "/" + screenshotJsonArray.getString(i) + ".png";
				screenshotHashes[i] = screenshotJsonArray.getString(i);
				screenshotExts[i] = "png";
				this.screenshotList.add(map);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return this.screenshotList;
	}

	/**
	 * Attaches a KugouLayout to this activity and lets the screenshot gallery keep its horizontal
	 * scrolling inside it. Closing that layout finishes this activity through GuideCloseListener.
	 */
	private void showCloseTip()
	{
		KugouLayout tapTargetView = new KugouLayout(this);
		tapTargetView.attach(this);
		tapTargetView.addHorizontalScrollableView(this.screenshotGallery);
		tapTargetView.setAnimType(1);
		tapTargetView.setLayoutCloseListener(new GuideCloseListener(this));
	}

	/**
	 * Same shape as submitPackage, but it uses the pick action and callback code 3.
	 */
	private void requestPick()
	{
		this.pickDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		this.pickDialog.setTitleText("正在执行操作");
		this.pickDialog.setCancelable(false);
		this.pickDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		this.pickDialog.show();
		NetHelper.getInstance().doRequest("http://api.appstore.example/client/pick_play_app.php?a=pick&package=" + packageName + "&deviceid=" + SystemUtils.getDeviceId(this), new PlayAppCallback(this, 3), false);
	}

	/**
	 * Code 0: its reply fills the whole screen and enables the disabled buttons.
	 */
	final void fetchTestInfo()
	{
		NetHelper.getInstance().doRequest("http://www.appstore.example/test.php?package=" + packageName, new PlayAppCallback(this, 0), false);
	}

	final void showScreenshots()
	{
		// Rebuilds the screenshot data and sets a fresh adapter on each call.
		ScreenshotGalleryAdapter screenshotAdapter = new ScreenshotGalleryAdapter(this, this, loadScreenshots());
		this.screenshotGallery.setAdapter(screenshotAdapter);
	}

	@Override
	protected View createContentView()
	{
		return getLayoutInflater().inflate(R.layout.play_app, null);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void initViews()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.action_appinfo));
		Intent intent = getIntent();
		try
		{
			// A deep link's "id" parameter wins. With no data URI, getData() is null; with no
			// "id", the list is empty and get(0) throws. Both cases fall back to the
			// "info_package" extra.
			packageName = intent.getData().getQueryParameters("id").get(0);
		} catch (IndexOutOfBoundsException | NullPointerException e)
		{
			packageName = intent.getStringExtra("info_package");
		}
		iconView = (ImageView)findViewById(R.id.app_icon);
		nameView = (TextView)findViewById(R.id.app_name_textview);
		descriptionView = (HtmlTextView)findViewById(R.id.app_description);
		testPackageButton = (ButtonFlat)findViewById(R.id.test_package_button);
		testPackageButton.setText("获取测试包");
		// The test, fab and ACG buttons stay disabled until the code-0 callback enables them.
		testPackageButton.setEnabled(false);
		fabButton = (ButtonFloat)findViewById(R.id.fab_button);
		fabButton.setEnabled(false);
		collectedButton = (ButtonFlat)findViewById(R.id.collected_button);
		// Stays invisible until onCollected reveals it.
		collectedButton.setVisibility(View.INVISIBLE);
		markAcgButton = (ButtonFlat)findViewById(R.id.acg_button);
		markAcgButton.setText("标记为ACG应用");
		markAcgButton.setEnabled(false);
		pickButton = (BootstrapButton)findViewById(R.id.pick_button);
		checkButton = (BootstrapButton)findViewById(R.id.check_button);
		submitButton = (BootstrapButton)findViewById(R.id.submit_button);
		shareButton = (BootstrapButton)findViewById(R.id.share_button);
		screenshotGallery = (Gallery)findViewById(R.id.screenshot_gallery);
		tipView = new TipView(this);
		// One listener is shared, so the test button and the fab both open the test dialog.
		PlayAppTestClickListener clickListener = new PlayAppTestClickListener(this);
		testPackageButton.setOnClickListener(clickListener);
		fabButton.setOnClickListener(clickListener);
		markAcgButton.setOnClickListener(new MarkAcgClickListener(this));
		pickButton.setOnClickListener(new PickButtonClickListener(this));
		checkButton.setOnClickListener(new CheckButtonClickListener(this));
		submitButton.setOnClickListener(new SubmitButtonClickListener(this));
		shareButton.setOnClickListener(new ShareButtonClickListener(this));
		screenshotGallery.setOnItemClickListener(this);
		fetchTestInfo();
		// The nonzero height is added to the bottom margins of the fab and the gallery; for
		// example, 48 px on a 16 px margin gives 64.
		if (getNavigationBarHeight() != 0)
		{
			RelativeLayout.LayoutParams fabParams = (RelativeLayout.LayoutParams)this.fabButton.getLayoutParams();
			fabParams.setMargins(fabParams.leftMargin, fabParams.topMargin, fabParams.rightMargin, fabParams.bottomMargin + getNavigationBarHeight());
			RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams)this.screenshotGallery.getLayoutParams();
			galleryParams.setMargins(galleryParams.leftMargin, galleryParams.topMargin, galleryParams.rightMargin, galleryParams.bottomMargin + getNavigationBarHeight());
		}
		if (settings.shouldShowGuide())
		{
			showCloseTip();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		default:
			return super.onOptionsItemSelected(item);
		// Copies the store link to the clipboard, then sends the link plus the current name text
		// through a chooser. Other items go to the superclass.
		case R.id.action_share:
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText("https://play.google.com/store/apps/details?id=" + this.packageName);
			Toast.makeText(getApplicationContext(), R.string.message_copy, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.packageName + " " + this.nameView.getText());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the reply, bitmap and list references when the screen is destroyed.
		this.appInfo = null;
		this.icon = null;
		this.screenshotList = null;
	}

	/**
	 * Non-cancelable. The positive button dismisses it and then starts a pick request, and the
	 * negative button only dismisses it.
	 */
	public void showConfirmDialog()
	{
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_update);
		int p = DisplayUtils.dipToPx(this.activity,25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_info)
			.contentView(tv)
			.positiveAction(R.string.dialog_ok)
			.positiveActionClickListener(new ConfirmPositiveListener(this, dialog))
			.negativeAction(R.string.dialog_concel)
			.negativeActionClickListener(new ConfirmNegativeListener(this, dialog))
			.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Passes the arrays from the last loadScreenshots. They are null if no screenshots have
		// loaded yet.
		intent.putExtra("ScreenShotUrls", this.screenshotUrls);
		intent.putExtra("ScreenShotHash", this.screenshotHashes);
		intent.putExtra("ScreenShotExt", this.screenshotExts);
		intent.setClass(this, AppScreenshotActivity.class);
		startActivity(intent);
	}

	/**
	 * Shown when the code-0 reply is not valid JSON. Its one button closes the screen, and it
	 * cannot be cancelled.
	 */
	public void showExitDialog()
	{
		Dialog dialog = new Dialog(this.activity);
		TextView tv = new TextView(this.activity);
		tv.setText(R.string.message_confirm);
		int p = DisplayUtils.dipToPx(this.activity, 25);
		tv.setPadding(p,0,p,0);
		dialog.cancelable(false)
			.title(R.string.dialog_info)
			.contentView(tv)
			.positiveAction(R.string.dialog_ok)
			.positiveActionClickListener(new ExitDialogPositiveListener(this, dialog))
			.show();
	}

	/**
	 * code selects the request: 0 info, 1 collected check, 2 submit, 3 pick.
	 */
	static class PlayAppCallback implements NetHelper.StringCallback
	{
		final PlayAppInfoActivity activity;
		final int code;

		PlayAppCallback(PlayAppInfoActivity activity, int code)
		{
			this.activity = activity;
			this.code = code;
		}

		@Override
		public void onStart()
		{
		}

		@Override
		public void onFailure(Response response, Exception ex)
		{
			// The progress dialog is closed before the toast, so a failed submit or pick never
			// leaves it spinning. After a failed code 0, the buttons stay disabled.
			dismissProgress();
			Toast.makeText(activity, "网络出错", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(String body)
		{
			dismissProgress();
			try
			{
				JSONObject result = new JSONObject(body);
				if (code == 0)
				{
					activity.appInfo = result;
					activity.showName();
					activity.loadIcon();
					activity.showScreenshots();
					activity.testPackageButton.setEnabled(true);
					activity.fabButton.setEnabled(true);
					activity.markAcgButton.setEnabled(true);
				}
				else if (code == 1 && result.optBoolean("collected"))
					activity.onCollected();
				else
					Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_LONG).show();
			} catch (JSONException e)
			{
				e.printStackTrace();
				// Only a bad info reply ends the screen; other parse errors are just logged.
				if (code == 0) activity.showExitDialog();
			}
		}

		private void dismissProgress()
		{
			// Only codes 2 and 3 open a progress dialog, so only they close one.
			if (code == 2) activity.submitDialog.dismiss();
			if (code == 3) activity.pickDialog.dismiss();
		}
	}

	static class ScreenshotGalleryAdapter extends BaseAdapter
	{
		final Context context;
		final ArrayList list;

		ScreenshotGalleryAdapter(Context context, PlayAppInfoActivity activity, ArrayList list)
		{
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled view when offered. Each item is 100 wide and full height and shows
			// the thumbnail "url" from its map.
			ImageView image = convertView == null ? new ImageView(context) : (ImageView)convertView;
			image.setLayoutParams(new Gallery.LayoutParams(DisplayUtils.dipToPx(context, 100), ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage((String)((HashMap)list.get(position)).get("url"), image, DisplayUtils.optionsFadeIn);
			return image;
		}
	}

	static class PlayAppDialogListener implements DialogInterface.OnClickListener
	{
		final PlayAppInfoActivity activity;

		PlayAppDialogListener(PlayAppInfoActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the positive button does anything; other buttons leave the dialog to its own
			// handling.
			if (which == DialogInterface.BUTTON_POSITIVE) activity.openMarket();
		}
	}

	/**
	 * Base for the dialog button listeners: it keeps the activity and dialog, and by default only
	 * dismisses. Subclasses dismiss first and then act.
	 */
	static class TestDialogNegativeListener implements View.OnClickListener
	{
		final PlayAppInfoActivity activity;
		final Dialog dialog;

		TestDialogNegativeListener(PlayAppInfoActivity activity, Dialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Inherits the dismiss-only behaviour unchanged.
	 */
	static class ConfirmNegativeListener extends TestDialogNegativeListener
	{
		ConfirmNegativeListener(PlayAppInfoActivity activity, Dialog dialog)
		{
			super(activity, dialog);
		}
	}

	static class TestDialogPositiveListener extends TestDialogNegativeListener
	{
		TestDialogPositiveListener(PlayAppInfoActivity activity, Dialog dialog)
		{
			super(activity, dialog);
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			activity.openMarket();
		}
	}

	static class ConfirmPositiveListener extends TestDialogNegativeListener
	{
		ConfirmPositiveListener(PlayAppInfoActivity activity, Dialog dialog)
		{
			super(activity, dialog);
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			activity.pickPlayApp();
		}
	}

	static class ExitDialogPositiveListener extends TestDialogNegativeListener
	{
		ExitDialogPositiveListener(PlayAppInfoActivity activity, Dialog dialog)
		{
			super(activity, dialog);
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			activity.finish();
		}
	}

	/**
	 * Base for the button listeners: it keeps the activity and by default opens the test dialog.
	 * Subclasses override onClick with their own action.
	 */
	static class PlayAppTestClickListener implements View.OnClickListener
	{
		final PlayAppInfoActivity activity;

		PlayAppTestClickListener(PlayAppInfoActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.openTestDialog();
		}
	}

	static class MarkAcgClickListener extends PlayAppTestClickListener
	{
		MarkAcgClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			activity.showConfirmDialog();
		}
	}

	static class PickButtonClickListener extends PlayAppTestClickListener
	{
		PickButtonClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			activity.pickPlayApp();
		}
	}

	static class CheckButtonClickListener extends PlayAppTestClickListener
	{
		CheckButtonClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			activity.checkPick();
		}
	}

	static class SubmitButtonClickListener extends PlayAppTestClickListener
	{
		SubmitButtonClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			activity.submitPackage();
		}
	}

	static class ShareButtonClickListener extends PlayAppTestClickListener
	{
		ShareButtonClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			// Sends the same link-plus-name text as the menu share, without the clipboard copy,
			// subject or task flag.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/*");
			intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName + " " + activity.nameView.getText());
			activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
		}
	}

	static class CollectedButtonClickListener extends PlayAppTestClickListener
	{
		CollectedButtonClickListener(PlayAppInfoActivity activity)
		{
			super(activity);
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(activity, GoogleAppDetailActivity.class);
			intent.putExtra("app_id", activity.packageName);
			activity.startActivity(intent);
		}
	}

	/**
	 * Closing the guide layout finishes this activity.
	 */
	static class GuideCloseListener implements KugouLayout.LayoutCloseListener
	{
		final PlayAppInfoActivity activity;

		GuideCloseListener(PlayAppInfoActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onLayoutClose()
		{
			activity.finish();
		}
	}
}
