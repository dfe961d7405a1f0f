// Stand-in for the Microsoft Authentication Library (MSAL) for running under Robolectric: no sign-in
// service is contacted. Creation reads the raw JSON config resource the app passes (client_id is
// required and becomes the token's audience). signIn answers with the account the run configured in
// the Java system properties "msal.stub.email" (required) and "msal.stub.name" (optional), read at
// sign-in time. The access token is an unsigned JWT (nimbus PlainJWT) with the claims email, upn,
// name, aud and scp (the requested scopes, space separated). Without msal.stub.email the callback's
// onError gets an MsalClientException with code "no_account". The client keeps no session (callers
// never ask it for the current account), so signOut only confirms.
// Every callback is delivered on the main looper.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private final String clientId;

    private PublicClientApplication(String clientId) {
        this.clientId = clientId;
    }

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            PublicClientApplication application = new PublicClientApplication(config.getString("client_id"));
            post(() -> listener.onCreated(application));
        } catch (Exception e) {
            post(() -> listener.onError(new MsalClientException("invalid_configuration", e.toString())));
        }
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        String email = System.getProperty("msal.stub.email");
        if (email == null || email.isEmpty()) {
            post(() -> callback.onError(new MsalClientException("no_account", "msal.stub.email is not set")));
            return;
        }
        long now = System.currentTimeMillis();
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .audience(clientId)
                .subject(email)
                .claim("email", email)
                .claim("upn", email)
                .claim("name", System.getProperty("msal.stub.name", email))
                .claim("scp", String.join(" ", scopes))
                .issueTime(new Date(now))
                .expirationTime(new Date(now + 3600000L))
                .build();
        String token = new PlainJWT(claims).serialize();
        IAccount signedIn = new IAccount() {
        };
        post(() -> callback.onSuccess(new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public IAccount getAccount() {
                return signedIn;
            }
        }));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        post(callback::onSignOut);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
