/*
 * Keeps the app's local SQLite data behind one object: a launch counter, a favorites list, a
 * recently played list with play counts and timestamps, and one stored alarm. A caller builds it
 * with a Context and calls open() before any method other than getAppCounter. getAppCounter opens
 * and closes the database on its own, so open() has to be called again after it before the other
 * methods are used. Every query reuses the single cursor field, and each method closes that cursor
 * before it returns. Recent entries are keyed by station id: playing a known station updates its
 * row, while a new station gets a fresh row.
 */
package in.ixlevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.ixlevik.models.AlarmModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataSource {

    /**
     * Set only by open(); each favorite, recent and alarm method uses it directly and expects it
     * to hold an open writable database.
     */
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    /**
     * Shared by every query method; each one reassigns it and closes it before returning, so no
     * cursor is kept between calls.
     */
    private Cursor cursor;

    public DataSource(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Must be called before the list, favorite, recent and alarm methods, because those methods
     * never open the database themselves.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper, which also closes the database handle that open() returned.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Reads the single counter row and can also bump it. Example: if 4 is stored and count is
     * true, 5 is written and returned; if count is false, 4 is returned unchanged. The method
     * opens and closes the database itself, so afterwards the caller must call open() again.
     */
    public int getAppCounter(boolean count) {
        open();
        cursor = database.query("application_counter", new String[]{"times"}, null, null, null, null, null);
        int counter = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            counter = cursor.getInt(cursor.getColumnIndex("times"));

            // The update has no where clause, so it rewrites the times column in every row of the
            // table.
            if (count) {
                ContentValues contentValues = new ContentValues();
                counter++;
                contentValues.put("times", counter);
                database.update("application_counter", contentValues, null, null);
            }
        } else {
            if (cursor.getCount() == 0) {
                counter = 0;

                // When the table is empty, a first row is created: it stores 1 if this call counts
                // a launch, otherwise 0, and the same value is returned.
                if (count) {
                    counter = 1;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("times", counter);
                database.insert("application_counter", null, contentValues);
            }
        }

        cursor.close();

        // Closing here closes the database that the other methods share.
        close();

        return counter;
    }

    /**
     * Returns favorites newest first by rowid, mapped into StationModel objects; the list is empty
     * when there are no rows.
     */
    public List<StationModel> getFavoriteList() {
        List<StationModel> list = new ArrayList<>();

        cursor = database.query("favlist", DBHelper.FAV_ALL_COLUMNS, null, null, null, null, "rowid DESC", null);

        int size = cursor.getCount();

        if (size > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                StationModel stationItemModel = new StationModel();
                stationItemModel.setRowId(String.valueOf(cursor.getInt(cursor.getColumnIndex("rowid"))));
                stationItemModel.setStationId(cursor.getString(cursor.getColumnIndex("stationid")));
                stationItemModel.setStationName(cursor.getString(cursor.getColumnIndex("streamname")));
                stationItemModel.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
                stationItemModel.setStationCountry(cursor.getString(cursor.getColumnIndex("country")));
                stationItemModel.setStreamLink(cursor.getString(cursor.getColumnIndex("medialink")));
                stationItemModel.setStreamType(cursor.getString(cursor.getColumnIndex("streamtype")));
                stationItemModel.setImageUrl(cursor.getString(cursor.getColumnIndex("fav_image_url")));
                list.add(stationItemModel);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Deletes every favorite row with this station id; true means at least one row was removed.
     */
    public boolean removeFavorite(String stringStationID) {
        return database.delete("favlist", "stationid=?", new String[]{stringStationID}) > 0;
    }

    /**
     * Matches rows by the passed stationId rather than the model's id, so this can also change a
     * favorite's station id to the value stored in the model.
     */
    public boolean updateFavorite(StationModel stationItemModel, String stationId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stationid", stationItemModel.getStationId());
        contentValues.put("streamname", stationItemModel.getStationName());
        contentValues.put("medialink", stationItemModel.getStreamLink());
        contentValues.put("country", stationItemModel.getStationCountry());
        contentValues.put("genre", stationItemModel.getStationGenre());
        contentValues.put("streamtype", stationItemModel.getStreamType());
        contentValues.put("fav_image_url", stationItemModel.getImageUrl());

        return database.update("favlist", contentValues, "stationid=?", new String[]{stationId}) > 0;
    }

    /**
     * Checks for the station id first so the same station is never inserted twice by this method.
     * Returns false both when it is already a favorite and when the insert fails.
     */
    public boolean addToFavorite(StationModel responseModel) {
        boolean isAlreadyInFavorites = isAlreadyInFavorites(responseModel.getStationId());

        if (!isAlreadyInFavorites) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("stationid", responseModel.getStationId());
            contentValues.put("streamname", responseModel.getStationName());
            contentValues.put("medialink", responseModel.getStreamLink());
            contentValues.put("country", responseModel.getStationCountry());
            contentValues.put("genre", responseModel.getStationGenre());
            contentValues.put("streamtype", responseModel.getStreamType());
            contentValues.put("fav_image_url", responseModel.getImageUrl());

            // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
            long rowId = database.insert("favlist", null, contentValues);
            return rowId != -1;
        }

        return false;
    }

    /**
     * Counts rows by running a full query and reading the cursor count; it also logs that count.
     */
    public int getFavoriteListSize() {
        cursor = database.query("favlist", DBHelper.FAV_ALL_COLUMNS, null, null, null, null, null);
        Logger.show("FAV Count: " + cursor.getCount());
        int favoriteListSize = cursor.getCount();
        cursor.close();

        return favoriteListSize;
    }

    /**
     * True when any favorite row has this station id.
     */
    public boolean isAlreadyInFavorites(String stringStationID) {
        cursor = database.query("favlist", DBHelper.FAV_ALL_COLUMNS, "stationid=?", new String[]{stringStationID}, null, null, null);
        boolean value = (cursor.getCount() > 0);
        cursor.close();

        return value;
    }

    // Returns the play count of the station, or -1 if it is not in the recent list
    private int isAlreadyInRecent(String stringStationID) {
        int isFreq = -1;
        cursor = database.query("recentlist", DBHelper.REC_ALL_COLOMNS, "stationid=?", new String[]{stringStationID}, null,
                null, null);

        int getFreq = cursor.getCount();

        if (getFreq > 0) {
            cursor.moveToFirst();
            // The play count is read as a string and parsed, so a stored value that is not numeric
            // would throw NumberFormatException here.
            isFreq = Integer.parseInt(cursor.getString(cursor.getColumnIndex("timesplayed")));
        }

        cursor.close();
        return isFreq;
    }

    public int getRecentListSize() {
        cursor = database.query("recentlist", DBHelper.REC_ALL_COLOMNS, null, null, null, null, null);
        int recentListSize = cursor.getCount();
        cursor.close();

        return recentListSize;
    }

    /**
     * Returns recent stations most recently played first, including city, last played time and
     * play count, which the favorites mapping does not read.
     */
    public List<StationModel> getAllRecent() {
        List<StationModel> list = new ArrayList<>();
        cursor = database.query("recentlist", DBHelper.REC_ALL_COLOMNS, null, null, null, null, "lastplayeddate DESC");

        int size = cursor.getCount();

        if (size > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                StationModel stationItemModel = new StationModel();
                stationItemModel.setStationId(cursor.getString(cursor.getColumnIndex("stationid")));
                stationItemModel.setStationName(cursor.getString(cursor.getColumnIndex("streamname")));
                stationItemModel.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
                stationItemModel.setStationCountry(cursor.getString(cursor.getColumnIndex("country")));
                stationItemModel.setStreamLink(cursor.getString(cursor.getColumnIndex("medialink")));
                stationItemModel.setStreamType(cursor.getString(cursor.getColumnIndex("streamtype")));
                stationItemModel.setStationCity(cursor.getString(cursor.getColumnIndex("city")));
                stationItemModel.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("lastplayeddate")));
                stationItemModel.setTimesPlayed(cursor.getString(cursor.getColumnIndex("timesplayed")));
                stationItemModel.setImageUrl(cursor.getString(cursor.getColumnIndex("rec_image_url")));
                list.add(stationItemModel);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Upserts a recent entry for the station. Null models and empty station ids are rejected with
     * false before any query runs.
     */
    public boolean addToRecent(StationModel responseModel) {
        if (responseModel != null && !TextUtils.isEmpty(responseModel.getStationId())) {
            int isAlreadyInRecent = isAlreadyInRecent(responseModel.getStationId());

            // A known station gets its row rewritten with fresh details. Its play count goes up by
            // one and its last played time is set to now.
            if (isAlreadyInRecent != -1) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("stationid", responseModel.getStationId());
                contentValues.put("streamname", responseModel.getStationName());
                contentValues.put("medialink", responseModel.getStreamLink());
                contentValues.put("country", responseModel.getStationCountry());
                contentValues.put("genre", responseModel.getStationGenre());
                contentValues.put("streamtype", responseModel.getStreamType());
                contentValues.put("city", responseModel.getStationCity());
                // Counts start at 0 on insert, so a station played for the first time stores 0,
                // and its second play stores 1.
                int updatedTimesPlayedCount = isAlreadyInRecent + 1;

                contentValues.put("timesplayed", updatedTimesPlayedCount);
                // Milliseconds since the epoch; getAllRecent and getMostRecentStation sort on this
                // column.
                contentValues.put("lastplayeddate", Calendar.getInstance().getTimeInMillis());
                contentValues.put("rec_image_url", responseModel.getImageUrl());

                long rowChanged = database.update("recentlist", contentValues, "stationid=?", new String[]{responseModel.getStationId()});
                return rowChanged != -1;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("stationid", responseModel.getStationId());
            contentValues.put("streamname", responseModel.getStationName());
            contentValues.put("medialink", responseModel.getStreamLink());
            contentValues.put("country", responseModel.getStationCountry());
            contentValues.put("genre", responseModel.getStationGenre());
            contentValues.put("streamtype", responseModel.getStreamType());
            contentValues.put("city", responseModel.getStationCity());
            // The first play stores a count of 0, so the stored count is always one less than the
            // number of times this method saw the station.
            contentValues.put("timesplayed", "0");
            contentValues.put("lastplayeddate", Calendar.getInstance().getTimeInMillis());
            contentValues.put("rec_image_url", responseModel.getImageUrl());

            long rowId = database.insert("recentlist", null, contentValues);
            return rowId != -1;
        }

        return false;
    }

    /**
     * Returns the single latest played station, or null when the recent list is empty.
     */
    public StationModel getMostRecentStation() {
        StationModel stationItemModel = null;

        // The limit of "1" means the loop below runs at most once.
        cursor = database.query("recentlist", DBHelper.REC_ALL_COLOMNS, null, null, null, null, "lastplayeddate DESC", "1");

        int countRowsOfRecentList = cursor.getCount();

        if (countRowsOfRecentList > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                stationItemModel = new StationModel();
                stationItemModel.setStationId(cursor.getString(cursor.getColumnIndex("stationid")));
                stationItemModel.setStationName(cursor.getString(cursor.getColumnIndex("streamname")));
                stationItemModel.setStationGenre(cursor.getString(cursor.getColumnIndex("genre")));
                stationItemModel.setStationCountry(cursor.getString(cursor.getColumnIndex("country")));
                stationItemModel.setStreamLink(cursor.getString(cursor.getColumnIndex("medialink")));
                stationItemModel.setStreamType(cursor.getString(cursor.getColumnIndex("streamtype")));
                stationItemModel.setStationCity(cursor.getString(cursor.getColumnIndex("city")));
                stationItemModel.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("lastplayeddate")));
                stationItemModel.setTimesPlayed(cursor.getString(cursor.getColumnIndex("timesplayed")));
                stationItemModel.setImageUrl(cursor.getString(cursor.getColumnIndex("rec_image_url")));
                cursor.moveToNext();
            }
        }

        cursor.close();

        return stationItemModel;
    }

    /**
     * Deletes all recent rows and logs how many went; false when the list was already empty.
     */
    public boolean removeAllRecent() {
        long rowsDeleted = database.delete("recentlist", null, null);
        Logger.show(rowsDeleted);
        return rowsDeleted > 0;
    }

    /**
     * Removes the recent entry for one station id; true when a row was deleted.
     */
    public boolean removeRecentAtId(String id) {
        return database.delete("recentlist", "stationid=?", new String[]{id}) > 0;
    }

    /**
     * Adds an alarm row; getAlarm reads back only the first row, so a caller that wants a single
     * alarm should call deleteAlarm first.
     */
    public boolean insertAlarm(AlarmModel alarmModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("station_id_alarm", alarmModel.getAlarmStationId()); // station id that will be played when alarm fires.
        contentValues.put("station_name_alarm", alarmModel.getAlarmStationName()); //station name that will be played when alarm fires.
        contentValues.put("station_genre_alarm", alarmModel.getAlarmStationGenre()); // genre of station that will be played when alarm fires
        contentValues.put("station_country_alarm", alarmModel.getAlarmStationCountry()); // country name of station that will be played when alarm fires
        contentValues.put("station_program_name_alarm", alarmModel.getAlarmProgramName()); // name of program that will be set to alarm.
        contentValues.put("days_of_week_of_alarm", alarmModel.getDaysOfWeek()); // days of week on which alarm will be repeated
        // A Boolean put into ContentValues is stored by SQLite as 1 or 0, which getAlarm turns
        // back into a boolean by comparing with 1.
        contentValues.put("is_alarm_repeating", alarmModel.isRepeat());
        contentValues.put("station_alarm_time", alarmModel.getAlarmTime()); // time when alarm manager will fire
        // Succeeds when insert returns a row id above 0; -1 means the insert failed.
        return database.insert("alarm_tbl", null, contentValues) > 0;
    }

    /**
     * Reads the first row of the alarm table in default order into an AlarmModel, or returns null
     * when there is none. The cursor is closed on both paths.
     */
    public AlarmModel getAlarm() {
        cursor = database.query("alarm_tbl", DBHelper.ALARM_ALL_COLUMNS, null, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            AlarmModel model = new AlarmModel();
            model.setAlarmStationId(cursor.getString(cursor.getColumnIndex("station_id_alarm")));
            model.setAlarmStationName(cursor.getString(cursor.getColumnIndex("station_name_alarm")));
            model.setAlarmStationGenre(cursor.getString(cursor.getColumnIndex("station_genre_alarm")));
            model.setAlarmStationCountry(cursor.getString(cursor.getColumnIndex("station_country_alarm")));
            model.setAlarmProgramName(cursor.getString(cursor.getColumnIndex("station_program_name_alarm")));
            model.setAlarmTime(cursor.getLong(cursor.getColumnIndex("station_alarm_time")));
            // Any stored value other than 1 reads back as not repeating.
            model.setRepeat(cursor.getInt(cursor.getColumnIndex("is_alarm_repeating")) == 1);
            model.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("days_of_week_of_alarm")));
            cursor.close();
            return model;
        }

        cursor.close();
        return null;
    }

    /**
     * Removes every alarm row, not just the one getAlarm returns; true when at least one row was
     * deleted.
     */
    public boolean deleteAlarm() {
        return database.delete("alarm_tbl", null, null) > 0;
    }

}
