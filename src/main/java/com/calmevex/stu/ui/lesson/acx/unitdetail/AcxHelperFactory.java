package com.calmevex.stu.ui.lesson.acx.unitdetail;

import app.net.StudentApi;

/**
 * Each get() builds a new StudentLessonLoader around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class AcxHelperFactory implements g.c.b<StudentLessonLoader> {
    private final i.a.a<StudentApi> repositoryProvider;

    public AcxHelperFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static AcxHelperFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new AcxHelperFactory(studentApiProvider);
    }

    public static StudentLessonLoader newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new StudentLessonLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public StudentLessonLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
