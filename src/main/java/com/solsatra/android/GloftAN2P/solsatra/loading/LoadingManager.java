package com.solsatra.android.GloftAN2P.solsatra.loading;

/** The controller of the wrapper's start, driven by ToastActivity's lifecycle. */
public interface LoadingManager
{
  void start();

  void resume();

  void stop();

  void destroy();
}
