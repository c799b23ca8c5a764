/*
 * Dagger factory that builds a LessonDetailLoader from a StudentApi provider. get hands the stored
 * provider to newInstance, which resolves it and calls the constructor, so every get call yields a
 * new loader.
 */
package com.calmevex.stu.ui.lesson.detail.load;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class DetailManagerFactory implements Factory<LessonDetailLoader> {
    private final Provider<StudentApi> repositoryProvider;

    public DetailManagerFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailManagerFactory create(Provider<StudentApi> studentApiProvider) {
        return new DetailManagerFactory(studentApiProvider);
    }

    public static LessonDetailLoader newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once for each loader created.
        return new LessonDetailLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonDetailLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
