/*
 * Holds one question and its answer for a form and job, all as strings that start empty.
 */
package com.lanmedex.sdp.Models.cusp;

//Used for Inspection
public class QuestionAnswersVM {
    public String ID = "", JobID = "", FormId = "", Question = "", Answer = "";
}
