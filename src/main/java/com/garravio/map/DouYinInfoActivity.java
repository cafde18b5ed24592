/*
 * Shows a configured web page in a WebView, saves the files that page offers, and then lets the
 * user play or share them. Each download the WebView reports goes through onDownloadStart, which
 * builds a file name with no directory parts and picks one of two paths. Video content is streamed
 * into the public Downloads folder on a background thread, and anything else is queued with the
 * system DownloadManager. The DownloadManager path ends in a completion broadcast, which is
 * matched against the stored downloadId before its status is read. Both paths end in
 * showDownloadCompletedDialog, which gets a display path and a shareable URI, with FileProvider
 * content URIs preferred over file URIs.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.baidu.mapapi.SDKInitializer;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListItem;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DouYinInfoActivity extends Activity {
    private ImageView iv_back, iv_more;

    private WebView wv_browser;
    private TitleBar mTitleBar;
    SharedPreferences sp;
    private String url, cAndroidChatGPTPassword;
    ClassPublicFunction info=new ClassPublicFunction();

    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Holds only the id of the most recent DownloadManager enqueue, so each new enqueue replaces
     * it and the receiver then ignores completions of earlier requests.
     */
    private long downloadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The thread policy only logs disk and network access on the main thread, so it never
        // stops the app; the in-app downloader still moves its network and file work onto a
        // separate thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        // penaltyDeath ends the process when a leaked SQLite object is detected, which is one
        // reason every Cursor taken from DownloadManager must be closed.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);

        setContentView(R.layout.activity_browser_myip);

        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        // This URL is the home page: it is loaded first and reloaded by the "返回首页" menu entry.
        this.url = this.getResources().getString(R.string.sDouYinURLConfig).toString();
        initTitleBar();
        initBrowser();
        super.onCreate(savedInstanceState);
    }

    /**
     * Left click closes the activity; the single action opens a four-entry list whose clicks are
     * dispatched by comparing the entry text, so a label in the builder and its string in the
     * listener must be changed together.
     */
    private void initTitleBar() {
        //找布局资源

        mTitleBar = findViewById(R.id.titlebar_chatgpt);
        mTitleBar.setTitle("布谷鸟");
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
            @Override
            public void performAction(View view) {

                List<MaterialSimpleListItem> items = new ArrayList<>();
                items.add(new MaterialSimpleListItem.Builder(DouYinInfoActivity.this)
                        .content("返回首页")
                        .icon(R.drawable.menu_network)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(DouYinInfoActivity.this)
                        .content("刷新")
                        .icon(R.drawable.menu_record)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(DouYinInfoActivity.this)
                        .content("后退")
                        .icon(R.drawable.menu_smap)
                        .build());
                items.add(new MaterialSimpleListItem.Builder(DouYinInfoActivity.this)
                        .content("前进")
                        .icon(R.drawable.menu_navigat)
                        .build());

                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(items).setOnItemClickListener(new MaterialSimpleListAdapter.OnItemClickListener() {
                    @Override
                    public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {

                        // The checks are independent ifs on the content string, so an entry whose
                        // text matches none of them does nothing; wv_browser is already set by the
                        // time any entry can be clicked, because initBrowser runs right after this
                        // method.
                        if (item.getContent().equals("返回首页")) {
                            wv_browser.loadUrl(url);
                        }
                        if (item.getContent().equals("刷新")) {
                            wv_browser.reload();
                        }
                        if (item.getContent().equals("后退")) {
                            wv_browser.goBack();
                        }
                        if (item.getContent().equals("前进")) {
                            wv_browser.goForward();
                        }

                    }
                });

                // A null list callback leaves item handling entirely to the adapter's listener
                // above.
                new MaterialDialog.Builder(DouYinInfoActivity.this)
                        .adapter(adapter, null)
                        .show();


            }
        });
    }

    /**
     * Sets up the WebView, its URL routing and download hook, and registers a receiver for
     * DownloadManager completions that stays registered until onDestroy.
     */
    private void initBrowser() {
        XToast.info(DouYinInfoActivity.this,"正在加载，点击解析及下载后，请耐心等待5-30秒",Toast.LENGTH_LONG).show();

        wv_browser = (WebView) findViewById(R.id.wv_browser);
        wv_browser.getSettings().setDomStorageEnabled(true);
        // 设置是否支持javascript
        wv_browser.getSettings().setJavaScriptEnabled(true);
        // 设置允许访问文件
        wv_browser.getSettings().setAllowFileAccess(true);
        // 设置允许访问内容
        wv_browser.getSettings().setAllowContentAccess(true);
        // 设置WebView加载的URL地址
        wv_browser.loadUrl(url);
        // 为WebView设置WebViewClient对象
        wv_browser.setWebViewClient(new WebViewClientCustom());
        // 设置下载监听器
        wv_browser.setDownloadListener(new WebViewDownloadListener());
        // 获取DownloadManager实例
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 广播接收器，用于接收下载完成通知
        downloadReceiver = new BroadcastReceiver() {
            // Every system download completion is broadcast here, including those of other apps. A
            // missing id extra falls back to -1, and the equality test keeps only the request this
            // activity enqueued last; for example, with downloadId 42, a broadcast for 17 is
            // ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    // 检查下载状态
                    checkDownloadStatus(id);
                }
            }
        };

        // 注册广播接收器
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * http and https links stay inside the WebView. Any other scheme is handed to the system as an
     * ACTION_VIEW intent.
     */
    public class WebViewClientCustom extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("http://") || url.startsWith("https://")){
                view.loadUrl(url);
                return true;
            } else {
                // If no app handles the scheme, startActivity throws and the exception is only
                // printed, so the click silently does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true tells the WebView not to try loading the non-web URL itself.
                return true;
            }
        }
    }

    // 自定义下载监听器
    private class WebViewDownloadListener implements DownloadListener {
        /**
         * Routing rule: a non-null mimeType containing "video", or a non-null mimeType together
         * with a name ending in ".mp4", goes to the in-app downloader. A null mimeType always goes
         * to DownloadManager. For example, "application/octet-stream" with "a.mp4" streams in-app,
         * and "video/mp4" streams in-app whatever the name is.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            // 处理下载逻辑
            try {
                // 获取文件名
                String fileName = getFileNameFromUrl(url, contentDisposition);

                // 检查是否是视频文件
                if (mimeType != null && (mimeType.contains("video") ||
                        fileName.toLowerCase().endsWith(".mp4"))) {

                    // 对于视频文件，使用自定义下载方法
                    downloadFile(url, fileName);

                } else {
                    // 对于其他文件，使用DownloadManager
                    downloadWithDownloadManager(url, fileName, mimeType);
                }

            } catch (Exception e) {
                Log.e("DouYinInfo", "下载错误: " + e.toString());
                XToast.error(DouYinInfoActivity.this,"下载失败: "+e.getMessage()).show();
            }
        }
    }

    // 从URL或内容处置头中获取文件名
    private String getFileNameFromUrl(String url, String contentDisposition) {
        // Prefers the Content-Disposition name, falls back to the last URL segment, and always
        // returns a bare name that contains at least one dot. downloadFile depends on that dot to
        // split base and extension.
        String fileName = null;

        // 尝试从content-disposition头获取文件名
        if (contentDisposition != null) {
            int index = contentDisposition.indexOf("filename=");
            if (index >= 0) {
                // 9 is the length of "filename=", so the name is what follows it, up to a ";" that
                // starts the next parameter.
                fileName = contentDisposition.substring(index + 9).split(";", 2)[0].trim();
                // Surrounding quotes are removed only when both ends have one. For example,
                // "\"a/b.mp4\"" becomes "a/b.mp4" and then "b.mp4" after stripDirectories.
                if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                    fileName = fileName.substring(1, fileName.length() - 1);
                }
                fileName = stripDirectories(fileName);
            }
        }

        // 如果无法从头获取,从URL提取
        if (fileName == null || fileName.isEmpty()) {
            // 从URL提取文件名
            int lastSlash = url.lastIndexOf('/');
            if (lastSlash >= 0) {
                fileName = url.substring(lastSlash + 1);
                // 移除可能的查询参数
                int queryIndex = fileName.indexOf('?');
                if (queryIndex >= 0) {
                    fileName = fileName.substring(0, queryIndex);
                }
            } else {
                // A URL with no slash gets the generic base name, which also gets ".mp4" added
                // below.
                fileName = "download";
            }
        }

        // Applied again so that a name taken from the URL also loses any backslash-separated parts
        // before it is used as a file under Downloads.
        fileName = stripDirectories(fileName);
        // "." and ".." would point at a directory rather than a new file, so they become
        // "download" and then "download.mp4".
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = "download";
        }

        // 确保有文件扩展名
        if (!fileName.contains(".")) {
            fileName += ".mp4"; // 默认扩展名
        }

        return fileName;
    }

    /**
     * Keeps the text after the last forward or back slash. When there is neither, sep is -1 and
     * the whole name is returned; for example, "dir\\x.mp4" gives "x.mp4".
     */
    private String stripDirectories(String name) {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(sep + 1);
    }

    // 使用DownloadManager下载
    private void downloadWithDownloadManager(String url, String fileName, String mimeType) {
        try {
            // Any exception while building or enqueuing the request falls back to the in-app
            // thread download with the same name.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // 设置下载请求信息
            request.setTitle("下载文件");
            request.setDescription("正在下载: " + fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // 设置下载目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上使用公共下载目录
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                // 低版本直接指定公共下载目录中的文件
                File downloadDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                // Below Android 10 the destination is given as a file URI in the public Downloads
                // directory, so DownloadManager writes to that exact path.
                request.setDestinationUri(Uri.fromFile(new File(downloadDir, fileName)));
            }

            // 设置MIME类型
            if (mimeType != null && !mimeType.isEmpty()) {
                request.setMimeType(mimeType);
            }

            // enqueue returns at once; success or failure arrives later through the completion
            // broadcast and checkDownloadStatus.
            XToast.info(DouYinInfoActivity.this,"开始下载: " + fileName+" 请耐心等待",Toast.LENGTH_LONG).show();

            // 执行下载
            downloadId = downloadManager.enqueue(request);

        } catch (Exception e) {
            Log.e("DouYinInfo", "DownloadManager下载错误: " + e.toString());
            // 尝试使用自定义下载方法作为后备
            downloadFile(url, fileName);
        }
    }

    // 自定义下载方法
    private void downloadFile(final String urlString, final String fileName) {

        // The toast runs on the calling (UI) thread; everything after it runs on a new thread, and
        // each UI update goes back through runOnUiThread.
        XToast.info(DouYinInfoActivity.this,"开始下载: " + fileName+" 请耐心等待",Toast.LENGTH_LONG).show();

        // 在新线程中执行下载，避免阻塞UI线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each time out after 10 seconds, and a stalled read ends in
                    // the catch branch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.connect();

                    // 检查响应码
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        input = connection.getInputStream();

                        // 创建目标文件 - 使用公共下载目录
                        File samplePath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS);
                        // mkdirs may fail without throwing; if the folder is still missing, the
                        // FileOutputStream below throws and the error toast is shown.
                        if (!samplePath.exists()) {
                            samplePath.mkdirs();
                        }

                        // 确保文件名唯一
                        File outputFile = new File(samplePath, fileName);
                        // getFileNameFromUrl guarantees a dot, so lastIndexOf is never -1 here.
                        // For "v.mp4", when it already exists, the loop tries "v_1.mp4", then
                        // "v_2.mp4", until a free name is found.
                        String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
                        String extension = fileName.substring(fileName.lastIndexOf('.'));
                        int counter = 1;
                        while (outputFile.exists()) {
                            outputFile = new File(samplePath, baseName + "_" + counter + extension);
                            counter++;
                        }

                        output = new FileOutputStream(outputFile);

                        // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                        byte[] data = new byte[4096];
                        connection.getContentLength();
                        int count;

                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.close();
                        input.close();
                        connection.disconnect();

                        // 下载完成
                        final File finalOutputFile = outputFile;
                        // The copy into a final local is needed because the anonymous Runnable can
                        // capture only effectively final variables, and outputFile changes in the
                        // name loop.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The download can end after the screen is left, when no
                                // dialog can be shown; the file is saved either way.
                                if (isDestroyed()) return;
                                XToast.success(DouYinInfoActivity.this,"下载完成: " + finalOutputFile.getName(),Toast.LENGTH_LONG).show();

                                // 构建可分享的URI（同时用于播放与分享）
                                Uri shareUri = buildSharableUri(finalOutputFile);
                                showDownloadCompletedDialog(finalOutputFile.getAbsolutePath(), shareUri);
                            }
                        });

                    } else {
                        // Any status other than 200, including redirects that were not followed,
                        // is reported as a server error and nothing is written.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XToast.error(DouYinInfoActivity.this,"下载失败，服务器响应错误").show();
                            }
                        });
                    }

                } catch (final Exception e) {
                    Log.e("DouYinInfo", "自定义下载错误: " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToast.error(DouYinInfoActivity.this,"下载失败: " + e.getMessage()).show();
                        }
                    });
                } finally {
                    try { if (output != null) output.close(); } catch (Exception ignored) {}
                    try { if (input != null) input.close(); } catch (Exception ignored) {}
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    // 检查下载状态
    private void checkDownloadStatus(long id) {
        // The query is filtered to one id, so at most one row comes back; a removed download gives
        // no row and nothing is shown.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // 下载成功
                String uriString = cursor.getString(
                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // COLUMN_LOCAL_URI is a URI string; its path gives the display location, and the
                // raw string is kept when there is no path.
                Uri fileControlUri = Uri.parse(uriString);
                String p = fileControlUri.getPath();
                String localPath = (p != null) ? p : uriString;
                XToast.success(DouYinInfoActivity.this, "下载完成").show();
                // A file URI returned by DownloadManager is turned into a FileProvider URI so that
                // other apps can be granted access to it.
                Uri shareUri = normalizeShareUri(localPath, fileControlUri);
                showDownloadCompletedDialog(localPath, shareUri);
            } else if (status == DownloadManager.STATUS_FAILED) {
                // 下载失败
                XToast.error(DouYinInfoActivity.this,"下载失败").show();
            }
        }
        // Closing here releases the cursor on every status, including pending or running rows that
        // fall through both branches.
        cursor.close();
    }

    // 打开下载的文件
    private void openFile(File file) {
        // Used when no share URI is available. The authority must match the app's FileProvider
        // declaration, otherwise getUriForFile throws and the plain file URI is tried instead.
        try {
            // 使用FileProvider获取内容URI
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    "com.garravio.map.fileprovider",
                    file
            );
            openFileFromUri(fileUri);
        } catch (Exception e) {
            Log.e("DouYinInfo", "打开文件错误: " + e.toString());
            // 尝试使用file URI作为后备
            try {
                // A file URI can itself fail when passed to another app on newer Android, and that
                // failure is shown as a toast.
                Uri fileUri = Uri.fromFile(file);
                openFileFromUri(fileUri);
            } catch (Exception e2) {
                XToast.error(DouYinInfoActivity.this,"无法打开文件: " + e2.getMessage()).show();
            }
        }
    }

    // 从URI打开文件
    private void openFileFromUri(Uri fileUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 获取文件的MIME类型
            String mimeType = null;
            String path = fileUri.getLastPathSegment();
            if (path != null && path.contains(".")) {
                try {
                    String extension = path.substring(path.lastIndexOf('.') + 1);
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                } catch (Exception e) {
                    Log.e("DouYinInfo", "获取MIME类型错误: " + e.toString());
                }
            }
            if (mimeType == null || mimeType.isEmpty()) {
                if (path != null && path.toLowerCase().endsWith(".mp4")) {
                    mimeType = "video/mp4";
                } else {
                    mimeType = "*/*";
                }
            }

            intent.setDataAndType(fileUri, mimeType);
            // NEW_TASK and the read grant together let the receiving player open a content URI it
            // does not own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 授予临时读取权限，并设置ClipData
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // The ClipData carries the same URI so that the read-permission flag is applied to
                // it.
                intent.setClipData(ClipData.newRawUri("video", fileUri));
            } catch (Exception ignored) {}

            startActivity(intent);
        } catch (Exception e) {
            Log.e("DouYinInfo", "打开文件错误: " + e.toString());
            XToast.error(DouYinInfoActivity.this,"无法打开文件，请手动打开: " + e.getMessage()).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a titled alert with a single OK button whose listener does nothing, so it only closes
     * the dialog.
     */
    public void showDialog(String noticetext) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(DouYinInfoActivity.this);
        myAlertDialog.setTitle("布谷鸟");
        myAlertDialog.setMessage(noticetext);
        myAlertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        myAlertDialog.show();
    }

    /**
     * Returns a FileProvider content URI when possible, a file URI when the provider call throws,
     * and null for a null file or when both attempts fail.
     */
    private Uri buildSharableUri(File file) {
        if (file == null) return null;
        try {
            return FileProvider.getUriForFile(
                    this,
                    "com.garravio.map.fileprovider",
                    file
            );
        } catch (Exception e) {
            Log.e("DouYinInfo", "buildSharableUri error: " + e.toString());
            try {
                return Uri.fromFile(file);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Three cases: with no URI, an absolute local path is wrapped through buildSharableUri; a
     * file-scheme URI is rebuilt from its own path, or from localPath; any other scheme, such as
     * content, is returned unchanged.
     */
    private Uri normalizeShareUri(String localPath, Uri currentUri) {
        try {
            if (currentUri == null) {
                return (localPath != null && localPath.startsWith("/")) ? buildSharableUri(new File(localPath)) : null;
            }
            String scheme = currentUri.getScheme();
            if ("file".equalsIgnoreCase(scheme)) {
                String p = currentUri.getPath();
                String path = (p != null) ? p : localPath;
                if (path != null && path.startsWith("/")) {
                    return buildSharableUri(new File(path));
                }
            }
            // A file URI with no usable absolute path also reaches this line and is returned as it
            // is.
            return currentUri;
        } catch (Exception e) {
            Log.e("DouYinInfo", "normalizeShareUri error: " + e.toString());
            return currentUri;
        }
    }

    private void shareVideoViaSystem(Uri shareUri) {
        // A null URI can come from buildSharableUri failing, and is reported instead of sending an
        // empty share.
        if (shareUri == null) {
            XToast.error(DouYinInfoActivity.this, "分享失败：文件地址为空").show();
            return;
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置ClipData
            try {
                shareIntent.setClipData(ClipData.newRawUri("video", shareUri));
            } catch (Exception ignored) {}
            // 显式授予临时读取权限
            try {
                // The chooser wraps the share intent, so read access is also granted to every
                // activity that can take it. For example, three matching apps each get a grant
                // before the user picks one.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo ri : resInfoList) {
                    grantUriPermission(ri.activityInfo.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {}
            // The chooser is shown even when an app is set as default, and it throws
            // ActivityNotFoundException only if nothing can be started.
            Intent chooser = Intent.createChooser(shareIntent, "转发/分享");
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            XToast.error(DouYinInfoActivity.this, "没有可用的分享应用").show();
        } catch (Exception e) {
            Log.e("DouYinInfo", "shareVideoViaSystem error: " + e.toString());
            XToast.error(DouYinInfoActivity.this, "分享失败: " + e.getMessage()).show();
        }
    }

    private void showDownloadCompletedDialog(final String filePath, final Uri shareUri) {
        new AlertDialog.Builder(this)
                .setTitle("下载完成")
                .setMessage("文件已保存到：\n" + filePath + "\n\n请选择操作：")
                .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Play prefers the share URI. Only without one does it fall back to an
                        // absolute filePath through openFile, and relative or null paths get an
                        // info toast.
                        if (shareUri != null) {
                            openFileFromUri(shareUri);
                        } else if (filePath != null && filePath.startsWith("/")) {
                            openFile(new File(filePath));
                        } else {
                            XToast.info(DouYinInfoActivity.this, "无法播放：文件地址无效").show();
                        }
                    }
                })
                .setNeutralButton("转发/分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareVideoViaSystem(shareUri);
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    // 清理资源，防止内存泄漏
    @Override
    protected void onDestroy() {
        // Unregistering is wrapped in a try block because unregisterReceiver throws if the
        // receiver was never registered, for example when onCreate failed before initBrowser.
        super.onDestroy();

        // 注销广播接收器
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                Log.e("DouYinInfo", "注销广播接收器错误: " + e.toString());
            }
        }

        // 清理WebView
        if (wv_browser != null) {
            // Destroying the WebView here releases its resources together with the activity.
            wv_browser.destroy();
        }
    }

}
