/*
 * Drives the login screen: it authenticates a user online with a server GET request, or offline
 * against an encrypted local users file, and offers a directory sign-in that can fall back to
 * choosing a cached user and checking a time-based one-time code. onCreate wires the views, asks
 * the server whether to show the username/password form, loads banner slides, starts the
 * background animation, schedules sync, and then runs the permission flow before copying assets. A
 * successful online login may first require an employee number; addUserEntry then rewrites the
 * encrypted users file, and navigateToDashboard stores the credentials and opens the dashboard.
 * The fields userName, userPassword, eUserPassword, userEmail and tempLoginUser carry state
 * between click handlers, network callbacks and file helpers. The single pDialog spinner is shown
 * and dismissed from many of these paths.
 */
package com.lanmedex.sdp.Activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.ImageSlider.SliderItemModel;
import com.lanmedex.sdp.ImageSlider.SliderPagerAdapter;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.CopyFiles;
import com.lanmedex.sdp.SdpAsyncTask.ServerUpdateAvailable;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.azure.AzureLoginHelper;
import com.lanmedex.sdp.azure.ServerLoginAuthentications;
import com.lanmedex.sdp.azure.util.OfflineUsersHandler;
import com.lanmedex.sdp.interfaces.ApiResponseListener;
import com.lanmedex.sdp.interfaces.CustomDialogActionListener;
import com.lanmedex.sdp.interfaces.OfflineUserListener;
import com.lanmedex.sdp.notifications.NotificationUtil;
import com.lanmedex.sdp.receivers.DownloadApkCompleteReceiver;
import com.lanmedex.sdp.receivers.DownloadApkReceiver;
import com.lanmedex.sdp.services.ClearFromRecentService;
import com.lanmedex.sdp.util.Constants;
import com.lanmedex.sdp.util.CryptLib;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.time.SystemTimeProvider;

