/*
 * Lets the user pick a gallery photo, shrink it and re-encode it as Base64 JPEG, then submit it to
 * a SOAP web service as a face photo repair task and show and copy the returned task ID. The
 * select button starts a gallery pick. onActivityResult turns the chosen image into img1Base64 and
 * sets bIsImg1Selected. The start button applies a preferences-based VIP gate, shows pBar and runs
 * accRunSearch on a new thread, which builds a date-based token and calls CallServiceFaceImageFix.
 * The reply is posted to handler on the UI thread, which parses it and updates the result view,
 * whose left-bottom text holds the task ID that a tap copies.
 */
package com.garravio.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ClassFaceImageFix extends Activity {


    /**
     * Request code for the gallery pick; onActivityResult reacts only to results carrying this
     * code.
     */
    private int REQUEST_CODE_IMG1 = 1000;
    private int REQUEST_CODE_IMG2 = 2000;

    /**
     * Supplies the device identifier read in onCreate and the token encryption used by
     * accRunSearch.
     */
    ClassPublicFunction info = new ClassPublicFunction();

    private TitleBar mTitleBar;
    private RadiusImageView imgView_face_fix_image;
    private RoundButton btn_face_fix_image_select;
    private SuperTextView superTextView_face_image_fix_result_Info;
    private RoundButton btn_face_fix_Start;

    /**
     * Base address read from a string resource; CallServiceFaceImageFix derives the SOAP
     * namespace, the SOAPAction and the WSDL location from it.
     */
    private String sWebServiceUrl;

    /**
     * Sent to the service as the imei property and also used as the plaintext that becomes the
     * token.
     */
    private String imei;

    private File file;

    /**
     * Created anew on every accepted start click and cancelled by handler on each message it
     * receives.
     */
    private ProgressDialog pBar;
    /**
     * Codes the worker posts to handler: FINISHED carries the service text (including "err,..."
     * strings), ERR carries an exception thrown inside the runnable itself.
     */
    private final int MSG_SEARCH_FINISHED = 400;
    private final int MSG_SEARCH_ERR = 500;

    /**
     * Set to true only after a picked image encodes without error and never set back, so a later
     * failed pick keeps the earlier image selected.
     */
    private boolean bIsImg1Selected = false;

    /**
     * Base64 text of the downsized JPEG, sent as the imageAbase64 property.
     */
    private String img1Base64;

    private String img1Ext;//文件扩展名

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTitleBar and initControls, because both look their
        // views up with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_image_fix);
        initTitleBar();
        initControls();

        imei = info.getImeiOrUdid(this);


        // 获取资源中的的预先定义好的值
        sWebServiceUrl = getResources().getString(R.string.sWebServiceURLConfig).toString();

        // Runs once per creation; the outcome arrives in onRequestPermissionsResult with request
        // code 1.
        applyWritePermission();//申请WRITE_EXTERNAL_STORAGE权限

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    //申请WRITE_EXTERNAL_STORAGE权限
    public void applyWritePermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only the CAMERA grant is checked; when it is missing, all three permissions are
        // requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void initTitleBar() {

        // The left title action closes the screen; the centre listener does nothing.
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_imei);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassFaceImageFix.this.finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initControls() {
        imgView_face_fix_image = (RadiusImageView) findViewById(R.id.imgView_face_fix_image);

        btn_face_fix_image_select = (RoundButton) findViewById(R.id.btn_face_fix_image_select);
        btn_face_fix_image_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image returns to onActivityResult under REQUEST_CODE_IMG1.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMG1);
            }
        });

        superTextView_face_image_fix_result_Info = (SuperTextView) findViewById(R.id.superTextView_face_image_fix_result_Info);
        superTextView_face_image_fix_result_Info.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The stored text has the form "任务ID：" plus the ID, so stripping the label in both
                // full-width and ASCII colon forms leaves the bare ID. After a fresh pick the text
                // is only the label, so the result is empty and the toast asks for a submission
                // first.
                String res = superTextView_face_image_fix_result_Info.getLeftBottomString();
                res = res == null ? null : res.replace("任务ID：", "").replace("任务ID:", "");
                if (res == null || res.toString().equals("") == true) {
                    XToast.info(ClassFaceImageFix.this, "请先选择图片，提交任务后再复制任务ID").show();
                    return;
                }
                ClipboardManager cm = (ClipboardManager) ClassFaceImageFix.this.getSystemService(Context.CLIPBOARD_SERVICE);
                String taskid = res.replace("任务ID：", "");
                ClipData mClipData = ClipData.newPlainText("", taskid);
                cm.setPrimaryClip(mClipData);

                XToast.success(ClassFaceImageFix.this, "任务提交成功，任务ID：" + taskid + " 已复制到您的剪贴板，请5分钟后发送至微信公众号示例助手，下载修复后的照片").show();
            }
        });
        btn_face_fix_Start = (RoundButton) findViewById(R.id.btn_face_fix_Start);

        btn_face_fix_Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断VIP等级，当前是VIP才可使用
                SharedPreferences prefs;
                int MODE = Context.MODE_PRIVATE;
                // Both flags default to false, so when the config keys are absent anyone may
                // submit; the VIP guide opens only when the feature is marked VIP-only and the
                // user is not VIP.
                prefs = getSharedPreferences("cuckooconfig", MODE); //MODE_PRIVATE 私有数据
                boolean cIsVip = prefs.getBoolean("cIsVip", false);
                //VIP配置，功能可用性
                if (true == prefs.getBoolean("cIsFaceFixMustVip", false) && cIsVip != true) {
                    Intent intent = new Intent();
                    intent.setClass(ClassFaceImageFix.this, ClassVipBuyGuide.class);
                    startActivity(intent);
                    return;
                }

                // These labels change before the selection check, so the view shows the submitting
                // state even when the warning toast follows.
                superTextView_face_image_fix_result_Info.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));//任务图标

                superTextView_face_image_fix_result_Info.setLeftTopString("正在提交...");
                superTextView_face_image_fix_result_Info.setRightTopString("点击复制任务ID");
                if (bIsImg1Selected == true) {
                    pBar = new ProgressDialog(ClassFaceImageFix.this);
                    pBar.setTitle("正在提交任务");
                    pBar.setMessage("提交任务一般耗时1-5分钟，请耐心等待...");
                    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pBar.show();
                    // The network call must run off the main thread; accRunSearch reports back
                    // only through handler messages.
                    new Thread(accRunSearch).start();
                } else {
                    XToast.warning(ClassFaceImageFix.this, "请先选取照片后再提交任务").show();
                }


            }
        });
    }


    //数据处理线程
    private Runnable accRunSearch = new Runnable() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void run() {
            try {
                // The flag is checked again here because the worker reads it when it actually
                // starts.
                if (bIsImg1Selected == true) {
                    //开始请求
                    Message m = new Message();

                    String sAPIName = "";

                    String res = "";


                    // Used both as the SOAP method name and as the suffix of the SOAPAction.
                    sAPIName = "tencent_face_image_fix_api";

                      /* Use SimpleDateFormat class to convert date format. */
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    // The key is a fixed prefix followed by today's local date in eight digits
                    // (year, month, day), so the token for one device changes once per calendar
                    // day.
                    String dateStr = "YOUR_KEY" + dateFormat.format(new Date(System.currentTimeMillis())).toString();
                    String sToken = info.aesEncryptNew(imei.toString(), dateStr);//对imei加密后作为token
                    // Never throws for service failures: the call returns either the service's
                    // text or an "err,..." string, and handler tells them apart.
                    res = CallServiceFaceImageFix(sAPIName, imei, sToken, img1Base64, img1Ext);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", res);
                    m.setData(bundle);
                    // Even an "err,..." result is sent as FINISHED; only exceptions raised earlier
                    // in this block reach the MSG_SEARCH_ERR branch below.
                    m.what = MSG_SEARCH_FINISHED;
                    handler.sendMessage(m);
                } else {
                    showDialog("请先选取照片后再提交任务");
                }
            } catch (Exception ex) {
                Message m = new Message();
                m.what = MSG_SEARCH_ERR;
                Bundle bundle = new Bundle();
                bundle.putString("result", ex.toString());
                m.setData(bundle);
                handler.sendMessage(m);
            }

        }
    };


    /**
     * Created without an explicit Looper while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 定义一个Handler，用于处理后台线程与UI间通讯
            try {
                switch (msg.what) {
                    case MSG_SEARCH_FINISHED:
                        pBar.cancel();
                        String jsonResult = msg.getData().getString("result");

                        Log.v("renlian", "308 jsonResult:" + jsonResult);
                        try {
                            // The reply counts as an error when its first three characters contain
                            // "err". For example, "err,java.net.SocketTimeoutException" splits on
                            // commas and shows the part after the first comma; any text after a
                            // later comma is dropped. A reply shorter than three characters throws
                            // here, and the catch below only closes the dialog.
                            if (jsonResult.toString().substring(0, 3).contains("err")) {
                                String[] sp = jsonResult.split(",");
                                XToast.error(ClassFaceImageFix.this, "发生错误：" + sp[1].toString()).show();
                            } else {
                                //服务端返回JSON信息
                                JSONObject response = null;
                                try {
                                    // The reply must be JSON holding code, task_id and msg; a
                                    // missing key throws, so even a code-200 reply without msg
                                    // lands in the catch.
                                    response = new JSONObject(jsonResult);
                                    int code = response.getInt("code");
                                    String task_id = response.getString("task_id");
                                    String error_msg = response.getString("msg");
                                    Log.v("rernlian", "code:" + code);

                                    // Only code 200 counts as success; it stores the ID in the
                                    // bottom line where the tap-to-copy handler reads it back.
                                    if (code == 200) {


                                        superTextView_face_image_fix_result_Info.setLeftTopString("任务提交成功");
                                        superTextView_face_image_fix_result_Info.setLeftBottomString("任务ID：" + task_id);
                                        superTextView_face_image_fix_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_success));//任务图标

                                        //任务完成后，自动复制任务ID至剪贴板
                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Removes the label in case the service already included
                                        // it, so the clipboard holds only the ID.
                                        String res = task_id.replace("任务ID：", "");
                                        ClipData mClipData = ClipData.newPlainText("", res);
                                        cm.setPrimaryClip(mClipData);
                                        showDialog("任务提交成功，任务ID：" + res + " 已复制到您的剪贴板，请5分钟后发送至微信公众号示例助手，下载修复后的照片");


                                    } else {
                                        //error
                                        XToast.error(ClassFaceImageFix.this, "任务提交失败:" + error_msg).show();
                                        superTextView_face_image_fix_result_Info.setLeftTopString("任务提交失败");
                                        superTextView_face_image_fix_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));//任务图标
                                    }
                                } catch (Exception ex) {
                                    // 返回内容无法解析为JSON时不附带原文
                                    showDialog("发生错误" + (response == null ? "" : jsonResult));
                                }
                            }

                            pBar.cancel();
                        } catch (Exception ex) {
                            pBar.cancel();

                        }
                        break;
                    // Exceptions from the worker are shown twice: as a toast and as a dialog
                    // holding the exception text.
                    case MSG_SEARCH_ERR:
                        pBar.cancel();
                        XToast.error(ClassFaceImageFix.this, "发生错误：" + msg.getData().getString("result")).show();
                        showDialog("发生错误：" + msg.getData().getString("result"));
                        break;
                    default:
                        pBar.cancel();
                        break;

                }
            } catch (Exception e) {

            }
            // Reached even when a branch above threw, because the outer catch absorbs every
            // exception.
            super.handleMessage(msg);
        }
    };


    /**
     * 人脸照片修复API
     *
     * @return 服务端返回结果，出错时以"err,"开头
     */
    private String CallServiceFaceImageFix(String methodName, String imei, String token, String imageBase64, String imageFileExt) {

        String result = "";
        try {
            // The namespace is the base address in lower case with the scheme switched from https
            // to http. The SOAPAction adds "/" and the method name, while the WSDL address keeps
            // the original case and scheme.
            String name_space = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            String soapAction = sWebServiceUrl.toLowerCase().replace("https:", "http:") + "/" + methodName;
            String wsdlUrl = sWebServiceUrl + "/service.asmx?WSDL";


            // Property names must match the service's parameter names exactly, since the request
            // is built by name.
            SoapObject soapObject = new SoapObject(name_space, methodName);

            soapObject.addProperty("imei", imei);
            soapObject.addProperty("token", token);

            soapObject.addProperty("imageAbase64", imageBase64);
            soapObject.addProperty("imageFileExt", imageFileExt);


            Log.v("renlian", "soap reqeust:" + methodName);

            Log.v("renlian", "imageAbase64:" + imageBase64);


            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialise the body in the form expected by an ASP.NET .asmx
            // service, matching the service.asmx path.
            soapEnvelope.dotNet = true;
            soapEnvelope.bodyOut = soapObject;
            soapEnvelope.encodingStyle = "UTF-8";
            soapEnvelope.setOutputSoapObject(soapObject);


            // Sets a process-wide system property before the connection is opened.
            System.setProperty("https.protocols", "TLSv1.2");


            // Only the host and path are taken from the WSDL address; the port is fixed at 443.
            // The 300000 ms timeout is five minutes, the upper end of the wait the progress dialog
            // announces.
            URL url = new URL(wsdlUrl);
            String host = url.getHost();

            HttpsTransportSE transport = new HttpsTransportSE(
                    host,
                    443,
                    url.getFile(),
                    300000);

            transport.debug = true;
            transport.call(soapAction, soapEnvelope);

            Log.v("renlian", "soap call:" + soapEnvelope.toString());
            Log.v("renlian", "soap requesten:" + soapEnvelope.getResponse());


            //RUN反序列化
            if (soapEnvelope.getResponse() != null) {
                SoapPrimitive object = (SoapPrimitive) soapEnvelope.getResponse();
                result = object.toString();//返回结果
            } else {
                result = "err" + "," + "getResponse is null";
            }
        } catch (Exception e) {
            // Every failure is folded into an "err," prefix plus the exception text, which is the
            // format handler checks for.
            result = "err" + "," + e.toString();
            Log.v("renlian", "web service err:" + result);
        }
        Log.v("renlian", "web service result:" + result);
        return result;
    }


    //选取照片后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, leaving the current selection
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMG1) {
            if (data != null) {
                try {
                    Uri uri = data.getData();

                    String[] proj = {MediaStore.Images.Media.DATA};
                    // The file path is needed because the resize step decodes from a path. A null
                    // cursor ends in an exception that the outer catch reports as a toast.
                    Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);

                    String img_path;
                    try {
                        actualimagecursor.moveToFirst();
                        img_path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
                    } finally {
                        actualimagecursor.close();
                    }


                    // reSizeImageToLow2000_2000_to_base64 always re-encodes the picture as JPEG
                    img1Ext = "jpg";
                    Log.v("renlian", "img1Ext:  " + img1Ext);


                    String sPath = img_path;


                    // The preview is set from the URI before encoding, so it changes even when
                    // encoding then fails.
                    imgView_face_fix_image.setImageURI(uri);


                    String imgBase64 = reSizeImageToLow2000_2000_to_base64(sPath, uri);

                    Log.v("renlian", "base64img1:" + imgBase64);

                    // A resize failure ("err,...") is reported by the catch below and selects nothing.
                    if (imgBase64.startsWith("err,")) throw new Exception(imgBase64.substring(4));
                    // The selection flag and data are set only after the error check, so a failed
                    // encode never marks the image as selected.
                    bIsImg1Selected = true;
                    img1Base64 = imgBase64;


                    superTextView_face_image_fix_result_Info.setLeftTopString("已选取待修复的照片");
                    // Clears any earlier task ID down to the bare label, so the tap-to-copy
                    // handler sees an empty ID until the next successful submission.
                    superTextView_face_image_fix_result_Info.setLeftBottomString("任务ID：");
                } catch (Exception ex) {
                    XToast.error(this, "加载照片出错:" + ex.getMessage()).show();
                    ex.printStackTrace();
                }
                return;
            }
        }
    }


    //根据图片路径获取媒体库中的图片uri，不存在时插入
    private static Uri getImageContentUri(Context context, String imagePath) {
        // Looks up the media row whose DATA column equals the path. If one is found, it builds the
        // content URI from its _ID. If not, it inserts a new row only when the file exists, and
        // otherwise returns null.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (new File(imagePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    //base64编码图片
    public static String imageToBase64(String path) {//path为图片路径
        // Returns null for an empty path or any read failure. Otherwise it sizes the buffer from
        // available(), fills it with a single read and encodes it.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 重置图片大小
     *
     * @param photoPath 要加载的图片地址（比如SD卡中）
     * @param uri       加载图片的的uri
     * @return 返回压缩后的图片的base64串
     */
    public String reSizeImageToLow2000_2000_to_base64(String photoPath, Uri uri) {
        // Decodes in two passes: the first reads only the dimensions, the second decodes with a
        // power-of-two sample size. For example, 4032x3024 halves to 2016x1512, still above 2000,
        // then to 1008x756, giving inSampleSize 4. An undecodable file yields a null bitmap, and
        // compress then throws into the catch.
        try {
            // 只读取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            // 原始图片宽、高
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            int scaleFactor = 1;
            // 宽高均不超过2000时的缩放比例
            while (photoWidth > 2000 || photoHeight > 2000) {
                photoWidth /= 2;
                photoHeight /= 2;
                scaleFactor *= 2;
            }
            options.inSampleSize = scaleFactor;
            options.inJustDecodeBounds = false;
            Bitmap imgMap = BitmapFactory.decodeFile(photoPath, options);
//压缩成string开始
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();//转换成流对象
            // Always re-encodes as JPEG at quality 100, whatever the source format was.
            imgMap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//JPEG质量100
            byte[] bytes = outputStream.toByteArray();//转换成byte数组
            // Base64.DEFAULT wraps the output with line breaks; the text is sent to the service
            // as-is.
            String imgStr = Base64.encodeToString(bytes, Base64.DEFAULT);//转换成base64串
//压缩成string结束
            return imgStr;

        } catch (Exception ex) {
            // Errors come back as "err," plus the exception text instead of being thrown;
            // onActivityResult checks for that prefix.
            String res = "";
            res = "err,";
            res += ex.toString();
            return res;
        }

    }


    /**
     * Shows a modal notice titled "提示" with a single confirm button that only dismisses it;
     * AlertDialog must be built and shown on the UI thread.
     */
    public void showDialog(String content) {
        //创建一个AlertDialog对话框，使用内部类来实例化
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassFaceImageFix.this);
        builder.setMessage(content);
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击了对话框上面的确认按钮，所要实现的内容，关闭对话框
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
