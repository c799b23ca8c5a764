package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Kept as a provider so that StudentApi is only resolved when get() runs.
 */
public final class AcxSingingScorerFactory implements Factory<FetchSingingDetailCopy> {

    private final Provider<StudentApi> provider;

    public AcxSingingScorerFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static AcxSingingScorerFactory create(Provider<StudentApi> provider) {
        return new AcxSingingScorerFactory(provider);
    }

    /**
     * Builds a fresh FetchSingingDetailCopy each call from whatever StudentApi the provider
     * returns, so sharing depends only on the provider's scoping.
     */
    public static FetchSingingDetailCopy newInstance(Provider<StudentApi> provider) {
        return new FetchSingingDetailCopy(provider.get());
    }

    @Override
    public FetchSingingDetailCopy get() {
        return newInstance(provider);
    }
}
