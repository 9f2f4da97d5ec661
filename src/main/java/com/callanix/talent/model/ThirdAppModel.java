/*
 * ORMLite row in table third_part_app that records, per third-party package name, the market
 * package last suggested, when the last notice was shown and how many notices there have been. The
 * notice time is stored as a java.util.Date and converted to and from ClockDateTime through UTC
 * milliseconds. CheckThirdPartAppService reads rows with getThirdAppModel and advances them with
 * updateLastNoticeTime.
 */
package com.callanix.talent.model;

import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "third_part_app")
public class ThirdAppModel extends BaseModel {
	
	private static final long serialVersionUID = -3815688836497079723L;
	private static final DbHelper<ThirdAppModel> DBHelper = new DbHelper<ThirdAppModel>();
	
	@DatabaseField(generatedId = true, columnName = "_id")
	public long id;

	@DatabaseField
	public String thirdPartAppName;
	
	@DatabaseField
	public String marketAppName;
	
	/**
	 * Kept private so callers go through the ClockDateTime accessors; stays null until set.
	 */
	@DatabaseField
	private Date lastNoticeTime;
	
	
	/**
	 * Starts at 0, which CheckThirdPartAppService reads as "no notice shown yet" and answers with
	 * the shorter first interval.
	 */
	@DatabaseField
	public long noticeTimes = 0;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getThirdPartAppName() {
		return thirdPartAppName;
	}

	public void setThirdPartAppName(String thirdPartAppName) {
		this.thirdPartAppName = thirdPartAppName;
	}

	public String getMarketAppName() {
		return marketAppName;
	}

	public void setMarketAppName(String marcketAppName) {
		this.marketAppName = marcketAppName;
	}

	/**
	 * Returns null when no time was stored, so callers must check before computing differences.
	 */
	public ClockDateTime getLastNoticeTime() {
		return lastNoticeTime!=null? new ClockDateTime(lastNoticeTime.getTime()) : null;
	}

	/**
	 * Converts through UTC milliseconds; a null argument throws NullPointerException.
	 */
	public void setLastNoticeTime(ClockDateTime lastNoticeTime) {
		this.lastNoticeTime = new Date(lastNoticeTime.getUTCTimeInMillis());
	}
	

	/**
	 * Queries rows with this name, ordered by lastNoticeTime with the flag true, and limited to 1.
	 * Returns the first row, or null when the list is null or empty.
	 */
	public static ThirdAppModel getThirdAppModel(String  thirdPartAppName) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("thirdPartAppName", thirdPartAppName);
		List<ThirdAppModel> list = DBHelper.queryForAllOrderby(
				ThirdAppModel.class, fields,"lastNoticeTime",true,1L);
		return list!=null && list.size()>0 ? list.get(0) : null;
	}
	
	/**
	 * Updates every row with this thirdPartAppName in a single call, setting time, market package
	 * and count. Returns true when at least one row changed. No row is inserted, so the row must
	 * already exist.
	 */
	public static boolean updateLastNoticeTime(String thirdPartAppName,String meketPackageName,ClockDateTime lastNoticeTime,long noticeTimes){
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("lastNoticeTime", new Date( lastNoticeTime.getUTCTimeInMillis()));
		fields.put("marketAppName", meketPackageName);
		fields.put("noticeTimes", noticeTimes);
		return DBHelper.update(ThirdAppModel.class, fields, "thirdPartAppName",
				thirdPartAppName) >0;
	}
	
	public long getNoticeTimes() {
		return noticeTimes;
	}

	public void setNoticeTimes(long noticeTimes) {
		this.noticeTimes = noticeTimes;
	}

}
