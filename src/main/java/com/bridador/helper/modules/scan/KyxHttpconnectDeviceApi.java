/*
 * Asks an address for its isalive HTTP reply and turns that reply into a KyxDeviceInfo.
 * isAliveWitchIP builds the URL, GET fetches the body of a 200 response, and inputStreamToString
 * collects the bytes. Each failure along the way comes back as null rather than as an exception.
 */
package com.bridador.helper.modules.scan;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class KyxHttpconnectDeviceApi
{

    /**
     * With isport true the ip is used as given and no port is appended; otherwise port 6095 is
     * added. Returns null on connection failure, a non-200 status, a body without a "data"
     * string, or a "data" string that is not device JSON.
     */
    public static KyxDeviceInfo isAliveWitchIP(String ip, boolean isport)
    {
        KyxDeviceInfo deviceInfo = null;
        String url = "";
        if (isport)
        {
            url = "http://" + ip + "/request?action=isalive";
        }
        else
        {
            url = "http://" + ip + ":6095/request?action=isalive";
        }
        String result = GET(url);
        if (result != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // The device description is JSON nested as a string under data, so it is parsed
                // twice: first as a JSON object, then by Gson.
                result = jsonObject.getString("data");
                Gson gson = new Gson();
                deviceInfo = gson.fromJson(result, KyxDeviceInfo.class);
            }
            catch (JSONException e)
            {
            }
            catch (JsonSyntaxException e)
            {
            }
        }
        return deviceInfo;
    }

    /**
     * GET请求
     */
    private static String GET(String url)
    {
        // Stays null unless the status is 200 and the body is read.
        String result = null;
        try
        {
            URL httpUrl = new URL(url);// 将字符串转为URL对象
            try
            {
                HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();// 强制转为HttpURLConnection对象
                con.setDoInput(true);// 设置可输入
                con.setDoOutput(false);// 设置不可输出
                con.setRequestMethod("GET");// 设置请求方式
                // An unreachable address holds the calling worker for up to 1500 ms of connecting,
                // which sets the pace of a sweep block.
                con.setConnectTimeout(1500);
                con.connect();

                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = con.getInputStream();
                    result = inputStreamToString(inputStream);
                }
            }
            catch (IOException e)
            {
            }
        }
        catch (MalformedURLException e)
        {
        }
        // Null when the URL is malformed, the connection fails or times out, or the status is not
        // 200.
        return result;
    }

    /**
     * 将InputStream转换成String
     */
    public static String inputStreamToString(InputStream in)
    {
        String result = null;
        BufferedInputStream buffer = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        try
        {
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = buffer.read(b)) != -1)
            {
                baos.write(b, 0, len);
            }
            // Decodes the collected bytes with the platform default charset.
            result = baos.toString();
            buffer.close();
            baos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null if reading fails partway.
        return result;
    }
}
