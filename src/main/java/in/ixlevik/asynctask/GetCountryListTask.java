/*
 * Fetches the country list in the background and hands it to a CountryListCallback. Building the
 * task with a non-null callback starts it at once. onPreExecute creates the shared result list and
 * signals start. doInBackground posts the app's country code to the primary domain and, if no rows
 * were parsed, posts it once to the backup domain, appending parsed rows to that list.
 * onPostExecute then reports complete, error or cancel on the UI thread, and cancel() stops the
 * network handler and the task together.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.interfaces.CountryListCallback;
import in.ixlevik.models.CountryModel;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.NetworkAPIHandler;
import in.ixlevik.utils.PreferenceHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.FormBody;

public class GetCountryListTask extends AsyncTask<Void, Void, Void> {
    private CountryListCallback callback;
    private NetworkAPIHandler handler;
    private ArrayList<CountryModel> mResponseList;

    /**
     * With a null callback the task is never executed, so none of the lifecycle methods run and
     * handler stays null.
     */
    public GetCountryListTask(CountryListCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list is created here because onPreExecute runs before doInBackground, so the
        // background code can append to it without a null check.
        if (mResponseList == null)
            mResponseList = new ArrayList<>();
        callback.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any exception in the primary attempt falls through to the single backup attempt,
        // including the one thrown on purpose when nothing was parsed.
        try {
            String response = handler.postFormRequest(getCountryAPI(false), getPostData());
            if (!TextUtils.isEmpty(response)) {
                Logger.show(response);
                mResponseList.addAll(parse(response));
            }
            // An empty result that did not come from cancellation is reported to analytics with
            // the default domain, then thrown to force the backup attempt.
            if (mResponseList != null && mResponseList.size() == 0 && !isCancelled()) {
                AnalyticsHelper.getInstance().sendCountryFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()));
                throw new Exception("Error 1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // Once the task is cancelled the backup request is skipped and the list stays as
                // it is.
                if (!isCancelled()) {
                    String response = handler.postFormRequest(getCountryAPI(true), getPostData());
                    if (!TextUtils.isEmpty(response)) {
                        Logger.show(response);
                        mResponseList.addAll(parse(response));
                    }
                    if (mResponseList != null && mResponseList.size() == 0 && !isCancelled()) {
                        AnalyticsHelper.getInstance().sendCountryFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()));
                        throw new Exception("Error 2");
                    }
                }
            } catch (Exception exx) {
                // A failed backup is only printed; onPostExecute turns the still-empty list into
                // onError.
                exx.printStackTrace();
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
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (!isCancelled()) {
                if (mResponseList.size() > 0)
                    callback.onComplete(mResponseList);
                else
                    callback.onError();
            } else {
                callback.onCancel();
            }
        } catch (Exception e) {
            // An exception thrown from inside the callback is turned into an onCancel call.
            if (this.callback != null)
                callback.onCancel();
        }
    }

    /**
     * The primary or backup domain from DomainHelper is joined with the country endpoint path
     * taken from resources.
     */
    private String getCountryAPI(boolean isBackup) {
        return DomainHelper.getDomain(AppApplication.getInstance(), isBackup)
                + AppApplication.getInstance().getString(R.string.api_country);
    }

    private FormBody getPostData() {
        return new FormBody.Builder().add("cc", AppApplication.getCountryCode()).build();
    }

    /**
     * Each line containing '#' becomes one CountryModel, with tokens read in the order name,
     * station count, ISO code, flag. Missing trailing tokens leave those fields unset, and lines
     * without '#' are ignored. For example, "India#120#IN#in.png" gives name India, count 120,
     * code IN and flag in.png. StringTokenizer skips empty tokens, so "India##IN" puts IN into the
     * station count.
     */
    private List<CountryModel> parse(String result) throws Exception {
        CountryModel info;
        List<CountryModel> countryModels = new ArrayList<>();
        StringTokenizer token;
        BufferedReader reader = new BufferedReader(new StringReader(result));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("#")) {
                info = new CountryModel();
                token = new StringTokenizer(line.trim(), "#");
                if (token.hasMoreTokens())
                    info.setCountryName(token.nextToken());
                if (token.hasMoreTokens())
                    info.setStationCount(token.nextToken());
                if (token.hasMoreTokens()) {
                    info.setCountryIsoCode(token.nextToken());
                    // Exactly two codes are rewritten: "DO" becomes "DR" and "GB-SCT" becomes
                    // "GB_SCT". Every other code is kept as received.
                    if (info.getCountryIsoCode().equals("DO"))
                        info.setCountryIsoCode("DR");
                    else if (info.getCountryIsoCode().equals("GB-SCT"))
                        info.setCountryIsoCode("GB_SCT");
                }
                if (token.hasMoreTokens())
                    info.setCountryFlag(token.nextToken());
                countryModels.add(info);
            }
        }
        reader.close();
        return countryModels;
    }

    /**
     * Does nothing when the task was never started. Otherwise the handler is cancelled first and
     * the task second, with interruption. If handler.cancel throws, the exception is swallowed and
     * the task itself is not cancelled.
     */
    public void cancel() {
        if (handler != null) {
            try {
                handler.cancel();
                this.cancel(true);
            } catch (Exception ignore) {
            }
        }
    }
}
