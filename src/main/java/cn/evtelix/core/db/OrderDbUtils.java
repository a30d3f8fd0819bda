package cn.evtelix.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evtelix.core.utils.Logcat;

import java.util.ArrayList;

/**
 * The device's store of orders (SQLite). Every value reaches SQL as a bound parameter.
 */
public class OrderDbUtils {

    static final String DB_NAME = "evtelix_order.db";
    static final int DB_VERSION = 1;
    static final String TABLE = "cache_order";
    /** Orders older than this are dropped by deleteThreeDayData. */
    static final long THREE_DAYS_MS = 3L * 24 * 60 * 60 * 1000;

    private static final String[] COLUMNS = {"order_id", "price", "order_time", "reported", "finished",
            "poll_round", "create_time", "query_count", "notify_url", "form_id", "aid", "user_id",
            "product_name", "amount"};

    private static OrderDbHelper helper;
    /** The application the helper was opened for (a new application, e.g. in a new test, reopens it). */
    private static Context helperContext;

    private static class OrderDbHelper extends SQLiteOpenHelper {

        OrderDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "order_id TEXT PRIMARY KEY, price INTEGER, order_time TEXT, reported INTEGER, "
                    + "finished INTEGER, poll_round INTEGER, create_time TEXT, query_count INTEGER, "
                    + "notify_url TEXT, form_id TEXT, aid TEXT, user_id TEXT, product_name TEXT, amount INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new OrderDbHelper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    /** Opens (and if needed creates) the store. */
    public static synchronized void createDb(Context context) {
        db(context);
        Logcat.d("OrderDbUtils createDb");
    }

    /** Stores an order (an order id stored before is replaced). */
    public static synchronized void insertData(Context context, CacheOrderInfo info) {
        if (info == null || info.getOrderId() == null) {
            return;
        }
        db(context).insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves the changed state of a stored order (query count, round, reported, finished). */
    public static synchronized void updateData(Context context, CacheOrderInfo info) {
        if (info == null || info.getOrderId() == null) {
            return;
        }
        db(context).update(TABLE, toValues(info), "order_id = ?", new String[]{info.getOrderId()});
    }

    /** The stored order of that id, or null. */
    public static synchronized CacheOrderInfo queryData(Context context, String orderId) {
        if (orderId == null) {
            return null;
        }
        Cursor c = db(context).query(TABLE, COLUMNS, "order_id = ?", new String[]{orderId}, null, null, null);
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /** The user's orders that are not done yet, oldest first. */
    public static synchronized ArrayList<CacheOrderInfo> queryAllData(Context context, String userId) {
        ArrayList<CacheOrderInfo> list = new ArrayList<>();
        if (userId == null) {
            return list;
        }
        Cursor c = db(context).query(TABLE, COLUMNS, "user_id = ? AND finished = 0", new String[]{userId},
                null, null, "order_time ASC");
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Drops the orders created more than three days ago. */
    public static synchronized int deleteThreeDayData(Context context) {
        long limit = System.currentTimeMillis() - THREE_DAYS_MS;
        int n = db(context).delete(TABLE, "CAST(order_time AS INTEGER) < ?", new String[]{String.valueOf(limit)});
        Logcat.d("OrderDbUtils deleted " + n + " old orders");
        return n;
    }

    private static ContentValues toValues(CacheOrderInfo info) {
        ContentValues v = new ContentValues();
        v.put("order_id", info.getOrderId());
        v.put("price", info.getPrice());
        v.put("order_time", info.getOrderTime());
        v.put("reported", info.getReported());
        v.put("finished", info.getFinished());
        v.put("poll_round", info.getPollRound());
        v.put("create_time", info.getCreateTime());
        v.put("query_count", info.getQueryCount());
        v.put("notify_url", info.getChannelNotifyUrl());
        v.put("form_id", info.getFormId());
        v.put("aid", info.getAid());
        v.put("user_id", info.getUserId());
        v.put("product_name", info.getProductName());
        v.put("amount", info.getAmount());
        return v;
    }

    private static CacheOrderInfo fromCursor(Cursor c) {
        CacheOrderInfo info = new CacheOrderInfo(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3),
                c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7), c.getString(8), c.getString(9),
                c.getString(10), c.getString(11));
        info.setProductName(c.getString(12));
        info.setAmount(c.getInt(13));
        return info;
    }
}
