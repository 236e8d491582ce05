/*
 * Caches server responses per URL and request string in a local SQLite table. init must run once
 * with the Application before get or put do anything, and NetCacheConfig decides which URLs are
 * cached and for how long. get returns the newest stored response while it is still within its
 * lifetime. put inserts or updates the row for the URL and request, then trims the table to the
 * newest NET_CACHE_MAX_NUM rows, and each call opens and closes the database through
 * NetCacheDatabaseHelper.
 */
package com.cm.http.network.netcache;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cm.Util.LogUtil;

/**
 * Description: 封装Net_Cache逻辑的一个组件<br>
 * 提供get和put方法,来存取Net_Cache<br>
 */
public class NetCacheManager {

    private static final String TAG = NetCacheManager.class.getSimpleName();

    private static NetCacheManager instance;
    private boolean init;

    private Application ctx;

    private NetCacheManager() {
    }

    public static synchronized NetCacheManager getInstance() {
        if (instance == null) {
            instance = new NetCacheManager();
        }
        return instance;
    }

    public synchronized void init(Application ctx) {
        // Later calls are ignored, so the first Application passed stays in use.
        if (!init) {
            this.ctx = ctx;
            init = true;
        }
    }

    /**
     * Returns null when not initialized, when the URL is not configured, when no row exists, when
     * the row is expired, or on an error.
     */
    public String get(String url, String req) {
        String ret = null;

        if (!init) {
            LogUtil.d(TAG, "网络缓存组件还未初始化，直接return");
            return ret;
        }

        long effectiveDuration = NetCacheConfig.getCacheConfig(url);
        if (effectiveDuration == 0) {
            LogUtil.d(TAG, "url=", url, ", 配置不需要缓存，直接return");
            return ret;
        }

        SQLiteDatabase db = null;
        try {
            db = NetCacheDatabaseHelper.getDB(ctx);
            NetCacheDao dao = new NetCacheDao();
            NetCacheVO entity = new NetCacheVO();
            entity.url = url;
            entity.req = req;
            Cursor c = dao.query(entity, db);
            NetCacheVO cacheEntity = null;
            if (c.moveToFirst()) {
                cacheEntity = dao.getEntityFromCursor(c);
            }
            c.close();

            if (cacheEntity != null) {
                LogUtil.d(TAG, "查询到缓存: ", cacheEntity.toString());
                // Age is now minus respTime; e.g. with a 300000 ms lifetime, a response stored
                // 200000 ms ago is returned and one stored 400000 ms ago is not.
                if (System.currentTimeMillis() - cacheEntity.respTime < NetCacheConfig.getCacheConfig(url)) {
                    ret = cacheEntity.resp;
                } else {
                    LogUtil.d(TAG, "缓存已过期， 不再使用");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
            ret = null;
        } finally {
            // Runs even on failure so the open-handle count in NetCacheDatabaseHelper stays
            // balanced.
            NetCacheDatabaseHelper.closeDB(db);
        }

        return ret;
    }

    public synchronized void put(String url, String req, long reqTime, String resp, long respTime) {
        if (!init) {
            LogUtil.d(TAG, "网络缓存组件还未初始化，直接return");
            return;
        }

        if (NetCacheConfig.getCacheConfig(url) == 0) {
            LogUtil.d(TAG, "url = ", url, ", 配置不需要缓存，直接return");
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = NetCacheDatabaseHelper.getDB(ctx);
            NetCacheDao dao = new NetCacheDao();
            NetCacheVO entity = new NetCacheVO();
            entity.url = url;
            entity.req = req;
            entity.reqTime = reqTime;
            entity.resp = resp;
            entity.respTime = respTime;


            //先查询下数据库，判断是否已经缓存过
            Cursor c = dao.query(entity, db);
            if (c.moveToFirst()) {
                // Reusing the existing row's id makes update replace that row rather than add a
                // duplicate for the same URL and request.
                entity.id = dao.getEntityFromCursor(c).id;
                LogUtil.d(TAG, "已经缓存过，做更新操作: ", entity.toString());
                dao.update(entity, db);
            } else {
                LogUtil.d(TAG, "还未缓存过，做插入操作: ", entity.toString());
                dao.insert(entity, db);
            }
            c.close();


            //判断数据库已缓存的记录数  是否大于最大数量，若大于，则按时间排序，删除多余数据
            c = dao.query(null, db);
            int count = c.getCount();
            LogUtil.d(TAG, "缓存条数为: " + count);
            if (count > NetCacheConfig.NET_CACHE_MAX_NUM) {
                LogUtil.d(TAG, "缓存条数超过最大允许数：" + NetCacheConfig.NET_CACHE_MAX_NUM, "，需要做删除操作");
                // Rows are newest first, so position NET_CACHE_MAX_NUM is the first surplus one;
                // e.g. with 1003 rows, positions 1000 to 1002 are deleted, keeping the 1000
                // newest.
                if (c.moveToPosition(NetCacheConfig.NET_CACHE_MAX_NUM)) {
                    do {
                        NetCacheVO v = dao.getEntityFromCursor(c);
                        dao.delete(v, db);
                    } while (c.moveToNext());
                }
            }
            c.close();


        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        } finally {
            NetCacheDatabaseHelper.closeDB(db);
        }

    }
}
