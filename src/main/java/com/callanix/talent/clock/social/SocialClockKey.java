/*
 * Analytics labels for the wake-up challenge's Weibo sharing. KEY_REASON is the parameter name,
 * and the VALUE_ strings are its values in the events SocialClockTool sends through
 * ClockEventManager.UmEvent as "qichuangzuozhan_share_success" or "qichuangzuozhan_share_failed".
 */
package com.callanix.talent.clock.social;

/**
 * 起床大作战 社会化分享 统计使用
 */
public class SocialClockKey {

	public static final String KEY_REASON = "原因";
	
	// 起床大作战 关于添加相关的 原因统计字段
	public static final String VALUE_REASON_ADD_FAILED_NO_SELECTED = "没有选中起床大作战";
	public static final String VALUE_REASON_ADD_FAILED_NO_AUTH = "授权失败或取消授权";
	public static final String VALUE_REASON_ADD_FAILED_NO_AGREE = "选中了 但不同意授权";
	public static final String VALUE_REASON_ADD_SUCCESS_FROM_EDIT = "通过编辑添加";
	public static final String VALUE_REASON_ADD_SUCCESS_FROM_TMP = "从模板直接添加成功";
	public static final String VALUE_REASON_ADD_SUCCESS_FROM_TMP_AUTH = "从模板通过授权后添加成功";

	// 起床大作战 关于分享成功 原因 统计 字段
	public static final String VALUE_REASON_SHARE_SUCCESS = "直接分享成功";
	/**
	 * Chosen instead of VALUE_REASON_SHARE_SUCCESS when shareContent runs with retry=true.
	 */
	public static final String VALUE_REASON_SHARE_SUCCESS_FROM_RETRY = "通过后台重试分享成功";

	// 起床大作战 关于分享失败 原因 统计 字段
	public static final String VALUE_REASON_SHARE_FAILED_AUTH_EX = "授权过期";
	/**
	 * Logged for negative status codes, which also schedule a resend 20 minutes later.
	 */
	public static final String VALUE_REASON_SHARE_FAILED_NO_NETWORK = "没有网络";
	/**
	 * Logged both when checkSocialClock and when shareContent find no Sina authorization.
	 */
	public static final String VALUE_REASON_SHARE_FAILED_NO_AUTH = "没有授权";
	public static final String VALUE_REASON_SHARE_FAILED_OTHER = "其他";
}
