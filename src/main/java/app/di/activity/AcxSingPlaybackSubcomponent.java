/*
 * Dagger AndroidInjector for ACXSingPlaybackFragment; its abstract Builder is seeded with the
 * fragment instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ACXSingPlaybackFragment;

import dagger.android.AndroidInjector;

public interface AcxSingPlaybackSubcomponent extends AndroidInjector<ACXSingPlaybackFragment> {
    abstract class Builder extends AndroidInjector.Builder<ACXSingPlaybackFragment> { }
}
