/*
 * Shows the privacy-policy text and stores the user's choice as the "cSpIsAgreeLaw" flag in the
 * "cuckooconfig" preferences. Agreeing stores true. If every startup permission is already held,
 * it moves on to ClassShowLoginPicture; otherwise it requests them under REQ_STARTUP_PERMISSION
 * and checks again in onRequestPermissionsResult. Declining stores false and closes the screen.
 * hasAllStartupPermissions is the one gate used both before and after the request, so the screen
 * only moves on once all the required permissions are granted.
 */
package com.garravio.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.xuexiang.xui.widget.toast.XToast;

import java.util.List;

public class law_choose extends AppCompatActivity {
    /** 启动权限申请的请求码 */
    private static final int REQ_STARTUP_PERMISSION = 2001;

    Button btnAgree, btnDisAgree;
    TextView txtLaw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_choose);

        txtLaw = (TextView)findViewById(R.id.txt_law_infos);
        // The body is the lblRegInfo resource string followed by fixed policy sections joined in
        // code, built once in onCreate.
        String strLogInfo = getString(R.string.lblRegInfo) +
                "\n\n一、信息保护原则\n" +
                "您的隐私非常重要，我们严格按照国家有关政策规定保护您的个人信息。为了让您更好地了解我们为保护您的信息所采取的步骤，我们制定了此隐私政策。它描述了我们从您那里收集的信息、使用方式以及保护措施。\n\n" +
                "请定期仔细阅读本政策。使用我们的应用程序或网站，即表示您同意受本政策约束。如有疑问，请通过 support@mail.example 与我们联系。\n\n" +
                "二、信息收集与使用\n" +
                "我们仅收集提供服务所必需的信息。基于您的授权，我们可能会收集和使用您的位置信息和设备信息。\n\n" +
                "未经您的授权同意，我们不会把信息共享给第三方或用于未经您授权的其他用途。我们不收集任何与应用程序所提供服务无关的信息。\n\n" +
                "三、您的信息权利\n" +
                "您可以访问、更新、删除上述信息或注销账号。请发送电子邮件至 support@mail.example，主题注明“注销”，正文包含您的设备信息和手机号，我们将在15日内删除并回复邮件。\n\n" +
                "四、权限用途\n" +
                "• 位置信息（ACCESS_FINE_LOCATION）：用于基站导航、基站数据库更新等。\n" +
                "• 电话状态（READ_PHONE_STATE）：用于读取信号强度及工程模式。\n" +
                "• 存储空间（WRITE_EXTERNAL_STORAGE）：用于存储工模日志和软件配置信息。\n" +
                "• 蓝牙扫描与连接（BLUETOOTH_SCAN / BLUETOOTH_CONNECT）：用于无人机扫描功能。\n\n" +
                "提示：本应用不会读取您的通讯录或通话记录。";
        txtLaw.setText(strLogInfo);

        btnAgree = (Button)findViewById(R.id.btnLawAgree);
        btnDisAgree = (Button)findViewById(R.id.btnLawDisAgree);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously, so it is stored before the permission
                // prompt or the next screen starts. The decline handler uses the same file and
                // key, so the last button tapped decides the stored value.
                SharedPreferences sp = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("cSpIsAgreeLaw", true);
                editor.commit();
                // When everything is already granted the system prompt is skipped. Otherwise the
                // outcome arrives later in onRequestPermissionsResult, not here.
                if (hasAllStartupPermissions()) {
                    continueAfterAgree();
                } else {
                    requestAllStartupPermissions();
                }
            }
        });
        btnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("cSpIsAgreeLaw", false);
                editor.commit();
                // Closes without starting another screen; the false flag stays stored.
                finish();
            }
        });
    }
    /**
     * Offers one confirm button that tries to open an autostart settings screen, with the target
     * component chosen from Build.MANUFACTURER.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        //下面这些代码可以跳转到设置中的自启动设置
                        Intent intent = new Intent();
                        String manufacturer = android.os.Build.MANUFACTURER;
                        if("xiaomi".equalsIgnoreCase(manufacturer)){
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        }else if("oppo".equalsIgnoreCase(manufacturer)){
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        }else if("vivo".equalsIgnoreCase(manufacturer)){
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        }else if("Letv".equalsIgnoreCase(manufacturer)){
                            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                        }else if("Honor".equalsIgnoreCase(manufacturer)){
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        }


                        // The activity is started only when at least one activity resolves, which
                        // avoids ActivityNotFoundException on devices without that settings
                        // screen. If nothing resolves, the tap just closes the dialog.
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if  (list.size() > 0) {
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    private boolean hasAllStartupPermissions() {
        // Bluetooth scan and connect only need granting from API 31, so below that needBt stays
        // false. On 31 and above it is true when either one is missing.
        boolean needBt = android.os.Build.VERSION.SDK_INT >= 31
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED);
        // All five base permissions must be granted and needBt must be false. For example, on API
        // 30 with all five granted the result is true whatever the Bluetooth state.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && !needBt;
    }

    private void requestAllStartupPermissions() {
        // Uses the same API 31 split as hasAllStartupPermissions, so the requested set matches the
        // checked set.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT}, REQ_STARTUP_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQ_STARTUP_PERMISSION);
        }
    }

    private void continueAfterAgree() {
        // Finishing after the hand-off means Back does not return to the policy screen.
        Intent it = new Intent(this, ClassShowLoginPicture.class);
        startActivity(it);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode != REQ_STARTUP_PERMISSION) {
            return;
        }
        // Checks the real grant state again rather than reading grantResults. A partial grant
        // keeps the user here with a warning, and tapping agree requests the permissions again.
        if (hasAllStartupPermissions()) {
            continueAfterAgree();
        } else {
            XToast.warning(this, "请先授权全部权限后继续").show();
        }
    }
}
