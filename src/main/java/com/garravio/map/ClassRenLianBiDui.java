/*
 * Lets the user pick two gallery photos, shrinks any photo whose larger side exceeds 2000 pixels,
 * and sends both as Base64 text to a SOAP web service that returns a similarity score. Picks go
 * through startActivityForResult and onActivityResult, which fill the shared flag and Base64 pair
 * for each slot. The compare button checks a VIP flag in shared preferences, shows a progress
 * dialog and starts accRunSearch on a new thread. That runnable builds a daily token, calls
 * CallService and posts the outcome to handler, which updates the result row on the main thread.
 * CallService does not throw: failures come back as strings beginning with "err,".
 */
package com.garravio.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

//人脸比对

public class ClassRenLianBiDui extends Activity {

    private RoundButton btnRenLianSelectImg1;
    private RoundButton btnRenLianSelectImg2;

    private RadiusImageView imgView_renlian_img1;
    private RadiusImageView imgView_renlian_img2;
    private RoundButton btnRenlianStartCompare;

    /**
     * Request codes passed to the gallery picker; onActivityResult matches on them to decide which
     * of the two slots the chosen photo fills.
     */
    private  int REQUEST_CODE_IMG1 = 1000;
    private  int REQUEST_CODE_IMG2 = 2000;
    /**
     * Both are set in onCreate and must be in place before accRunSearch runs, because the token
     * and the SOAP endpoint are built from them.
     */
    private String imei;
    private String sWebServiceUrl;

    private  File file;

    /**
     * Created anew on each accepted compare click and cancelled by handler for both message kinds,
     * so handler relies on it having been created first.
     */
    private ProgressDialog pBar;
    private TitleBar mTitleBar;

    /**
     * Result row: the left icon and top-left text show the verdict, and the right text shows the
     * score.
     */
    private SuperTextView superTextView_renlian_bidui_result_Info;

    /**
     * Shared helper that supplies the device identifier and the AES encryption used for the
     * request token.
     */
    ClassPublicFunction info = new ClassPublicFunction();

    /**
     * Message codes posted by accRunSearch to handler: 400 carries the service's reply string, 500
     * carries the text of an exception thrown inside the runnable itself.
     */
    private   final  int MSG_SEARCH_FINISHED=400;
    private   final int MSG_SEARCH_ERR=500;

    /**
     * Written on the main thread by onActivityResult and read on the worker thread by
     * accRunSearch; a slot is ready only once its flag is true and its Base64 string is stored.
     */
    private  boolean bIsImg1Selected = false;
    private  boolean bIsImg2Selected = false;

    private String img1Base64 = null;
    private String img2Base64 = null;

    /**
     * Runs on a background thread because CallService blocks on the network for up to 300 seconds;
     * results reach the UI only through handler messages.
     */
    private Runnable accRunSearch = new Runnable() {
        public void run() {
            String strResult = "";
            try {
                if(bIsImg1Selected &&   bIsImg2Selected) {

                    Message msg = new Message();

                    String preKey = "bugujizh";

                    // Key suffix is the device's local date in yyyyMMdd form, eight digits, so the
                    // token changes once per calendar day.
                    String keykey = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())).toString() ;

                    String passkey = preKey + keykey;
                    // The device identifier is AES-encrypted with the fixed prefix plus that date
                    // and sent alongside the plain identifier.
                    String TOKEN = info.aesEncryptNew(imei.toString(), passkey);

                    // CallService catches its own exceptions, so a failed call still arrives as
                    // MSG_SEARCH_FINISHED carrying an "err," string; MSG_SEARCH_ERR covers only
                    // exceptions raised here, such as during token creation.
                    strResult = CallService("tencent_renlian_bidui_api", imei,TOKEN, img1Base64, img2Base64);
                    Bundle data = new Bundle();
                    data.putString("result", strResult);
                    msg.setData(data);
                    msg.what = MSG_SEARCH_FINISHED;

                    handler.sendMessage(msg);
                }else
                {
                    showDialog("请选取两张照片后再比对");
                }

            } catch (Exception ex) {
                Message msg = new Message();
                msg.what = MSG_SEARCH_ERR;
                Bundle data = new Bundle();
                data.putString("result", ex.toString());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlian);

        initTitleBar();
        initControls();

        // Both values are read once per activity instance, after the views are wired but before
        // any compare click can start the worker.
        imei = info.getImeiOrUdid(this);

        sWebServiceUrl = getResources().getString(R.string.sWebServiceURLConfig).toString();

