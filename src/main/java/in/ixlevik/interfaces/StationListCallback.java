/*
 * Four-stage callback for loading a station list: start, completion with the list, cancellation,
 * error.
 */
package in.ixlevik.interfaces;

import in.ixlevik.models.StationModel;

import java.util.ArrayList;

public interface StationListCallback {
    void onComplete(ArrayList<StationModel> stationModels);
    void onCancel();
    void onError();
    void onStart();
}
