/*
 * ORMLite row that counts, for one clock or one clock group, how often the alarm was answered
 * normally and how often it was postponed, plus the last two postpone flags. Lookup, existence
 * check and delete all pick their key the same way: groupTag for a clock whose group switch is on,
 * clock_id otherwise. updateSocialClock changes the counters and saves the row.
 * SocialClockGroup.addSoicalClock creates these rows.
 */
package com.callanix.talent.model;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SocialClock extends BaseModel {
	private static final long serialVersionUID = 6241278012927178334L + 1L;
	private static final DbHelper<SocialClock> DBHelper = new DbHelper<SocialClock>();

	@DatabaseField(generatedId = true, columnName = "_id")
	public long id;

	@DatabaseField
	public int clock_id;

	@DatabaseField
	public String type;

	@DatabaseField
	public int success_count;

	@DatabaseField
	public int failed_count;

	@DatabaseField
	public boolean lastActionIsLater;

	@DatabaseField
	public boolean continuousLater;
	
	@DatabaseField
	public String groupTag;
	
	@DatabaseField
	public boolean groupSwitch;	
	
	/**
	 * True when DBHelper.query finds a row under the key chosen by the clock's group switch.
	 */
	public static boolean isSocialClock(Clock targetClock) {
		if(targetClock.isGroupSwitch()){
			return getSocialClocksByGroupTag(targetClock.getFromSameGroupTag())!=null;
		}else {
			return getSocialClockByClockId(targetClock.getId())!=null;
		}
	}

	public static SocialClock getSocialClock(Clock targetClock) {
		if(targetClock.isGroupSwitch()){
			return getSocialClocksByGroupTag(targetClock.getFromSameGroupTag());
		}else {
			return getSocialClockByClockId(targetClock.getId());
		}
	}

	/**
	 * A later press counts as a failure and moves the previous lastActionIsLater into
	 * continuousLater, so continuousLater is true only after two later presses in a row. Any other
	 * action counts as a success and clears lastActionIsLater, leaving continuousLater as it was.
	 * A null sc is ignored.
	 */
	public static void updateSocialClock(SocialClock sc, boolean laterPressed) {
		if (sc != null) {
			if (laterPressed) {
				sc.failed_count++;
				sc.continuousLater = sc.lastActionIsLater;
				sc.lastActionIsLater = true;
			} else {
				sc.success_count++;
				sc.lastActionIsLater = false;
			}
			sc.update();
		}
	}

	/**
	 * True for an ungrouped clock. For a grouped clock, true when ClocksManager finds no last
	 * clock for its tag, or when that last clock has the same id.
	 */
	public static boolean isLastClockInGroup(Clock clock) {
		boolean result = !clock.isGroupSwitch();
		if (!result) {
			Clock lastClock = ClocksManager.getInstance().getLastClockFromSameGroup(
					clock.getFromSameGroupTag());
			if (lastClock == null || lastClock.getId() == clock.getId()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Deletes every row matching the key, so all members of a group lose their shared row
	 * together.
	 */
	public static void removeSocialClock(Clock inClock){
		if(inClock.isGroupSwitch()){
			DBHelper.removeAll(SocialClock.class, "groupTag", inClock.getFromSameGroupTag());
		}else {
			DBHelper.removeAll(SocialClock.class, "clock_id", inClock.getId());
		}
	}
	
	public static SocialClock getSocialClockByClockId(int clockId) {
		return DBHelper.query(SocialClock.class, "clock_id", clockId);
	}

	/**
	 * Returns the single SocialClock that DBHelper.query yields for the tag.
	 */
	public static SocialClock getSocialClocksByGroupTag(String groupTag) {
		return DBHelper.query(SocialClock.class, "groupTag", groupTag);
	}
}
