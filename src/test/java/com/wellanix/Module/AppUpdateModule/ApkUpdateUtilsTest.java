package com.wellanix.Module.AppUpdateModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * One download's life, in order: the updater keeps its download id in static state, as in the app's
 * one process.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

    /** Puts an APK where the download went, and marks the download successful. */
    private void complete(long id, String apk) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.copy(Paths.get(System.getProperty(apk)), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void expectInstaller() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadsAndInstallsOnlyANewerApkRestartingAFailedDownload() throws Exception {
        String url = "https://updates.example/app.apk";
        ApkUpdateUtils.download_no_store(app, url, "update");
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());

        // An APK no newer than the app is not installed.
        complete(0, "resourceApk");
        assertNull(shadowOf(app).getNextStartedActivity());
        ApkUpdateUtils.download_no_store(app, url, "update");
        assertEquals("文件已安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A failed download is removed and started again.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        ApkUpdateUtils.download_no_store(app, url, "update-2");
        assertEquals("下载失败,重新开始下载", ShadowToast.getTextOfLatestToast());
        assertNull(downloads.getRequest(0));
        assertEquals(url, shadowOf(downloads.getRequest(1)).getUri().toString());

        // Its completion hands the newer APK to the installer, and so does a later call.
        complete(1, "updateApk");
        expectInstaller();
        ApkUpdateUtils.download_no_store(app, url, "update-2");
        assertEquals("开始安装", ShadowToast.getTextOfLatestToast());
        expectInstaller();
    }
}
