/*
 * Dagger AndroidInjector for ComposeMediaFragment; its abstract Builder is seeded with the
 * fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ComposeMediaFragment;

import dagger.android.AndroidInjector;

public interface ComposeMediaSubcomponent extends AndroidInjector<ComposeMediaFragment> {
    abstract class Builder extends AndroidInjector.Builder<ComposeMediaFragment> { }
}
