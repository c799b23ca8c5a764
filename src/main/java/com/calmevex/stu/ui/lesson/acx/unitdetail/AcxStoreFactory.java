package com.calmevex.stu.ui.lesson.acx.unitdetail;

import app.net.StudentApi;

/**
 * Each get() builds a new UnitDetailPresenter around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class AcxStoreFactory implements g.c.b<UnitDetailPresenter> {
    private final i.a.a<StudentApi> repositoryProvider;

    public AcxStoreFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxStoreFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new AcxStoreFactory(studentApiProvider);
    }

    public static UnitDetailPresenter newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new UnitDetailPresenter(studentApiProvider.get());
    }

    @Override // i.a.a
    public UnitDetailPresenter get() {
        return newInstance(this.repositoryProvider);
    }
}
