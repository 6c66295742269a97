/*
 * Fetches a URL with a new OkHttp client on the calling thread and writes the whole body to a
 * file, only for a successful response; every error is printed and swallowed.
 */
package com.telrario.browser.utils;

import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloadUtils {

    /** 下载图片写入filePath；失败时文件保持原样 */
    public static void downloadImage(String url, String filePath) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (response.isSuccessful()) {
                    byte[] bytes = response.body().bytes();
                    FileOutputStream out = new FileOutputStream(filePath);
                    out.write(bytes);
                    out.close();
                }
            } finally {
                // The finally closes the response also when the status is not successful or
                // writing fails.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
