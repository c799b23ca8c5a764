/*
 * Holds one global mutable debug flag, which is false until some code assigns it.
 */
package com.calmevex.stu.util.audio.common.config;

public class DebugConfig {
    public static boolean enabled;
}
