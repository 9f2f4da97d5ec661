/*
 * Turns a finished alarm into a Sina Weibo post and records the outcome as an analytics event.
 * checkSocialClock updates the per-clock and per-group win/loss counts, builds the post text from
 * the group counts, then calls shareContent. shareContent posts asynchronously through the shared
 * static Umeng controller, setting its content just before directShare. On a network failure it
 * calls scheduleResendInAndroidSystem, whose wake-up alarm reaches SocialClockCheckReceiver, which
 * calls shareContent again with retry=true.
 */
package com.callanix.talent.clock.social;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.SocialClock;
import com.callanix.talent.model.SocialClockGroup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Calendar;

public class SocialClockTool {
	// 友盟社会化分享服务
	private static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login", RequestType.SOCIAL);

	/**
	 * Synchronized on the class, so group counts from alarms that fire together are updated one at
	 * a time. isLater selects the failure wording over the win wording.
	 */
	public static synchronized void checkSocialClock(Clock c, boolean isLater) {

		SocialClock sc = SocialClock.getSocialClock(c);
		if (sc == null) {
			return;
		}

		// 更新当前的完胜数据
		SocialClock.updateSocialClock(sc, isLater);
		

		// 如果 Later 那么必须是 分组中最后一个闹钟才分享
		if (isLater) {
			// The clock's own counts are already updated at this point, so every clock is counted,
			// but a later result is posted only once, by the group's last clock.
			if (!SocialClock.isLastClockInGroup(c)) {
				return;
			}
		}

		// 更新 分组分享数据
		SocialClockGroup sg = SocialClockGroup.updateSocialClockGroup(sc);
		if (sg == null) {
			return;
		}

		// 已授权新浪微博时才分享
		if (UMInfoAgent.isOauthed(ZalveDorApp.getContext(), SHARE_MEDIA.SINA)) {
			String shareContent = "";
			if (!isLater) {
				// E.g. failedCount 3 and successCount 7 give a total of 10, and the text reports
				// the 7th win in 10 battles.
				int allCnt = sg.failedCount + sg.successCount;

				shareContent = "我成功在今天的@示例官方账号" + " #起床大作战# 中完胜。这是"
						+ "至今" + allCnt + "次作战中的第" + sg.successCount
						+ "个完胜！" + "敢和我PK起床吗？";

			} else {
				// Failures fall into three tiers: up to 2, 3 to 5, and more than 5. E.g.
				// failedCount 4 with successCount 6 takes the middle text, naming failure 4 of 10.
				if (sg.failedCount <= 2) {
					shareContent = "我在今天的 #起床大作战# 中偷懒了一小下，没有拿到完胜。"
							+ "至今" + (sg.failedCount + sg.successCount) + "次作战中，我完胜过"
							+ sg.successCount + "次。" + "朋友们继续监督我吧！";
				} else if (sg.failedCount <= 5) {
					shareContent = "我在今天的 #起床大作战# 中失败了。这是"
							+ (sg.failedCount + sg.successCount) + "次以来，"
							+ "不光彩的第" + sg.failedCount + "次失败。"
							+ "朋友们给我点鼓励吧！";
				} else if (sg.failedCount > 5) {
					// Below 2 consecutive laters, a fixed text is used. From 2 on, the streak
					// count is written in, e.g. "连续第 3 次".
					if (sg.continuousLaterCount < 2) {
						shareContent = "我在 #起床大作战# 中被起床妖完全打败了，"
								+ "被子魔牢牢的控制了我。朋友们，再不救我就要徒伤悲了！";
					} else {
						shareContent = "#起床大作战# 这是已经我连续第 "
								+ sg.continuousLaterCount + " 次被起床妖+被子魔羞辱。"
								+ "快想想办法呀！";
					}
				}
			}
			// The mention and link are appended to every variant, including the empty text left if
			// no tier matched.
			shareContent += " "
					+ "@示例官方账号"
					+ " http://clockapp.example/";
			// retry=false, so a success here is logged as a direct share.
			shareContent(shareContent, false);
		} else {
			// 没有授权
			ClockEventManager.getInstatnce().UmEvent(
					"qichuangzuozhan_share_failed",
					SocialClockKey.KEY_REASON,
					SocialClockKey.VALUE_REASON_SHARE_FAILED_NO_AUTH);
		}

	}

