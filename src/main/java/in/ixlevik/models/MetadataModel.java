/*
 * Serializable snapshot of what is playing: song title, bitrate text, image URL, and the
 * StationModel it belongs to, the type handed to MediaPlayerCallback. Every field starts null and
 * is set only through setters.
 */
package in.ixlevik.models;

import java.io.Serializable;

public class MetadataModel implements Serializable {
    private String songTitle;
    private String bitrate;
    private String imageUrl;
    /**
     * Holds a reference to the whole station, which is serialized together with this object.
     */
    private StationModel stationModel;

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public StationModel getStationModel() {
        return stationModel;
    }

    public void setStationModel(StationModel stationModel) {
        this.stationModel = stationModel;
    }
}
