/*
 * Dagger AndroidInjector for LessonDetailActivityPad; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;

import dagger.android.AndroidInjector;

public interface LessonDetailPadSubcomponent extends AndroidInjector<LessonDetailActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<LessonDetailActivityPad> { }
}
