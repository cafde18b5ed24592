package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DouYinInfoActivityTest {

    @Test
    public void downloadsAVideoTheParserPageOffersUnderItsGivenNameAndPlaysIt() throws Exception {
        // the public Downloads folder lies in the device's external storage, as FileProvider's external-path expects
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        site.createContext("/", ex -> {
            byte[] video = "video bytes".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        site.start();
        try {
            ActivityController<DouYinInfoActivity> screen = Robolectric.buildActivity(DouYinInfoActivity.class).setup();
            DouYinInfoActivity activity = screen.get();
            WebView web = activity.findViewById(R.id.wv_browser);
            assertEquals(activity.getString(R.string.sDouYinURLConfig), shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:" + site.getAddress().getPort() + "/v/123?sign=x",
                    "", "attachment; filename=\"clip.mp4\"; size=11", "video/mp4", 11);
            ToolsTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            File saved = new File(downloads, "clip.mp4");
            assertEquals("video bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            assertEquals("文件已保存到：\n" + saved.getAbsolutePath() + "\n\n请选择操作：", ToolsTest.dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("video/mp4", play.getType());
            assertEquals("com.garravio.map.fileprovider", play.getData().getAuthority());

            // a download that ends after the screen is left is saved and shows no dialog
            ToolsTest.leaveDuring(screen, () -> shadowOf(web).getDownloadListener().onDownloadStart("http://localhost:" + site.getAddress().getPort() + "/v/124",
                    "", "attachment; filename=\"later.mp4\"", "video/mp4", 11));
            assertEquals("video bytes", new String(Files.readAllBytes(new File(downloads, "later.mp4").toPath()), StandardCharsets.UTF_8));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            site.stop(0);
        }
    }
}
