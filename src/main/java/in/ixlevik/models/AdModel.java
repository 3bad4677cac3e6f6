/*
 * Holds per-screen banner switches and ad-tag strings. Every banner starts enabled and every tag
 * starts at a fixed string default. The boolean constructor can turn the banners off when the
 * object is built. Setters let callers override each value later, and they do no validation, so
 * any string, null included, can end up in the tag fields.
 */
package in.ixlevik.models;

public class AdModel {
    /**
     * Banner flags start true, so an instance from the no-argument constructor shows every banner
     * until a setter or the ad-free constructor clears them.
     */
    private boolean mainBanner = true;
    private boolean stationBanner = true;
    private boolean addStationBanner = true;
    private boolean searchBanner = true;
    private boolean fullPlayerBanner = true;
    private boolean analyticsAvailable = true;
    private String successPlayAdTag = "NA";
    private String addFavoriteAdTag = "NA";
    private String startupAdTag = "NA";
    /**
     * Kept as a String, so consumers must parse it before using it as a number; a non-numeric
     * value passed to the setter is stored as is.
     */
    private String timeToWaitOnStartupAd = "5000";
    /**
     * Defaults to "INA", unlike the other tags; only the ad-free constructor replaces it with
     * "NA".
     */
    private String backFromStationAdTag = "INA";


    /**
     * With buyAdFree true, all five banner flags become false and analyticsAvailable stays true.
     * The string fields are reassigned to their initial values, except backFromStationAdTag, which
     * changes from "INA" to "NA". With false, every field keeps its initializer value, the same
     * result as the no-argument constructor.
     */
    public AdModel(boolean buyAdFree) {
        if (buyAdFree) {
            mainBanner = false;
            stationBanner = false;
            fullPlayerBanner = false;
            addStationBanner = false;
            searchBanner = false;
            analyticsAvailable = true;
            successPlayAdTag = "NA";
            addFavoriteAdTag = "NA";
            startupAdTag = "NA";
            timeToWaitOnStartupAd = "5000";
            backFromStationAdTag = "NA";
        }
    }

    /**
     * Leaves every field at its initializer, so it is equivalent to AdModel(false).
     */
    public AdModel(){}

    public boolean isMainBanner() {
        return mainBanner;
    }

    public void setMainBanner(boolean mainBanner) {
        this.mainBanner = mainBanner;
    }

    public boolean isStationBanner() {
        return stationBanner;
    }

    public void setStationBanner(boolean stationBanner) {
        this.stationBanner = stationBanner;
    }

    public boolean isAddStationBanner() {
        return addStationBanner;
    }

    public void setAddStationBanner(boolean addStationBanner) {
        this.addStationBanner = addStationBanner;
    }

    public boolean isSearchBanner() {
        return searchBanner;
    }

    public void setSearchBanner(boolean searchBanner) {
        this.searchBanner = searchBanner;
    }

    public boolean isAnalyticsAvailable() {
        return analyticsAvailable;
    }

    public void setAnalyticsAvailable(boolean analyticsAvailable) {
        this.analyticsAvailable = analyticsAvailable;
    }

    public String getSuccessPlayAdTag() {
        return successPlayAdTag;
    }

    public void setSuccessPlayAdTag(String successPlayAdTag) {
        this.successPlayAdTag = successPlayAdTag;
    }

    public String getAddFavoriteAdTag() {
        return addFavoriteAdTag;
    }

    public void setAddFavoriteAdTag(String addFavoriteAdTag) {
        this.addFavoriteAdTag = addFavoriteAdTag;
    }

    public String getStartupAdTag() {
        return startupAdTag;
    }

    public void setStartupAdTag(String startupAdTag) {
        this.startupAdTag = startupAdTag;
    }

    public String getTimeToWaitOnStartupAd() {
        return timeToWaitOnStartupAd;
    }

    public void setTimeToWaitOnStartupAd(String timeToWaitOnStartupAd) {
        this.timeToWaitOnStartupAd = timeToWaitOnStartupAd;
    }

    public String getBackFromStationAdTag() {
        return backFromStationAdTag;
    }

    public void setBackFromStationAdTag(String backFromStationAdTag) {
        this.backFromStationAdTag = backFromStationAdTag;
    }

    public boolean isFullPlayerBanner() {
        return fullPlayerBanner;
    }

    public void setFullPlayerBanner(boolean fullPlayerBanner) {
        this.fullPlayerBanner = fullPlayerBanner;
    }
}
