package com.calmevex.stu.ui.lesson.detail.load;

import app.net.StudentApi;

/**
 * Each get() builds a new ScheduleRequester around the StudentApi returned by that call. No
 * instance is kept here.
 */
public final class DetailStoreFactory implements g.c.b<ScheduleRequester> {
    private final i.a.a<StudentApi> repositoryProvider;

    public DetailStoreFactory(i.a.a<StudentApi> studentApiProvider) {
        this.repositoryProvider = studentApiProvider;
    }

    public static DetailStoreFactory create(i.a.a<StudentApi> studentApiProvider) {
        return new DetailStoreFactory(studentApiProvider);
    }

    public static ScheduleRequester newInstance(i.a.a<StudentApi> studentApiProvider) {
        return new ScheduleRequester(studentApiProvider.get());
    }

    @Override // i.a.a
    public ScheduleRequester get() {
        return newInstance(this.repositoryProvider);
    }
}
