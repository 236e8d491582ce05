/*
 * Opens the cache database through one shared helper and counts open handles. getDB increments the
 * count and returns the writable database; closeDB decrements it and closes the helper once it
 * reaches zero. Each getDB must therefore be paired with one closeDB.
 */
package com.cm.http.network.netcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cm.Util.LogUtil;

/**
 * Description: 网络缓存数据库帮助类<br>
 */
class NetCacheDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "net_cahce.db";
    private static final int INIT_VERSION = 1;
    private static final String TAG = NetCacheDatabaseHelper.class.getSimpleName();
    private static NetCacheDatabaseHelper instance = null;
    private static int dbCount = 0;
    private Context context;

    private NetCacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, INIT_VERSION);
        this.context = context;
    }

    public static synchronized NetCacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the long-lived singleton does not hold the caller's
            // context.
            instance = new NetCacheDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized SQLiteDatabase getDB(Context context) {
        dbCount++;
        return getInstance(context).getWritableDatabase();
    }

    public static synchronized void closeDB(SQLiteDatabase db) {
        if (db != null && instance != null) {
            dbCount--;
            if (dbCount <= 0) {
                instance.close();
                // Resetting to zero keeps extra closeDB calls from driving the count negative.
                dbCount = 0;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "开始创建数据库");
        db.execSQL(NetCacheDBConstants.TableNetCache.getCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //此处直接删除  重新创建
        context.deleteDatabase(DATABASE_NAME);
        onCreate(db);
    }
}
