/*
 * Keeps extra resource files in the app's files directory in step with a list from the server. The
 * "ExtraFiles" preferences map each item's name to its MD5, and that MD5 is also its file name on
 * disk. refreshList fetches the list, drops entries the server no longer lists and fills the
 * static pendingFiles queue. downloadAll then drains that queue one file at a time and records
 * each finished file.
 */
package com.meldemex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldemex.ApiClient;
import com.meldemex.FileUtils;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.index.ExtraResourcesReceiveModel;
import com.meldemex.API.index.ResourcesFileItem;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import okhttp3.Response;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 辅助资源文件管理器
 */

public class ExtraFileManager {
    SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * Static, so the queue that refreshList fills on one instance is the one downloadAll and
     * totalSize see on any other.
     */
    static final ArrayList<ResourcesFileItem> pendingFiles = new ArrayList<>();

    public ExtraFileManager(Context context) {
        editor = context.getSharedPreferences("ExtraFiles", Context.MODE_PRIVATE).edit();
        prefs = context.getSharedPreferences("ExtraFiles", Context.MODE_PRIVATE);
        // Every path here is built from filesDirPath, so it is initialised before any other method
        // on this instance runs.
        if (FileUtils.filesDirPath == null) {
            FileUtils.init(context);
        }
    }

    private void downloadNext(DownloadCallback callback) {
        // 取出下一个下载任务
        ResourcesFileItem item = pendingFiles.get(0);
        pendingFiles.remove(0);
        callback.setCompletedCount(callback.getCompletedCount() + 1);
        callback.setCurrentItem(item);
        // The file is saved under its MD5, the same value later stored for its name, so the
        // getters find it.
        callback.setDestFileName(item.getMd5());

        //开始下载
        OkGo.get(ApiClient.buildUrl("index/getExtraResource") + "&filename=" + item.getName()).execute(callback);
    }