        applyWritePermission();  // 权限问题

    }


    // 权限问题
    public void applyWritePermission() {
        // All three permissions are requested together, but only camera and read storage are
        // checked when deciding whether to ask; request code 1 is the one
        // onRequestPermissionsResult matches.
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS,
                    1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }


    private void initTitleBar(){
        mTitleBar = findViewById(R.id.titilebar_imei);
        mTitleBar.setLeftClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

            }
        });
    }

    private void initControls()
    {
        imgView_renlian_img1 = (RadiusImageView)findViewById(R.id.imgView_renlian_img1);
        imgView_renlian_img2 = (RadiusImageView)findViewById(R.id.imgView_renlian_img2);

        btnRenLianSelectImg1 = (RoundButton)findViewById(R.id.btnRenLianSelectImg1);
        // Both select buttons open the system gallery with ACTION_PICK on external images; the
        // choice returns to onActivityResult under that button's request code.
        btnRenLianSelectImg1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 激活系统图库，选择一张图片
                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_IMG1
                        startActivityForResult(intent, REQUEST_CODE_IMG1);
                    }
                }
        );

        btnRenLianSelectImg2 = (RoundButton)findViewById(R.id.btnRenLianSelectImg2);
        btnRenLianSelectImg2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 激活系统图库，选择一张图片
                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_IMG2
                        startActivityForResult(intent, REQUEST_CODE_IMG2);
                    }
                }
        );

        superTextView_renlian_bidui_result_Info = (SuperTextView)findViewById(R.id.superTextView_renlian_bidui_result_Info);

        btnRenlianStartCompare = (RoundButton)findViewById(R.id.btnRenlianStartCompare);
        btnRenlianStartCompare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //VIP
                        SharedPreferences pref = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
                        // Read from the private "cuckooconfig" preferences on every click with a
                        // default of false, so a device without the key is sent to the purchase
                        // guide and no comparison starts.
                        boolean cIsVip = pref.getBoolean("cIsVip",false);

                        if(!cIsVip){
                            Intent intent1 = new Intent();
                            intent1.setClass(ClassRenLianBiDui.this, ClassVipBuyGuide.class);
                            startActivity(intent1);
                            return;
                        }

                        //修改为默认的图标
                        superTextView_renlian_bidui_result_Info.setLeftIcon(ClassRenLianBiDui.this.getDrawable(R.drawable.icon_head_cockoo));

                        // The result row is reset to the pending state before the photo check, so
                        // a score from an earlier comparison is cleared even when the check then
                        // fails.
                        superTextView_renlian_bidui_result_Info.setLeftTopString("待比对");
                        superTextView_renlian_bidui_result_Info.setRightString("-" + " %");


                        //开始比对
                        if(bIsImg1Selected && bIsImg2Selected){

                            //开始进行提交
                            pBar = new ProgressDialog(ClassRenLianBiDui.this);
                            pBar.setTitle("正在查询");
                            pBar.setMessage("比对预计耗时30秒，请稍候...");
                            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pBar.show();

                            // The worker starts only after the progress dialog is showing; handler
                            // cancels the dialog when its message arrives.
                            new Thread(accRunSearch).start();

                        }else
                        {
                            XToast.warning(ClassRenLianBiDui.this, "请选取两张照片后再比对").show();
                        }

                    }
                }

        );
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity (the main thread), and every view update below runs there.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch ((msg.what)) {
                    case MSG_SEARCH_ERR:
                        pBar.cancel();
                        XToast.error(ClassRenLianBiDui.this, "发生错误：" + msg.getData().getString("result")).show();
                        showDialog("发生错误："+msg.getData().getString("result"));
                        break;
                    case MSG_SEARCH_FINISHED:

                        pBar.cancel();
                        String jsonResult = msg.getData().getString("result");
                        Log.v("renlian","260 jsonResult:"+jsonResult);
                        // Any reply containing "err," is treated as a failure, and only the text
                        // between the first and second commas is shown: "err,java.io.IOException:
                        // x, y" shows "java.io.IOException: x".
                        if(jsonResult.toString().contains("err,"))
                        {
                            String[] errParts = jsonResult.split(",");
                            String sErrInfo = errParts[1].toString();
                            XToast.error(ClassRenLianBiDui.this, "发生错误："+sErrInfo).show();

                        }else {
                            try {

                                // Otherwise the reply must be a JSON object with a numeric Score
                                // field; non-JSON text or a missing field falls into the inner
                                // catch.
                                JSONObject jsonObject = new JSONObject(jsonResult);

                                Double dbResult = jsonObject.getDouble("Score");
                                Log.v("rernlian","score:"+dbResult);

                                // Pattern ".00" keeps exactly two decimals and no required integer
                                // digit: 87.456 becomes "87.46" and 0.5 becomes ".50".
                                DecimalFormat df= new DecimalFormat(".00");
                                String sScore = df.format(dbResult);

                                superTextView_renlian_bidui_result_Info.setRightString(sScore + " %");

                                XToast.success(ClassRenLianBiDui.this, "人像比对已完成!").show();

                                // Scores of 50 or more are labelled as the same person; anything
                                // lower, such as 49.99, gets the undetermined label and the error
                                // icon rather than a negative verdict.
                                if(dbResult >= 50 ){
                                    superTextView_renlian_bidui_result_Info.setLeftTopString("同一人");
                                    //修改ICON
                                    superTextView_renlian_bidui_result_Info.setLeftIcon( ClassRenLianBiDui.this.getDrawable(R.drawable.renlian_success));
                                } else {
                                    superTextView_renlian_bidui_result_Info.setLeftTopString("无法判定");

                                    //修改ICON
                                    superTextView_renlian_bidui_result_Info.setLeftIcon( ClassRenLianBiDui.this.getDrawable(R.drawable.renlian_error));
                                }

                            }catch (Exception err2)
                            {
                                XToast.error(ClassRenLianBiDui.this, "发生错误:"+jsonResult+","+err2.getMessage()).show();
                                showDialog("发生错误，请先裁剪图片尺寸小于2MB，且图片中应包含人脸");
                            }
                        }

                        pBar.cancel();
                        break;
                    default:
                        break;
                }
                // Any exception during handling, for example a null pBar, is swallowed, and the
                // base handler is still called, so the message loop keeps running.
                super.handleMessage(msg);
            } catch (Exception ex) {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Builds and sends one SOAP 1.1 request and returns a string: the service's primitive reply,
     * or "err," plus a reason when the reply is null or any step throws.
     */
    private String CallService(String servicename, String imeivalue, String TOKEN, String img1, String img2) {
        String result = "";
        try {
            String targetNameSpace = sWebServiceUrl.toLowerCase().replace("https:","http:");
            String soapaction = sWebServiceUrl.toLowerCase().replace("https:","http:") + "/" + servicename;

            // The endpoint keeps the URL's original case and appends /service.asmx?WSDL; only its
            // host and its path with query are used below.
            String wsdl = sWebServiceUrl + "/service.asmx?WSDL";

            SoapObject soapObject = new SoapObject(targetNameSpace, servicename);

            // These four property names are the parameter names the remote method receives.
            soapObject.addProperty("imei", imeivalue);
            soapObject.addProperty("token", TOKEN);

            soapObject.addProperty("imageAbase64", img1);
            soapObject.addProperty("imageBbase64", img2);

            Log.v("renlian","soap reqeust:"+servicename);

            Log.v("renlian","imageAbase64:"+img1);
            Log.v("renlian","imageBbase64:"+img2);

            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

            // dotNet switches ksoap2 to the parameter serialisation that .NET ASMX services
            // expect.
            soapSerializationEnvelope.dotNet = true;

            soapSerializationEnvelope.bodyOut = soapObject;
            soapSerializationEnvelope.encodingStyle = "UTF-8";

            soapSerializationEnvelope.setOutputSoapObject(soapObject);

            // Limits HTTPS in this process to TLS 1.2 through the system property, set before the
            // transport is created.
            System.setProperty("https.protocols", "TLSv1.2");
            URL url = new URL(wsdl);
            // The port is fixed at 443 whatever the URL says, and the 300000 ms timeout gives the
            // comparison five minutes to return.
            HttpsTransportSE httpTransportSE = new HttpsTransportSE(url.getHost(), 443, url.getFile(), 300000);

            httpTransportSE.debug = true;
            httpTransportSE.call(soapaction, soapSerializationEnvelope);

            Log.v("renlian","soap call:"+soapSerializationEnvelope.toString());
            Log.v("renlian","soap requesten:"+soapSerializationEnvelope.getResponse());

            // The response is cast to SoapPrimitive, so a structured reply would throw and come
            // back through the catch as an "err," string.
            if(soapSerializationEnvelope.getResponse()!=null) {
                result = ((SoapPrimitive) soapSerializationEnvelope.getResponse()).toString();
            }else
            {
                result = "err,getResponse is null";
            }
        } catch (Exception err) {
            result = "err,"+err.toString();
            Log.v("renlian","web service err:"+result);
        }
        Log.v("renlian","web service result:"+result);
        return result;
    }


    /**
     * Each block handles one slot in the same steps: resolve the picked image's file path, show
     * the preview from the URI, convert to Base64, then mark the slot ready. A cancelled pick
     * leaves the slot as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //操作结果成功、请求码匹配且数据不为空，说明已经获取到图片数据
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMG1 && data != null) {
            try {
                //照片的原始资源地址
                Uri originalUri = data.getData();

                String[] fileNameStr = {MediaStore.Images.Media.DATA};

                // The path comes from the MediaStore DATA column; a null cursor or a provider
                // without that column throws here and lands in the catch, which clears the slot.
                Cursor cursor = getContentResolver().query(originalUri, fileNameStr, null, null, null);
                String photoPath;
                try {
                    cursor.moveToFirst();
                    photoPath = cursor.getString(cursor.getColumnIndex(fileNameStr[0]));
                } finally {
                    cursor.close();
                }

                //设置选取的图片
                imgView_renlian_img1.setImageURI(originalUri);
                // An undecodable file makes the resize step throw on getHeight, which resets the
                // slot below. A failure after that first decode instead returns an empty string,
                // which is stored as the slot's data.
                String fileBase64 = reSizeImageToLow2000_2000_to_base64(photoPath, originalUri);
                Log.v("renlian", "base64img1:" + fileBase64);

                //上传时候的数据
                bIsImg1Selected = true;
                img1Base64 = fileBase64;

            } catch (Exception e) {
                e.printStackTrace();
                // The flag is cleared and the preview removed, so a failed re-pick also drops an
                // earlier valid choice for this slot.
                bIsImg1Selected = false;
                imgView_renlian_img1.setImageDrawable(null);
                XToast.error(ClassRenLianBiDui.this, "图片读取失败，请重新选择").show();
            }
        }

        // Mirrors the first block for slot two; the request codes differ, so at most one block
        // runs per result.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMG2 && data != null) {
            try {
                //照片的原始资源地址
                Uri originalUri = data.getData();

                String[] fileNameStr = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(originalUri, fileNameStr, null, null, null);
                String photoPath;
                try {
                    cursor.moveToFirst();
                    photoPath = cursor.getString(cursor.getColumnIndex(fileNameStr[0]));
                } finally {
                    cursor.close();
                }

                //设置选取的图片
                imgView_renlian_img2.setImageURI(originalUri);
                String fileBase64 = reSizeImageToLow2000_2000_to_base64(photoPath, originalUri);
                Log.v("renlian", "base64img2:" + fileBase64);

                //上传时候的数据
                bIsImg2Selected = true;
                img2Base64 = fileBase64;

            } catch (Exception e) {
                e.printStackTrace();
                bIsImg2Selected = false;
                imgView_renlian_img2.setImageDrawable(null);
                XToast.error(ClassRenLianBiDui.this, "图片读取失败，请重新选择").show();
            }
        }

    }

        /**
         * Maps a file path to a MediaStore content URI. A matching row's _ID is appended to the
         * external images base URI; an existing file with no row gets a new row inserted and that
         * URI returned; a missing file gives null.
         */
        private static Uri getImageContentUri(Context context,String filePath){
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}
                    , MediaStore.Images.Media.DATA + "=? ",new String[]{filePath}, null);
            if(cursor != null && cursor.moveToFirst()){
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, ""+id);
            }else {
                if(new File(filePath).exists()){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }else {
                    return  null;
                }

            }
        }

    /**
     * 将图片转换成Base64编码的字符串
     * @param path
     * @return base64编码的字符串
     */
    public static String imageToBase64(String path){
        // Returns null for a null or empty path, and also when opening or reading fails, since the
        // catch only prints the trace.
        if(TextUtils.isEmpty(path)){
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        // The buffer is sized from available() and filled by one read call; Base64.DEFAULT output
        // is wrapped with line breaks.
        try{
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //读入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(null !=is){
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
     *
     * @param base64
     * base64编码的String
     * @param path
     * 保存路径
     * @return 是否成功
     */
    public static boolean base64ToFile(String base64, String path){
        // Returns true once the decoded bytes are written, and false when the file cannot be
        // opened or written; malformed Base64 makes decode throw IllegalArgumentException, which
        // neither catch handles.
        byte[] bfile=null;
        try {
            bfile = Base64.decode(base64, Base64.NO_WRAP );
            for(int i=0;i<bfile.length;++i){
                if(bfile[i]<0){
                    bfile[i]+=256;
                }
            }
            // Any existing file at this path is overwritten.
            OutputStream out=new FileOutputStream(path); //图片保存路径
            out.write(bfile);
            out.flush();
            out.close();
            return true;
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
            return false;  //文件未找到异常
        }
        catch (IOException e){
            e.printStackTrace();
            return false;  //IO异常
        }
    }

    /*将原始图片变小*/
    private String reSizeImageToLow2000_2000_to_base64(String path, Uri uri){

        Log.v("renlian","path:"+path);

        // A full-resolution decode used only to read the size; a null result throws on getHeight
        // and propagates to onActivityResult.
        Bitmap oldBMP = BitmapFactory.decodeFile(path);

        int srcWidth, srcHeight;
        //图片文件原始尺寸
        srcHeight = oldBMP.getHeight();
        Log.v("renlian","height:"+srcHeight);
        srcWidth = oldBMP.getWidth();
        Log.v("renlian","width:"+srcWidth);

        String result = "";

        // Images no larger than 2000 by 2000 are sent as the original file bytes, with no
        // recompression.
        if(srcHeight <=2000 && srcWidth<=2000)
        {
            //不用压缩
            return imageToBase64(path);
        }
        float resizePer = 1f;
        int yasuo  = 1;
        int desWidth = 0;
        int desHeight = 0;

        // The ratio comes from the longer side, and a square image takes the width branch. yasuo
        // is Math.round(ratio + 0.5): 4000x3000 gives ratio 2.0 and yasuo 3, and a 2500-pixel-tall
        // portrait gives 1.25 and yasuo 2.
        if(srcHeight > srcWidth)
        {
            //保留高度为 2000，获取比例
            resizePer = (float)srcHeight / 2000;
            yasuo = (int) Math.round(resizePer + 0.5);  //最终压缩的比例

            float per2000 = (float)2000 / (float)srcHeight;
            // These scale the longer side to exactly 2000, so 4000x3000 gives 2000x1500; they only
            // feed the log lines below.
            desWidth = (int)(srcWidth * per2000);
            desHeight = (int)(srcHeight * per2000);

        }else
        {
            //保留宽度为2000，获取高度
            resizePer = (float)srcWidth / 2000;
            yasuo = (int) Math.round(resizePer + 0.5);

            float per2000 = (float)2000 / (float)srcWidth;
            desWidth = (int)(srcWidth * per2000);
            desHeight = (int)(srcHeight * per2000);
        }

        Log.v("renlian","resizePer:"+resizePer);
        Log.v("renlian","yasuo:"+yasuo);
        Log.v("renlian","desWidth:"+desWidth);
        Log.v("renlian","desHeigh:"+desHeight);

        try
        {
            String[] fileNameStr = { MediaStore.Images.Media.DATA };

            // The file path is looked up again from the URI instead of reusing the path argument.
            Cursor cursor = getContentResolver().query(uri, fileNameStr, null, null, null);
            cursor.moveToFirst();
            String photoPath = cursor.getString(cursor.getColumnIndex(fileNameStr[0]));
            cursor.close();



            // inSampleSize becomes the smallest power of two not below yasuo: 3 gives
            // highestOneBit(2) shifted to 4, 4 also gives 4, and 5 gives 8. The 4000x3000 example
            // therefore decodes at 1000x750. yasuo is at least 2 here, so the shift never yields
            // 0.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap;

            // The decoder takes only powers of 2 (rounding others down), so the next one up from yasuo
            options.inSampleSize = Integer.highestOneBit(yasuo - 1) << 1;
            //按压缩比例重新读取图片
            bitmap = BitmapFactory.decodeFile(photoPath, options);


            Log.v("renlian", "yasuo hou byte:" + bitmap.getByteCount());
            //压缩后，再次编码成 base64 ,然后并直接上传。
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Always re-encodes as JPEG at quality 30, whatever the source format; the bytes are
            // then Base64 encoded with the same line wrapping as the small-image path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
            stream.flush();
            stream.close();
            result = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            Log.v("renlian","546 result:"+result);

        }catch (Exception err)
        {
            // Any failure here is only logged, and the empty result string is returned.
            Log.v("renlian","error 550 :"+err.toString());
        }


        return result;
    }

    /**
     * Expects options already holding outWidth and outHeight, as a bounds-only decode leaves them.
     * Returns 1 when both sides fit; otherwise it keeps doubling while half of each side divided
     * by the current value still meets the request. For 4000x3000 with a 1000x1000 request, 1
     * passes (2000, 1500) and 2 stops (1000, 750), giving 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image 图片原始尺寸
        final int height = options.outHeight; //初始返回来的图片尺寸
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            //向上找一个m，它(2^m)刚好大于等于所需压缩的比率
            //因为inSampleSize是一个基于2的指数幂所以需要找2的倍数
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Shows a message with a single confirm button whose listener does nothing, so tapping it only
     * closes the dialog.
     */
    public void showDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("布谷鸟")
                .setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

}
