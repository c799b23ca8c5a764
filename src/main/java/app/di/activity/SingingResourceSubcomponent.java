/*
 * Dagger AndroidInjector for the playback SingingResourceFragment; its abstract Builder is seeded
 * with the fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.SingingResourceFragment;

import dagger.android.AndroidInjector;

public interface SingingResourceSubcomponent extends AndroidInjector<SingingResourceFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingResourceFragment> { }
}
