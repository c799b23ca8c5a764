package app.di.activity;

import com.calmevex.stu.ui.lesson.sac.adapter2.LessonListFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members of the phone sac LessonListFragment. Its Builder is seeded with the instance
 * being injected.
 */
public interface SacSectionSubcomponent extends AndroidInjector<LessonListFragment> {
    abstract class Builder extends AndroidInjector.Builder<LessonListFragment> { }
}
