package com.calmevex.stu.ui.lesson.acc.detail;

import com.calmevex.stu.ui.lesson.acc.factory.CompleteTeacherCallRequest;

/**
 * Each get() returns a new TeacherCallViewModel built from one get() on the
 * CompleteTeacherCallRequest source. No instance is kept between calls.
 */
public final class AccRepositoryFactory implements g.c.b<TeacherCallViewModel> {
    private final i.a.a<CompleteTeacherCallRequest> provider;

    public AccRepositoryFactory(i.a.a<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        this.provider = teacherCallRequestProvider;
    }

    public static AccRepositoryFactory create(i.a.a<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        return new AccRepositoryFactory(teacherCallRequestProvider);
    }

    public static TeacherCallViewModel newInstance(i.a.a<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        return new TeacherCallViewModel(teacherCallRequestProvider.get());
    }

    @Override // i.a.a
    public TeacherCallViewModel get() {
        return newInstance(this.provider);
    }
}
