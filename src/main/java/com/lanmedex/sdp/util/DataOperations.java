/*
 * Saves forms that the app stores offline as JSON files under a per-user output folder, and keeps
 * the summary lists kowaSummaries.txt, mydocs.txt, myjobs.txt and myTime.txt in step with one
 * detail file per form. Four of the five public methods follow the same steps: read a list, drop
 * the entry for the id being saved, append a fresh summary, rewrite the whole list, then write the
 * full object into its own folder. The Kowa, document and job savers build everything in
 * GlobalThread's backgroundWork and write it in backgroundPost, passing state through the fields
 * of the anonymous task. saveKowaString also calls saveJsonString with prefix "KS", so a Kowa save
 * adds a row to myjobs.txt as well.
 */
package com.lanmedex.sdp.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.GlobalClass;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Models.dcStartSafe.DCStartSafe;
import com.lanmedex.sdp.Models.induction.DocSummary;
import com.lanmedex.sdp.Models.induction.MyDoc;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.kowa.KowaRegistration;
import com.lanmedex.sdp.Models.kowa.KowaSummary;
import com.lanmedex.sdp.Models.pmclinic.PMClinicFormVM;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
import com.lanmedex.sdp.Models.stockMachine.StockMachine;
import com.lanmedex.sdp.Models.technicalSupportRequest.TechnicalSupportRequest;
import com.lanmedex.sdp.Models.warrantytsi.MiningAutomationSummary;
import com.lanmedex.sdp.Models.warrantytsi.TSISummary;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSISummary;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Threads.GlobalThread;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds static helpers only and has no instance state. Every list file is rebuilt from an
 * in-memory copy and written back whole. Only the timesheet saver runs its
 * read-filter-append-write under a lock (TIME_SHEET_LOCK). The Kowa, document and job savers start
 * GlobalThread tasks that share no lock.
 */
public class DataOperations {
    private static final String TAG = "INSIDE_DATA_OPERATIONS";
    /**
     * saveTimeSheetJson holds this monitor around its whole read, filter, append and write of
     * myTime.txt, so concurrent timesheet saves run one after another. Nothing else in this class
     * synchronises on it.
     */
    private static final Object TIME_SHEET_LOCK = new Object();


