/*
 * Supplies LiveSessionProvider objects through dagger's Factory interface: the one shared instance
 * returns a newly constructed provider each time get is called.
 */
package com.calmevex.stu.ui.live.factory;

public final class LiveSessionFactory implements dagger.internal.Factory<LiveSessionProvider> {
  private static final LiveSessionFactory INSTANCE = new LiveSessionFactory();

  public static LiveSessionFactory getInstance() {
    return INSTANCE;
  }

  public static LiveSessionProvider newInstance() {
    return new LiveSessionProvider();
  }

  @Override
  public LiveSessionProvider get() {
    return newInstance();
  }
}
