/*
 * Resolves a set of runtime permissions into a granted list and a refused list for one callback.
 * checkPermission sorts each permission into already granted, undeclared (refused) or to be asked.
 * The ones to ask go to a PermissionFragment, added either to the caller's FragmentActivity or to
 * a separate grant activity that is started with an id pointing into the static pending map. A
 * Request collects the fragment's reports and answers once: when every asked permission has a
 * result, or when the grant activity finishes first.
 */
package cn.evtelix.gamesdk.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.gamesdk.base.utils.permission.PermissionCallBack;
import cn.evtelix.gamesdk.base.utils.permission.PermissionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's runtime permissions, in one place. checkPermission answers at once for what is
 * already granted (or not declared in the manifest: refused); otherwise it asks through
 * PermissionFragment, hosted by the caller when it is a FragmentActivity, else by
 * cn.evtelix.support.permission.PermissionsGrantActivity, which calls requestInGrantActivity in
 * onCreate and onGrantActivityDestroyed in onDestroy.
 */
public class PermissionUtil {

    /** Intent extra (int) naming the pending request a PermissionsGrantActivity serves. */
    public static final String EXTRA_REQUEST_ID = "evtelix_permission_request_id";
    /**
     * The activity is started by class name, so this string is the only link between this code and
     * that activity.
     */
    static final String GRANT_ACTIVITY = "cn.evtelix.support.permission.PermissionsGrantActivity";
    /**
     * All hosting fragments share one tag, so ask can find and remove an earlier
     * PermissionFragment before adding a new one.
     */
    private static final String FRAGMENT_TAG = "evtelix_permission_fragment";

    /**
     * getDangerousPermissions returns a clone, so callers cannot change this array.
     */
    private static final String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Holds requests waiting for a grant activity, keyed by the id put in its intent, and is
     * guarded by locking the map itself. An entry leaves the map when its request finishes the
     * host, or when the activity is destroyed while finishing.
     */
    private static final Map<Integer, Request> pending = new HashMap<>();
    /**
     * Ids start at 1, so the default 0 that getIntExtra returns for a missing extra does not match
     * a request.
     */
    private static int nextId = 1;

    /** The SDK's dangerous permissions. */
    public static String[] getDangerousPermissions() {
        return DANGEROUS_PERMISSIONS.clone();
    }

    /** The SDK's dangerous permissions that the app declares and has not been granted yet. */
    public static String[] getFuseSdkDangerousPermissions(Activity activity) {
        // A permission missing from the manifest is left out here; checkPermission would refuse it
        // without asking anyway.
        Set<String> declared = declaredPermissions(activity);
        List<String> left = new ArrayList<>();
        for (String p : DANGEROUS_PERMISSIONS) {
            if (declared.contains(p) && !isGranted(activity, p)) {
                left.add(p);
            }
        }
        return left.toArray(new String[0]);
    }

    public static void checkPermission(Activity activity, String[] permissions, IPermissionCallback callback) {
        Request request = new Request(callback);
        Set<String> declared = declaredPermissions(activity);
        List<String> ask = new ArrayList<>();
        // The LinkedHashSet drops duplicates and keeps the caller's order. Example: [A, B, A] is
        // checked as A then B, and each appears once in the answer.
        for (String p : new LinkedHashSet<>(Arrays.asList(permissions))) {
            if (isGranted(activity, p)) {
                request.granted.add(p);
            } else if (!declared.contains(p)) {
                Logger.e("permission not declared in the manifest: " + p);
                request.refused.add(p);
            } else {
                ask.add(p);
            }
        }
        // Before API 23 there is no runtime prompt, so anything still not granted is refused at
        // once. With nothing to ask, the callback also fires synchronously, inside this call.
        if (ask.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            request.refused.addAll(ask);
            request.answer();
            return;
        }
        // asked is set before the request can be reached through the fragment or the pending map,
        // because checkDone, requestInGrantActivity and onGrantActivityDestroyed all read it.
        request.asked = ask.toArray(new String[0]);
        Logger.i("request permissions " + ask);
        if (activity instanceof FragmentActivity) {
            // The caller hosts the fragment itself; finishHost stays false, so the caller is not
            // finished afterwards.
            request.host = activity;
            ask((FragmentActivity) activity, request);
        } else {
            int id;
            // The id is taken and stored in the same locked block, so two concurrent calls cannot
            // get the same id.
            synchronized (pending) {
                id = nextId++;
                pending.put(id, request);
            }
            Intent intent = new Intent();
            // The grant activity is resolved inside the caller's package, and its onCreate is
            // expected to pass this intent's id to requestInGrantActivity.
            intent.setClassName(activity, GRANT_ACTIVITY);
            intent.putExtra(EXTRA_REQUEST_ID, id);
            activity.startActivity(intent);
        }
    }

