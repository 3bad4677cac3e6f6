/*
 * Serializable record of one scheduled alarm: the station to tune (id, name, genre, country), a
 * program name, a time, and repeat settings. It has no logic, only getters and setters. Defaults
 * are null strings, a time of zero and repeat off.
 */
package in.ixlevik.models;

import java.io.Serializable;

public class AlarmModel implements Serializable {
    private String alarmStationId;
    private String alarmStationName;
    private String alarmStationGenre;
    private String alarmStationCountry;
    private String alarmProgramName;
    /**
     * Stored as a long that defaults to 0; nothing here fixes a unit or epoch, so whoever writes
     * and reads it must agree on one.
     */
    private long alarmTime;
    private boolean repeat;
    /**
     * A free-form String that defaults to null; nothing here checks it against repeat, so a
     * repeating alarm can have no days set.
     */
    private String daysOfWeek;

    public String getAlarmStationId() {
        return alarmStationId;
    }

    public void setAlarmStationId(String alarmStationId) {
        this.alarmStationId = alarmStationId;
    }

    public String getAlarmStationName() {
        return alarmStationName;
    }

    public void setAlarmStationName(String alarmStationName) {
        this.alarmStationName = alarmStationName;
    }

    public String getAlarmStationGenre() {
        return alarmStationGenre;
    }

    public void setAlarmStationGenre(String alarmStationGenre) {
        this.alarmStationGenre = alarmStationGenre;
    }

    public String getAlarmStationCountry() {
        return alarmStationCountry;
    }

    public void setAlarmStationCountry(String alarmStationCountry) {
        this.alarmStationCountry = alarmStationCountry;
    }

    public String getAlarmProgramName() {
        return alarmProgramName;
    }

    public void setAlarmProgramName(String alarmProgramName) {
        this.alarmProgramName = alarmProgramName;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }
}
