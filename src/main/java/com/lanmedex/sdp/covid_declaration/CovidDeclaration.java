/*
 * Runs a once-a-day symptom declaration for the signed-in user and records the answers in a local
 * JSON file. showCovidDeclarationDialog compares a per-user preference holding the last
 * declaration date with today's date. Only when the two differ does it ask the server through
 * CovidDeclarationApiHandler, and a non-"true" Status or a request error sends the
 * ACTION_COVID_19_DIALOG local broadcast. showCovid19Dialog turns the symptom answer into a
 * declaration of "false" or "true" and opens showQuestionAfterCovid19Dialog, whose yes or no
 * answer becomes Onsite. addDeclarationInFile then appends one record to COVIDDeclaration.txt and
 * stores today's date in the preference, which stops the server check until the formatted date
 * changes.
 */
package com.lanmedex.sdp.covid_declaration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CovidDeclaration {

    /**
     * Action of the local broadcast sent when the server does not confirm a declaration for the
     * day; receivers register for it through LocalBroadcastManager.
     */
    public static final String ACTION_COVID_19_DIALOG = "action_covid_19_dialog";
    private static final String TAG = "CovidDeclaration";
    /**
     * Timestamp pattern stored in each record. The once-a-day check compares only the date-only
     * pattern below, so several declarations on one day leave the same preference value.
     */
    private static final String DATE_TIME_FORMAT_FOR_COVID = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_FOR_COVID = "yyyy-MM-dd";
    /**
     * Written here, and read, trimmed or deleted by CovidDeclarationApiHandler after an upload.
     */
    public static final String FILE_NAME_COVID_DECLARATION = "COVIDDeclaration.txt";

    private static void sendShowCovid19DialogBroadcast(Context context) {
        Intent intent = new Intent(ACTION_COVID_19_DIALOG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the whole file, appends one record and writes the whole list back. userID is not
     * stored in the record and is used only for the preference key. setCovidDeclaration runs after
     * the write, so any failure leaves today unmarked and the next check asks the server again.
     */
    private void addDeclarationInFile(final Context mContext, String displayName
            , String employeeNumber, String adLogin, String declaration, String userID
            , String onsite) {

        try {
            JSONArray covidDeclarations = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH,
                    FILE_NAME_COVID_DECLARATION);

            Gson gson = new Gson();

            // Gson maps each JSON object onto CovidModel by field name, so the keys in the file
            // are NetworkID, DisplayName, EmployeeNumber, Declaration, Timestamp and Onsite.
            ArrayList<CovidModel> coleccion = gson.fromJson(covidDeclarations.toString(),
                    new TypeToken<ArrayList<CovidModel>>() {
                    }.getType());

            CovidModel covidModel = new CovidModel();
            covidModel.NetworkID = adLogin;
            covidModel.DisplayName = displayName;
            covidModel.EmployeeNumber = employeeNumber;
            covidModel.Declaration = declaration;
            covidModel.Timestamp = getUTCdatetimeAsString(DATE_TIME_FORMAT_FOR_COVID);
            covidModel.Onsite = onsite;
            coleccion.add(covidModel);

            String covidModelString = gson.toJson(coleccion,
                    new TypeToken<ArrayList<CovidModel>>() {
                    }.getType());

            FileUtil.writeJsonFile(covidModelString,
                    SdCardFilePaths.SD_CARD_PATH + FILE_NAME_COVID_DECLARATION);

            setCovidDeclaration(mContext, userID);


        } catch (Throwable throwable) {
            Log.e(TAG, "addDeclarationInFile: ", throwable);
        }
    }

    /**
     * Formats the current time in whatever time zone the instance from
     * Common.getSimpleDateFormatInstance carries; with DATE_FORMAT_FOR_COVID the result has the
     * yyyy-MM-dd shape used for the preference value.
     */
    private String getUTCdatetimeAsString(String dateFormat) {
        final SimpleDateFormat sdf = Common.getSimpleDateFormatInstance(dateFormat);
        final String utcTime = sdf.format(System.currentTimeMillis());
        return utcTime;
    }

    /**
     * Returns the shown dialog, or null if building it failed; setCancelable(false) means the user
     * can leave only through one of the two buttons.
     */
    public Dialog showCovid19Dialog(final Context mContext) {
        Dialog covidDialog = null;
        try {
            covidDialog = new Dialog(mContext);
            covidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            covidDialog.setContentView(R.layout.covid_dialog);

            JSONObject loginUser = Common.getUserJsonObject(mContext);

            final String adLogin = Common.getString(loginUser, "ADLogin");
            final String displayName = Common.getString(loginUser, "FirstName") + " " +
                    Common.getString(loginUser, "LastName");
            final String employeeNumber = Common.getString(loginUser, "EmployeeNo");
            final String userID = Common.getString(loginUser, "UserID");

            final Dialog dialog = covidDialog;
            dialog.setCancelable(false);

            // The symptoms button maps to declaration "false" and the other button maps to "true".
            covidDialog.findViewById(R.id.one_or_more_of_these_symptoms_in_me).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The follow-up dialog opens before this one is dismissed, and both
                            // use the user fields read once when this dialog was built.
                            showQuestionAfterCovid19Dialog(mContext, displayName, employeeNumber
                                    , adLogin, "false", userID);
                            dialog.dismiss();
                        }
                    });

            covidDialog.findViewById(R.id.declare_none_of_these_symptoms_in_me).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showQuestionAfterCovid19Dialog(mContext, displayName, employeeNumber
                                    , adLogin, "true", userID);

                            dialog.dismiss();
                        }
                    });

            covidDialog.show();
        } catch (Throwable throwable) {
            Log.e(TAG, "showCovid19Dialog: ", throwable);
            return null;
        }

        return covidDialog;
    }

    /**
     * Skips the server call when the stored date equals today's; an empty stored value, meaning
     * this user has not declared yet, never matches.
     */
    public void showCovidDeclarationDialog(final Context mContext, final String userID
            , final String employeeNumber) {
        try {

            Log.d(TAG, "showCovidDeclarationDialog: getCovidDeclaration: " + getCovidDeclaration(mContext, userID));
            Log.d(TAG, "showCovidDeclarationDialog: getUTCdatetimeAsString: " +
                    getUTCdatetimeAsString(DATE_FORMAT_FOR_COVID));

            String declaredToday = getCovidDeclaration(mContext, userID);
            if (!declaredToday.equalsIgnoreCase(getUTCdatetimeAsString(DATE_FORMAT_FOR_COVID))) {
                CovidDeclarationApiHandler covidDeclarationApiHandler = new CovidDeclarationApiHandler();
                // CovidDeclarationApiHandler delivers both callbacks on the main looper, so the
                // broadcast is sent from the main thread.
                covidDeclarationApiHandler.setOnDownloadResponse(new CovidDeclarationApiHandler.OnDownloadResponse() {
                    @Override
                    public void downloadComplete(final JSONObject response) {

                        String status = Common.getString(response, "Status");

                        // Any Status other than "true", compared ignoring case, leads to the
                        // broadcast.
                        if (!status.equalsIgnoreCase("true")) {
                            sendShowCovid19DialogBroadcast(mContext);
                        }

                    }

                    @Override
                    public void errorOccurred() {
                        sendShowCovid19DialogBroadcast(mContext);
                    }
                });

                Log.d(TAG, "showCovidDeclarationDialog: employeeNumber: " + employeeNumber);
                covidDeclarationApiHandler.downloadCovidDeclaration(employeeNumber);
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "showCovidDeclarationDialog: ", throwable);
        }
    }

    /**
     * Same non-cancelable pattern: both buttons write a record and mark today, and they differ
     * only in the Onsite value, "true" or "false".
     */
    public Dialog showQuestionAfterCovid19Dialog(final Context mContext, final String displayName,
                                                 final String employeeNumber, final String adLogin,
                                                 final String declaration, final String userID) {
        Dialog covidDialog = null;
        try {
            covidDialog = new Dialog(mContext);
            covidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            covidDialog.setContentView(R.layout.question_dialog_after_covid_popup);

            final Dialog dialog = covidDialog;
            dialog.setCancelable(false);

            TextView dialog_info = (TextView) covidDialog.findViewById(R.id.dialog_info);

            dialog_info.setText(mContext.getResources().getString(
                    R.string.will_you_be_travelling_to_branch_workshop_at_any_time_today));

            covidDialog.findViewById(R.id.btn_dialog_yes).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            addDeclarationInFile(mContext, displayName, employeeNumber, adLogin
                                    , declaration, userID, "true");

                            // The extra information dialog appears only after a symptoms answer
                            // (declaration "false"), whichever onsite answer was given.
                            if (declaration.equalsIgnoreCase("false")) {
                                Common.showCustomDialog(mContext,
                                        mContext.getResources().getString(R.string.Information_Title),
                                        mContext.getResources().getString(
                                                R.string.your_regional_hse_manager_will_be_advised_and_contact_you_shortly));
                            }

                            dialog.dismiss();
                        }
                    });


            covidDialog.findViewById(R.id.btn_dialog_no).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            addDeclarationInFile(mContext, displayName, employeeNumber
                                    , adLogin, declaration, userID, "false");

                            if (declaration.equalsIgnoreCase("false")) {
                                Common.showCustomDialog(mContext,
                                        mContext.getResources().getString(R.string.Information_Title),
                                        mContext.getResources().getString(
                                                R.string.your_regional_hse_manager_will_be_advised_and_contact_you_shortly));
                            }

                            dialog.dismiss();
                        }
                    });

            covidDialog.show();
        } catch (Throwable throwable) {
            Log.e(TAG, "showCovid19Dialog: ", throwable);
            return null;
        }

        return covidDialog;

    }

    /**
     * The key is "declaredToday_" plus userID, so each user on the device keeps a separate date.
     */
    private void setCovidDeclaration(final Context context, final String userID) {
        PreferenceUtils pref = PreferenceUtils.getDefaultInstance(context);
        pref.putString("declaredToday_" + userID,
                getUTCdatetimeAsString(DATE_FORMAT_FOR_COVID));
    }

    /**
     * Returns "" when this user has never declared.
     */
    private String getCovidDeclaration(final Context context, final String userID) {
        PreferenceUtils pref = PreferenceUtils.getDefaultInstance(context);
        String lastSessionId = pref.getString("declaredToday_" + userID,
                "");
        return lastSessionId;
    }

    /**
     * Field names double as the JSON keys of COVIDDeclaration.txt, so renaming a field changes the
     * stored and uploaded format.
     */
    private class CovidModel {
        public String NetworkID = "";
        public String DisplayName = "";
        public String EmployeeNumber = "";
        public String Declaration = "";
        public String Timestamp = "";
        public String Onsite = "";
    }
}
