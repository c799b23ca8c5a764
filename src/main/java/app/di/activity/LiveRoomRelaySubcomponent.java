/*
 * Dagger AndroidInjector for LiveRoomRelayPageActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.live.LiveRoomRelayPageActivity;

import dagger.android.AndroidInjector;

public interface LiveRoomRelaySubcomponent extends AndroidInjector<LiveRoomRelayPageActivity> {
    abstract class Builder extends AndroidInjector.Builder<LiveRoomRelayPageActivity> { }
}
