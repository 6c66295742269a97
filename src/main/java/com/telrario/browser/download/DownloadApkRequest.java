/*
 * Downloads an update APK described by an UpdateBean into a local file, resuming from the bytes
 * already on disk through an HTTP Range request. The constructor deletes the old file and reports
 * the wait state; execute then checks free space, opens the connection (following 302 redirects
 * through reconnection), announces the start, and copies the stream to the file in 32 KB chunks.
 * The same bean is changed throughout: apk_size, currentPos and speed are rewritten and passed to
 * the listener. Each listener call goes through a notify helper that posts to the Handler when one
 * is given, otherwise runs on the calling thread.
 */
package com.telrario.browser.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telrario.browser.bean.UpdateBean;
import com.telrario.browser.utils.ClientUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkRequest extends IRequest {

    /**
     * Shared with every listener callback; its apk_size, currentPos and speed fields are
     * overwritten while the download runs.
     */
    private UpdateBean mBaseGameInfoBean; //下载信息
    private IDownloadApkInterProgress mListener; //下载进度监听
    private Handler mHandler; //通过此Handler通知
    private long mCurrentTime; //当前系统时间
    /**
     * Starts at zero, so the first loop pass always sends progress, because the current time minus
     * zero exceeds 600 ms.
     */
    private long mProgressUpdateTime = 0; //上次更新进度的时间
    /**
     * Also starts at zero, so the first speed sample divides by the whole epoch time and comes out
     * near zero.
     */
    private long mSpeedUpdateTime = 0; //更新速度的 时间
    /**
     * Byte position at the last speed sample, not the last progress message; it is seeded with the
     * resume offset before the loop.
     */
    private long mProgressUpdatePos = 0; //上次更新的进度
    /**
     * Set true when execute starts and false when a read or write throws; the loop runs only while
     * it is true, and its final value chooses between failure and done.
     */
    private boolean mIsRunning = false;
    private Context mContext;

    public DownloadApkRequest(Context context, Handler handler, UpdateBean bean, IDownloadApkInterProgress listener) {
        mHandler = handler;
        mBaseGameInfoBean = bean;
        mListener = listener;
        mContext = context.getApplicationContext();
        // init must run after the fields are set, because it reads the bean's versionName and
        // reports through the listener and handler.
        init();
    }

    private void init() {
        try {
            File file = new File(ClientUtil.getApkPathBoder(mContext),
                    ClientUtil.getApkFileName(mBaseGameInfoBean.versionName));
            // Removes any earlier file for this version; any exception here is only logged.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The wait notification is sent even when the deletion throws.
        notifyDownloadWait(mBaseGameInfoBean);
    }

    @Override
    public boolean execute() throws Exception {

        mIsRunning = true;

        File file = null;
        BufferedRandomAccessFile raf = null;
        InputStream is = null;

        try {
            file = new File(ClientUtil.getApkPath(mContext, ClientUtil.getApkFileName(mBaseGameInfoBean.versionName)));
            Log.e("TAG", "downlaodFilePath = " + file.getAbsolutePath());

            // Creating the file first means a new download gets len 0 and the later random-access
            // open finds an existing file.
            if (!file.exists()) {
                file.createNewFile();
            }

            long len = file.length();

            // 判断当前有无空间保存APK
            long fileSize = Storage.recordAvailableSpace();
            // Fails when the reported free space is not larger than the bytes still needed: with
            // apk_size 10,000,000 and len 4,000,000, 6,000,000 are needed, so free space of
            // 6,000,000 or less stops the download with the insufficient-space message.
            if (fileSize <= (mBaseGameInfoBean.apk_size - len)) {
                notifyDownloadFailed(mBaseGameInfoBean, "空间不足");
                return false;
            }

            HttpURLConnection httpClient = (HttpURLConnection) new URL(mBaseGameInfoBean.downloadurl.replaceAll(" ", "%20")).openConnection();
            httpClient.setConnectTimeout(5000);
            httpClient.setRequestMethod("GET");
            httpClient.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            httpClient.setRequestProperty("Accept-Language", "zh-CN");
            httpClient.setRequestProperty("Referer", mBaseGameInfoBean.downloadurl);
            httpClient.setRequestProperty("Charset", "UTF-8");
            // Asks the server for bytes from len onward, so a partial file is continued rather
            // than restarted.
            httpClient.setRequestProperty("Range", "bytes=" + len + "-");
            httpClient.setRequestProperty("Accept-Connection", "identity");
            httpClient.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            httpClient.setRequestProperty("Connection", "Keep-Alive");
            is = httpClient.getInputStream();

            // 302 需要重定向链接,再次请求结果
            Log.e("TAG", "httpCode = " + httpClient.getResponseCode());
            // On a 302 the first stream is closed and reconnection follows the Location header; a
            // null result becomes an IOException so the outer catch reports the error.
            if (302 == httpClient.getResponseCode()) {
                String location = httpClient.getHeaderField("Location");
                is.close();
                httpClient.disconnect();
                is = reconnection(location, len, mBaseGameInfoBean);
                if (is == null) {
                    throw new IOException("redirect to " + location + " failed");
                }
            } else {
                // Without a redirect, a parseable positive Content-Length replaces apk_size as it
                // is, with len not added; a missing or malformed header leaves apk_size unchanged.
                long contentSize = 0;
                try {
                    contentSize = Long.parseLong(httpClient.getHeaderField("content-length"));
                } catch (Exception e) {
                    contentSize = 0;
                }
                if (contentSize > 0) {
                    mBaseGameInfoBean.apk_size = contentSize;
                }
            }

            // currentPos starts at the resume offset so progress counts the bytes already on disk.
            mBaseGameInfoBean.currentPos = len;
            notifyDownloadStart(mBaseGameInfoBean);

            //初始化缓存数组
            byte[] buf = new byte[32 * 1024];

            raf = new BufferedRandomAccessFile(file, "rwd");

            //初始化每次下载，并写入本地时的缓存大小
            int length = 0;
            // Seeking to len makes the new bytes land right after the existing ones.
            raf.seek(len);
            mProgressUpdatePos = len;

            while (mIsRunning) {
                //取出当前当前的系统时间
                mCurrentTime = System.currentTimeMillis();

                try {
                    // A read or write failure ends the loop through mIsRunning instead of
                    // propagating, so it becomes the interrupted-download failure below rather
                    // than the outer error path.
                    length = is.read(buf, 0, buf.length);
                    // End of stream leaves mIsRunning true, which later selects the done
                    // notification.
                    if (-1 == length) {
                        break;
                    }
                    raf.write(buf, 0, length);
                    mBaseGameInfoBean.currentPos += length;
                } catch (Exception e) {
                    Log.e("DOWNlOADDD_Paused", "mCatch");
                    mIsRunning = false;
                    e.printStackTrace();
                }

                //每隔0.6秒向ui界面发送一次进度
                if (mCurrentTime - mProgressUpdateTime > 600) {
                    // Progress goes out at most about every 600 ms, checked once per chunk, so a
                    // stalled read also delays it.
                    notifyDownloadProgress(mBaseGameInfoBean);
                    mProgressUpdateTime = mCurrentTime;
                }
                if (mCurrentTime - mSpeedUpdateTime > 1000) {
                    // Bytes since the last sample scaled to bytes per second: 300,000 bytes over
                    // 1,200 ms gives 300,000 × 1000 / 1200 = 250,000. The divisor is over 1000
                    // here, so it is never zero.
                    long speed = ((mBaseGameInfoBean.currentPos - mProgressUpdatePos) * 1000) / (mCurrentTime - mSpeedUpdateTime);
                    if (speed < 0) {
                        speed = 0;
                    }
                    mBaseGameInfoBean.speed = speed;
                    mProgressUpdatePos = mBaseGameInfoBean.currentPos;
                    mSpeedUpdateTime = mCurrentTime;
                }
            }

            // mIsRunning is false only after a caught read or write exception, so this separates
            // an interrupted transfer from a complete one.
            if (!mIsRunning) {
                notifyDownloadFailed(mBaseGameInfoBean, "下载失败");
            } else {
                notifyDownloadDone(mBaseGameInfoBean);
            }
            raf.close();
            is.close();
            // Every path returns false; the outcome reaches callers only through the listener
            // callbacks.
            return false;

        } catch (Exception e) {
            Log.e("DOWNlOADDD_Paused", "DOWNLOAD_ERROR");
            // Exceptions from file setup, the connection or a failed redirect land here, report a
            // general error and close whatever was opened.
            notifyDownloadFailed(mBaseGameInfoBean, "下载错误");
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a GET on a redirect target with the same headers and Range offset, recursing on each
     * further 302; the Referer stays the original download URL, and any exception gives null.
     */
    private InputStream reconnection(String url, long len, UpdateBean bean) {
        try {
            HttpURLConnection httpClient = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
            httpClient.setConnectTimeout(5000);
            httpClient.setRequestMethod("GET");

            httpClient.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

            httpClient.setRequestProperty("Accept-Language", "zh-CN");

            httpClient.setRequestProperty("Referer", mBaseGameInfoBean.downloadurl);

            httpClient.setRequestProperty("Charset", "UTF-8");

            httpClient.setRequestProperty("Accept-Connection", "identity");

            httpClient.setRequestProperty("Range", "bytes=" + len + "-");

            httpClient.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

            httpClient.setRequestProperty("Connection", "Keep-Alive");

            // 302 需要重定向链接,再次请求结果
            if (302 == httpClient.getResponseCode()) {
                String location = httpClient.getHeaderField("Location");
                httpClient.disconnect();
                return reconnection(location, len, bean);
            }

            // After a redirect the total is the remaining length plus the resume offset: with len
            // 4,000,000 and a Content-Length of 6,000,000, apk_size becomes 10,000,000.
            bean.apk_size = httpClient.getContentLength() + len;

            return httpClient.getInputStream();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each notify helper does nothing without a listener, posts to the Handler's thread when one
     * is set, and otherwise calls directly; since the bean itself is captured, a posted callback
     * reads its fields when it runs, possibly after more chunks.
     */
    private void notifyDownloadStart(final UpdateBean apkInfoBean) {
        if (null != mListener) {
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadStart(apkInfoBean);
                    }
                });
            } else {
                mListener.onDownloadStart(apkInfoBean);
            }
        }
    }

    private void notifyDownloadWait(final UpdateBean apkInfoBean) {
        if (null != mListener) {
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadWait(apkInfoBean);
                    }
                });
            } else {
                mListener.onDownloadWait(apkInfoBean);
            }
        }
    }

    private void notifyDownloadProgress(final UpdateBean apkInfoBean) {
        if (null != mListener) {
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadProgress(apkInfoBean);
                    }
                });
            } else {
                mListener.onDownloadProgress(apkInfoBean);
            }
        }
    }

    private void notifyDownloadDone(final UpdateBean apkInfoBean) {
        if (null != mListener) {
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadEnd(apkInfoBean);
                    }
                });
            } else {
                mListener.onDownloadEnd(apkInfoBean);
            }
        }
    }

    private void notifyDownloadFailed(final UpdateBean apkInfoBean, final String errMsg) {
        if (null != mListener) {
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDownloadFailed(apkInfoBean, errMsg);
                    }
                });
            } else {
                mListener.onDownloadFailed(apkInfoBean, errMsg);
            }
        }
    }

    /**
     * False until execute starts, false again after a read or write exception, and still true
     * after a completed download.
     */
    public boolean getIsRunning() {
        return mIsRunning;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * 下载apk进度接口
     */
    public interface IDownloadApkInterProgress {
        /**
         * Sent once from the constructor, before execute runs.
         */
        public void onDownloadWait(UpdateBean apkInfoBean);

        /**
         * Sent after the connection is open and currentPos holds the resume offset.
         */
        public void onDownloadStart(UpdateBean apkInfoBean);

        public void onDownloadProgress(UpdateBean apkInfoBean);

        /**
         * Sent only when the stream reaches its end without a read or write exception.
         */
        public void onDownloadEnd(UpdateBean apkInfoBean);

        /**
         * errMsg is one of three fixed messages: insufficient space, interrupted download, or a
         * general download error.
         */
        public void onDownloadFailed(UpdateBean apkInfoBean, String errMsg);
    }


}
