/*
 * Opens the app's SQLite database and defines its four tables: an app counter, favorites, recently
 * played stations and alarms. Column names are public constants so other classes can build queries
 * and projections from them. onCreate builds the base tables, the alarm table and the same
 * image-url ALTER statements that onUpgrade applies when moving from version 1. Fresh and upgraded
 * databases therefore end with the same columns.
 */
package in.ixlevik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DBName = "radiofm";
	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade on a mismatch,
	 * and onUpgrade only acts for a stored version of 1.
	 */
	private static final int DBVersion = 2;

	// Application Counter
	public static final String TABLE_APP_COUNTER = "application_counter";
	public static final String AC_TIMES = "times";

	/**
	 * SQLite rejects ADD COLUMN for a column that already exists, so each of these must run once
	 * per database.
	 */
	private static final String ALTER_FAVORITE_TABLE_ADD_IMAGE_URL = "ALTER TABLE favlist ADD COLUMN fav_image_url TEXT;";

	private static final String ALTER_RECENT_TABLE_ADD_IMAGE_URL = "ALTER TABLE recentlist ADD COLUMN rec_image_url TEXT;";

	private static final String CREATE_TBL_AC = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_COUNTER + "( " + AC_TIMES
			+ " INTEGER);";

	// Favorite
	public static final String TABLE_FAVORITES = "favlist";
	public static final String FAV_ID = "stationid";
	public static final String FAV_NAME = "streamname";
	public static final String FAV_LINK = "medialink";
	public static final String FAV_GENRE = "genre";
	public static final String FAV_STREAM_TYPE = "streamtype";
	public static final String FAV_COUNTRY = "country";
	public static final String FAV_IMAGE = "fav_image_url";
	private static final String CREATE_FAVORITES = "create table if not exists " + TABLE_FAVORITES + "(" + FAV_ID
			+ " TEXT, " + FAV_NAME + " TEXT, " + FAV_LINK + " TEXT, " + FAV_GENRE + " TEXT, " + FAV_STREAM_TYPE
			+ " TEXT, " + FAV_COUNTRY + " TEXT);";

	/**
	 * SQLite's implicit row id; listing it first in FAV_ALL_COLUMNS makes it column 0 of favorite
	 * queries.
	 */
	public static final String FAV_ROWID = "rowid";
	public static final String[] FAV_ALL_COLUMNS = { FAV_ROWID, FAV_ID, FAV_NAME, FAV_LINK, FAV_GENRE, FAV_STREAM_TYPE,
			FAV_COUNTRY, FAV_IMAGE };

	// Recent
	public static final String TABLE_RECENT = "recentlist";
	/**
	 * The recent table reuses the favorite column names, so these values match the FAV_*
	 * constants.
	 */
	public static final String REC_ID = "stationid";
	public static final String REC_NAME = "streamname";
	public static final String REC_LINK = "medialink";
	public static final String REC_GENRE = "genre";
	public static final String REC_STREAM_TYPE = "streamtype";
	public static final String REC_CITY = "city";
	public static final String REC_TIMES_PLAYED = "timesplayed";
	public static final String REC_LAST_PLAYED_DATE = "lastplayeddate";
	public static final String REC_COUNTRY = "country";
	public static final String REC_IMAGE = "rec_image_url";
	private static final String CREATE_RECENTS = "create table if not exists " + TABLE_RECENT + "(" + REC_ID
			+ " TEXT, " + REC_NAME + " TEXT, " + REC_LINK + " TEXT, " + REC_GENRE + " TEXT, " + REC_STREAM_TYPE
			+ " TEXT, " + REC_CITY + " TEXT, " + REC_TIMES_PLAYED + " TEXT, " + REC_LAST_PLAYED_DATE + " INTEGER, "
			+ REC_COUNTRY + " TEXT);";

	/**
	 * Unlike the favorites projection it has no rowid, and rec_image_url comes last because it is
	 * added by ALTER.
	 */
	public static final String[] REC_ALL_COLOMNS = { REC_ID, REC_NAME, REC_LINK, REC_GENRE, REC_STREAM_TYPE, REC_CITY,
			REC_TIMES_PLAYED, REC_LAST_PLAYED_DATE, REC_COUNTRY, REC_IMAGE };

	// alarm
	public static final String TABLE_ALARM = "alarm_tbl";
	public static final String ALARM_STATION_ID = "station_id_alarm";
	public static final String ALARM_STATION_NAME = "station_name_alarm";
	public static final String ALARM_STATION_GENRE = "station_genre_alarm";
	public static final String ALARM_STATION_COUNTRY = "station_country_alarm";
	public static final String ALARM_STATION_PROGRAM_NAME = "station_program_name_alarm";
	public static final String ALARM_TIME = "station_alarm_time";
	public static final String ALARM_IS_REPEAT = "is_alarm_repeating";
	public static final String ALARM_DAYS_OF_WEEK = "days_of_week_of_alarm";

	private static final String CREATE_ALARM_TABLE = "create table if not exists " + TABLE_ALARM + "(" + ALARM_STATION_ID
			+ " TEXT, " + ALARM_STATION_NAME + " TEXT, " + ALARM_STATION_GENRE + " TEXT, " + ALARM_STATION_COUNTRY
			+ " TEXT, " + ALARM_STATION_PROGRAM_NAME + " TEXT, " + ALARM_TIME + " INTEGER, " + ALARM_IS_REPEAT
			+ " INTEGER, " + ALARM_DAYS_OF_WEEK + " TEXT);";

	public static final String[] ALARM_ALL_COLUMNS = { ALARM_STATION_ID, ALARM_STATION_NAME, ALARM_STATION_GENRE,
			ALARM_STATION_COUNTRY, ALARM_STATION_PROGRAM_NAME, ALARM_TIME, ALARM_IS_REPEAT, ALARM_DAYS_OF_WEEK };

	/**
	 * Private, so outside code goes through the Context constructor with the fixed name and
	 * version.
	 */
	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		this(context, DBName, null, DBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TBL_AC);
		db.execSQL(CREATE_FAVORITES);
		db.execSQL(CREATE_RECENTS);
		db.execSQL(CREATE_ALARM_TABLE);
		db.execSQL(ALTER_FAVORITE_TABLE_ADD_IMAGE_URL);
		db.execSQL(ALTER_RECENT_TABLE_ADD_IMAGE_URL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from exactly 1 to 2 changes anything; other version pairs leave the schema
		// as it is. IF NOT EXISTS keeps the alarm step harmless if that table is already there.
		if (oldVersion == 1 && newVersion == DBVersion) {
			db.execSQL(ALTER_FAVORITE_TABLE_ADD_IMAGE_URL);
			db.execSQL(ALTER_RECENT_TABLE_ADD_IMAGE_URL);
			db.execSQL(CREATE_ALARM_TABLE);
		}
	}

}
