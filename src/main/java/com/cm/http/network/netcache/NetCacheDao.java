/*
 * Reads and writes rows of the cache table through a database handle the caller supplies. query
 * builds an AND filter from whichever of id, url and req are set and returns rows newest response
 * first; getEntityFromCursor turns the current row into a value object; insert, update and delete
 * each log rather than throw on errors. The caller owns the handle and must close the cursors
 * returned.
 */
package com.cm.http.network.netcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cm.Util.LogUtil;

import java.util.ArrayList;

/**
 * Description: 网络缓存表的数据访问类<br>
 */
class NetCacheDao {

    private static final String TAG = NetCacheDao.class.getSimpleName();

    public Cursor query(NetCacheVO entity, SQLiteDatabase db) {
        String selection = null;
        String[] selectionArgs = null;
        String limit = null;
        // Each condition ends with this joiner, so the trailing one can be cut off once at the
        // end.
        String AND = " and ";
        if (entity != null) {
            StringBuilder sb = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            if (entity.id != null) {
                sb.append(NetCacheDBConstants.TableNetCache._ID).append(" = ?").append(AND);
                params.add(entity.id.toString());
            }
            if (entity.url != null) {
                sb.append(NetCacheDBConstants.TableNetCache.COLUMN_URL).append(" = ?").append(AND);
                params.add(entity.url);
            }
            if (entity.req != null) {
                sb.append(NetCacheDBConstants.TableNetCache.COLUMN_REQ).append(" = ?").append(AND);
                params.add(entity.req);
            }

            // E.g. with url and req set, the selection is "url = ? and req = ?" with args [url,
            // req]; with nothing set or a null entity, the selection stays null and every row is
            // returned.
            if (params.size() > 0) {
                selection = sb.delete(sb.length() - AND.length(), sb.length()).toString();
                selectionArgs = params.toArray(new String[params.size()]);
            }
        }

        Cursor c = null;
        // Sorting by respTime descending puts the most recent response first, which callers using
        // moveToFirst rely on; limit is always null.
        c = db.query(NetCacheDBConstants.TableNetCache.TABLE_NAME, null, selection, selectionArgs, null, null,
                NetCacheDBConstants.TableNetCache.COLUMN_RESPTIME + " desc", limit);

        return c;
    }

    public long insert(NetCacheVO entity, SQLiteDatabase db) {
        // Stays -1 when insert throws; SQLiteDatabase.insert itself returns -1 on failure and
        // otherwise the new row id.
        long ret = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(NetCacheDBConstants.TableNetCache.COLUMN_URL, entity.url);
            values.put(NetCacheDBConstants.TableNetCache.COLUMN_REQ, entity.req);
            values.put(NetCacheDBConstants.TableNetCache.COLUMN_REQTIME, entity.reqTime);
            values.put(NetCacheDBConstants.TableNetCache.COLUMN_RESP, entity.resp);
            values.put(NetCacheDBConstants.TableNetCache.COLUMN_RESPTIME, entity.respTime);

            ret = db.insert(NetCacheDBConstants.TableNetCache.TABLE_NAME, null, values);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return ret;
    }

    public boolean update(NetCacheVO entity, SQLiteDatabase db) {
        boolean ret = false;

        try {
            // Without an id there is no row to target, so it returns false before touching the
            // database.
            if (entity.id == null) {
                return ret;
            }
            // True means the update ran without an exception; the number of matched rows is not
            // checked.
            ret = true;
            String whereClause = NetCacheDBConstants.TableNetCache._ID + "=?";
            String[] whereArgs = new String[]{entity.id.toString()};

            ContentValues values = new ContentValues();
            // Only non-null fields are written, and url and req are never changed, so the row
            // keeps its lookup key.
            if (entity.reqTime != null) {
                values.put(NetCacheDBConstants.TableNetCache.COLUMN_REQTIME, entity.reqTime);
            }
            if (entity.resp != null) {
                values.put(NetCacheDBConstants.TableNetCache.COLUMN_RESP, entity.resp);
            }
            if (entity.respTime != null) {
                values.put(NetCacheDBConstants.TableNetCache.COLUMN_RESPTIME, entity.respTime);
            }

            db.update(NetCacheDBConstants.TableNetCache.TABLE_NAME, values, whereClause, whereArgs);

        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
            ret = false;
        }

        return ret;
    }

    public boolean delete(NetCacheVO entity, SQLiteDatabase db) {
        boolean ret = true;

        String where = null;
        String[] whereArgs = null;
        try {
            // With a null id the where clause stays null, and SQLiteDatabase.delete then removes
            // every row.
            if (entity.id != null) {
                where = NetCacheDBConstants.TableNetCache._ID + "=?";
                whereArgs = new String[]{entity.id.toString()};
            }
            db.delete(NetCacheDBConstants.TableNetCache.TABLE_NAME, where, whereArgs);

        } catch (Exception e) {
            ret = false;
            LogUtil.e(TAG, e, e.getMessage());
        }

        return ret;
    }

    public NetCacheVO getEntityFromCursor(Cursor c) {
        NetCacheVO ret = new NetCacheVO();

        // Reads by position, relying on the all-column query matching the create order _id, url,
        // req, reqTime, resp, respTime; null columns leave the field null.
        ret.id = c.getLong(0);
        if (!c.isNull(1)) {
            ret.url = c.getString(1);
        }
        if (!c.isNull(2)) {
            ret.req = c.getString(2);
        }
        if (!c.isNull(3)) {
            ret.reqTime = c.getLong(3);
        }
        if (!c.isNull(4)) {
            ret.resp = c.getString(4);
        }
        if (!c.isNull(5)) {
            ret.respTime = c.getLong(5);
        }

        return ret;
    }

    /**
     * Returns null if no row has this id; the cursor is closed here.
     */
    public NetCacheVO getEntityById(long id, SQLiteDatabase db) {
        NetCacheVO ret = null;
        NetCacheVO entity = new NetCacheVO();
        entity.id = id;
        Cursor c = query(entity, db);
        if (c.moveToFirst()) {
            ret = getEntityFromCursor(c);
        }
        c.close();
        return ret;
    }

}
