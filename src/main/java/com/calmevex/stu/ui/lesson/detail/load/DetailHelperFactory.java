/*
 * Dagger factory that builds a LessonDetailRepository from a StudentApi provider. get hands the
 * stored provider to newInstance, which resolves it and calls the constructor, so every get call
 * yields a new repository.
 */
package com.calmevex.stu.ui.lesson.detail.load;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class DetailHelperFactory implements Factory<LessonDetailRepository> {
    private final Provider<StudentApi> repositoryProvider;

    public DetailHelperFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailHelperFactory create(Provider<StudentApi> studentApiProvider) {
        return new DetailHelperFactory(studentApiProvider);
    }

    public static LessonDetailRepository newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once for each repository created.
        return new LessonDetailRepository(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonDetailRepository get() {
        return newInstance(this.repositoryProvider);
    }
}
