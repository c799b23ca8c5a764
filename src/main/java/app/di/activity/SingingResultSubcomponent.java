/*
 * Dagger AndroidInjector for SingingResultFragment; its abstract Builder is seeded with the
 * fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingResultFragment;

import dagger.android.AndroidInjector;

public interface SingingResultSubcomponent extends AndroidInjector<SingingResultFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingResultFragment> { }
}
