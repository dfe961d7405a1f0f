package com.lanmedex.sdp.util.SnowflakeIdGenerator.time;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MonotonicTimeSource implements TimeSource {

    private final long epoch;
    private final long offset;
    private final long start;

    /**
     * Constructs a monotonic source with the specified epoch.
     * @param epoch the unix epoch in millis
     */
    public MonotonicTimeSource(long epoch) {
        this.epoch = epoch;
        // Wall-clock millis since epoch, read once; afterwards ticks advance only by monotonic
        // elapsed time, unaffected by clock changes.
        this.offset = getCurrentMillisUTC() - epoch;
        this.start = System.nanoTime() / 1000000; // nanos -> millis
    }

    // Formats the current time as UTC text, then parses that text back as UTC.
    private long getCurrentMillisUTC() {
        // The pattern has no millisecond field, so the result is truncated to whole seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String theCurrentDateUTC = simpleDateFormat.format(new Date());
        Log.d("TAG", "getCurrentMillisUTC: "+theCurrentDateUTC);
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Kept on parse failure, returning the current instant without the round trip.
        Date date = new Date();
        try {
            date  =simpleFormat.parse(theCurrentDateUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public long getTicks() {
        // Example: offset 5000 and 200 ms elapsed since construction give 5200.
        return offset + elapsed();
    }

    @Override
    public long getEpoch() {
        return epoch;
    }

    @Override
    public long getTickDuration() {
        return 1000;
    }

    /**
     * Creates a time source with jan 1 2010 as the epoch.
     * @return a new monotonic time source with jan 1 2010 as the epoch.
     */
    public static MonotonicTimeSource createDefault() {
        Log.d("TAG", "onCreate: UTC millis: "+Date.UTC(110,0,1,0,0,0));
        return new MonotonicTimeSource(1262304000000L);
    }

    private long elapsed() {
        // nanoTime has no fixed origin, so only this difference is used.
        return (System.nanoTime() / 1000000) - start;
    }

    @Override
    public String toString() {
        return "MonotonicTimeSource{" +
                "epoch=" + epoch +
                '}';
    }
}
