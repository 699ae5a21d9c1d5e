// Stand-in for the obfuscated animator library com.a.b: d is its factory for
// com.a.a.c animator sets.
package com.a.b;

import com.a.a.c;

public final class d {

    private d() {
    }

    public static c a() {
        return new c();
    }
}
