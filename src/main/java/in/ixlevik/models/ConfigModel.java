/*
 * Bundles remote configuration: the newest version string, a user message, raw ad config text, a
 * default station, ad flags and an IBModel. isNewVersionAvailable compares newVersion with
 * AppApplication.getAppVersion(), so setNewVersion must be called before it.
 */
package in.ixlevik.models;

import in.ixlevik.AppApplication;
import in.ixlevik.utils.Logger;

public class ConfigModel {
    private String newVersion;
    private String userMessage;
    private String adConfigData;
    private StationModel defaultStation;
    private AdModel adModel;
    private IBModel ibModel;

    /**
     * Returns true only when the app version is not "NA" and newVersion parses to a larger int.
     * For example, app "41" with new "42" gives true, and "42" with "42" gives false. When the app
     * version is not "NA", both values must be decimal integer strings, because each goes through
     * Integer.parseInt.
     */
    public boolean isNewVersionAvailable(){
        String appVersion = AppApplication.getAppVersion();
        if(!appVersion.equals("NA")){
            Logger.show(appVersion);
            Logger.show(newVersion);
            if(Integer.parseInt(this.newVersion) > Integer.parseInt(appVersion))
                return true;
        }
        return false;

    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getAdConfigData() {
        return adConfigData;
    }

    public void setAdConfigData(String adConfigData) {
        this.adConfigData = adConfigData;
    }

    public StationModel getDefaultStation() {
        return defaultStation;
    }

    public void setDefaultStation(StationModel defaultStation) {
        this.defaultStation = defaultStation;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    public IBModel getIbModel() {
        return ibModel;
    }

    public void setIbModel(IBModel ibModel) {
        this.ibModel = ibModel;
    }
}
