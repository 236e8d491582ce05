/*
 * Maps cacheable URLs to how long, in milliseconds, a cached response stays valid, and sets the
 * cap on stored cache rows.
 */
package com.cm.http.network.netcache;

import java.util.HashMap;

/**
 * Description: 服务器接口缓存配置项<br>
 */
class NetCacheConfig {

    public static final int NET_CACHE_MAX_NUM = 1000;

    private static HashMap<String, Long> cacheConfig = new HashMap<String, Long>();

    static {
        cacheConfig.put("url1", 5 * 60 * 1000L);
        cacheConfig.put("https://mail.example/", 30 * 1000L);
    }

    /**
     * 获取缓存的配置信息
     *
     * @param url 接口url
     * @return 配置项，如果配置为null，则返回0 ，表示不做缓存
     */
    public static long getCacheConfig(String url) {
        // A URL not in the map gives 0, which callers treat as no caching.
        Long expire = cacheConfig.get(url);
        if (expire == null) {
            return 0L;
        } else {
            return expire;
        }
    }
}
