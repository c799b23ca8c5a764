/*
 * Dagger AndroidInjector for LiveRoomTransitionPageActivity; its abstract Builder is seeded with
 * the activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.live.LiveRoomTransitionPageActivity;

import dagger.android.AndroidInjector;

public interface LiveRoomTransitionSubcomponent extends AndroidInjector<LiveRoomTransitionPageActivity> {
    abstract class Builder extends AndroidInjector.Builder<LiveRoomTransitionPageActivity> { }
}
