/*
 * Update-prompt dialog that shows the app icon and name, the release text, a progress bar the user
 * cannot drag with its percentage and speed, and update buttons whose labels depend on a mode.
 * initView looks up the layout and every view by resource name through ResUtils.
 * setTitleAndContent chooses the buttons and setClick wires them. changeViews(2) and
 * changeViews(3) switch to the downloading and finished states, setProgress and setSpeed update
 * the download display, and showInstall hands the APK to AppUtils.installPackage.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.support.AppUtils;
import cn.evtelix.support.ResUtils;

import java.io.File;

public class DownSeekBar extends Dialog {

    Button btnLeft, btnRight;

    private RelativeLayout rlDown;

    private LinearLayout llGoToWeb;

    private TextView mContent, tvGoToWeb, tvProgress, mSpeed, mTitle;
    private ImageView mIcon;

    private SeekBar mSeekBar;

    private Context mContext;

    /**
     * File set by setApkFile; showInstall uses it in preference to the file passed in.
     */
    File apkFile;

    private View line;
    private int updateModel;

    public DownSeekBar(Context context) {
        super(context);
        // initView then calls setCancelable(false), and Dialog cancels on an outside touch only
        // while it is cancelable, so neither Back nor an outside touch closes this dialog.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // This must run before setContentView in initView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context, false, false);
    }

    public DownSeekBar(Context mContext, Context context, Boolean cancelable, Boolean canceledOnTouchOutside) {
        super(context);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context, cancelable, canceledOnTouchOutside);
    }

    private void initView(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        mContext = context;
        setCancelable(cancelable);
        setContentView(ResUtils.getResId(context, "hl_down_seekbar", "layout"));
        mSpeed = (TextView) findViewById(ResUtils.getResId(context, "hl_tv_downspeed", "id"));
        mSeekBar = (SeekBar) findViewById(ResUtils.getResId(context, "hl_seekbar", "id"));
        btnLeft = (Button) findViewById(ResUtils.getResId(context, "hl_dialog_btn_left", "id"));
        btnRight = (Button) findViewById(ResUtils.getResId(context, "hl_dialog_btn_right", "id"));
        rlDown = (RelativeLayout) findViewById(ResUtils.getResId(context, "hl_rl_down", "id"));

        mContent = (TextView) findViewById(ResUtils.getResId(context, "hl_dialog_content", "id"));
        mTitle = (TextView) findViewById(ResUtils.getResId(context, "hl_update_title", "id"));
        line = findViewById(ResUtils.getResId(context, "hl_dialog_line", "id"));

        llGoToWeb = (LinearLayout) findViewById(ResUtils.getResId(context, "hl_ll_do_to_web", "id"));
        tvGoToWeb = (TextView) findViewById(ResUtils.getResId(context, "hl_tv_do_to_web", "id"));
        tvProgress = (TextView) findViewById(ResUtils.getResId(context, "hl_tv_progress", "id"));
        mIcon = (ImageView) findViewById(ResUtils.getResId(context, "hl_update_icon", "id"));


        // Consuming every touch stops the user from dragging the bar; its position changes only
        // through setProgress.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rlDown.setVisibility(View.GONE);
        llGoToWeb.setVisibility(View.GONE);
        tvGoToWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The launcher icon is looked up as a drawable first; a result of 0 falls back to the
        // mipmap of the same name.
        int resId = ResUtils.getResId(mContext, "ic_launcher", "drawable");
        if (resId == 0) {
            mIcon.setBackgroundResource(ResUtils.getResId(mContext, "ic_launcher", "mipmap"));
        } else {
            mIcon.setBackgroundResource(resId);
        }
        // Default title; setTitleAndContent replaces it only with a non-empty title.
        mTitle.setText(Utils.getAppName(mContext));
    }

    /**
     * Mode 1 and unknown values change nothing. Mode 2 shows the progress area, hides the left
     * button and divider, and makes the right button read "downloading". Mode 3 only relabels the
     * right button and the speed text, so it keeps mode 2's layout.
     */
    public void changeViews(int model) {

        switch (model) {
            case 1:
                break;
            case 2:// 下载中
                rlDown.setVisibility(View.VISIBLE);
                llGoToWeb.setVisibility(View.GONE);

                btnLeft.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                btnRight.setText("下载中");
                break;
            case 3:// 下载完成
                mSpeed.setText("下载完成");
                btnRight.setText("安装");
                llGoToWeb.setVisibility(View.GONE);
                break;
        }
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    public void setClick(View.OnClickListener rightListener, View.OnClickListener leftListener) {
        if (btnRight != null) {
            btnRight.setOnClickListener(rightListener);
        }
        if (btnLeft != null) {
            btnLeft.setOnClickListener(leftListener);

        }
    }

    /**
     * On click, opens apkUrl with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the start work when
     * mContext is not an Activity.
     */
    public void setGoToWeb(final String apkUrl) {
        if (mContext != null && tvGoToWeb != null) {
            tvGoToWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(apkUrl));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * The bar is set directly, while the percentage text is posted to the view's queue so it
     * updates on the UI thread; a progress of 37 shows as "37%".
     */
    public void setProgress(final int progress) {
        mSeekBar.setProgress(progress);
        tvProgress.post(new Runnable() {
            @Override
            public void run() {
                tvProgress.setText(progress + "%");
            }
        });

    }

    /**
     * speed is printed as given with a KB/S suffix, with no unit conversion: 512 gives
     * "下载速度：512KB/S".
     */
    public void setSpeed(long speed) {
        mSpeed.setText("下载速度：" + speed + "KB/S");
    }

    public void setSpeed(String speed) {
        mSpeed.setText(speed);
    }

    public void setTitleAndContent(String title, String content,final int updateModel) {
        if (mTitle != null && !TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (mContent != null) {
            // toString() keeps only the plain text of the parsed HTML, dropping its markup and
            // link spans, and trim() strips the surrounding whitespace.
            mContent.setText(Html.fromHtml(content).toString().trim());
            mContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        this.updateModel = updateModel;
        // Mode 0 and values above 5 keep the buttons as the layout defines them. Mode 1 shows only
        // the update-now button; modes 2 to 5 also show the later button and the divider.
        switch (updateModel) {
            case 0:

                break;
            case 1:
                line.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setText("立即更新");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                line.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);

                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setText("稍后更新");
                btnRight.setText("立即更新");
                break;
        }
    }

    /**
     * Hides the progress views and starts installation at once. The right button is then rebound
     * to repeat the same install, replacing any listener set through setClick, so the user can try
     * again.
     */
    public void showInstall(final File apk) {
        mSpeed.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        if (apkFile != null) {
            AppUtils.installPackage(mContext, apkFile);
        } else {
            AppUtils.installPackage(mContext, apk);
        }
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apkFile != null) {
                    AppUtils.installPackage(mContext, apkFile);
                } else {
                    AppUtils.installPackage(mContext, apk);
                }
            }
        });
    }
}