import in.aabhasjindal.otptextview.OtpTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps view references and login state in fields, because most work finishes in
 * callbacks (Volley listeners, dialog buttons, AsyncTask phases, broadcast receivers) that read
 * and write the same fields rather than passing values along.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LOGIN_INSIDE";
    private EditText etLoginUserName, etLoginUserPassword, etEmployeeNumber;
    private TextView btnLoginSignIn, btnAzureLogin, tvLoginUserNameError, tvEmployeeNumberError, tvLoginPasswordError, tvAppVersion, tvEnglish, tvFrench, tvKmc, tvKal, tvLabelAppName, tvLabelUserIdOrEmail, tvLabelPassword;
    private ViewPager sliderPager;
    private TabLayout tabLayout;
    private ValueAnimator animator;
    private ProgressDialog pDialog;
    /**
     * Holds this activity itself, assigned in onCreate before showOldLogin and getBannerData use
     * it for network checks and request queues.
     */
    private AppCompatActivity mContext;
    private SharedPreferenceHandler sharedPreferenceHandler;
    private CopyFiles copyFiles;
    private Dialog dialog;
    private AzureLoginHelper azureLoginHelper;
    private LinearLayout layoutKmcKal;
    /**
     * Caches the first object of Settings.txt. updateKmcKal loads it lazily and keeps it once
     * loaded, so later locale switches reuse it without reading the file again.
     */
    private JSONObject settingJsonObject;
    private static final int REQUEST_CODE_CHECK_SETTINGS = 2122;
    /**
     * Passed to every requestPermissions call and matched in onRequestPermissionsResult; any other
     * request code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;

    /**
     * Handles a launch from a notification. When the starting intent has a "message_url" extra, it
     * marks the user logged in, forwards the url to the dashboard, finishes this screen and
     * returns true, so navigateToDashboard does not start a second dashboard. If the extra is
     * absent or anything throws, it returns false and the caller opens the dashboard the normal
     * way.
     */
    private boolean hasMessageNotificationExtra(Intent startingIntent) {
        try {
            if (startingIntent.hasExtra("message_url")) {
                String url = startingIntent.getStringExtra("message_url");
                sharedPreferenceHandler.setUserLoggedIn(true);

                Intent dashIntent = new Intent(mContext, DashboardActivity.class);
                dashIntent.putExtra("message_url", url);
                // The static flag is set before startActivity so the dashboard can see that it was
                // opened from login.
                DefaultValues.isFromLogin = true;
                startActivity(dashIntent);
                finish();
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set by the first back press and cleared by a handler 2000 ms later; a second press while it
     * is still true lets the activity exit.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: the locale is applied before setContentView so the inflated
        // strings use it, mContext is set before the network helpers run, and initializeValues
        // creates pDialog and the CopyFiles helper that copyFiles() needs at the end of the
        // permission flow.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Replaces the process-wide default uncaught-exception handler, so crashes anywhere in the
        // app from now on go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(LoginActivity.this));

        startService(new Intent(getBaseContext(), ClearFromRecentService.class));
        LocaleHandler.getInstance(this).updateLocale();
        setContentView(R.layout.activity_login_n);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;

        // These download receivers stay registered for the whole life of the activity and are
        // removed in onDestroy, unlike the sync receivers, which are tied to onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDownloadApkReceiver,
                new IntentFilter("download_apk"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDownloadApkCompleteReceiver,
                new IntentFilter("download_apk_complete"));
        initializeViews();
        showOldLogin();
        getBannerData();
        initializeValues();
        startBackgroundInitializer();
        autoSyncSchedule();
        azureLoginHelper = new AzureLoginHelper(this);

        NotificationUtil.initiateBatchNotificationServiceProcess(this);

        // From API 23 the storage and camera permissions must be granted at runtime, so asset
        // copying waits until the permission flow finishes; older devices copy at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRuntimePermissions();
        } else {
            copyFiles();
        }
    }

    /**
     * Tap counter for the version label, read and reset by incrementCount and by the label's click
     * handler.
     */
    int count = 0;

    /**
     * Each call adds one tap. When count reaches 10 (10 > 9), the username field, password field
     * and sign-in button flip together between GONE and VISIBLE, based on the password field's
     * current visibility, and the counter restarts at 0, so every tenth tap toggles the form. The
     * field labels are not touched here.
     */
    private void incrementCount() {
        count++;

        if (count > 9) {
            if (etLoginUserPassword.getVisibility() == View.GONE) {
                etLoginUserName.setVisibility(View.VISIBLE);
                etLoginUserPassword.setVisibility(View.VISIBLE);
                btnLoginSignIn.setVisibility(View.VISIBLE);
            } else {
                etLoginUserName.setVisibility(View.GONE);
                etLoginUserPassword.setVisibility(View.GONE);
                btnLoginSignIn.setVisibility(View.GONE);
            }

            count = 0;
        }
    }

    /**
     * Runs only when a network is available. It GETs a flag and, if Data.isShowOldLogin is true,
     * reveals the username/password labels, fields and button, hides the directory sign-in button
     * and changes the main background colour. A false or missing flag, a JSON error or a failed
     * request leaves the inflated layout unchanged.
     */
    private void showOldLogin() {
        if (Common.isNetworkConnected(mContext)) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    DefaultValues.URL_GET_SHOW_LOGIN,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);

                                boolean isShowOldLogin = Common.getBoolean(Common.getJsonObject(object, "Data"), "isShowOldLogin");

                                if (isShowOldLogin) {
                                    tvLabelUserIdOrEmail.setVisibility(View.VISIBLE);
                                    tvLabelPassword.setVisibility(View.VISIBLE);
                                    etLoginUserName.setVisibility(View.VISIBLE);
                                    etLoginUserPassword.setVisibility(View.VISIBLE);
                                    btnLoginSignIn.setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_btn_azure_login).setVisibility(View.GONE);
                                    findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#80ffffff"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.getLocalizedMessage());
                }
            });

            // Uses the shared queue from Common. Volley delivers the listener on the main thread,
            // which is why the callback can change views directly.
            RequestQueue requestQueue = Common.getRequestQueue(mContext);
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Group that holds the banner pager and its tab indicator. It is hidden when offline, and
     * showSlider shows it only when the response holds at least one banner.
     */
    Group sliderView;

    /**
     * Binds the slider views first, because they are needed both for hiding the group when offline
     * and later by showSlider. Online, it requests the banners and passes the response on only
     * when "status" equals "success", ignoring case.
     */
    private void getBannerData() {
        sliderView = (Group) findViewById(R.id.slider_view);
        sliderPager = (ViewPager) findViewById(R.id.my_pager);
        tabLayout = (TabLayout) findViewById(R.id.my_tablayout);

        if (Common.isNetworkConnected(mContext)) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    DefaultValues.URL_GET_BANNERS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);

                                if (Common.getString(object, "status").equalsIgnoreCase("success")) {
                                    showSlider(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.getLocalizedMessage());
                }
            });

            RequestQueue requestQueue = Common.getRequestQueue(mContext);
            requestQueue.add(stringRequest);
        } else {
            sliderView.setVisibility(View.GONE);
        }


        try {
            URL url = new URL(",https://service.portal.example/APPSERV//Content/assets/global/img/loading-spinner-blue.gif");
            Log.d(TAG, "getBannerData: " + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d(TAG, "getBannerData: " + e.getLocalizedMessage());
        }

    }

    /**
     * isKmc follows which domain toggle is bold. isEnglish is true while English is selected;
     * during that time version-label taps reset the counter instead of counting, so the hidden
     * form toggle works only while French is chosen.
     */
    boolean isKmc = false;
    boolean isEnglish = false;

    /**
     * Filled by showSlider and read by SliderTimerTask to find the last page before wrapping back
     * to the first.
     */
    List<SliderItemModel> bannerList = new ArrayList<>();

    /**
     * Runs the auto-advance task. It is cancelled before a new one is created and again in
     * onDestroy.
     */
    private Timer timer;

    /**
     * Builds one slide for each element of DB_Banner. Each slide's image is ImageUrl prefixed with
     * the storage host, and its tap target is BannerUrl. For example, three banners give pages 0,
     * 1 and 2. An empty array leaves the group in whatever visibility it already had.
     */
    private void showSlider(JSONObject object) {
        JSONArray jArrayBannerData = Common.getJsonArray(object, "DB_Banner");
        if (jArrayBannerData.length() > 0) {
            sliderView.setVisibility(View.VISIBLE);

            for (int i = 0; i < jArrayBannerData.length(); i++) {
                JSONObject jsonObject = Common.getJsonObjectFromArray(jArrayBannerData, i);

                String imageUrl = "https://storage.portal.example" + Common.getString(jsonObject, "ImageUrl");
                String description = Common.getString(jsonObject, "BannerUrl");

                SliderItemModel sliderItemModel = new SliderItemModel(imageUrl, "", description);
                bannerList.add(sliderItemModel);
            }

            SliderPagerAdapter adapter = new SliderPagerAdapter(mContext, bannerList, url -> {
                Log.d(TAG, "showSlider: " + url);

                // A blank BannerUrl means the banner has no link, so tapping it opens nothing.
                if (!url.trim().isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });

            sliderPager.setAdapter(adapter);

            // Cancelling any earlier timer before creating a new one means only one task advances
            // the pager.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first advance happens after 5000 ms and then every 8000 ms.
            timer.scheduleAtFixedRate(new SliderTimerTask(), 5000, 8000);
            boolean setupWithViewPagerAutoRefresh = true;
            // Passing true makes the tab dots refresh when the adapter's content changes.
            tabLayout.setupWithViewPager(sliderPager, setupWithViewPagerAutoRefresh);
        }
    }

    private void initializeViews() {
        etLoginUserName = findViewById(R.id.et_login_username);
        etLoginUserPassword = findViewById(R.id.et_login_password);
        tvAppVersion = findViewById(R.id.tv_app_version);
        btnLoginSignIn = findViewById(R.id.btn_login_sign_in);
        btnAzureLogin = findViewById(R.id.btn_azure_login);
        tvLoginUserNameError = findViewById(R.id.tv_login_usernameError);
        tvLoginPasswordError = findViewById(R.id.tv_login_passwordError);
        tvEnglish = findViewById(R.id.tv_english);
        tvFrench = findViewById(R.id.tv_french);
        layoutKmcKal = findViewById(R.id.kmc_kal_layout);
        tvKmc = findViewById(R.id.tv_kmc);
        tvKal = findViewById(R.id.tv_kal);
        tvLabelAppName = findViewById(R.id.tv_label_appName);
        tvLabelUserIdOrEmail = findViewById(R.id.tv_label_userIdOrEmail);
        tvLabelPassword = findViewById(R.id.tv_label_password);

        // Taps count toward the hidden form toggle only while French is selected; in English every
        // tap sets the counter back to 0.
        tvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnglish) {
                    incrementCount();
                } else {
                    count = 0;
                }


                Log.d(TAG, "onClick: " + count);

            }
        });


        hideKeyboard();
        // The trimmed inputs go into the shared userName and userPassword fields before
        // validation, because verifylogin, both login tasks and navigateToDashboard read these
        // fields instead of taking parameters.
        btnLoginSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hideKeyboard();

                    userName = etLoginUserName.getText().toString().trim();
                    userPassword = etLoginUserPassword.getText().toString().trim();
                    if (validateCredentials()) {
                        verifylogin();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.ll_btn_azure_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                loginAzureActiveDirectory();
            }
        });

        // The language handlers store the locale and then call updateLabels, because the layout is
        // not inflated again and the visible strings would otherwise stay in the old language.
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnglish = true;

                LocaleHandler.getInstance(mContext).setCurrentLocale("en");
                tvEnglish.setTypeface(null, Typeface.BOLD);
                tvFrench.setTypeface(null, Typeface.NORMAL);
                updateLabels();
            }
        });

        tvFrench.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnglish = false;
                LocaleHandler.getInstance(mContext).setCurrentLocale("fr");
                tvEnglish.setTypeface(null, Typeface.NORMAL);
                tvFrench.setTypeface(null, Typeface.BOLD);
                updateLabels();
            }
        });

        // The chosen domain is stored under "userDomain"; updateKmcKal reads it back to restore
        // the bold state, and getUserDomain reads it when building login requests.
        tvKal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKmc = false;

                tvKmc.setTypeface(null, Typeface.NORMAL);
                tvKal.setTypeface(null, Typeface.BOLD);

                PreferenceUtils.getDefaultInstance(LoginActivity.this).putString("userDomain", Constants.UserDomain.KAL.toString());
            }
        });

        tvKmc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKmc = true;

                tvKmc.setTypeface(null, Typeface.BOLD);
                tvKal.setTypeface(null, Typeface.NORMAL);

                PreferenceUtils.getDefaultInstance(LoginActivity.this).putString("userDomain", Constants.UserDomain.KMC.toString());
            }
        });
    }

    /**
     * tempLoginUser is reset here. The username and password fields are prefilled from the values
     * navigateToDashboard saved at the last successful login, with the cursor placed at the end of
     * the username.
     */
    private void initializeValues() {
        tempLoginUser = new JSONObject();
        sharedPreferenceHandler = new SharedPreferenceHandler(mContext);
        etLoginUserName.setText(sharedPreferenceHandler.getUserNamePassword(false));
        etLoginUserPassword.setText(sharedPreferenceHandler.getUserNamePassword(true));
        etLoginUserName.setSelection(etLoginUserName.getText().length());
        tvAppVersion.setText(sharedPreferenceHandler.getApplicationVersion());
        Common.needBackgroundSyncing = true;

        String lastsetlanguage = LocaleHandler.getInstance(mContext).getCurrentLocale();
        // An empty stored locale counts as English, and so does any value other than "fr".
        if (lastsetlanguage.isEmpty()) {
            lastsetlanguage = "en";
        }

        if (lastsetlanguage.equalsIgnoreCase("fr")) {
            isEnglish = false;
            tvFrench.setTypeface(null, Typeface.BOLD);
        } else {
            isEnglish = true;
            tvEnglish.setTypeface(null, Typeface.BOLD);
        }

        // A non-blank folder read from the settings file replaces SERVER_FOLDER before
        // setAllSettings runs, so that call sees the override.
        String ServerFolderpath = DefaultValues.getSettingsFromFile();

        if (ServerFolderpath != null && !ServerFolderpath.trim().isEmpty()) {
            Log.d(TAG, "initializeValues: settings: " + ServerFolderpath);
            DefaultValues.SERVER_FOLDER = ServerFolderpath;
        }
        DefaultValues.setAllSettings();

        // Not cancelable, so the user cannot dismiss the spinner during copying or authentication;
        // each flow must dismiss it itself.
        pDialog = new ProgressDialog(mContext);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);


        copyFiles = new CopyFiles(mContext);
        // When CopyFiles reports that extraction finished, loadloginPage dismisses the spinner and
        // refreshes the domain toggles from the newly copied settings.
        copyFiles.setEndCopyFiles(new CopyFiles.EndCopyFiles() {
            @Override
            public void endCopyFilesSuccessfully() {
                loadloginPage();
            }
        });
    }

    /**
     * Reloads every visible label from resources after a locale change, then refreshes the domain
     * labels, which come from the settings file for the current locale.
     */
    private void updateLabels() {
        try {
            tvLabelAppName.setText(getResources().getString(R.string.app_name));
            tvLabelUserIdOrEmail.setText(getResources().getString(R.string.user_id));
            tvLoginUserNameError.setText(getResources().getString(R.string.username_is_required));
            tvLabelPassword.setText(getResources().getString(R.string.password));
            tvLoginPasswordError.setText(getResources().getString(R.string.password_is_required));
            btnLoginSignIn.setText(getResources().getString(R.string.sign_in));
            btnAzureLogin.setText(getResources().getString(R.string.login_with_microsoft));

            updateKmcKal();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The domain labels use the keys "kal_" and "kmc_" followed by the current locale; for locale
     * "fr" they are "kal_fr" and "kmc_fr". An empty value falls back to the string resource. The
     * bold toggle is then restored from the stored "userDomain", which defaults to KAL.
     */
    private void updateKmcKal() {
        try {
            if (settingJsonObject == null) {
                JSONArray settings = new JSONArray();
                settings = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_SCRIPTS, "Settings.txt");
                // An empty or unreadable settings array leaves settingJsonObject null, so the next
                // call tries to read the file again.
                if (settings.length() > 0) {
                    settingJsonObject = settings.getJSONObject(0);
                }
            }

            if (settingJsonObject != null) {
                String currentLocale = LocaleHandler.getInstance(mContext).getCurrentLocale();

                String kalView = Common.getString(settingJsonObject, "kal_" + currentLocale);
                String kmcView = Common.getString(settingJsonObject, "kmc_" + currentLocale);
                if ((Common.getString(settingJsonObject, "isShowKmcKal").equalsIgnoreCase("true"))) {
                    layoutKmcKal.setVisibility(View.GONE);
                } else {
                    layoutKmcKal.setVisibility(View.GONE);
                }

                tvKal.setText(kalView.isEmpty() ? getResources().getString(R.string.kal) : kalView);
                tvKmc.setText(kmcView.isEmpty() ? getResources().getString(R.string.kmc) : kmcView);
            }

            String UserDomain = PreferenceUtils.getDefaultInstance(LoginActivity.this).getString("userDomain", Constants.UserDomain.KAL.toString());

            if (UserDomain.equalsIgnoreCase(Constants.UserDomain.KMC.toString())) {
                isKmc = true;
                tvKmc.setTypeface(null, Typeface.BOLD);
                tvKal.setTypeface(null, Typeface.NORMAL);
            } else {
                isKmc = false;
                tvKmc.setTypeface(null, Typeface.NORMAL);
                tvKal.setTypeface(null, Typeface.BOLD);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The stored domain preference is used only while the domain row is visible; otherwise KAL is
     * returned whatever was stored.
     */
    private String getUserDomain() {
        String UserDomain = "";
        if (layoutKmcKal.getVisibility() == View.VISIBLE) {
            UserDomain = PreferenceUtils.getDefaultInstance(mContext).getString("userDomain", Constants.UserDomain.KAL.toString());
        } else {
            UserDomain = Constants.UserDomain.KAL.toString();
        }

        Log.d(TAG, "getUserDomain: " + UserDomain);

        return UserDomain;
    }

    /*
     * initialize background animator
     * */
    private void startBackgroundInitializer() {
        // The first image moves from one width to zero over 90000 ms, then back again, forever.
        // The second image stays exactly one width to its left, so together they cover the screen.
        // For example, with width 1080 and progress 0.5 the first image is at 540 and the second
        // at -540.
        try {
            final ImageView backgroundOne = findViewById(R.id.background_one);
            final ImageView backgroundTwo = findViewById(R.id.background_two);
            // Both images use software layers before the animation starts.
            backgroundOne.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            backgroundTwo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(90000L);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    // The width is read on every frame, so frames before layout have width 0 and
                    // produce no movement until the views are measured.
                    float width = backgroundOne.getWidth();
                    float translationX = width * progress;
                    backgroundOne.setTranslationX(translationX);
                    backgroundTwo.setTranslationX(translationX - width);
                }
            });

            animator.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog is stored in the shared dialog field so verifyEmployeeNumber can dismiss it after
     * a success. The input and error views are kept in fields because verifyEmployeeNumberAgain
     * writes its error messages there. Touching outside the dialog does not close it.
     */
    private void showEmployeeNumberDialog() {
        try {
            dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.employee_number_dialog);
            dialog.setCanceledOnTouchOutside(false);

            etEmployeeNumber = dialog.findViewById(R.id.et_employee_number);
            tvEmployeeNumberError = dialog.findViewById(R.id.tv_employee_numberError);
            Button btnSubmitEmployeeNumber = dialog.findViewById(R.id.btn_employee_number_submit);

            btnSubmitEmployeeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String empNum = etEmployeeNumber.getText().toString().trim();
                    // Only a non-empty number reaches the server; an empty one shows the inline
                    // error without a request.
                    if (validateEmployeeNumber(empNum)) {

                        tvEmployeeNumberError.setVisibility(View.INVISIBLE);
                        etEmployeeNumber.setBackgroundResource(R.drawable.border_theme);
                        verifyEmployeeNumber(empNum);
                    } else {
                        tvEmployeeNumberError.setVisibility(View.VISIBLE);
                        etEmployeeNumber.setBackgroundResource(R.drawable.border_theme_error);
                    }
                }
            });

            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * isAutoUpdate is set to true before the online/offline choice. The offline task sets it back
     * to false in its onPreExecute, so its value ends up reflecting which path actually ran.
     */
    private void verifylogin() {
        try {
            Common.isAutoUpdate = true;

            if (Common.isNetworkConnected(mContext)) {
                checkOnlineLogin();
            } else {
                new OfflineLoginTask().execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * userName and userPassword hold the entered values, or "_" on the directory path.
     * eUserPassword is the encrypted, encoded password built by OnlineLoginTask and written by
     * addUserEntry. userEmail is set by the directory sign-in callback.
     */
    private String userName = "";
    private String userPassword = "";
    private String eUserPassword = "";
    private String userEmail = "";

    /**
     * Returns 2 when the plain users file login.txt is absent, 1 when an entry matches, and 0 when
     * none matches or anything throws. A match needs all three: ADLogin equals the name after
     * trimming and ignoring case, the decrypted password equals the entered one exactly after
     * trimming, and Auth_Mechanism equals the domain ignoring case. The matching entry is saved as
     * "pref_user_object" for the session.
     */
    int verifyUser(String userName, String userPassword, String userDomain) {
        JSONArray users;
        JSONObject userData = new JSONObject();
        boolean userFound = false;

        try {
            if ((new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).exists()) {
                users = new JSONArray();
                users = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                // entries whose password cannot be decrypted are skipped
                String userDomainSettings = "";
                for (int i = 0; i < users.length(); i++) {
                    String pass = "";
                    try {
                        pass = new CryptLib().decodeAndDecrypt(users.getJSONObject(i).getString("password"));
                        userDomainSettings = Common.getString(users.getJSONObject(i), "Auth_Mechanism").trim();

                        // Entries without an Auth_Mechanism count as KAL users, so they match only
                        // when the KAL domain is selected.
                        if (userDomainSettings.isEmpty()) {
                            userDomainSettings = Constants.UserDomain.KAL.toString();
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                        continue;
                    }

                    if (users.getJSONObject(i).getString("ADLogin").trim().equalsIgnoreCase(userName.trim())
                            && pass.trim().equals(userPassword.trim()) && userDomainSettings.equalsIgnoreCase(userDomain)) {
                        try {
                            userData = users.getJSONObject(i);
                            PreferenceUtils.getDefaultInstance(LoginActivity.this).putString("pref_user_object", String.valueOf(userData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        userFound = true;
                        break;
                    } else {
                        userFound = false;
                    }
                }
                // If the file holds no entries, the loop never runs and the result is 0, not 2.
                return userFound ? 1 : 0;
            } else {
                return 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }


    /**
     * If the encrypted file exists, it is decrypted to login.txt and then deleted. The entries are
     * filtered so only those whose UserID differs from deleteUser (after trimming, ignoring case)
     * are kept. The kept entries are written back, encrypted to logine.txt, and the plain file is
     * deleted. If neither file existed, an empty array is written and encrypted.
     */
    private void deleteUserEntry(String deleteUser) {
        JSONArray users = new JSONArray();
        JSONArray userData = new JSONArray();

        try {
            if ((new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt")).exists()) {
                FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
                (new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt")).delete();
            }
            if ((new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).exists()) {
                users = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                for (int i = 0; i < users.length(); i++) {
                    if (!users.getJSONObject(i).getString("UserID").trim().equalsIgnoreCase(deleteUser)) {
                        userData.put(users.getJSONObject(i));
                    }
                }
            }
            // The write runs even when nothing was read, so the encrypted file afterwards holds
            // exactly the surviving entries.
            FileUtil.writeJsonFile(userData.toString(), SdCardFilePaths.SD_CARD_PATH + "login.txt");
            FileEncryption.encrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
            (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).delete();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the password and username unless userName is "_", the directory-login placeholder. It
     * adds timeDifference, saves the object as "pref_user_object", and then rebuilds the encrypted
     * file the same way as deleteUserEntry. Any entry with the same UserID is dropped and the new
     * one is appended, so [A, B] plus an updated B becomes [A, B'].
     */
    void addUserEntry(JSONObject newUserData) {
        JSONArray users = new JSONArray();
        JSONArray userData = new JSONArray();

        try {
            if (!userName.equalsIgnoreCase("_")) {
                newUserData.put("password", eUserPassword);
                newUserData.put("username", userName);
            }
            // The value is the server time minus the device time, in milliseconds, as a string;
            // see getTimeDifferenceFromCurrentTime.
            newUserData.put("timeDifference", getTimeDifferenceFromCurrentTime(Common.getString(newUserData, "ServerTime")));
            PreferenceUtils.getDefaultInstance(LoginActivity.this).putString("pref_user_object", String.valueOf(newUserData));

            // The existing encrypted file must be decrypted first; otherwise the rewrite below
            // would drop every stored user except the new one.
            if ((new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt")).exists()) {
                FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
                (new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt")).delete();
            }
            if ((new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).exists()) {
                users = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                for (int i = 0; i < users.length(); i++) {

                    if (!users.getJSONObject(i).getString("UserID").trim().equalsIgnoreCase(newUserData.getString("UserID").trim())) {
                        userData.put(users.getJSONObject(i));
                    }
                }
            }

            userData.put(newUserData);
            FileUtil.writeJsonFile(userData.toString(), SdCardFilePaths.SD_CARD_PATH + "login.txt");
            FileEncryption.encrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
            (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).delete();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    /**
     * OnlineLoginTask is not an AsyncTask. Calling doInBackground runs its pre and post steps on
     * this thread, and the network request itself goes through the Volley queue.
     */
    public void checkOnlineLogin() {
        try {
            OnlineLoginTask worker = new OnlineLoginTask();
            worker.doInBackground();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void hideKeyboard() {
        try {

            // Hide the keyboard from the focused view, if there is one
            View view = this.getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so the
            // window is told to keep the soft input hidden instead.
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Mimics the AsyncTask phases in plain methods: doInBackground calls onPreExecute (spinner,
     * domain), encrypts and URL-encodes the credentials, then calls onPostExecute, which sends the
     * GET. fromAD is true only when postAzureAuthenticate started the task.
     */
    private class OnlineLoginTask {
        String userNameEncode = "";
        String passwordEncode = "";
        String userEmailEncode = "";
        String userDomain = "";

        boolean fromAD = false;

        private void onPreExecute() {
            if (pDialog == null || !pDialog.isShowing()) {
                // Reuses the spinner if it is already showing; otherwise it replaces pDialog with
                // a new one that carries the authenticating message.
                pDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.msg_login_authenticate));
            }

            userDomain = getUserDomain();
        }

        /**
         * Overwriting the shared fields with "_" makes addUserEntry skip storing credentials.
         * navigateToDashboard then saves "_" for both, so these placeholders prefill the form the
         * next time the screen opens.
         */
        private void postAzureAuthenticate() {
            fromAD = true;
            userName = "_";//we are not storing username for AD users
            userPassword = "_";//we are not storing password for AD users
            doInBackground(null);
        }

        private Void doInBackground(Void... params) {
            try {
                onPreExecute();

                userNameEncode = userName;
                passwordEncode = userPassword;

                CryptLib cryptLib = new CryptLib();
                // The request carries the encrypted, encoded password, URL-encoded again for the
                // query string, never the plain one; the same eUserPassword is what addUserEntry
                // stores.
                eUserPassword = cryptLib.encryptAndEncode(userPassword).trim();

                userNameEncode = URLEncoder.encode(userName, "UTF-8");
                passwordEncode = URLEncoder.encode(eUserPassword, "UTF-8");

                userEmailEncode = URLEncoder.encode(userEmail, "UTF-8");

                Log.i(TAG, "doInBackground: login details : userName: " + userNameEncode);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            onPostExecute(null);
            return null;
        }

        private void onPostExecute(Void result) {
            // The query carries the username, encrypted password, email, the directory flag, the
            // current locale and the selected domain.
            String url = DefaultValues.URL_LOGIN + "username=" + userNameEncode + "&&password=" + passwordEncode + "&&userEmail=" + userEmailEncode + "&&loggedInWithAzure=" + fromAD + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale() + "&&userDomain=" + userDomain;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);

                                Log.d(TAG, "Authenticate Login: " + response);

                                // Success needs a non-empty object, a UserID other than "0" and an
                                // empty ExceptionMessage. A missing or "0" EmployeeNo parks the
                                // user object in tempLoginUser and asks for the number before the
                                // login can finish.
                                if ((object.length() > 0) && (!object.getString("UserID").trim().equalsIgnoreCase("0")) && Common.getString(object, "ExceptionMessage").isEmpty()) {
                                    if (Common.getString(object, "EmployeeNo").isEmpty() || Common.getString(object, "EmployeeNo").equalsIgnoreCase("0")) {
                                        tempLoginUser = object;
                                        showEmployeeNumberDialog();
                                    } else {
                                        sucessfullyLogin(object);
                                    }
                                } else {
                                    String exceptionMessage = Common.getString(object, "ExceptionMessage");
                                    if (exceptionMessage.isEmpty()) {
                                        Common.showCustomDialog(mContext, getResources().getString(R.string.Information_Title), getResources().getString(R.string.msg_login_authenticate_error));
                                    } else if (exceptionMessage.startsWith("403")) {
                                        String userId = object.getString("UserID");
                                        deleteUserEntry(userId);
                                        Common.showCustomDialog(mContext, getResources().getString(R.string.Information_Title), getString(R.string.user_does_not_exist));
                                    } else {
                                        Common.showCustomDialog(mContext, getResources().getString(R.string.Information_Title), Common.getString(object, "ExceptionMessage"));
                                    }

                                    // Every failed authentication also signs out of the directory
                                    // helper, so the next directory attempt starts fresh.
                                    azureLoginHelper.signOutEvent();
                                }


                            } catch (Throwable e) {
                                // A response that cannot be parsed, or any failure while saving
                                // the user, falls back to offline verification against the local
                                // file.
                                e.printStackTrace();
                                new OfflineLoginTask().execute();
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError || error instanceof ServerError || error instanceof NetworkError) {
                    } else if (error instanceof TimeoutError) {
                    }
                    // Whatever the error type, a Volley error dismisses the spinner and falls back
                    // to offline verification.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    new OfflineLoginTask().execute();
                }
            });

            // Sets a 30000 ms initial timeout with 2 retries. With Volley's default multiplier of
            // 1 the timeout doubles on each retry (30 s, 60 s, 120 s), so a dead server can hold
            // the spinner for about 210 s before the offline fallback.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = Common.getRequestQueue(mContext);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * A real AsyncTask: onPreExecute and onPostExecute run on the UI thread and verifyUser runs on
     * a worker thread. The plain users file is expected to exist only during this task and is
     * removed in onPostExecute.
     */
    public class OfflineLoginTask extends AsyncTask<Void, Void, Void> {
        int resultCode = 0; // 0 invalid credential 1 valid credential 2 login.txt file is not present
        private String userDomain = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing this flag undoes the true set by verifylogin, so an offline login is marked
            // as not auto-updating.
            Common.isAutoUpdate = false;

            pDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.msg_login_authenticate));
            userDomain = getUserDomain();
            // Called on the UI thread before the worker runs, so the file verifyUser reads is in
            // place when doInBackground starts.
            Common.decryptUsersInfoJSON();
        }

        @Override
        protected Void doInBackground(Void... params) {
            resultCode = verifyUser(userName.trim(), userPassword.trim(), userDomain);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The plain users file is deleted first, whatever the result, so it does not stay on
            // storage after verification.
            super.onPostExecute(result);
            try {
                (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt")).delete();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Code 2 shows the cannot-login-offline message; neither later branch matches it, so
            // no second dialog follows.
            if (resultCode == 2) {
                Common.showCustomDialog(mContext, getResources().getString(R.string.Information_Title), getResources().getString(R.string.cannot_login_offline_mode));
            }
            if (resultCode == 1) {
                navigateToDashboard();
            } else if (resultCode == 0) {
                Common.showCustomDialog(mContext, getResources().getString(R.string.Information_Title), getResources().getString(R.string.msg_login_authenticate_error));
            }
        }
    }


    // variable for permission
    private List<String> permissionsList = new ArrayList<>();

    /**
     * Routes the directory-login callbacks to the shared pDialog spinner and to
     * Common.showCustomDialog for messages.
     */
    private CustomDialogActionListener customDialog = new CustomDialogActionListener() {
        @Override
        public void showErrorDialog(Throwable err) {
            showMessageDialog(getResources().getString(R.string.error), ExceptionHandler.getExceptionString(err));
        }

        @Override
        public void dismissSpinnerDialog() {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

        @Override
        public void showMessageDialog(String title, String message) {
            Common.showCustomDialog(mContext, title, message);
        }

        @Override
        public void showSpinnerDialog() {
            // The login tasks may have replaced pDialog with ProgressDialog.show(); a new
            // non-cancelable spinner is built here only if the field is still null.
            if (pDialog == null) {
                pDialog = new ProgressDialog(mContext);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(false);
            }
            pDialog.setMessage(getString(R.string.please_wait));

            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        }
    };

    private DownloadApkReceiver mDownloadApkReceiver = new DownloadApkReceiver();
    private DownloadApkCompleteReceiver mDownloadApkCompleteReceiver = new DownloadApkCompleteReceiver();

    /**
     * The sync receivers are registered in onResume and removed in onPause, so they react only
     * while the screen is in the foreground. An intent whose action does not match is only logged.
     */
    private BroadcastReceiver mDismissProgressDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("action_sync_dismiss_progress_dialog")) {
                Log.e(TAG, "mDismissProgressDialogReceiver : inside else of Login class");
            } else {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }
    };

    private BroadcastReceiver mShowCustomDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("action_sync_show_error_dialog")) {
                Log.e(TAG, "mShowCustomDialogReceiver : inside else of Login class");
            } else {
                String title = Common.extractBroadcastStringExtra(intent, "extra_title");
                String msg = Common.extractBroadcastStringExtra(intent, "extra_message");
                Common.showCustomDialog(LoginActivity.this, title, msg);
            }
        }
    };


    /**
     * addPermission returns false when a permission is missing and no rationale should be shown.
     * Each such permission adds a readable name to the message; every missing one goes into
     * permissionsList. If both storage and camera are missing without a rationale, the dialog
     * lists both names. If nothing is missing, files are copied at once. Coarse location is
     * requested together with the others but never named.
     */
    private void checkRuntimePermissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listPermissionsNeeded.add(getResources().getString(R.string.access_external_storage));
        }

        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            listPermissionsNeeded.add(getResources().getString(R.string.access_camera));
        }

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            listPermissionsNeeded.add(getResources().getString(R.string.access_location));
        }
        addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionsList.size() > 0) {
            if (listPermissionsNeeded.size() > 0) {
                // The names are joined with ", " after the prefix, for example "<prefix>
                // <storage>, <camera>".
                String message = getResources().getString(R.string.you_need_to_grant_access_to) + " " + listPermissionsNeeded.get(0);
                for (int i = 1; i < listPermissionsNeeded.size(); i++) {
                    message = message + ", " + listPermissionsNeeded.get(i);
                }

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the explanation dialog closes the activity, because
                                // assets are copied only after the permissions are granted.
                                dialog.cancel();
                                mContext.finish();
                            }
                        });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }

            }
        } else {
            copyFiles();
        }

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the user must pick OK or Cancel; each choice has its own listener.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), cancelListener)
                .create()
                .show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Below API 23 it returns true and adds nothing. From API 23 an ungranted permission is always
     * added to the list; the return value only tells whether the rationale check came back
     * negative.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // Check for Rationale Option
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // The map starts with storage and camera marked as granted, so one missing from
                // the result arrays counts as granted. Only these two decide the outcome; the
                // location results are recorded but ignored.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);


                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Asset copying continues only once both storage and camera are granted. Otherwise
                // the user can request again or close the screen.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    copyFiles();
                } else {
                    // Permission Denied
                    String message = getString(R.string.dialog_permission_denied_msg);
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    }
                                }
                            },
                            (new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    mContext.finish();
                                }
                            }));

                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the stored locale again after a configuration change, which could otherwise
        // switch resources back to the system language.
        LocaleHandler.getInstance(this).updateLocale();
    }

    /**
     * Reached from three places: the CopyFiles completion callback, the zip-extracted broadcast,
     * and copyFiles when no extraction is needed. Each of them ends the spinner started by
     * copyFiles.
     */
    public void loadloginPage() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            updateKmcKal();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        // The first press only arms the flag and shows a toast; exiting needs a second press
        // within the 2000 ms window.
        doubleBackToExitPressedOnce = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, getResources().getString(R.string.double_click_to_exit), Toast.LENGTH_SHORT).show();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Both fields are checked before returning, so both error labels can show at once. An
     * exception leaves the result false and blocks the login.
     */
    private boolean validateCredentials() {
        boolean gotAllInputs = false;
        try {
            boolean gotAllFetureData = true;

            if (userName == null || userName.isEmpty()) {
                gotAllFetureData = false;
                tvLoginUserNameError.setVisibility(View.VISIBLE);
                etLoginUserName.setBackgroundResource(R.drawable.border_theme_error);
            } else {
                tvLoginUserNameError.setVisibility(View.INVISIBLE);
                etLoginUserName.setBackgroundResource(R.drawable.border_theme);
            }

            if (userPassword == null || userPassword.isEmpty()) {
                gotAllFetureData = false;
                tvLoginPasswordError.setVisibility(View.VISIBLE);
                etLoginUserPassword.setBackgroundResource(R.drawable.border_theme_error);
            } else {
                tvLoginPasswordError.setVisibility(View.INVISIBLE);
                etLoginUserPassword.setBackgroundResource(R.drawable.border_theme);
            }

            gotAllInputs = gotAllFetureData;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return gotAllInputs;
    }

    /**
     * Only an empty or null value fails; any other text, including "0", goes on to the server
     * check.
     */
    private boolean validateEmployeeNumber(String empNum) {
        try {
            if (empNum == null || empNum.isEmpty()) {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the spinner created in initializeValues, then either starts extraction (which finishes
     * through loadloginPage) or calls loadloginPage at once. The server update check starts in
     * both cases.
     */
    private void copyFiles() {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }

        boolean isExtractAssetFile = checkResourceUpadeteRequired();
        if (isExtractAssetFile) {
            copyFiles.extrackAssetToApplicationDirectory();
        } else {
            loadloginPage();
        }
        new ServerUpdateAvailable(mContext).execute(DefaultValues.SERVER_PATH + "versionupdate.txt");
    }

    /**
     * The request runs synchronously on a new thread, and the UI changes are posted back. A quoted
     * "0" response means success: the number is written into tempLoginUser, both dialogs close and
     * the login finishes. An empty response is treated as "\"2\"". Network exceptions are passed
     * on by name so verifyEmployeeNumberAgain can choose a message.
     */
    private void verifyEmployeeNumber(final String employeeNumber) {
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.show();
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String response = "";
                try {
                    // tempLoginUser must hold the server user object set by the online or
                    // directory login path; with an empty object no request is made.
                    if (tempLoginUser != null && tempLoginUser.length() > 0) {

                        String url = DefaultValues.URL_CHECK_EMPLOYEE_NO +
                                "employeeNo=" + employeeNumber + "&&ADLogin=" +
                                Common.getString(tempLoginUser, "ADLogin") + "&&language=" +
                                LocaleHandler.getInstance(mContext).getCurrentLocale() + "&&userID=" +
                                Common.getString(tempLoginUser, "UserID");

                        response = new NetworkRequest(url).execute();

                        final String finalResponse = response;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (finalResponse == null || finalResponse.isEmpty()) {
                                        Log.d(TAG, "verifyEmployeeNumber: responce: " + finalResponse);
                                        verifyEmployeeNumberAgain("\"2\"");
                                        return;
                                    }

                                    Log.d(TAG, "verifyEmployeeNumber: responce: " + finalResponse);
                                    if (finalResponse.equalsIgnoreCase("\"0\"")) {
                                        tempLoginUser.put("EmployeeNo", employeeNumber);

                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        sucessfullyLogin(tempLoginUser);
                                    } else {
                                        verifyEmployeeNumberAgain(finalResponse);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "verifyEmployeeNumber: " + ExceptionHandler.getExceptionString(e));
                                    verifyEmployeeNumberAgain("\"2\"");
                                }
                            }
                        });

                    }
                } catch (SocketTimeoutException e) {
                    Log.e("Exception", e.toString());
                    verifyEmployeeNumberAgain("SocketTimeoutException");
                } catch (UnknownHostException e) {
                    verifyEmployeeNumberAgain("UnknownHostException");
                } catch (ConnectException e) {
                    verifyEmployeeNumberAgain("ConnectException");
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.d(TAG, "verifyEmployeeNumber: " + ExceptionHandler.getExceptionString(e));
                    verifyEmployeeNumberAgain("\"2\"");
                }
            }
        });
        thread.start();
    }

    /**
     * Holds the server user object while the employee number is pending; verifyEmployeeNumber adds
     * EmployeeNo to it before it is saved.
     */
    private JSONObject tempLoginUser = new JSONObject();

    /**
     * Can be called from the worker thread because every UI change goes through runOnUiThread.
     * "\"1\"" shows number-already-exists and "\"2\"" shows employee-does-not-exist inline; the
     * exception names show an error dialog. Any other response only dismisses the spinner.
     */
    private void verifyEmployeeNumberAgain(final String response) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (response.equalsIgnoreCase("\"1\"")) {
                            tvEmployeeNumberError.setText(R.string.employee_number_already_exists);
                            tvEmployeeNumberError.setVisibility(View.VISIBLE);
                            etEmployeeNumber.setBackgroundResource(R.drawable.border_theme_error);

                        } else if (response.equalsIgnoreCase("\"2\"")) {
                            tvEmployeeNumberError.setText(R.string.employee_does_not_exist);
                            tvEmployeeNumberError.setVisibility(View.VISIBLE);
                            etEmployeeNumber.setBackgroundResource(R.drawable.border_theme_error);

                        } else if (response.equalsIgnoreCase("SocketTimeoutException")) {
                            Common.showCustomDialog(mContext, mContext.getResources().getString(R.string.error), mContext.getString(R.string.timeout_exception_message));
                        } else if (response.equalsIgnoreCase("UnknownHostException")) {
                            Common.showCustomDialog(mContext, mContext.getResources().getString(R.string.error), mContext.getString(R.string.network_connection_failed));
                        } else if (response.equalsIgnoreCase("ConnectException")) {
                            Common.showCustomDialog(mContext, mContext.getResources().getString(R.string.error), mContext.getString(R.string.network_connection_failed));
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both times are parsed with the pattern "dd/MM/yyyy HH:mm:ss". The device time is formatted
     * and parsed again to drop its milliseconds, so both values are whole seconds. On the same
     * day, a server time of 10:00:30 against a device time of 10:00:00 gives "30000". An
     * unparseable server time yields "0".
     */
    private String getTimeDifferenceFromCurrentTime(String serverTime) {
        long diff = 0;
        try {
            SimpleDateFormat sdf = Common.getSimpleDateFormatInstance("dd/MM/yyyy HH:mm:ss");
            Date d1 = null;
            Date d2 = null;

            d1 = sdf.parse(serverTime);

            String currentDate = sdf.format(Calendar.getInstance().getTime());
            d2 = sdf.parse(currentDate);

            // in milliseconds
            diff = d1.getTime() - d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff + "";
    }

    /**
     * Returns true when the input folder is missing or the stored versionCode differs from the
     * installed one, saving the installed code in both cases; a stored 0 against an installed 12
     * gives true and saves 12. It returns false only when the folder exists and the codes match.
     * Any exception returns true, so extraction runs.
     */
    private boolean checkResourceUpadeteRequired() {
        try {

            if (!(new File(SdCardFilePaths.FOLDER_PATH_INPUT)).exists()) {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                PreferenceUtils.getDefaultInstance(mContext).putInt("versionCode", versionCode);
                return true;
            }

            int VersioncodeUsed = PreferenceUtils.getDefaultInstance(mContext).getInt("versionCode", 0);
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (versionCode != VersioncodeUsed) {
                PreferenceUtils.getDefaultInstance(mContext).putInt("versionCode", versionCode);
                return true;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Runs on the Timer's thread and posts each step to the UI thread. It moves forward one page
     * and wraps after the last: with three banners, 0 to 1 to 2 to 0.
     */
    public class SliderTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sliderPager.getCurrentItem() < bannerList.size() - 1) {
                        sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1);
                    } else {
                        sliderPager.setCurrentItem(0);
                    }
                }
            });

        }
    }

    /**
     * Paired with unRegisterReceivers in onPause, so each register has a matching unregister while
     * the screen is in the foreground.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(mDismissProgressDialogReceiver, new IntentFilter("action_sync_dismiss_progress_dialog"));
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(mShowCustomDialogReceiver, new IntentFilter("action_sync_show_error_dialog"));
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(mAssetsZipExtractedReceiver, new IntentFilter("action_assets_zip_extracted"));
    }

    private BroadcastReceiver mAssetsZipExtractedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An extraction finished while the screen is in the foreground refreshes it through
            // loadloginPage; a finish during onPause is not received.
            if (intent!=null && intent.getAction()!=null && intent.getAction().equalsIgnoreCase("action_assets_zip_extracted")){
                loadloginPage();
            }else{
                Log.e(TAG, "mAssetsZipExtractedReceiver : inside else of Login class");
            }
        }
    };

    private void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mDismissProgressDialogReceiver);
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mShowCustomDialogReceiver);
        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mAssetsZipExtractedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Reapplies the locale, registers the sync receivers and resumes the background animation,
        // which onPause pauses on API 19 and above.
        LocaleHandler.getInstance(this).updateLocale();
        registerReceivers();
        Common.needToScheduleBackgroundSyncing = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.resume();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        unRegisterReceivers();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the download receivers registered in onCreate and stops the banner timer, so its
        // task stops posting pager updates for a finished screen.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadApkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadApkCompleteReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Unless "pref_is_syncing" is true, the current job id is reset to -1 and background syncing
     * is cancelled and scheduled again; during a running sync the schedule is left alone.
     */
    private void autoSyncSchedule() {
        if (!PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false)) {
            Log.d("inside login", "scheduling background syncing");
            PreferenceUtils.getDefaultInstance(LoginActivity.this).putInt("pref_current_job_sync_id", -1);
            Common.cancelBackgroundSyncing(mContext);
            Common.scheduleBackgroundSyncing(mContext);
        } else {
            Log.d("inside login", "not scheduling background syncing");
        }
    }

    /**
     * The users file is updated before navigation, because navigateToDashboard finishes the
     * activity.
     */
    private void sucessfullyLogin(JSONObject object) throws Throwable {
        addUserEntry(object);
        navigateToDashboard();
    }

    /**
     * login for azure active directory
     */
    private void loginAzureActiveDirectory() {

        // The listener is set before login() starts. A successful sign-in passes the email into
        // OnlineLoginTask through postAzureAuthenticate. Being offline, or a network failure
        // during sign-in, opens the offline user picker, which verifies a one-time code instead.
        if (azureLoginHelper != null) {
            azureLoginHelper.setApiResponseListener(new ApiResponseListener<String>() {
                @Override
                public void onResponse(String userEmail) {
                    Log.d(TAG, "onResponse: azureLoginHelper");
                    LoginActivity.this.userEmail = userEmail;
                    new OnlineLoginTask().postAzureAuthenticate();
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "onFailure: azureLoginHelper");
                    customDialog.dismissSpinnerDialog();
                    if (message != null && !message.isEmpty()) {
                        customDialog.showMessageDialog(mContext.getResources().getString(R.string.error), message);
                    }
                }

                @Override
                public void onNetworkFailure(String message) {
                    Log.d(TAG, "onNetworkFailure: azureLoginHelper");
                    openPreferencesUserDialog();
                }
            });

            if (Common.isNetworkConnected(mContext)) {
                customDialog.showSpinnerDialog();
                azureLoginHelper.login();
            } else {
                openPreferencesUserDialog();
            }
        }
    }

    /**
     * verify azure login user from server
     *
     * @param userEmail - user email which was used for login
     */
    private void verifyAzureLoginUserFromServer(String userEmail) {
        // On success the object is marked as a directory user and given KAL when Auth_Mechanism is
        // empty. The stored username and password are cleared, and the object then goes through
        // the same employee-number check as the online login. Any failure shows an error and signs
        // out.
        ServerLoginAuthentications serverLoginAuthentications = new ServerLoginAuthentications(mContext, new ApiResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject userObject) {
                Log.d(TAG, "onResponse: serverLoginAuthentications");
                try {
                    userObject.put("AzureUser", "true");

                    if (Common.getString(userObject, "Auth_Mechanism").isEmpty()) {
                        userObject.put("Auth_Mechanism", Constants.UserDomain.KAL.toString());
                    }

                    eUserPassword = "";
                    userName = "";
                    Common.isAutoUpdate = true;

                    if (Common.getString(userObject, "EmployeeNo").isEmpty() || Common.getString(userObject, "EmployeeNo").equalsIgnoreCase("0")) {
                        tempLoginUser = userObject;
                        showEmployeeNumberDialog();
                    } else {
                        sucessfullyLogin(userObject);
                    }
                    customDialog.dismissSpinnerDialog();
                } catch (Throwable err) {
                    azureLoginHelper.showErrorWithSignOut(ExceptionHandler.getExceptionString(err));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.d(TAG, "onFailure: serverLoginAuthentications:");
                azureLoginHelper.showErrorWithSignOut(errorMessage);
            }

            @Override
            public void onNetworkFailure(String message) {
                Log.d(TAG, "onNetworkFailure: serverLoginAuthentications: ");
                azureLoginHelper.showErrorWithSignOut(message);
            }
        });

        // The domain is taken from the toggle row as for the other login paths, so it is KAL
        // whenever the row is hidden.
        String domain = getUserDomain();

        serverLoginAuthentications.callApiLogin(userEmail, domain);
    }

    private void openPreferencesUserDialog() {

        // Lists the users cached for offline use. Picking one opens the one-time-code dialog; a
        // null pick or an empty list shows the cannot-login-offline message.
        OfflineUsersHandler offlineUsersHandler = new OfflineUsersHandler(mContext);
        offlineUsersHandler.showOfflineUserDialog(new OfflineUserListener() {
            @Override
            public void offlineUserItemClick(JSONObject userObject) {
                customDialog.dismissSpinnerDialog();
                if (userObject != null) {
                    showOtpDialog(userObject);
                } else {
                    azureLoginHelper.showError(LoginActivity.this.mContext.getResources().getString(R.string.cannot_login_offline_mode));
                }
            }

            @Override
            public void offlineUserListEmpty() {
                azureLoginHelper.showError(LoginActivity.this.mContext.getResources().getString(R.string.cannot_login_offline_mode));
            }
        });
        customDialog.dismissSpinnerDialog();
    }

    private void navigateToDashboard() {

        // Saves the values currently in userName and userPassword so the form is prefilled next
        // time; on the directory path these are the "_" placeholders.
        sharedPreferenceHandler.setUserNamePassword(userName, userPassword);
        sharedPreferenceHandler.setUserLoggedIn(true);

        // When the launch intent came from a notification, hasMessageNotificationExtra has already
        // opened the dashboard and finished this screen.
        if (!hasMessageNotificationExtra(getIntent())) {
            Intent dashboard = new Intent(mContext, DashboardActivity.class);
            DefaultValues.isFromLogin = true;
            startActivity(dashboard);
            finish();
        }
    }

    /**
     * Reuses the shared dialog field. A valid code stores the picked user as "pref_user_object",
     * marks the session as not auto-updating and opens the dashboard; a wrong code shows the error
     * state and keeps the dialog open for another try.
     */
    private void showOtpDialog(JSONObject userObject) {
        try {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_otp);

            dialog.setCanceledOnTouchOutside(false);

            OtpTextView otpTextView = dialog.findViewById(R.id.otp_view);
            TextView tvOtpError = dialog.findViewById(R.id.tv_employee_numberError);
            Button btnSubmitOtp = dialog.findViewById(R.id.btn_employee_number_submit);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String otp = otpTextView.getOTP();
                    if (verifyOfflineUser(userObject, otp)) {
                        Common.isAutoUpdate = false;
                        PreferenceUtils.getDefaultInstance(mContext).putString("pref_user_object", String.valueOf(userObject));
                        tvOtpError.setVisibility(View.INVISIBLE);
                        otpTextView.resetState();
                        navigateToDashboard();
                    } else {
                        tvOtpError.setVisibility(View.VISIBLE);
                        otpTextView.showError();
                    }
                }
            });

            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the UserMetaData entry whose MetaKey is "mfa_secret_key" and uses its Value as the
     * secret for a time-based code, checked against the system clock with the TOTP library's
     * default generator and verifier settings. If no such entry exists, it returns false.
     */
    private boolean verifyOfflineUser(JSONObject userObject, String userOTP) {
        JSONArray jArrayUserMetaData = Common.getJsonArray(userObject, "UserMetaData");

        userObject = Common.getJsonObjectFromArrayWithSpecificKey(jArrayUserMetaData, "MetaKey", "mfa_secret_key");

        if (Common.getString(userObject, "MetaKey").equalsIgnoreCase("mfa_secret_key")) {
            String secretKey = Common.getString(userObject, "Value");

            SystemTimeProvider systemTimeProvider = new SystemTimeProvider();
            DefaultCodeGenerator codeGenerator = new DefaultCodeGenerator();

            DefaultCodeVerifier DefaultCodeVerifier = new DefaultCodeVerifier(codeGenerator, systemTimeProvider);

            return DefaultCodeVerifier.isValidCode(secretKey, userOTP);
        } else {
            return false;
        }
    }
}
