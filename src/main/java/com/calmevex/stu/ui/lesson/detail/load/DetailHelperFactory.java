package com.calmevex.stu.ui.lesson.detail.load;

import app.net.StudentApi;

/**
 * Each get() builds a new LessonDetailRepository around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class DetailHelperFactory implements g.c.b<LessonDetailRepository> {
    private final i.a.a<StudentApi> repositoryProvider;

    public DetailHelperFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailHelperFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new DetailHelperFactory(studentApiProvider);
    }

    public static LessonDetailRepository newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new LessonDetailRepository(studentApiProvider.get());
    }

    @Override // i.a.a
    public LessonDetailRepository get() {
        return newInstance(this.repositoryProvider);
    }
}
