/*
 * Uploads an APK file over HTTP to a device whose address comes from settings, and reports
 * progress and the outcome to an InstallListener as an AsyncTask. doInBackground stores the
 * listener and runs install(). install() can compare signatures, then asks the device for a
 * session id, sends two dialog-closing requests and streams the file with postApk. Every step
 * yields an int code; onPostExecute maps 1000 to onSuccess, 2000 to onCancel and any other
 * non-zero code to onError. stop() sets a shared AtomicBoolean that the upload loop polls between
 * chunks.
 */
package com.bridador.helper.core.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridador.helper.core.download.domain.Installable;
import com.bridador.helper.core.security.SecurityUtils;
import com.bridador.helper.modules.domain.GameItem;
import com.bridador.helper.modules.utils.LogUtil;
import com.bridador.helper.modules.utils.SettingSharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装的异步任务
 */
@SuppressLint("DefaultLocale")
public class InstallTask extends AsyncTask<InstallListener<Installable>, Long, Integer> {

    /**
     * Set by stop() from any thread and read by the upload loop on the worker thread, hence
     * atomic.
     */
    private AtomicBoolean stoped;
    /**
     * Assigned only in doInBackground, so execute() must be given a listener as its first
     * argument.
     */
    private InstallListener<Installable> installListener;
    private Installable bean;
    private Context context;
    private boolean silent;
    private boolean launchSystemInstall;

    private String packageName;
    private Throwable ex;

    /**
     * 是否需要安装
     */
    private boolean install;

    /**
     * Cast from bean.getItem() in the constructor, so a bean whose item is not a GameItem fails
     * there with ClassCastException.
     */
    private GameItem gameItem;

    private String apkPath;

    private String ip;

    /**
     * Delegates with forceInstall set to true, so the signature check runs.
     */
    public InstallTask(Context context, Installable bean, String apkPath, boolean needVerify, String packageName, boolean silent) {
        this(context, bean, apkPath, needVerify, packageName, silent, true);
    }

