package com.calmevex.stu.ui.live.base;

public class ActionDispatcher {

    public ActionDispatcher(f.l.a.b<f.l.a.f.a> callback) {
    }
}
