package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory that creates a new FetchSingingDetail on every get(). It pulls the StudentApi
 * from the stored provider through newInstance; create only wraps that provider and resolves
 * nothing.
 */
public final class AcxSingingSessionFactory implements Factory<FetchSingingDetail> {

    private final Provider<StudentApi> provider;

    public AcxSingingSessionFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static AcxSingingSessionFactory create(Provider<StudentApi> provider) {
        return new AcxSingingSessionFactory(provider);
    }

    public static FetchSingingDetail newInstance(Provider<StudentApi> provider) {
        return new FetchSingingDetail(provider.get());
    }

    @Override
    public FetchSingingDetail get() {
        return newInstance(provider);
    }
}
