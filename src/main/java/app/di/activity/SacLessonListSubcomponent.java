/*
 * Dagger AndroidInjector for SACLessonListActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity;

import dagger.android.AndroidInjector;

public interface SacLessonListSubcomponent extends AndroidInjector<SACLessonListActivity> {
    abstract class Builder extends AndroidInjector.Builder<SACLessonListActivity> { }
}
