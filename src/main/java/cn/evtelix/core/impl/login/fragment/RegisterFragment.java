/*
 * Builds and runs the account-registration screen inside LoginActivity. When the view is first
 * created it looks up every widget by resource name and builds the terms/privacy link text. If the
 * init config's auto_account flag is 1, it asks the server for a generated account and password
 * and fills them in. All clickable widgets share one onClick that dispatches on an Integer tag.
 * The register action validates the input, reports a REGISTER_LOGIN event, and passes the
 * credentials with the savePicture flag to EvtelixSdkImplCallback.registerUserByAccount.
 */
package cn.evtelix.core.impl.login.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the return, close, register and save-photo widgets;
 * each widget's tag holds one of the ACTION_ constants.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final int ACTION_RETURN = 1000; // 返回
    private static final int ACTION_CLOSE = 1001; // 关闭
    private static final int ACTION_REGISTER = 1002; // 注册
    /**
     * Tag for the save-photo checkbox image, which toggles savePicture.
     */
    private static final int ACTION_SAVE_PHOTO = 1003;

    private Button mRegister;
    private EventEditText etAccount;
    private EventEditText etPassWord;
    private ImageView ivReturn;
    private ImageView ivClose;
    private ImageView ivSavePhoto;
    private Drawable imageCheck;
    private Drawable imageUnCheck;
    private TextView tvServerText;

    /**
     * Starts true to match the checked drawable set in initView, and is passed to
     * registerUserByAccount when registering.
     */
    private boolean savePicture = true;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and initView runs only
     * once for this fragment instance.
     */
    private View view;
    /**
     * Host activity, reassigned on every onCreateView; the agreement links open their web pages
     * from it.
     */
    private LoginActivity loginActivity;

    /**
     * Fills both input fields from a server-generated account; called from initView only when
     * auto_account is 1.
     */
    private void autoRegister() {
        RequestEvtelix.getAccount(getActivity(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                Logcat.d(resultInfo.toString());
                // Success needs code 0 and a non-empty data string; any other response shows the
                // server's msg as a toast.
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonData = new JSONObject(resultInfo.data);
                        // getString throws JSONException if a key is missing. If only "password"
                        // is absent, the account field is already filled when the catch runs.
                        etAccount.getEditText().setText(jsonData.getString("account"));
                        etPassWord.getEditText().setText(jsonData.getString("password"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.toastInfo(getActivity(), resultInfo.msg);
                }
            }
        });
    }

    /**
     * Flips savePicture and swaps the checkbox image so the flag and the drawable stay in step.
     */
    private void changeCheck() {
        if (savePicture) {
            savePicture = false;
            ivSavePhoto.setImageDrawable(imageUnCheck);
        } else {
            savePicture = true;
            ivSavePhoto.setImageDrawable(imageCheck);
        }
    }

    /**
     * Looks up each widget by resource name through ResUtils, so the layout must use exactly these
     * ids. It also wires the link text, sets the checkbox image, optionally triggers
     * auto-registration, and finally attaches tags and listeners.
     */
    private void initView(View root) {
        ivReturn = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        ivClose = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
        ivSavePhoto = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_save_photo", "id"));
        etAccount = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
        etPassWord = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
        mRegister = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_register", "id"));
        etAccount.getEditText().setHint("请输入账号");
        etPassWord.getEditText().setHint("请输入密码");

        imageCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_checked_img", "drawable"));
        imageUnCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_check_img", "drawable"));
        tvServerText = root.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_server_text", "id"));

        // The span offsets below are character indices into this exact string. 《服务条款》 occupies
        // indices 10–15, so the span is [10,16). 《隐私政策》 occupies 17–22, so its span is [17,23).
        // Editing the text means recomputing all four ranges.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        //改变SpannableString中某一段字符的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        spannableString.setSpan(colorSpan, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clicking the service-terms part opens serviceAgreementUrl from the init config. A null
        // initBean does nothing, and an empty URL only logs an error.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                InitBean initBean = EvtelixSdkImpl.initBean;
                if (initBean != null) {
                    String serviceAgreementUrl = initBean.serviceAgreementUrl;
                    if (!TextUtils.isEmpty(serviceAgreementUrl)) {
                        EvtelixWebWithOutX5Activity.start(loginActivity,serviceAgreementUrl,true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //改变SpannableString中某一段字符的颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same handling for the privacy part, which uses privacyNoticeUrl.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                InitBean initBean = EvtelixSdkImpl.initBean;
                if (initBean != null) {
                    String privacyNoticeUrl = initBean.privacyNoticeUrl;
                    if (!TextUtils.isEmpty(privacyNoticeUrl)) {
                        EvtelixWebWithOutX5Activity.start(loginActivity,privacyNoticeUrl,true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver touches to the ClickableSpans,
        // so neither link would react.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableString);

        ivSavePhoto.setImageDrawable(imageCheck);

        InitBean initBean = EvtelixSdkImpl.initBean;
        // Each link in the chain is null-checked, so a missing init config or initRegister block
        // simply skips auto-registration.
        if (initBean != null && initBean.initRegister != null && initBean.initRegister.auto_account == 1) {
            autoRegister();
        }

        initViewAction();
        initViewListener();
    }

    private void initViewAction() {
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        mRegister.setTag(ACTION_REGISTER);
        ivSavePhoto.setTag(ACTION_SAVE_PHOTO);
    }

    private void initViewListener() {
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        ivSavePhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored, so the Integer cast below only runs for the four tagged
        // widgets.
        if (v.getTag() == null) {
            return;
        }
        int action = (Integer) v.getTag();
        switch (action) {
            case ACTION_CLOSE:
                // Close finishes the host activity and reports a login result of -1 with a cancel
                // message. Return just delegates to the activity's back handling.
                getActivity().finish();
                EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
                break;
            case ACTION_RETURN:
                getActivity().onBackPressed();
                break;
            case ACTION_REGISTER:
                String account = etAccount.getEditText().getText().toString();
                String password = etPassWord.getEditText().getText().toString();
                Logcat.d("account : " + account);
                // Checks run in a fixed order and stop at the first failure with its own toast:
                // empty account, empty password, account length, password length, then special
                // characters in each.
                if (TextUtils.isEmpty(account)) {
                    Toast.toastInfo(getActivity(), "账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.toastInfo(getActivity(), "密码不能为空");
                    return;
                }
                // Both bounds are inclusive. A 5-character account such as "abc12" fails here,
                // while 6 and 20 characters pass.
                if (account.length() < 6 || account.length() > 20) {
                    Toast.toastInfo(getActivity(), "请输入6-20个字符的账号");
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    Toast.toastInfo(getActivity(), "请输入6-20个字符的密码");
                    return;
                }
                // Input is rejected whenever EditTextUtils.specialCharacters returns true for it.
                if (EditTextUtils.specialCharacters(account)) {
                    Toast.toastInfo(getActivity(), "账号不能含有特殊字符哦！");
                    return;
                }
                if (EditTextUtils.specialCharacters(password)) {
                    Toast.toastInfo(getActivity(), "密码不能含有特殊字符哦！");
                    return;
                }
                HashMap<String, String> stringHashMap = new HashMap<>();
                stringHashMap.put("account", account);
                stringHashMap.put("password", password);

                // The event report runs asynchronously, and its result is only logged on success.
                // Registration below proceeds without waiting for it.
                RequestEvtelix.event(getContext(), EventName.REGISTER_LOGIN.getName(), stringHashMap.get("account"), new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        if(resultInfo.code == 0){
                            Logger.i(EventName.REGISTER_LOGIN.getName().concat(":上报成功"));
                        }
                    }
                });
                // The same map carries both credentials to the SDK callback, together with the
                // current checkbox state.
                EvtelixSdkImplCallback.registerUserByAccount(getActivity(), stringHashMap, savePicture);
                break;
            case ACTION_SAVE_PHOTO:
                changeCheck();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the host to be a LoginActivity; any other activity throws
        // ClassCastException here.
        loginActivity = (LoginActivity) getActivity();
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_register", "layout"), container, false);
            initView(view);
        }
        return view;
    }

}