    /**
     * Saves a Kowa registration in three places. kowaSummaries.txt keeps one summary per
     * KowaGuidID. The full registration goes to <Kowa registration
     * folder>/<jobNumber>/<KowaGuidID>.txt. saveJsonString with prefix "KS" then rebuilds the
     * matching row in myjobs.txt. All file work happens inside the GlobalThread task, not on the
     * caller's stack.
     */
    public static void saveKowaString(final String jsonString, final String KowaGuidID, final String UserID) {
        new GlobalThread(new GlobalThread.BackgroundInterface() {
            // The task's fields carry data from backgroundWork to backgroundPost: the list as
            // read, the filtered list to write, the parsed registration and the summary built from
            // it. backgroundPost only appends and writes what backgroundWork left here.
            ArrayList<KowaSummary> kowaSummaryArray = new ArrayList<>();
            ArrayList<KowaSummary> kowaSummaryResultArray = new ArrayList<>();
            KowaRegistration kowaRegistration;
            Gson gson = new Gson();
            KowaSummary kowaSummary = new KowaSummary();

            @Override
            public void backgroundWork() {
                // extract kowa array from file
                String fileString = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(UserID), "kowaSummaries.txt").toString();
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds KowaSummary objects rather than maps. The text it parses is the JSON
                // array that readJsonFile returned, turned back into a string.
                Type listType = new TypeToken<ArrayList<KowaSummary>>() {
                }.getType();
                // Replaces the empty list created in the field. The filter loop below reads from
                // this parsed list, not from the file again.
                kowaSummaryArray = gson.fromJson(fileString, listType);
                // Update the array
                if (!KowaGuidID.trim().equalsIgnoreCase("") || !KowaGuidID.trim().equalsIgnoreCase("undefined")) {
                    // Keeps an existing summary only when its externalId is non-empty and differs
                    // from the trimmed KowaGuidID, ignoring case. A matching or blank entry is
                    // dropped here, and backgroundPost appends the replacement. Example: entries
                    // "a1", "B2" and "" with KowaGuidID " b2 " leave only "a1".
                    for (int i = 0; i < kowaSummaryArray.size(); i++) {
                        if (!kowaSummaryArray.get(i).externalId.isEmpty() && !kowaSummaryArray.get(i).externalId.equalsIgnoreCase(KowaGuidID.trim())) {
                            kowaSummaryResultArray.add(kowaSummaryArray.get(i));
                        } else {
                            Log.d(TAG, "backgroundWork: Removed exisiting job object from my jobs");
                        }
                    }
                }

                // Convert the gson to kowaregistration
                kowaRegistration = gson.fromJson(jsonString, KowaRegistration.class);
                // Copies the registration into the list summary. externalId is taken from the
                // KowaGuidID argument, not from the JSON, so the summary id always matches the
                // file name written in backgroundPost.
                if (kowaRegistration != null) {

                    kowaSummary.externalId = KowaGuidID;
                    kowaSummary.jobNumber = kowaRegistration.jobNumber;
                    kowaSummary.oldJobNumber = kowaRegistration.oldJobNumber;
                    kowaSummary.shortName = kowaRegistration.shortName;
                    kowaSummary.formType = kowaRegistration.formType;
                    kowaSummary.createdDate = kowaRegistration.createdDate;
                    kowaSummary.createdById = kowaRegistration.createdById;
                    kowaSummary.createdBy = kowaRegistration.createdBy;
                    kowaSummary.modifiedDate = kowaRegistration.modifiedDate;
                    kowaSummary.modifiedById = kowaRegistration.modifiedById;
                    kowaSummary.modifiedBy = kowaRegistration.modifiedBy;
                    // These two flags are fixed on every save, whatever the JSON holds: isUploaded
                    // becomes false and updatedLocally becomes true.
                    kowaSummary.isUploaded = false;
                    kowaSummary.isLinked = kowaRegistration.isLinked;
                    kowaSummary.updatedLocally = true;
                    kowaSummary.customer = kowaRegistration.customer;
                    kowaSummary.customerId = kowaRegistration.customerId;
                    kowaSummary.site = kowaRegistration.site;
                    kowaSummary.siteId = kowaRegistration.siteId;
                    kowaSummary.unit = kowaRegistration.unit;
                    kowaSummary.unitId = kowaRegistration.unitId;
                    kowaSummary.make = kowaRegistration.make;
                    kowaSummary.makeId = kowaRegistration.makeId;
                    kowaSummary.measureId = kowaRegistration.measureId;
                    kowaSummary.serviceType = kowaRegistration.serviceType;
                    kowaSummary.serviceTypeId = kowaRegistration.serviceTypeId;
                    kowaSummary.unitMeterChanged = kowaRegistration.unitMeterChanged;
                    kowaSummary.unitMeterChangedAt = kowaRegistration.unitMeterChangedAt;
                    kowaSummary.unitMeterChangedAtDate = kowaRegistration.unitMeterChangedAtDate;
                    // The summary's model field takes modelName unchanged. The KS row that
                    // saveJsonString builds in myjobs.txt applies its own "Others" rule for model
                    // id "704" instead.
                    kowaSummary.model = kowaRegistration.modelName;
                    kowaSummary.serialNumber = kowaRegistration.serialNumber;
                    kowaSummary.sampleDate = kowaRegistration.sampleDate;
                    kowaSummary.meterReading = kowaRegistration.meterReading;
                    kowaSummary.workOrderNumber = kowaRegistration.workOrderNumber;
                    kowaSummary.statusId = kowaRegistration.statusId;
                }
            }

            // Appends the new summary after the kept entries, so a re-saved registration moves to
            // the end of kowaSummaries.txt. The list is then written out from memory.
            @Override
            public void backgroundPost() {
                try {
                    // save the summary
                    kowaSummaryResultArray.add(kowaSummary);
                    FileUtil.writeJsonFile(gson.toJson(kowaSummaryResultArray), SdCardFilePaths.getFolderPathOutput(UserID) + "kowaSummaries.txt");

                    // save the registration object
                    FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputKowaRegistration(UserID) + kowaSummary.jobNumber + "/");
                    // The folder is named by jobNumber and the file by KowaGuidID, so several
                    // registrations under one job number sit side by side. The directory call just
                    // before this line creates that jobNumber folder before the write.
                    FileUtil.writeJsonFile(gson.toJson(kowaRegistration), SdCardFilePaths.getFolderPathOutputKowaRegistration(UserID) + kowaSummary.jobNumber + "/" + KowaGuidID + ".txt");
                    // Passes the raw JSON to saveJsonString, which starts its own GlobalThread
                    // task to rebuild the KS row in myjobs.txt. KS rows carry an empty JobID, so
                    // that task's filter finds the old row through ExternalFormId, which is the
                    // registration's externalId.
                    saveJsonString(jsonString, "KS", KowaGuidID, UserID);
                } catch (Exception e) {
                    // A failure in any of these writes is only printed. The caller gets no signal
                    // and later steps in this block are skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveDocumentString(final String jsonString, final String DocGuidID, final String UserID) {
        new GlobalThread(new GlobalThread.BackgroundInterface() {
            // These fields pass the read list, the filtered list, the parsed MyDoc and the built
            // summary from backgroundWork to backgroundPost.
            ArrayList<DocSummary> docSummaryArray = new ArrayList<>();
            ArrayList<DocSummary> docSummaryResultArray = new ArrayList<>();
            MyDoc newDoc;
            Gson gson = new Gson();
            DocSummary docSummary = new DocSummary();

            @Override
            public void backgroundWork() {
                // extract doc array from file
                String fileString = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(UserID), "mydocs.txt").toString();
                Type listType = new TypeToken<ArrayList<DocSummary>>() {
                }.getType();
                // Gson maps the array text from mydocs.txt onto DocSummary objects through the
                // TypeToken's generic type.
                docSummaryArray = gson.fromJson(fileString, listType);
                // Update the array
                if (!DocGuidID.trim().equalsIgnoreCase("") || !DocGuidID.trim().equalsIgnoreCase("undefined")) {
                    // An existing document survives only when its Id is non-empty and differs from
                    // the trimmed DocGuidID, ignoring case. Saving "D7" twice therefore leaves a
                    // single "D7" entry, the newer one, at the end of the list.
                    for (int i = 0; i < docSummaryArray.size(); i++) {
                        if (!docSummaryArray.get(i).Id.isEmpty() && !docSummaryArray.get(i).Id.equalsIgnoreCase(DocGuidID.trim())) {
                            docSummaryResultArray.add(docSummaryArray.get(i));
                        } else {
                            Log.d(TAG, "backgroundWork: Removed exisiting job object from my jobs");
                        }
                    }
                }

                // Convert the gson to MyDoc
                newDoc = gson.fromJson(jsonString, MyDoc.class);
                // Maps MyDoc names onto DocSummary names. DocumentTypeId becomes DocumentType,
                // Branch becomes BranchName, CreatedDate becomes UploadedDate, and CreatedBy and
                // ModifiedBy become the *Name fields.
                if (newDoc != null) {
                    // Id comes from the DocGuidID argument, which also names the folder and the
                    // file written in backgroundPost.
                    docSummary.Id = DocGuidID;
                    docSummary.DocumentType = newDoc.DocumentTypeId;
                    docSummary.CustomerId = newDoc.CustomerId;
                    docSummary.CustomerName = newDoc.CustomerName;
                    docSummary.BranchId = newDoc.BranchId;
                    docSummary.BranchName = newDoc.Branch;
                    docSummary.SiteNameId = newDoc.SiteNameId;
                    docSummary.SiteName = newDoc.SiteName;
                    docSummary.DocumentName = newDoc.DocumentName;
                    docSummary.ExpiryDate = newDoc.ExpiryDate;
                    docSummary.UploadedDate = newDoc.CreatedDate;
                    docSummary.ModifiedDate = newDoc.ModifiedDate;
                    docSummary.Online_ModifiedDate = newDoc.Online_ModifiedDate;
                    docSummary.CreatedById = newDoc.CreatedById;
                    docSummary.CreatedByName = newDoc.CreatedBy;
                    docSummary.ModifiedById = newDoc.ModifiedById;
                    docSummary.ModifiedByName = newDoc.ModifiedBy;
                    docSummary.IsDeleted = newDoc.IsDeleted;
                }
            }

            // Writes the summary list first and the document body second. The document folder is
            // created right before the body is written into it.
            @Override
            public void backgroundPost() {
                try {
                    // save the summary
                    docSummaryResultArray.add(docSummary);
                    FileUtil.writeJsonFile(gson.toJson(docSummaryResultArray), SdCardFilePaths.getFolderPathOutput(UserID) + "mydocs.txt");

                    // save the document object
                    FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputDocument(UserID) + DocGuidID + "/");
                    // The folder and the file share the DocGuidID. For example, "d1" gives
                    // .../d1/d1.txt under the document output folder.
                    FileUtil.writeJsonFile(gson.toJson(newDoc), SdCardFilePaths.getFolderPathOutputDocument(UserID) + DocGuidID + "/" + DocGuidID + ".txt");


                } catch (Exception e) {
                    // Exceptions are printed only, so the caller is never told that a document
                    // save failed.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Central saver for job forms. The prefix decides how the JSON becomes a MyJobs row in
     * myjobs.txt and where the full form is written. backgroundWork stamps the connection status
     * and platform into the JSON, reads myjobs.txt, drops the rows for this job and builds the new
     * row. backgroundPost appends that row, rewrites myjobs.txt and writes the form file for the
     * prefix.
     */
    public static void saveJsonString(final String jsonString, final String prefix, final String JobID, final String UserID) {
        new GlobalThread(new GlobalThread.BackgroundInterface() {
            // These fields are shared by both phases: the filtered list, the stamped input JSON,
            // the row being built, and one typed model per prefix family. Only the model matching
            // the prefix gets assigned, and backgroundPost writes that same model.
            ArrayList<MyJobs> myJobsResultArray = new ArrayList<>();
            JSONObject inputJsonObject = new JSONObject();
            MyJobs myJobsObject = new MyJobs();
            boolean isAlreadyAvailable = false;
            // Becomes true only after myjobs.txt has been read and filtered, and backgroundPost
            // writes nothing while it is false. A malformed input string throws at new JSONObject,
            // so myjobs.txt stays as it was rather than being replaced with one row.
            boolean listLoaded = false;
            InspectionFormResponse inspectionForm;
            KowaRegistration kowaRegistration;
            TechnicalSupportRequest technicalSupportRequest;
            TSISummary tsiSummary;
            WarrantyTSISummary warrantyTSISummary;
            MiningAutomationSummary miningAutomationSummary;
            PMClinicFormVM pmClinicFormVM;
            RemanReturn remanReturnSummary;
            RentalAttachment attachmentReceiving;
            DCStartSafe dcStartSafe;
            StockMachine stockMachine;
            ArrayList<MyJobs> myJobsArray = new ArrayList<>();
            Gson gson = new Gson();

            @Override
            public void backgroundWork() {
                // Everything in this phase is inside one catch that logs through ExceptionHandler.
                // Whether backgroundPost still writes depends only on listLoaded.
                try {

                    // Extract the object and check for previous entry
                    // String to JSON
                    inputJsonObject = new JSONObject(jsonString);

                    // Get the status of the job
                    String StatusID = Common.getString(inputJsonObject, "StatusID");
                    // isFinal is true only for the status string "4" and is used only in the
                    // stamping condition below.
                    boolean isFinal = StatusID.equalsIgnoreCase("4");

                    // Record the connection status for the statuses that need it
                    String temp = "";
                    // Statuses "4", "5" and "8" stamp Online or Offline for every prefix. Status
                    // "7" stamps it only for SS, JS, NM, FI, DC, PF, PR, PT, MA, JP and MU. Every
                    // other case stores an empty string. Example: prefix "CR" with status "7" gets
                    // "", while "NM" with "7" gets the current network state.
                    if (isFinal || StatusID.equalsIgnoreCase("5") || StatusID.equalsIgnoreCase("8")) {
                        temp = Common.isNetworkConnected(GlobalClass.getContext()) ? "Online" : "Offline";
                    } else if (StatusID.equalsIgnoreCase("7") &&
                            (prefix.equalsIgnoreCase("SS") || prefix.equalsIgnoreCase("JS") || prefix.equalsIgnoreCase("NM")
                                    || prefix.equalsIgnoreCase("FI") || prefix.equalsIgnoreCase("DC")
                                    || prefix.equalsIgnoreCase("PF") || prefix.equalsIgnoreCase("PR") || prefix.equalsIgnoreCase("PT")
                                    || prefix.equalsIgnoreCase("MA") || prefix.equalsIgnoreCase("JP") || prefix.equalsIgnoreCase("MU"))) {
                        temp = (Common.isNetworkConnected(GlobalClass.getContext()) ? "Online" : "Offline");
                    }

                    // Both keys go into inputJsonObject. backgroundPost writes that object
                    // unchanged for JS, SS and the JobNo-keyed prefixes, so their stored form
                    // files carry the stamp and the platform.
                    inputJsonObject.put("ConnectionStatuswhenCreated", temp);
                    // Set the platform as well
                    inputJsonObject.put("Platform", "Android");

                    // myjobs.txt is read only after stamping, inside the same try, so a failed
                    // read also leaves listLoaded false and the file untouched.
                    String fileString = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(UserID), "myjobs.txt").toString();

                    Type listType = new TypeToken<ArrayList<MyJobs>>() {
                    }.getType();
                    // The unfiltered list stays in the field because the kmc-insp branch filters
                    // it a second time from scratch.
                    myJobsArray = gson.fromJson(fileString, listType);

                    if (!JobID.trim().equalsIgnoreCase("") || !JobID.trim().equalsIgnoreCase("undefined")) {
                        // A row is kept at the first test it passes: its JobID is non-empty and
                        // differs from JobID; otherwise its ExternalFormId is non-empty and
                        // differs; otherwise its ExternalCaseId is non-empty and differs from the
                        // part of JobID before the first "-". Only rows that fail all three are
                        // dropped. With JobID "C9-2": a row with JobID "X" is kept; a row with
                        // blank JobID, ExternalFormId "C9-2" and blank ExternalCaseId is dropped;
                        // a row with blank JobID and ExternalFormId and ExternalCaseId "C9" is
                        // dropped.
                        for (int i = 0; i < myJobsArray.size(); i++) {
                            if (!myJobsArray.get(i).JobID.isEmpty() && !myJobsArray.get(i).JobID.equalsIgnoreCase(JobID.trim())) {
                                myJobsResultArray.add(myJobsArray.get(i));
                                continue;
                            }
                            if (!myJobsArray.get(i).ExternalFormId.isEmpty() && !myJobsArray.get(i).ExternalFormId.equalsIgnoreCase(JobID.trim())) {
                                myJobsResultArray.add(myJobsArray.get(i));
                                continue;
                            }
                            if (!myJobsArray.get(i).ExternalCaseId.isEmpty() && !myJobsArray.get(i).ExternalCaseId.equalsIgnoreCase(JobID.split("-")[0])) {
                                myJobsResultArray.add(myJobsArray.get(i));
                                continue;
                            } else {
                                Log.d(TAG, "backgroundWork: Removed exisiting job object from my jobs");
                            }
                        }
                    }

                    // Set once filtering is complete. From here on, backgroundPost writes
                    // myjobs.txt even if a prefix branch below throws part way through.
                    listLoaded = true;

                    // Branches compare prefix with equalsIgnoreCase, so "st" and "ST" take the
                    // same mapping. ST, KS, TR, RA/DA, DC-SS, kmc-insp, the reman prefixes, WT,
                    // TI, MR and PC re-parse the stamped JSON into a Gson model. JS, SS and the
                    // JobNo-keyed prefixes read keys one at a time through Common.getString.
                    if (prefix.equalsIgnoreCase("ST")) {
                        // ST rows take ExternalFormId from the machine's Id. backgroundPost uses
                        // that value as both the folder and the file name for the stored form.
                        stockMachine = gson.fromJson(inputJsonObject.toString(), StockMachine.class);
                        myJobsObject.JobNo = stockMachine.jobNumber;
                        myJobsObject.ExternalFormId = stockMachine.Id;
                        myJobsObject.ExternalJobID = stockMachine.externalJobID;
                        myJobsObject.BranchID = stockMachine.branchId;
                        myJobsObject.Branch = stockMachine.branchName;
                        myJobsObject.EquipmentID = stockMachine.equipmentId;
                        myJobsObject.Equipment = stockMachine.equipmentName;
                        myJobsObject.ModelID = stockMachine.modelId;
                        myJobsObject.Model = stockMachine.modelName;
                        myJobsObject.ModelOther = stockMachine.modelOther;
                        myJobsObject.Customer = stockMachine.customer;
                        myJobsObject.SerialNumber = stockMachine.serialNumber;
                        myJobsObject.StatusID = stockMachine.statusId;
                        myJobsObject.StatusName = stockMachine.statusName;
                        // Technician and ServiceTechnicianID come from the form's creator, not
                        // from a separate technician field.
                        myJobsObject.Technician = stockMachine.createdBy;
                        myJobsObject.ServiceTechnicianID = stockMachine.createdById;
                        myJobsObject.Supervisor = stockMachine.supervisorName;
                        myJobsObject.ServiceSupervisorID = stockMachine.supervisorId;
                        myJobsObject.CreatedDate = stockMachine.createdDate;
                        myJobsObject.ModifiedDate = stockMachine.modifiedDate;
                        myJobsObject.Online_ModifiedDate = stockMachine.onlineModifiedDate;
                        myJobsObject.FormType = stockMachine.formType;
                        myJobsObject.ShortName = "ST";
                        // Form_Id joins the short name and the job number, so job number "1234"
                        // gives "ST-1234".
                        myJobsObject.Form_Id = myJobsObject.ShortName + "-" + stockMachine.jobNumber;
                        myJobsObject.SMR = stockMachine.sMRThisReport;
                    } else if (prefix.equalsIgnoreCase("KS")) {
                        kowaRegistration = gson.fromJson(inputJsonObject.toString(), KowaRegistration.class);
                        myJobsObject.JobNo = kowaRegistration.jobNumber;
                        // JobID and ExternalJobID are blanked for KS rows. The next KS save can
                        // therefore match this row only through ExternalFormId, the registration's
                        // externalId, or through ExternalCaseId.
                        myJobsObject.JobID = "";
                        myJobsObject.ExternalJobID = "";
                        myJobsObject.ExternalFormId = kowaRegistration.externalId;
                        myJobsObject.BranchID = kowaRegistration.branchId;
                        myJobsObject.Branch = kowaRegistration.branchName;
                        myJobsObject.EquipmentID = kowaRegistration.equipmentId;
                        myJobsObject.Equipment = kowaRegistration.equipmentName;
                        myJobsObject.ModelID = kowaRegistration.modelId;
                        // Model id "704" is stored as the literal Model "Others", with the
                        // registration's modelName moved into ModelOther. Every other id keeps
                        // modelName in Model. ModelID must be non-null here, or equals throws.
                        if (myJobsObject.ModelID.equals("704")) {
                            myJobsObject.Model = "Others";
                            myJobsObject.ModelOther = kowaRegistration.modelName;
                        } else {
                            myJobsObject.Model = kowaRegistration.modelName;
                        }
                        myJobsObject.Customer = kowaRegistration.customer;
                        myJobsObject.SerialNumber = kowaRegistration.serialNumber;
                        myJobsObject.CustomerLocation = "";
                        myJobsObject.StatusID = kowaRegistration.statusId;
                        // For KS, Technician comes from the last modifier, and the supervisor
                        // fields are cleared.
                        myJobsObject.Technician = kowaRegistration.modifiedBy;
                        myJobsObject.ServiceTechnicianID = kowaRegistration.modifiedById;
                        myJobsObject.Supervisor = "";
                        myJobsObject.ServiceSupervisorID = "";
                        myJobsObject.CreatedDate = kowaRegistration.createdDate;
                        myJobsObject.ModifiedDate = kowaRegistration.modifiedDate;
                        myJobsObject.Online_ModifiedDate = kowaRegistration.onlineModifiedDate;
                        myJobsObject.FormType = kowaRegistration.formType;
                        myJobsObject.ShortName = "KS";
                        // A null serviceType becomes an empty string. No other field in this
                        // branch gets a null guard.
                        myJobsObject.ServiceType = kowaRegistration.serviceType != null ? kowaRegistration.serviceType : "";
                        myJobsObject.SMR = kowaRegistration.meterReading;
                    } else if (prefix.equalsIgnoreCase("TR")) {
                        technicalSupportRequest = gson.fromJson(inputJsonObject.toString(), TechnicalSupportRequest.class);
                        // TR rows use the case number as JobNo. Form_Id is "TR-" plus that number,
                        // and FormType is always empty for TR.
                        myJobsObject.JobNo = technicalSupportRequest.caseNumber;
                        myJobsObject.JobID = technicalSupportRequest.jobId;
                        myJobsObject.ExternalJobID = technicalSupportRequest.externalJobId;
                        myJobsObject.BranchID = technicalSupportRequest.branchId;
                        myJobsObject.Branch = technicalSupportRequest.branchName;
                        myJobsObject.EquipmentID = technicalSupportRequest.equipmentId;
                        myJobsObject.Equipment = technicalSupportRequest.equipmentName;
                        myJobsObject.ModelID = technicalSupportRequest.modelId;
                        myJobsObject.Model = technicalSupportRequest.modelName;
                        myJobsObject.ModelOther = technicalSupportRequest.modelOther;
                        myJobsObject.Customer = technicalSupportRequest.customerName;
                        myJobsObject.SerialNumber = technicalSupportRequest.serialNumber;
                        myJobsObject.CustomerAccount = technicalSupportRequest.customerNumber;
                        myJobsObject.CustomerLocation = "";
                        myJobsObject.StatusID = technicalSupportRequest.statusId;
                        myJobsObject.StatusName = technicalSupportRequest.statusName;
                        myJobsObject.Technician = technicalSupportRequest.technicianName;
                        myJobsObject.ServiceTechnicianID = technicalSupportRequest.technicianId;
                        myJobsObject.Supervisor = technicalSupportRequest.supervisorName;
                        myJobsObject.ServiceSupervisorID = technicalSupportRequest.supervisorId;
                        myJobsObject.CreatedDate = technicalSupportRequest.createdDate;
                        myJobsObject.ModifiedDate = technicalSupportRequest.modifiedDate;
                        myJobsObject.Online_ModifiedDate = technicalSupportRequest.onlineModifiedDate;
                        myJobsObject.FormType = "";
                        myJobsObject.ShortName = "TR";
                        myJobsObject.Form_Id = myJobsObject.ShortName + "-" + technicalSupportRequest.caseNumber;
                        myJobsObject.SMR = technicalSupportRequest.smr;
                    } else if (prefix.equalsIgnoreCase("RA") || prefix.equalsIgnoreCase("DA")) {
                        // RA and DA share one model and one mapping. Most fields come from the
                        // nested JobSummary, which must be present in the JSON. The two prefixes
                        // differ only in the base folder backgroundPost writes to.
                        attachmentReceiving = gson.fromJson(inputJsonObject.toString(), RentalAttachment.class);

                        myJobsObject.JobNo = attachmentReceiving.JobSummary.JobNumber;
                        myJobsObject.BranchID = attachmentReceiving.JobSummary.BranchId;
                        myJobsObject.Branch = attachmentReceiving.JobSummary.BranchName;
                        myJobsObject.EquipmentID = attachmentReceiving.JobSummary.EquipmentId;
                        myJobsObject.Equipment = attachmentReceiving.JobSummary.EquipmentName;
                        myJobsObject.ModelID = attachmentReceiving.JobSummary.ModelId;
                        myJobsObject.Model = attachmentReceiving.JobSummary.ModelName;
                        myJobsObject.ModelOther = attachmentReceiving.JobSummary.ModelOther;
                        myJobsObject.Customer = attachmentReceiving.JobSummary.Customer;
                        myJobsObject.SerialNumber = attachmentReceiving.JobSummary.SerialNumber;
                        myJobsObject.CustomerAccount = attachmentReceiving.JobSummary.CustomerAccountNumber;
                        myJobsObject.CustomerLocation = attachmentReceiving.JobSummary.Location;
                        myJobsObject.StatusID = attachmentReceiving.StatusId;
                        myJobsObject.StatusName = attachmentReceiving.StatusName;
                        myJobsObject.ExternalFormId = attachmentReceiving.ExternalId;
                        myJobsObject.Technician = attachmentReceiving.ServiceTechnician;
                        myJobsObject.ServiceTechnicianID = attachmentReceiving.ServiceTechnicianId;
                        myJobsObject.ServiceSupervisorID = attachmentReceiving.ServiceSupervisorId;
                        myJobsObject.Supervisor = attachmentReceiving.ServiceSupervisor;
                        myJobsObject.CreatedDate = attachmentReceiving.CreatedDate;
                        myJobsObject.ModifiedDate = attachmentReceiving.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = attachmentReceiving.Online_ModifiedDate;
                        myJobsObject.Assignee = attachmentReceiving.Assignee;
                        myJobsObject.AssigneeId = attachmentReceiving.AssigneeId;
                        myJobsObject.AssignedRoleId = attachmentReceiving.AssignedRoleId;
                        myJobsObject.FormType = attachmentReceiving.FormType;
                        // ShortName comes from the JSON here. ST, KS, TR and the reman branches
                        // set it to a fixed value instead.
                        myJobsObject.ShortName = attachmentReceiving.ShortName;
                        // Subject, contact, engine serial and SMR are all cleared for attachment
                        // rows.
                        myJobsObject.Subject = "";
                        myJobsObject.ContactName = "";
                        myJobsObject.EngineSerialNo = "";
                        myJobsObject.SMR = "";
                        myJobsObject.ContactName = "";
                        myJobsObject.ContactNumber = "";
                        myJobsObject.ContactEmail = "";
                        myJobsObject.Subject = "";
                    } else if (prefix.equalsIgnoreCase("DC-SS")) {
                        // "DC-SS" is matched exactly, so it always takes this model branch and
                        // never the key-by-key "DC" branch. Values come from dcStartSafe.summary:
                        // the work area becomes CustomerLocation, the task becomes Subject and the
                        // machine unit number becomes SerialNumber.
                        dcStartSafe = gson.fromJson(inputJsonObject.toString(), DCStartSafe.class);
                        myJobsObject.JobNo = dcStartSafe.summary.jobNumber;
                        myJobsObject.BranchID = dcStartSafe.summary.branchId;
                        myJobsObject.Branch = dcStartSafe.summary.branchName;
                        myJobsObject.Machine = dcStartSafe.summary.machine;
                        myJobsObject.CustomerLocation = dcStartSafe.summary.dCWorkArea;
                        myJobsObject.Subject = dcStartSafe.summary.task;
                        myJobsObject.SerialNumber = dcStartSafe.summary.machineUnitNumber;
                        myJobsObject.StatusID = dcStartSafe.statusId;
                        myJobsObject.StatusName = dcStartSafe.statusName;
                        myJobsObject.ExternalFormId = dcStartSafe.externalId;
                        myJobsObject.Technician = dcStartSafe.serviceTechnician;
                        myJobsObject.ServiceTechnicianID = dcStartSafe.serviceTechnicianId;
                        myJobsObject.ServiceSupervisorID = dcStartSafe.summary.supervisorId;
                        myJobsObject.Supervisor = dcStartSafe.summary.supervisor;
                        myJobsObject.CreatedDate = dcStartSafe.createdDate;
                        myJobsObject.ModifiedDate = dcStartSafe.modifiedDate;
                        myJobsObject.Online_ModifiedDate = dcStartSafe.onlineModifiedDate;
                        myJobsObject.Assignee = dcStartSafe.assignee;
                        myJobsObject.AssigneeId = dcStartSafe.assigneeId;
                        myJobsObject.FormType = dcStartSafe.formType;
                        myJobsObject.ShortName = dcStartSafe.shortName;
                        myJobsObject.EngineSerialNo = "";
                        myJobsObject.SMR = "";
                        myJobsObject.ContactName = "";
                        myJobsObject.ContactNumber = "";
                        myJobsObject.ContactEmail = "";
                    } else if (prefix.equalsIgnoreCase("kmc-insp")) {
                        // Status, dates and assignee come from the first entry in Forms. Customer,
                        // equipment and branch data come from Job. Forms must hold at least one
                        // entry, or get(0) throws.
                        inspectionForm = gson.fromJson(inputJsonObject.toString(), InspectionFormResponse.class);
                        InspectionFormResponse.Form inspectionFormObject = inspectionForm.Forms.get(0);
                        myJobsObject.JobNo = inspectionForm.Job.JobNumber;
                        myJobsObject.EquipmentID = inspectionForm.Job.EquipmentId;
                        myJobsObject.Equipment = inspectionForm.Job.EquipmentName;
                        myJobsObject.ModelID = inspectionForm.Job.ModelId;
                        myJobsObject.Model = inspectionForm.Job.ModelName;
                        myJobsObject.Customer = inspectionForm.Job.Customer;
                        myJobsObject.SerialNumber = inspectionForm.Job.SerialNumber;
                        myJobsObject.CustomerAccount = inspectionForm.Job.CustomerNumber;
                        myJobsObject.CustomerLocation = inspectionForm.Job.CustomerLocation;
                        myJobsObject.EngineSerialNo = inspectionForm.Job.EngineSerialNumber;
                        myJobsObject.BranchID = inspectionForm.Job.BranchId;
                        myJobsObject.Branch = inspectionForm.Job.BranchName;

                        myJobsObject.StatusID = inspectionFormObject.StatusId;
                        myJobsObject.StatusName = inspectionFormObject.StatusName;
                        myJobsObject.ModifiedDate = inspectionFormObject.ModifiedDate;
                        // Online_ModifiedDate comes from the Job, while ModifiedDate and
                        // CreatedDate come from the form.
                        myJobsObject.Online_ModifiedDate = inspectionForm.Job.Online_ModifiedDate;
                        myJobsObject.CreatedDate = inspectionFormObject.CreatedDate;
                        // While NewCaseId is blank, ExternalCaseId is the job's own Id. Otherwise
                        // it is NewCaseId, and the filtered list is rebuilt so that rows already
                        // filed under the new case are dropped as well.
                        if (inspectionForm.Job.NewCaseId.trim().isEmpty()) {
                            myJobsObject.ExternalCaseId = inspectionForm.Job.Id;
                        } else {
                            myJobsObject.ExternalCaseId = inspectionForm.Job.NewCaseId;
                            if (!JobID.trim().equalsIgnoreCase("") || !JobID.trim().equalsIgnoreCase("undefined")) {
                                // Throws away the first pass's result and filters the untouched
                                // myJobsArray again, adding one condition on ExternalCaseId.
                                myJobsResultArray.clear();
                                for (int i = 0; i < myJobsArray.size(); i++) {
                                    if (!myJobsArray.get(i).JobID.isEmpty() && !myJobsArray.get(i).JobID.equalsIgnoreCase(JobID.trim())) {
                                        myJobsResultArray.add(myJobsArray.get(i));
                                        continue;
                                    }
                                    if (!myJobsArray.get(i).ExternalFormId.isEmpty() && !myJobsArray.get(i).ExternalFormId.equalsIgnoreCase(JobID.trim())) {
                                        myJobsResultArray.add(myJobsArray.get(i));
                                        continue;
                                    }
                                    // The extra test also drops rows whose ExternalCaseId equals
                                    // NewCaseId. Example: with JobID "OLD-1" and NewCaseId "NEW",
                                    // a row with blank JobID and ExternalFormId and ExternalCaseId
                                    // "NEW" survived the first pass but is dropped here. Only the
                                    // row appended in backgroundPost then carries "NEW".
                                    if (!myJobsArray.get(i).ExternalCaseId.isEmpty() && !myJobsArray.get(i).ExternalCaseId.equalsIgnoreCase(JobID.split("-")[0]) &&
                                            !myJobsArray.get(i).ExternalCaseId.equalsIgnoreCase(inspectionForm.Job.NewCaseId)) {
                                        myJobsResultArray.add(myJobsArray.get(i));
                                        continue;
                                    } else {
                                        Log.d(TAG, "backgroundWork: Removed exisiting job object from my jobs");
                                    }
                                }
                            }
                        }

                        // FormType is fixed to "kmc-insp" while ShortName is "IF", so the row's
                        // ShortName differs from the prefix used to save it.
                        myJobsObject.FormType = "kmc-insp";
                        myJobsObject.ShortName = "IF";
                        myJobsObject.Assignee = inspectionFormObject.AssignedToName;
                        myJobsObject.AssigneeId = inspectionFormObject.AssignedTo;
                        // Technician is the job's ModifiedBy. This branch sets no
                        // ServiceTechnicianID, supervisor or Form_Id.
                        myJobsObject.Technician = inspectionForm.Job.ModifiedBy;
                        myJobsObject.ContactName = inspectionForm.Job.ContactName;
                        myJobsObject.ContactNumber = inspectionForm.Job.ContactNumber;
                        myJobsObject.ContactEmail = inspectionForm.Job.ContactEmail;
                    } else if (prefix.equalsIgnoreCase("reman-ret")) {
                        // reman-ret and reman-inst parse the same RemanReturn model and fill the
                        // same fields. They differ only in ShortName ("RT" or "RN") and in the
                        // output folder used in backgroundPost. The contact email comes from
                        // Job.Email.
                        remanReturnSummary = gson.fromJson(inputJsonObject.toString(), RemanReturn.class);
                        myJobsObject.JobNo = remanReturnSummary.Job.JobNo;
                        myJobsObject.EquipmentID = remanReturnSummary.Job.EquipmentID;
                        myJobsObject.Equipment = remanReturnSummary.Job.Equipment;
                        myJobsObject.ModelID = remanReturnSummary.Job.ModelID;
                        myJobsObject.Model = remanReturnSummary.Job.Model;
                        myJobsObject.ModelOther = remanReturnSummary.Job.ModelOther;
                        myJobsObject.Customer = remanReturnSummary.Job.Customer;
                        myJobsObject.SerialNumber = remanReturnSummary.Job.SerialNumber;
                        myJobsObject.Subject = remanReturnSummary.Job.Description;
                        myJobsObject.ContactName = remanReturnSummary.Job.ContactName;
                        myJobsObject.CustomerAccount = remanReturnSummary.Job.CustomerNumber;
                        myJobsObject.CustomerLocation = remanReturnSummary.Job.CustomerLocation;
                        myJobsObject.EngineSerialNo = remanReturnSummary.Job.EngineSerialNumber;
                        myJobsObject.SMR = remanReturnSummary.Job.SMR;
                        myJobsObject.Technician = remanReturnSummary.Job.ServiceTechnician;
                        myJobsObject.BranchID = remanReturnSummary.Job.BranchID;
                        myJobsObject.Branch = remanReturnSummary.Job.Branch;
                        myJobsObject.ServiceTechnicianID = remanReturnSummary.Job.ServiceTechnicianID;
                        myJobsObject.ServiceSupervisorID = remanReturnSummary.Job.ServiceSupervisorID;
                        myJobsObject.Supervisor = remanReturnSummary.Job.ServiceSupervisor;
                        myJobsObject.StatusID = remanReturnSummary.StatusId;
                        myJobsObject.StatusName = remanReturnSummary.StatusName;
                        myJobsObject.ModifiedDate = remanReturnSummary.Job.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = remanReturnSummary.Job.Online_ModifiedDate;
                        myJobsObject.CreatedDate = remanReturnSummary.Job.CreatedDate;
                        // ExternalFormId is the form's Id, which backgroundPost uses as both the
                        // folder name and the file name.
                        myJobsObject.ExternalFormId = remanReturnSummary.Id;
                        myJobsObject.FormType = remanReturnSummary.FormType;
                        myJobsObject.ShortName = "RT";
                        myJobsObject.Assignee = remanReturnSummary.Job.Assignee;
                        myJobsObject.AssigneeId = remanReturnSummary.Job.AssigneeId;
                        myJobsObject.BranchTechnicians = remanReturnSummary.Job.BranchTechnicians;
                        myJobsObject.ContactName = remanReturnSummary.Job.ContactName;
                        myJobsObject.ContactNumber = remanReturnSummary.Job.ContactNumber;
                        myJobsObject.ContactEmail = remanReturnSummary.Job.Email;
                        myJobsObject.Subject = remanReturnSummary.Job.Description;
                    } else if (prefix.equalsIgnoreCase("reman-inst")) {
                        // Maps field for field like reman-ret, only in a different order.
                        // ShortName here is "RN".
                        remanReturnSummary = gson.fromJson(inputJsonObject.toString(), RemanReturn.class);
                        myJobsObject.JobNo = remanReturnSummary.Job.JobNo;
                        myJobsObject.EquipmentID = remanReturnSummary.Job.EquipmentID;
                        myJobsObject.Equipment = remanReturnSummary.Job.Equipment;
                        myJobsObject.ModelID = remanReturnSummary.Job.ModelID;
                        myJobsObject.Model = remanReturnSummary.Job.Model;
                        myJobsObject.ModelOther = remanReturnSummary.Job.ModelOther;
                        myJobsObject.BranchID = remanReturnSummary.Job.BranchID;
                        myJobsObject.Branch = remanReturnSummary.Job.Branch;
                        myJobsObject.SerialNumber = remanReturnSummary.Job.SerialNumber;
                        myJobsObject.EngineSerialNo = remanReturnSummary.Job.EngineSerialNumber;
                        myJobsObject.SMR = remanReturnSummary.Job.SMR;
                        myJobsObject.Subject = remanReturnSummary.Job.Description;
                        myJobsObject.Customer = remanReturnSummary.Job.Customer;
                        myJobsObject.ContactName = remanReturnSummary.Job.ContactName;
                        myJobsObject.CustomerAccount = remanReturnSummary.Job.CustomerNumber;
                        myJobsObject.CustomerLocation = remanReturnSummary.Job.CustomerLocation;
                        myJobsObject.ServiceTechnicianID = remanReturnSummary.Job.ServiceTechnicianID;
                        myJobsObject.Technician = remanReturnSummary.Job.ServiceTechnician;
                        myJobsObject.ServiceSupervisorID = remanReturnSummary.Job.ServiceSupervisorID;
                        myJobsObject.Supervisor = remanReturnSummary.Job.ServiceSupervisor;
                        myJobsObject.StatusID = remanReturnSummary.StatusId;
                        myJobsObject.StatusName = remanReturnSummary.StatusName;
                        myJobsObject.ModifiedDate = remanReturnSummary.Job.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = remanReturnSummary.Job.Online_ModifiedDate;
                        myJobsObject.CreatedDate = remanReturnSummary.Job.CreatedDate;
                        myJobsObject.ExternalFormId = remanReturnSummary.Id;
                        myJobsObject.FormType = remanReturnSummary.FormType;
                        myJobsObject.ShortName = "RN";
                        myJobsObject.Assignee = remanReturnSummary.Job.Assignee;
                        myJobsObject.AssigneeId = remanReturnSummary.Job.AssigneeId;
                        myJobsObject.BranchTechnicians = remanReturnSummary.Job.BranchTechnicians;
                        myJobsObject.ContactName = remanReturnSummary.Job.ContactName;
                        myJobsObject.ContactNumber = remanReturnSummary.Job.ContactNumber;
                        myJobsObject.ContactEmail = remanReturnSummary.Job.Email;
                        myJobsObject.Subject = remanReturnSummary.Job.Description;
                    } else if (prefix.equalsIgnoreCase("WT")) {
                        // WT, TI and MR share one shape. JobNo is first set from JobNumber and
                        // then overwritten by CaseNumber, so the row and the folder path both use
                        // the case number. The folder <base>/<JobNo trimmed>/<prefix>/<JobID> is
                        // created at the end of the branch so that backgroundPost can write
                        // <JobID>.txt into it.
                        warrantyTSISummary = gson.fromJson(inputJsonObject.toString(), WarrantyTSISummary.class);
                        myJobsObject.JobNo = warrantyTSISummary.JobNumber;
                        myJobsObject.Form_Id = warrantyTSISummary.FormID;
                        myJobsObject.JobNo = warrantyTSISummary.CaseNumber;
                        myJobsObject.EquipmentID = warrantyTSISummary.Equipment;
                        myJobsObject.Equipment = warrantyTSISummary.EquipmentName;
                        myJobsObject.ModelID = warrantyTSISummary.Model;
                        myJobsObject.Model = warrantyTSISummary.ModelName;
                        myJobsObject.ModelOther = warrantyTSISummary.ModelOther;
                        myJobsObject.Customer = warrantyTSISummary.Customer;
                        myJobsObject.SerialNumber = warrantyTSISummary.SerialNumber;
                        myJobsObject.Subject = warrantyTSISummary.CaseDescription;
                        myJobsObject.CustomerAccount = warrantyTSISummary.CustomerNumber;
                        myJobsObject.ContactName = warrantyTSISummary.ContactName;
                        myJobsObject.ContactNumber = warrantyTSISummary.ContactNumber;
                        myJobsObject.ContactEmail = warrantyTSISummary.ContactEmail;
                        myJobsObject.CustomerLocation = warrantyTSISummary.CustomerLocation;
                        myJobsObject.EngineSerialNo = warrantyTSISummary.EngineSerialNo;
                        myJobsObject.SMR = warrantyTSISummary.SMR;
                        myJobsObject.Technician = warrantyTSISummary.Employee;
                        myJobsObject.BranchID = warrantyTSISummary.BranchID;
                        myJobsObject.Branch = warrantyTSISummary.BranchName;
                        myJobsObject.ServiceTechnicianID = warrantyTSISummary.ServiceTechnicianID;
                        myJobsObject.ServiceSupervisorID = warrantyTSISummary.ServiceSupervisorID;
                        myJobsObject.Supervisor = warrantyTSISummary.ServiceSupervisor;
                        myJobsObject.JobID = warrantyTSISummary.JobID;
                        myJobsObject.StatusID = warrantyTSISummary.StatusID;
                        myJobsObject.ModifiedDate = warrantyTSISummary.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = warrantyTSISummary.Online_ModifiedDate;
                        myJobsObject.StatusName = warrantyTSISummary.StatusName;
                        // Only WT sets IsWarrantyRequired. TI and MR set IsTSIRequired instead.
                        myJobsObject.IsWarrantyRequired = warrantyTSISummary.IsWarrantyRequired;
                        myJobsObject.ExternalJobID = warrantyTSISummary.ExternalJobID;
                        myJobsObject.CreatedDate = warrantyTSISummary.CreatedDate;
                        // JobNo must be non-null because of trim(). JobID is used untrimmed both
                        // here and in the file path in backgroundPost, so the two paths match.
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputWarrantyTSI(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("TI")) {
                        // Mirrors the WT mapping except for the required flag and the TSI base
                        // folder.
                        tsiSummary = gson.fromJson(inputJsonObject.toString(), TSISummary.class);
                        myJobsObject.JobNo = tsiSummary.JobNumber;
                        myJobsObject.Form_Id = tsiSummary.FormID;
                        myJobsObject.JobNo = tsiSummary.CaseNumber;
                        myJobsObject.EquipmentID = tsiSummary.Equipment;
                        myJobsObject.Equipment = tsiSummary.EquipmentName;
                        myJobsObject.ModelID = tsiSummary.Model;
                        myJobsObject.Model = tsiSummary.ModelName;
                        myJobsObject.ModelOther = tsiSummary.ModelOther;
                        myJobsObject.Customer = tsiSummary.Customer;
                        myJobsObject.SerialNumber = tsiSummary.SerialNumber;
                        myJobsObject.Subject = tsiSummary.CaseDescription;
                        myJobsObject.CustomerAccount = tsiSummary.CustomerNumber;
                        myJobsObject.ContactName = tsiSummary.ContactName;
                        myJobsObject.ContactNumber = tsiSummary.ContactNumber;
                        myJobsObject.ContactEmail = tsiSummary.ContactEmail;
                        myJobsObject.CustomerLocation = tsiSummary.CustomerLocation;
                        myJobsObject.EngineSerialNo = tsiSummary.EngineSerialNo;
                        myJobsObject.SMR = tsiSummary.SMR;
                        myJobsObject.Technician = tsiSummary.Employee;
                        myJobsObject.BranchID = tsiSummary.BranchID;
                        myJobsObject.Branch = tsiSummary.BranchName;
                        myJobsObject.ServiceTechnicianID = tsiSummary.ServiceTechnicianID;
                        myJobsObject.ServiceSupervisorID = tsiSummary.ServiceSupervisorID;
                        myJobsObject.Supervisor = tsiSummary.ServiceSupervisor;
                        myJobsObject.JobID = tsiSummary.JobID;
                        myJobsObject.StatusID = tsiSummary.StatusID;
                        myJobsObject.ModifiedDate = tsiSummary.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = tsiSummary.Online_ModifiedDate;
                        myJobsObject.StatusName = tsiSummary.StatusName;
                        myJobsObject.IsTSIRequired = tsiSummary.IsTSIRequired;
                        myJobsObject.ExternalJobID = tsiSummary.ExternalJobID;
                        myJobsObject.CreatedDate = tsiSummary.CreatedDate;
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTSI(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("MR")) {
                        miningAutomationSummary = gson.fromJson(inputJsonObject.toString(), MiningAutomationSummary.class);
                        myJobsObject.JobNo = miningAutomationSummary.JobNumber;
                        myJobsObject.Form_Id = miningAutomationSummary.FormID;
                        myJobsObject.JobNo = miningAutomationSummary.CaseNumber;
                        myJobsObject.EquipmentID = miningAutomationSummary.Equipment;
                        myJobsObject.Equipment = miningAutomationSummary.EquipmentName;
                        myJobsObject.ModelID = miningAutomationSummary.Model;
                        myJobsObject.Model = miningAutomationSummary.ModelName;
                        myJobsObject.ModelOther = miningAutomationSummary.ModelOther;
                        myJobsObject.Customer = miningAutomationSummary.Customer;
                        myJobsObject.SerialNumber = miningAutomationSummary.SerialNumber;
                        myJobsObject.Subject = miningAutomationSummary.CaseDescription;
                        myJobsObject.CustomerAccount = miningAutomationSummary.CustomerNumber;
                        myJobsObject.ContactName = miningAutomationSummary.ContactName;
                        myJobsObject.ContactNumber = miningAutomationSummary.ContactNumber;
                        myJobsObject.ContactEmail = miningAutomationSummary.ContactEmail;
                        myJobsObject.CustomerLocation = miningAutomationSummary.CustomerLocation;
                        myJobsObject.EngineSerialNo = miningAutomationSummary.EngineSerialNo;
                        myJobsObject.SMR = miningAutomationSummary.SMR;
                        myJobsObject.Technician = miningAutomationSummary.Employee;
                        myJobsObject.BranchID = miningAutomationSummary.BranchID;
                        myJobsObject.Branch = miningAutomationSummary.BranchName;
                        myJobsObject.ServiceTechnicianID = miningAutomationSummary.ServiceTechnicianID;
                        myJobsObject.ServiceSupervisorID = miningAutomationSummary.ServiceSupervisorID;
                        myJobsObject.Supervisor = miningAutomationSummary.ServiceSupervisor;
                        myJobsObject.JobID = miningAutomationSummary.JobID;
                        myJobsObject.StatusID = miningAutomationSummary.StatusID;
                        myJobsObject.ModifiedDate = miningAutomationSummary.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = miningAutomationSummary.Online_ModifiedDate;
                        myJobsObject.StatusName = miningAutomationSummary.StatusName;
                        // MR stores IsMiningAutomationRequired in the row's IsTSIRequired field.
                        myJobsObject.IsTSIRequired = miningAutomationSummary.IsMiningAutomationRequired;
                        myJobsObject.ExternalJobID = miningAutomationSummary.ExternalJobID;
                        myJobsObject.CreatedDate = miningAutomationSummary.CreatedDate;
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputMiningAutomation(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("PC")) {
                        // PC reads everything from GeneralInfo. BranchID comes from
                        // GeneralInfo.Branch and StatusID from GeneralInfo.Status. Unlike WT, TI
                        // and MR, it sets no ShortName, FormType or required flag.
                        pmClinicFormVM = gson.fromJson(inputJsonObject.toString(), PMClinicFormVM.class);
                        myJobsObject.Form_Id = pmClinicFormVM.GeneralInfo.FormID;
                        myJobsObject.JobNo = pmClinicFormVM.GeneralInfo.CaseNumber;
                        myJobsObject.EquipmentID = pmClinicFormVM.GeneralInfo.Equipment;
                        myJobsObject.Equipment = pmClinicFormVM.GeneralInfo.EquipmentName;
                        myJobsObject.ModelID = pmClinicFormVM.GeneralInfo.Model;
                        myJobsObject.Model = pmClinicFormVM.GeneralInfo.ModelName;
                        myJobsObject.ModelOther = pmClinicFormVM.GeneralInfo.ModelOther;
                        myJobsObject.Customer = pmClinicFormVM.GeneralInfo.Customer;
                        myJobsObject.SerialNumber = pmClinicFormVM.GeneralInfo.SerialNumber;
                        myJobsObject.Subject = pmClinicFormVM.GeneralInfo.CaseDescription;
                        myJobsObject.CustomerAccount = pmClinicFormVM.GeneralInfo.CustomerNumber;
                        myJobsObject.ContactName = pmClinicFormVM.GeneralInfo.ContactName;
                        myJobsObject.ContactNumber = pmClinicFormVM.GeneralInfo.ContactNumber;
                        myJobsObject.ContactEmail = pmClinicFormVM.GeneralInfo.Email;
                        myJobsObject.CustomerLocation = pmClinicFormVM.GeneralInfo.Location;
                        myJobsObject.EngineSerialNo = pmClinicFormVM.GeneralInfo.EngineSerialNumber;
                        myJobsObject.SMR = pmClinicFormVM.GeneralInfo.Smr;
                        myJobsObject.Technician = pmClinicFormVM.GeneralInfo.ServiceTechnician;
                        myJobsObject.BranchID = pmClinicFormVM.GeneralInfo.Branch;
                        myJobsObject.Branch = pmClinicFormVM.GeneralInfo.BranchName;
                        myJobsObject.ServiceTechnicianID = pmClinicFormVM.GeneralInfo.ServiceTechnicianId;
                        myJobsObject.ServiceSupervisorID = pmClinicFormVM.GeneralInfo.ServiceSupervisorId;
                        myJobsObject.Supervisor = pmClinicFormVM.GeneralInfo.ServiceSupervisor;
                        myJobsObject.JobID = pmClinicFormVM.GeneralInfo.JobID;
                        myJobsObject.StatusID = pmClinicFormVM.GeneralInfo.Status;
                        myJobsObject.ModifiedDate = pmClinicFormVM.GeneralInfo.ModifiedDate;
                        myJobsObject.Online_ModifiedDate = pmClinicFormVM.GeneralInfo.Online_ModifiedDate;
                        myJobsObject.StatusName = pmClinicFormVM.GeneralInfo.StatusName;
                        myJobsObject.CreatedDate = pmClinicFormVM.GeneralInfo.CreatedDate;
                        // Creates <PM clinic folder>/<case number>/PC/<JobID>, matching the write
                        // in backgroundPost.
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputPMClinic(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("JS")) {
                        // JS reads its job summary keys with the prefix in front, such as
                        // JS_JobNumber, JS_Customer and JS_Location. Status, service, rental,
                        // estimator and sent-to keys are read without a prefix.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        // JobNo is trimmed, and the same trimmed JS_JobNumber names the folder and
                        // builds Form_Id. For example, " 55 " gives JobNo "55" and Form_Id
                        // "JS-55".
                        myJobsObject.JobNo = Common.getString(inputJsonObject, prefix + "_JobNumber").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, prefix + "_Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, prefix + "_EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, prefix + "_Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, prefix + "_ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, prefix + "_ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, prefix + "_CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, prefix + "_ModifiedDate");
                        // Online_ModifiedDate falls back to JS_ModifiedDate when the JSON's own
                        // value is blank after trimming. InspectionDate below also takes
                        // JS_ModifiedDate.
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, prefix + "_ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }
                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, prefix + "_ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, prefix + "_Supervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, prefix + "_ServiceSupervisorID");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, prefix + "_ServiceTechnicianID");
                        myJobsObject.RentalAdministrator = Common.getString(inputJsonObject, "RentalAdministrator");
                        myJobsObject.RentalAdministratorID = Common.getString(inputJsonObject, "RentalAdministratorID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, prefix + "_Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, prefix + "_BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, prefix + "_JobNumber").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.IsWarrantyRequired = Common.getString(inputJsonObject, "IsWarrantyRequired");
                        myJobsObject.IsConditionReportRequired = Common.getString(inputJsonObject, "IsConditionReportRequired");
                        myJobsObject.IsFinalInspectionRequired = Common.getString(inputJsonObject, "IsFinalInspectionRequired");
                        myJobsObject.IsRentalRequired = Common.getString(inputJsonObject, "IsRentalRequired");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.EstimatorName = Common.getString(inputJsonObject, "EstimateCompletedBy");
                        myJobsObject.EstimatorID = Common.getString(inputJsonObject, "EstimateCompletedByID");
                        myJobsObject.CSSRName = Common.getString(inputJsonObject, "CSSR");
                        myJobsObject.CSSRID = Common.getString(inputJsonObject, "CSSRID");
                        myJobsObject.isSentToSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToSup_OneTwoThree");
                        myJobsObject.isSentToRental_OneTwo = Common.getString(inputJsonObject, "isSentToRental_OneTwo");
                        myJobsObject.isSentToRental_FromSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToRental_FromSup_OneTwoThree");
                        myJobsObject.isEstimatorSubmission = Common.getString(inputJsonObject, "isEstimatorSubmission");
                        if (prefix.equalsIgnoreCase("JS")) {
                            myJobsObject.Technician = Common.getString(inputJsonObject, prefix + "_EmployeeName");
                            myJobsObject.SerialNumber = Common.getString(inputJsonObject, prefix + "_SerialNo");
                            myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                            myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                            myJobsObject.CustomerAccount = Common.getString(inputJsonObject, prefix + "_Customer_No");
                            myJobsObject.Customer = Common.getString(inputJsonObject, prefix + "_Customer");
                            myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                            myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                            myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                            myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "ReportCompletedBy");
                            myJobsObject.CustomerLocation = Common.getString(inputJsonObject, prefix + "_Location");
                            myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        }
                        // Creates <output>/<JobNo>/JS/<JobID>. backgroundPost writes the stamped
                        // JSON into this folder as <JobID>.txt.
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, prefix + "_JobNumber").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("SS")) {
                        // SS fills the same fields as JS but reads its job keys with "TF_"
                        // (TF_JobNumber, TF_Customer, and so on) rather than with its own prefix,
                        // while Form_Id still starts with "SS-". CustomerLocation comes from the
                        // plain CustomerLocation key.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "TF_JobNumber").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "TF_Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "TF_EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "TF_Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "TF_ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "TF_ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "TF_CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "TF_ModifiedDate");
                        // Same fallback as JS: when the JSON's Online_ModifiedDate is blank, the
                        // row takes TF_ModifiedDate.
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "TF_ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }
                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "TF_ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "TF_Supervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "TF_ServiceSupervisorID");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "TF_ServiceTechnicianID");
                        myJobsObject.RentalAdministrator = Common.getString(inputJsonObject, "RentalAdministrator");
                        myJobsObject.RentalAdministratorID = Common.getString(inputJsonObject, "RentalAdministratorID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "TF_Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "TF_BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "TF_JobNumber").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.IsWarrantyRequired = Common.getString(inputJsonObject, "IsWarrantyRequired");
                        myJobsObject.IsConditionReportRequired = Common.getString(inputJsonObject, "IsConditionReportRequired");
                        myJobsObject.IsFinalInspectionRequired = Common.getString(inputJsonObject, "IsFinalInspectionRequired");
                        myJobsObject.IsRentalRequired = Common.getString(inputJsonObject, "IsRentalRequired");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.EstimatorName = Common.getString(inputJsonObject, "EstimateCompletedBy");
                        myJobsObject.EstimatorID = Common.getString(inputJsonObject, "EstimateCompletedByID");
                        myJobsObject.CSSRName = Common.getString(inputJsonObject, "CSSR");
                        myJobsObject.CSSRID = Common.getString(inputJsonObject, "CSSRID");
                        myJobsObject.isSentToSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToSup_OneTwoThree");
                        myJobsObject.isSentToRental_OneTwo = Common.getString(inputJsonObject, "isSentToRental_OneTwo");
                        myJobsObject.isSentToRental_FromSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToRental_FromSup_OneTwoThree");
                        myJobsObject.isEstimatorSubmission = Common.getString(inputJsonObject, "isEstimatorSubmission");

                        myJobsObject.Technician = Common.getString(inputJsonObject, "TF_EmployeeName");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "TF_SerialNo");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "TF_Customer_No");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "TF_Customer");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "ReportCompletedBy");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "CustomerLocation");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        // The folder uses TF_JobNumber, and backgroundPost builds the file path
                        // from the same key.
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "TF_JobNumber").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("CR") || prefix.equalsIgnoreCase("PM") || prefix.equalsIgnoreCase("NM")
                            || prefix.equalsIgnoreCase("FI") || prefix.equalsIgnoreCase("RD") || prefix.equalsIgnoreCase("RR")) {

                        // CR, PM, NM, FI, RD and RR share unprefixed keys. This group reads
                        // SerialNo, CustomerNo, CustomerName, ContactNo, MachineLocation and
                        // Report_Completed_By. The DC, PF/PR/PT, MA/JP and MU branches use other
                        // names for some of these.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }
                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "ServiceSupervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "ServiceSupervisorID");
                        myJobsObject.Technician = Common.getString(inputJsonObject, "ServiceTechnician");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "ServiceTechnicianID");
                        myJobsObject.RentalAdministrator = Common.getString(inputJsonObject, "RentalAdministrator");
                        myJobsObject.RentalAdministratorID = Common.getString(inputJsonObject, "RentalAdministratorID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        // Form_Id uses the prefix exactly as passed, not upper-cased. For example,
                        // "pm" with JobNo "88" gives "pm-88".
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.IsWarrantyRequired = Common.getString(inputJsonObject, "IsWarrantyRequired");
                        myJobsObject.IsConditionReportRequired = Common.getString(inputJsonObject, "IsConditionReportRequired");
                        myJobsObject.IsFinalInspectionRequired = Common.getString(inputJsonObject, "IsFinalInspectionRequired");
                        myJobsObject.IsRentalRequired = Common.getString(inputJsonObject, "IsRentalRequired");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.EstimatorName = Common.getString(inputJsonObject, "EstimateCompletedBy");
                        myJobsObject.EstimatorID = Common.getString(inputJsonObject, "EstimateCompletedByID");
                        myJobsObject.CSSRName = Common.getString(inputJsonObject, "CSSR");
                        myJobsObject.CSSRID = Common.getString(inputJsonObject, "CSSRID");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "SerialNo");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "CustomerNo");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "CustomerName");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNo");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "MachineLocation");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "Report_Completed_By");
                        myJobsObject.isSentToSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToSup_OneTwoThree");
                        myJobsObject.isSentToRental_OneTwo = Common.getString(inputJsonObject, "isSentToRental_OneTwo");
                        myJobsObject.isSentToRental_FromSup_OneTwoThree = Common.getString(inputJsonObject, "isSentToRental_FromSup_OneTwoThree");
                        myJobsObject.isEstimatorSubmission = Common.getString(inputJsonObject, "isEstimatorSubmission");
                        // Creates <output>/<JobNo>/<prefix>/<JobID>, the folder the shared
                        // CR-to-MU write in backgroundPost targets.
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("DC")) {
                        // DC reads unprefixed keys like the CR group, but uses Customer,
                        // ContactNumber and Location in place of CustomerName, ContactNo and
                        // MachineLocation. It reads no rental, estimator, CSSR, required or
                        // sent-to keys.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }

                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "ServiceSupervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "ServiceSupervisorID");
                        myJobsObject.Technician = Common.getString(inputJsonObject, "ServiceTechnician");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "ServiceTechnicianID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "SerialNo");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "CustomerNo");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "Customer");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "Location");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "Report_Completed_By");
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("PF") || prefix.equalsIgnoreCase("PR") || prefix.equalsIgnoreCase("PT")) {
                        // PF, PR and PT read SerialNumber, CustomerAccount, Location and
                        // ReportCompletedBy. They add the sales admin, the three inspection and
                        // transport flags, the unloading branch and the business manager fields.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }
                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "ServiceSupervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "ServiceSupervisorID");
                        myJobsObject.Technician = Common.getString(inputJsonObject, "ServiceTechnician");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "ServiceTechnicianID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "SerialNumber");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "CustomerAccount");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "Customer");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "Location");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "ReportCompletedBy");
                        myJobsObject.SalesAdminID = Common.getString(inputJsonObject, "SalesAdminID");
                        myJobsObject.SalesAdminName = Common.getString(inputJsonObject, "SalesAdminName");
                        myJobsObject.IsReceivingInspection = Common.getString(inputJsonObject, "IsReceivingInspection");
                        myJobsObject.IsPDIFinalInspection = Common.getString(inputJsonObject, "IsPDIFinalInspection");
                        myJobsObject.IsTransportBooking = Common.getString(inputJsonObject, "IsTransportBooking");
                        myJobsObject.UnloadingPointBranchID = Common.getString(inputJsonObject, "UnloadingPointBranchID");
                        myJobsObject.BusinessManagerID = Common.getString(inputJsonObject, "BusinessManagerID");
                        myJobsObject.BusinessManagerName = Common.getString(inputJsonObject, "BusinessManagerName");
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("MA") || prefix.equalsIgnoreCase("JP")) {
                        // Uses the same keys as PF/PR/PT, except that UnloadingPointBranchID and
                        // the business manager fields are not read.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }

                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "ServiceSupervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "ServiceSupervisorID");
                        myJobsObject.Technician = Common.getString(inputJsonObject, "ServiceTechnician");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "ServiceTechnicianID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "SerialNumber");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "CustomerAccount");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "Customer");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "Location");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "ReportCompletedBy");
                        myJobsObject.SalesAdminID = Common.getString(inputJsonObject, "SalesAdminID");
                        myJobsObject.SalesAdminName = Common.getString(inputJsonObject, "SalesAdminName");
                        myJobsObject.IsReceivingInspection = Common.getString(inputJsonObject, "IsReceivingInspection");
                        myJobsObject.IsPDIFinalInspection = Common.getString(inputJsonObject, "IsPDIFinalInspection");
                        myJobsObject.IsTransportBooking = Common.getString(inputJsonObject, "IsTransportBooking");
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    } else if (prefix.equalsIgnoreCase("MU")) {
                        // MU has its own branch but reads exactly the keys MA and JP read.
                        myJobsObject.ShortName = Common.getString(inputJsonObject, "ShortName");
                        myJobsObject.JobID = Common.getString(inputJsonObject, "JobID");
                        myJobsObject.PINChassis = Common.getString(inputJsonObject, "PINChassis");
                        myJobsObject.JobNo = Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.Equipment = Common.getString(inputJsonObject, "Equipment");
                        myJobsObject.EquipmentID = Common.getString(inputJsonObject, "EquipmentID");
                        myJobsObject.Model = Common.getString(inputJsonObject, "Model");
                        myJobsObject.ModelID = Common.getString(inputJsonObject, "ModelID");
                        myJobsObject.ModelOther = Common.getString(inputJsonObject, "ModelOther");
                        myJobsObject.CreatedDate = Common.getString(inputJsonObject, "CreatedDate");
                        myJobsObject.ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        if (Common.getString(inputJsonObject, "Online_ModifiedDate").trim().equalsIgnoreCase("")) {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "ModifiedDate");
                        } else {
                            myJobsObject.Online_ModifiedDate = Common.getString(inputJsonObject, "Online_ModifiedDate");
                        }
                        myJobsObject.InspectionDate = Common.getString(inputJsonObject, "ModifiedDate");
                        myJobsObject.Supervisor = Common.getString(inputJsonObject, "ServiceSupervisor");
                        myJobsObject.ServiceSupervisorID = Common.getString(inputJsonObject, "ServiceSupervisorID");
                        myJobsObject.Technician = Common.getString(inputJsonObject, "ServiceTechnician");
                        myJobsObject.ServiceTechnicianID = Common.getString(inputJsonObject, "ServiceTechnicianID");
                        myJobsObject.ServiceType = Common.getString(inputJsonObject, "ServiceType");
                        myJobsObject.ServiceTypeID = Common.getString(inputJsonObject, "ServiceTypeID");
                        myJobsObject.Branch = Common.getString(inputJsonObject, "Branch");
                        myJobsObject.BranchID = Common.getString(inputJsonObject, "BranchID");
                        myJobsObject.StatusName = Common.getString(inputJsonObject, "StatusName");
                        myJobsObject.StatusID = Common.getString(inputJsonObject, "StatusID");
                        myJobsObject.Form_Id = prefix + "-" + Common.getString(inputJsonObject, "JobNo").trim();
                        myJobsObject.JobListID = Common.getString(inputJsonObject, "JobListID");
                        myJobsObject.AdHocJobNo = Common.getString(inputJsonObject, "AdHocJobNo");
                        myJobsObject.Subject = Common.getString(inputJsonObject, "Subject");
                        myJobsObject.SerialNumber = Common.getString(inputJsonObject, "SerialNumber");
                        myJobsObject.SMR = Common.getString(inputJsonObject, "SMR");
                        myJobsObject.EngineSerialNo = Common.getString(inputJsonObject, "EngineSerialNo");
                        myJobsObject.CustomerAccount = Common.getString(inputJsonObject, "CustomerAccount");
                        myJobsObject.Customer = Common.getString(inputJsonObject, "Customer");
                        myJobsObject.ContactName = Common.getString(inputJsonObject, "ContactName");
                        myJobsObject.ContactNumber = Common.getString(inputJsonObject, "ContactNumber");
                        myJobsObject.ContactEmail = Common.getString(inputJsonObject, "ContactEmail");
                        myJobsObject.CustomerLocation = Common.getString(inputJsonObject, "Location");
                        myJobsObject.BranchTechnicians = Common.getString(inputJsonObject, "ReportCompletedBy");
                        myJobsObject.SalesAdminID = Common.getString(inputJsonObject, "SalesAdminID");
                        myJobsObject.SalesAdminName = Common.getString(inputJsonObject, "SalesAdminName");
                        myJobsObject.IsReceivingInspection = Common.getString(inputJsonObject, "IsReceivingInspection");
                        myJobsObject.IsPDIFinalInspection = Common.getString(inputJsonObject, "IsPDIFinalInspection");
                        myJobsObject.IsTransportBooking = Common.getString(inputJsonObject, "IsTransportBooking");
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID);
                    }
                } catch (Throwable ex) {
                    // Only logged. A throw before listLoaded leaves myjobs.txt untouched. A throw
                    // after it still lets backgroundPost append the row as far as it was filled.
                    Log.e(TAG, "backgroundWork: " + ExceptionHandler.getExceptionString(ex));
                }
            }

            // Appends the new row after the kept rows and rewrites myjobs.txt. It then writes the
            // full form to the folder for the prefix. Typed prefixes write their Gson model. JS,
            // SS and the JobNo-keyed prefixes write inputJsonObject itself, including the stamped
            // ConnectionStatuswhenCreated and Platform.
            @Override
            public void backgroundPost() {
                try {
                    if (!listLoaded) {
                        Log.e(TAG, "backgroundPost: myjobs.txt left unchanged");
                        return;
                    }
                    Log.d(TAG, "backgroundWork: myJobsObject = " + gson.toJson(myJobsObject));
                    // Past the guard, the new row always goes last, so a re-saved job moves to the
                    // end of myjobs.txt.
                    myJobsResultArray.add(myJobsObject);
                    FileUtil.writeJsonFile(gson.toJson(myJobsResultArray), SdCardFilePaths.getFolderPathOutput(UserID) + "myjobs.txt");
                    if (prefix.equalsIgnoreCase("WT")) {
                        // Writes <WarrantyTSI folder>/<JobNo trimmed>/WT/<JobID>/<JobID>.txt into
                        // the folder created in backgroundWork.
                        FileUtil.writeJsonFile(gson.toJson(warrantyTSISummary), SdCardFilePaths.getFolderPathOutputWarrantyTSI(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("TI")) {
                        FileUtil.writeJsonFile(gson.toJson(tsiSummary), SdCardFilePaths.getFolderPathOutputTSI(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("MR")) {
                        FileUtil.writeJsonFile(gson.toJson(miningAutomationSummary), SdCardFilePaths.getFolderPathOutputMiningAutomation(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("PC")) {
                        FileUtil.writeJsonFile(gson.toJson(pmClinicFormVM), SdCardFilePaths.getFolderPathOutputPMClinic(UserID) + myJobsObject.JobNo.trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("reman-ret")) {
                        // The reman, attachment, DC-SS and ST forms are filed by ExternalFormId,
                        // with JobNo untrimmed and the prefix as passed. For example, JobNo "J1"
                        // and Id "f9" give .../J1/reman-ret/f9/f9.txt.
                        FileUtil.writeJsonFile(gson.toJson(remanReturnSummary), SdCardFilePaths.getFolderPathOutputRemanReturn(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("reman-inst")) {
                        FileUtil.writeJsonFile(gson.toJson(remanReturnSummary), SdCardFilePaths.getFolderPathOutputRemanInstallation(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("RA")) {
                        // RA and DA write the same model, each to its own base folder.
                        FileUtil.writeJsonFile(gson.toJson(attachmentReceiving), SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("DA")) {
                        FileUtil.writeJsonFile(gson.toJson(attachmentReceiving), SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("DC-SS")) {
                        FileUtil.writeJsonFile(gson.toJson(dcStartSafe), SdCardFilePaths.getFolderPathOutputDCStartSafe(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("TR")) {
                        // TR is filed by JobID rather than by an external id.
                        FileUtil.writeJsonFile(gson.toJson(technicalSupportRequest), SdCardFilePaths.getFolderPathOutputTSR(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("ST")) {
                        FileUtil.writeJsonFile(gson.toJson(stockMachine), SdCardFilePaths.getFolderPathOutputStockMachine(UserID) + myJobsObject.JobNo + "/" + prefix + "/" + myJobsObject.ExternalFormId + "/" + myJobsObject.ExternalFormId + ".txt");
                    } else if (prefix.equalsIgnoreCase("kmc-insp")) {

                        /* When the job has a new case id, the stored forms are moved to the new case folder */
                        InspectionFormResponse.Form inspectionFormObject = inspectionForm.Forms.get(0);
                        // The offset from Common.getTimeZoneOffset is set on the form just before
                        // the form is written below. It does not go into the myjobs.txt row.
                        inspectionFormObject.timeZoneOffset = Common.getTimeZoneOffset();
                        InspectionFormResponse.Job job = inspectionForm.Job;
                        // The move runs only while NewCaseId is set. Afterwards job.Id takes the
                        // new id and NewCaseId is cleared before job.txt is written.
                        if (!job.NewCaseId.trim().isEmpty()) {

                            /* move files to new folder */
                            String source = SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.Id;
                            // Both folders sit under the inspection form output folder and are
                            // named by case id: the source is the old job Id, the destination the
                            // new case id.
                            String destination = SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.NewCaseId;
                            File sourceFolder = new File(source);
                            // If the old case folder does not exist, there is nothing to move, and
                            // only the Id switch and the saves below run.
                            if (sourceFolder.exists()) {
                                File oldAuditTrail = new File(source + "/audittrail.txt");
                                File newAuditTrail = new File(destination + "/audittrail.txt");
                                // Collects the old folder's entries first and then those already
                                // in the destination, so the merged file keeps the old case's
                                // history ahead of the new one's. Example: 2 old entries and 3 new
                                // ones give 5, with the old pair first.
                                JSONArray auditTrailArray = new JSONArray();

                                /* Move audittrail files to new location (combine if necessary) */
                                if (oldAuditTrail.exists()) {
                                    JSONArray oldAuditTrailArray = FileUtil.readJsonFile(source + "/", "audittrail.txt");
                                    for (int i = 0; i < oldAuditTrailArray.length(); i++) {
                                        auditTrailArray.put(Common.getJsonObjectFromArray(oldAuditTrailArray, i));
                                    }
                                }
                                if (newAuditTrail.exists()) {
                                    JSONArray newAuditTrailArray = FileUtil.readJsonFile(destination + "/", "audittrail.txt");
                                    for (int i = 0; i < newAuditTrailArray.length(); i++) {
                                        auditTrailArray.put(Common.getJsonObjectFromArray(newAuditTrailArray, i));
                                    }
                                }
                                // Written only when at least one entry was found, so a case with
                                // no audit trail in either folder gets no empty file.
                                if (auditTrailArray.length() > 0) {
                                    FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.NewCaseId + "/audittrail.txt");
                                }

                                /* Move each item to new location */
                                for (File f : sourceFolder.listFiles()) {
                                    // Only subfolders that hold a <name>/<name>.txt form file are
                                    // moved. Plain files such as job.txt and audittrail.txt, and
                                    // folders without that file, stay in the source folder.
                                    if (!f.getName().isEmpty() && f.isDirectory()) {
                                        String fileLocation = source + "/" + f.getName();
                                        String filePath = fileLocation + "/" + f.getName() + ".txt";
                                        if (!new File(filePath).exists()) {
                                            continue;
                                        }
                                        /* Read the file and extract object */
                                        JSONArray fileArray = FileUtil.readJsonFile(source + "/" + f.getName() + "/", f.getName() + ".txt");
                                        // Only the first object in the file's array is read as the
                                        // form.
                                        JSONObject jsonObject = fileArray.getJSONObject(0);
                                        InspectionFormResponse.Form form = new Gson().fromJson(jsonObject.toString(), InspectionFormResponse.Form.class);
                                        // Switches the form's CaseId to the new case before it is
                                        // written back in place and moved, so the moved copy
                                        // already names its new case.
                                        form.CaseId = job.NewCaseId;

                                        /* rewrite the form with the new case id, then move its folder to the new case folder */
                                        FileUtil.writeJsonFile(gson.toJson(form), SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.Id + "/" + form.Id + "/" + form.Id + ".txt");
                                        // Moves <old case>/<form Id> under the new case folder,
                                        // carrying the rewrite just above with it. The paths use
                                        // form.Id from inside the file while the folder was found
                                        // by its name, so the two are expected to be equal.
                                        FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.Id + "/" + form.Id, SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.NewCaseId);
                                    }
                                }
                            }

                            /* Point the job at the new case id */
                            job.Id = job.NewCaseId;
                            // Cleared so that job.txt, written below, records a single case id.
                            job.NewCaseId = "";
                        }

                        /* Save the job and the form */
                        FileUtil.writeJsonFile(gson.toJson(job), SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.Id + "/job.txt");
                        // The job and its form are written under job.Id, which after a move is the
                        // new case. For example: .../NEW/job.txt and .../NEW/<form Id>/<form
                        // Id>.txt.
                        FileUtil.writeJsonFile(gson.toJson(inspectionFormObject), SdCardFilePaths.getFolderPathOutputInspectionForm(UserID) + job.Id + "/" + inspectionFormObject.Id + "/" + inspectionFormObject.Id + ".txt");
                    } else if (prefix.equalsIgnoreCase("JS")) {
                        // JS writes the stamped JSON itself into the folder that backgroundWork
                        // created from JS_JobNumber.
                        FileUtil.writeJsonFile(inputJsonObject.toString(), SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, prefix + "_JobNumber").trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("SS")) {
                        // SS builds its path from TF_JobNumber, as the folder creation in
                        // backgroundWork did.
                        FileUtil.writeJsonFile(inputJsonObject.toString(), SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "TF_JobNumber").trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    } else if (prefix.equalsIgnoreCase("CR") || prefix.equalsIgnoreCase("PM") || prefix.equalsIgnoreCase("NM")
                            || prefix.equalsIgnoreCase("FI") || prefix.equalsIgnoreCase("RD") || prefix.equalsIgnoreCase("RR")
                            || prefix.equalsIgnoreCase("DC") || prefix.equalsIgnoreCase("PF") || prefix.equalsIgnoreCase("PR") || prefix.equalsIgnoreCase("PT")
                            || prefix.equalsIgnoreCase("MA") || prefix.equalsIgnoreCase("JP") || prefix.equalsIgnoreCase("MU")) {
                        // The path uses the JSON's JobNo, trimmed, and the JobID read in
                        // backgroundWork, matching the folder created there.
                        FileUtil.writeJsonFile(inputJsonObject.toString(), SdCardFilePaths.getFolderPathOutput(UserID) + Common.getString(inputJsonObject, "JobNo").trim() + "/" + prefix + "/" + myJobsObject.JobID + "/" + myJobsObject.JobID + ".txt");
                    }

                } catch (Throwable ex) {
                    // The full input JSON is logged beside the error to show which form failed.
                    Log.e(TAG, "backgroundPost: inputJsonObject : " + inputJsonObject.toString());
                    Log.e(TAG, "backgroundPost: " + ExceptionHandler.getExceptionString(ex));
                }
            }
        });
    }

    /**
     * Saves one timesheet. It upserts the timesheet by ID into myTime.txt and writes it alone to
     * <output>/IndividualTimeSheets/<JobCase trimmed>/<ID>/<ID>.txt. It runs on a new plain Thread
     * rather than GlobalThread, and the whole body runs under TIME_SHEET_LOCK.
     */
    public static void saveTimeSheetJson(final String jsonObject, final String JobCase, final String ID, final String UserID) {
        new Thread(new Runnable() {
            // Each call creates its own Runnable, so these fields belong to one save and are never
            // shared between saves.
            ArrayList<MyTimeSheet.TimesheetModel> myTimeResultArray = new ArrayList<>();
            MyTimeSheet.TimesheetModel timesheetObject;
            ArrayList<MyTimeSheet.TimesheetModel> myTimeArray = new ArrayList<>();
            Gson gson = new Gson();

            @Override
            public void run() {
                // The lock is held from folder creation to the last write. No other timesheet save
                // can read myTime.txt while this one sits between its read and its write, so
                // neither save drops the other's entry.
                synchronized (TIME_SHEET_LOCK) {
                try {

                    // Create the directory
                    String folder = SdCardFilePaths.getFolderPathOutput(UserID) + "IndividualTimeSheets/" + JobCase.trim() + "/" + ID;
                    // The individual folder is created before parsing, so it exists even when the
                    // JSON below fails to parse.
                    FileUtil.createDirectoriesInSDCard(folder);

                    // Parsed before the list is read. Malformed JSON throws here, and neither file
                    // is written.
                    timesheetObject = gson.fromJson(jsonObject, MyTimeSheet.TimesheetModel.class);

                    String fileString = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(UserID), "myTime.txt").toString();


                    Type listType = new TypeToken<ArrayList<MyTimeSheet.TimesheetModel>>() {
                    }.getType();
                    // Existing rows come back as TimesheetModel objects through the TypeToken's
                    // generic type.
                    myTimeArray = gson.fromJson(fileString, listType);

                    // Keep every stored timesheet except the one being saved
                    if (!ID.trim().equalsIgnoreCase("") || !ID.trim().equalsIgnoreCase("undefined")) {
                        for (int i = 0; i < myTimeArray.size(); i++) {
                            // Keeps every stored row whose ID differs from the trimmed ID,
                            // ignoring case. Unlike the job filter, there is no blank-ID test, so
                            // rows with an empty ID are kept. Example: rows "a", "B" and "c" with
                            // ID " b " keep "a" and "c".
                            if (!myTimeArray.get(i).ID.equalsIgnoreCase(ID.trim())) {
                                myTimeResultArray.add(myTimeArray.get(i));
                                continue;
                            }
                        }
                    }

                    // The saved timesheet goes last, after the kept rows.
                    myTimeResultArray.add(timesheetObject);


                    try {
                        // Sleeps 500 ms while holding the lock, so each timesheet save takes at
                        // least half a second and any queued saves wait behind it.
                        Thread.sleep(500);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Save the modified objects
                    FileUtil.writeJsonFile(gson.toJson(myTimeResultArray), SdCardFilePaths.getFolderPathOutput(UserID) + "myTime.txt");

                    // Write the object to the individual timesheet path
                    FileUtil.writeJsonFile(gson.toJson(timesheetObject), folder + "/" + ID + ".txt");

                    Log.d(TAG, "saveTimeSheetJson: Successfully Saved");
                } catch (Throwable ex) {
                    // Failures are printed and logged. Leaving the synchronized block releases the
                    // lock for the next save in either case.
                    ex.printStackTrace();
                    Log.d(TAG, "saveTimeSheetJson: " + ExceptionHandler.getExceptionString(ex));
                }
                }
            }

        }).start();
    }

    /**
     * Writes the string to the given path on the calling thread, with no lock and no list update.
     * Any Throwable from writeJsonFile is printed and logged, never thrown to the caller.
     */
    public static void saveStringToFile(String jsonObject, String Path) {
        try {
            FileUtil.writeJsonFile(jsonObject, Path);
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.d(TAG, "save json : " + ExceptionHandler.getExceptionString(ex));
        }
    }

}
