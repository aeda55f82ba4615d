package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging of firebase-messaging (Google's push
 * service cannot be reached here). It makes the device's push token: random, kept in the app's
 * SharedPreferences for the install. deliverQueued plays the push service: it collects what the
 * server queued for that token (GET /_push/{token} of stubs/server) and hands each push to the
 * app's service for com.google.firebase.MESSAGING_EVENT, on a thread of its own as on the device.
 */
public final class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final OkHttpClient HTTP = new OkHttpClient();
    // Each callback of the push service runs on a new thread, never the caller's.
    private static final Executor PUSH_THREAD = command -> {
        Thread thread = new Thread(command, "firebase-messaging");
        thread.setDaemon(true);
        thread.start();
    };
    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.call(PUSH_THREAD, this::token);
    }

    /**
     * Hands each push that the server at serverBaseUrl queued for this device's token to the app's
     * messaging service, and returns how many there were.
     */
    public int deliverQueued(String serverBaseUrl) throws Exception {
        FutureTask<Integer> delivery = new FutureTask<>(() -> {
            List<RemoteMessage> messages = fetchQueued(serverBaseUrl);
            if (!messages.isEmpty()) {
                withService(service -> messages.forEach(service::onMessageReceived));
            }
            return messages.size();
        });
        PUSH_THREAD.execute(delivery);
        try {
            return delivery.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private synchronized String token() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            String fresh = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(KEY_TOKEN, fresh).commit();
            withService(service -> service.onNewToken(fresh));
            token = fresh;
        }
        return token;
    }

    private List<RemoteMessage> fetchQueued(String serverBaseUrl) throws Exception {
        Request request = new Request.Builder()
                .url(HttpUrl.get(serverBaseUrl).resolve("/_push/" + token()))
                .build();
        JSONArray queued;
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("GET " + request.url() + ": HTTP " + response.code());
            queued = new JSONArray(response.body().string());
        }
        List<RemoteMessage> messages = new ArrayList<>();
        for (int i = 0; i < queued.length(); i++) {
            JSONObject push = queued.getJSONObject(i);
            Map<String, String> data = new HashMap<>();
            JSONObject fields = push.optJSONObject("data");
            if (fields != null) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, fields.getString(key));
                }
            }
            JSONObject shown = push.optJSONObject("notification");
            messages.add(new RemoteMessage(data, shown == null ? null
                    : new RemoteMessage.Notification(shown.optString("title", null), shown.optString("body", null))));
        }
        return messages;
    }

    /** Creates the service the manifest declares for MESSAGING_EVENT, as Android starts it. */
    private void withService(Consumer<FirebaseMessagingService> callback) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(name, true, context.getClassLoader())
                .getDeclaredConstructor().newInstance();
        service.attach(context);
        service.onCreate();
        try {
            callback.accept(service);
        } finally {
            service.onDestroy();
        }
    }
}
