/*
 * Supplies LiveRoomProvider objects through dagger's Factory interface: one shared factory
 * instance gives a new provider on every get call.
 */
package com.calmevex.stu.ui.live.factory;

public final class LiveRoomFactory implements dagger.internal.Factory<LiveRoomProvider> {
  private static final LiveRoomFactory INSTANCE = new LiveRoomFactory();

  public static LiveRoomFactory getInstance() {
    return INSTANCE;
  }

  public static LiveRoomProvider newInstance() {
    return new LiveRoomProvider();
  }

  @Override
  public LiveRoomProvider get() {
    return newInstance();
  }
}
