package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for FetchSingingSimpleInfo. create stores the StudentApi provider, and each get()
 * calls newInstance, which fetches a StudentApi from it and wraps it in a new request object.
 */
public final class AcxSingingVoiceFactory implements Factory<FetchSingingSimpleInfo> {

    private final Provider<StudentApi> provider;

    public AcxSingingVoiceFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static AcxSingingVoiceFactory create(Provider<StudentApi> provider) {
        return new AcxSingingVoiceFactory(provider);
    }

    public static FetchSingingSimpleInfo newInstance(Provider<StudentApi> provider) {
        return new FetchSingingSimpleInfo(provider.get());
    }

    @Override
    public FetchSingingSimpleInfo get() {
        return newInstance(provider);
    }
}
