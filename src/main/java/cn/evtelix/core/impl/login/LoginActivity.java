/*
 * Hosts the account login screen and reports its outcome to the caller through the activity
 * result. onCreate wires the buttons and lists the saved accounts. When started with the
 * auto-login extra and a saved token exists, it hides the screen and logs in by token. Both login
 * paths go through EvtelixSdkImplCallback, and on success they only clear the busy flag; the page
 * closes when finishWithLogin is called on it. mLoggingIn blocks a second login while one is in
 * flight, and mDone makes the cancel report at most once.
 */
package cn.evtelix.core.impl.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.fragment.RegisterFragment;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.ArrayList;

/**
 * The account page (layout hl_core_login): account + password login, the saved accounts (up to
 * five, each removable) and the register screen (RegisterFragment). Started with autoLogin, it
 * first logs in with the saved token without showing itself; a refused token shows the page.
 * Closing it reports -1 "取消登录".
 */
public class LoginActivity extends FragmentActivity {

    /**
     * Intent extra read in onCreate. False or missing means the page shows at once.
     */
    public static final String EXTRA_AUTO_LOGIN = "evtelix_auto_login";
    /**
     * Fragment tag and back-stack name of the register screen. showRegister looks it up to avoid
     * adding a second copy.
     */
    public static final String REGISTER_TAG = "hl_core_register";

    private View mRoot;
    private View mLoginPanel;
    private EventEditText etAccount;
    private EventEditText etPassword;
    private ViewGroup mAccountList;
    /**
     * True while a login request is out. loginByAccount returns early while it is set, so a double
     * tap sends one request.
     */
    private boolean mLoggingIn = false;
    /**
     * Set by cancelLogin and finishWithLogin. cancelLogin returns early once it is set, so the
     * cancel is reported at most once, even if both the close button and the back key fire.
     */
    private boolean mDone = false;

    /**
     * A null activity is logged and ignored. The caller's onActivityResult gets requestCode with
     * RESULT_OK after a login or RESULT_CANCELED after a close.
     */
    public static void start(Activity activity, boolean autoLogin, int requestCode) {
        if (activity == null) {
            Logcat.e("LoginActivity.start: activity is null");
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand and kept in mRoot so autoLogin can hide and reveal the whole page.
        mRoot = LayoutInflater.from(this).inflate(ResUtils.getResId(this, "hl_core_login", "layout"), null);
        setContentView(mRoot);
        mLoginPanel = findViewById(ResUtils.getResId(this, "hl_core_login_container", "id"));
        etAccount = findViewById(ResUtils.getResId(this, "hl_core_et_account", "id"));
        etPassword = findViewById(ResUtils.getResId(this, "hl_core_et_pwd", "id"));
        mAccountList = findViewById(ResUtils.getResId(this, "hl_core_ll_account_list", "id"));
        etAccount.getEditText().setHint("请输入账号");
        etPassword.getEditText().setHint("请输入密码");
        // The password variation only masks input when it is combined with TYPE_CLASS_TEXT.
        etPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        findViewById(ResUtils.getResId(this, "hl_core_btn_login", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByAccount();
            }
        });
        findViewById(ResUtils.getResId(this, "hl_core_account_tv_register", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegister();
            }
        });
        findViewById(ResUtils.getResId(this, "hl_core_iv_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });
        // When the register fragment is popped and the back stack reaches zero, the login panel
        // that showRegister hid is shown again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mLoginPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        showAccounts();

        Session last = SessionUtils.getInstance().getLocalLastSession(this);
        // A null savedInstanceState limits auto login to the first creation, so a rotation or a
        // restore does not send the token again. Without a saved token the page simply shows.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, false)
                && last != null && !TextUtils.isEmpty(last.getToken())) {
            autoLogin(last);
        }
    }

    /** Logs in with the saved token; the page stays hidden unless the token is refused. */
    private void autoLogin(final Session last) {
        // INVISIBLE keeps the layout measured while the player sees nothing. onFailed switches it
        // to VISIBLE.
        mRoot.setVisibility(View.INVISIBLE);
        mLoggingIn = true;
        EvtelixSdkImplCallback.loginByToken(this, last, new EvtelixSdkImplCallback.LoginResultCallback() {
            @Override
            public void onSuccess() {
                mLoggingIn = false;
            }

            @Override
            public void onFailed(int code, String msg) {
                mLoggingIn = false;
                Logcat.i("auto login refused: " + code + " " + msg);
                // The answer may arrive after the page was closed, and then nothing is shown.
                if (isFinishing()) {
                    return;
                }
                mRoot.setVisibility(View.VISIBLE);
                // Prefills the account of the refused token, so the player only has to type the
                // password.
                etAccount.getEditText().setText(last.getUsername());
                Toast.toastInfo(LoginActivity.this, TextUtils.isEmpty(msg) ? "自动登录失败，请重新登录" : msg);
            }
        });
    }

