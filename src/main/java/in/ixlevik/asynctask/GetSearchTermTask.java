/*
 * Runs a station search for a term in the background and delivers the matching stations to a
 * CallBack. The constructor starts the task when a callback is given. onPreExecute signals start
 * and creates the result list. doInBackground posts the term to the primary domain and, when that
 * yields no rows, to the backup domain; parse appends rows straight into the shared list.
 * onPostExecute then reports the results, an empty result, an error or a cancel.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.FormBody;

public class GetSearchTermTask extends AsyncTask<Void, Void, Void> {
    private List<StationModel> mSearchTermData;
    private CallBack callback;
    private String searchTerm;
    private NetworkAPIHandler handler;

    /**
     * Every method here is invoked on the UI thread from onPreExecute, onCancelled or
     * onPostExecute.
     */
    public interface CallBack {
        void onStart();
        void onCancel();
        void onError();
        void onComplete(List<StationModel> models);
    }

    /**
     * Without a callback the task is never executed and handler stays null.
     */
    public GetSearchTermTask(String term, CallBack callback) {
        this.callback = callback;
        this.searchTerm = term;
        if(this.callback != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
        // Created before doInBackground runs, so parse can add to it directly.
        mSearchTermData = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Errors from the primary attempt are swallowed; only the list contents decide whether the
        // backup is tried.
        try {
            String response = handler.postFormRequest(getAPI(false), getPostData());
            if(!TextUtils.isEmpty(response))
                parse(response);
        } catch (Exception ex) {

        }
        try {
            // The thrown exception only jumps into the backup block. It is raised when nothing was
            // parsed and the task is still live. Rows added before a parse failure count as a
            // result, so a partly parsed primary response skips the backup.
            if(mSearchTermData.size() == 0 && !isCancelled())
                throw new Exception("Error 1");
        } catch (Exception ex) {
            try {
                // The backup request itself does not check for cancellation; parse stops and
                // clears the list if the task was cancelled.
                String response = handler.postFormRequest(getAPI(true), getPostData());
                if(!TextUtils.isEmpty(response))
                    parse(response);
                // This exception is caught and dropped, and onPostExecute reports the empty list
                // as onError.
                if(mSearchTermData.size() == 0)
                    throw new Exception("Error 2");
            } catch (Exception e) {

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
        if(!isCancelled()) {
            if(mSearchTermData.size() > 0) {
                // A lone row whose trimmed id is "-3" is cleared and delivered as an empty
                // onComplete. This differs from onError, which means nothing was parsed at all.
                if(mSearchTermData.size() == 1 && mSearchTermData.get(0).getStationId().trim().equals("-3")) {
                    mSearchTermData.clear();
                    callback.onComplete(mSearchTermData);
                } else {
                    callback.onComplete(mSearchTermData);
                }
            } else {
                callback.onError();
            }
        } else {
            callback.onCancel();
        }
    }

    private String getAPI(final boolean isBackup) {
        return DomainHelper.getDomain(AppApplication.getInstance(), isBackup)
                + AppApplication.getInstance().getString(R.string.api_search_term);
    }

    private FormBody getPostData() {
        // addEncoded treats the term as already URL-encoded, so it is not escaped again here.
        return new FormBody.Builder().addEncoded("srch", this.searchTerm).build();
    }

    /**
     * Only a running task is cancelled. cancel(true) comes first, so isCancelled is already true
     * when the request is stopped and the parse loop sees it. Any exception is swallowed.
     */
    public void cancel() {
        try {
            if(getStatus() == Status.RUNNING) {
                this.cancel(true);
                if(handler != null)
                    handler.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends one StationModel per line containing '#', with tokens in the order id, image, name,
     * genre, city, state, play count, favorite count, country. An image token of "~" leaves the
     * image unset; any other value is prefixed with the default image path resource. For example,
     * "12#a.png#Radio#Pop#City#State#5#2#IN" gets the image path plus "a.png" and country IN.
     */
    private void parse(String res) throws IOException {
        StationModel info;
        BufferedReader reader = new BufferedReader(new StringReader(res));
        String line;
        StringTokenizer tokenizer;
        while ((line = reader.readLine()) != null) {
            if(line.contains("#")) {
                info = new StationModel();
                tokenizer = new StringTokenizer(line.trim(), "#");
                // Cancellation clears every row already added, so a cancelled search leaves no
                // partial results.
                if(isCancelled()) {
                    mSearchTermData.clear();
                    break;
                }
                if(tokenizer.hasMoreTokens())
                    info.setStationId(tokenizer.nextToken());
                if (tokenizer.hasMoreTokens()) {
                    String image = tokenizer.nextToken();
                    if (!TextUtils.isEmpty(image) && !image.equals("~"))
                        info.setImageUrl(AppApplication.getInstance().getString(R.string.default_image_path) + image);
                }
                if(tokenizer.hasMoreTokens())
                    info.setStationName(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setStationGenre(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setStationCity(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setStationState(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setPlayCount(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setFavoriteCount(tokenizer.nextToken());
                if(tokenizer.hasMoreTokens())
                    info.setStationCountry(tokenizer.nextToken());
                mSearchTermData.add(info);
            }
        }
    }
}
