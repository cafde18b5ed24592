package com.garravio.map;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;




import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Base of the 更多 tab's tool tests whose screens call the stand-in web service, and their shared steps. */
public abstract class ToolsTest extends CellServerTest {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the screens' threads post their results there). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the action and leaves the screen, then waits for the threads the action started and runs what they posted. */
    static void leaveDuring(ActivityController<?> screen, Runnable action) throws InterruptedException {
        ShadowAlertDialog.reset();
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        action.run();
        screen.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest AlertDialog, or null. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Clicks the view and waits for the alert dialog (not a progress dialog) it leads to; returns its message. */
    static String dialogAfter(View view) throws InterruptedException {
        ShadowAlertDialog.reset();
        view.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    /** Picks the entry of the menu that the title bar's image action opens (a MaterialDialog list). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void menu(Activity activity, int titleBar, String entry) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(titleBar)).getChildAt(2)).getChildAt(0).performClick();
        RecyclerView list = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            if (((TextView) row.itemView).getText().toString().equals(entry)) {
                row.itemView.performClick();
                return;
            }
        }
        fail("no menu entry " + entry);
    }

    /** A picture file (png or jpg by the name): a bright square on a dark ground. */
    static File picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++) image.setRGB(x, y, x > 16 && x < 48 && y > 8 && y < 40 ? 0xF0E0D0 : 0x202840);
        File file = new File(Files.createTempDirectory("pictures").toFile(), name);
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** Answers the gallery pick the click started with the picture file, as the media store would. */
    static void pick(Activity activity, int button, File picture) {
        activity.findViewById(button).performClick();
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.getName().hashCode());
        Robolectric.buildContentProvider(Pictures.class).create("media");
        Pictures.path = picture.getPath();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The media store: every picture's DATA column is the last picked file. */
    public static class Pictures extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
