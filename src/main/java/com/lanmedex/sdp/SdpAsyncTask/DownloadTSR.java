/*
 * Downloads one technical support request for a given job, rewrites its identifiers and status
 * from the local job record, and stores it with its attachments and audit trail under the user's
 * temp output folder. downloadJobs builds the query URL, runs the request and parses the JSON,
 * then hands over to saveJobsToDevice. That method checks the case folder, creates case/TR/number,
 * lets getRequiredJsonObject download photos, documents and the sign-off image, writes the JSON
 * file and merges audit trails. Failures go to the ErrorListener and success to
 * OnTSRDownloadComplete, so both must be set before downloadJobs because neither call checks for
 * null.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.technicalSupportRequest.TechnicalSupportRequest;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTSR {
	private Context mContext;
	private Gson mGson;
	private String syncUserId;
	private ErrorListener mErrorListener;
	private String TAG = DownloadTSR.class.getSimpleName();
	private OnTSRDownloadComplete mTSRDownloadComplete;
	private DownloadFileOrImage mDownloadFileOrImage;

	public DownloadTSR(Context context, String syncUserId) {
		this.syncUserId = syncUserId;
		this.mGson = new Gson();
		this.mContext = context;
		// One downloader instance serves every photo, document and signature this object fetches.
		this.mDownloadFileOrImage = new DownloadFileOrImage(mContext);
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.mErrorListener = errorListener;
	}

	public void setTSRDownloadComplete(OnTSRDownloadComplete listener) {
		mTSRDownloadComplete = listener;
	}

	/**
	 * Runs on the calling thread and reports only through the listeners. A timeout gets the
	 * localized timeout message, and any other throwable, including one thrown while saving, is
	 * reported with its exception string.
	 */
	public void downloadJobs(String saveToPath, MyJobs job) {
		try {
			String userID = syncUserId;
			// FormID, ExternalJobID, UserID, time zone offset and current locale are appended as
			// query parameters.
			String url = "https://tsr-service.example/api/tsr/download?" +
					"FormID=" + job.Form_Id + "&&ExternalJobID=" + job.ExternalJobID + "&&UserID=" + userID
					+ "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();

			Log.d(TAG, "TSR downloadJobs: "+url);

			SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job\n");
			SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + url + "\n\n");

			String serverResponse = new NetworkRequest(url).execute();
			if (serverResponse != null) {
				// Gson yields null for an empty body, which ends up reported as "Empty data"
				// rather than as an exception.
				TechnicalSupportRequest tsr = mGson.fromJson(serverResponse, TechnicalSupportRequest.class);
				if (tsr != null) {
					saveJobsToDevice(tsr, job);
				} else {
					mErrorListener.onErrorOccurred("Failed", "Empty data");
				}
			} else {
				mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
			}
		} catch (SocketTimeoutException e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSR:85 : "+ ExceptionHandler.getExceptionString(e));
			mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
		} catch (Throwable e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSR:88 : "+ ExceptionHandler.getExceptionString(e));
			mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e),e.toString());
		}
	}

	private void saveJobsToDevice(TechnicalSupportRequest tsr, MyJobs job) throws Throwable {
		// The server's jobId moves to externalJobId and the local JobID replaces it, so folder and
		// file names use the local id; for example, server "5012" with local "TR-7" gives
		// externalJobId "5012" and the folder .../TR/TR-7.
		tsr.externalJobId = tsr.jobId;
		tsr.jobId = job.JobID;
		String caseFolder = tsr.caseNumber;
		String tsrNumber = tsr.jobId.trim();
		String requestsFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/";
		// A case number that resolves outside the request folder, such as "../other", throws an
		// IOException, which downloadJobs reports through its catch.
		if (!isInsideFolder(requestsFolder, requestsFolder + caseFolder)) {
			throw new IOException("Invalid case number: " + caseFolder);
		}
		FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/TR/" + tsrNumber);
		tsr.statusName = job.StatusName;
		tsr.technicianName = job.Technician;
		// Copies the server's modified date as it stood at download time.
		tsr.onlineModifiedDate = tsr.modifiedDate;

		tsr.technicianName = job.Technician;
		tsr.technicianId = job.ServiceTechnicianID;
		tsr.supervisorName = job.Supervisor;
		tsr.supervisorId = job.ServiceSupervisorID;
		job.ShortName = "TR";
		// This call must come before the write, because it downloads the attachments and rewrites
		// their url fields to local file names.
		String tsrJsonObject = getRequiredJsonObject(tsr);
		FileUtil.writeJsonFile(tsrJsonObject, SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/TR/" + tsrNumber + "/" + tsrNumber + ".txt");
		if (tsr.auditTrails != null) {
			addAuditTrail(caseFolder, tsrNumber, tsr.auditTrails);
		}
		// Reached only after the JSON file is written; audit trail failures are swallowed inside
		// addAuditTrail, so they never block completion.
		mTSRDownloadComplete.onDownloadComplete(job);
	}

	/**
	 * Each photo with a non-empty url is saved as picture_<index> in the photos folder. The index
	 * counts every photo, including skipped ones, so a second photo with an empty url leaves
	 * picture_1 unused. A url that fails both attempts keeps its remote value. photos must be
	 * non-null here.
	 */
	private String getRequiredJsonObject(TechnicalSupportRequest tsr) throws Throwable {
		String caseFolder = tsr.caseNumber;
		String tsrNumber = tsr.jobId;
		int index = 0;
		for (TechnicalSupportRequest.Photo item : tsr.photos) {
			String url = item.url;
			String fileName = "picture_" + index;
			if (!(url == null || url.isEmpty())) {
				// Relative paths get the request-files host prefixed, while media-store urls are
				// used as given.
				if (!url.startsWith("https://media-store.example"))
					url = "https://request-files.example" + url;
				String savePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/TR/" + tsrNumber + "/photos";
				boolean status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
				if (status) {
					item.url = fileName + ".png";
				} else {
					url = url.replace("http://", "https://");
					status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
					if (status)
						item.url = fileName + ".png";
				}
			}
			index++;
		}

		// Documents are optional, and entries without a fileName are skipped entirely.
		if (tsr.documents != null) {
			for (TechnicalSupportRequest.TsrDocument item : tsr.documents) {
				if (item.fileName != null) {
					String url = "https://request-files.example" + item.url;
					Log.d(TAG, "getRequiredJsonObject: url: "+url);
					String savePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/TR/" + tsrNumber + "/docs";
					String fileName = item.fileName;
					// A document whose name resolves outside the docs folder, for example
					// "../x.pdf", is skipped without downloading.
					if (!isInsideFolder(savePath, savePath + "/" + fileName)) {
						continue;
					}
					boolean status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
					if (status) {
						// Unlike photos, the stored url is the fileName unchanged, with no ".png"
						// added.
						item.url = fileName;
					} else {
						url = url.replace("http://", "https://");
						status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
						if (status)
							item.url = fileName;
					}


				}
			}
		}

		// The sign-off image is saved beside the photos, and its url is rewritten only when a
		// download succeeds.
		if (tsr.signOff != null && tsr.signOff.imageUrl != null && !tsr.signOff.imageUrl.isEmpty()) {
			String url = tsr.signOff.imageUrl;
			String fileName = "signature_" + 0;
			if (!url.startsWith("https://media-store.example"))
				url = "https://request-files.example" + url;

			String savePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/TR/" + tsrNumber + "/photos";
			boolean status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
			if (status) {
				tsr.signOff.imageUrl = fileName + ".png";
			} else {
				url = url.replace("http://", "https://");
				status = mDownloadFileOrImage.downloadFile(url, savePath, fileName);
				if (status) {
					tsr.signOff.imageUrl = fileName + ".png";
				}
			}
		}
		// Serialized after the rewrites, so the stored JSON points at the local copies wherever a
		// download succeeded.
		return mGson.toJson(tsr);
	}

	/**
	 * Rebuilds the case's audit trail file from locally created, not-yet-uploaded entries of other
	 * jobs plus the server's TR entries for this request.
	 */
	private void addAuditTrail(String caseFolder, String tsrNumber, ArrayList<TechnicalSupportRequest.AuditTrail> auditTrails) {
		JSONArray allAuditTrails = new JSONArray();
		JSONArray serverAuditTrails = new JSONArray();

		try {
			File auditTrailsFile = new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/audittrail.txt");
			// The temp-folder file takes priority; otherwise the case file under the TSR output
			// folder is read, and if neither exists the merge starts from an empty list.
			if (auditTrailsFile.exists()) {
				//check in temp folder if already exists
				serverAuditTrails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/", "audittrail.txt");

			} else {
				auditTrailsFile = new File(SdCardFilePaths.getFolderPathOutputTSR(syncUserId) + caseFolder + "/", "audittrail.txt");
				if (auditTrailsFile.exists()) {
					serverAuditTrails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSR(syncUserId) + caseFolder + "/", "audittrail.txt");
				}
			}

			for (int i = 0; i < serverAuditTrails.length(); i++) {
				//Keep only local trails that are not yet uploaded.
				JSONObject item = serverAuditTrails.getJSONObject(i);

				//a new, not yet uploaded item of another job is kept; the rest comes from the server
				if (Common.getString(item, "New_Offline").equalsIgnoreCase("true") && Common.getString(item, "NewRecord").equalsIgnoreCase("true")) {
					if (!Common.getString(item, "JobID").equalsIgnoreCase(tsrNumber))
						allAuditTrails.put(item);
				}
			}
			for (int i = 0; i < auditTrails.size(); i++) {
				TechnicalSupportRequest.AuditTrail item = auditTrails.get(i);
				JSONObject jsonObject = new JSONObject();
				// Only server entries whose formId begins with "TR" are kept, and each is marked
				// "false"/"false" so the filter above will not treat it as a new offline record on
				// a later merge. formId must be non-null.
				if (item.formId.trim().startsWith("TR")) {
					jsonObject.put("FormId", item.formId);
					jsonObject.put("JobID", item.jobID);
					jsonObject.put("Activity", item.activity);
					jsonObject.put("PrimaryName", item.primaryName);
					jsonObject.put("CreatedDate", item.createdDate);
					jsonObject.put("Comment", item.comment);
					jsonObject.put("SecondaryName", item.secondaryName);
					jsonObject.put("PrimaryUserID", item.primaryUserID);
					jsonObject.put("SecondaryUserID", item.secondaryUserID);
					jsonObject.put("PrimaryUserMobileNo", item.primaryUserMobileNo);
					jsonObject.put("SecondaryUserMobileNo", item.secondaryUserMobileNo);
					jsonObject.put("New_Offline", "false");
					jsonObject.put("NewRecord", "false");
					allAuditTrails.put(jsonObject);
				}
			}
			// The merged list is always written to the temp folder, even when it was read from the
			// TSR output folder.
			FileUtil.writeJsonFile(allAuditTrails.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/" + caseFolder + "/audittrail.txt");
		} catch (Throwable e) {
			SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSR:209 : "+ ExceptionHandler.getExceptionString(e));
			e.printStackTrace();
		}
	}

	private static boolean isInsideFolder(String baseFolder, String path) throws IOException {
		String base = new File(baseFolder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// A separator is appended so that a sibling such as
		// .../IndividualTechnicalSupportRequestOld/a fails a check against
		// .../IndividualTechnicalSupportRequest, and a path equal to the base itself, as with an
		// empty name, also returns false.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public interface OnTSRDownloadComplete {
		void onDownloadComplete(MyJobs job);
	}
}
