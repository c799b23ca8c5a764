/*
 * Method-less interface, accepted as the argument of ActionDispatcher's constructor.
 */
package com.calmevex.stu.ui.live.base;

public interface ActionCallback {
}
