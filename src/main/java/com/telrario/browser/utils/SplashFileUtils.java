/*
 * Keeps one splash image on external storage in step with a SplashAdBean. setSplashFileBean asks
 * hasPortailFileExist whether the local file is missing, matching or stale by comparing its MD5
 * with vertical_img_md5. When needed it recreates the file and hands the download to
 * ImageDownloadUtils. The stored file can later be read back as a Drawable or a Bitmap, or removed
 * with deleteSplash.
 */
package com.telrario.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.telrario.browser.bean.SplashAdBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashFileUtils {

    /**
     * Resolved once, when the class loads, from the primary external storage root.
     */
    public static final String SPLASH_FILE_DIRECT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.com/telrario/browser/";
    public static final String SPLASH_FILE_PORTRAIL = SPLASH_FILE_DIRECT +"ad_portail.jpg";

    public static final int FILE_NOEXIT = 0;
    public static final int FILE_EXIT = 1;
    public static final int FILE_UPDATE = 2;

    /**
     * When the directory is missing, it is created and FILE_NOEXIT is returned without looking for
     * the file. Otherwise an existing file gives FILE_EXIT if its digest equals md5 and
     * FILE_UPDATE if not, and a missing file gives FILE_NOEXIT.
     */
    public static int hasPortailFileExist(String md5) {
        File file = new File(SPLASH_FILE_DIRECT);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            file = new File(SPLASH_FILE_PORTRAIL);
            if (file.exists()) {
                if(TextUtils.equals(getFileMD5(SPLASH_FILE_PORTRAIL), md5)){
                    return FILE_EXIT;
                }else {
                    return FILE_UPDATE;
                }
            }
        }
        return FILE_NOEXIT;
    }

    public static String getFileMD5(String filePath) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // BigInteger drops leading zero bytes, so %032x pads the value back to 32 hex digits: a
        // digest starting with byte 0x0a prints as "0a..." rather than "a...". A read failure or a
        // missing algorithm yields an empty string.
        return bi == null ? "" : String.format("%032x", bi);
    }

    public static void setSplashFileBean(SplashAdBean splashFileBean){
        if(null != splashFileBean){
            try {
                int isExit = hasPortailFileExist(splashFileBean.vertical_img_md5);
                File hasFile = new File(SPLASH_FILE_PORTRAIL);
                // A matching file (FILE_EXIT) is left untouched and nothing is downloaded.
                if(isExit == FILE_NOEXIT){
                    hasFile.createNewFile();
                    downloadFile(splashFileBean.vertical_img, SPLASH_FILE_PORTRAIL);
                }else if(isExit == FILE_UPDATE){
                    hasFile.delete();
                    hasFile.createNewFile();
                    downloadFile(splashFileBean.vertical_img, SPLASH_FILE_PORTRAIL);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the class lock only while the call into ImageDownloadUtils runs.
     */
    synchronized static public void downloadFile(final String url, final String filepath) {
        ImageDownloadUtils.downloadImage(url, filepath);
    }

    public static void deleteSplash(){
        try {
            File hasFile = new File(SPLASH_FILE_PORTRAIL);
            if(hasFile.exists()){
                hasFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    public static Drawable getDrawableByPath(String filePath){
        Drawable drawable;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(filePath);
            drawable = Drawable.createFromStream(fileInputStream, null);
            fileInputStream.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmapByPath(String imgPath){
        try {
            //读取图片
            FileInputStream fileInputStream = new FileInputStream(imgPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            return bitmap;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
