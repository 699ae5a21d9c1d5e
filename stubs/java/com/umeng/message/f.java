// Stand-in for the obfuscated Umeng push SDK com.umeng.message (class f, its
// PushAgent): one instance per process that keeps the message handler; nothing is
// received, since there is no push service.
package com.umeng.message;

import android.content.Context;

public class f {

    private static f instance;

    private j handler;

    private f() {
    }

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Sets the handler for incoming messages. */
    public void a(j handler) {
        this.handler = handler;
    }
}
