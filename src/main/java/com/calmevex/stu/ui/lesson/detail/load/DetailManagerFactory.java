package com.calmevex.stu.ui.lesson.detail.load;

import app.net.StudentApi;

/**
 * Each get() builds a new LessonDetailLoader around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class DetailManagerFactory implements g.c.b<LessonDetailLoader> {
    private final i.a.a<StudentApi> repositoryProvider;

    public DetailManagerFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailManagerFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new DetailManagerFactory(studentApiProvider);
    }

    public static LessonDetailLoader newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new LessonDetailLoader(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonDetailLoader get() {
        return newInstance(this.repositoryProvider);
    }
}
