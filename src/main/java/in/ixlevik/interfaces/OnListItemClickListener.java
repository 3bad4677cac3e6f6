/*
 * Row click callback passing the tapped station and its list position.
 */
package in.ixlevik.interfaces;

import in.ixlevik.models.StationModel;

public interface OnListItemClickListener {
    void onListClick(StationModel station, int position);
}
