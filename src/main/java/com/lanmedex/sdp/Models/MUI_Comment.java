/*
 * Comment text with its image data and paths; MUIViewModel keeps these in Images, and Base64Image
 * and Image_ReducedEncoded are independent fields.
 */
package com.lanmedex.sdp.Models;

public class MUI_Comment {
    public String Text = "";
    public String Base64Image = "";
    public String Question = "";
    public String Category = "";
    public String CommentsID = "";
    public String Path = "";
    public String ExteriorPath = "";
    public String ImageName = "";
    public String Image_ReducedEncoded = "";
}
