package com.google.firebase;

import android.content.Context;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.google.firebase.FirebaseApp of firebase-common (Google's Firebase SDK is not used
 * here). On a device FirebaseInitProvider makes the default app at process start from the
 * google-services string resources; Robolectric starts no content providers, so the start and the
 * tests call initializeApp(context) as that provider would.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The default app of this process; null when the resources hold no google_app_id. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        // A new Application (under Robolectric, each test) is a new process with its own default app.
        if (defaultApp == null || defaultApp.applicationContext != app) {
            int appId = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
            defaultApp = appId == 0 ? null : new FirebaseApp(app);
        }
        return defaultApp;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return defaultApp != null && defaultApp.applicationContext == context.getApplicationContext()
                ? Collections.singletonList(defaultApp)
                : Collections.emptyList();
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
