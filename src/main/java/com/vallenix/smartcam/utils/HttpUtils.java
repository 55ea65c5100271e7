/*
 * Downloads an image synchronously over HttpURLConnection, blocking the calling thread. It sends
 * the stored PHPSESSID as a cookie and writes a body built by HttpInferaceFactory.getPostNameParam
 * from the map. It returns the decoded Bitmap, or null on a malformed URL, an I/O failure, or data
 * BitmapFactory cannot decode.
 */
package com.vallenix.smartcam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.net.HttpInferaceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    /**
     * 下载图片
     *
     * @param url
     * @param param_value
     * @return
     */
    public static Bitmap getNetWorkBitmap(String url,Map <String, String> param_value) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection urlConn = null;
        try {
            imgUrl = new URL(url);
            // 使用HttpURLConnection打开连接
            urlConn = (HttpURLConnection) imgUrl.openConnection();
            urlConn.setDoInput(true);
            // Enabling output lets the parameter body be written, which makes HttpURLConnection
            // send the request as POST.
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Cookie", "PHPSESSID=" +Contsts.aceApplication.getBusinessDate("cookie"));
            urlConn.connect();
            // 写入请求参数
            String request = HttpInferaceFactory.getPostNameParam( param_value);
            System.out.println("httpResponse====" + " request param::::" + request);

            OutputStream osw = urlConn.getOutputStream();
            try {
                osw.write(request.getBytes());
            } finally {
                osw.close();
            }

            InputStream is = urlConn.getInputStream();
            // 将InputStream转换成Bitmap
            try {
                // decodeStream returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("bitmap connection MalformedURLException");
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("bitmap connection IOException");
        } finally {
            // Runs on success and failure alike, releasing the connection once the stream has been
            // read or an error caught.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return bitmap;
    }
}
