/*
 * One photo with its comment and its links to form, job, component and question; every field is
 * text defaulting to empty.
 */
package com.lanmedex.sdp.Models;

public class ImageClass {
    public String CommentsID = "";
    public String FormId = "";
    public String JobID = "";
    public String Category = "";
    public String Component = "";
    public String Comment = "";
    public String ComponentID = "";
    public String Image = "";
    public String ImageName = "";
    public String QuestionID = "";

    public String Path = "";
    public String ExteriorPath = "";

    public String imgDescription = "";
    /**
     * Separate from Image above; the two names differ only in case.
     */
    public String image = "";
}