	/**
	 * Authorization is checked again here because the resend receiver calls this directly. The
	 * method returns before the post finishes, and every outcome is reported only in the listener.
	 */
	public static void shareContent(final String content, final boolean retry) {
		if (UMInfoAgent.isOauthed(ZalveDorApp.getContext(), SHARE_MEDIA.SINA)) {
			// 直接调用 微博分享
			mController.setShareContent(content);
			mController.directShare(ZalveDorApp.getContext(),
					SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity entity) {
							// 200 is success. 5027 or 5028 removes the stored Sina authorization
							// as expired. Any negative code is treated as a network failure and
							// rescheduled. Everything else is logged as other.
							if (stCode == 200) {// 分享成功
								String reason = retry ? SocialClockKey.VALUE_REASON_SHARE_SUCCESS_FROM_RETRY
										: SocialClockKey.VALUE_REASON_SHARE_SUCCESS;
								ClockEventManager
										.getInstatnce()
										.UmEvent(
												"qichuangzuozhan_share_success",
												SocialClockKey.KEY_REASON,
												reason);
							} else if (stCode == 5027 || stCode == 5028) {// 授权失效
								// 过期 授权
								UMInfoAgent.removeOauth(
										ZalveDorApp.getContext(),
										SHARE_MEDIA.SINA);
								ClockEventManager
										.getInstatnce()
										.UmEvent(
												"qichuangzuozhan_share_failed",
												SocialClockKey.KEY_REASON,
												SocialClockKey.VALUE_REASON_SHARE_FAILED_AUTH_EX);
							} else if (stCode < 0) {// 网络问题
								// This is the only branch that reschedules. A retried send that
								// fails the same way schedules another attempt 20 minutes later.
								Log.e("SocialClockTool",
										"Network Error, try later");
								ClockEventManager
								.getInstatnce()
								.UmEvent(
										"qichuangzuozhan_share_failed",
										SocialClockKey.KEY_REASON,
										SocialClockKey.VALUE_REASON_SHARE_FAILED_NO_NETWORK);
								
								// 没有网络 稍后重新分享
								scheduleResendInAndroidSystem(content);
							} else {// 其他
								ClockEventManager
										.getInstatnce()
										.UmEvent(
												"qichuangzuozhan_share_failed",
												SocialClockKey.KEY_REASON,
												SocialClockKey.VALUE_REASON_SHARE_FAILED_OTHER);
							}
						}

					});
		} else {
			// 没有授权
			ClockEventManager
					.getInstatnce()
					.UmEvent(
							"qichuangzuozhan_share_failed",
							SocialClockKey.KEY_REASON,
							SocialClockKey.VALUE_REASON_SHARE_FAILED_NO_AUTH);
		}
	}

	/**
	 * 安排 重新 发送 新浪微博 分享
	 * 
	 * @param content
	 *            微博内容
	 */
	public static void scheduleResendInAndroidSystem(final String content) {
		String ACTION_CHECK_UNSEND_WEIBO = "com.callanix.talent.clock.SocialClock.CHECK_UNSEND_WEIBO";
		// Cancel any PendingIntent previously
		Intent intent = new Intent(ACTION_CHECK_UNSEND_WEIBO);
		intent.putExtra("content", content);
		// Request code 0 and FLAG_CANCEL_CURRENT replace any pending resend for this action, since
		// extras don't distinguish intents. Only the latest content is retried.
		PendingIntent pintent = PendingIntent.getBroadcast(
				ZalveDorApp.getContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) ZalveDorApp.getContext()
				.getSystemService(ZalveDorApp.getContext().ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		// The alarm is set for 20 minutes from now on the wall clock. RTC_WAKEUP wakes the device
		// to deliver it.
		cal.add(Calendar.MINUTE, 20);
		alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
	}
}
