package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.fragment.SingingFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members of SingingFragment. Its Builder is seeded with the instance being injected.
 */
public interface SingingFragmentSubcomponent extends AndroidInjector<SingingFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingFragment> { }
}
