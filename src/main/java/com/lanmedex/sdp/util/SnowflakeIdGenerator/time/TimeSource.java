package com.lanmedex.sdp.util.SnowflakeIdGenerator.time;

/**
 * Supplies logical time counted from getEpoch() in units of getTickDuration().
 */
public interface TimeSource {
    /**
     * The current logical time.
     */
    long getTicks();

    /**
     * The epoch in UNIX millis.
     */
    long getEpoch();

    /**
     * The duration of a tick.
     */
    long getTickDuration();
}
