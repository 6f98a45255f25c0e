/*
 * Lets the user manage the list of action buttons. A refresh pulls the list from ApiClient,
 * upserts each button into the local database through ActionButtonDao, then rebuilds the shown
 * list from the database. actionButtons backs the adapter and is reordered by drags; sortedButtons
 * is a snapshot that remembers each slot's position value, which saveOrder writes back. buttonIds
 * holds the latest server ids and decides which stored rows survive a reload. Long-press offers
 * show/hide, rename, details and a home-screen shortcut; the options menu toggles drag mode or
 * resets to defaults.
 */
package com.meldemex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.index.ActionButtonModel;
import com.meldemex.API.index.ActionButtonReceiveModel;
import com.meldemex.adapter.AppIndexAdapter;
import com.meldemex.database.ActionButtonDao;
import com.meldemex.model.ActionButton;
import com.meldemex.view.RoundImageView;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

public class IndexActionButtonActivity extends BaseActivity{

	private SwipeRefreshLayout refreshLayout;
	private DragSortListView listView;
	private AppIndexAdapter adapter;
	/**
	 * Live list backing the adapter; drags swap entries in it directly.
	 */
	private List<ActionButton> actionButtons;
	/**
	 * Copies of actionButtons taken at load or after the last drop, so slot i still carries the
	 * position value that slot had before the current drag.
	 */
	private List<ActionButton> sortedButtons;
	/**
	 * Ids from the most recent server reply. It is empty until one arrives, and while it is empty
	 * loadFromDatabase keeps every stored row.
	 */
	private ArrayList<Integer> buttonIds = new ArrayList<Integer>();
	private boolean dragEnabled = false;

	/**
	 * Gives each button the position value of the slot it now occupies and saves it. Example: A,
	 * B, C with positions 0, 1, 2, dragged to B, A, C, become B=0, A=1, C=2. The snapshot is then
	 * rebuilt so the next drag starts from the saved order.
	 */
	private void saveOrder() {
		for (int i = 0; i < actionButtons.size(); i++) {
			ActionButton ab = actionButtons.get(i);
			ab.setPosition(sortedButtons.get(i).getPosition());
			ActionButtonDao.updateById(activity, ab);
		}
		sortedButtons.clear();
		for (int i = 0; i < actionButtons.size(); i++) {
			sortedButtons.add(actionButtons.get(i).copy());
		}
	}
	
	/**
	 * Shows the spinner before fetching; both the response path and the error path turn it off.
	 */
	private void refreshData(){
		refreshLayout.setRefreshing(true);
		fetchActionButtons();
	}
	
	private void fetchActionButtons() {
		ApiClient.getInstance().getIndexActionButtonList(new CallBack() {
			
			@Override
			public void onError(Response res, Exception e) {
				Toast.makeText(IndexActionButtonActivity.this.activity, "获取活动按钮数据时发生错误", Toast.LENGTH_LONG).show();
				refreshLayout.setRefreshing(false);
				e.printStackTrace();
			}
			
			@Override
			public void onCache() {
				
			}

			@Override
			public void onResponse(RootReceiveModel re) {
				handleActionButtons((ActionButtonReceiveModel) re);
			}

			// Replaces buttonIds with the reply's ids and upserts every button, so new ones are
			// added and known ones updated. It then reloads from the database, which also drops
			// rows the server no longer lists.
			private void handleActionButtons(ActionButtonReceiveModel data) {
				ArrayList<ActionButtonModel> abl= data.getData();
				buttonIds.clear();
				for (ActionButtonModel abm : abl) {
					buttonIds.add(abm.getId());
					ActionButton ab = new ActionButton(abm);
					ActionButtonDao.upsert(activity, ab);
				}
				loadFromDatabase();
				refreshLayout.setRefreshing(false);
			}
			
		});
	}

