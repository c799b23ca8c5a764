/*
 * Dagger factory that builds a UnitSizeLoader from a StudentApi provider. get passes the stored
 * provider to newInstance, which resolves it and calls the constructor, so every get yields a new
 * loader.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class AcxGatewayFactory implements Factory<UnitSizeLoader> {
    /**
     * Resolved only inside newInstance, once per loader built.
     */
    private final Provider<StudentApi> repositoryProvider;

    public AcxGatewayFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxGatewayFactory create(Provider<StudentApi> studentApiProvider) {
        return new AcxGatewayFactory(studentApiProvider);
    }

    public static UnitSizeLoader newInstance(Provider<StudentApi> studentApiProvider) {
        return new UnitSizeLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public UnitSizeLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
