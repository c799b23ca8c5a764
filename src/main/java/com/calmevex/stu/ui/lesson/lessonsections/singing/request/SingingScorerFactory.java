/*
 * Dagger factory that makes a SingingSectionInfoRequest. The StudentApi provider is stored, not
 * resolved, until get() calls newInstance, which fetches the API and wraps it in a new request.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingScorerFactory implements Factory<SingingSectionInfoRequest> {

    private final Provider<StudentApi> provider;

    public SingingScorerFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static SingingScorerFactory create(Provider<StudentApi> provider) {
        return new SingingScorerFactory(provider);
    }

    public static SingingSectionInfoRequest newInstance(Provider<StudentApi> provider) {
        return new SingingSectionInfoRequest(provider.get());
    }

    @Override
    public SingingSectionInfoRequest get() {
        return newInstance(provider);
    }
}
