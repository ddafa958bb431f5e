/*
 * Downloads an updated APK with the system DownloadManager and offers it for installation when it
 * is a newer build of the running app. download_no_store is the entry point: it sets the shared
 * static context and DownloadManager, then acts on the state of the download remembered in
 * downLoadId, either installing it, reporting its progress, or (re)starting it through start().
 * start() records the new id, registers the completion receiver and begins a repeating status poll
 * on the handler. On completion the receiver installs the file only if the id matches and
 * compare() approves it. download_no_store must run before anything else, because the receiver and
 * queryState read myContext and downloadManager.
 */
package com.wellanix.Module.AppUpdateModule;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ApkUpdateUtils {

    /**
     * Built once in the static block and reused, so each call to start() registers this same
     * instance again.
     */
    private static BroadcastReceiver receiver;
    /**
     * -1 means no download has been started in this process. It is reset to -1 before a restart
     * after a failure. download_no_store reads only this field, not the copy that start() saves.
     */
    private static long downLoadId = -1;
    /**
     * Key under which start() saves the id through SpUtils; this class only writes it.
     */
    private static final String KEY_DOWNLOAD_ID = "downloadId";

    //繁忙时刻的查询类
    private static QueryRunnable runnable;

    /**
     * Assigned in download_no_store; queryState uses it, so polling depends on that call having
     * happened first.
     */
    private static DownloadManager downloadManager;
    /**
     * Last context passed to download_no_store. The receiver uses it instead of its own context
     * argument to reach DownloadManager and to launch the installer.
     */
    private static Context myContext;
    /**
     * Used only to schedule QueryRunnable; handleMessage adds nothing beyond the default.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //查询间隔
    private static int step = 1000;

    //广播监听下载完成
    static {

         // A single shared instance, so stopQuery can remove exactly the callbacks that were
         // posted.
         runnable = new QueryRunnable();

         receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager downloadManager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // Defaults to 0 when the extra is absent, which never equals an id of -1 or a
                    // real stored id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // An empty result skips straight to closing the cursor.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            FileDownloadManager mfdm = FileDownloadManager.getInstance(myContext);
                            Uri mUri = mfdm.getDownloadUri(downloadId);

                            // Installs only for this class's own download, with a known URI and a
                            // strictly newer APK of this same package. For example, installed
                            // versionCode 5 and APK 6 installs, while APK 5 does nothing.
                            if (downloadId == downLoadId && mUri != null
                                    && compare(getApkInfo(myContext, mUri.getPath()), myContext)) {
                                startInstall(myContext, mUri);
                            }
                        }
                    }
                    c.close();
                    // start() registers again for the next download.
                    if (downloadId == downLoadId) {
                        // Completion broadcasts for other downloads leave the receiver registered.
                        context.unregisterReceiver(this);
                    }
                }

            }

        };

    }


    /**
     * 下载的方法，外部只需要调用此静态方法即可，传入上下文，下载路径，以及下载文件名称
     *
     * @param context
     * @param url
     * @param title
     */
    public static void download_no_store(Context context, String url, String title )
    {
        myContext = context;
        downloadManager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // A remembered id means an earlier call started a download, so its current status decides
        // what happens.
        if (downLoadId != -1) {
            FileDownloadManager fdm = FileDownloadManager.getInstance(context);
            int status = fdm.getDownloadStatus(downLoadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // The download is finished, so the repeating status poll is no longer needed.
                stopQuery();
                Uri uri = fdm.getDownloadUri(downLoadId);
                if (uri != null) {
                    if (compare(getApkInfo(myContext, uri.getPath()), context)) {
                        Toast.makeText(myContext, "开始安装", Toast.LENGTH_SHORT).show();
                        startInstall(myContext, uri);
                    } else {
                        Toast.makeText(myContext, "文件已安装", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (status == DownloadManager.STATUS_PENDING) {
                Toast.makeText(myContext, "准备下载...", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Toast.makeText(myContext, "文件下载中...", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_PAUSED) {
                Toast.makeText(myContext, "下载暂停", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_FAILED) {
                Toast.makeText(myContext, "下载失败,重新开始下载", Toast.LENGTH_SHORT).show();
                // Drops the failed entry before starting over, so the new id from start() replaces
                // it.
                fdm.getDm().remove(downLoadId);
                downLoadId = -1;
                start(myContext, url, title);

            } else {
                // Any status not handled above is shown as its raw numeric code.
                Toast.makeText(myContext, "下载状态码：" + status, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(myContext, "开始下载", Toast.LENGTH_SHORT).show();
            start(myContext, url, title);
        }
    }

    /**
     * 开始下载
     *
     * @param context
     * @param url
     * @param title
     */
    private static void start(Context context, String url, String title) {
        long id = FileDownloadManager.getInstance(context).startDownload(url, title, "下载完成后点击打开");
        downLoadId = id;
        // 注册BroadcastReceiver
        IntentFilter intFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered with myContext, the same context the receiver later unregisters from.
        myContext.registerReceiver(receiver, intFilter);

        // Polling starts for any id other than 0 and repeats every step milliseconds.
        startQuery(downLoadId);


        // The id is saved, but only the static field is read back in this class.
        SpUtils.getInstance(context).putLong(KEY_DOWNLOAD_ID, id);
    }


    /**
     * 安装下载的文件
     *
     * @param context
     * @param uri
     */
    public static void startInstall(Context context, Uri uri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        // The APK MIME type routes the view intent to the system package installer.
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required when context is not an Activity, because starting an activity from such a
        // context needs a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    /**
     * 获取apk程序信息[packageName,versionName...]
     *
     * @param context Context
     * @param path    apk path
     */
    private static PackageInfo getApkInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed, which compare treats as "do not install".
        return pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
    }


    /**
     * 比较版本
     *
     * @param apkInfo apk file's package info
     * @return
     */
    private static boolean compare(PackageInfo apkInfo, Context context) {
        if (apkInfo == null) {
            return false;
        }
        String localPackage = context.getPackageName();
        // An APK for a different package is never installed.
        if (apkInfo.packageName.equals(localPackage)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(localPackage, 0);
                // Strictly greater, so an equal versionCode returns false.
                if (apkInfo.versionCode > packageInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The error falls through to false.
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     *查询
     *
     * @param downID
     */
    private static void queryState(long downID) {
        // A null cursor or an empty result ends the check without any action.
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downID));
        if (c == null) {

        } else {
            if (!c.moveToFirst()) {
                c.close();
                return;
            }

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                    break;
            }
            c.close();
        }
    }

    /**
     * Each run re-posts itself after step milliseconds, so polling continues until stopQuery
     * removes it.
     */
    private static class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState(downLoadId);
            handler.postDelayed(runnable, step);
        }
    }

    private static void startQuery(long downloadId) {
        if (downloadId != 0) {
            handler.postDelayed(runnable, step);
        }
    }

    private static void stopQuery() {
        handler.removeCallbacks(runnable);
    }


}
