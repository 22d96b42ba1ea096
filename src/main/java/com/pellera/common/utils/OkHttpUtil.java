/*
 * Wraps one shared OkHttp client for calls to a server whose JSON replies carry a "code" field and
 * a payload under "data" or "rows". getInstance builds the singleton and its client once, and
 * setToken stores the token that get and post send as a Bearer header. The async get and post
 * calls hand their callback to resDataHandle, which unwraps the reply into ResponseCallback; the
 * blocking post unwraps "data" itself. postFile and downloadFile build their own clients with
 * their own timeouts. downloadFile uses downloadingMap to allow one download per file name, checks
 * MD5, retries on failure and posts EventBus events for APKs.
 */
package com.pellera.common.utils;

import android.content.Context;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.utils.eventbus.MessageEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * okhttp3网络管理工具类
 */
public class OkHttpUtil {
    final String TAG = "OkHttpUtil";
    /**
     * Both are created together in getInstance. get and post send through client, so getInstance
     * must run before any of them; postFile and downloadFile use their own clients.
     */
    private static OkHttpUtil okHttpUtil;
    private static OkHttpClient client;

    //记录存在队列中的下载, key文件名(含扩展名)
    static ConcurrentHashMap<String, Integer> downloadingMap = new ConcurrentHashMap<>();
    private Context context;
    /**
     * Empty until setToken is called, so requests built before then carry the header value "Bearer
     * " with nothing after it.
     */
    private String token = "";  //服务器认证Token

    /**
     * Private so that instances come only from getInstance.
     */
    private OkHttpUtil() {
    }

    //1 异步get请求
    public void get(String Url, ResponseCallback responseCallback) {
        // Queues the call; the reply goes through resDataHandle, so responseCallback gets only the
        // unwrapped payload or a failure.
        MyLog.w(TAG, "get: " + Url);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url(Url)
                .build();
        client.newCall(request).enqueue(resDataHandle(responseCallback));

    }

    //2 带参数的get 请求 参数map
    public void get(String Url, Map<String, Object> params, ResponseCallback responseCallback) {
        // params must not be null, because toString() runs here before getAppendUrl's own null
        // check is reached.
        MyLog.w(TAG, "get: " + Url + " map: " + params.toString());

        String append = getAppendUrl(Url, params);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url(append)
                .build();
        client.newCall(request).enqueue(resDataHandle(responseCallback));

    }

