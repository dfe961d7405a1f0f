/*
 * Holds one task list photo for a job, with its image name, paths and a list of image strings that
 * starts empty.
 */
package com.lanmedex.sdp.Models.cusp;

import java.util.ArrayList;

public class CUSPTaskListPhotosVM {

    public String ID = "", TaskListID = "", JobID = "", ImageName = "", Path = "", ExteriorPath = "", Image = "";
    public ArrayList<String> Image_ReducedEncoded = new ArrayList<>();
}
