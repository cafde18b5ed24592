package com.garravio.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class ClassFragmentMeTest {
    private static final String IMEI = "860000000000001";

    /** The tab hosted as the main screen hosts it, after the splash screen stored the account (expiry as a bare date). */
    private static FragmentActivity host(boolean authed, boolean vip) {
        ToolsTest.prefs(RuntimeEnvironment.getApplication()).edit().putString("cSpImei", IMEI).putString("cOvertime", "2030-01-01")
                .putString("cVipOvertime", "2030-01-01").putString("cServertime", "2025-01-01 00:00:00")
                .putBoolean("cIsAuthed", authed).putBoolean("cIsVip", vip).putBoolean("cAndroidIsShowChatGPT", true).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassFragmentMe()).commitNow();
        return activity;
    }

    private static String opened(FragmentActivity activity, int view) {
        activity.findViewById(view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** Clicks the entry and then the action of the dialog it shows. */
    private static String openedFromDialog(FragmentActivity activity, int entry, int action) {
        activity.findViewById(entry).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(action).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        FragmentActivity activity = host(false, false);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 1, 1));
        SuperTextView top = activity.findViewById(R.id.superTextView_aboutme_topInfo);
        assertEquals(IMEI, top.getLeftTopString());
        assertEquals("非实名用户(" + days + "天后过期)", top.getLeftBottomString());
        Object[][] entries = {
                {R.id.superTextView_aboutme_renXiangBiDui, ClassRenLianBiDui.class},
                {R.id.superTextView_aboutme_iamgeAboutPhoneStatus, ClassPhoneStatusSearch.class},
                {R.id.superTextView_aboutme_imageAboutMeChatGPT, ClassChatGPT.class},
                {R.id.superTextView_aboutme_face_image_fix, ClassFaceImageFix.class},
                {R.id.superTextView_aboutme_imageAboutMeLagLng, ClassMapofLatLngBaidu.class},
                {R.id.superTextView_aboutme_onlyCid, ClassCellSearchByProAndCityAndCid.class},
                {R.id.superTextView_aboutme_phone4600, ClassTac4600.class},
                {R.id.superTextView_aboutme_imgECGI, ClassTacEcgi.class},
                {R.id.superTextView_aboutme_tg_username, ClassTelegramUsername.class},
                {R.id.superTextView_aboutme_whatsapp, WhatsApp.class}};
        for (Object[] e : entries) assertEquals(((Class<?>) e[1]).getName(), opened(activity, (Integer) e[0]));
        assertEquals(ClassPhoneNameCheck.class.getName(), openedFromDialog(activity,
                R.id.superTextView_aboutme_imageAboutPhoneNameCheck, R.id.actionPhoneNameTwoFactor));
        assertEquals(ClassPhoneNameIdcardCheck.class.getName(), openedFromDialog(activity,
                R.id.superTextView_aboutme_imageAboutPhoneNameCheck, R.id.actionPhoneNameThreeFactor));
        assertEquals(DouYinInfoActivity.class.getName(), openedFromDialog(activity,
                R.id.superTextView_aboutme_imageAboutMeDouyin, R.id.actionOpenDouyinExtractor));
        for (int hidden : new int[]{R.id.superTextView_aboutme_phone4600, R.id.superTextView_aboutme_imgECGI,
                R.id.superTextView_aboutme_tg_nickname, R.id.superTextView_aboutme_groupname_username, R.id.superTextView_aboutme_update})
            assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    @Test
    public void accountDialogsFollowTheStoredAccount() {
        FragmentActivity activity = host(true, false);
        SuperTextView top = activity.findViewById(R.id.superTextView_aboutme_topInfo);
        assertEquals("实名用户(普通权限)", top.getLeftBottomString());
        assertEquals("未激活", top.getRightString());
        top.performClick();
        assertEquals("实名普通用户", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvVipDialogStatus)).getText().toString());
        assertEquals(ClassVipBuyGuide.class.getName(), openedFromDialog(activity, R.id.superTextView_aboutme_topInfo, R.id.actionActivateVip));
        assertEquals(activity.getString(R.string.sAuthUserRealNameURLConfig) + "?userid=" + IMEI,
                openedFromDialog(activity, R.id.superTextView_aboutme_imageAboutMeAuth, R.id.actionAuthorizeOther));

        activity = host(false, true);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 1, 1));
        assertEquals("VIP权限 (" + days + " 天)", ((SuperTextView) activity.findViewById(R.id.superTextView_aboutme_topInfo)).getLeftBottomString());
        // only a real-name user may authorise others
        activity.findViewById(R.id.superTextView_aboutme_imageAboutMeAuth).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.actionAuthorizeOther).performClick();
        assertEquals("本人完成实名认证后，才能为他人授权", ToolsTest.toast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void asksForARestartOnTheFirstRunAndHidesTheChecksTheServerTurnsOff() {
        ToolsTest.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("cAndroidIsShowPhoneStatus", false)
                .putBoolean("cAndroidIsShowPhoneNameCheck", false).putBoolean("cAndroidIsShowChatGPT", false).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassFragmentMe()).commitNow();
        assertEquals("APP初次运行时需重启一次，点击确定后将自动关闭", ToolsTest.dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.superTextView_aboutme_iamgeAboutPhoneStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.superTextView_aboutme_imageAboutPhoneNameCheck).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.superTextView_aboutme_imageAboutMeChatGPT).getVisibility());
    }
}
