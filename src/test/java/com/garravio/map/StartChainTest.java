package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/** The start: consent, splash, feature intro, binding, and the account check against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartChainTest {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private static final String IMEI = "860000000000001", PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebService server;

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private SharedPreferences prefs() {
        return ToolsTest.prefs(app);
    }

    /** A device that agreed, saw the intro and was bound earlier. */
    private void bound() {
        prefs().edit().putBoolean("cSpIsAgreeLaw", true).putBoolean("cSpFeatureIntroShown", true)
                .putBoolean("cSpIsActive", true).putString("cSpImei", IMEI).putString("cSpPhone", PHONE).commit();
    }

    /** The next screen the activity started, past permission requests. */
    private static String next(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) return i.getComponent().getClassName();
        return null;
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The message of the latest binding notice (ModernBindingDialogs), or null. */
    private static String notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt_binding_dialog_message);
        return t == null ? null : t.getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newDeviceGoesFromConsentThroughIntroToBinding() {
        ClassShowLoginPicture splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        assertTrue(splash.isFinishing());
        assertEquals(law_choose.class.getName(), next(splash));

        law_choose law = Robolectric.setupActivity(law_choose.class);
        click(law, R.id.btnLawAgree);
        assertTrue(prefs().getBoolean("cSpIsAgreeLaw", false));
        assertEquals(ClassShowLoginPicture.class.getName(), next(law));

        splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        assertEquals("版本 1.0 · © 2026 布谷鸟",
                ((TextView) splash.findViewById(R.id.txtShowLoginPictureSoftVersion)).getText().toString());
        ShadowActivity.IntentForResult intro = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ClassFeatureIntro.class.getName(), intro.intent.getComponent().getClassName());
        shadowOf(splash).receiveResult(intro.intent, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("cSpFeatureIntroShown", false));
        assertEquals(ImeiBind.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(splash.getExternalFilesDir("") + "/mac.db", null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery("select company from tMac where mac=?", new String[]{"00:1B:63"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Apple, Inc.", c.getString(0));
        }

        ImeiBind bind = Robolectric.setupActivity(ImeiBind.class);
        EditText id = bind.findViewById(R.id.txt_Imei_Bind_input);
        assertEquals(new ClassPublicFunction().getImeiOrUdid(bind), id.getText().toString());
        id.setText(IMEI);
        click(bind, R.id.btnImeiBind);
        Intent step2 = shadowOf(bind).getNextStartedActivity();
        assertEquals(phone_imei_bind.class.getName(), step2.getComponent().getClassName());
        assertEquals(IMEI, step2.getStringExtra("imei"));
    }

    @Test
    public void bindingThroughTheServerEndsInTheExpiredNotice() throws Exception {
        server = WebService.start(443);
        phone_imei_bind a = Robolectric.buildActivity(phone_imei_bind.class,
                new Intent(app, phone_imei_bind.class).putExtra("imei", IMEI)).setup().get();
        assertEquals("已验证设备：•••• 0001", ((TextView) a.findViewById(R.id.txt_bind_imei_summary)).getText().toString());
        EditText phone = a.findViewById(R.id.txt_phone_Bind_input);
        phone.setText("12345");
        click(a, R.id.btnPhoneBind);
        assertEquals("手机号码格式不正确:12345", notice());

        phone.setText(PHONE);
        click(a, R.id.btnPhoneBind);
        ToolsTest.await(() -> notice() != null && notice().startsWith("软件已过期"));
        assertTrue(prefs().getBoolean("cSpIsActive", false));
        assertEquals(PHONE, prefs().getString("cSpPhone", ""));
        assertEquals(IMEI, prefs().getString("cSpImei", ""));
        assertFalse(prefs().getBoolean("cIsAuthed", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_binding_dialog_confirm).performClick();
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    @Test
    public void boundDeviceIsCheckedByTheServerAndSentToTheVipGuide() throws Exception {
        server = WebService.start(443);
        bound();
        ClassShowLoginPicture splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        ToolsTest.await(() -> alert() != null);
        assertEquals("抱歉，请购买VIP后继续使用\nIMEI: " + IMEI, alert());
        assertEquals("1900-01-01 00:00:00", prefs().getString("cOvertime", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ClassVipBuyGuide.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineTheCachedExpiryDecides() throws Exception {
        bound();
        prefs().edit().putString("cOvertime", "2030-01-01 00:00:00").commit();
        ClassShowLoginPicture splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        ToolsTest.await(splash::isFinishing);
        assertEquals(ClassCuckooWeixinNavi.class.getName(), next(splash));

        prefs().edit().putString("cOvertime", "").commit();
        splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        ToolsTest.await(() -> alert() != null);
        assertTrue(alert().startsWith("抱歉，请购买VIP后继续使用"));
        assertNull(next(splash));
    }

    @Test
    public void refusalsStopTheStart() {
        law_choose law = Robolectric.setupActivity(law_choose.class);
        click(law, R.id.btnLawDisAgree);
        assertFalse(prefs().getBoolean("cSpIsAgreeLaw", true));
        assertTrue(law.isFinishing());

        shadowOf(app).denyPermissions(PERMISSIONS);
        law = Robolectric.setupActivity(law_choose.class);
        click(law, R.id.btnLawAgree);
        law.onRequestPermissionsResult(2001, PERMISSIONS, new int[PERMISSIONS.length]);
        assertEquals("请先授权全部权限后继续", ShadowToast.getTextOfLatestToast());
        assertNull(next(law));

        ClassShowLoginPicture splash = Robolectric.setupActivity(ClassShowLoginPicture.class);
        assertEquals(ClassFeatureIntro.class.getName(), next(splash));
        shadowOf(splash).receiveResult(new Intent(splash, ClassFeatureIntro.class), Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertNull(next(splash));
    }

    @Test
    public void registrationScreenShowsTheServersRefusal() throws Exception {
        server = WebService.start(443);
        ClassIntroQQorPhone a = Robolectric.setupActivity(ClassIntroQQorPhone.class);
        EditText phone = a.findViewById(R.id.txtIntroQQorPhone);
        phone.setText("12345");
        click(a, R.id.btnReg);
        assertEquals("为确保安全，我们将记录您每次的查询日志。请输入您的真实手机号码!", alert());

        phone.setText(PHONE);
        click(a, R.id.btnReg);
        ToolsTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("错误"));
        assertTrue(prefs().getBoolean("bIsFirstRun", true));
        assertNull(next(a));
    }
}