	private void loadFromDatabase() {
		// onDestroy sets both lists to null, so a reply arriving after the page is gone returns
		// here without touching the database or adapter.
		if (actionButtons == null || sortedButtons == null) {
			return;
		} else {
			actionButtons.clear();
			sortedButtons.clear();
		}
		Cursor cu = ActionButtonDao.queryAll(activity);
		int rows = cu.getCount();
		// Reads columns by index, so this depends on the column order returned by
		// ActionButtonDao.queryAll. Integer flag columns count as true only when they equal 1.
		for (int i = 0; i < rows; i++) {
			cu.moveToNext();
			ActionButton ab = new ActionButton();
			ab.setPosition(cu.getInt(0));
			ab.setExpert(cu.getString(1));
			ab.setId(cu.getInt(2));
			ab.setTitle(cu.getString(3));
			ab.setType(cu.getInt(4));
			ab.setEnableWay(cu.getInt(5));
			ab.setImageSource(cu.getInt(6));
			ab.setIsDefault(cu.getInt(7) == 1);
			ab.setDisplay(cu.getInt(8) == 1);
			ab.setEnableTarget(cu.getString(9));
			ab.setAction(cu.getString(10));
			ab.setTarget(cu.getString(11));
			ab.setImageUrl(cu.getString(12));
			// When server ids are known, stored rows missing from them are deleted
			// (ActionButtonDao is given the row's position) and left out of both lists. With no
			// ids, every row is kept.
			if (buttonIds.size() > 0) {
				if (buttonIds.contains(ab.getId())) {
					actionButtons.add(ab);
					sortedButtons.add(ab.copy());
				} else {
					ActionButtonDao.deleteById(activity, ab.getPosition());
				}
			} else {
				actionButtons.add(ab);
				sortedButtons.add(ab.copy());
			}
		}
		cu.close();
		// The cursor is closed before the adapter redraws from the rebuilt actionButtons.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.activity_index_action_button, null);
	}

