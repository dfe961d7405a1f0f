/*
 * All-text record; DozerTrackCheck collects these in its DozerPinsTemperatures list.
 */
package com.lanmedex.sdp.Models;

public class DozerPinsTemperature {
    public String TemperatureId = "";
    public String DozerTrackChecksId = "";

    public String PinNumber = "";
    public String TemperatureValue = "";
    public String Side = "";
}
