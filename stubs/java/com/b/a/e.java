// Stand-in for the obfuscated image loader com.b.a (a Picasso build): e is its
// load callback.
package com.b.a;

public interface e {
    /** The image was loaded and set on the target. */
    void b();

    /** The image could not be loaded. */
    void a();
}
