/*
 * Downloads the sync user's Kowa form registrations, stages each one as JSON files in a per-user
 * temp output folder, then moves them into the root folder and writes a list of summaries.
 * getUserKowaForms runs the whole sequence: it clears and recreates the temp folder, fetches and
 * parses the list, writes each form's JSON and any audit-trail file, and collects a KowaSummary
 * per form. onRecursiveDocsDownloadComplete then moves the files, writes kowaSummaries.txt and
 * calls the EndDownloadKowaForms callback, which must be set beforehand. Progress and errors reach
 * the UI through broadcasts. Any exception routes to abortDownloadingTask, and the callback is
 * then not called.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.DebugLog;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.kowa.KowaRegistration;
import com.lanmedex.sdp.Models.kowa.KowaSummary;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadKowaForms {

	private static final String  TAG = DownloadKowaForms.class.getSimpleName();

	public static boolean isDownloadingCanceled = false;
	private boolean isErrorOccurredWhileDownloading;
	private List<KowaRegistration> serverKowaFormsList;
	private Context mContext;

	private String mSyncUserId;
	/**
	 * Index of the form being processed; stays -1 until a non-empty list is parsed, so the catch
	 * block can tell whether a specific form failed.
	 */
	private int currentIndexMyDocs = -1;

	private EndDownloadKowaForms endDownloadKowaForms;
	
	/**
	 * Summaries gathered in the download loop and serialised as a whole into kowaSummaries.txt.
	 */
	private ArrayList<KowaSummary> tempKowaFormsArray;

	public interface EndDownloadKowaForms {
		void endDownload();
	}

	/**
	 * The UserID from the login response is used both in the request URL and in every per-user
	 * folder path.
	 */
	public DownloadKowaForms(Context context,JSONObject loginResponse) {
		super();
		this.mContext = context;
		mSyncUserId = Common.getString(loginResponse, "UserID");
		tempKowaFormsArray = new ArrayList<>();
		isErrorOccurredWhileDownloading = false;
	}

	public void setEndDownloadKowaForms(EndDownloadKowaForms endDownloadKowaForms) {
		this.endDownloadKowaForms = endDownloadKowaForms;
	}

	/**
	 * Runs synchronously on the calling thread, including the Thread.sleep pauses, and ends either
	 * in onRecursiveDocsDownloadComplete or in abortDownloadingTask.
	 */
	public void getUserKowaForms(){

		BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.checking_for_docs_updates), mContext.getString(R.string.downloadingDocuments),true,"checking_job_update","09/15");

		// A failure while deleting the old temp folder is only logged, so the download continues
		// with whatever is left.
		try {
			//Delete Temp Folder
			FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(mSyncUserId)));
			Thread.sleep(10);


		} catch (Throwable e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadDocuments:74 : "+ExceptionHandler.getExceptionString(e));
			e.printStackTrace();
		}

		//create New Temp Folder
		if (new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(mSyncUserId)  + "/" + SdCardFilePaths.getFolderNameOutput(mSyncUserId)).exists() == false) {
			try {
				FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(mSyncUserId)  + "/" + SdCardFilePaths.getFolderNameOutput(mSyncUserId));
				Thread.sleep(10);
			} catch (Throwable e) {
				SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadDocuments:83 : "+ExceptionHandler.getExceptionString(e));
				e.printStackTrace();
			}
		}

		String response;
		// The endpoint is the base URL with the user id appended directly.
		NetworkRequest networkRequest = new NetworkRequest(DefaultValues.URL_GET_USER_KOWA_FORMS + mSyncUserId);
		try {
			response = networkRequest.execute();

			// A null or empty response aborts the sync so the error is shown and the sync ends.
			if(response != null && !response.equalsIgnoreCase("")){

				Log.d(TAG, "downloadInductionFiles: response: "+response);

				BroadcastUtils.sendUpdateDialogMessageBroadcast(mContext, mContext.getString(R.string.verifying_docs_to_be_synchronized),true,"verifing_jobs","10/15");

				// The TypeToken keeps the generic element type, so Gson builds a list of
				// KowaRegistration rather than untyped maps.
				Type type = new TypeToken<ArrayList<KowaRegistration>>() {}.getType();
				serverKowaFormsList =  new Gson().fromJson(response, type);

				// An empty list still takes the completion path, so files are moved and
				// kowaSummaries.txt is written as an empty array.
				if(serverKowaFormsList.size() > 0){
					currentIndexMyDocs = 0;
					for (int i = 0; i < serverKowaFormsList.size(); i++) {
						currentIndexMyDocs = i;
						//To show proper error message
						KowaRegistration job = serverKowaFormsList.get(i);
						KowaSummary jobRoute = getKowaSummary(job);

						String progressString = mContext.getString(R.string.downloading_doc) + "<br>" + "<b>" + job.externalId + "</b>";
						// Progress is sent as the list size plus the zero-based index; for 5 forms
						// the last update carries 5 and 4.
						BroadcastUtils.sendProgressUpdateBroadcast(mContext, job.externalId, progressString,serverKowaFormsList.size(),i,true,"downloading_job","11/15");


						// The folder is keyed by jobNumber, so forms with the same jobNumber write
						// into one folder.
						FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(mSyncUserId) + "IndividualKowa/" + job.jobNumber + "/" );

						//write main JSON File in each folder
						FileUtil.writeJsonFile(new Gson().toJson(job), SdCardFilePaths.getFolderPathOutputTemp(mSyncUserId) + "IndividualKowa/" + job.jobNumber + "/" +  job.externalId + ".txt");


						//make audit trail file and add if any inside folder
						if(job.auditTrails != null && !job.auditTrails.isEmpty())
							addAuditTrail(job.jobNumber,job.auditTrails, job.shortName, job.formType);

						// A summary is added only after its files are written, so a failure on
						// form i keeps it out of the list.
						tempKowaFormsArray.add(jobRoute);

					}

					onRecursiveDocsDownloadComplete();

				}else {
					onRecursiveDocsDownloadComplete();
				}
			}else {
				abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor), "Empty response for Kowa forms");
			}
		} catch (Throwable e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line Download Kowa Forms:135 : "+ExceptionHandler.getExceptionString(e));
			e.printStackTrace();
			String logMessage;
			// For a failure on the third form, the index is 2 and the log reads "Error in : 2 "
			// followed by that form's externalId; at -1 the failure came earlier (request or
			// parsing) and only the exception text is logged.
			if(currentIndexMyDocs > -1){
				logMessage = "Error in : "+currentIndexMyDocs+" "+serverKowaFormsList.get(currentIndexMyDocs).externalId + ExceptionHandler.getExceptionString(e);
			}else
				logMessage = ExceptionHandler.getExceptionString(e);
			abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e),logMessage );

		}


	}

	/**
	 * Method to save Audit trails data..
	 *
	 * @param auditTrails auditTrails arrayList
	 */

	private void addAuditTrail(String jobNumber, ArrayList<KowaRegistration.AuditTrail> auditTrails, String shortName, String FormType) {

		// Builds one JSON object per trail and writes them all to audittrail.txt. JobID is fixed
		// to "0" and New_Offline to "false" as strings, and the form-level fields come from the
		// caller. Exceptions are swallowed, so an audit-trail failure does not abort the form
		// download.
		JSONArray auditTrailArray = new JSONArray();
		KowaRegistration.AuditTrail auditTrail;
		try {
			for (int i = 0; i < auditTrails.size(); i++) {
				auditTrail = new KowaRegistration.AuditTrail();
				auditTrail = auditTrails.get(i);
				JSONObject auditTrailObject = new JSONObject();

				auditTrailObject.put("JobID","0");
				auditTrailObject.put("ExternalId",auditTrail.ExternalId);
				auditTrailObject.put("FormType",FormType);
				auditTrailObject.put("ShortName",shortName);
				auditTrailObject.put("JobNumber",jobNumber);
				auditTrailObject.put("Activity",auditTrail.Activity);
				auditTrailObject.put("PrimaryName",auditTrail.PrimaryName);
				auditTrailObject.put("CreatedDate",auditTrail.CreatedDate);
				auditTrailObject.put("Comment",auditTrail.Comment);
				auditTrailObject.put("SecondaryName",auditTrail.SecondaryName);
				auditTrailObject.put("PrimaryUserID",auditTrail.PrimaryUserID);
				auditTrailObject.put("SecondaryUserID",auditTrail.SecondaryUserID);
				auditTrailObject.put("PrimaryUserMobileNo",auditTrail.PrimaryUserMobileNo);
				auditTrailObject.put("SecondaryUserMobileNo",auditTrail.SecondaryUserMobileNo);
				auditTrailObject.put("New_Offline","false");
				auditTrailArray.put(auditTrailObject);
			}

			FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(mSyncUserId) + "IndividualKowa/" + jobNumber + "/" + "audittrail.txt");

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the listing fields of a downloaded form. isUploaded is forced to true, and model is
	 * taken from modelName.
	 */
	private KowaSummary getKowaSummary(KowaRegistration job) {

		KowaSummary kowaSummary = new KowaSummary();
		kowaSummary.externalId = job.externalId;
		kowaSummary.jobNumber = job.jobNumber;
		kowaSummary.oldJobNumber = job.oldJobNumber;
		kowaSummary.shortName = job.shortName;
		kowaSummary.formType = job.formType;
		kowaSummary.createdDate = job.createdDate;
		kowaSummary.createdById = job.createdById;
		kowaSummary.createdBy = job.createdBy;
		kowaSummary.modifiedDate = job.modifiedDate;
		kowaSummary.modifiedById = job.modifiedById;
		kowaSummary.modifiedBy = job.modifiedBy;
		kowaSummary.isUploaded = true;

		kowaSummary.isLinked = job.isLinked;

		kowaSummary.customer = job.customer;
		kowaSummary.customerId = job.customerId;
		kowaSummary.site = job.site;
		kowaSummary.siteId = job.siteId;
		kowaSummary.unit = job.unit;
		kowaSummary.unitId = job.unitId;
		kowaSummary.make = job.make;
		kowaSummary.model = job.modelName;
		kowaSummary.serialNumber = job.serialNumber;
		kowaSummary.sampleDate = job.sampleDate;
		kowaSummary.meterReading = job.meterReading;
		kowaSummary.workOrderNumber = job.workOrderNumber;
		kowaSummary.statusId = job.statusId;



		return kowaSummary;
	}


	/**
	 * Exceptions propagate to getUserKowaForms' catch and become an abort. The files are moved
	 * before the summary is written, and the summary goes to the output path, not the temp path.
	 */
	private void onRecursiveDocsDownloadComplete() throws Throwable {

		BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.updating_docs_please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process),"", "updating_jobs","12/15");

		//Move Jobs To Root Folder
		FileUtil.moveJobsToRoot(mSyncUserId);

		FileUtil.writeJsonFile(new Gson().toJson(tempKowaFormsArray), SdCardFilePaths.getFolderPathOutput(mSyncUserId)  + "kowaSummaries.txt");

		endDownloadKowaForms.endDownload();
	}

	private void abortDownloadingTask(String userDialogMessage, String logMessage) {
		try {
			DebugLog.log(Thread.currentThread().getStackTrace()[2], "userDialogMessage: "+userDialogMessage+" logMessage: "+logMessage);
			// Clears the syncing flag so the rest of the app sees the sync as no longer running.
			PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
			isErrorOccurredWhileDownloading = true;

			BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
			// An empty user message only skips the error dialog; the progress dialog is dismissed
			// either way.
			if(!userDialogMessage.equalsIgnoreCase("")){
				BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error),userDialogMessage);
			}
		}
		catch (Throwable e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadKowaForms:341 : "+ExceptionHandler.getExceptionString(e));
			BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
			e.printStackTrace();
		} finally {
			// Runs even if the try body throws, so the sync-completed and error-log broadcasts are
			// always sent on abort.
			BroadcastUtils.sendSyncCompletedBroadcast(mContext);
			BroadcastUtils.sendLogErrorBroadcast(mContext, logMessage);
		}

	}
}