    //3 post
    public void post(String Url, HashMap<String, Object> params, ResponseCallback responseCallback) {

        MyLog.w(TAG, "post: " + Url + " map: " + params.toString());
        // Each map entry becomes a member of the JSON body, e.g. a map holding id to 5 is sent as
        // {"id":5}.
        JSONObject jsonObject = new JSONObject(params);


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url(Url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(resDataHandle(responseCallback));

    }

    //4 同步post, 返回data字段, 失败返回空串
    public String post(String Url, HashMap<String, Object> params) {


        // Blocks the calling thread until the reply arrives, so it must run off Android's main
        // thread, where network calls are refused. It returns the "data" string only when both the
        // HTTP status and the JSON "code" are 200; any other status or code, a parse error or an
        // IO error ends in "".
        MyLog.w(TAG, "post: " + Url + " map: " + params.toString());
        JSONObject jsonObject = new JSONObject(params);


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url(Url)
                .post(requestBody)
                .build();

        Call  call = client.newCall(request);

        try {
            Response response = call.execute();

            if (response.isSuccessful() && response.code() == 200) {
                String result = response.body().string();
                JSONObject jsonObject1 = new JSONObject(result);
                // getString throws if "code" is missing; the catch below turns that into the ""
                // result.
                String code = jsonObject1.getString("code");
                if (code.equals("200")) {
                    return jsonObject1.getString("data");

                } else {
                    MyLog.e(TAG, "onResponse data code:" + code);
                }
            } else {
                MyLog.e(TAG, "onResponse: Request failed with code: " + response.code() + " message:" + response.message());
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    //带文件上传
    public void postFile(String url, HashMap<String, Object> params, String fileName, ResponseCallback callback) {
        // Sends the file as a form part named "file" plus each param as a text part. This request
        // carries no Authorization header, and the reply body is passed to callback.onResponse as
        // raw text, without the status or JSON-code checks of resDataHandle.
        MyLog.w(TAG, "postFile: %s %s", url, fileName);
        File file = new File(fileName);
        if (file.exists()) {
            RequestBody fileRequest = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileRequest);

            for (String pName : params.keySet()) {
                // Each value's toString() is sent, so params must not hold null values.
                builder.addFormDataPart(pName, params.get(pName).toString());
            }
            MultipartBody multipartBody = builder.build();
            Request request = new Request.Builder()
                    .post(multipartBody)
                    .url(url).build();

            // A client of its own, built for every upload, allows 600-second reads and writes for
            // large files instead of the shared client's 30 and 60 seconds.
            OkHttpClient postFileClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .writeTimeout(600, TimeUnit.SECONDS)
                    .build();

            Call call = postFileClient.newCall(request);
            call.enqueue(new Callback() {
                //onFailure和Response的方法都是在子线程中执行饿的,如果需要更新到UI则需要在runOnUiThread中调用
                @Override
                public void onFailure(Call call, IOException e) {
                    MyLog.e(TAG, "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25" + e.toString());
                    callback.onFailure(e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = null;
                    try {
                        responseBody = response.body();
                        String result = responseBody.string();

                        MyLog.w(TAG, "\u6587\u4ef6\u4e0a\u4f20\u7ed3\u679c\uff1a" + result);

                        callback.onResponse(result);


                    } catch (Exception e) {
                        MyLog.e(TAG, "onResponse" + e.toString());
                        callback.onFailure(e);

                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }
            });
        } else {
            // A missing file fails at once on the calling thread, before any request is built.
            callback.onFailure(new FileNotFoundException(fileName));
        }
    }







    //下载文件方法 url--从服务器接口获取到的文件路径,保持和服务器的一致
    public synchronized void downloadFile(String url, String fileName, String fileMD5) {
        // Same as the four-argument form with doInstall false, so a finished APK posts
        // DOWNLOAD_DONE rather than INSTALL_APK.
        downloadFile(url, fileName, fileMD5, false);
    }

    /**
     * synchronized makes the check and put on downloadingMap below one step, so a second request
     * for a fileName already queued returns at once.
     */
    public synchronized void downloadFile(String url, String fileName, String fileMD5, boolean doInstall) {
        MyLog.w(TAG, "downloadFile:%s %s", url, fileName);

        if (downloadingMap.containsKey(fileName)) {
            MyLog.w(TAG, "isDownloading: %s", fileName);
            return;
        }
        // The value is always 0; only the presence of the key is checked.
        downloadingMap.put(fileName, 0);

        //生成文件路径，创建文件
        String fileFolder = PathUtils.getInternalAppFilesPath();
        final File dest = new File(fileFolder, fileName);
        // Canonical paths resolve ".." parts, so a name such as "../x" that would land outside the
        // app files folder is refused and its map entry is dropped.
        if (!isInsideFolder(new File(fileFolder), dest)) {
            MyLog.e(TAG, "downloadFile invalid fileName: %s", fileName);
            downloadingMap.remove(fileName);
            return;
        }

        //查看本地是否已经存在文件
        if (FileUtils.isFileExists(dest)) {
            // An existing file is kept only when fileMD5 is given and matches. With no expected
            // MD5 the file is always deleted and fetched again.
            String md5 = FileUtils.getFileMD5ToString(dest);
            if (StringUtils.isEmpty(fileMD5)) {
                FileUtils.delete(dest);
                MyLog.d(TAG, "downloadFile delete: " + dest);
                //下载文件逻辑
            } else if (md5.equalsIgnoreCase(fileMD5)) {
                //判断文件是否已经存在和md5是否相等
                MyLog.w(TAG, "\u6587\u4ef6\u5df2\u7ecf\u5b58\u5728\uff0c\u4e0d\u9700\u4e0b\u8f7d");
                // Only names ending in .apk post an event; other files finish silently, whether
                // they were found here or downloaded.
                if (fileName.endsWith(".apk")) {
                    if (doInstall)
                        EventBus.getDefault().post(new MessageEvent("INSTALL_APK", dest.getPath()));
                    else
                        EventBus.getDefault().post(new MessageEvent("DOWNLOAD_DONE", dest.getPath()));
                }
                // Releasing the key before returning lets later calls for this name go ahead.
                downloadingMap.remove(fileName);
                return;
            } else {
                FileUtils.delete(dest);
                MyLog.d(TAG, "downloadFile delete: " + dest);
                //下载文件逻辑
            }
        }
        final long startTime = System.currentTimeMillis();
        MyLog.i(TAG, "download\uff1a%s startTime:%s", fileName, TimeUtils.getNowString());
        final Request request = new Request.Builder()
                .url(url)
                .build();

        // A default client with OkHttp's default timeouts is made per download; the shared client
        // is not used.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e(TAG, "download fail===cause== " + e.toString());
                // The key is removed before the retry is scheduled, so the retried downloadFile
                // call is not turned away as already downloading. No retry count is kept, so a
                // retry follows every 5 s while failures continue.
                downloadingMap.remove(fileName);

                //延迟5秒后重新下载
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MyLog.w(TAG, "\u91cd\u8bd5\u4e0b\u8f7d\uff1a%s", fileName);
                        downloadFile(url, fileName, fileMD5, doInstall);
                    }
                }, 5000);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    // A non-2xx status is thrown so that the catch below routes it into onFailure
                    // and its 5-second retry.
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed with code: " + response.code());
                    }
                    sink = Okio.buffer(Okio.sink(dest));
                    sink.writeAll(response.body().source());
                    // The sink is closed before hashing so that all bytes are on disk when
                    // getFileMD5ToString reads the file.
                    sink.close();

                    String downloadMD5 = FileUtils.getFileMD5ToString(dest);

                    MyLog.i(TAG, "download success=" + fileFolder + "/" + dest.getPath() + " md5:" + downloadMD5);
                    MyLog.i(TAG, "download totalTime=" + (System.currentTimeMillis() - startTime) / 1000);

                    // With no expected MD5, any download that finishes counts as good.
                    if (StringUtils.isEmpty(fileMD5)) {
                        if (fileName.endsWith(".apk")) {
                            if (doInstall)
                                EventBus.getDefault().post(new MessageEvent("INSTALL_APK", dest.getPath()));
                            else
                                EventBus.getDefault().post(new MessageEvent("DOWNLOAD_DONE", dest.getPath()));
                        }
                    } else {
                        if (downloadMD5.equalsIgnoreCase(fileMD5)) {
                            //如果Md5相等, 通知安装
                            if (fileName.endsWith(".apk")) {
                                if (doInstall)
                                    EventBus.getDefault().post(new MessageEvent("INSTALL_APK", dest.getPath()));
                                else
                                    EventBus.getDefault().post(new MessageEvent("DOWNLOAD_DONE", dest.getPath()));
                            }
                        } else {
                            //如果Md5不正确, 删除文件, 重新下载
                            MyLog.w(TAG, "\u4e0b\u8f7d\u5931\u8d25\uff0cMd5\u4e0d\u6b63\u786e,3s\u540e\u91cd\u65b0\u4e0b\u8f7d: %s != %s", downloadMD5, fileMD5);
                            // The 3-second retry fires after the finally block below has already
                            // removed the key, so the duplicate check does not block it.
                            FileUtils.delete(dest);

                            //延迟3秒后重新下载
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    downloadFile(url, fileName, fileMD5, doInstall);
                                }
                            }, 3 * 1000);

                        }
                    }


                } catch (Exception e) {
                    MyLog.i(TAG, "download failed: ", e);
                    // Any exception here, including a failed write or a bad status, goes to
                    // onFailure. onFailure logs it, drops the key and schedules a 5-second retry.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                } finally {
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }

                    // Runs on every path so that the file name can be downloaded again; both retry
                    // timers depend on this.
                    downloadingMap.remove(fileName);
                }
            }
        });

    }






    /**
     * Appending File.separator stops a sibling folder with a longer name from passing: with folder
     * /a/files, the file /a/files2/x does not start with "/a/files/". Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the singleton and the shared client only on the first call. Later calls reuse both
     * but replace the stored context with the application context of the one passed in.
     */
    public static OkHttpUtil getInstance(Context context) {
        if (okHttpUtil == null) {
            okHttpUtil = new OkHttpUtil();
            //初始化OKHttpClient

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        okHttpUtil.context = context.getApplicationContext();
        return okHttpUtil;
    }

    /**
     * Affects only requests built after this call; calls already queued keep the old header.
     */
    public void setToken(String token) {
        this.token = token;
    }

    //处理服务器的响应结果（此处是text格式的响应） responseCallback：用户自定义回调函数
    private Callback resDataHandle(final ResponseCallback responseCallback) {

        // Unwraps the server's JSON envelope. On HTTP 200 with JSON code "200" it passes "data" if
        // present, else "rows", else "". Any other JSON code shows "msg" as a toast and fails with
        // a bare Exception. A non-200 HTTP status calls onFailure with null, so callbacks must
        // accept a null exception.
        return new Callback() {
            //onFailure和Response的方法都是在子线程中执行饿的,如果需要更新到UI则需要在runOnUiThread中调用
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e(TAG, "onFailure: " + e.toString());
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read before the status check. string() reads it fully and closes it,
                // so it cannot be read a second time.
                String result = response.body().string();
                try {
                    if (response.isSuccessful() && response.code() == 200) {
                        JSONObject jsonObject1 = new JSONObject(result);
                        String code = jsonObject1.getString("code");
                        if (code.equals("200")) {

                            if (jsonObject1.has("data")) {
                                String data = jsonObject1.getString("data");

                                responseCallback.onResponse(data);

                            } else if (jsonObject1.has("rows")) {

                                String rows = jsonObject1.getString("rows");
                                responseCallback.onResponse(rows);
                            } else {
                                responseCallback.onResponse("");
                            }
                        } else {
                            MyLog.e(TAG, "onResponse data code:" + code);
                            ToastUtils.showShort(jsonObject1.getString("msg"));
                            // When the message contains a fixed marker text, GO_LOGIN_PAGE is also
                            // posted on EventBus before the failure callback.
                            if(jsonObject1.getString("msg").contains("\u672a\u767b\u5f55")){
                                EventBus.getDefault().post(new MessageEvent("GO_LOGIN_PAGE", ""));

                            }
                            responseCallback.onFailure(new Exception());
                        }
                    } else {
                        MyLog.e(TAG, "onResponse: Request failed with code: " + response.code() + " message:" + response.message());
                        responseCallback.onFailure(null);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "onResponse error: " + e.toString());
                    responseCallback.onFailure(e);
                }
            }
        };
    }

    //带参数的get,添加到url.
    private String getAppendUrl(String basicUrl, Map<String, Object> map) {

        // Returns basicUrl unchanged for a null or empty map. Otherwise the first entry is
        // prefixed with "?" and later ones with "&". Values are URL-encoded after String.valueOf;
        // keys are not encoded. E.g. {page=2, size=10} gives "?page=2&size=10" or the reverse,
        // since the order follows the map's iteration.
        String url = basicUrl;
        if (map != null && !map.isEmpty()) {

            StringBuffer sb = new StringBuffer();
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (sb.toString().length() == 0)
                    sb.append("?");
                else
                    sb.append("&");
                sb.append(entry.getKey()).append("=").append(EncodeUtils.urlEncode(String.valueOf(entry.getValue())));
            }

            url += sb.toString();
        }
        return url;
    }


}
