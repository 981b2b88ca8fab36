// Stand-in for the update_app library's UpdateCallback (library not served): the steps of
// UpdateAppManager.checkNewApp, on the main thread.
package com.vector.update_app;

public abstract class UpdateCallback {
    /** Makes the bean out of the reply body. */
    protected abstract UpdateAppBean parseJson(String json);

    /** There is a newer version: by default the manager offers it. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /** before the request */
    protected void onBefore() {
    }

    /** the reply (or the error) is in */
    protected void onAfter() {
    }

    /** no newer version, or the check failed (error says which) */
    protected void noNewApp(String error) {
    }
}
