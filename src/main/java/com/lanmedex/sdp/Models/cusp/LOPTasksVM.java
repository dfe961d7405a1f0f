/*
 * Holds one task list entry for a job with its status, all as strings starting empty.
 */
package com.lanmedex.sdp.Models.cusp;

public class LOPTasksVM {

    public String ID = "", JobID = "", TaskListID = "", Task = "", Description = "";
    public String Status = "", PINChassis = "";
}
