/*
 * Takes an ActionCallback in its constructor but declares no fields or methods.
 */
package com.calmevex.stu.ui.live.base;

public class ActionDispatcher {

    public ActionDispatcher(ActionCallback callback) {
    }
}
