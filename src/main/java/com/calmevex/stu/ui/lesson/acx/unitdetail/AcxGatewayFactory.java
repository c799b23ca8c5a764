package com.calmevex.stu.ui.lesson.acx.unitdetail;

import app.net.StudentApi;

/**
 * Each get() builds a new UnitSizeLoader around the StudentApi returned by that call. Nothing is
 * cached.
 */
public final class AcxGatewayFactory implements g.c.b<UnitSizeLoader> {
    private final i.a.a<StudentApi> repositoryProvider;

    public AcxGatewayFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxGatewayFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new AcxGatewayFactory(studentApiProvider);
    }

    public static UnitSizeLoader newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new UnitSizeLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public UnitSizeLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
