/*
 * Covers the sign-in screen against a stub backend: password sign-in online, Microsoft sign-in,
 * offline sign-in from the encrypted stored-user file, the employee-number prompt, language
 * switching and logout. Tests act as a user through the helpers at the end (typing, tapping,
 * answering dialogs). Each then checks what the screen shows, the preferences, the calls the
 * server logged and the decrypted contents of logine.txt. Static state a test changes (the stub
 * email property, the default locale and Common.isAutoUpdate) is captured in fields and put back
 * by restore after each test.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.util.CryptLib;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.SdCardFilePaths;

import dev.samstevens.totp.code.DefaultCodeGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import stubserver.BackendServer;

/** Signing in (online, with Microsoft, offline), switching the language and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * The offline Azure test generates the current TOTP code from this secret and expects the app
     * to accept it.
     */
    private static final String OTP_SECRET = "KRSXG5CTMVRXEZLUKRSXG5CTMVRXEZLU";
    /**
     * JUnit builds a new instance for each test, so these fields hold the values from before that
     * test runs.
     */
    private final Locale locale = Locale.getDefault();
    private final boolean autoUpdate = Common.isAutoUpdate;

    @After
    public void restore() {
        System.clearProperty("msal.stub.email");
        Locale.setDefault(locale);
        Common.isAutoUpdate = autoUpdate;
    }

    @Test
    public void signInOnlineStoresTheUserAndOpensTheDashboard() throws Throwable {
        BackendServer server = AppRun.device();
        LoginActivity login = AppRun.launch();
        AppRun.signIn(login, "tech1", "Passw0rd!");

        assertTrue(login.isFinishing());
        assertTrue(new SharedPreferenceHandler(login).getIsUserLoggedIn());
        assertEquals("42", Common.getUserJsonObject(login).getString("UserID"));
        JSONObject stored = storedUser("42");
        // The password is stored encrypted with CryptLib and decrypts back to what was typed.
        assertEquals("Passw0rd!", new CryptLib().decodeAndDecrypt(stored.getString("password")));
        // The password must not appear in the logged login call.
        assertFalse(loginCall(server).contains("Passw0rd"));
        assertFalse(new File(SdCardFilePaths.SD_CARD_PATH, "login.txt").exists());
    }

    @Test
    public void oldLoginFlagOrTenVersionTapsInFrenchShowTheFields() throws Exception {
        BackendServer server = AppRun.device();
        server.setShowOldLogin(false);
        LoginActivity login = AppRun.launch();
        // Waits for the server to receive the old-login request before checking which fields show.
        AppRun.waitFor(() -> server.calls().stream().anyMatch(c -> c.contains("GetOldLoginData")));
        Thread.sleep(300); // the answer's way back to the screen
        AppRun.idle();
        View password = login.findViewById(R.id.et_login_password);
        // With the old-login flag off, the password field is hidden and the Microsoft button is
        // shown.
        assertEquals(View.GONE, password.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_btn_azure_login).getVisibility());

        // Ten version taps reveal nothing in English; after switching to French, ten taps show the
        // fields and ten more hide them again.
        tapVersion(login, 10);
        assertEquals(View.GONE, password.getVisibility());
        login.findViewById(R.id.tv_french).performClick();
        tapVersion(login, 10);
        assertEquals(View.VISIBLE, password.getVisibility());
        tapVersion(login, 10);
        assertEquals(View.GONE, password.getVisibility());
    }

    @Test
    public void wrongEmptyAndRemovedCredentialsGetTheirMessages() throws Throwable {
        BackendServer server = AppRun.device();
        // A stored user 44 whose login the server does not know.
        writeStoredUsers(new JSONArray().put(new JSONObject().put("UserID", "44").put("ADLogin", "gone")));
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> login.findViewById(R.id.et_login_username).isShown());

        type(login, "", "");
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_usernameError).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_passwordError).getVisibility());
        // loginCall returns "" when no login call was logged, so empty fields never reach the
        // server.
        assertEquals("", loginCall(server));

        type(login, "tech1", "wrong");
        awaitMessage(login.getString(R.string.msg_login_authenticate_error));

        type(login, "gone", "Gone#3");
        awaitMessage(login.getString(R.string.user_does_not_exist));
        // After the server reports the user missing, the stored list is empty, so user 44 was
        // removed.
        assertEquals(0, storedUsers().length());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyEmployeeNumberIsAskedForAndTheServerDecides() throws Throwable {
        BackendServer server = AppRun.device();
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> login.findViewById(R.id.et_login_username).isShown());
        type(login, "tech2", "Secret#2");
        // tech2 signs in without an employee number, so the app asks for one in a dialog.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_employee_number) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.tv_employee_numberError);

        submitEmployeeNumber(dialog, "");
        assertEquals(View.VISIBLE, error.getVisibility());
        submitEmployeeNumber(dialog, "1001");
        // Each wrong number keeps the dialog open with its own error: 1001 is taken and 9999 is
        // unknown.
        AppRun.waitFor(() -> login.getString(R.string.employee_number_already_exists).contentEquals(error.getText()));
        submitEmployeeNumber(dialog, "9999");
        AppRun.waitFor(() -> login.getString(R.string.employee_does_not_exist).contentEquals(error.getText()));
        assertFalse(login.isFinishing());

        submitEmployeeNumber(dialog, "1002");
        AppRun.open(login, DashboardActivity.class);
        // The accepted number is kept in the stored user 43 and in the server's second users
        // record.
        assertEquals("1002", storedUser("43").getString("EmployeeNo"));
        assertEquals("1002", server.records("users").get(1).getAsJsonObject().get("EmployeeNo").getAsString());
    }

    @Test
    public void signInWithMicrosoftGoesOnToLoginAsAzureUser() throws Throwable {
        BackendServer server = AppRun.device();
        server.setShowOldLogin(false);
        LoginActivity login = AppRun.launch();
        // Set before the tap; restore clears it after the test.
        System.setProperty("msal.stub.email", "adtech@field.example");
        tapMicrosoft(login);
        AppRun.open(login, DashboardActivity.class);

        assertTrue(loginCall(server).contains("loggedInWithAzure=true"));
        // The at sign of the email reaches the server URL-encoded as %40.
        assertTrue(loginCall(server).contains("userEmail=adtech%40field.example"));
        assertEquals("45", Common.getUserJsonObject(login).getString("UserID"));
        // A Microsoft user is stored without a password.
        assertFalse(storedUser("45").has("password"));
    }

    @Test
    public void offlineAStoredUserSignsInWithTheStoredPasswordOnly() throws Throwable {
        BackendServer server = AppRun.device();
        AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> login.findViewById(R.id.et_login_username).isShown());
        // The network stays up but the server stops answering, so only the stored password is
        // accepted.
        server.setOnline(false);

        type(login, "tech1", "Passw0rd?");
        awaitMessage(login.getString(R.string.msg_login_authenticate_error));
        AppRun.signIn(login, "tech1", "Passw0rd!");
    }

    @Test
    public void withoutNetworkTheStoredUsersDecideAndTheServerIsNotAsked() throws Throwable {
        BackendServer server = AppRun.device();
        LoginActivity first = AppRun.launch();
        AppRun.waitFor(() -> first.findViewById(R.id.et_login_username).isShown());
        // A user not yet stored cannot sign in without network, and no login call is made.
        NetworkInfo network = noNetwork(first);
        type(first, "tech1", "Passw0rd!");
        awaitMessage(first.getString(R.string.cannot_login_offline_mode));
        assertEquals("", loginCall(server));

        setNetwork(first, network);
        AppRun.signIn(first, "tech1", "Passw0rd!");
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> login.findViewById(R.id.et_login_username).isShown());
        noNetwork(login);
        AppRun.signIn(login, "tech1", "Passw0rd!");
        // The offline sign-in leaves the server untouched: one login call in total, from the
        // online sign-in.
        assertEquals(1, server.calls().stream().filter(c -> c.contains("/Login?")).count());
    }

    @Test
    public void offlineAnAzureUserPicksAStoredAccountAndOnlyItsTotpCodeLetsItIn() throws Throwable {
        BackendServer server = AppRun.device();
        server.setShowOldLogin(false);
        System.setProperty("msal.stub.email", "adtech@field.example");
        LoginActivity online = AppRun.launch();
        tapMicrosoft(online);
        AppRun.nextStarted(online, DashboardActivity.class);
        LoginActivity login = AppRun.launch();
        server.setOnline(false);
        // Both server and network are gone, so the Microsoft button has to list the stored
        // accounts.
        noNetwork(login);

        tapMicrosoft(login);
        RecyclerView users = ShadowDialog.getLatestDialog().findViewById(R.id.rv_user_list);
        // Under Robolectric a RecyclerView creates child views only after measure and layout; 400
        // by 400 is room for the one row.
        users.measure(0, 0);
        users.layout(0, 0, 400, 400);
        assertEquals(1, users.getChildCount());
        assertEquals("adtech@field.example", ((TextView) users.getChildAt(0).findViewById(R.id.tv_email)).getText().toString());
        users.getChildAt(0).performClick();

        Dialog otp = ShadowDialog.getLatestDialog();
        // The TOTP time step is the current epoch seconds divided by 30, i.e. milliseconds divided
        // by 30000.
        String code = new DefaultCodeGenerator().generate(OTP_SECRET, System.currentTimeMillis() / 30000);
        ((EditText) otp.findViewById(R.id.otp_view)).setText(code.equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.btn_employee_number_submit).performClick();
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tv_employee_numberError).getVisibility());
        assertFalse(login.isFinishing());

        ((EditText) otp.findViewById(R.id.otp_view)).setText(code);
        otp.findViewById(R.id.btn_employee_number_submit).performClick();
        AppRun.open(login, DashboardActivity.class);
    }

    @Test
    public void frenchChangesTheLoginTextsAndDialogsAndTheNextCallCarriesIt() throws Throwable {
        BackendServer server = AppRun.device();
        LoginActivity login = AppRun.launch();
        login.findViewById(R.id.tv_french).performClick();

        assertEquals("fr", LocaleHandler.getInstance(login).getCurrentLocale());
        assertEquals("Identifiant", text(login, R.id.tv_label_userIdOrEmail));
        assertEquals("Mot de passe", text(login, R.id.tv_label_password));
        assertEquals("Se connecter", text(login, R.id.btn_login_sign_in));
        assertEquals("Se connecter avec Microsoft", text(login, R.id.btn_azure_login));
        type(login, "tech1", "wrong");
        awaitMessage("Échec de l'authentification");

        login.findViewById(R.id.tv_english).performClick();
        assertEquals("User ID", text(login, R.id.tv_label_userIdOrEmail));
        type(login, "tech1", "wrong");
        awaitMessage("Login authentication failed");

        login.findViewById(R.id.tv_french).performClick();
        type(login, "tech2", "Secret#2");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_employee_number) != null);
        assertEquals("Valider", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_employee_number_submit)).getText().toString());
        // The last login call carries the selected language.
        assertTrue(loginCall(server).contains("language=fr"));
    }

    @Test
    public void logoutReturnsToTheSignInScreenSignedOut() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        AppRun.bridge(dashboard).logout();

        LoginActivity login = AppRun.open(dashboard, LoginActivity.class);
        assertTrue(dashboard.isFinishing());
        // Logout clears the logged-in flag.
        assertFalse(new SharedPreferenceHandler(login).getIsUserLoggedIn());
        AppRun.idle();
        // After idling, the sign-in screen is still open and has not finished.
        assertFalse(login.isFinishing());
    }

    // ---- what a person does and sees ----

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // Clicks sign-in and idles so the click's result is posted before the caller checks.
        login.findViewById(R.id.btn_login_sign_in).performClick();
        AppRun.idle();
    }

    private static void tapMicrosoft(LoginActivity login) {
        // Fails the test if the Microsoft button is hidden, instead of clicking a view the user
        // could not see.
        assertTrue(login.findViewById(R.id.ll_btn_azure_login).isShown());
        login.findViewById(R.id.ll_btn_azure_login).performClick();
        AppRun.idle();
    }

    private static void tapVersion(LoginActivity login, int times) {
        for (int i = 0; i < times; i++) {
            // Taps without idling in between, as a quick run of taps.
            login.findViewById(R.id.tv_app_version).performClick();
        }
    }

    private static void submitEmployeeNumber(Dialog dialog, String number) {
        ((EditText) dialog.findViewById(R.id.et_employee_number)).setText(number);
        dialog.findViewById(R.id.btn_employee_number_submit).performClick();
        AppRun.idle();
    }

    /** Waits for the message dialog with the text and closes it with OK. */
    private static void awaitMessage(String message) {
        AppRun.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be null or already dismissed; only a showing dialog whose
            // dialog_info matches counts.
            TextView info = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_info);
            return info != null && message.contentEquals(info.getText());
        });
        // Closing with OK matters: the isShowing check then stops a later wait for the same text
        // from matching this dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppRun.idle();
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** Takes the device's network away and returns the one it had. */
    private static NetworkInfo noNetwork(Context context) {
        // A null active network makes the device look offline.
        return setNetwork(context, null);
    }

    private static NetworkInfo setNetwork(Context context, NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so setNetwork can later put the previous network back.
        NetworkInfo had = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return had;
    }

    private static String loginCall(BackendServer server) {
        // Keeps the last logged login call, or "" when there was none.
        return server.calls().stream().filter(c -> c.contains("/Login?")).reduce("", (a, b) -> b);
    }

    private static JSONArray storedUsers() throws Throwable {
        File stored = new File(SdCardFilePaths.SD_CARD_PATH, "logine.txt");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // logine.txt holds the stored users encrypted with FileEncryption, which decrypts to a
        // UTF-8 JSON array.
        FileEncryption.decrypt(new FileInputStream(stored), plain);
        return new JSONArray(plain.toString("UTF-8"));
    }

    private static JSONObject storedUser(String userId) throws Throwable {
        JSONArray users = storedUsers();
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("UserID").equals(userId)) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("user " + userId + " not stored");
    }

    private static void writeStoredUsers(JSONArray users) throws Throwable {
        // Creates the folder so the FileOutputStream can create logine.txt.
        new File(SdCardFilePaths.SD_CARD_PATH).mkdirs();
        FileEncryption.encrypt(new ByteArrayInputStream(users.toString().getBytes("UTF-8")),
                new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
    }
}
