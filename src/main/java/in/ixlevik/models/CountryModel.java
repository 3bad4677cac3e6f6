/*
 * Serializable description of one country: name, ISO code, flag, and a station count held as a
 * String.
 */
package in.ixlevik.models;

import java.io.Serializable;

public class CountryModel implements Serializable {
    private String countryName;
    private String stationCount;
    private String countryIsoCode;
    private String countryFlag;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStationCount() {
        return stationCount;
    }

    public void setStationCount(String stationCount) {
        this.stationCount = stationCount;
    }
    /**
     * Parses stationCount with Integer.parseInt on every call, so the field must hold a decimal
     * integer: "12" gives 12, while null or "abc" throw NumberFormatException. StationModel's
     * counters differ here, because they fall back to 0.
     */
    public int getStationCountInt() {
        return Integer.parseInt(stationCount);
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }
}
