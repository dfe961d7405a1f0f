/*
 * Returns chart groups and entries; both lists stay null until assigned.
 */
package com.lanmedex.sdp.Models;

import java.util.List;

public class GraphDataResponse {
    public List<Group> groups;
    public List<GraphData> data;

    public static class Group {
        public String name;
        public int TotalHours;
    }
}
