/*
 * Dagger factory for FinishSingSectionRequest. create only stores the StudentApi provider. Each
 * get() goes through newInstance, which resolves the provider and builds a new request object,
 * with nothing cached between calls.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingModelFactory implements Factory<FinishSingSectionRequest> {

    private final Provider<StudentApi> provider;

    public SingingModelFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static SingingModelFactory create(Provider<StudentApi> provider) {
        return new SingingModelFactory(provider);
    }

    public static FinishSingSectionRequest newInstance(Provider<StudentApi> provider) {
        return new FinishSingSectionRequest(provider.get());
    }

    @Override
    public FinishSingSectionRequest get() {
        return newInstance(provider);
    }
}
