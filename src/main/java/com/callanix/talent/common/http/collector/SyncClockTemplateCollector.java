/*
 * Turns the templates array of a template JSON object into ClockTemplate objects. collect builds a
 * fresh list and replaces the stored one only after every element parses, so a failure keeps the
 * previous list. Elements are read with opt getters, so missing or mistyped fields fall back to
 * defaults, and only a missing array or a non-object element can fail.
 */
package com.callanix.talent.common.http.collector;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.http.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the templates of a template file: {"templates": [ {...}, ... ]}. The index file lists
 * groups (index_id, parent_index_id, group fields); a group file lists its clocks, keyed by the
 * ClockTemplate.TEMPLATE_TAG_* names.
 */
public class SyncClockTemplateCollector implements JSONSerializer.Collector {
	public static final String KEY_TEMPLATES = "templates";

	/**
	 * Replaced whole by collect, never appended to. Callers get this list itself.
	 */
	private List<ClockTemplate> mAllClocksTemplates = new ArrayList<ClockTemplate>();

	/**
	 * Empty, never null, when nothing was collected.
	 */
	public List<ClockTemplate> getAllClocksTemplates() {
		return mAllClocksTemplates;
	}

	@Override
	public void collect(JSONObject jsonObject) throws JSONException {
		// getJSONArray throws when the key is missing or not an array, which deserializeJSONObject
		// turns into false.
		JSONArray array = jsonObject.getJSONArray(KEY_TEMPLATES);
		List<ClockTemplate> list = new ArrayList<ClockTemplate>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on a non-object element, which aborts the whole collect.
			list.add(parseTemplate(array.getJSONObject(i)));
		}
		// Assigned only after the loop finishes, so a failure halfway keeps the old list.
		mAllClocksTemplates = list;
	}

	private ClockTemplate parseTemplate(JSONObject json) {
		ClockTemplate template = new ClockTemplate();
		// Absent fields get defaults: id "0", numbers 0, strings empty and flags false.
		template.setID(json.optString("id", "0"));
		template.setWeight(json.optInt("weight", 0));
		template.setIndexId(json.optString("index_id", ""));
		template.setParentIndexId(json.optString("parent_index_id", ""));
		template.setIsGroup(json.optBoolean("is_group", false));
		template.setHasClock(json.optBoolean("has_clock", false));
		template.setClockCount(json.optInt("clock_count", 0));
		template.setNamePinYin(json.optString("name_pinyin", ""));
		template.setIsSelectedAll(json.optBoolean("select_all", false));
		template.setGroupVar(json.optString("group_var", ""));
		template.setClockVar(json.optString("clock_var", ""));
		template.setGroupFileds(json.optString("group_fields", ""));
		template.setLinkageItems(json.optString("linkage_items", ""));
		template.setReadOnlyItems(json.optString("readonly_items", ""));
		template.setGroupSwitch(json.optBoolean("group_switch", false));
		template.setGroupTip(json.optString("group_tip", ""));
		template.setClockTip(json.optString("clock_tip", ""));

		// The name is read first because it is the fallback title, e.g. an element with a name but
		// no title gets the name as its title.
		String name = json.optString(ClockTemplate.TEMPLATE_TAG_NAME, "");
		template.setName(name);
		template.setTitle(json.optString(ClockTemplate.TEMPLATE_TAG_TITLE, name));
		template.setLunarCalendar(json.optBoolean(ClockTemplate.TEMPLATE_TAG_IS_CHINESE_CALENDAR, false));
		template.setCycleType(json.optString(ClockTemplate.TEMPLATE_TAG_CYCLE_TYPE, ClockTemplate.CYCLE_TYPE_NONE));
		template.setTriggerDayOfWeek(json.optString(ClockTemplate.TEMPLATE_TAG_TRIGGER_DAY_OF_WEEK, ""));
		template.setTriggerDayOfMonth(json.optString(ClockTemplate.TEMPLATE_TAG_TRIGGER_DAY_OF_MONTH, ""));
		template.setTriggerDate(json.optString(ClockTemplate.TEMPLATE_TAG_TRIGGER_DATE, ""));
		template.setTriggerTime(json.optString(ClockTemplate.TEMPLATE_TAG_TRIGGER_TIME, ""));
		template.setAheadTime(json.optString(ClockTemplate.TEMPLATE_TAG_AHEAD_TIME, ""));
		template.setAlertRing(json.optString(ClockTemplate.TEMPLATE_TAG_RING, ""));
		// Unlike the other flags and values, vibration defaults to on and volume to 0.67 when
		// absent.
		template.setAlertVibrator(json.optBoolean(ClockTemplate.TEMPLATE_TAG_SHAKE, true));
		template.setAlertCrescendo(json.optBoolean(ClockTemplate.TEMPLATE_TAG_CRESCENDO, false));
		// optDouble returns a double, which is narrowed to float for the setter.
		template.setAlertVolume((float) json.optDouble(ClockTemplate.TEMPLATE_TAG_LOCAL_CLOCK_VOLUME, 0.67));
		template.setAlertAction(json.optString(ClockTemplate.TEMPLATE_TAG_ACTION, ""));
		template.setAlertNote(json.optString(ClockTemplate.TEMPLATE_TAG_NOTE, ""));
		template.setAlertDuration(json.optString(ClockTemplate.TEMPLATE_TAG_DURATION, ""));
		template.setRecommend(json.optString(ClockTemplate.TEMPLATE_TAG_RECOMMEND, ""));
		// Set only when the key is present, so an absent key keeps ClockTemplate's own default
		// rather than an empty string.
		if (json.has(ClockTemplate.TEMPLATE_TAG_LOCAL_CLOCK_NOTIFICATION_MODE)) {
			template.setNotificationMode(json.optString(ClockTemplate.TEMPLATE_TAG_LOCAL_CLOCK_NOTIFICATION_MODE));
		}
		return template;
	}
}
