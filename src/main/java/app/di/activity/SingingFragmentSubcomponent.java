package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingComposeFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members of SingingComposeFragment (the ACC singing score step). Its Builder is seeded with the instance being injected.
 */
public interface SingingFragmentSubcomponent extends AndroidInjector<SingingComposeFragment> {
    abstract class Builder extends AndroidInjector.Builder<SingingComposeFragment> { }
}
