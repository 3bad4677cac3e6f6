/*
 * Station detail load callbacks; completion passes the station and whether it is playing.
 */
package in.ixlevik.interfaces;

import in.ixlevik.models.StationModel;

public interface OnStationDetailListener {
  void onComplete(StationModel stationModel, boolean isPlaying);
  void onCancel();
  void onError();
  void onStart();
}