    /**
     * For PermissionsGrantActivity.onCreate: asks for the request its intent names, then finishes
     * it when answered. A recreated activity keeps its retained fragment; an unknown request just
     * finishes.
     */
    public static void requestInGrantActivity(FragmentActivity activity, Bundle savedInstanceState) {
        // On recreation the fragment manager has already restored a fragment under FRAGMENT_TAG,
        // so no second request is started.
        if (savedInstanceState != null
                && activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }
        Request request;
        synchronized (pending) {
            // get, not remove: the entry stays so that onGrantActivityDestroyed can still find it
            // and answer if the activity closes first.
            request = pending.get(activity.getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        }
        // An id no longer in the map, or a request with nothing asked, has nothing to show, so the
        // empty activity simply closes.
        if (request == null || request.asked == null) {
            activity.finish();
            return;
        }
        request.host = activity;
        // This activity exists only for the request, so checkDone finishes it once the request is
        // answered.
        request.finishHost = true;
        ask(activity, request);
    }

    /**
     * For PermissionsGrantActivity.onDestroy: a request left unanswered when its activity
     * finishes answers with what it has, the rest refused.
     */
    public static void onGrantActivityDestroyed(Activity activity) {
        // A configuration change also destroys the activity. Only a real finish counts; otherwise
        // the request would be answered while the recreated activity is still asking.
        if (!activity.isFinishing()) {
            return;
        }
        Request request;
        synchronized (pending) {
            // Removing the entry makes this path answer at most once per id. answer's done flag
            // also covers the case where checkDone already answered.
            request = pending.remove(activity.getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        }
        if (request != null && !request.done) {
            // Example: with asked [A, B], A granted, and the activity closed before B was
            // reported, B is added to refused and the callback gets granted [A] and refused [B].
            for (String p : request.asked) {
                if (!request.granted.contains(p) && !request.refused.contains(p)) {
                    request.refused.add(p);
                }
            }
            request.answer();
        }
    }

    /**
     * commitNow makes the removal and the add take effect before requestMyPermissions runs, and
     * AllowingStateLoss lets this run even after the host has saved its state.
     */
    private static void ask(FragmentActivity activity, final Request request) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            fm.beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        PermissionFragment fragment = PermissionFragment.newInstance();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        // The fragment is kept so checkDone can later remove exactly this fragment from the host.
        request.fragment = fragment;
        fragment.requestMyPermissions(request.asked, request);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the package info cannot be read, the set stays empty, and checkPermission then refuses
     * every permission that is not already granted.
     */
    private static Set<String> declaredPermissions(Context context) {
        Set<String> set = new HashSet<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                set.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (Exception e) {
            Logger.e("cannot read the declared permissions: " + e.getMessage());
        }
        return set;
    }

    /**
     * One checkPermission call. PermissionFragment reports each asked permission once (agree,
     * refusal or alwaysRefusal); the answer goes out when all have been reported.
     */
    private static class Request implements PermissionCallBack {
        final IPermissionCallback callback;
        final List<String> granted = new ArrayList<>();
        final List<String> refused = new ArrayList<>();
        /**
         * Holds the permissions sent to the fragment; it stays null for a request answered at
         * once.
         */
        String[] asked;
        /**
         * The activity holding the fragment: either the caller or the grant activity.
         */
        Activity host;
        boolean finishHost;
        PermissionFragment fragment;
        /**
         * Set by answer, so the callback fires at most once.
         */
        boolean done;

        Request(IPermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void agree(String permission) {
            granted.add(permission);
            checkDone();
        }

        @Override
        public void refusal(String permission) {
            refused.add(permission);
            checkDone();
        }

        @Override
        public void alwaysRefusal(String permission) {
            refused.add(permission);
            checkDone();
        }

        /**
         * The summary calls carry no new result, since the per-permission calls have already
         * filled granted and refused. They only re-run the completeness check, and done keeps that
         * from answering twice.
         */
        @Override
        public void isAllAgree(String[] permissions) {
            checkDone();
        }

        @Override
        public void isNotAllAgree(String[] permissions) {
            checkDone();
        }

        private void checkDone() {
            // Each asked permission counts once if it has any result. Example: with asked [A, B],
            // a second report for A still leaves the count at 1, so the request waits for B.
            int reported = 0;
            for (String p : asked) {
                if (granted.contains(p) || refused.contains(p)) {
                    reported++;
                }
            }
            if (reported < asked.length || done) {
                return;
            }
            // The fragment is removed only from a host that is not finishing; a finishing activity
            // takes its fragments down with it.
            if (host instanceof FragmentActivity && fragment != null && !host.isFinishing()) {
                ((FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                        .remove(fragment).commitAllowingStateLoss();
            }
            if (finishHost) {
                synchronized (pending) {
                    // The entry is removed by value, since the request does not keep its id. This
                    // keeps onGrantActivityDestroyed from finding it later.
                    pending.values().remove(this);
                }
                host.finish();
            }
            answer();
        }

        void answer() {
            if (done) {
                return;
            }
            done = true;
            Logger.i("permissions granted " + granted + ", refused " + refused);
            if (callback != null) {
                // Empty lists are passed as null, not as empty arrays. Example: all granted gives
                // (array, null), and all refused gives (null, array).
                callback.checkPermissionResult(granted.isEmpty() ? null : granted.toArray(new String[0]),
                        refused.isEmpty() ? null : refused.toArray(new String[0]));
            }
        }
    }
}
