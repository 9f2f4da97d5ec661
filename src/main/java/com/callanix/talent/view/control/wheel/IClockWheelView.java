/*
 * Declares the one method a clock wheel view offers: returning its selected ClockDateTime.
 */
package com.callanix.talent.view.control.wheel;

import com.callanix.talent.common.datetime.ClockDateTime;

public interface IClockWheelView {
	public ClockDateTime getClockDateTime();
}
