/*
 * Compares the version codes of installed packages with the versions a server API reports for
 * them. refresh scans PackageManager on a background thread into installedApps and packageNames,
 * then sends an empty message to a Handler, which calls showUpdates. showUpdates sends every
 * scanned package name to ApiClient.getAppsByPackages and sorts the returned apps into newer, same
 * and older groups in updateItems, the list the adapter shows. The loading flag, set in refresh
 * and cleared in the API callbacks, keeps a pull-to-refresh from starting a second scan while one
 * is running.
 */
package com.meldemex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.meldemex.API.CallBack;
import com.meldemex.API.market.PlayAppListReceiveModel;
import com.meldemex.API.market.PlayAppModel;
import com.meldemex.adapter.UpdateCheckAdapter;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GoogleAppUpdateCheckActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private UpdateCheckAdapter adapter;


    /**
     * Shared with the adapter by reference and indexed by the click listener; rebuilt only after a
     * successful response.
     */
    private ArrayList<UpdateItem> updateItems = new ArrayList<>();
    /**
     * Keyed by package name so each server app can be paired with its installed record.
     */
    private HashMap<String, InstalledApp> installedApps = new HashMap<>();
    /**
     * Package names in PackageManager order, sent as the API query.
     */
    private ArrayList<String> packageNames = new ArrayList<>();

    private SwipeRefreshLayout swipeRefresh;
    private Handler handler;


    private boolean loading = false;

    private void refresh() {
        loading = true;
        // Red marks a scan in progress; the Handler restores the header colour before querying the
        // server.
        swipeRefresh.setColorSchemeColors(Color.RED);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // The scan runs off the main thread; the empty message hands control back to the Handler,
        // which runs showUpdates on the thread that created it in initViews.
        new Thread() {

            @Override
            public void run() {
                scanInstalledApps();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void showUpdates() {
        ApiClient client = ApiClient.getInstance();
        client.getAppsByPackages(packageNames, new CallBack<PlayAppListReceiveModel>() {
            @Override
            public void onCache() {

            }

            @Override
            public void onResponse(PlayAppListReceiveModel model) {
                // A failed result is treated as no matching apps installed: a toast, then the
                // screen closes.
                if (model.isSuccess()) {
                    ArrayList<PlayAppModel> apps = new ArrayList<>();
                    Collections.addAll(apps, model.getData().getList());
                    // listed as: newer on the server, same version, older on the server
                    ArrayList<UpdateItem> needUpdate = new ArrayList<>();
                    ArrayList<UpdateItem> sameVersion = new ArrayList<>();
                    ArrayList<UpdateItem> lessVersion = new ArrayList<>();
                    for (PlayAppModel app : apps) {
                        // Each returned package name is looked up in installedApps. Example with
                        // installed code 110: server code 120 goes to needUpdate, 110 to
                        // sameVersion, 100 to lessVersion.
                        if (app.getCurrentVersionCode() > installedApps.get(app.getPackageName()).versionCode) {
                            UpdateItem item = new UpdateItem();
                            item.app = app;
                            item.installed = installedApps.get(app.getPackageName());
                            needUpdate.add(item);
                        } else if (app.getCurrentVersionCode() == installedApps.get(app.getPackageName()).versionCode) {
                            UpdateItem item = new UpdateItem();
                            item.app = app;
                            item.installed = installedApps.get(app.getPackageName());
                            sameVersion.add(item);

                        } else {
                            UpdateItem item = new UpdateItem();
                            item.app = app;
                            item.installed = installedApps.get(app.getPackageName());
                            lessVersion.add(item);
                        }
                    }
                    // Cleared only after sorting, so the old list stays visible until the new one
                    // is ready.
                    updateItems.clear();
                    updateItems.addAll(needUpdate);
                    updateItems.addAll(sameVersion);
                    updateItems.addAll(lessVersion);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(GoogleAppUpdateCheckActivity.this, "您未安装任何萌萌安卓已收录的应用", Toast.LENGTH_SHORT).show();
                    finish();
                }
                loading = false;
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Response response, Exception exception) {
                // On error the previous list stays and loading is cleared, so a pull can try
                // again.
                swipeRefresh.setRefreshing(false);
                loading = false;
                Toast.makeText(GoogleAppUpdateCheckActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void scanInstalledApps() {
        // Both collections are emptied first so a rescan drops packages that were uninstalled.
        installedApps.clear();
        packageNames.clear();
        // Flags 0 request only basic package information, enough for labels, versions and install
        // times.
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            InstalledApp app = new InstalledApp();
            app.appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            app.packageName = packageInfo.packageName;
            app.versionName = packageInfo.versionName;
            app.versionCode = packageInfo.versionCode;
            app.firstInstallTime = packageInfo.firstInstallTime;
            app.lastUpdateTime = packageInfo.lastUpdateTime;
            // systemApp stays true only for system packages.
            if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Installed by user
                app.systemApp = false;
            }
            installedApps.put(app.packageName, app);
            packageNames.add(app.packageName);
        }
    }

    /**
     * Holder for one scanned package; systemApp starts true and is set false only for packages
     * without FLAG_SYSTEM.
     */
    public class InstalledApp {
        public String appLabel;
        public String packageName;
        public String versionName;
        public int versionCode;
        public boolean systemApp = true;
        /**
         * Both times come from PackageInfo, in milliseconds since the epoch.
         */
        public long lastUpdateTime;
        public long firstInstallTime;
    }

    /**
     * Pairs a server app with the installed package of the same name; showUpdates sets the fields,
     * and the getters serve the adapter.
     */
    public class UpdateItem {
        InstalledApp installed;
        PlayAppModel app;

        public InstalledApp getInstalled() {
            return installed;
        }

        public PlayAppModel getApp() {
            return app;
        }
    }


    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_google_app_update_check, null);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("已安装版本比较");
        toolbar.setSubtitle("与萌萌安卓APK库对比");
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(settings.getHeadColor());
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Two columns on tablets, one otherwise.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new UpdateCheckAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItems(updateItems);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new UpdateCheckAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(GoogleAppUpdateCheckActivity.this, GoogleAppDetailActivity.class);
                // The detail screen receives the installed package name as app_id.
                intent.putExtra("app_id", updateItems.get(position).installed.packageName);
                startActivity(intent);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulls during a running scan or request are ignored.
                if (!loading)
                    refresh();
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefresh.setColorSchemeColors(settings.getHeadColor());
                showUpdates();

            }
        };
        // The first scan starts as soon as the views are ready.
        refresh();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
