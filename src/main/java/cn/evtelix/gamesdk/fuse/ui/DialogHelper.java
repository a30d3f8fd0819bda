/*
 * Builds and shows the SDK's tip, confirmation, notice and loading dialogs. Most factory methods
 * only configure a TipsDialog or NoticeDialog and return it unshown, or return null when their
 * required argument is null, so callers must check the result and call show() themselves. The
 * anti-addiction notice and the privacy consent dialog instead share one static TipsDialog and
 * show it directly, so calling one after the other can rewrite the same dialog. The consent
 * dialog's agree button goes through toastPrivacyState, which checks two static read flags before
 * handing the dialog to the caller's OnPrivacyListener.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.entity.init.InitBean;
import cn.evtelix.support.ui.circleprogress.CircleProgressLoadingDialog;

public class DialogHelper {
    /**
     * Shared by both showTips overloads and showPrivacyPermissionsDialog; whichever ran last
     * decides its title, content, buttons and listeners.
     */
    public static TipsDialog tipsDialog;
    /**
     * Read flags checked by toastPrivacyState. Both start true, and the span clicks in
     * showPrivacyPermissionsDialog only ever set them to true, so the agree button reaches onAgree
     * without showing a toast.
     */
    private static boolean serviceTermsRead = true;
    private static boolean privacyPolicyRead = true;

    /**
     * Shows the anti-addiction notice. A null context does nothing. If the dialog of this activity
     * is already showing, its content is replaced in place and show() is not called again; another
     * activity gets a dialog of its own.
     */
    public static void showTips(Context context) {
        if (context != null) {
            if (tipsDialog == null || tipsDialog.getOwnerActivity() != context) {
                tipsDialog = new TipsDialog(context, true, false);
            }
            tipsDialog.setTitleText("未成年人防沉迷提示");
            tipsDialog.setContentText("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，本游戏承诺：<br/>一、实行网络游戏用户账号实名注册制度。所有网络游戏用户均须使用有效身份信息方可进行游戏账号注册。<br/>二、严格控制未成年人使用网络游戏时段、时长。每日22时至次日8时，不得向未成年人提供游戏服务。向未成年人提供游戏服务的时长，法定节假日每日累计不得超过3小时，其他时间每日累计不得超过1.5小时。<br/>三、规范向未成年人提供付费服务。不为未满8周岁的用户提供游戏付费服务。8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币；16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
            tipsDialog.setLeftText("我知道了");
            tipsDialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDialog.dismiss();
                }
            });
            if (tipsDialog != null && !tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        }
    }

    /**
     * Same flow as showTips(Context), with the notice body loaded from webContent through
     * setWebView instead of the fixed text. The owner check and the rule of showing only when
     * hidden are unchanged.
     */
    public static void showTips(Context context, String webContent) {
        if (context != null) {
            if (tipsDialog == null || tipsDialog.getOwnerActivity() != context) {
                tipsDialog = new TipsDialog(context, true, false);
            }
            tipsDialog.setTitleText("未成年人防沉迷提示");
            tipsDialog.setWebView(webContent);
            tipsDialog.setLeftText("我知道了");
            tipsDialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDialog.dismiss();
                }
            });
            if (tipsDialog != null && !tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        }
    }

    /**
     * Returns an unshown two-button dialog with no title, or null for a null context. The right
     * (confirm) button runs rightListener and the left (refill) button runs leftListener.
     */
    public static TipsDialog confirmDialog(Context mContext, String content, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, true);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("重新填写");
            dialog.setRightText("确定");
            dialog.setLeftListener(leftListener);
            dialog.setRightListener(rightListener);
        }
        return dialog;
    }

    /**
     * Like the single-button factories below, this returns an unshown dialog or null for a null
     * context. It also hands remainContent to TipsDialog before the main content.
     */
    public static TipsDialog residueTipsDialog(Context mContext, String content, String remainContent, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, false);
            dialog.setRemainContent(remainContent);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("好的");
            dialog.setLeftListener(leftListener);
        }
        return dialog;
    }

    /**
     * This differs from newDownTimeDialog and newRealNameTipsDialog only in its button label: each
     * passes content through as-is and wires leftListener as the only button action.
     */
    public static TipsDialog newReLoginDialog(Context mContext, String content, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, false);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("重新登录");
            dialog.setLeftListener(leftListener);
        }
        return dialog;
    }

    public static TipsDialog newDownTimeDialog(Context mContext, String content, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, false);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("我知道了");
            dialog.setLeftListener(leftListener);
        }
        return dialog;
    }

    /**
     * The title and text are fixed; only the listener comes from the caller.
     */
    public static TipsDialog newPhoneStorageDialog(Context mContext, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, false);
            dialog.setTitleText("注意");
            dialog.setContentText("手机内存不足，请及时清理内存更新到新版本");
            dialog.setLeftText("我知道了");
            dialog.setLeftListener(leftListener);
        }
        return dialog;
    }

    public static TipsDialog newRealNameTipsDialog(Context mContext, String content, View.OnClickListener leftListener) {
        TipsDialog dialog = null;
        if (mContext != null) {
            dialog = new TipsDialog(mContext, false, false);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("休息一下");
            dialog.setLeftListener(leftListener);
        }
        return dialog;
    }

    /**
     * Unlike the TipsDialog factories, the null check is on content, not context, so a null
     * context still reaches the NoticeDialog constructor. With a null or empty toBrowserUrl the
     * button reads as a plain acknowledgement, otherwise as "view details". The URL itself is not
     * stored, so leftListener has to handle opening it.
     */
    public static NoticeDialog newInitNoticeDialog(Context context, String title, String content, String toBrowserUrl, View.OnClickListener leftListener) {
        NoticeDialog mDialog = null;
        if (content != null) {
            mDialog = new NoticeDialog(context);
            mDialog.setDialogTitle(title);
            mDialog.setDialogContent(content);
            if (TextUtils.isEmpty(toBrowserUrl)) {
                mDialog.setLeftClickText("我知道了");
            } else {
                mDialog.setLeftClickText("查看详情");
            }
            mDialog.setLeftClickListener(leftListener);
        }
        return mDialog;
    }

    /**
     * Receives the consent dialog once the agree button passes the read checks; nothing in this
     * class dismisses it on agree.
     */
    public interface OnPrivacyListener {
        void onAgree(DialogInterface dialog);
    }

    /**
     * 显示隐私授权
     */
    public static void showPrivacyPermissionsDialog(final Context mContext, final OnPrivacyListener onPrivacyListener) {
        if (mContext != null) {
            // Unlike showTips, any existing instance is reused whatever its owner activity, so a
            // dialog created for the anti-addiction notice can be rewritten into this consent
            // dialog.
            if (tipsDialog == null) {
                tipsDialog = new TipsDialog(mContext, false, true);
            }
            tipsDialog.setTitleText("温馨提示");
            tipsDialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The static flags are read at click time and passed by value, so the checks
                    // see their state at the moment of the click.
                    toastPrivacyState(serviceTermsRead,privacyPolicyRead,mContext,onPrivacyListener,tipsDialog);

                }
            });
            // The callback's index picks the link: 1 opens the service agreement URL and 2 the
            // privacy URL, both taken from FuseSdkImpl.mInitBean. Any other index does nothing.
            Spannable linkSpan = TextHelper.getLinkSpan(Color.BLUE,  "欢迎您使用我们提供的游戏！我们非常重视您的个人信息保护，在您进入游戏前，请您阅读并同意我们的[《服务条款》][《隐私协议》]，同意后才可进入游戏！", new WpClickSpan.OnSpanClickListener() {
                @Override
                public void onClick(View v, int index) {
                    Logger.e(index + "");
                    if (index == 1) {
                        serviceTermsRead = true;
                        Logger.e("点击了服务条款");
                        InitBean mInitBean = FuseSdkImpl.mInitBean;
                        if (mInitBean != null) {
                            String serviceAgreementUrl = mInitBean.serviceAgreementUrl;
                            if (!TextUtils.isEmpty(serviceAgreementUrl)) {
                                // The cast requires mContext to be an Activity; any other Context
                                // type throws ClassCastException here. When mInitBean is null, the
                                // click only sets the flag.
                                EvtelixWebWithOutX5Activity.start((Activity) mContext, serviceAgreementUrl, true);
                            } else {
                                Logcat.e("跳转失败，游戏服务条款链接为空");
                            }
                        }
                    } else if (index == 2) {
                        privacyPolicyRead = true;
                        Logger.e("点击了隐私协议");
                        InitBean mInitBean = FuseSdkImpl.mInitBean;
                        if (mInitBean != null) {
                            String privacyUrl = mInitBean.privacyUrl;
                            if (!TextUtils.isEmpty(privacyUrl)) {
                                EvtelixWebWithOutX5Activity.start((Activity) mContext, privacyUrl, true);
                            } else {
                                Logcat.e("跳转失败，游戏服务隐私链接为空");
                            }
                        }
                    }
                }
            });
            tipsDialog.setContentText(linkSpan);
            tipsDialog.setLeftText("拒绝");
            tipsDialog.setRightText("同意");
            tipsDialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsDialog.dismiss();
                    // Refusing consent dismisses the dialog and then ends the whole process, so
                    // the game cannot go on without agreement.
                    System.exit(0);
                }
            });
            if (tipsDialog != null && !tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        }
    }

    /**
     * The parameters shadow the static flags. The checks run in order (both unread, terms unread,
     * policy unread), so at most one toast appears per click and onAgree runs only when both flags
     * are true. A null listener makes agreeing do nothing.
     */
    private static void toastPrivacyState(boolean serviceTermsRead, boolean privacyPolicyRead, Context mContext, OnPrivacyListener onPrivacyListener, DialogInterface dialog) {
        if (!serviceTermsRead && !privacyPolicyRead) {
            Toast.makeText(mContext, "请先阅读《服务条款》《隐私协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!serviceTermsRead) {
            Toast.makeText(mContext, "请先阅读《服务条款》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!privacyPolicyRead) {
            Toast.makeText(mContext, "请先阅读《隐私协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (onPrivacyListener != null) {
            onPrivacyListener.onAgree(dialog);
        }
    }

    /**
     * There is no null check on mContext. The dialog is shown before it is returned, so callers
     * keep the reference only to dismiss it later.
     */
    public static CircleProgressLoadingDialog showCircleProgressLoadingDialog(Context mContext, String mLoadingText) {
        CircleProgressLoadingDialog.Builder loadBuilder = new CircleProgressLoadingDialog.Builder(mContext);
        loadBuilder.setMessage(mLoadingText, 15, new int[]{255, 255, 255, 255});
        loadBuilder.hasMessage(true);
        CircleProgressLoadingDialog cycleProgress = loadBuilder.build();

        //这句代码不可少
        cycleProgress.show();
        return cycleProgress;
    }
}
