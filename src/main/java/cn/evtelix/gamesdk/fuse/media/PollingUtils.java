/*
 * Polls the fuse server on a timer for one order's payment state. executePolling claims the order
 * id in a static set, then schedule posts query on the main looper after INTERVAL_MS. Each answer
 * increments the stored query count and writes the order back through OrderDbUtils; it then either
 * finishes the order and calls the callback, or schedules the next attempt. The id is released
 * when the order is paid or after MAX_QUERIES attempts in a round, so a later executePolling can
 * start a new round.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 订单轮询: asks the fuse server for a stored order's state every INTERVAL_MS, at most MAX_QUERIES
 * times a round (the main looper's clock). A paid order is marked done in OrderDbUtils and handed
 * to the callback once. An order already being polled is not polled twice.
 */
public class PollingUtils {

    public static final long INTERVAL_MS = 3000;
    public static final int MAX_QUERIES = 20;
    /** order/state: state 1 is paid */
    public static final int STATE_PAID = 1;

    /**
     * The set is static, so separate PollingUtils instances share the one-poll-per-order rule. The
     * synchronized wrapper keeps add and remove consistent across threads.
     */
    private static final Set<String> polling = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Every delayed query runs on the main thread, whichever thread called executePolling.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void executePolling(Context context, final CacheOrderInfo orderInfo, final CacheOrderInfo.CacheOrderCallback callback) {
        // Null orders, orders without an id and already finished orders are ignored without
        // calling back.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderId()) || orderInfo.isFinished()) {
            return;
        }
        // add returns false for an id already present, so this one call both checks for and claims
        // the order.
        if (!polling.add(orderInfo.getOrderId())) {
            Logger.d("order already polling : " + orderInfo.getOrderId());
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A positive query count means earlier rounds ran. The round number goes up by one, while
        // the query count keeps growing across rounds.
        if (orderInfo.getQueryCount() > 0) { //再次轮询（如登录后刷新）
            orderInfo.setPollRound(orderInfo.getPollRound() + 1);
        }
        // The first query also waits INTERVAL_MS, so a full round of 20 attempts takes at least 60
        // seconds.
        schedule(appContext, orderInfo, callback, 1);
    }

    private void schedule(final Context context, final CacheOrderInfo orderInfo, final CacheOrderInfo.CacheOrderCallback callback, final int attempt) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                query(context, orderInfo, callback, attempt);
            }
        }, INTERVAL_MS);
    }

    private void query(final Context context, final CacheOrderInfo orderInfo, final CacheOrderInfo.CacheOrderCallback callback, final int attempt) {
        RequestFuse.queryOrder(context, orderInfo.getOrderId(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // Every answer is counted, failed or not, and the order is saved below either way.
                orderInfo.setQueryCount(orderInfo.getQueryCount() + 1);
                boolean paid = false;
                if (resultInfo.isSuccess() && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        // A failed request, empty data, bad JSON or any state other than 1 all
                        // count as not paid.
                        paid = new JSONObject(resultInfo.data).optInt("state", 0) == STATE_PAID;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (paid) {
                    Logger.i("order paid : " + orderInfo.getOrderId());
                    polling.remove(orderInfo.getOrderId());
                    orderInfo.setFinished(1);
                    orderInfo.setReported(1);
                    OrderDbUtils.updateData(context, orderInfo);
                    if (callback != null) {
                        callback.onOrderFinish(orderInfo);
                    }
                    return;
                }
                OrderDbUtils.updateData(context, orderInfo);
                // Example: if attempt 20 is still unpaid, the round ends and the id is released,
                // while the order stays unfinished in the store for a later round.
                if (attempt < MAX_QUERIES) {
                    schedule(context, orderInfo, callback, attempt + 1);
                } else {
                    Logger.i("order polling ended unpaid : " + orderInfo.getOrderId());
                    polling.remove(orderInfo.getOrderId());
                }
            }
        });
    }
}
