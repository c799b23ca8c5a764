package app.di.activity;

import com.calmevex.stu.ui.lesson.sac.adapter.LessonListFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members of the tablet sac LessonListFragment. Its Builder is seeded with the instance
 * being injected.
 */
public interface SacLessonListFragmentSubcomponent extends AndroidInjector<LessonListFragment> {
    abstract class Builder extends AndroidInjector.Builder<LessonListFragment> { }
}
