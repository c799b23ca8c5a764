/*
 * Dagger AndroidInjector for SingingPracticeFragment; its abstract Builder is seeded with the
 * fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPracticeFragment;

import dagger.android.AndroidInjector;

public interface SingingPracticeSubcomponent extends AndroidInjector<SingingPracticeFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingPracticeFragment> { }
}
