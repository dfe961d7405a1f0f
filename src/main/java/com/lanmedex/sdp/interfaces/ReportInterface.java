/*
 * Report hooks: show a named report, export it in a given format, fetch the report JSON, or close
 * it.
 */
package com.lanmedex.sdp.interfaces;

public interface ReportInterface {
    void showReport(String reportName);
    void exportReport(String reportName,String exportFormat);
    String getReportJson();
    void closeReport();
}
