/*
 * Maps the single bundled font resource name to its Android identifier.
 */
package com.obrevan.hello;

public final class R$font {
    public static final int fontawesome_font_v5_9_0 = 0x7f080000;
}
