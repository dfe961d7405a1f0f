/*
 * Checks the bridge calls that leave the app: dialling or texting a customer, asking KOM Assist
 * for supervisor verification and getting its answer back, and starting the companion apps. Other
 * apps are faked by registering their activities and launcher filters with the shadow
 * PackageManager. Started intents are then read from the activity's shadow queue, and what the
 * user sees instead is read from Snackbar text and dialogs. Clearing the queue after sign-in and
 * turning on checkActivities set up the cases where an app is present or missing.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.kom_assist.SupervisorVerificationModel;
import com.lanmedex.sdp.kom_assist.SupervisorVerificationResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Calling or texting a customer, supervisor verification through KOM Assist, the companion apps. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsJobsTest {
    /**
     * Package of the KOM Assist app, used both for launching it and for the explicit verification
     * request.
     */
    private static final String KOM_ASSIST = "ardemo.kps.kom";
    private static final String KOM_MANUAL = DefaultValues.KOM_MANUAL_PACKAGE_NAME;
    private static final String UMS = DefaultValues.UMS_PACKAGE_NAME;

    @Test
    public void callOrTextACustomer() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // The number goes into a tel: URI on ACTION_DIAL, which opens the dialler and places no
        // call.
        AppRun.bridge(dashboard).callCustomer("0412345678");
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0412345678", dial.getDataString());

        // Texting uses ACTION_SENDTO with an smsto: URI for the same number.
        AppRun.bridge(dashboard).smsCustomer("0412345678");
        Intent sms = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0412345678", sms.getDataString());
    }

    @Test
    public void supervisorVerificationGoesToKomAssistAndItsAnswerReachesThePage() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // KOM Assist must be installed with its LoginActivity, because the verification request is
        // an explicit intent to that activity.
        install(dashboard, KOM_ASSIST, KOM_ASSIST + ".activities.LoginActivity");

        // The nine values describe the job, and the case id "C-77" comes back in the JSON request
        // model.
        AppRun.bridge(dashboard).invokeARAssist("42", "Tech One", "C-77", "10", "X200", "S100", "Quarry Co", "B1", "PC");
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(new ComponentName(KOM_ASSIST, KOM_ASSIST + ".activities.LoginActivity"), request.getComponent());
        SupervisorVerificationModel asked = new Gson().fromJson(
                request.getStringExtra("supervisor_verification_request_model"), SupervisorVerificationModel.class);
        assertEquals("C-77", asked.getCaseId());
        // The request asks for an answer, which arrives as the broadcast below.
        assertTrue(asked.isResponseRequired());

        // KOM Assist answers with the case it was given.
        SupervisorVerificationResponseModel answer = new SupervisorVerificationResponseModel();
        answer.setVerificationModel(asked);
        answer.setVerificationSuccessful(true);
        String json = new Gson().toJson(answer);
        // The reply comes as a broadcast limited to this app's own package, with the response
        // model as JSON.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("supervisor_verification_response")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("supervisor_verification_response_model", json));
        // The dashboard hands the answer to its page by running setSupervisorVerificationResponse
        // with the JSON as a quoted argument.
        String call = AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard);
        // The wrapper is cut off and each backslash escape is undone by the regex, so \" becomes
        // ", leaving exactly the JSON that was sent.
        assertEquals(json, call.substring("javascript: setSupervisorVerificationResponse('".length(), call.length() - "');".length())
                .replaceAll("\\\\(.)", "$1"));
    }

    @Test
    public void companionAppsStart() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        for (String app : new String[]{KOM_ASSIST, KOM_MANUAL, UMS}) {
            // Each app gets a launcher filter so a launch intent can be found for its package.
            install(dashboard, app, app + ".Main");
        }
        // Sign-in may have started activities of its own, so the queue is emptied before counting
        // what the three calls start.
        shadowOf(dashboard).clearNextStartedActivities();
        bridge.invokeARAssist();
        bridge.invokeKOMManual();
        bridge.invokeUMS();
        // Comparing sets checks that each app starts once in any order, whichever of component or
        // package the launch intent names.
        assertEquals(Set.of(KOM_ASSIST, KOM_MANUAL, UMS), startedPackages(dashboard));
    }

    /** Each companion app missing, and KOM Assist offline: the message the code shows instead. */
    @Test
    public void missingAppsOrNoNetworkAreShownNotStarted() {
        AppRun.device();
        // The dashboard is built without signing in, since these checks need only the bridge and
        // the window.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JavaScriptInterface bridge = AppRun.bridge(dashboard);

        // Without a launch intent KOM Manual, UMS and KOM Assist (with arguments) each show their
        // own not-installed string on screen.
        bridge.invokeKOMManual();
        assertShown(dashboard, R.string.kommanual_application_is_not_installed_on_your_device);
        bridge.invokeUMS();
        assertShown(dashboard, R.string.ums_application_is_not_installed_on_your_device);
        bridge.invokeARAssist("42", "Tech One", "C-77", "10", "X200", "S100", "Quarry Co", "B1", "PC");
        assertShown(dashboard, R.string.komassist_application_is_not_installed_on_your_device);
        // The call without arguments uses an AlertDialog with fixed text instead of a Snackbar, so
        // the dialog's message view is read.
        bridge.invokeARAssist();
        AppRun.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("AR Assist application is not installed on your device.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With KOM Assist installed but no active network, opening it shows the server-connection
        // message and does not start it.
        install(dashboard, KOM_ASSIST, KOM_ASSIST + ".activities.LoginActivity");
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.openKomAssistApp();
        assertShown(dashboard, R.string.unable_to_conect_server);
        assertFalse(startedPackages(dashboard).contains(KOM_ASSIST));
    }

    private static Set<String> startedPackages(Activity activity) {
        Set<String> packages = new HashSet<>();
        // Drains the shadow's queue of started intents; each call removes one, so a second call
        // finds none of these.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An explicit intent names the package in its component; an intent with only a package
            // set is read from getPackage.
            packages.add(next.getComponent() == null ? next.getPackage() : next.getComponent().getPackageName());
        }
        return packages;
    }

    /** Another app on the device, with a launcher activity. */
    private static void install(Activity activity, String packageName, String activityName) {
        // The activity must be known to the PackageManager before an intent filter can be attached
        // to it.
        ComponentName main = new ComponentName(packageName, activityName);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The message is on screen (a Snackbar's text). */
    private static void assertShown(Activity activity, int message) {
        // The Snackbar is posted on the main looper, so it is idled before the view tree is
        // searched.
        AppRun.idle();
        String text = activity.getString(message);
        // The expected text is also the failure message, so a failed check names the missing
        // string.
        assertTrue(text, texts(activity.getWindow().getDecorView()).contains(text));
    }

    private static List<String> texts(View view) {
        // Collects text depth-first from the window's views, TextViews only; other leaf views add
        // nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
