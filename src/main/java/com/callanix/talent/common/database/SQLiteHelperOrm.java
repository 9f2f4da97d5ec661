/*
 * Maps the app's model classes onto tables in "ZalveDor.db" through OrmLite. onCreate builds all
 * five entity tables on a fresh install. onUpgrade applies the version steps in order from the
 * stored version.
 */
package com.callanix.talent.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.model.SocialClock;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.model.ThirdAppModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "ZalveDor.db";
	/**
	 * Bumping this requires a new case in onUpgrade and a step method.
	 */
	public static final int DATABASE_VERSION = 3;

	public SQLiteHelperOrm(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Convenience constructor that uses the application context from ZalveDorApp.
	 */
	public SQLiteHelperOrm() {
		this(ZalveDorApp.getContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		// The tables are created one after another in a single try, so an SQLException leaves the
		// later tables uncreated. It is logged, not rethrown.
		try {
			TableUtils.createTable(connectionSource, Clock.class);
			TableUtils.createTable(connectionSource, HistoryClock.class);
			TableUtils.createTable(connectionSource, SocialClock.class);
			TableUtils.createTable(connectionSource, SocialClockGroup.class);
			TableUtils.createTable(connectionSource, ThirdAppModel.class);
		} catch (SQLException e) {
			Log.e("SQLiteHelperOrm", "onCreate", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Each step falls through to the next so all later upgrades are applied
		switch (oldVersion) {
		// Version 1 runs both steps; version 2 runs only the 2→3 step. Versions 3 and above match
		// no case and do nothing.
		case 1:
			updateV1toV2(db);
		case 2:
			updateV2toV3(db);
			break;
		}
	}

	/**
	 * Adds the social clock tables and the socialType column.
	 * 
	 * @param db
	 */
	private void updateV1toV2(SQLiteDatabase db) {
		// Table creation goes through the helper's own connection source, while the ALTER uses the
		// raw db passed in. If either createTable throws, the ALTER is skipped.
		try {
			TableUtils.createTable(getConnectionSource(), SocialClock.class);
			TableUtils.createTable(getConnectionSource(),
					SocialClockGroup.class);
			db.execSQL("ALTER TABLE clock ADD COLUMN socialType VARCHAR(50) null");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the third-party app table.
	 * 
	 * @param db
	 */
	private void updateV2toV3(SQLiteDatabase db) {
		try {
			// An SQLException is printed and swallowed, so onUpgrade finishes even if the table is
			// not created.
			TableUtils.createTable(getConnectionSource(), ThirdAppModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
