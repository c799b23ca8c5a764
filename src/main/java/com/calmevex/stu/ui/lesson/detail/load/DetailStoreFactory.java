/*
 * Dagger factory that builds a ScheduleRequester from a StudentApi provider. get hands the stored
 * provider to newInstance, which resolves it and calls the constructor, so every get call yields a
 * new requester.
 */
package com.calmevex.stu.ui.lesson.detail.load;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class DetailStoreFactory implements Factory<ScheduleRequester> {
    private final Provider<StudentApi> repositoryProvider;

    public DetailStoreFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailStoreFactory create(Provider<StudentApi> studentApiProvider) {
        return new DetailStoreFactory(studentApiProvider);
    }

    public static ScheduleRequester newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once per requester created.
        return new ScheduleRequester(studentApiProvider.get());
    }

    @Override // i.a.a
    public ScheduleRequester get() {
        return newInstance(this.repositoryProvider);
    }
}
