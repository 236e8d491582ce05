package com.cm.http.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Description: 全应用共用一个Volley请求队列<br>
 * 每个队列都带自己的工作线程，每次请求新建一个会让线程越积越多
 */
public class RequestManager {

    /**
     * Read and set only inside the synchronized getQueue, so callers on several threads share one
     * queue.
     */
    private static RequestQueue queue;
    private static Context app;

    /**
     * The queue of the context's application; the app keeps one application, so one queue (a test
     * run, which starts a new application each time, gets a new one).
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            queue = Volley.newRequestQueue(app);
        }
        return queue;
    }
}
