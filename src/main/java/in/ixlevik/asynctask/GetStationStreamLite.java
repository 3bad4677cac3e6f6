/*
 * Fills in stream details for a station the caller already holds, writing them into that same
 * StationModel object. The constructor starts the task, and doInBackground form-posts the station
 * id to the primary domain. If no stream link results, it posts once more to the alternate domain.
 * parse copies the first usable "#"-separated line into the model, and onPostExecute then reports
 * the model with the caller's isAddToDB flag, or an error, depending on whether the link is empty.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.database.DataSource;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class GetStationStreamLite extends AsyncTask<Void, Void, Void> {

    /**
     * Both input and output: parse overwrites its stream id, station id, link, type and bitrate in
     * place.
     */
    private StationModel model;
    private OnStationDetailListener listener;
    private NetworkAPIHandler handler;
    private String response;
    private DataSource dataSource;
    /**
     * Not acted on by the task; it is only handed back to the listener in onComplete.
     */
    private boolean isAddToDB = false;

    public GetStationStreamLite(StationModel model, OnStationDetailListener listener) {
        this.model = model;
        this.listener = listener;

        // Both model and listener are required; if either is null the task never executes and no
        // callback fires.
        if (this.model != null && this.listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }


    /**
     * Same as the two-argument constructor, but lets the caller choose the flag returned in
     * onComplete.
     */
    public GetStationStreamLite(StationModel model, boolean isAddToDB, OnStationDetailListener listener) {
        this.model = model;
        this.listener = listener;
        this.isAddToDB=isAddToDB;

        if (this.model != null && this.listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            listener.onStart();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Failures of the first request are only logged, so control always reaches the
            // stream-link check below.
            response = handler.postFormRequest(getAPI(false), getPostData());
            if (!TextUtils.isEmpty(response)) {
                parse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A link the model already carried before the task started also counts as success, so
            // no fallback request is made then. A cancelled task skips the fallback too.
            if (TextUtils.isEmpty(model.getStreamLink()) && !isCancelled()) {
                throw new Exception("Error First");
            }

        } catch (Exception e) {
            try {
                response = handler.postFormRequest(getAPI(true), getPostData());
                if (!TextUtils.isEmpty(response)) {
                    parse(response);
                }
                if (TextUtils.isEmpty(model.getStreamLink()) && !isCancelled()) {
                    throw new Exception("Error Second");
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            listener.onCancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // The callback receives the same model object the constructor was given, and an empty
            // link after all attempts is the only error signal.
            if (listener != null) {
                if (isCancelled()) {
                    listener.onCancel();
                } else if (TextUtils.isEmpty(model.getStreamLink())) {
                    listener.onError();
                } else {
                    listener.onComplete(model, isAddToDB);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Acts only while running: cancel(true) interrupts the worker and handler.cancel() is called
     * too. parse also checks isCancelled before each line it handles.
     */
    public void cancel() {
        try {
            if (getStatus() == Status.RUNNING) {
                Logger.show("Cancel");
                cancel(true);
                handler.cancel();
            }

        } catch (Exception e) {
            //ignore
        }

    }

    private RequestBody getPostData() {
        try {
            // Sends a single form field, st_id, taken from the model; if building fails, null is
            // returned and passed on as the body.
            return new FormBody.Builder().add("st_id", model.getStationId()).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getAPI(boolean isAlternate) {
        return DomainHelper.getDomain(AppApplication.getInstance().getApplicationContext(), isAlternate) + AppApplication.getInstance().getString(R.string.api_station_stream_lite);
    }

    private void parse(String response) throws Exception {


        // ID#STATION_ID#URL#STREAMTYPE#BITRATE

        if (response.contains("#")) {
            // Lines without "#" are skipped, and a response with no "#" at all leaves the model
            // untouched.
            BufferedReader bufferedReader = new BufferedReader(new StringReader(response));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                if (!isCancelled()) {
                    if (s.contains("#")) {
                        // StringTokenizer drops empty tokens, so "7##U" yields only two tokens and
                        // shifts the fields left. Example: "7#42#U#mp3#128" sets stream id 7,
                        // station id 42, link U, type mp3 and bitrate 128.
                        StringTokenizer tokenizer = new StringTokenizer(s.trim(), "#");
                        if (tokenizer.hasMoreTokens()) {
                            model.setStreamId(tokenizer.nextToken());
                        }
                        if (tokenizer.hasMoreTokens()) {
                            model.setStationId(tokenizer.nextToken());
                        }
                        if (tokenizer.hasMoreTokens()) {
                            model.setStreamLink(tokenizer.nextToken());
                        }
                        if (tokenizer.hasMoreTokens()) {
                            model.setStreamType(tokenizer.nextToken());
                        }
                        if (tokenizer.hasMoreTokens()) {
                            model.setStationBitrate(tokenizer.nextToken());
                        }

                        // The first line that yields a non-empty link ends the loop; otherwise the
                        // stream fields are reset and the next line is tried. A line with fewer
                        // than three tokens leaves the link as it was before that line.
                        if (!TextUtils.isEmpty(model.getStreamLink())) {
                            break;
                        } else {
                            model.setStreamId("");
                            model.setStreamLink("");
                            model.setStreamType("");
                            model.setStationBitrate("0");
                        }
                    }
                } else {
                    // Clearing the stream fields before stopping means a cancelled parse leaves no
                    // partial stream in the model.
                    model.setStreamId("");
                    model.setStreamLink("");
                    model.setStreamType("");
                    model.setStationBitrate("0");
                    break;
                }
            }
            bufferedReader.close();
        }
    }

}
