/*
 * Shows a full-screen, non-cancelable form that collects a name and an ID number and submits them
 * for real-name registration. The confirm button runs doRealName, which validates the input
 * locally and then calls RequestFuse.doRealName. For holders under 18 the server first returns
 * tips that are shown in a confirmation dialog, and that dialog's OK button submits again with
 * second confirmation turned off. Results are written into the shared FuseBackLoginInfo singleton
 * and passed to mHandler, which restores the button and, on success, dismisses the dialog and
 * reports code 0 to the registered callback.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.IDCardInfoExtractor;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.support.DensityUtils;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends Dialog {

    /**
     * In the shown code this is called only on success, with code 0 and a null message.
     */
    public interface RealNameDialogCallback {
        void onDismiss(int code, String msg);
    }

    /**
     * This tag value is stored on the name field so the text watcher knows to apply the filter
     * that keeps only Chinese characters.
     */
    private static final int ACTION_NAME_INPUT = 1000;
    private static final int ACTION_ID_INPUT = 1001;
    /**
     * These are handler message codes: CODE_SUCCESS closes the dialog, and CODE_FAIL only gives
     * the submit button back.
     */
    private static final int CODE_SUCCESS = 500;
    private static final int CODE_FAIL = 501;

    /**
     * Agreement flag read by checkInputText; it starts true, so that check passes unless the flag
     * is set to false.
     */
    private boolean check = true;

    private TextView tvTipsTop;
    private TextView tvTipsBottom;
    private EditText etIdName;
    private EditText etIdNumber;
    private LinearLayout llContainer;
    private Button btnConfirm;
    private Button btnCancel;
    private ImageView ivClose;
    private RelativeLayout rlContainer;

    /**
     * Passed unchanged to RequestFuse.doRealName as its pos argument.
     */
    private int pos;
    /**
     * doRealName writes this before each request, and the response callback reads it again to
     * choose which branch parses the reply.
     */
    private int confirm = 1; //1需要二次确认, 0不需要二次确认
    private RealNameDialogCallback realNameDialogCallback;
    private String tips = "根据国家相关法规，游戏用户需要登记如下信息：";

    private Context mContext;

    private Drawable imageCheck;
    private Drawable imageUnCheck;

    /**
     * Kept in a field so either of its buttons can dismiss it and clear the reference.
     */
    private TipsDialog confirmDialog;

    public RealNameDialog(Context context, int pos) {
        super(context);
        this.pos = pos;
        init(context);
    }

    /**
     * The checks run in order and stop at the first failure, with a toast for each: empty, length
     * neither 15 nor 18, pattern mismatch, then the agreement flag.
     */
    private boolean checkInputText(String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            Toast.toastInfo(mContext, "身份证号不能为空");
            return false;
        } else if (idNumber.length() != 18 && idNumber.length() != 15) {
            Toast.toastInfo(mContext, "身份证号长度不正确");
            return false;
        } else if (!idCardValid(idNumber)) {
            Toast.toastInfo(mContext, "身份证格式错误");
            return false;
        } else if (!check) {
            Toast.toastInfo(mContext, "请阅读并同意注册服务协议");
            return false;
        }
        return true;
    }

    /**
     * The parameter is -1 for a button press and 0 for a resubmission from the confirmation
     * dialog, and any non-zero value allows the under-18 confirmation round. It shadows the field
     * check that checkInputText reads.
     */
    private void doRealName(int check) {
        if (checkInputText(etIdNumber.getText().toString())) {
            final String idNumber = etIdNumber.getText().toString();
            final String idName = etIdName.getText().toString();
            // A second filter from EditTextUtils; on rejection, CODE_FAIL resets the button text
            // and enables the button.
            if (!EditTextUtils.filterIdNumber(idNumber)) {
                Toast.toastInfo(mContext, "您输入的身份证不合法");
                mHandler.sendEmptyMessage(CODE_FAIL);
            } else {
                IDCardInfoExtractor idCardInfoExtractor = new IDCardInfoExtractor(idNumber);
                // Example: an under-18 number on the first press (check = -1) sends confirm = 1
                // and leaves the button enabled. OK in the resulting dialog calls doRealName(0),
                // which sends confirm = 0 and disables the button until a result message arrives.
                // Adults go straight to confirm = 0.
                if (check != 0 && idCardInfoExtractor.getAgeByPsptNo(idNumber) < 18) {
                    confirm = 1;
                } else {
                    confirm = 0;
                    btnConfirm.setText("正在实名登记..");
                    btnConfirm.setEnabled(false);
                }
                RequestFuse.doRealName(mContext, FuseBackLoginInfo.getInstance().userId, idName, idNumber, pos, confirm, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        // Success needs both code 0 and a non-empty data string; anything else
                        // shows the server message and restores the button.
                        if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                            if (confirm == 1) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                                    // The tips key is optional here; without it, the dialog shows
                                    // the last antiTips value stored on the singleton.
                                    if (JsonUtils.hasJsonKey(jsonObject, "tips")) {
                                        FuseBackLoginInfo.getInstance().antiTips = jsonObject.getString("tips");
                                    }
                                    confirmDialog = DialogHelper.confirmDialog(mContext, FuseBackLoginInfo.getInstance().antiTips,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Clearing the reference before resubmitting lets
                                                    // the next confirmation round build a new dialog.
                                                    if (confirmDialog != null) {
                                                        confirmDialog.dismiss();
                                                        confirmDialog = null;
                                                    }
                                                    doRealName(0);
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (confirmDialog != null) {
                                                        confirmDialog.dismiss();
                                                        confirmDialog = null;
                                                    }
                                                }
                                            });
                                    confirmDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                                    // "anti_status" and "tips" are required here. If either is
                                    // missing, a JSONException skips every step below and the
                                    // button is given back as on a failure.
                                    FuseBackLoginInfo.getInstance().antiStatus = jsonObject.getInt("anti_status");
                                    FuseBackLoginInfo.getInstance().realNameTips = jsonObject.getString("tips");
                                    // Marks the user as real-named and clears the SDK-wide
                                    // limitPeople flag before the dialog closes.
                                    FuseBackLoginInfo.getInstance().hasRealName = 1;
                                    Toast.toastInfo(mContext, "绑定身份证成功");
                                    EvtelixSdkImpl.limitPeople = false;
                                    // Hides the close icon and the cancel button before the
                                    // success message dismisses the dialog.
                                    hideClose();
                                    mHandler.sendEmptyMessage(CODE_SUCCESS);
                                    // An anti_status of 1 also opens the juvenileReminderUrl page
                                    // from the init configuration.
                                    if (FuseBackLoginInfo.getInstance().antiStatus == 1) {
                                        EvtelixWebWithOutX5Activity.start(mContext, EvtelixSdkImpl.initBean.juvenileReminderUrl, true, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(CODE_FAIL);
                                }
                            }
                        } else {
                            Toast.toastInfo(mContext, resultInfo.msg);
                            mHandler.sendEmptyMessage(CODE_FAIL);
                        }
                    }
                });
            }
        }
    }

    private boolean idCardValid(String idCard) {
        // The first alternative takes 18 characters: a 6-digit area code starting 1–9, a 4-digit
        // year starting 18, 19, 2 or 3, month 01–12, a restricted day, 3 digits, and a digit or
        // X/x. The second takes 15 digits: area code, a 2-digit year, month, day and 3 digits.
        String reg = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        return idCard.matches(reg);
    }

    /**
     * This handler is created without an explicit Looper, so it runs on the thread that constructs
     * the dialog. The request callback sends its button and dismissal updates here as messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_FAIL:
                    btnConfirm.setText("提交");
                    btnConfirm.setEnabled(true);
                    return;
                case CODE_SUCCESS:
                    btnConfirm.setText("提交");
                    btnConfirm.setEnabled(true);
                    dismiss();
                    if (realNameDialogCallback != null) {
                        realNameDialogCallback.onDismiss(0, null);
                    }
                    return;
            }
            // Any other code falls through to the default Handler handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Runs from the constructor, and every view field is looked up here, so no other method can
     * work before it. The layout, ids and drawables are resolved by name through ResUtils.
     */
    private void init(Context context) {
        mContext = context;
        setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable replaces the default window background, so only the layout
        // draws.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(ResUtils.getResId(mContext, "hl_real_name_dialog_tips", "layout"));

        tvTipsTop = (TextView) findViewById(ResUtils.getResId(mContext, "hl_tv_tips_top", "id"));
        tvTipsBottom = (TextView) findViewById(ResUtils.getResId(mContext, "hl_tv_tips_bottom", "id"));
        etIdName = (EditText) findViewById(ResUtils.getResId(mContext, "hl_et_id_name", "id"));
        etIdNumber = (EditText) findViewById(ResUtils.getResId(mContext, "hl_et_id_number", "id"));
        btnConfirm = (Button) findViewById(ResUtils.getResId(mContext, "hl_btn_confirm", "id"));
        btnCancel = (Button) findViewById(ResUtils.getResId(mContext, "hl_btn_cancel", "id"));
        ivClose = (ImageView) findViewById(ResUtils.getResId(mContext, "hl_iv_close", "id"));
        rlContainer = (RelativeLayout) findViewById(ResUtils.getResId(mContext, "hl_real_name_dialog_tips_layout", "id"));
        // The close icon and cancel button start hidden; showClose makes only the icon visible
        // again.
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        tvTipsTop.setText(tips);
        etIdName.setHint("姓名");
        etIdNumber.setHint("身份证号码");
        EditTextUtils.filterSpace(etIdNumber);
        EditTextUtils.setIdCardFormat(etIdNumber);
        etIdName.addTextChangedListener(mEditTextListener);
        etIdName.setTag(ACTION_NAME_INPUT);
        imageCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_tick", "drawable"));
        imageUnCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_untick", "drawable"));
        // -1 marks a first submission, which allows the under-18 confirmation round.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRealName(-1);
            }
        });

        Window window = getWindow(); //宽高满屏
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // The window fills the screen, and the content container is inset by 40 dp on each side,
        // converted to pixels for the device density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DensityUtils.dip2px(context, 40);
        layoutParams.rightMargin = DensityUtils.dip2px(context, 40);
        rlContainer.setLayoutParams(layoutParams);
    }

    private TextWatcher mEditTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With no tag on the name field, no filtering is done.
            if (etIdName.getTag() == null) {
                return;
            }
            switch ((Integer) etIdName.getTag()) {
                case ACTION_NAME_INPUT:
                    String beforeString = s.toString();
                    String afterString = stringFilterName(s.toString());
                    // setText runs this watcher again, but the second pass finds nothing to strip,
                    // so the change stops there; the cursor is then moved to the end.
                    if (!beforeString.equals(afterString)) {
                        etIdName.setText(afterString);
                        etIdName.setSelection(afterString.length());
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Removes every character outside U+4E00–U+9FA5, the main CJK ideograph block; for example,
     * "王x五 2" becomes "王五".
     */
    public static String stringFilterName(String str) throws PatternSyntaxException {
        // 只保留汉字
        String regEx = "[^\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    @Override
    public void dismiss() {
        // Exceptions thrown while dismissing are logged and swallowed, so callers need not guard
        // the call.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the system bars are hidden again each time the dialog is shown.
        super.onStart();
        setUiFullScreen();
    }

    private void setUiFullScreen() {
        View decorView = getWindow().getDecorView();
        // 沉浸式全屏，隐藏状态栏和导航栏
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // With the IMMERSIVE flag, the bars stay hidden while the user interacts, and a swipe from
        // the screen edge brings them back.
        decorView.setSystemUiVisibility(option);
    }


    public void hideClose() {
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Puts the same listener on the close icon and the cancel button; without it, neither control
     * does anything.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }

    public void setRealNameDialogCallback(RealNameDialogCallback realNameDialogCallback) {
        this.realNameDialogCallback = realNameDialogCallback;
    }

    public void setTipsTop(String tipsTop) {
        // Wraps the text in a red font tag and renders it as HTML, so any markup inside tipsTop is
        // interpreted as well.
        tvTipsTop.setText(Html.fromHtml("<font color='#FF0000'>" + tipsTop + "</font>"));
    }

    @Override
    public void show() {
        // Exceptions thrown while showing are logged and swallowed, in the same way as in dismiss.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the icon is made visible; the cancel button stays hidden.
     */
    public void showClose() {
        ivClose.setVisibility(View.VISIBLE);
    }
}
