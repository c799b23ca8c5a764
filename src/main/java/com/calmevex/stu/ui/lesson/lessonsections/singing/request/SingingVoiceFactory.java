/*
 * Dagger factory for SingingSimpleInfoRequest. The StudentApi provider is kept unresolved. Each
 * get() passes it to newInstance, which fetches the API and builds a new request object, with no
 * caching between calls.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingVoiceFactory implements Factory<SingingSimpleInfoRequest> {

    private final Provider<StudentApi> provider;

    public SingingVoiceFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static SingingVoiceFactory create(Provider<StudentApi> provider) {
        return new SingingVoiceFactory(provider);
    }

    public static SingingSimpleInfoRequest newInstance(Provider<StudentApi> provider) {
        return new SingingSimpleInfoRequest(provider.get());
    }

    @Override
    public SingingSimpleInfoRequest get() {
        return newInstance(provider);
    }
}
