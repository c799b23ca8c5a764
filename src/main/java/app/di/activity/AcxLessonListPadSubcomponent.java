/*
 * Dagger AndroidInjector for ACXLessonListPadActivity; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acx.pad.ACXLessonListPadActivity;

import dagger.android.AndroidInjector;

public interface AcxLessonListPadSubcomponent extends AndroidInjector<ACXLessonListPadActivity> {
    abstract class Builder extends AndroidInjector.Builder<ACXLessonListPadActivity> { }
}
