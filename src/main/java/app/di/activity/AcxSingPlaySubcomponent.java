/*
 * Dagger AndroidInjector for AcxSingPlayFragment; its abstract Builder is seeded with the fragment
 * instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingPlayFragment;

import dagger.android.AndroidInjector;

public interface AcxSingPlaySubcomponent extends AndroidInjector<AcxSingPlayFragment> {
    abstract class Builder extends AndroidInjector.Builder<AcxSingPlayFragment> { }
}
