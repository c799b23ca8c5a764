/*
 * Logging hooks for messages, warnings and exceptions; all three bodies are empty, so calls do
 * nothing.
 */
package com.calmevex.stu.util.audio.common.util;

public class LogUtils {
    public static void logMessage(String group, String message) {
    }

    public static void logException(String group, Exception e) {
    }

    public static void logWarning(String group, String message) {
    }
}
