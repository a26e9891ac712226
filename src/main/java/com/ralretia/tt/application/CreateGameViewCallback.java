/*
 * Declares registering and unregistering of callbacks on GameListView instances.
 */
package com.ralretia.tt.application;

public interface CreateGameViewCallback {
    public void registerCallbacks(final GameListView view);
    public void unregisterCallbacks();
    public void unregisterCallback(final GameListView view);
}
