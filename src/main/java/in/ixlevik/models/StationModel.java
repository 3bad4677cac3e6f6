/*
 * Serializable record for one radio station and its stream: identifiers, name, link and type,
 * genre, location, image, bitrate and counters. Counters are kept as Strings; getPlayCountInt and
 * getFavoriteCountInt turn them into ints and fall back to 0 when the text cannot be parsed.
 * lastPlayedTime starts at -1. Every other field starts null unless the six-argument constructor
 * or a setter assigns it.
 */
package in.ixlevik.models;

import android.text.TextUtils;

import java.io.Serializable;

public class StationModel implements Serializable {
    private String stationId;
    private String streamId;
    private String stationName;
    private String streamLink;
    private String streamType;
    private String stationGenre;
    private String stationCountry;
    private String addedBy;
    /**
     * Kept as text; getPlayCountInt gives a number without throwing.
     */
    private String playCount;
    private String favoriteCount;
    private String rowId;
    private String stationCity;
    private String stationState;
    private String imageUrl;
    private String stationBitrate;
    /**
     * A separate String with no int accessor; nothing in this class links it to playCount.
     */
    private String timesPlayed;
    /**
     * Initialized to -1 under both constructors, so getLastPlayedTime returns -1, not 0, until
     * setLastPlayedTime runs.
     */
    private long lastPlayedTime = -1;

    /**
     * Leaves every String field null, for building an instance field by field through setters.
     */
    public StationModel() {
    }

    /**
     * Assigns only the six core fields; streamId, addedBy, the counts, rowId, city, state, image,
     * bitrate and timesPlayed stay null.
     */
    public StationModel(String stationId, String stationName, String streamLink, String streamType, String stationGenre, String stationCountry) {
        this.stationId = stationId;
        this.stationName = stationName;
        this.streamLink = streamLink;
        this.streamType = streamType;
        this.stationGenre = stationGenre;
        this.stationCountry = stationCountry;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStreamLink() {
        return streamLink;
    }

    public void setStreamLink(String streamLink) {
        this.streamLink = streamLink;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStationGenre() {
        return stationGenre;
    }

    public void setStationGenre(String stationGenre) {
        this.stationGenre = stationGenre;
    }

    public String getStationCountry() {
        return stationCountry;
    }

    public void setStationCountry(String stationCountry) {
        this.stationCountry = stationCountry;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getPlayCount() {
        return playCount;
    }

    /**
     * Returns 0 for null or empty text and for anything Integer.parseInt rejects. For example,
     * "15" gives 15, "" gives 0, and "1.5" or "99999999999" (beyond int range) give 0.
     */
    public int getPlayCountInt() {
        if(TextUtils.isEmpty(playCount)) return 0;
        try{
            return Integer.parseInt(playCount);
        } catch (Exception e){
            return 0;
        }
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    /**
     * Parses favoriteCount the same way getPlayCountInt parses playCount: "7" gives 7, and null,
     * empty or non-numeric text gives 0.
     */
    public int getFavoriteCountInt() {
        if(TextUtils.isEmpty(favoriteCount)) return 0;
        try{
            return Integer.parseInt(favoriteCount);
        } catch (Exception e){
            return 0;
        }
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getStationCity() {
        return stationCity;
    }

    public void setStationCity(String stationCity) {
        this.stationCity = stationCity;
    }

    public String getStationState() {
        return stationState;
    }

    public void setStationState(String stationState) {
        this.stationState = stationState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStationBitrate() {
        return stationBitrate;
    }

    public void setStationBitrate(String stationBitrate) {
        this.stationBitrate = stationBitrate;
    }

    public String getTimesPlayed() {
        return timesPlayed;
    }

    public void setTimesPlayed(String timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }
}
