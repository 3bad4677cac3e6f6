/*
 * Downloads a plain-text list of top search terms and passes it to a Callback on the UI thread.
 * The constructor starts the task, and onPreExecute creates the mData list before doInBackground
 * fills it from a GET response, one trimmed line per entry. The primary domain is tried first,
 * then the alternate domain up to twice, moving on whenever the list is still empty. onPostExecute
 * reports the list or an error.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class GetTSearchTask extends AsyncTask<Void, Void, Void> {

    private Callback callback;

    /**
     * Created in onPreExecute, which runs on the UI thread before doInBackground, so the
     * background code always starts with a fresh list.
     */
    private List<String> mData;

    private NetworkAPIHandler handler;

    public GetTSearchTask(Callback callback) {
        this.callback = callback;
        if (this.callback != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mData = new ArrayList<>();
        callback.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String response = handler.get(getAPI(false));
            if (!TextUtils.isEmpty(response)) {
                parse(response);
            }
            // Retries depend only on the list size; an empty response and a failed request both
            // leave it empty.
            if (mData.size() == 0) {
                throw new Exception("Error 1");
            }
        } catch (Exception e) {
            try {
                String response = handler.get(getAPI(true));
                if (!TextUtils.isEmpty(response)) {
                    parse(response);
                }
                if (mData.size() == 0) {
                    throw new Exception("Error 2");
                }
            } catch (Exception ignored) {

                try {
                    String response = handler.get(getAPI(true));
                    if (!TextUtils.isEmpty(response)) {
                        parse(response);
                    }
                    if (mData.size() == 0) {
                        throw new Exception("Error 3");
                    }
                } catch (Exception ignored2) {

                }
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            callback.onCancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!isCancelled()) {
            // Blank lines are kept as empty strings. "a\n b \n" gives ["a", "b"], and a response
            // of a single line break gives [""], which still counts as a result.
            if (mData.size() > 0) {
                callback.onComplete(mData);
            } else {
                callback.onError();
            }
        } else {
            callback.onCancel();
        }
    }

    private void parse(String response) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new StringReader(response));
        String s;
        while ((s = bufferedReader.readLine()) != null) {
            mData.add(s.trim());
        }
    }

    private String getAPI(boolean isAlternate) {
        return DomainHelper.getDomain(AppApplication.getInstance(), isAlternate) + AppApplication.getInstance().getString(R.string.api_topsearch);
    }

    /**
     * True only while doInBackground runs; a pending or finished task reports false.
     */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public interface Callback {
        void onStart();

        void onComplete(List<String> data);

        void onCancel();

        void onError();
    }
}
