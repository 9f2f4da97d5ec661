/*
 * Creates, upgrades and can wipe the app's local SQLite database "clock.db", which holds clocks,
 * templates, groups, user data, weather, city and help-screen state. One shared helper opened on
 * the application context is returned by getInstance. On a fresh install onCreate builds every
 * table in one transaction. On an upgrade, onUpgrade picks the chain method matching the stored
 * version. Each chain method calls the per-table helpers (ClockDbUtils, ClockTemplateDbUtils and
 * others) for one step and then the next chain method, so every later step also runs.
 */
package com.callanix.talent.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;

public class ClockBaseDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Stored in the database file and compared by SQLiteOpenHelper with the file's own version.
	 * Raising it makes onUpgrade run with the old number, so a new case and a new chain step are
	 * needed for each value.
	 */
	private static final int DATABASE_VERSION = 26; // Increment on change
	private static final String DATABASE_NAME = "clock.db";
	public static final String LOG_TAG = "DatabaseHelper";
	/**
	 * Template for dropStorage; the table name fills the single %1$s slot, so "clocks_table" gives
	 * "DROP TABLE IF EXISTS clocks_table".
	 */
	public static final String DROP_SQL_FORMAT = "DROP TABLE IF EXISTS %1$s";

	/**
	 * Lazily set by getInstance and then reused for the life of the process; closeDatabase closes
	 * it but does not clear it.
	 */
	private static ClockBaseDatabaseHelper mDBHelperInstance = null;

	/**
	 * Returns the same helper on every call after the first, so all callers share one underlying
	 * database connection.
	 */
	public static ClockBaseDatabaseHelper getInstance() {
		if (mDBHelperInstance == null) {
			mDBHelperInstance = new ClockBaseDatabaseHelper();
		}

		return mDBHelperInstance;
	}

	private ClockBaseDatabaseHelper() {
		super(ZalveDorApp.getContext(), DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// With no database there is nothing to create, so the method returns before opening a
		// transaction.
		if (db == null) {
			return;
		}

		// Every table is created in one transaction. IF NOT EXISTS on each statement lets
		// onUpgrade call this again after dropStorage without failing on tables that remain. A
		// failure is logged and not rethrown, and it skips setTransactionSuccessful.
		try {
			db.beginTransaction();
			db.execSQL("CREATE TABLE IF NOT EXISTS clocks_table (clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, request_code INTEGER, name VARCHAR(500), title VARCHAR(500), period_type VARCHAR(100), notification_mode VARCHAR(50), trigger_day_of_cycle VARCHAR(100), datetime DOUBLE, ahead_time DOUBLE, alert_later_time DOUBLE, alert_later_configured_time DOUBLE, alert_close_clock_mode_time DOUBLE, alert_datetime DOUBLE, alert_ring VARCHAR(4000), alert_path_url TEXT, alert_vibrator TINYINT, alert_crescendo TINYINT, alert_volume FLOAT DEFAULT 1, action VARCHAR(1000), remark VARCHAR(1000), is_enabled TINYINT, passed TINYINT, type TINYINT DEFAULT 0, clock_icon_key TEXT, clock_template_id TEXT, readonly_items VARCHAR(1000), linkage_items VARCHAR(1000), duration VARCHAR(50), chinese_display_datetime VARCHAR(50), chinese_datetime VARCHAR(100), is_chinese_calendar_clock TINYINT DEFAULT 0, from_same_group VARCHAR(400), group_var VARCHAR(100), group_switch TINYINT, rest_notification TEXT, rest_readed TINYINT, clock_group VARCHAR(500), is_new_added TINYINT DEFAULT 0);");

			db.execSQL("CREATE TABLE IF NOT EXISTS clock_statistics (clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, clock_template_parent_index_id TEXT, clock_template_id TEXT, clock_template_is_deleted TINYINT);");

			db.execSQL("CREATE TABLE IF NOT EXISTS clock_template_table (clock_id VARCHAR(500), weight INTEGER, name VARCHAR(500), title VARCHAR(500), group_edited_fileds VARCHAR(500), cycle_type VARCHAR(100), trigger_day_of_week VARCHAR(100), trigger_day_of_month VARCHAR(100), trigger_date VARCHAR(10), trigger_time VARCHAR(5), ahead_time VARCHAR(5), notification_mode VARCHAR(50), alert_ring VARCHAR(4000), alert_vibrator TINYINT, alert_crescendo TINYINT, alert_volume FLOAT DEFAULT 1, action TEXT, note VARCHAR(1000), thumbnail VARCHAR(1000), thumbnail_local_default VARCHAR(1000), thumbnail_local_focused VARCHAR(1000), picture VARCHAR(1000), is_group TINYINT, is_real_clock TINYINT, group_var VARCHAR(1000), clock_var VARCHAR(1000), parent_id INTEGER, is_deleted TINYINT, need_update TINYINT, index_id TEXT, parent_index_id TEXT, has_clock TINYINT, clock_count INTEGER, name_pinyin TEXT, select_all TINYINT, readonly_items VARCHAR(1000), duration VARCHAR(50), group_switch TINYINT, recommend TEXT, recommend_image VARCHAR(1000), clock_tip VARCHAR(100), group_tip VARCHAR(100), linkage_items VARCHAR(1000), update_time DOUBLE);");

			db.execSQL("CREATE TABLE IF NOT EXISTS clock_template_log_table (index_id TEXT PRIMARY KEY UNIQUE NOT NULL, is_need_refresh TINYINT);");

			db.execSQL("CREATE TABLE IF NOT EXISTS clock_group_table (clock_group_name INTEGE PRIMARY KEY UNIQUE NOT NULL, clock_group_weight VARCHAR(1000), clock_group_note VARCHAR(500));");

			db.execSQL("CREATE TABLE IF NOT EXISTS user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, email VARCHAR(50), password VARCHAR(20), salt VARCHAR(6), nick_name VARCHAR(20), header_image text, activiated INTEGER, last_login LONG, level INTEGER, ranking_number INTEGER, clock_enable_amount INTEGER, clock_integral INTEGER, access_info_type INTEGER );");

			db.execSQL("CREATE TABLE IF NOT EXISTS user_access_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type INTEGER, info TEXT );");

			db.execSQL("CREATE TABLE IF NOT EXISTS COLUMN_WEATHER_table (cloumn_weather_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_weather_city VARCHAR(1000), cloumn_weather_city_en VARCHAR(1000), cloumn_weather_date VARCHAR(1000), cloumn_weather_week VARCHAR(1000), cloumn_weather_temp VARCHAR(1000), cloumn_weather_weather VARCHAR(1000), cloumn_weather_WIND VARCHAR(1000), cloumn_weather_sync_time DOUBLE);");

			db.execSQL("CREATE TABLE IF NOT EXISTS clock_event_table (id INTEGER PRIMARY KEY UNIQUE NOT NULL, type INTEGER, desc TEXT, integral INTEGER, created_time LONG);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS current_city_table (cloumn_city_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_city_code INTEGER DEFAULT 0, cloumn_city_province VARCHAR(50), cloumn_city_name VARCHAR(50), cloumn_city_area VARCHAR(50), cloumn_city_province_pinyin VARCHAR(50), cloumn_city_name_pinyin VARCHAR(50), cloumn_city_area_pinyin VARCHAR(50), cloumn_city_is_manual_selected INTEGER);");
			
			// Same statement as in upgradeDbFromV19. A fresh install and an upgraded install end
			// with the same recommend_clock table only while both strings match.
			db.execSQL("CREATE TABLE IF NOT EXISTS recommend_clock (template_id TEXT PRIMARY KEY UNIQUE NOT NULL, template_parent_id TEXT, template_name VARCHAR(1000), is_need_recommend TINYINT, is_group TINYINT, recommend_sequence INTEGER);");
			
			// Same statement as in upgradeDbFromV13, which gives upgraded databases this table.
			// Change both together.
			db.execSQL("CREATE TABLE IF NOT EXISTS current_main_screen_help (cloumn_main_screen_help_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_main_screen_help_current_version VARCHAR(20), cloumn_main_screen_help_is_add_clock_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_myclocks_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_settings_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_analog_clock_introduce_clicked TINYINT DEFAULT 0);");
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(LOG_TAG, "Create clock table error!" + ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion,
			int currentVersion) {
		Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ currentVersion + ".");

		// Equal versions need no migration.
		if (currentVersion == oldVersion) {
			return;
		}

		// A lower target version drops all twelve tables and recreates them empty. Execution then
		// reaches the switch, where an old version above 25 matches no case.
		if (currentVersion < oldVersion) {
			try {
				dropStorage(db);
				onCreate(db);
			} catch (final Exception ex) {
				Log.e(LOG_TAG, "Update database error!");
			}
		}

		// The case picks the entry point of the chain, and the chain runs every later step.
		// Example: oldVersion 20 calls upgradeDbFromV20, which runs the 20→21 help-screen step and
		// then the 21→22 through 25→26 steps. Each case then breaks, because the chain already
		// covers the rest.
		switch (oldVersion) {
		// Versions 1 to 12 share one entry point, so a database older than 12 gets the same steps
		// as one at 12.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			// The whole chain runs inside one transaction begun here. A Throwable from any step
			// skips setTransactionSuccessful and is only logged, so onUpgrade itself does not
			// throw.
			db.beginTransaction();
			try {
				upgradeDbFromV12(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 13:
			db.beginTransaction();
			try {
				upgradeDbFromV13(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 14:
			db.beginTransaction();
			try {
				upgradeDbFromV14(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 15:
			db.beginTransaction();
			try {
				upgradeDbFromV15(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 16:
			db.beginTransaction();
			try {
				upgradeDbFromV16(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 17:
			db.beginTransaction();
			try {
				upgradeDbFromV17(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 18:
			db.beginTransaction();
			try {
				upgradeDbFromV18(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 19:
			db.beginTransaction();
			try {
				upgradeDbFromV19(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 20:
			db.beginTransaction();
			try {
				upgradeDbFromV20(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		case 21:
			db.beginTransaction();
			try {
				upgradeDbFromV21(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
			
		case 22:
			db.beginTransaction();
			try {
				upgradeDbFromV22(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
			
		case 23:
			db.beginTransaction();
			try {
				upgradeDbFromV23(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
			
		case 24:
			db.beginTransaction();
			try {
				upgradeDbFromV24(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
			
		case 25:
			db.beginTransaction();
			try {
				upgradeDbFromV25(db);
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				Log.e(LOG_TAG, ex.getMessage(), ex);
			} finally {
				db.endTransaction();
			}
			break;
		// Old versions with no case, such as 26 and above, apply no step.
		default:
			break;
		}
	}

	/**
	 * Close the database connections.
	 */
	public void closeDatabase() {
		// Acts on the shared instance rather than on this, so it closes the singleton's database.
		// Because the field is kept, a later getInstance returns this same helper, and
		// SQLiteOpenHelper reopens the database on the next get*Database call.
		mDBHelperInstance.close();
	}
	
	/**
	 * Drops the same twelve tables that onCreate makes, all in one transaction, so the following
	 * onCreate starts from empty tables. Errors are logged only at verbose level.
	 */
	private void dropStorage(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clocks_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clock_statistics"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clock_template_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clock_template_log_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clock_group_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"user_info"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"user_access_info"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"COLUMN_WEATHER_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"clock_event_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"current_city_table"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"current_main_screen_help"));
			db.execSQL(String.format(DROP_SQL_FORMAT,
					"recommend_clock"));
			
			// Runs inside the transaction: if reset throws, the catch skips
			// setTransactionSuccessful along with the drops.
			ClockTemplateManager.getInstatnce().reset();
			db.setTransactionSuccessful();
		} catch (final Exception ex) {
			Log.v(LOG_TAG, "dropStorage: " + ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each upgradeDbFromVn first runs its own step and then all later steps. Steps therefore apply
	 * oldest first: starting from v12, the 12→13 step runs first and the 25→26 step runs last.
	 */
	private void upgradeDbFromV12(SQLiteDatabase db) {
		// The 12→13 step has both a clock part and a template part, and both run before the chain
		// moves on to v13.
		ClockDbUtils.upgradeDbFromV12ToV13(db);
		ClockTemplateDbUtils.upgradeDbFromV12ToV13(db);
		upgradeDbFromV13(db);
	}
	
	private void upgradeDbFromV13(SQLiteDatabase db) {
		// Version 13's step only adds the help-screen table, with the same definition onCreate
		// uses.
		db.execSQL("CREATE TABLE IF NOT EXISTS current_main_screen_help (cloumn_main_screen_help_id INTEGER PRIMARY KEY AUTOINCREMENT, cloumn_main_screen_help_current_version VARCHAR(20), cloumn_main_screen_help_is_add_clock_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_myclocks_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_settings_button_clicked TINYINT DEFAULT 0, cloumn_main_screen_help_is_analog_clock_introduce_clicked TINYINT DEFAULT 0);");
		upgradeDbFromV14(db);
	}

	private void upgradeDbFromV14(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV14ToV15(db);
		ClockTemplateDbUtils.upgradeDbFromV14ToV15(db);
		upgradeDbFromV15(db);
	}

	private void upgradeDbFromV15(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV15ToV16(db);
		ClockTemplateDbUtils.upgradeDbFromV15ToV16(db);
		upgradeDbFromV16(db);
	}

	private void upgradeDbFromV16(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV16ToV17(db);
		upgradeDbFromV17(db);
	}

	private void upgradeDbFromV17(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV17ToV18(db);
		upgradeDbFromV18(db);
	}

	private void upgradeDbFromV18(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV18ToV19(db);
		upgradeDbFromV19(db);
	}
	
	private void upgradeDbFromV19(SQLiteDatabase db) {
		// Version 19's step only adds recommend_clock, with the same definition onCreate uses.
		db.execSQL("CREATE TABLE IF NOT EXISTS recommend_clock (template_id TEXT PRIMARY KEY UNIQUE NOT NULL, template_parent_id TEXT, template_name VARCHAR(1000), is_need_recommend TINYINT, is_group TINYINT, recommend_sequence INTEGER);");
		upgradeDbFromV20(db);
	}
	
	private void upgradeDbFromV20(SQLiteDatabase db) {
		MainScreenHelpDbUtils.upgradeDbFromV20ToV21(db);
		upgradeDbFromV21(db);
	}
	
	private void upgradeDbFromV21(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV21ToV22(db);
		upgradeDbFromV22(db);
	}
	
	private void upgradeDbFromV22(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV22ToV23(db);		
		upgradeDbFromV23(db);
	}
	
	private void upgradeDbFromV23(SQLiteDatabase db) {
		ClockDbUtils.upgradeDbFromV23ToV24(db);
		upgradeDbFromV24(db);
	}
	
	private void upgradeDbFromV24(SQLiteDatabase db) {
		CurrentCityDbUtils.upgradeDbFromV24ToV25(db);		
		upgradeDbFromV25(db);
	}
	
	private void upgradeDbFromV25(SQLiteDatabase db) {
		// End of the chain: it does not call a further method. A step for version 26 must be
		// called from here and also given its own case in onUpgrade.
		ClockDbUtils.upgradeDbFromV25ToV26(db);
		ClockTemplateDbUtils.upgradeDbFromV25ToV26(db);
	}
}
