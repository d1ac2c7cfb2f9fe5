/*
 * Sends form-encoded HTTP POST requests on a shared pool of two threads and reports each outcome
 * through PostListener callbacks. The private constructor builds a single HttpClient with
 * HttpUtils.createHttpClient(3, 4000). Since post is reachable only through the instance that
 * getInstance creates, CLIENT is always set before any request runs. Each post calls onPrepare on
 * a pool thread, sends the form, and parses a 200 response body into a ResponseResult. It then
 * calls onComplete with that result, or onError with code -1 if any step fails.
 */
package com.bridador.helper.core.analytics.v1.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.bridador.helper.core.http.ResponseResult;
import com.bridador.helper.core.http.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostManager {
    private static HttpPostManager INSTANCE = null;
    private static HttpClient CLIENT = null;
    /**
     * A fixed pool, so at most two posts run at once and later ones wait in its queue.
     */
    private static ExecutorService POOL = Executors.newFixedThreadPool(2);

    private HttpPostManager() {
        CLIENT = HttpUtils.createHttpClient(3, 4000);
    }

    public static synchronized HttpPostManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpPostManager();
        }
        return INSTANCE;
    }

    /**
     * A null map returns null. Entries with null values are dropped, so {a=1, b=null} gives the
     * single pair a=1.
     */
    public static List<BasicNameValuePair> getParamsList(Map<String, String> params) {
        List<BasicNameValuePair> lparams = null;
        if (params != null) {
            lparams = new LinkedList<BasicNameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
        }

        return lparams;
    }

    public void post(final String url, final HashMap<String, String> params, final PostListener listener) {
        try {
            /**在线程池中开启子线程  执行HTTP post请求**/
            POOL.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs on the pool thread, so listener code runs off the caller's thread.
                        listener.onPrepare();
                        Log.d("HttpPostManager", "url = " + url);
                        /**创建HTTP post请求对象**/
                        HttpPost post = new HttpPost(url);
                        /**创建url encode post实体**/
                        post.setEntity(new UrlEncodedFormEntity(getParamsList(params), "UTF-8"));
                        /**获取请求返回对象**/
                        HttpResponse response = CLIENT.execute(post);
                        int code = response.getStatusLine().getStatusCode();
                        /**返回码不是200 ，是错误返回**/
                        if (code != 200) {
                            // Any status other than 200, including other 2xx codes, is reported as
                            // an error with no exception.
                            listener.onError(-1, null, null);
                            return;
                        }

                        /**获取返回内容**/
                        String content = EntityUtils.toString(response.getEntity(), "UTF-8");
                        Log.d("HttpPostManager", "content = " + content);
                        /**解析为ResponseResult**/
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, which is reported as an error.
                        // Malformed JSON throws and reaches the catch below.
                        ResponseResult result = gson.fromJson(content, ResponseResult.class);
                        if (result == null) {
                            listener.onError(-1, null, null);
                        } else {
                            listener.onComplete(result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // This catch also receives exceptions thrown by onPrepare or onComplete,
                        // so onError can follow an onComplete call.
                        listener.onError(-1, e, null);
                    }
                }
            });
        } catch (Exception e) {
            // Catches only failures that happen while submitting the task; failures inside the
            // task are handled in run.
            e.printStackTrace();
        }
    }

    /**
     * In this class code is always -1 and obj is always null. The Throwable is set only when an
     * exception was caught.
     */
    public interface PostListener {
        void onPrepare();

        void onComplete(ResponseResult result);

        void onError(int code, Throwable t, Object obj);
    }
}
