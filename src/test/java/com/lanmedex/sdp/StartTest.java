/*
 * Checks that launching runs the app with GlobalClass as its application and reaches
 * LoginActivity, then waits until the username field, the password field and the sign-in button
 * are all shown.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertTrue;

import com.lanmedex.sdp.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        AppRun.device();
        LoginActivity login = AppRun.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalClass);
        AppRun.waitFor(() -> login.findViewById(R.id.et_login_username).isShown()
                && login.findViewById(R.id.et_login_password).isShown()
                && login.findViewById(R.id.btn_login_sign_in).isShown());
    }
}
