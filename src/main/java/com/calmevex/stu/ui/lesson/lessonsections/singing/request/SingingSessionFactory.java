/*
 * Dagger factory for SingingSectionDetailRequest. create wraps the StudentApi provider. Each get()
 * delegates to newInstance, which takes a StudentApi from that provider and returns a new request
 * object, so every call yields a separate instance.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingSessionFactory implements Factory<SingingSectionDetailRequest> {

    private final Provider<StudentApi> provider;

    public SingingSessionFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static SingingSessionFactory create(Provider<StudentApi> provider) {
        return new SingingSessionFactory(provider);
    }

    public static SingingSectionDetailRequest newInstance(Provider<StudentApi> provider) {
        return new SingingSectionDetailRequest(provider.get());
    }

    @Override
    public SingingSectionDetailRequest get() {
        return newInstance(provider);
    }
}
