/*
 * Dagger factory that builds a ProgressRequester from a StudentApi provider. get hands the stored
 * provider to newInstance, which resolves it and calls the constructor, so every get call yields a
 * new requester.
 */
package com.calmevex.stu.ui.lesson.detail.load;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class DetailGatewayFactory implements Factory<ProgressRequester> {
    private final Provider<StudentApi> repositoryProvider;

    public DetailGatewayFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailGatewayFactory create(Provider<StudentApi> studentApiProvider) {
        return new DetailGatewayFactory(studentApiProvider);
    }

    public static ProgressRequester newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once for each requester created.
        return new ProgressRequester(studentApiProvider.get());
    }

    @Override // i.a.a
    public ProgressRequester get() {
        return newInstance(this.repositoryProvider);
    }
}
