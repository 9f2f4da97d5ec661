package com.callanix.talent;

/**
 * 异步任务完成后的回调接口。
 */
public interface IFeedback {

	/**
	 * @param result                  结果码，0 表示成功
	 * @param desc                    结果描述
	 * @param isFeedbackForMainThread 是否在主线程中回调
	 * @param data                    附带的数据
	 */
	public int processFeedback(int result, String desc, boolean isFeedbackForMainThread, Object data);
}
