// Stand-in for the obfuscated Umeng push SDK com.umeng.message (class j, its
// message handler): subclasses override the callbacks; the base ones do nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public class j {

    public void a(Context context, a_2 message) {
    }

    public void b(Context context, a_2 message) {
    }

    public void c(Context context, a_2 message) {
    }
}
