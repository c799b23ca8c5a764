/*
 * Dagger factory for AccLevelTestViewModel that keeps one provider of LessonLevelTestRequest and
 * one of UpdateLevelTestPopupStatusUseCase. get forwards both to newInstance, which resolves them
 * and builds a new view model on each call.
 */
package com.calmevex.stu.ui.lesson.acc.detail;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.lesson.acc.factory.LessonLevelTestRequest;
import com.calmevex.stu.ui.lesson.acc.factory.UpdateLevelTestPopupStatusUseCase;

public final class AccPresenterFactory implements Factory<AccLevelTestViewModel> {
    /**
     * Holds the LessonLevelTestRequest provider, whose value is passed first to the view model.
     */
    private final Provider<LessonLevelTestRequest> levelProvider;
    /**
     * Holds the UpdateLevelTestPopupStatusUseCase provider, whose value is passed second.
     */
    private final Provider<UpdateLevelTestPopupStatusUseCase> presenterProvider;

    /**
     * Only stores the two providers; neither is resolved until get or newInstance runs.
     */
    public AccPresenterFactory(Provider<LessonLevelTestRequest> levelTestRequestProvider, Provider<UpdateLevelTestPopupStatusUseCase> popupStatusUseCaseProvider) {
        this.levelProvider = levelTestRequestProvider;
        this.presenterProvider = popupStatusUseCaseProvider;
    }

    public static AccPresenterFactory create(Provider<LessonLevelTestRequest> levelTestRequestProvider, Provider<UpdateLevelTestPopupStatusUseCase> popupStatusUseCaseProvider) {
        return new AccPresenterFactory(levelTestRequestProvider, popupStatusUseCaseProvider);
    }

    public static AccLevelTestViewModel newInstance(Provider<LessonLevelTestRequest> levelTestRequestProvider, Provider<UpdateLevelTestPopupStatusUseCase> popupStatusUseCaseProvider) {
        // Resolves the level test request before the popup status use case, matching the
        // constructor's parameter order.
        return new AccLevelTestViewModel(levelTestRequestProvider.get(), popupStatusUseCaseProvider.get());
    }

    @Override // i.a.a
    public AccLevelTestViewModel get() {
        return newInstance(this.levelProvider, this.presenterProvider);
    }
}
