/*
 * Looks up one station over HTTP and hands its first stream to a listener on the UI thread. The
 * constructor starts the task itself, onPreExecute reports onStart, and doInBackground posts a
 * JSON body built from stationId. parseJson then fills the responseStationModel field, and
 * onPostExecute or onCancelled report the outcome from that field. That field is the only state
 * the attempts share: each attempt is judged only by whether parseJson left it non-null.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.NetworkAPIHandler;

import org.json.JSONObject;

/**
 * Looks up one station by id and keeps only its first stream. It tries the primary domain with a
 * JSON POST, then the alternate domain twice with the same POST. A null model after an attempt is
 * what moves it to the next one.
 */
public class GetStationStreamForDL extends AsyncTask<Void, Void, Void> {

    /**
     * Sent as st_id in every request and handed back unchanged with the model in onStreamResponse.
     */
    private String stationId;
    /**
     * Stays null until a response with ErrorCode 0 and at least one stream parses fully;
     * onPostExecute picks onStreamResponse or onError by it.
     */
    private StationModel responseStationModel;
    private OnStationStreamListener listener;
    private NetworkAPIHandler handler;

    public GetStationStreamForDL(String stationId, OnStationStreamListener listener) {
        this.stationId = stationId;
        this.listener = listener;

        // With a null listener the task is never executed, so no callback fires and the object
        // does nothing. AsyncTask expects execute() on the UI thread, so the constructor must be
        // called there.
        if (this.listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is non-null here, since execute() only runs when one was given.
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            String response = handler.post(getAPI(false), postJson());
            if (!TextUtils.isEmpty(response)) {
                Logger.show(response);
                parseJson(response);
            }
            // This null check, not the HTTP result, decides the fallback. An empty response, a
            // non-zero ErrorCode, a stream count of 0 or a parse failure all leave the model null
            // and lead to the next attempt, as does any exception from post.
            if (responseStationModel == null) {
                throw new Exception("Error 1");
            }
        } catch (Exception e) {

            try {
                // The fallback sends the same st_id body to the alternate URL.
                String response = handler.post(getAPI(true), postJson());
                if (!TextUtils.isEmpty(response)) {
                    parseJson(response);
                }
                if (responseStationModel == null) {
                    throw new Exception("Error 2");
                }
            } catch (Exception ignored) {

                // If this third attempt also fails, the exception is dropped and the still-null
                // model makes onPostExecute report onError.
                try {
                    String response = handler.post(getAPI(true), postJson());
                    if (!TextUtils.isEmpty(response)) {
                        parseJson(response);
                    }
                    if (responseStationModel == null) {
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
            listener.onCancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (!isCancelled()) {
                if (responseStationModel != null) {
                    listener.onStreamResponse(responseStationModel, stationId);
                } else {
                    listener.onError();
                }
            } else {
                listener.onCancel();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Acts only while doInBackground is running; a pending or finished task is left alone.
     * cancel(true) interrupts the worker thread, and handler.cancel() is called as well.
     */
    public void cancel() {
        try {
            if (getStatus() == Status.RUNNING) {
                cancel(true);
                handler.cancel();
            }

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The URL is the domain chosen by isAlternate joined directly to the path string resource,
     * with nothing inserted between them.
     */
    private String getAPI(boolean isAlternate) {
        return DomainHelper.getDomain(AppApplication.getInstance(), isAlternate) + AppApplication.getInstance().getString(R.string.api_station_info_json_dl);
    }

    /**
     * Builds a body such as {"st_id":"42"} for station id 42; any failure returns null, and that
     * null is then passed to post as the body.
     */
    private String postJson() {

        try {
            JSONObject postJsonObj = new JSONObject();

            postJsonObj.put("st_id", stationId);

            Logger.show(postJsonObj.toString());
            return postJsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void parseJson(String jsonObj) {
        try {
            // Expects data.ErrorCode next to data.Data; for a non-zero code the method returns
            // without touching responseStationModel.
            int code = new JSONObject(jsonObj).getJSONObject("data").getInt("ErrorCode");
            if (code == 0) {

                // Only the first entry of data.Data is read; any further stations in the array are
                // ignored.
                JSONObject jsonObject = new JSONObject(jsonObj).getJSONObject("data").getJSONArray("Data").getJSONObject(0);

                responseStationModel = new StationModel();

                responseStationModel.setStationId(jsonObject.getString("st_id"));
                responseStationModel.setStationName(jsonObject.getString("st_name"));
                responseStationModel.setImageUrl(jsonObject.getString("st_logo"));
                responseStationModel.setStationGenre(jsonObject.getString("st_genre"));
                responseStationModel.setStationCity(jsonObject.getString("st_city"));
                responseStationModel.setStationCountry(jsonObject.getString("st_country"));
                responseStationModel.setPlayCount(jsonObject.getString("st_play_cnt"));
                responseStationModel.setFavoriteCount(jsonObject.getString("st_fav_cnt"));
                responseStationModel.setStationCity(jsonObject.getString("st_city"));

                // With streams.count 3 only streams.data[0] is kept; a count of 0 discards the
                // partly filled model so the caller moves on to the next attempt.
                int streamCount = jsonObject.getJSONObject("streams").getInt("count");
                if (streamCount > 0) {

                    JSONObject streamData = jsonObject.getJSONObject("streams").getJSONArray("data").getJSONObject(0);

                    responseStationModel.setStreamLink(streamData.getString("stream_link"));
                    responseStationModel.setStationBitrate(streamData.getString("stream_bitrate"));
                    responseStationModel.setStreamType(streamData.getString("stream_type"));
                } else {
                    responseStationModel = null;
                }
            }
        } catch (Exception e) {
            // A missing key or wrong type throws JSONException, and clearing the model here keeps
            // a half-filled station from being reported.
            e.printStackTrace();
            responseStationModel = null;
        }
    }

    /**
     * Callbacks arrive on the UI thread: onStart first, then one of onStreamResponse, onError or
     * onCancel.
     */
    public interface OnStationStreamListener {
        void onStart();

        void onCancel();

        void onStreamResponse(StationModel stationModel, String stationId);

        void onError();
    }

}
