/*
 * Fetches float-menu icons into the "float" folder of the cache dir. Each file is named by the hex
 * hashCode of its URL, and FloatManager later decodes from the same getCacheFile path. The
 * constructor queues one task on the shared cached pool. That task downloads each missing file in
 * list order, then calls onFinish on the pool thread, not the main thread. Failed downloads are
 * logged and skipped, so onFinish still fires when some icons are missing.
 */
package com.dalvibex.international.sdk.floatview;

import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FloatImageDownload {

    public interface OnDownLoadFinishBack {
        void onFinish();
    }

    /**
     * Creating the object starts the work; the instance itself holds no state.
     */
    public FloatImageDownload(final List<String> urls, final OnDownLoadFinishBack back) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // Existing files are skipped, so a URL fetched once is not fetched again, even
                    // if the content behind it changes.
                    File file = getCacheFile(url);
                    if (!file.exists()) {
                        download(url, file);
                    }
                }
                back.onFinish();
            }
        });
    }

    public static File getCacheFile(String url) {
        File dir = new File(AppUtils.getContext().getCacheDir(), "float");
        dir.mkdirs();
        // The name is the hex of String.hashCode. For example, a hash of 255 gives "ff", and a
        // negative hash gives eight hex digits.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    // Written to a .tmp file first so a broken download never counts as cached.
    private static void download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // The 10-second read timeout applies to each wait for data, not to the whole download.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw an IOException, so error bodies are
            // never written to the cache.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Runs whether the copy finished or threw, so the connection is released on both
                // paths.
                conn.disconnect();
            }
            tmp.renameTo(file);
        } catch (IOException e) {
            LogUtil.e("float icon download failed: " + url + " " + e);
            tmp.delete();
        }
    }
}
