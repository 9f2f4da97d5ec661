package com.callanix.talent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.ResetAllClocksService;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

/**
 * Launch screen: shows splash, inits app (AppInitUtil), opens main screen.
 */
public class ZalveDorActivity extends BaseActivity {

	/**
	 * Minimum splash time
	 */
	private static final long SPLASH_DELAY_MILLS = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		((TextView) findViewById(R.id.splash_version_text)).setText("V" + ZalveDorApp.getAppVersion());

		AppInitUtil.getInstance().startInitAppThread(new IFeedback() {
			@Override
			public int processFeedback(int result, String desc, boolean isFeedbackForMainThread, Object data) {
				// Ongoing notification service
				startService(new Intent(ZalveDorApp.getContext(), ClockNotificationService.class));

				// Check clocks missed before launch
				Intent resetIntent = new Intent(ZalveDorApp.getContext(), ResetAllClocksService.class);
				resetIntent.putExtra(ResetAllClocksService.INTENT_KEY_RESET_CLOCK_REASON, "no_alert_detect_appstart");
				startService(resetIntent);

				startActivity(new Intent(ZalveDorActivity.this, ZalveDorMainActivity.class));
				finish();
				return 0;
			}
		}, SPLASH_DELAY_MILLS);
	}
}
