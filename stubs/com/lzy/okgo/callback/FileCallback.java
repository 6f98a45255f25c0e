// Stand-in for the unpublished OkGo fork's FileCallback: saves the body to destDir/destName, reporting progress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback {
    private String destFileDir;
    private String destFileName;

    public FileCallback() {
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void setDestFileDir(String destFileDir) {
        this.destFileDir = destFileDir;
    }

    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        // This stub has no fallback: OkGo picks a download folder and takes a file name from the
        // response when none is set, but here both fields are used as given.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long start = System.currentTimeMillis(), last = 0, current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - last >= 200 || current == total) {
                    last = now;
                    final long size = current, speed = current * 1000 / Math.max(1, now - start);
                    OkGo.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(size, total, total > 0 ? (float) size / total : 0, speed);
                        }
                    });
                }
            }
        }
        return file;
    }
}
