/*
 * Click callback for a button inside a station list row, passing the view, station and position.
 */
package in.ixlevik.interfaces;

import android.view.View;

import in.ixlevik.models.StationModel;

public interface OnListItemButtonListener {
    void onClickListButton(View view, StationModel station, int position);
}
