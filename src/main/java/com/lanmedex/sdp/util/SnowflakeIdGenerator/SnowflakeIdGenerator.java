package com.lanmedex.sdp.util.SnowflakeIdGenerator;

import com.lanmedex.sdp.util.SnowflakeIdGenerator.time.MonotonicTimeSource;
import com.lanmedex.sdp.util.SnowflakeIdGenerator.time.TimeSource;

/**
 * Makes 63-bit, time-ordered ids: 41 bits of ticks since the time source's epoch, 10 bits of
 * generator id and 12 bits of sequence within one tick. The ids are never negative.
 */
public class SnowflakeIdGenerator {
    private static final int GENERATOR_BITS = 10;
    private static final int SEQUENCE_BITS = 12;
    private static final long MAX_GENERATOR_ID = (1L << GENERATOR_BITS) - 1;
    private static final long MAX_SEQUENCE = (1L << SEQUENCE_BITS) - 1;

    private final TimeSource timeSource;
    private final long generatorId;
    private long lastTicks = -1;
    private long sequence;

    public SnowflakeIdGenerator(TimeSource timeSource, long generatorId) {
        if (generatorId < 0 || generatorId > MAX_GENERATOR_ID) {
            throw new IllegalArgumentException("generatorId must be between 0 and " + MAX_GENERATOR_ID);
        }
        this.timeSource = timeSource;
        this.generatorId = generatorId;
    }

    /** A generator on the default time source (epoch 2010-01-01). */
    public static SnowflakeIdGenerator createDefault(int generatorId) {
        return new SnowflakeIdGenerator(MonotonicTimeSource.createDefault(), generatorId);
    }

    public synchronized long next() {
        long ticks = timeSource.getTicks();
        if (ticks < lastTicks) {
            throw new IllegalStateException("Clock moved backwards");
        }
        if (ticks == lastTicks) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            if (sequence == 0) {
                // The sequence of this tick is used up: wait for the next tick.
                while (ticks <= lastTicks) {
                    ticks = timeSource.getTicks();
                }
            }
        } else {
            sequence = 0;
        }
        lastTicks = ticks;
        return (ticks << (GENERATOR_BITS + SEQUENCE_BITS)) | (generatorId << SEQUENCE_BITS) | sequence;
    }
}
