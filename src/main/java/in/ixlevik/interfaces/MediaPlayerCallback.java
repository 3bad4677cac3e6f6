/*
 * Player callbacks for the favorite toggle state, new track metadata, and an int media state
 * paired with its metadata.
 */
package in.ixlevik.interfaces;

import in.ixlevik.models.MetadataModel;

public interface MediaPlayerCallback {
    void updateFavoriteSelected(boolean isSelected);
    void onMetaDataChange(MetadataModel metadataModel);
    void onMediaStateChange(int state, MetadataModel metadataModel);
}
