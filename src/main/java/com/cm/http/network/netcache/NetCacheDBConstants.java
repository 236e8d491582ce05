/*
 * Names the cache table and its columns and builds its schema SQL. Rows are read back by column
 * position, so the column order in getCreateSQL (_id, url, req, reqTime, resp, respTime) must stay
 * in step with those reads.
 */
package com.cm.http.network.netcache;

import android.provider.BaseColumns;

class NetCacheDBConstants {

    /**
     * t_netCache
     */
    public static final class TableNetCache implements BaseColumns {

        public static final String TABLE_NAME = "t_netCache";

        /**
         * url
         */
        public static final String COLUMN_URL = "url";

        /**
         * 请求参数
         */
        public static final String COLUMN_REQ = "req";

        /**
         * 请求时间
         */
        public static final String COLUMN_REQTIME = "reqTime";

        /**
         * 缓存的请求结果
         */
        public static final String COLUMN_RESP = "resp";

        /**
         * 缓存时间
         */
        public static final String COLUMN_RESPTIME = "respTime";

        /**
         * Times are stored as INTEGER milliseconds and bodies as TEXT; IF NOT EXISTS keeps a
         * repeat call from failing on an existing table.
         */
        public static String getCreateSQL() {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                    .append(" (")
                    .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT , ")
                    .append(COLUMN_URL).append(" TEXT , ")
                    .append(COLUMN_REQ).append(" TEXT , ")
                    .append(COLUMN_REQTIME).append(" INTEGER , ")
                    .append(COLUMN_RESP).append(" TEXT , ")
                    .append(COLUMN_RESPTIME).append(" INTEGER ")
                    .append(")");
            return sql.toString();
        }

        public static String getAlterSQLOfV2() {
            return "";
        }

        public static String getAlterSQLOfV3() {
            return "";
        }
    }
}
