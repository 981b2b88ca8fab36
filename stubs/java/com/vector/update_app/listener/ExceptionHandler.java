// Stand-in for the update_app library's ExceptionHandler (library not served): hears what went wrong
// while checking or downloading.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