    private void removeStaleEntries(ArrayList<ResourcesFileItem> serverFiles) {
        //遍历已经存储的表，删除已经不存在的文件信息
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Any stored name missing from the server list loses both its entry and its file.
            if (!isListed(entry.getKey(), serverFiles)) {
                Log.d("ExtraResource", "remove error file:" + entry.getKey());
                deleteEntry(entry.getKey());
            }
        }
    }

    private boolean isListed(String key, ArrayList<ResourcesFileItem> list) {
        for (ResourcesFileItem item : list) {
            if (item.getName().equals(key))
                return true;
        }
        return false;
    }

    private void deleteEntry(String key) {
        String filePathName = prefs.getString(key, "");
        if (!filePathName.equals("")) {
            File oldfile = new File(FileUtils.filesDirPath + "/" + filePathName);
            if (oldfile.exists()) {
                oldfile.delete();
            }
        }

        editor.remove(key);
        editor.commit();
    }

    public long totalSize() {
        // Sums getSize over the queue, so the result is 0 before refreshList fills the queue or
        // after a download run empties it.
        long totalSize = 0;
        for (ResourcesFileItem item : pendingFiles) {
            totalSize += item.getSize();
        }
        return totalSize;
    }

    public void pruneMissingFiles(RefreshListener listener) {
        // Drops each entry whose file is gone from disk, so the next refreshList sees those names
        // as missing and queues them again.
        Map<String, ?> storedItems = prefs.getAll();
        int missingFiles = 0;

        for (String key : storedItems.keySet()) {
            File file = new File(FileUtils.filesDirPath + "/" + storedItems.get(key));
            if (!file.exists()) {
                missingFiles++;
                editor.remove(key);
                editor.commit();
            }
        }

        // Reports false with the number of removed entries, or true with the number of entries
        // checked when none were missing.
        if (missingFiles != 0) {
            listener.onResult(false, missingFiles);
        } else {
            listener.onResult(true, storedItems.size());
        }
    }

    public void downloadAll(DownloadListener listener) {
        // With nothing queued the listener completes at once and no request is made.
        if (pendingFiles.size() == 0) {
            listener.onComplete();
            return;
        }

        final int total = pendingFiles.size();
        // One callback object serves the whole run. downloadNext updates its current item and
        // counters before each request, and its response handler starts the next request, so
        // downloads run strictly one after another.
        DownloadCallback callback = new DownloadCallback() {

            @Override
            public void forwardResponse(boolean isFromCache, File data, Request request, Response response) {

                if (data.exists()) {
                    //记录已下载的文件MD5
                    editor.putString(getCurrentItem().getName(), getCurrentItem().getMd5());
                    editor.commit();
                    //下一个
                    if (pendingFiles.size() > 0) {
                        downloadNext(this);
                    } else {  //下载完成
                        listener.onComplete();
                    }
                }
            }

            @Override
            public void downloadProgress(long finishBytes, long totalBytes, float percent, long speed) {
                // percent covers only the current file; totalCount and completedCount let the
                // listener place it within the whole run.
                listener.onProgress(getTotalCount(), getCompletedCount(), getCurrentItem(), percent);
            }
        };

        callback.setDestFileDir(FileUtils.filesDirPath + "/");// 此方法使用本地存储接收。
        callback.setTotalCount(total);
        downloadNext(callback);
    }

    public boolean isDownloaded(String key) {
        // A name counts as downloaded only when it has an entry and the file that entry names
        // exists.
        if (!prefs.contains(key))
            return false;
        File file = new File(FileUtils.filesDirPath + "/" + prefs.getString(key, ""));
        return file.exists();
    }

    public boolean allDownloaded(String[] keys) {
        // Stops at the first key that is not downloaded; an empty array gives true.
        for (String key : keys) {
            if (!isDownloaded(key)) {
                Log.d("DEBUG", "checkFilesExists: " + FileUtils.filesDirPath + "/" + prefs.getString(key, ""));
                return false;
            }
        }
        return true;
    }

    public File getFile(String key) {
        if (isDownloaded(key)) {
            return new File(FileUtils.filesDirPath + "/" + prefs.getString(key, ""));
        }
        return null;
    }

    public void refreshList(RefreshListener listener) {
        ApiClient.getInstance().getExtraResourcesList(new CallBack() {
            @Override
            public void onCache() {

            }

            public void handleResult(ExtraResourcesReceiveModel model) {
                if (model.isSuccess()) {
                    // Runs before the queue is rebuilt, so files the server dropped are deleted on
                    // every successful refresh.
                    removeStaleEntries(model.getData().getResourcesFileItems());

                    ArrayList<ResourcesFileItem> list = model.getData().getResourcesFileItems();
                    pendingFiles.clear();
                    StringBuilder  optimizationInfo = new StringBuilder("DIY指南\n文件名:描述[真实名称]\n如果替换文件后发生错误请直接删除错误的文件\n然后运行一次萌萌安卓,会自己重新下载修复\n");
                    for (ResourcesFileItem item : list) {
                        // Each line of list.txt reads MD5:description[filename], which maps
                        // on-disk names back to the real ones.
                        optimizationInfo.append(item.getMd5()).append(":").append(item.getDescription())
                                .append("[").append(item.getFilename()).append("]").append("\n");
                        // Only a missing entry queues an item; a name that is already recorded is
                        // not checked against its MD5 here.
                        if (!prefs.contains(item.getName())) {
                            pendingFiles.add(item);
                        }
                    }
                    //存个信息
                    FileUtils.writeFile(optimizationInfo.toString().getBytes(), FileUtils.filesDirPath, "list.txt");
                    if (pendingFiles.size() == 0) {
                        //全部文件已存在
                        listener.onResult(true, list.size());
                    } else {
                        //发现文件改变
                        listener.onResult(false, pendingFiles.size());
                    }
                } else {
                    listener.onError();
                }
            }

            @Override
            public void onError(Response response, Exception e) {
                listener.onError();
            }

            @Override
            public void onResponse(RootReceiveModel model) {
                handleResult((ExtraResourcesReceiveModel) model);
            }

        });
    }

    public File[] getFiles(String[] keys) {
        File[] files = new File[keys.length];
        for (int i = 0; i < keys.length; i++)
            files[i] = getFile(keys[i]);
        return files;
    }

    public interface RefreshListener {
        void onResult(boolean allPresent, int count);

        void onError();
    }

    public interface DownloadListener {
        void onProgress(int totalCount, int completedCount, ResourcesFileItem item, float percent);

        void onComplete();
    }

    /**
     * Carries the per-run state that downloadAll needs: the item being fetched, plus the total and
     * completed counts that progress reports read.
     */
    public class DownloadCallback extends FileCallback {

        public int getCompletedCount() {
            return completedCount;
        }

        public void setCompletedCount(int completedCount) {
            this.completedCount = completedCount;
        }

        int totalCount = 0;
        int completedCount = 0;

        public void setCurrentItem(ResourcesFileItem currentItem) {
            this.currentItem = currentItem;
        }

        private FileCallback delegate;

        private ResourcesFileItem currentItem;

        public void forwardResponse(boolean isFromCache, File file, Request request, Response response) {
            delegate.onResponse(isFromCache, file, request, response);
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public ResourcesFileItem getCurrentItem() {
            return currentItem;
        }


        @Override
        public void downloadProgress(long finishBytes, long totalBytes, float percent, long speed) {
            super.downloadProgress(finishBytes, totalBytes, percent, speed);
        }

        @Override
        public void onResponse(boolean isFromCache, Object body, Request httpRequest, Response httpResponse) {
            // Casts the body to File and routes it through forwardResponse, which the subclass in
            // downloadAll overrides to record files and chain downloads.
            forwardResponse(isFromCache, (File) body, httpRequest, httpResponse);
        }
    }
}
