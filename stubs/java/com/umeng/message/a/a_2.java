// Stand-in for the obfuscated Umeng push SDK com.umeng.message.a (class a_2, its
// push message): only the extras map u that callers read.
package com.umeng.message.a;

import java.util.Map;

public class a_2 {

    /** Extra key/value pairs sent with the message. */
    public Map<String, String> u;
}
