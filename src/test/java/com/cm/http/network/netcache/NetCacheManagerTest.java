package com.cm.http.network.netcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetCacheManagerTest {

	@Test
	public void cachesAConfiguredUrlUntilItExpires() {
		NetCacheManager cache = NetCacheManager.getInstance();
		cache.init(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();

		// Entries are keyed by url and request together, which is why page=2 finds nothing. The
		// last argument is the time that expiry is counted from.
		cache.put("url1", "page=1", now, "{\"code\":1}", now);
		assertEquals("{\"code\":1}", cache.get("url1", "page=1"));
		assertNull(cache.get("url1", "page=2"));

		// a second put for the same url and request replaces the first
		cache.put("url1", "page=1", now, "{\"code\":2}", now);
		assertEquals("{\"code\":2}", cache.get("url1", "page=1"));

		// five minutes and one second later it has expired
		cache.put("url1", "page=1", now, "{\"code\":3}", now - 301000);
		// 301000 ms ago is already too old, so url1's lifetime is shorter than 301 s but longer
		// than zero.
		assertNull(cache.get("url1", "page=1"));

		// an url without a configured lifetime is never cached
		cache.put("http://api.example/other", "", now, "{}", now);
		assertNull(cache.get("http://api.example/other", ""));
	}
}
