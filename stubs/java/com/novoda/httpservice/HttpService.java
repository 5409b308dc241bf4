// Stand-in for the Novoda HTTP service library's service (not served): runs the HTTP requests that Intents describe and sends each result to the request's receiver.
package com.novoda.httpservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.novoda.httpservice.provider.IntentWrapper;
import com.novoda.httpservice.util.ParcelableBasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpService extends JobIntentService {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_REQUEST_INTENT = "request_intent";
    public static final String EXTRA_ALREADY_PROCESSING = "com.novoda.httpservice.ALLREADY_PROCESSING_REQUEST";

    private static final String TAG = "NovodaHttpService";
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    private final Settings settings;
    private final List<SimpleRequestHandler> handlers = new CopyOnWriteArrayList<SimpleRequestHandler>();
    private final Set<String> running = new HashSet<String>();
    private ExecutorService executor;
    private int lastStartId;

    public HttpService(Settings settings) {
        this.settings = settings;
    }

    public void add(SimpleRequestHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(Math.max(1, settings.getConnectionNumber()));
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String key = requestKey(intent);
        synchronized (running) {
            lastStartId = startId;
            if (!running.add(key)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(EXTRA_ALREADY_PROCESSING, true);
                bundle.putParcelable(EXTRA_REQUEST_INTENT, intent);
                send(new IntentWrapper(intent).getResultReceiver(), 0, bundle);
                return START_NOT_STICKY;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    perform(intent);
                } finally {
                    synchronized (running) {
                        running.remove(key);
                        if (running.isEmpty()) {
                            stopSelf(lastStartId);
                        }
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        perform(intent);
    }

    private static String requestKey(Intent intent) {
        IntentWrapper request = new IntentWrapper(intent);
        return request.getMethod() + " " + intent.getData() + " " + request.getParams() + " " + request.getBody();
    }

    private void perform(Intent intent) {
        IntentWrapper request = new IntentWrapper(intent);
        ResultReceiver receiver = request.getResultReceiver();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.asURI().toURL().openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(!request.isCacheDisabled());
            connection.setRequestMethod(request.getMethod());

            byte[] body = null;
            String contentType = request.getContentType();
            String uploadPath = intent.getStringExtra(IntentWrapper.EXTRA_UPLOAD_FILE_PATH);
            if (request.getBody() != null) {
                body = request.getBody().getBytes(StandardCharsets.UTF_8);
            } else if (uploadPath != null) {
                String boundary = "upload" + System.currentTimeMillis();
                contentType = "multipart/form-data; boundary=" + boundary;
                body = multipart(boundary, request.getParams(), new File(uploadPath));
            } else if (!request.hasParamsInQuery()) {
                body = IntentWrapper.encode(request.getParams()).getBytes(StandardCharsets.UTF_8);
                if (contentType == null) {
                    contentType = FORM_CONTENT_TYPE;
                }
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = in != null ? read(in) : null;

            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_RESULT, content);
            bundle.putParcelable(EXTRA_REQUEST_INTENT, intent);
            if (status < 300) {
                for (SimpleRequestHandler handler : handlers) {
                    if (handler.match(request)) {
                        handler.onContentReceived(request, content);
                    }
                }
            }
            send(receiver, status, bundle);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Request failed: " + intent.getData(), e);
            for (SimpleRequestHandler handler : handlers) {
                if (handler.match(request)) {
                    handler.onThrowable(request, e);
                }
            }
            send(receiver, 0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A form with each parameter as a field and the file as the "source" field, named by the
     * "filename" parameter.
     */
    private static byte[] multipart(String boundary, List<ParcelableBasicNameValuePair> params, File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String fileName = file.getName();
        for (ParcelableBasicNameValuePair param : params) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            if ("filename".equals(param.getName())) {
                fileName = param.getValue();
            }
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(Files.readAllBytes(file.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void send(ResultReceiver receiver, int resultCode, Bundle bundle) {
        if (receiver != null) {
            receiver.send(resultCode, bundle);
        }
    }
}
