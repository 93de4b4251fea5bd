package com.fenrovia.engine;

/**
 * Progress of a LocationSignalPlayer replay: progress 0..1, elapsed and remaining seconds.
 */
public interface LocationSignalPlayerListener {
    void onProgressChanged(float progress, float elapsedSeconds, float remainingSeconds);
}
