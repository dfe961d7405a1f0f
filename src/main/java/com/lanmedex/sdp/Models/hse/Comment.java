/*
 * One remark with its question, category, text and image list; every field starts non-null, and
 * the list starts empty.
 */
package com.lanmedex.sdp.Models.hse;

import java.util.ArrayList;

public class Comment {

    public String Question = "";
    public ArrayList<String> Images = new ArrayList<>();
    public String Text = "";
    public String Category = "";
}
