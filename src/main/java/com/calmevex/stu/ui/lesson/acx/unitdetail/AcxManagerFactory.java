package com.calmevex.stu.ui.lesson.acx.unitdetail;

import app.net.StudentApi;

/**
 * Each get() builds a new LessonUnitLoader around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class AcxManagerFactory implements g.c.b<LessonUnitLoader> {
    private final i.a.a<StudentApi> repositoryProvider;

    public AcxManagerFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxManagerFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new AcxManagerFactory(studentApiProvider);
    }

    public static LessonUnitLoader newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new LessonUnitLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonUnitLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
