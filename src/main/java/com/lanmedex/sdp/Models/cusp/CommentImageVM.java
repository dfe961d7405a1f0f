/*
 * Groups one comment with its images for a form and job. The per-image data sits in five separate
 * string lists, each starting empty.
 */
package com.lanmedex.sdp.Models.cusp;

import java.util.ArrayList;

public class CommentImageVM {

    public String CommentsID = "", FormId = "", JobID = "", Category = "", Component = "", Comment = "", ComponentID = "";
    /**
     * Nothing here ties the lengths of ImageName, Images, Image_ReducedEncoded, Path and
     * ExteriorPath together, so any matching by index is up to the code that fills them.
     */
    public ArrayList<String> ImageName = new ArrayList<>();
    public String QuestionID = "", DefectsDecision = "", StandardJobTaskHeader = "";
    public ArrayList<String> Images = new ArrayList<>();
    public ArrayList<String> Image_ReducedEncoded = new ArrayList<>();
    public ArrayList<String> Path = new ArrayList<>();
    public ArrayList<String> ExteriorPath = new ArrayList<>();

    public String LoosePackingListItem = "", PackingListID = "";
    public String Section = "";
}
