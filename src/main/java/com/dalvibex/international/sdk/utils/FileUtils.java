/*
 * Saves a bitmap into the device gallery and queues file downloads through the system
 * DownloadManager. saveImage writes a PNG under the public DCIM directory and hands it to
 * MediaStore and the media scanner. It then deletes the written file, shows a success toast and
 * recycles the bitmap. download enqueues a URL in the public Downloads directory under a
 * timestamped name and records the returned id in SpUtil as a boolean flag. Both methods take
 * their Context from AppUtils and report failures only through a stack trace, a log line or a
 * toast.
 */
package com.dalvibex.international.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Resolved once, when the class is loaded, not on each save.
     */
    private static String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * 截图保存，
     *
     * @param bitmap
     */
    public static void saveImage(Bitmap bitmap) {
        File dirFile = new File(imgPath);
        Context context = AppUtils.getContext();
        if (!dirFile.exists()) { //判断文件夹是否存在,如果不存在就创建
            dirFile.mkdirs();
        }
        // The file name is the current time in milliseconds, which also becomes the MediaStore
        // title below.
        String tempName = String.valueOf(System.currentTimeMillis()) + ".png";
        try {
            File myFile = new File(dirFile, tempName);
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(myFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            MediaStore.Images.Media.insertImage(context.getContentResolver(), myFile.getAbsolutePath(), tempName, null);
            // 扫描文件
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myFile));
            context.sendBroadcast(scanFileIntent);
            // The DCIM file is removed once MediaStore and the scanner have been given its path.
            myFile.delete();
            ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_toast_screen_shot_ok")));
            // The bitmap is recycled only on success, so the caller must not draw it again
            // afterwards. After a failure it is left untouched.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void download(String Url) {
        try {
            DownloadManager dManager = (DownloadManager) AppUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The name is epoch seconds, "_" and the text after the last "/". For
            // ".../files/game.apk" that is "<seconds>_game.apk". With no "/" in the URL,
            // lastIndexOf gives -1, so the whole URL is used.
            String file_name = (System.currentTimeMillis() / 1000) + "_" + Url.substring(Url.lastIndexOf("/") + 1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_name);
            request.setDescription(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_download")));//下载框知道的显示
            // The MIME type is set to the Android package type whatever the URL points at.
            request.setMimeType("application/vnd.android.package-archive");
            request.setVisibleInDownloadsUi(true);
            // If the system gives no DownloadManager, the id stays 0 and "0" is still stored
            // below.
            long downloadId = 0;
            if (dManager != null) {
                downloadId = dManager.enqueue(request);
            }
            // The key is the id as decimal text with the value true, so id 42 is stored under
            // "42".
            SpUtil.put(downloadId + "", true);
        } catch (Exception e) {
            LogUtil.i("download error: " + e.getMessage());
            ToastUtil.showShort(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_download_error")));
        }
    }
}
