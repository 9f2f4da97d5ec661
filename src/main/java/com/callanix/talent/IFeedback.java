package com.callanix.talent;

/**
 * Callback for when an async task is done.
 */
public interface IFeedback {

	/**
	 * @param result                  result code, 0 is success
	 * @param desc                    result description
	 * @param isFeedbackForMainThread called on the main thread
	 * @param data                    attached data
	 */
	public int processFeedback(int result, String desc, boolean isFeedbackForMainThread, Object data);
}
