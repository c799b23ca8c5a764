/*
 * Dagger factory that builds a SingingLessonViewModel from five request-object providers. create
 * only stores the providers. Each get() hands them to newInstance, which pulls one instance from
 * every provider and passes them to the view model's constructor.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingDetail;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingDetailCopy;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingSimpleInfo;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FinishSingSection;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.SaveSingSection;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AcxSingingPresenterFactory implements Factory<SingingLessonViewModel> {

    /**
     * Field names stand as given. Each field is matched to a constructor parameter by its Provider
     * type, not by its name.
     */
    private final Provider<FetchSingingSimpleInfo> voiceProvider;

    private final Provider<FetchSingingDetailCopy> scorerProvider;

    private final Provider<FetchSingingDetail> sessionProvider;

    private final Provider<SaveSingSection> timerProvider;

    private final Provider<FinishSingSection> modelProvider;

    public AcxSingingPresenterFactory(Provider<FetchSingingSimpleInfo> voiceProvider, Provider<FetchSingingDetailCopy> scorerProvider,
            Provider<FetchSingingDetail> sessionProvider, Provider<SaveSingSection> timerProvider,
            Provider<FinishSingSection> modelProvider) {

        // The providers are only kept here and are not resolved yet. Nothing is fetched until
        // get() runs, so building the factory stays cheap even if the dependencies are costly.
        this.voiceProvider = voiceProvider;
        this.scorerProvider = scorerProvider;
        this.sessionProvider = sessionProvider;
        this.timerProvider = timerProvider;
        this.modelProvider = modelProvider;
    }

    public static AcxSingingPresenterFactory create(Provider<FetchSingingSimpleInfo> voiceProvider, Provider<FetchSingingDetailCopy> scorerProvider,
            Provider<FetchSingingDetail> sessionProvider, Provider<SaveSingSection> timerProvider,
            Provider<FinishSingSection> modelProvider) {

        return new AcxSingingPresenterFactory(voiceProvider, scorerProvider, sessionProvider, timerProvider, modelProvider);
    }

    public static SingingLessonViewModel newInstance(Provider<FetchSingingSimpleInfo> voiceProvider,
            Provider<FetchSingingDetailCopy> scorerProvider, Provider<FetchSingingDetail> sessionProvider,
            Provider<SaveSingSection> timerProvider, Provider<FinishSingSection> modelProvider) {

        // Each provider is resolved at this moment, in argument order. Whether two view models
        // share a request object depends only on how each provider is scoped; this code never
        // caches them.
        return new SingingLessonViewModel(voiceProvider.get(), scorerProvider.get(), sessionProvider.get(),
                timerProvider.get(), modelProvider.get());
    }

    @Override
    public SingingLessonViewModel get() {

        // No instance is kept, so every call returns a new view model built from whatever the
        // providers give at that time.
        return newInstance(voiceProvider, scorerProvider, sessionProvider, timerProvider, modelProvider);
    }
}
