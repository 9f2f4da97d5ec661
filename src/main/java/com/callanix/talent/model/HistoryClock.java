/*
 * Record of a clock that has rung, copied from a Clock and saved as a separate row. The static
 * lookups all go through one shared DbHelper and find rows by history id, by source clock id, or
 * by today's alert window.
 */
package com.callanix.talent.model;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A finished clock, kept in its own table with its own id. clock_id holds the id of the clock it
 * was made from.
 */
@DatabaseTable(tableName = "history_clock")
public class HistoryClock extends Clock {

	private static final long serialVersionUID = 3183309870931126450L;
	/**
	 * One helper serves every static query instead of one per call.
	 */
	private static final DbHelper<HistoryClock> DBHelper = new DbHelper<HistoryClock>();

	@DatabaseField(columnName = "clock_id")
	public int clockId;

	public HistoryClock() {
		super();
	}

	/**
	 * A passed copy of the clock, not yet saved. Its id is 0, so saving it adds a row.
	 */
	public HistoryClock(Clock clock) {
		super(clock);
		clockId = clock.id;
		id = 0;
		setClockPassed(true);
	}

	/**
	 * History clocks whose alert time is today, earliest first.
	 */
	public static List<HistoryClock> getTodayHistoryClockList() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date todayBegin = calendar.getTime();
		// add carries over month and year ends, so at 15:42 on a month's last day the window runs
		// from that day's 00:00:00.000 to 00:00 of the next month's first day.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date tomorrowBegin = calendar.getTime();
		return DBHelper.queryForAllOrderby(HistoryClock.class, null, todayBegin, tomorrowBegin,
				"alert_datetime", true, 0);
	}

	public static HistoryClock getHistoryClock(int historyClockId) {
		return DBHelper.query(HistoryClock.class, historyClockId);
	}

	/**
	 * The history clock last written for the clock id, or null.
	 */
	public static HistoryClock getLatestHistoryClock(int clockId) {
		// clockId is a source clock id compared with the clock_id column, not a history row id,
		// which is what getHistoryClock takes.
		return DBHelper.queryForKey(HistoryClock.class, "clock_id", clockId, "_id", false);
	}
}
