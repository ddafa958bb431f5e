package com.wellanix.Module.AppUpdateModule;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class FileDownloadManager {

    private static FileDownloadManager instance;
    private final Context context;
    private final DownloadManager dm;

    private FileDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadManager(context);
        }
        return instance;
    }

    public DownloadManager getDm() {
        return dm;
    }

    /**
     * Enqueues the download into the app's own external files dir, which needs no storage permission.
     *
     * @return the download id
     */
    public long startDownload(String url, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + ".apk");
        return dm.enqueue(request);
    }

    /**
     * @return the DownloadManager status of the download, or -1 when it is unknown
     */
    public int getDownloadStatus(long downloadId) {
        int status = -1;
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c != null) {
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            c.close();
        }
        return status;
    }

    /**
     * @return the local file:// Uri of the download, or null before it has one; callers check its status first
     */
    public Uri getDownloadUri(long downloadId) {
        Uri uri = null;
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c != null) {
            if (c.moveToFirst()) {
                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    uri = Uri.parse(localUri);
                }
            }
            c.close();
        }
        return uri;
    }
}