	@Override
	protected void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("功能按钮");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.meldemex_blue));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		
		listView = (DragSortListView) findViewById(R.id.dragSortListView);
		listView.setDragSortListener(new DragSortListView.DragSortListener() {

			@Override
			public void remove(int which) {

			}

			@Override
			public void drag(int from, int to) {
				// Swaps the two entries while dragging; positions are written to the database only
				// on drop.
				ActionButton temp = actionButtons.get(to);
				actionButtons.set(to, actionButtons.get(from));
				actionButtons.set(from, temp);
			}

			@Override
			public void drop(int from, int to) {
				// Persists the new order through saveOrder, then redraws the list.
				saveOrder();
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// "AppMarketList" is handed back to the caller as result code 1 with an action
				// extra, and this page closes. Other actions go to ActionHandler; if it cannot
				// handle one and the button's enable way is 2, a download dialog is offered.
				ActionButton ab = actionButtons.get(pos);
				if (ab.getAction().equals("AppMarketList")) {
					Intent intent = new Intent();
					intent.putExtra("action", "AppMarketList");
					setResult(1, intent);
					finish();
				} else if (!ActionHandler.handleAction(ab.getAction(), ab.getTarget(), activity)) {
					if (ab.getEnableWay() == 2) {
						ActionHandler.showDownloadDialog(IndexActionButtonActivity.this, ab);
					}
				}
			}

		});
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// The context-menu row id is used as the adapter index. Menu item ids 0 to 3 must
				// match the cases in onContextItemSelected, and item 0's label depends on whether
				// the button is currently displayed.
				int position = (int) ((AdapterContextMenuInfo) menuInfo).id;
				ActionButton ab = (ActionButton) adapter.getItem(position);
				menu.clear();
				if (!ab.isDisplay()) {
					menu.add(0, 0, 0, "添加到主界面");
				} else {
					menu.add(0, 0, 0, "从主界面中删除");
				}
				menu.add(0, 1, 1, "改名");
				menu.add(0, 2, 2, "详情");
				menu.add(0, 3, 3, "添加到桌面");
			}
		});
		listView.setDivider(null);
		// The lists are created before the adapter, which receives actionButtons itself. Later
		// clear and add calls in loadFromDatabase then show up after notifyDataSetChanged.
		actionButtons = new ArrayList<ActionButton>();
		sortedButtons = new ArrayList<ActionButton>();
		adapter = new AppIndexAdapter(IndexActionButtonActivity.this, actionButtons);
		listView.setAdapter(adapter);
		
		// The first load goes to the network; the database is read only once the reply arrives.
		refreshData();
	}

	public void setDragEnabled(boolean enabled) {
		// Keeps the local flag and the list's own drag support in step, so isDragEnabled reports
		// what the list does.
		dragEnabled = enabled;
		listView.setDragEnabled(enabled);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Uses the same position lookup as the context menu builder, so the chosen item acts on
		// the long-pressed button.
		int position = (int) ((AdapterContextMenuInfo) item.getMenuInfo()).id;
		final ActionButton ab = (ActionButton) adapter.getItem(position);
		switch (item.getItemId()) {
		case 0:
			// Toggles whether the button appears on the main screen and saves only that field.
			ab.setDisplay(!ab.isDisplay());
			ActionButtonDao.updateDisplay(activity, ab);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			final EditText et = new EditText(activity);
			et.setText(ab.getTitle());
			et.setBackgroundColor(Color.WHITE);
			new AlertDialog.Builder(activity).setTitle("改名").setView(et).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An empty name is rejected with a toast and the title is left unchanged,
					// though the dialog still closes.
					if (et.getText().toString().isEmpty()) {
						Toast.makeText(activity, "不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					ab.setTitle(et.getText().toString());
					ActionButtonDao.updateTitle(activity, ab);
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.button_cancle, null).show();
			break;
		case 2:
			TextView tv = new TextView(activity);
			RelativeLayout rl = new RelativeLayout(activity);
			rl.setPadding(DisplayUtils.dipToPx(activity, 20), 0, DisplayUtils.dipToPx(activity, 20), 0);
			// Lists the id, type name and enable way name in a padded view.
			tv.setText("id:" + ab.getId() + "\n功能类型:" + ab.getTypeName() + "\n启用途径:" + ab.getEnableWayName());
			rl.addView(tv);
			new AlertDialog.Builder(activity).setTitle("详情:" + ab.getTitle()).setView(rl).setPositiveButton(R.string.button_ok, null).show();
			break;
		case 3:
			// Asks the launcher to add a home-screen shortcut; duplicate=false asks it not to add
			// a second copy with the same name.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ab.getTitle());
			RoundImageView roundView = new RoundImageView(IndexActionButtonActivity.this);
			Bitmap shortcutBm = DisplayUtils.drawableToBitmap(ab.getDrawable());
			int shortcutHeight = shortcutBm.getHeight();
			int defaultShortcutHeight = 128;
			// Icons taller than 128px are scaled uniformly down to 128px high; for example, a
			// 256px icon gets scale 0.5 and its width is halved too. Smaller icons keep their
			// size, and the result is rounded using its own height.
			if (shortcutHeight > defaultShortcutHeight && shortcutHeight != 0) {
				Bitmap bm = DisplayUtils.drawableToBitmap(ab.getDrawable());
				float scale = (float) defaultShortcutHeight / shortcutHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				shortcutBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			}
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, roundView.toRoundBitmap(shortcutBm, shortcutBm.getHeight()));
			// The shortcut opens LauncherIconActivity with this button's action and target.
			// REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
			Intent intent = new Intent(IndexActionButtonActivity.this, LauncherIconActivity.class);
			intent.putExtra("action", ab.getAction());
			intent.putExtra("target", ab.getTarget());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcut);
			break;
		}
		return true;
	}
	

	/*
	 * 创建ActionBar菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.index_action_button_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Nulling the lists makes any late network reply return early in loadFromDatabase.
		actionButtons = null;
		sortedButtons = null;
		super.onDestroy();
	}

	/*
	 * ActionBar上的点击回调
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_sort:
			// The title shows the label for the next mode. The refresh layout is enabled only
			// while dragging is off.
			if (isDragEnabled()) {
				item.setTitle("排序");
			} else {
				item.setTitle("完成");
			}
			setDragEnabled(!isDragEnabled());
			refreshLayout.setEnabled(!isDragEnabled());
			adapter.notifyDataSetChanged();
			break;
		case R.id.menu_recovery_default:
			// Clears every stored button, then refetches so the list is rebuilt from the server
			// reply alone.
			ActionButtonDao.clearAll(activity);
			refreshData();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

}
