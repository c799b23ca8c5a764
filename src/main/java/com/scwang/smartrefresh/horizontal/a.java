/*
 * Holds a single public int constant and nothing else.
 */
package com.scwang.smartrefresh.horizontal;

public final class a {
    public static final int srl_component_falsify = 0x7f0f00b9;
}
