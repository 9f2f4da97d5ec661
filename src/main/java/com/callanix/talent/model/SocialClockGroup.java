/*
 * ORMLite aggregate, one row per unique type, that sums successes and postponements across the
 * SocialClock rows of that type. addSoicalClock saves a SocialClock for a clock and makes sure a
 * group row for its type exists. updateSocialClockGroup then folds one SocialClock's latest action
 * into that group row.
 */
package com.callanix.talent.model;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SocialClockGroup extends BaseModel {

	private static final long serialVersionUID = -9041106942060104547L;
	private static final DbHelper<SocialClockGroup> DBHelper = new DbHelper<SocialClockGroup>();
	
	@DatabaseField(generatedId = true, columnName = "_id")
	public long id;

	@DatabaseField(unique = true)
	public String type;

	@DatabaseField
	public int successCount;

	@DatabaseField
	public int failedCount;

	@DatabaseField
	public boolean lastActionIsLater;
	
	@DatabaseField
	public int continuousLaterCount;

	/**
	 * Copies the clock's id, group tag and group switch, so later lookups can use either key. A
	 * group row with zero counts is created only when none exists for this type.
	 */
	public static void addSoicalClock(Clock c,String type){
		SocialClock sc = new SocialClock();
		sc.clock_id = c.getId();
		sc.groupTag = c.getFromSameGroupTag();
		sc.groupSwitch = c.isGroupSwitch();
		sc.type = type;
		sc.createOrUpdate();
		
		SocialClockGroup scg = getSocialClockGroupByType(type);
		if(scg==null){
			SocialClockGroup scgo = new SocialClockGroup();
			scgo.type = type;
			scgo.createOrUpdate();
		}
	}
	  
	public static SocialClockGroup getSocialClockGroupByType(String type){
		 return DBHelper.query(SocialClockGroup.class, "type", type);
	}
	
	/**
	 * Synchronized so concurrent updates run one at a time. Expects a group row for clock.type to
	 * exist, as addSoicalClock ensures, and reads only clock.lastActionIsLater. A later action
	 * raises failedCount and the streak, restarting the streak at 1 after a success; a success
	 * resets it to 0. For example, later, later, success gives streaks of 1, 2, then 0.
	 */
	public synchronized static SocialClockGroup updateSocialClockGroup(SocialClock clock) {
		SocialClockGroup sg = getSocialClockGroupByType(clock.type);
		if (clock.lastActionIsLater) {
			sg.failedCount++;
			if (sg.lastActionIsLater) {
				sg.continuousLaterCount++;
			} else {
				sg.continuousLaterCount = 1;
			}
			sg.lastActionIsLater = true;
		} else {
			sg.successCount++;
			sg.lastActionIsLater = false;
			sg.continuousLaterCount = 0;
		}
		sg.update();
		return sg;
	}
}
