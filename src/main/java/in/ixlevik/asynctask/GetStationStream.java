/*
 * Fetches stream details for one station id as JSON and returns them as a StationModel through
 * OnStationStreamListener. The constructor starts the task when a listener is given.
 * doInBackground posts the id to the primary domain, then up to two more times to the backup
 * domain, stopping at the first attempt that leaves responseStationModel set. parseJson writes
 * that shared field, and onPostExecute delivers it together with the requested id, or reports
 * error or cancel.
 */
package in.ixlevik.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.DomainHelper;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.NetworkAPIHandler;
import in.ixlevik.utils.PreferenceHelper;

import org.json.JSONObject;

public class GetStationStream extends AsyncTask<Void, Void, Void> {
    private String stationId;
    private StationModel responseStationModel;
    private OnStationStreamListener listener;
    private NetworkAPIHandler handler;

    /**
     * These methods run on the UI thread; onStreamResponse receives the requested id along with
     * the parsed model.
     */
    public interface OnStationStreamListener {
        void onStart();
        void onCancel();
        void onError();
        void onStreamResponse(StationModel streamModel, String stationId);
    }

    public GetStationStream(final String stationId, OnStationStreamListener listener) {
        this.stationId = stationId;
        this.listener = listener;
        if(this.listener != null) {
            handler = NetworkAPIHandler.getInstance();
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Each failed attempt (an empty response or no model) is sent to analytics with the
        // default domain and station id, then thrown so that the next attempt runs. An exception
        // from the request or body skips straight to that next attempt.
        try {
            String response = handler.post(getAPI(false), postJson());
            if(!TextUtils.isEmpty(response)) {
                Logger.show(response);
                parseJson(response);
            }
            if(responseStationModel == null) {
                AnalyticsHelper.getInstance().sendStJsonFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()), this.stationId);
                throw new Exception("Retry 1");
            }
        } catch (Exception ex) {
            try {
                // Backup attempts are skipped once the task is cancelled, which leaves the model
                // null.
                if(!isCancelled()) {
                    String response = handler.post(getAPI(true), postJson());
                    if(!TextUtils.isEmpty(response)) {
                        Logger.show(response);
                        parseJson(response);
                    }
                    if(responseStationModel == null) {
                        AnalyticsHelper.getInstance().sendStJsonFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()), this.stationId);
                        throw new Exception("Retry 2");
                    }
                }
            } catch (Exception exx) {
                try {
                    if(!isCancelled()) {
                        // The third attempt repeats the backup call with the same URL and body.
                        String response = handler.post(getAPI(true), postJson());
                        if(!TextUtils.isEmpty(response)) {
                            Logger.show(response);
                            parseJson(response);
                        }
                        if(responseStationModel == null) {
                            AnalyticsHelper.getInstance().sendStJsonFailWithServer(PreferenceHelper.getDefaultDomain(AppApplication.getInstance()), this.stationId);
                            throw new Exception("Retry 3");
                        }
                    }
                } catch (Exception exxx) {
                    // When the third attempt also fails, a separate analytics event names the
                    // station, unless its id is empty.
                    if(!TextUtils.isEmpty(this.stationId))
                        AnalyticsHelper.getInstance().sendFailSTJsonEvent(this.stationId);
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
            // Exceptions thrown by the listener are swallowed.
            if(isCancelled()) {
                listener.onCancel();
                return;
            }
            if(responseStationModel != null)
                listener.onStreamResponse(responseStationModel, this.stationId);
            else
                listener.onError();
        } catch (Exception e) {

        }
    }

    /**
     * Only a running task is cancelled; the task flag is set before the handler's request is
     * cancelled. Errors, including a null handler, are swallowed.
     */
    public void cancel() {
        try {
            if(getStatus() == Status.RUNNING) {
                this.cancel(true);
                handler.cancel();
            }
        } catch (Exception e) {

        }
    }

    private String getAPI(final boolean isBackup) {
        return DomainHelper.getDomain(AppApplication.getInstance(), isBackup)
                + AppApplication.getInstance().getString(R.string.api_station_info_json);
    }

    /**
     * For station id "123" the body is {"st_id":"123"}. A JSON error returns a null body instead.
     */
    private String postJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("st_id", this.stationId);
            Logger.show(object.toString());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A model is built only when data.ErrorCode is 0, from the first entry of data.Data; the first
     * entry of streams.data supplies the link, bitrate and type. A streams.count of 0 sets the
     * model to null, so a station without streams counts as a failed attempt. Malformed JSON or a
     * missing key also sets it to null. A nonzero ErrorCode leaves the field unchanged.
     */
    private void parseJson(String res) {
        StationModel info;
        try {
            if(new JSONObject(res).getJSONObject("data").getInt("ErrorCode") == 0) {
                JSONObject obj = new JSONObject(res).getJSONObject("data").getJSONArray("Data").getJSONObject(0);
                info = new StationModel();
                info.setStationId(obj.getString("st_id"));
                info.setStationName(obj.getString("st_name"));
                // The logo value is stored as received, unlike the list parsers, which prefix the
                // default image path.
                info.setImageUrl(obj.getString("st_logo"));
                info.setStationGenre(obj.getString("st_genre"));
                info.setStationCity(obj.getString("st_city"));
                info.setStationCountry(obj.getString("st_country"));
                info.setPlayCount(obj.getString("st_play_cnt"));
                info.setFavoriteCount(obj.getString("st_fav_cnt"));
                info.setStationCity(obj.getString("st_city"));
                if(obj.getJSONObject("streams").getInt("count") > 0) {
                    JSONObject streamJsonArray = obj.getJSONObject("streams").getJSONArray("data").getJSONObject(0);
                    info.setStreamLink(streamJsonArray.getString("stream_link"));
                    info.setStationBitrate(streamJsonArray.getString("stream_bitrate"));
                    info.setStreamType(streamJsonArray.getString("stream_type"));
                } else {
                    info = null;
                }
                responseStationModel = info;
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseStationModel = null;
        }
    }
}
