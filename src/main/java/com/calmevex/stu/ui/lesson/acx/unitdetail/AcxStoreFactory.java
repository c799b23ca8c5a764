/*
 * Dagger factory that builds a UnitDetailPresenter from a StudentApi provider. get passes the
 * stored provider to newInstance, which resolves it and calls the constructor, so each get returns
 * a new presenter.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class AcxStoreFactory implements Factory<UnitDetailPresenter> {
    private final Provider<StudentApi> repositoryProvider;

    public AcxStoreFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxStoreFactory create(Provider<StudentApi> studentApiProvider) {
        return new AcxStoreFactory(studentApiProvider);
    }

    public static UnitDetailPresenter newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once for each presenter created.
        return new UnitDetailPresenter(studentApiProvider.get());
    }

    @Override // i.a.a
    public UnitDetailPresenter get() {
        return newInstance(this.repositoryProvider);
    }
}
