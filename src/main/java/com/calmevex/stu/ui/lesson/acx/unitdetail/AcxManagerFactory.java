/*
 * Dagger factory that builds a LessonUnitLoader from a StudentApi provider. get forwards the
 * stored provider to newInstance, which resolves it and calls the constructor, so each get returns
 * a new loader.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class AcxManagerFactory implements Factory<LessonUnitLoader> {
    private final Provider<StudentApi> repositoryProvider;

    public AcxManagerFactory(Provider<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxManagerFactory create(Provider<StudentApi> studentApiProvider) {
        return new AcxManagerFactory(studentApiProvider);
    }

    public static LessonUnitLoader newInstance(Provider<StudentApi> studentApiProvider) {
        // The StudentApi is requested here, once for each loader created.
        return new LessonUnitLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonUnitLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
