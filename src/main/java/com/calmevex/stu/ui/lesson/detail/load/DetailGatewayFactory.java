package com.calmevex.stu.ui.lesson.detail.load;

import app.net.StudentApi;

/**
 * Each get() builds a new ProgressRequester around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class DetailGatewayFactory implements g.c.b<ProgressRequester> {
    private final i.a.a<StudentApi> repositoryProvider;

    public DetailGatewayFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailGatewayFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new DetailGatewayFactory(studentApiProvider);
    }

    public static ProgressRequester newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new ProgressRequester(studentApiProvider.get());
    }

    @Override // i.a.a
    public ProgressRequester get() {
        return newInstance(this.repositoryProvider);
    }
}