    public InstallTask(Context context, Installable bean, String apkPath, boolean needVerify, String packageName, boolean silent, boolean forceInstall) {
        this.context = context;
        this.bean = bean;
        this.packageName = packageName;
        this.silent = silent;
        // forceInstall only decides whether install() compares signatures; the upload runs either
        // way.
        this.install = forceInstall;
        this.stoped = new AtomicBoolean(false);
        this.apkPath = apkPath;

        gameItem = (GameItem) bean.getItem();
        ip = SettingSharedPreferences.getInstance().getString(SettingSharedPreferences.CONNECT_IP);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Integer doInBackground(InstallListener<Installable>... params) {
        // Runs on the worker thread; calling execute() with no arguments fails here because
        // params[0] is read without a length check.
        this.installListener = params[0];
        return install();
    }

    public boolean isStoped() {
        return stoped.get();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread, and exceptions thrown by listener callbacks are printed and
        // dropped. A result of 0 would reach no callback, but install() as shown never returns 0.
        try {
            if (result != 0) {
                if (result == 1000) {
                    installListener.onSuccess(bean, silent);
                } else if (result == 2000) {
                    installListener.onCancel(bean);

                } else {
                    installListener.onError(result, ex, bean);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when there is nothing to compare: an empty server signature, one containing
     * "exception" in any case, or no local signature. For example, a package that is not installed
     * gives "" from getSignatureMD5, so the check passes. Otherwise the two strings must match
     * exactly, including case.
     */
    private boolean isEquallySignature(String serverSign, String packageName) {
        if (TextUtils.isEmpty(serverSign) || serverSign.toLowerCase().contains("exception")) {
            return true;
        }
        String localSign = getSignatureMD5(packageName);
        return TextUtils.isEmpty(localSign) || serverSign.equals(localSign);
    }

    /**
     * Passes the first signature of the installed package to SecurityUtils.getMd5, and returns ""
     * when the package is not found.
     */
    private String getSignatureMD5(String packageName) {
        String md5Sign = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo signInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            md5Sign = SecurityUtils.getMd5(signInfo.signatures[0].toCharsString(), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return md5Sign;
    }


    @SuppressLint("NewApi")
    public int install() {
        int result;
        try {
            launchSystemInstall = false;

            // This call and verifyComplete run on the worker thread, unlike onSuccess, onCancel
            // and onError, which come through onPostExecute.
            installListener.onPrepare(silent, bean);

            // 是否需要安装
            if (install) {
                // A mismatch returns 1014 before verifyComplete, so no session is requested and
                // nothing is uploaded.
                boolean isSame = isEquallySignature(gameItem.getSignature(), packageName);
                if (!isSame) {
                    result = 1014;
                    return result;
                }
            }

            installListener.verifyComplete(bean);

            File gpkFile = new File(apkPath);
            if (gpkFile.exists()) {
                // The sequence is: session id first, then two closeSessionDialogue requests 100 ms
                // and 500 ms apart, then the upload with that id. A null or empty id returns 2022
                // without uploading.
                String session_id = getSession(); //分配sessionid
                if (TextUtils.isEmpty(session_id)) {
                    return 2022;
                } else {
                    Thread.sleep(100);
                    // closeServerPopWindow throws on any network failure, which the outer catch
                    // turns into 1034, so the upload is skipped.
                    closeServerPopWindow();
                    Thread.sleep(500);
                    closeServerPopWindow();
                    result = postApk(session_id);
                }
            } else {
                // A missing file returns 1001 without contacting the device.
                result = 1001;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable becomes 1034, including an interrupted sleep or an exception from
            // onPrepare or verifyComplete.
            result = 1034;
        }
        return result;
    }

    /**
     * 标记任务已停止
     */
    public void stop() {
        stoped.set(true);
    }

    /**
     * The four values arrive as values[0..3] in onProgressUpdate and go to onProgress in the same
     * order.
     */
    public void publish(long progress, long max, long capacity, long current) {
        publishProgress(progress, max, capacity, current);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        installListener.onProgress(values[0], values[1], values[2], values[3], bean);
    }

    /**
     * 上传apk文件
     *
     * @param session_id
     */
    public int postApk(String session_id) {
        File file = new File(apkPath);
        String fileName = file.getName();

        String pushUrl = "http://" + ip + "/phoneAppInstall?session=" + session_id;

        URL url;
        try {
            url = new URL(pushUrl);
            try {

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Accept", "text/*");
                // This header carries the full apkPath, while the form part's filename below uses
                // only file.getName().
                connection.setRequestProperty("FileName", apkPath);
                // The header boundary has eight dashes. Each delimiter in the body adds the two
                // leading dashes that multipart requires, which gives the ten-dash lines written
                // below, and the closing delimiter also ends with two dashes.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------httpPostFromPhone");
                // Chunked streaming sends the body as it is written, instead of buffering the
                // whole APK to compute a length.
                connection.setChunkedStreamingMode(8 * 1024);

                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes("----------httpPostFromPhone" + "\r\n");
                out.writeBytes("Content-Disposition: form-data;"
                        + "name=\"Filedata\"; filename=\"");
                // The name is written as UTF-8 bytes because writeBytes keeps only the low byte of
                // each char, which would garble non-ASCII names.
                out.write(fileName.getBytes("UTF-8"));
                out.writeBytes("\"" + "\r\n");
                out.writeBytes("\r\n");

                // With startTime at 0 the first chunk publishes at once, and after that at most
                // once per second. For example, with a 20 KB file only 8192 is reported, and the
                // final count may never be published.
                long startTime = 0;
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(apkPath));
                long max = file.length();
                byte[] buf = new byte[8 * 1024];
                long sendSize = 0;
                int count;
                // stoped is checked before each read, so stop() takes effect within one 8 KB
                // chunk.
                while (!stoped.get() && (count = bis.read(buf)) != -1) {
                    out.write(buf, 0, count);
                    sendSize += count;
                    if (System.currentTimeMillis() - startTime > 1000) {
                        startTime = System.currentTimeMillis();
                        // max is passed as both max and capacity, and sendSize as both progress
                        // and current.
                        publish(sendSize, max, max, sendSize);
                    }
                }
                // 任务已停止：断开连接，不发结束分隔符，盒子收不到完整的文件
                if (stoped.get()) {
                    bis.close();
                    connection.disconnect();
                    return 2000;
                }
                // This CRLF ends the file data before the closing delimiter.
                out.writeBytes("\r\n");
                out.writeBytes("----------httpPostFromPhone--" + "\r\n");
                bis.close();
                out.flush();
                out.close();

                // Blocks until the device replies; status 200 gives 1000, and any other status
                // gives 2022, which goes to onError.
                int serverResponseCode = connection.getResponseCode();
                Log.i("installApptoServer", " code = " + serverResponseCode);
                if (serverResponseCode == 200) {
                    return 1000;
                } else {
                    return 2022;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A failure while connecting, writing or reading the reply gives 1034.
                return 1034;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 1034;
        }
    }

    /**
     * Sends a GET for a session id and reads the "session_id" field of the JSON reply. Returns
     * null on a non-200 status, a network error or JSON without that field, and install() turns
     * that into 2022.
     */
    private String getSession() {
        String pushUrl = "http://" + ip + "/phoneAppInstall?query=getSessionId";
        String session_id = null;
        URL url;
        try {
            url = new URL(pushUrl);

            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(false);

                connection.setRequestMethod("GET");
                connection.connect();
                int code = connection.getResponseCode();
                if (code == 200) {
                    int dataLength = 8 * 1024;
                    BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), dataLength);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int len = 0;
                    while ((len = bis.read(data)) != -1) {
                        baos.write(data, 0, len);
                    }
                    // Decodes with the platform default charset.
                    String str = baos.toString();
                    bis.close();
                    baos.close();

                    try {
                        JSONObject json = new JSONObject(str);
                        // A non-string value makes this cast throw ClassCastException, which is
                        // not caught here and ends as 1034 in install().
                        session_id = (String) json.get("session_id");
                        Log.i("installApptoServer", "getSessionId session_id = " + session_id);
                        return session_id;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return session_id;
                    }

                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        return session_id;
    }

    /**
     * Sends one GET asking the device to close its session dialogue and only logs the status code,
     * without reading the body. The 3 s connect timeout bounds the wait, and all exceptions go to
     * the caller.
     */
    private void closeServerPopWindow() throws Exception {
        String pushUrl = "http://" + ip + "/phoneAppInstall?query=closeSessionDialogue";
        URL url = new URL(pushUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(3000);
        connection.connect();
        int code = connection.getResponseCode();
        LogUtil.d("closeSessionDialogue response code == " + code);
    }
}
