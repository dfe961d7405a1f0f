/*
 * Sorts page addresses by plain, case-sensitive substring tests against fixed path fragments.
 * isOnlineUrl checks a few exceptions first and then reports whether the address belongs to a
 * listed set of pages. isMainOnlineUrl tests a separate list. An address carrying the
 * RentalAttachment form type for QueryReports or UpdateJobs is refused by the first and accepted
 * by the second.
 */
package com.lanmedex.sdp.JavaScript;

public class OnlineUrl {



    /**
     * For example, an address ending UpdateJobs/Index?FormType=RentalAttachment gives false here
     * even though it contains UpdateJobs, while one ending UpdateJobs/Index gives true. A null
     * address throws inside the try and is reported as false.
     */
    public boolean isOnlineUrl(String url) {
        boolean output=false;
        try {
            // These URLs are excluded even though later checks would match them
            if (url.contains("ManageInduction")
                    || url.contains("QueryReports/Index?FormType=RentalAttachment")
                    || url.contains("UpdateJobs/Index?FormType=RentalAttachment")) {
                output=false;
            } else if (url.contains("TimeSheetSup")
                    || url.contains("TimeSheetReports")
                    || url.contains("QuerySafetyReports")
                    || url.contains("QueryReports")
                    || url.contains("QuerySurveys")
                    || url.contains("JobAssignment")
                    || url.contains("ReassignJob")
                    || url.contains("UpdateJobs")
                    || url.contains("UpdateJSEA")
                    || url.contains("ManageUsers")
                    || url.contains("ManageBranches")
                    || url.contains("ManageMachines")
                    || url.contains("ImageGallery")
                    || url.contains("ManageTeam")
                    || url.contains("ManageBranchesTime")
                    || url.contains("ManagementDashboard")
                    || url.contains("ManagePackingList")
                    || url.contains("DefectsManagement")
                    || url.contains("TeamTimeLineView")
                    || url.contains("CaseRequest")
                    || url.contains("MyLeaveRequests")
                    || url.contains("QueryLeaveRequest")
                    || url.contains("QueryCaseRequest")
                    || url.contains("Customers/Manage")
                    || url.contains("PMClinic/ManageReportTemplates")
                    || url.contains("queryreports/PMClinic")) {
                // Reached only when no exception fragment matched and at least one listed fragment
                // did. Matching is case-sensitive, which is why the lower-case
                // queryreports/PMClinic is listed apart from QueryReports.
                output=true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Has no catch, so unlike isOnlineUrl a null address throws to the caller.
     */
    public boolean isMainOnlineUrl(String url) {
        return url.contains("AssetManagement/ManageCompanyAssets")
                || url.contains("AssetManagement/BookAssets")
                || url.contains("AssetManagement/ManagementView")
                || url.contains("FatigueManagement/Index")
                || url.contains("FatigueManagement/ManagementView")
                || url.contains("QueryReports/Index?FormType=RentalAttachment")
                || url.contains("JobSummary?")|| url.contains("DCStartSafe/ReviewSafetyReports") ||url.contains("UpdateJobs/Index?FormType=RentalAttachment");
    }

}
