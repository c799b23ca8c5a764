/*
 * Dagger factory that builds a SingingViewModel from five singing request providers. create and
 * the constructor only store the providers. get() calls newInstance, which resolves every provider
 * once per call and passes the results to the view model's constructor, so no view model or
 * dependency is cached here.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing;

import com.calmevex.stu.ui.lesson.lessonsections.singing.request.FinishSingSectionRequest;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SaveSingSectionRequest;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSectionDetailRequest;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSectionInfoRequest;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSimpleInfoRequest;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingPresenterFactory implements Factory<SingingViewModel> {

    /**
     * Field names stand as given. Each field is matched to its constructor parameter by its
     * Provider type alone.
     */
    private final Provider<SingingSimpleInfoRequest> voiceProvider;

    private final Provider<SingingSectionInfoRequest> scorerProvider;

    private final Provider<SingingSectionDetailRequest> sessionProvider;

    private final Provider<SaveSingSectionRequest> timerProvider;

    private final Provider<FinishSingSectionRequest> modelProvider;

    public SingingPresenterFactory(Provider<SingingSimpleInfoRequest> voiceProvider, Provider<SingingSectionInfoRequest> scorerProvider,
            Provider<SingingSectionDetailRequest> sessionProvider, Provider<SaveSingSectionRequest> timerProvider,
            Provider<FinishSingSectionRequest> modelProvider) {

        // Only the providers are kept. No request object exists until get() runs, so building the
        // factory does not touch StudentApi.
        this.voiceProvider = voiceProvider;
        this.scorerProvider = scorerProvider;
        this.sessionProvider = sessionProvider;
        this.timerProvider = timerProvider;
        this.modelProvider = modelProvider;
    }

    public static SingingPresenterFactory create(Provider<SingingSimpleInfoRequest> voiceProvider, Provider<SingingSectionInfoRequest> scorerProvider,
            Provider<SingingSectionDetailRequest> sessionProvider, Provider<SaveSingSectionRequest> timerProvider,
            Provider<FinishSingSectionRequest> modelProvider) {

        return new SingingPresenterFactory(voiceProvider, scorerProvider, sessionProvider, timerProvider, modelProvider);
    }

    public static SingingViewModel newInstance(Provider<SingingSimpleInfoRequest> voiceProvider,
            Provider<SingingSectionInfoRequest> scorerProvider, Provider<SingingSectionDetailRequest> sessionProvider,
            Provider<SaveSingSectionRequest> timerProvider, Provider<FinishSingSectionRequest> modelProvider) {

        // The five get() calls run left to right, each returning whatever its provider yields.
        // Whether a request object is shared across view models depends only on that provider's
        // scope.
        return new SingingViewModel(voiceProvider.get(), scorerProvider.get(), sessionProvider.get(), timerProvider.get(),
                modelProvider.get());
    }

    @Override
    public SingingViewModel get() {

        // Each call produces a new SingingViewModel. Keeping one instance per screen is left to
        // the caller that uses this factory.
        return newInstance(voiceProvider, scorerProvider, sessionProvider, timerProvider, modelProvider);
    }
}
