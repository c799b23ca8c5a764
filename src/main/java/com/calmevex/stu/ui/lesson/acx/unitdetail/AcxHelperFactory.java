/*
 * Dagger factory that builds a StudentLessonLoader from a StudentApi provider. get forwards the
 * stored provider to newInstance, which resolves it and calls the constructor, so every get yields
 * a new loader.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class AcxHelperFactory implements Factory<StudentLessonLoader> {
    private final Provider<StudentApi> repositoryProvider;

    /**
     * Only stores the provider; the StudentApi is requested later, once per loader.
     */
    public AcxHelperFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxHelperFactory create(Provider<StudentApi> studentApiProvider) {
        return new AcxHelperFactory(studentApiProvider);
    }

    public static StudentLessonLoader newInstance(Provider<StudentApi> studentApiProvider) {
        return new StudentLessonLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public StudentLessonLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