    private void loginByAccount() {
        if (mLoggingIn) {
            return;
        }
        // The account is trimmed but the password is sent exactly as typed, so spaces in a
        // password still count.
        String account = etAccount.getEditText().getText().toString().trim();
        String password = etPassword.getEditText().getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.toastInfo(this, "账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.toastInfo(this, "密码不能为空");
            return;
        }
        // Set only after both fields pass their checks, so a failed check does not lock the login
        // button.
        mLoggingIn = true;
        EvtelixSdkImplCallback.loginByAccount(this, account, password, new EvtelixSdkImplCallback.LoginResultCallback() {
            @Override
            public void onSuccess() {
                mLoggingIn = false;
            }

            @Override
            public void onFailed(int code, String msg) {
                mLoggingIn = false;
                Toast.toastInfo(LoginActivity.this, TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }

    /** The saved accounts (SessionUtils, up to five): a tap fills the fields, the cross removes it. */
    private void showAccounts() {
        // Cleared first, because showAccounts runs again after each delete to rebuild the whole
        // list.
        mAccountList.removeAllViews();
        ArrayList<Session> sessions = SessionUtils.getInstance().getLocalSessionLimit5(this);
        if (sessions == null) {
            return;
        }
        int itemLayout = ResUtils.getResId(this, "hl_core_switch_account_item", "layout");
        for (final Session session : sessions) {
            // Rows are filled and deleted by username, so entries without one are skipped.
            if (session == null || TextUtils.isEmpty(session.getUsername())) {
                continue;
            }
            // Inflated against the list with attachToRoot false so the item's layout params apply.
            // The item is added at the end of the loop.
            View item = LayoutInflater.from(this).inflate(itemLayout, mAccountList, false);
            TextView name = item.findViewById(ResUtils.getResId(this, "hl_core_tv_account_name", "id"));
            name.setText(session.getUsername());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etAccount.getEditText().setText(session.getUsername());
                    // The saved password is filled in too, so a tap followed by login is enough.
                    etPassword.getEditText().setText(session.getPassword());
                }
            });
            item.findViewById(ResUtils.getResId(this, "hl_core_iv_account_delete", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionUtils.getInstance().deleteUserInfo(LoginActivity.this, session.getUsername());
                    EditText et = etAccount.getEditText();
                    // When the deleted account is the one in the field, both fields are cleared so
                    // its password does not stay filled in.
                    if (session.getUsername().equals(et.getText().toString())) {
                        et.setText("");
                        etPassword.getEditText().setText("");
                    }
                    showAccounts();
                }
            });
            mAccountList.addView(item);
        }
    }

    /** Opens the register screen over the login page. */
    public void showRegister() {
        // The screen is already open, so a second tap must not stack another register fragment.
        if (getSupportFragmentManager().findFragmentByTag(REGISTER_TAG) != null) {
            return;
        }
        mLoginPanel.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(ResUtils.getResId(this, "hl_core_fragment_container", "id"), new RegisterFragment(), REGISTER_TAG)
                .addToBackStack(REGISTER_TAG)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // With the register screen open, back pops it and the back-stack listener shows the panel
        // again. Only on the login page itself does back cancel.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        cancelLogin();
    }

    /** Closes the page without a login: reports -1 "取消登录". */
    private void cancelLogin() {
        if (mDone) {
            return;
        }
        mDone = true;
        // The result is set before finish so the caller receives RESULT_CANCELED. The cancel
        // callback then follows with code -1.
        setResult(RESULT_CANCELED);
        finish();
        EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
    }

    /** A login succeeded (reported by EvtelixSdkImplCallback): closes the page. */
    public void finishWithLogin() {
        // Sets mDone so that a close tap while the page is finishing does not also report a
        // cancel.
        mDone = true;
        setResult(RESULT_OK);
        finish();
    }
}
