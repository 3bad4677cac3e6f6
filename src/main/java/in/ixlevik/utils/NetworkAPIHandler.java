package in.ixlevik.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls for the directory server, meant for AsyncTask.doInBackground. Each call
 * returns the response body as text and throws IOException when the request fails or the server
 * answers with a non-2xx status. One OkHttpClient is shared by all callers.
 */
public class NetworkAPIHandler {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static NetworkAPIHandler mInstance;

    private final OkHttpClient client;
    /**
     * The most recently started call. The instance is shared, so cancel() aborts whichever
     * request was started last.
     */
    private volatile Call mCall;

    private NetworkAPIHandler() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NetworkAPIHandler getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkAPIHandler();
        }
        return mInstance;
    }

    /**
     * POSTs a form body. A null body (the caller could not build one) is sent as an empty form.
     */
    public String postFormRequest(String url, RequestBody body) throws IOException {
        if (body == null) {
            body = new FormBody.Builder().build();
        }
        return execute(new Request.Builder().url(url).post(body).build());
    }

    /**
     * POSTs JSON text as application/json. Null text is sent as an empty body.
     */
    public String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
        return execute(new Request.Builder().url(url).post(body).build());
    }

    public String get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * Aborts the request in flight; its caller then gets an IOException. Does nothing when no
     * request is running.
     */
    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    private String execute(Request request) throws IOException {
        Call call = client.newCall(request);
        mCall = call;
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            ResponseBody body = response.body();
            return body != null ? body.string() : null;
        } finally {
            if (mCall == call) {
                mCall = null;
            }
        }
    }
}
