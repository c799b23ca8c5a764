/*
 * Dagger factory for AcxLessonViewModel built from five providers: a UnitDetailPresenter, a
 * UnitSizeLoader, a LessonUnitLoader, a StudentLessonLoader and a LoadAcxLevelUseCase. The
 * constructor and create only store them. get passes them to newInstance, which resolves each one
 * once and calls the view model constructor, so every get builds a new view model.
 */
package com.calmevex.stu.ui.lesson.lessonitem;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.acx.levelselect.usecase.LoadAcxLevelUseCase;
import com.calmevex.stu.ui.lesson.acx.unitdetail.LessonUnitLoader;
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader;
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitDetailPresenter;
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitSizeLoader;

public final class AcxPresenterFactory implements Factory<AcxLessonViewModel> {
    /**
     * Each field matches its constructor parameter by position. This one supplies the
     * UnitDetailPresenter, and the next four supply the size loader, the unit loader, the student
     * lesson loader and the level use case, in that order.
     */
    private final Provider<UnitDetailPresenter> accessProvider;
    private final Provider<UnitSizeLoader> courseProvider;
    private final Provider<LessonUnitLoader> lessonServiceProvider;
    private final Provider<StudentLessonLoader> eventProvider;
    private final Provider<LoadAcxLevelUseCase> trackerProvider;

    /**
     * No provider is resolved or null-checked here; a null one fails only when newInstance calls
     * get on it.
     */
    public AcxPresenterFactory(Provider<UnitDetailPresenter> unitDetailPresenterProvider, Provider<UnitSizeLoader> unitSizeLoaderProvider, Provider<LessonUnitLoader> lessonUnitLoaderProvider, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<LoadAcxLevelUseCase> loadAcxLevelUseCaseProvider) {
        this.accessProvider = unitDetailPresenterProvider;
        this.courseProvider = unitSizeLoaderProvider;
        this.lessonServiceProvider = lessonUnitLoaderProvider;
        this.eventProvider = studentLessonLoaderProvider;
        this.trackerProvider = loadAcxLevelUseCaseProvider;
    }

    public static AcxPresenterFactory create(Provider<UnitDetailPresenter> unitDetailPresenterProvider, Provider<UnitSizeLoader> unitSizeLoaderProvider, Provider<LessonUnitLoader> lessonUnitLoaderProvider, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<LoadAcxLevelUseCase> loadAcxLevelUseCaseProvider) {
        return new AcxPresenterFactory(unitDetailPresenterProvider, unitSizeLoaderProvider, lessonUnitLoaderProvider, studentLessonLoaderProvider, loadAcxLevelUseCaseProvider);
    }

    public static AcxLessonViewModel newInstance(Provider<UnitDetailPresenter> unitDetailPresenterProvider, Provider<UnitSizeLoader> unitSizeLoaderProvider, Provider<LessonUnitLoader> lessonUnitLoaderProvider, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<LoadAcxLevelUseCase> loadAcxLevelUseCaseProvider) {
        // Resolves the providers left to right in the view model constructor's parameter order.
        // Whether each value is new or shared is set by that provider's binding.
        return new AcxLessonViewModel(unitDetailPresenterProvider.get(), unitSizeLoaderProvider.get(), lessonUnitLoaderProvider.get(), studentLessonLoaderProvider.get(), loadAcxLevelUseCaseProvider.get());
    }

    @Override // i.a.a
    public AcxLessonViewModel get() {
        // Uses the stored providers, not cached values, so two calls mean two view models.
        return newInstance(this.accessProvider, this.courseProvider, this.lessonServiceProvider, this.eventProvider, this.trackerProvider);
    }
}
