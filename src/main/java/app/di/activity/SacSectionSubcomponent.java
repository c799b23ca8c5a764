package app.di.activity;

import com.calmevex.stu.ui.lesson.sac.section.SectionFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members of the sac section SectionFragment. Its Builder is seeded with the instance
 * being injected.
 */
public interface SacSectionSubcomponent extends AndroidInjector<SectionFragment> {
    abstract class Builder extends AndroidInjector.Builder<SectionFragment> { }
}
