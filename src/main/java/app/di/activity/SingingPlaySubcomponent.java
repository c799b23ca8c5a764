/*
 * Dagger AndroidInjector for SingingPlayFragment; its abstract Builder is seeded with the fragment
 * instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment;

import dagger.android.AndroidInjector;

public interface SingingPlaySubcomponent extends AndroidInjector<SingingPlayFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingPlayFragment> { }
}
