/*
 * Turns the progress button into an update button bound to one UpdateBean. A click either installs
 * an APK that is already downloaded or starts a download through DownloadManager, and the
 * IDownloadProgress callbacks move the label and the bar as the download proceeds. Each callback
 * first checks that the reported bean's downloadurl matches this button's, then sets mState and
 * calls updateStatus. updateStatus posts a single Runnable to mDownloadHandler that reapplies the
 * text, progress colors, background and progress, in that order. Colors given to the public
 * setters take effect only at the next updateStatus. onActivityDestory detaches the button and
 * drops any pending posts.
 */
package com.telrario.browser.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telrario.browser.R;
import com.telrario.browser.bean.UpdateBean;
import com.telrario.browser.download.DownloadManager;
import com.telrario.browser.download.IDownloadProgress;
import com.telrario.browser.utils.ClientUtil;
import com.telrario.browser.utils.DisplayUtils;
import com.telrario.browser.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadProgressButton extends BaseProgressButton implements View.OnClickListener, IDownloadProgress {

    /**
     * Values for mState. State 0, which is both the initial state and the state after a failure,
     * and DOWNLOADED both take the default branch in onClick.
     */
    protected static final int DOWNLOADING = 1;
    protected static final int DOWNLOADED = 2;
    protected int mState;
    protected Context mContext;
    protected UpdateBean mBaseGameInfoBean;

    /**
     * These are separate fields from the same-named ones in the base class. updateStatus passes
     * them into the base setters, and that is how they reach the drawables.
     */
    protected int mProgressColor;
    protected int mProgressStartColor;
    protected int mProgressEndColor;

    protected int mBackgroundColor;
    protected int mOpenBgColor;
    protected int mIdleTextColor;
    protected int mOpenTextColor;

    protected int mStrokeWidth;
    protected int mStrokeColor;

    /**
     * Decides whether updateStatus calls setGradientProgress or setProgressColor. Whichever color
     * setter was called last sets it.
     */
    protected boolean mGradientProgress;

    protected int mProgress = 0;

    /**
     * Time of the last accepted click, used for the 500 ms debounce in onClick.
     */
    protected long mClickTime;
    protected DownloadHandler mDownloadHandler;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mDownloadHandler = new DownloadHandler(this);
        setOnClickListener(this);
        mOpenBgColor = getResources().getColor(R.color.download_progress_open);
        mBackgroundColor = getResources().getColor(R.color.download_button_bg);
        mIdleTextColor = getResources().getColor(R.color.black_19140d);
        mOpenTextColor = getResources().getColor(R.color.black_19140d);

        mStrokeWidth = DisplayUtils.dip2px(context, 1);
        mStrokeColor = getResources().getColor(R.color.download_progress_stroke);
        mProgressColor = getResources().getColor(R.color.chengse_FED008);
    }

    /**
     * Stores the bean and shows the full bar with its label. The text and colors are applied when
     * the handler runs the posted update, not during this call.
     */
    public void setDownloadInfo(UpdateBean info) {
        mBaseGameInfoBean = info;
        updateStatus("更新", 100);
    }

    public void setBgColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setIdleTextColor(int mIdleTextColor) {
        this.mIdleTextColor = mIdleTextColor;
    }

    public void setOpenTextColor(int mOpenTextColor) {
        this.mOpenTextColor = mOpenTextColor;
    }

    /**
     * Overloads the protected three-argument base method. This version only records the color for
     * the next updateStatus and switches to solid fill.
     */
    public void setProgressColor(int mProgressColor) {
        this.mProgressColor = mProgressColor;
        mGradientProgress = false;
    }

    public void setGradientProgressColor(int mProgressStartColor, int mProgressEndColor) {
        this.mProgressStartColor = mProgressStartColor;
        this.mProgressEndColor = mProgressEndColor;
        mGradientProgress = true;
    }

    public void setGradientProgressColorByDefault() {
        mProgressStartColor = mContext.getResources().getColor(R.color.main_color_start);
        mProgressEndColor = mContext.getResources().getColor(R.color.main_color_end);
        mGradientProgress = true;
    }

    @Override
    public void onClick(View v) {
        // ignore clicks within 500 ms of the previous one
        if ((System.currentTimeMillis() - mClickTime) > 500) {
            mClickTime = System.currentTimeMillis();
            // A click while DOWNLOADING does nothing. Every other state goes to the
            // install-or-download path.
            switch (mState) {
                default:
                    try {
                        // The APK path is derived from the bean's versionName, so setDownloadInfo
                        // must run first. With a null bean this line throws, the exception is
                        // caught below, and the click ends.
                        File parent = new File(ClientUtil.getApkPath(mContext, ClientUtil.getApkFileName(mBaseGameInfoBean.versionName)));
                        if (parent.exists()) {
                            // An archive that parses yields package info. A file that cannot be
                            // parsed yields null and is handled as a broken file.
                            PackageInfo pInfo = getContext().getPackageManager().getPackageArchiveInfo(parent.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            if (pInfo != null) {
                                PackageInfo mInfo = getContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                                // Installs only a newer build of this same app. For example, a
                                // file with versionCode 12 against an installed 11 is installed,
                                // while 11 against 11 does nothing and starts no download.
                                if (pInfo.versionCode > mInfo.versionCode && pInfo.packageName.equals(mInfo.packageName)) {
                                    ClientUtil.installApk(mContext, parent.getAbsolutePath());
                                }
                            } else {
                                // The broken file is deleted first so that the new download is
                                // written fresh.
                                try {
                                    parent.delete();
                                    this.downloadApk();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            this.downloadApk();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOADING:

                    break;

            }
        }
    }

    /**
     * Hands the button's handler and bean to DownloadManager and returns its result.
     */
    public boolean downloadApk() {
        return DownloadManager.getInst().addDownloadTask(mContext, mDownloadHandler, mBaseGameInfoBean);
    }

    @Override
    public void onDownloadWait(UpdateBean bean) {
        // Ignores events for a bean whose downloadurl differs from this button's, and ignores all
        // events while no bean or url is set.
        if (mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl) && bean != null && mBaseGameInfoBean.downloadurl.equals(bean.downloadurl)) {
            mState = DOWNLOADING;
            // The 100L makes the multiplication long, so large byte positions cannot overflow an
            // int. setDownloadProgress drops any result outside 0 to 100.
            updateStatus("等待..", ClientUtil.longDivision(bean.currentPos * 100L, bean.apk_size));
        }
    }

    @Override
    public void onDownloadStart(UpdateBean bean) {
        if (mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl) && bean != null && mBaseGameInfoBean.downloadurl.equals(bean.downloadurl)) {
            mState = DOWNLOADING;
            updateStatus("下载中...", ClientUtil.longDivision(bean.currentPos * 100L, bean.apk_size));
        }
    }

    @Override
    public void onDownloadProgress(UpdateBean bean) {
        if (mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl) && bean != null && mBaseGameInfoBean.downloadurl.equals(bean.downloadurl)) {
            mState = DOWNLOADING;
            updateStatus("下载中...", ClientUtil.longDivision(bean.currentPos * 100L, bean.apk_size));
        }
    }

    @Override
    public void onDownloadEnd(UpdateBean bean) {
        if (mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl) && bean != null && mBaseGameInfoBean.downloadurl.equals(bean.downloadurl)) {
            mState = DOWNLOADED;
            // Shows a full bar. Because DOWNLOADED takes onClick's default branch, the next click
            // finds the file and offers to install it.
            updateStatus("安装", 100);
        }
    }

    @Override
    public void onDownloadFailed(UpdateBean bean, String reason) {
        if (mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl) && bean != null && mBaseGameInfoBean.downloadurl.equals(bean.downloadurl)) {
            // The generic error reason skips the toast, and any other reason is shown to the user.
            // Setting state 0 lets the next click retry through the default branch.
            if (!"下载错误".equals(reason)) {
                ToastUtils.showLongToast(getContext(), reason);
            }
            mState = 0;
            updateStatus("重试", ClientUtil.longDivision(bean.currentPos * 100L, bean.apk_size));
        }
    }

    @Override
    public boolean contains(String url) {
        // Returns true only for a non-empty url that equals the bean's non-empty downloadurl.
        if (!TextUtils.isEmpty(url) && mBaseGameInfoBean != null && !TextUtils.isEmpty(mBaseGameInfoBean.downloadurl)) {
            return mBaseGameInfoBean.downloadurl.equals(url);
        }
        return false;
    }

    /**
     * Posting runs the view updates on the looper of the thread that constructed the button, in
     * the order they are queued. Within one run the text is set first and the progress last.
     */
    protected void updateStatus(String text, int progress) {
        mDownloadHandler.post(new Runnable() {
            @Override
            public void run() {
                setText(text);
                if (mGradientProgress) {
                    setGradientProgress(mProgressStartColor, mProgressEndColor, 0, mProgressColor);
                } else {
                    setProgressColor(mProgressColor, 0, mProgressColor);
                }
                // Also resets the base class's mIsOpen flag on every status update.
                setBackgroud(mBackgroundColor, mStrokeWidth, mStrokeColor);
                setDownloadProgress(progress);
            }
        });
    }

    /**
     * The listener is removed before the handler is cleared, so download callbacks stop before
     * updateStatus loses its handler.
     */
    public void onActivityDestory() {
        DownloadManager.getInst().removeListener(this);
        if (mDownloadHandler != null) {
            mDownloadHandler.removeCallbacksAndMessages(null);
            mDownloadHandler = null;
        }
    }

    /**
     * Target for the Runnables posted by updateStatus. handleMessage is not overridden, so it only
     * runs posted work. The button is held through a WeakReference.
     */
    public static class DownloadHandler extends Handler {
        private WeakReference<DownloadProgressButton> mWeakReference;

        public DownloadHandler(DownloadProgressButton button) {
            mWeakReference = new WeakReference<>(button);
        }
    }
}
