/*
 * Dagger AndroidInjector for NewAccLessonListPadActivity; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity;

import dagger.android.AndroidInjector;

public interface NewAccLessonListPadSubcomponent extends AndroidInjector<NewAccLessonListPadActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewAccLessonListPadActivity> { }
}
