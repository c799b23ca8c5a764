/*
 * Dagger AndroidInjector for the playback ResultFragment; its abstract Builder is seeded with the
 * fragment to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ResultFragment;

import dagger.android.AndroidInjector;

public interface AcxSingResultSubcomponent extends AndroidInjector<ResultFragment> {
    abstract class Builder extends AndroidInjector.Builder<ResultFragment> { }
}
