/*
 * Shows the child clock templates of one parent template as a multi-select list and saves the
 * chosen ones as clocks. onCreate reads the parent index ID from the intent and starts
 * LoadTemplatesThread, which loads the templates, turns each into a Clock and builds the list with
 * optional header views for a shared time and group settings. Tapping a row opens an editor whose
 * result replaces that clock and may copy linked fields to the other clocks. Saving passes through
 * a terms-of-use dialog and optional SINA authorization, downloads missing ring files on a worker
 * thread that reports through mProgessHandler, then stores the clocks in AddClocksThread. The
 * static instance field lets the static AsyncTask classes reach the live activity, and onDestroy
 * clears it.
 */
package com.callanix.talent.view.add.template;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.clock.entity.ClockStatistics;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.clock.entity.RecommendClock;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.database.RecommendClockUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.FileUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectTemplateClockAdapter;
import com.callanix.talent.view.control.CommonDialogConfirm;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.settings.ThirdPartyLoginActivity;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Extends the third-party login screen, so doOauthVerify and the confirm and image dialog button
 * callbacks arrive here.
 */
public class SelectTemplateClocksActivity extends ThirdPartyLoginActivity {
	public static final String TAG = "SelectTemplateClocksActivity";
	/**
	 * Dialog ID passed to showDialog and removeDialog; onCreateDialog builds the ring download
	 * confirmation for it.
	 */
	private static final int DIALOG_ID_CONFIRM_DOWNLOAD = 0x10000100;
	/**
	 * Request code for TemplateClockEditActivity; it is the only request code onActivityResult
	 * handles itself.
	 */
	public static final int REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE = 0x11000001;
	private TitleBarView mTitleBarView;
	private Button mSaveClockButton;
	public ClockTemplate mParentClockTemplate;
	private TemplateGroupSettingsView mTemplateGroupSettingsView;
	private SetClockTimeView mSetClockTimeView;
	/**
	 * Static so the static AddClocksThread can read it; it holds whatever the most recent onCreate
	 * stored.
	 */
	public static String mParentIndexId;
	/**
	 * Filled on a background thread by LoadTemplatesThread. Index i here matches index i of
	 * mClocksList, which addClocks, onItemClick and the adapter positions rely on.
	 */
	public List<ClockTemplate> mClocksTemplateList;
	/**
	 * One Clock per template, in template order; rebuilt in onPostExecute and then edited in place
	 * by the editor result and the time header.
	 */
	private List<Clock> mClocksList = new ArrayList<Clock>();
	private SelectTemplateClockAdapter mSelectGroupClockListViewAdapter;
	/**
	 * Rebuilt on every addClocks call and handed to AddClocksThread by reference.
	 */
	private ArrayList<Clock> mSelectedClocksList = new ArrayList<Clock>();
	/**
	 * Ring file names that must be fetched before saving, kept free of duplicates by
	 * addToNeedDownloadList.
	 */
	private List<String> mNeedDownloadSounds = new ArrayList<String>();
	public static final String KEY_PARENT_GROUP_ID = "SelectTemplateClocksActivity" + ".KEY_PARENT_GROUP_ID";
	public static final String VALENTINE_DAY_CLOCK_GROUP_PARENT_ID = "shenghuonaozhong_jierinaozhong_qingrenjienaozhong";
	private ListView mTemplateClocksListView;
	private AdjustTimeScrollReceiver mAdjustTimeScrollReceiver;
	/**
	 * Set in onCreate and cleared in onDestroy; both AsyncTasks check it for null, so results that
	 * arrive after destruction touch nothing.
	 */
	private static SelectTemplateClocksActivity mSelectTemplateClocksActivityInstance;
	/**
	 * Message "what" codes posted by sendMsg from the download thread and handled by
	 * mProgessHandler.
	 */
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS = 0;
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_FINISH = 1;
	public static final int HANDLER_MSG_WHAT_DOWNLOAD_FAILED = 2;
	public static final int HANDLER_MSG_WHAT_REFRESH_LIST = 3;
	private Dialog mCurrentDialog = null;
	public static final String HANDLER_MSG_KEY_REFRESH_DOWNLOAD_DIALOG_PROGRESS = "HANDLER_REFRESH_DOWNLOAD_DIALOG_PROGRESS";
	/**
	 * Bytes written so far for the current file; written on the worker thread and read by the
	 * handler to compute the percentage.
	 */
	private int downLoadFileSize; // 下载的文件大小
	/**
	 * Content-Length of the current file; downloadFile rejects values of zero or less before any
	 * progress message is sent.
	 */
	private int fileSize; // 文件总大小
	public static final int HANDLER_REFRESH_DOWNLOAD_DIALOG_PROGRESS = 0x200111;
	public static final String DOWNLOAD_RING_HTTP_URL = "http://api.ringhost.example/uploads/rings/";
	/**
	 * Cleared by the cancel button or on a failure; the download loop checks it before each file
	 * and stops the batch once it is false.
	 */
	private boolean mCanRun = true;
	/**
	 * Name and index of the file being fetched, shown by setDownloadProgress as the ring name and
	 * an "index+1/total" counter.
	 */
	private String mDownloadingSoundFileName = "";
	private int downloadingSoundIndex = 0;
	/**
	 * Kept in a field so the cancel button on the UI thread can disconnect it, which makes the
	 * worker's blocking read fail.
	 */
	private HttpURLConnection httpUrlConnection = null;
	private URLConnection urlConnection = null;
	private FileOutputStream fileOutputStream = null;
	private InputStream inputStream = null;
	/**
	 * List index of the clock opened in the editor, or -1; onActivityResult marks that row
	 * selected and resets the value.
	 */
	private int mSelectedClockListViewPosition = -1;
	public boolean mIsOpenWakeUpGroup = false;
	public boolean isSocialClock;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before LoadTemplatesThread starts, because its doInBackground writes the
		// template list through this field.
		mSelectTemplateClocksActivityInstance = this;
		setContentView(R.layout.activity_select_template_clock);
		mAdjustTimeScrollReceiver = new AdjustTimeScrollReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_IN_SCROLL");
		intentFilter
				.addAction("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL");
		// Registered for both scroll actions, though AdjustTimeScrollReceiver acts only on
		// STOP_SCROLL; onDestroy unregisters it.
		registerReceiver(mAdjustTimeScrollReceiver, intentFilter);
		mIsOpenWakeUpGroup = getIntent().getBooleanExtra(
				"INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", false);
		mParentIndexId = getIntent().getStringExtra(KEY_PARENT_GROUP_ID);
		if (getIntent() != null
				&& getIntent().getBooleanExtra(
						"com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET", false)) {
			MobclickAgent.onEvent(ZalveDorApp.getContext(),
					"widget1_click_add_recommend_button");
		}

		// First lookup runs on the UI thread and may return null; LoadTemplatesThread then retries
		// after a full template load.
		mParentClockTemplate = ClockTemplateDbUtils
				.getInstance(SelectTemplateClocksActivity.this)
				.getTemplateByIndexID(mParentIndexId);
		// 模板可能尚未载入，由LoadTemplatesThread重新加载
		Log.v(TAG, "Template Name: "
				+ (mParentClockTemplate != null ? mParentClockTemplate.getName() : null)
				+ " ParentIndexId: " + mParentIndexId);
		// The loading dialog stays up until LoadTemplatesThread.onPostExecute stops it.
		startProgressDialog(getString(R.string.common_loading));
		LoadTemplatesThread loadTemplateThread = new LoadTemplatesThread(
				mParentClockTemplate, mParentIndexId);
		// From HONEYCOMB on, execute() runs tasks one after another on a single background thread,
		// so the pool executor is chosen to run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTemplateThread.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			loadTemplateThread.execute("");
		}

		ClockEventManager.getInstatnce().EventAddClockSelectTmeplateFinal();
	}

	/**
	 * Static, so it holds no reference to the activity; it reaches the activity only through the
	 * static instance field and its null checks.
	 */
	static class LoadTemplatesThread extends AsyncTask<String, Integer, String> {

		private ClockTemplate parentClockTemplate;
		private String mParentIndexId;

		public LoadTemplatesThread(ClockTemplate parentClockTemplate,
				String parentIndexId) {
			this.parentClockTemplate = parentClockTemplate;
			mParentIndexId = parentIndexId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// The template may not be in the database yet. Reload all templates and look it up
			// again. If it is still missing, the clock lists stay empty and onPostExecute closes
			// the screen.
			if (parentClockTemplate == null) {
				ClockTemplateManager.getInstatnce().load();
				parentClockTemplate = ClockTemplateDbUtils.getInstance(
						ZalveDorApp.getContext()).getTemplateByIndexID(
						mParentIndexId);
			}

			// Results are written onto the activity from the background thread and read back on
			// the UI thread in onPostExecute.
			if (parentClockTemplate != null
					&& mSelectTemplateClocksActivityInstance != null) {
				mSelectTemplateClocksActivityInstance.mClocksTemplateList = ClockTemplateManager
						.getInstatnce().loadLocalClockTemplate(
								parentClockTemplate.getIndexId());

				mSelectTemplateClocksActivityInstance.mParentClockTemplate = parentClockTemplate;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work if the activity was destroyed or is finishing while the load ran.
			if (mSelectTemplateClocksActivityInstance != null
					&& !mSelectTemplateClocksActivityInstance.isFinishing()) {
				mSelectTemplateClocksActivityInstance.mClocksList.clear();
				if (mSelectTemplateClocksActivityInstance.mClocksTemplateList != null
						&& mSelectTemplateClocksActivityInstance.mParentClockTemplate != null) {
					// One random tag for every clock built in this pass; addClocks later gives the
					// selected clocks a fresh shared tag of their own.
					String groupTag = UUID.randomUUID().toString();
					for (ClockTemplate clockTemplate : mSelectTemplateClocksActivityInstance.mClocksTemplateList) {
						Clock clock = clockTemplate
								.generateClock(clockTemplate);
						clock.setFromSameGroupTag(groupTag);
						mSelectTemplateClocksActivityInstance.mClocksList
								.add(clock);
					}
				}
				// Must run before initView: the adapter created here is read by
				// refreshSaveClockButton at the end of initView. Both need the parent template;
				// without it there is nothing to show, and the screen closes.
				if (mSelectTemplateClocksActivityInstance.mParentClockTemplate != null) {
					mSelectTemplateClocksActivityInstance.initNormalGroupsList();
					mSelectTemplateClocksActivityInstance.initView();
				} else {
					mSelectTemplateClocksActivityInstance.finish();
				}
				// The loading dialog is stopped on both branches, including the one that closes
				// the screen.
				mSelectTemplateClocksActivityInstance.stopProgressDialog();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the cancel analytics event only when an earlier save attempt left rings waiting
		// for download.
		if (mNeedDownloadSounds.size() > 0)
			ClockEventManager.getInstatnce()
					.UMengEventCancelAddClockNeedDownloadRing();
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until loading finishes, so an early onResume skips the refresh.
		if (mSelectGroupClockListViewAdapter != null) {
			mSelectGroupClockListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the group settings view first, since it may have started activities
		// of its own.
		if (mTemplateGroupSettingsView != null) {
			mTemplateGroupSettingsView.onActivityResult(requestCode,
					resultCode, data);
		}

		switch (requestCode) {
		case REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE:
			if (data != null) {
				// Editing a clock counts as choosing it, so the edited row is marked selected.
				if (mSelectedClockListViewPosition != -1) {
					mSelectGroupClockListViewAdapter.mutilSelectItems(
							mSelectedClockListViewPosition, true);
					mSelectedClockListViewPosition = -1;
				}
				boolean needLinkage = data.getBooleanExtra(
						"EXTRA_KEY_NEED_LINAAGE_CLOCK", false);
				Clock clock = (Clock) data
						.getSerializableExtra("EXTRA_KEY_CLOCK");
				if (clock != null) {
					if (needLinkage) {// 其他的闹钟要跟着该闹钟的变换
						linkageSameGroupClocks(clock);
					} else {
						// 用编辑后的闹钟替换UUID相同的闹钟
						for (int i = 0; i < mClocksList.size(); i++) {
							Clock clockSameGroup = mClocksList.get(i);
							if (clock.getClockUUID().equals(
									clockSameGroup.getClockUUID())) {
								mClocksList.remove(i);
								mClocksList.add(i, clock);
							}
						}
					}

					// Keeps the header time view in step with the time or lead time chosen in the
					// editor.
					setSelectedClockTime(clock.getClockTime(),
							clock.getAheadTime());
				}
			}

			// Runs even when data is null (the editor was left without a result), so row state and
			// the save count still refresh.
			mSelectGroupClockListViewAdapter.notifyDataSetChanged();
			refreshSaveClockButton();
			break;
		}
	}

	/**
	 * The label shows the selected count; needs the button from initView and the adapter from
	 * initNormalGroupsList.
	 */
	public void refreshSaveClockButton() {
		mSaveClockButton.setText(getString(
				R.string.clock_add_clock_confirm_save_clock,
				mSelectGroupClockListViewAdapter.getSelectedItemsCount()));
	}

	@Override
	public void doOauthVerify(SHARE_MEDIA p, boolean result) {
		// Result of the SINA authorization started by sinaLogin; on success the clocks are saved
		// as social clocks.
		if (result) {
			ClockEventManager.getInstatnce().UmEvent(
					"qichuangzuozhan_add_success", "原因", "从模板通过授权后添加成功");
			addClocks(true);
		} else {
			ClockEventManager.getInstatnce().UmEvent(
					"qichuangzuozhan_add_failed", "原因", "授权失败或取消授权");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Reset first so ids other than the download dialog return whatever the base class builds.
		mCurrentDialog = null;
		switch (id) {
		case DIALOG_ID_CONFIRM_DOWNLOAD:
			Log.v(TAG, "DIALOG_ID_CONFIRM_DOWNLOAD show");
			mCurrentDialog = new CommonDialogConfirm(this,
					DIALOG_ID_CONFIRM_DOWNLOAD,
					getString(R.string.clock_add_download_ring_dialog_title),
					getString(R.string.clock_add_download_ring_dialog_info,
							mNeedDownloadSounds.size()),
					getString(R.string.common_button_cancel),
					getString(R.string.clock_add_download_ring_dialog_right_button),
					false);
			((Button) mCurrentDialog
					.findViewById(R.id.common_dialog_confirm_btn_right))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MLog.v(TAG, "马上下载");

							((CommonDialogConfirm) mCurrentDialog)
									.setRightButtonVisable(View.GONE);
							((CommonDialogConfirm) mCurrentDialog)
									.setLeftButtonVisable(View.GONE);
							((CommonDialogConfirm) mCurrentDialog)
									.setAlertButtonVisable(View.VISIBLE);
							// Resets the counters so the dialog shows the first file at 0% and
							// "1/N" before the worker starts.
							downloadingSoundIndex = 0;
							mDownloadingSoundFileName = mNeedDownloadSounds
									.get(0);
							setDownloadProgress("0");
							Button alertButton = ((Button) mCurrentDialog
									.findViewById(R.id.common_dialog_confirm_btn_alert));
							alertButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											MLog.v(TAG, "取消下载");
											// Clearing the flag before disconnecting lets the
											// worker tell a cancel from a failure: it skips the
											// failure alert, deletes the partial file and sends
											// REFRESH_LIST.
											mCanRun = false;
											if (httpUrlConnection != null)
												httpUrlConnection.disconnect();
											// removeDialog discards the dialog, so the next
											// showDialog builds it again with the current ring
											// count.
											removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
											mSelectGroupClockListViewAdapter
													.notifyDataSetChanged();
										}
									});

							alertButton
									.setText(getString(R.string.common_button_cancel));

							// Reset before each start so an earlier cancel does not stop this
							// batch at once.
							mCanRun = true;
							// Rings are written under DIR_CLOCK_SOUNDS, so the download starts
							// only with mounted external storage; otherwise an alert appears and
							// the dialog keeps only its cancel button.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								DownloadSoundsThred downloadSoundsThred = new DownloadSoundsThred();
								downloadSoundsThred.start();
							} else {
								startAlertDialog(
										getString(R.string.clock_add_download_ring_dialog_title),
										getString(R.string.clock_add_download_ring_dialog_download_falied)
												+ ", SD卡不可用",
										getString(R.string.common_button_ok));
							}

						}
					});

			((Button) mCurrentDialog
					.findViewById(R.id.common_dialog_confirm_btn_left))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Declining just removes the dialog; the selection stays and nothing
							// is saved.
							removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
						}
					});
			break;
		default:
			mCurrentDialog = super.onCreateDialog(id);
			break;
		}
		
		return mCurrentDialog;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mAdjustTimeScrollReceiver);
		if (mProgessHandler != null) {
			// Drops queued download messages so the handler does not show dialogs or start a save
			// after destruction.
			mProgessHandler.removeCallbacksAndMessages(null);
		}
		MainScreenUIHandler.getInstance().goTodayClick();
		// After this, callbacks of the static tasks find null and do nothing.
		mSelectTemplateClocksActivityInstance = null;
		super.onDestroy();
	}

	/**
	 * Called only from onPostExecute once the parent template is known, since it reads the
	 * template's title.
	 */
	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.select_template_activity_title_bar);
		mTitleBarView.setTitleName(mParentClockTemplate.getTitle());
		mSaveClockButton = (Button) findViewById(R.id.select_template_activity_save_clock_button);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNeedDownloadSounds.size() > 0)
					ClockEventManager.getInstatnce()
							.UMengEventCancelAddClockNeedDownloadRing();
				SelectTemplateClocksActivity.this.finish();
			}
		});

		mSaveClockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first save shows the terms-of-use image dialog; both of its buttons continue
				// to beginAddClock, and the left one also records that it was shown.
				if (!CommonSharePreference.isTermsOfUseShowed()) {
					startImageContentDialog(
							getString(R.string.clock_alert_activity_title),
							R.drawable.terms_of_use,
							getString(R.string.common_button_i_know),
							getString(R.string.common_button_nerver_show_again));
				} else {
					beginAddClock();
				}
			}
		});

		refreshSaveClockButton();
	}

	@Override
	protected void processConfirmDialogLeftButton() {
		super.processConfirmDialogLeftButton();
		sinaLogin();
	}

	@Override
	protected void processConfirmDialogRightButton() {
		// Declining authorization still saves the clocks, but not as social clocks.
		super.processConfirmDialogRightButton();
		ClockEventManager.getInstatnce().UmEvent(
				"qichuangzuozhan_add_failed", "原因", "选中了 但不同意授权");
		addClocks(false);
	}

	@Override
	protected void processDialogImageContentRightButton() {
		super.processDialogImageContentRightButton();
		beginAddClock();
	}

	@Override
	protected void processDialogImageContentLeftButton() {
		super.processDialogImageContentLeftButton();
		CommonSharePreference.saveTermsOfUseShowed(true);
		beginAddClock();
	}

	/**
	 * Order of checks: no selection shows an alert; a social group that shares to WB saves at once
	 * when SINA is already authorized and otherwise asks to join; every other case saves without
	 * sharing.
	 */
	private void beginAddClock() {

		// Tests only the size of the adapter's position map; addClocks then checks each entry and
		// shows the same alert if no entry is true.
		if (mSelectGroupClockListViewAdapter.mSelectedItemPositionMap.size() > 0) {
			if (mTemplateGroupSettingsView != null
					&& mTemplateGroupSettingsView.isSocialClock()) {
				if (mTemplateGroupSettingsView.isShareToWB()) {
					if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
						ClockEventManager.getInstatnce()
								.UmEvent("qichuangzuozhan_add_success", "原因",
										"从模板直接添加成功");
						addClocks(true);
					} else {
						String alertTitle = "参加起床大作战";
						String alertContent = "在您绑定微博后， 闹钟达人能通过微博消息的方式让好友督促您起床，还能帮您不断累积起床的成就！";
						String alertLeftButton = "立刻参加";
						String alertRightButton = "不想参加";
						startConfirmDialog(alertTitle, alertContent,
								alertLeftButton, alertRightButton);
					}
				} else {
					addClocks(false);
				}
			} else {
				addClocks(false);
			}

		} else {
			startAlertDialog(
					ZalveDorApp
							.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_title),
					ZalveDorApp
							.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_content),
					ZalveDorApp
							.getStringByResId(R.string.common_button_ok));
		}
	}

	/**
	 * Pairs clock i with template i for each position marked true. For example, with three rows
	 * and rows 0 and 2 marked, both clocks get the same new group tag, statistics naming their own
	 * template, the parent's icon key and the new-clock flag, and the list ends with two clocks.
	 */
	public void addClocks(boolean share) {
		isSocialClock = share;
		mSelectedClocksList.clear();
		Clock clock = null;
		String uuid = UUID.randomUUID().toString();
		for (int i = 0; i < mClocksList.size(); i++) {
			if (mSelectGroupClockListViewAdapter.mSelectedItemPositionMap.get(i)) {
				ClockTemplate selectedClockTemplate = mClocksTemplateList
						.get(i);
				clock = mClocksList.get(i);
				clock.setFromSameGroupTag(uuid);
				clock.setGroupVar(selectedClockTemplate.getGroupVar());
				ClockStatistics statistic = new ClockStatistics();
				statistic.setClockTemplateId(String
						.valueOf(selectedClockTemplate.getIndexId()));
				statistic.setClockTemplateParentIndexId(mParentIndexId);
				statistic.setClockTemplateIsDeleted(false);
				statistic.setClockUUID(clock.getClockUUID());
				clock.setClockStatistics(statistic);

				clock.setClockIconKey(ClockTemplateManager.getInstatnce()
						.getClockIconKeyByIndexId(mParentIndexId));
				clock.setClockTemplateId(selectedClockTemplate.getIndexId());
				clock.setIsNewAdded(true);
				ZalveDorApp.setHasNewAddedClock(true);
				// Applies the values from the group settings header to each chosen clock.
				if (mTemplateGroupSettingsView != null) {
					mTemplateGroupSettingsView.resetClock(
							mParentClockTemplate.getGroupFileds(), clock);
				}

				mSelectedClocksList.add(clock);
			}
		}

		if (mSelectedClocksList.size() > 0) {

			// Rebuilt on each attempt. A ring is queued only for a selected clock whose sound is
			// neither bundled nor on the SD card and which has no sound URL.
			mNeedDownloadSounds.clear();
			for (int i = 0; i < mClocksList.size(); i++) {
				boolean isSelected = false;
				Clock clockFinal = mClocksList.get(i);
				for (int j = 0; j < mSelectedClocksList.size(); j++) {
					if (mSelectedClocksList.get(j).getClockUUID()
							.equals(clockFinal.getClockUUID())) {
						isSelected = true;
						break;
					}
				}
				if (isSelected
						&& !ClockSounds.isDefaultSoundsExistInProjectOrSDcard(clockFinal
								.getClockSoundFileName())
						&& StrUtils.isEmpty(clockFinal.getClockSoundPathUrl())) {
					// Converts the display name to a file name before the duplicate check, so two
					// clocks sharing one ring queue a single download.
					addToNeedDownloadList(ClockSounds
							.getSoundFileNameByDisplayName(clockFinal
									.getClockSoundFileName()));
				}
			}

			// With rings missing, saving resumes from the handler once DOWNLOAD_FINISH arrives;
			// otherwise it starts at once.
			if (mNeedDownloadSounds.size() > 0) {
				showDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
			} else {
				addClockOpenSetGroupActivity();
			}
		} else {
			// Reached when the position map had entries but none of them was true.
			startAlertDialog(
					ZalveDorApp
							.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_title),
					ZalveDorApp
							.getStringByResId(R.string.clock_add_clock_template_confirm_dialog_please_one_clock_content),
					ZalveDorApp
							.getStringByResId(R.string.common_button_ok));
		}
	}

	@SuppressLint("NewApi")
	private void addClockOpenSetGroupActivity() {
		ClockEventManager.getInstatnce().EventAddClockStartTemplateEditDone();
		// This progress dialog stays until AddClocksThread.onPostExecute finishes the activity.
		startProgressDialog();
		AddClocksThread addClocksThread = new AddClocksThread(
				mSelectedClocksList, mParentClockTemplate, mIsOpenWakeUpGroup,
				isSocialClock);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addClocksThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);
		} else {
			addClocksThread.execute("");
		}
	}

	/**
	 * Static task that stores the chosen clocks and updates groups, social registrations,
	 * recommendations and statistics, then closes the screen.
	 */
	static class AddClocksThread extends AsyncTask<String, Integer, String> {

		private List<Clock> clockList;
		private ClockTemplate clockTemplate;
		private boolean isOpenWakeUpGroup;
		private boolean isSocialClock;

		public AddClocksThread(List<Clock> clockList,
				ClockTemplate clockTemplate, boolean isOpenWakeUpGroup,
				boolean isSocialClock) {
			this.clockList = clockList;
			this.clockTemplate = clockTemplate;
			this.isOpenWakeUpGroup = isOpenWakeUpGroup;
			this.isSocialClock = isSocialClock;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Groups are keyed by the parent template's name; a missing group is created before
			// the clocks are added to it.
			boolean isExist = ClockGroupDbUtils
					.getInstance(ZalveDorApp.getContext()).isGroupExist(
							clockTemplate.getName());
			if (!isExist) {
				ClockGroup clockGroup = new ClockGroup(clockTemplate.getName());
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext())
						.addClockGoup(clockGroup);
				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();
			} else {
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();
			}
			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(
					clockTemplate.getName());

			ClockEventManager.getInstatnce().addClockEvent(2, "");

			// Stores every clock in the list under the template's group name.
			ClocksManager.getInstance().addClockList(
					ZalveDorApp.getContext(), clockList,
					clockTemplate.getName(), true);

			// If the first clock has its group switch on, only that clock is registered; otherwise
			// every clock is registered with the first clock's socialType. The list is never empty
			// here, because saving starts only when at least one clock was chosen.
			if (isSocialClock) {
				Clock clock = clockList.get(0);
				if (clock.isGroupSwitch()) {
					SocialClockGroup.addSoicalClock(clock, clock.socialType);
				} else {
					for (Clock ck : clockList) {
						SocialClockGroup.addSoicalClock(ck, clock.socialType);
					}
				}
			}

			// Marks the recommendation as handled, looking it up by the template's index ID and
			// falling back to its parent's ID; at most one record is updated.
			RecommendClock recommendClock = RecommendClockUtils.getInstance(
					ZalveDorApp.getContext()).getRecommednClockByTemplateId(
					clockTemplate.getIndexId());
			if (recommendClock != null) {
				recommendClock.setIsNeedRecommend(false);
				RecommendClockUtils
						.getInstance(ZalveDorApp.getContext())
						.updateRecommendClock(recommendClock);
				ClockEventManager.getInstatnce().EventAddRecommendClockDone(
						recommendClock.getTemplateName());
			} else {
				RecommendClock parentRecommendClock = RecommendClockUtils
						.getInstance(ZalveDorApp.getContext())
						.getRecommednClockByTemplateId(
								clockTemplate.getParentIndexId());
				if (parentRecommendClock != null) {
					parentRecommendClock.setIsNeedRecommend(false);
					RecommendClockUtils.getInstance(
							ZalveDorApp.getContext()).updateRecommendClock(
							parentRecommendClock);
					ClockEventManager.getInstatnce()
							.EventAddRecommendClockDone(
									parentRecommendClock.getTemplateName());
				}
			}

			// Compares against the activity's static parent ID, not a field of this task.
			if (VALENTINE_DAY_CLOCK_GROUP_PARENT_ID.equals(mParentIndexId)) {
				CommonSharePreference.saveAddedValentineClocks(true);
			}

			if (isOpenWakeUpGroup) {
				ClockEventManager.getInstatnce().EventAddClockDoneWakeupClock();
				Log.v(TAG, "起床闹钟添加结束统计：" + clockTemplate.getName());
			} else {
				ClockEventManager.getInstatnce()
						.EventAddClockDoneTemplateClock();
				Log.v(TAG, "精品闹钟添加结束统计：" + clockTemplate.getName());
			}
			// One per-clock event for each stored clock, e.g. three events for three clocks.
			for(int i = 0; i < clockList.size(); i++) {
				ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The notification refresh runs even after the activity is gone; setting the result
			// and finishing happen only while it is alive.
			NotificationUtils.refreshNotification();
			if (mSelectTemplateClocksActivityInstance != null) {
				mSelectTemplateClocksActivityInstance.stopProgressDialog();
				mSelectTemplateClocksActivityInstance.setResult(RESULT_OK);
				mSelectTemplateClocksActivityInstance.finish();
			}

		}
	}

	/**
	 * Linear scan that keeps first-seen order; adding A, B, A leaves [A, B].
	 */
	private void addToNeedDownloadList(String soundName) { // 不在待下载列表中时才添加
		boolean isNeedAdd = true;

		for (String soundInList : mNeedDownloadSounds) {
			if (soundInList.equals(soundName)) {
				isNeedAdd = false;
				break;
			}
		}

		if (isNeedAdd) {
			mNeedDownloadSounds.add(soundName);
		}
	}

	public void initNormalGroupsList() {
		mTemplateClocksListView = (ListView) findViewById(R.id.select_template_activity_clock_listview);

		// The group var decides which header views appear and how header edits reach the clocks.
		String groupClockVar = mParentClockTemplate.getGroupVar();
		// The time header appears only for the four time-related group vars and is built from the
		// last template in the list.
		if (mClocksTemplateList != null && mClocksTemplateList.size() > 0
				&& ("$group_time".equals(groupClockVar)
						|| "$clock_time".equals(groupClockVar)
						|| "$advance_time".equals(groupClockVar) || "$clock_advanced_time"
							.equals(groupClockVar))) {

			mSetClockTimeView = new SetClockTimeView(
					mTemplateClocksListView.getContext(), mClocksTemplateList
							.get(mClocksTemplateList.size() - 1),
					mParentClockTemplate);
			// Headers are added before setAdapter, which ListView requires on older platform
			// versions.
			mTemplateClocksListView.addHeaderView(mSetClockTimeView);

		}

		// The settings header appears when the template has group fields and takes its starting
		// values from the first generated clock.
		if (mParentClockTemplate.getGroupFileds() != null
				&& !mParentClockTemplate.getGroupFileds().equals("")) {
			mTemplateGroupSettingsView = new TemplateGroupSettingsView(this);
			mTemplateClocksListView.addHeaderView(mTemplateGroupSettingsView);
			mTemplateGroupSettingsView.renderView(
					mParentClockTemplate.getGroupFileds(), mClocksList.get(0));
		}

		mSelectGroupClockListViewAdapter = new SelectTemplateClockAdapter(this,
				mClocksList, mParentClockTemplate.isSelectedAll());
		// Flag is true only for $group_time and $clock_time, not for the two lead-time vars.
		mSelectGroupClockListViewAdapter.setCannnotClickIn("$group_time"
				.equals(groupClockVar)
				|| "$clock_time".equals(groupClockVar));
		mTemplateClocksListView.setAdapter(mSelectGroupClockListViewAdapter);
		mTemplateClocksListView.setItemsCanFocus(false);
		mTemplateClocksListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mTemplateClocksListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ClockEventManager.getInstatnce().EventAddClockSelectT2();
						
						// Positions count header rows; with two headers, tapping position 3 means
						// clock index 1, and taps on a header give a negative index and are
						// ignored.
						int listPosition = position;
						if (mTemplateClocksListView.getHeaderViewsCount() > 0) {
							listPosition = position
									- mTemplateClocksListView
											.getHeaderViewsCount();
						}
						if (listPosition >= 0) {
							ClockTemplate editingClockTemplate = mClocksTemplateList
									.get(listPosition);
							Clock clock = mClocksList.get(listPosition);
							if (clock != null) {
								// 已过时的不重复闹钟不可编辑
								if (ZalveDorApp
										.getStringByResId(R.string.clock_period_no_repeat)
										.equals(clock.getCycleType())
										&& clock.getClockTime().isLessEqualsThan(
												ClockDateTime.now())) {
									return;
								}
								Intent intent = new Intent(
										SelectTemplateClocksActivity.this,
										TemplateClockEditActivity.class);
								intent.putExtra("EXTRA_KEY_CLOCK", clock);
								intent.putExtra("EXTRA_KEY_NEED_LINAAGE_CLOCK",
										!StrUtils.isEmpty(editingClockTemplate.getLinkageItems()));//有联动时，就为TRUE
								intent.putExtra("EXTRA_KEY_NEED_LINAAGE_ITEMS",
										editingClockTemplate.getLinkageItems());

								startActivityForResult(intent, REQUEST_CODE_EDIT_CLOCK_NEED_LINKAGE);
							}
							// Remembered so onActivityResult can mark this row selected when the
							// editor returns.
							mSelectedClockListViewPosition = listPosition;
							
						}
					}
				});
	}

	/**
	 * Linked fields come from the last template's linkage string, and each key is found with
	 * contains on that string. The edited clock replaces its UUID match, and every other clock
	 * copies only the linked fields.
	 */
	private void linkageSameGroupClocks(Clock clock) {
		String linkedItems = mClocksTemplateList.get(
				mClocksTemplateList.size() - 1).getLinkageItems();

		for (int i = 0; i < mClocksList.size(); i++) {
			// 要根据不同的开关来同步相应的属性
			Clock clockSameGroup = mClocksList.get(i);
			if (clock.getClockUUID().equals(clockSameGroup.getClockUUID())) {
				mClocksList.remove(i);
				mClocksList.add(i, clock);
			} else {
				// Date and time both linked copy the whole time. With only trigger_time linked, a
				// sibling at 08:00 and an edited clock at 07:30 give the sibling 07:30 on its own
				// day. Seconds are always set to 0.
				if (linkedItems.contains("trigger_date")
						&& linkedItems.contains("trigger_time")) {
					clockSameGroup.setClockTime(clock.getClockTime());
				} else if (linkedItems.contains("trigger_date")) {
					ClockDateTime clockSameGroupTime = clockSameGroup
							.getClockTime();
					ClockDateTime nextClockTime = new ClockDateTime(clock
							.getClockTime().getLocalYear(), (clock.getClockTime()
							.getLocalMonth()), clock.getClockTime()
							.getLocalDay(), clockSameGroupTime.getLocalHour(),
							clockSameGroupTime.getLocalMinute(), 0, false);
					clockSameGroup.setClockTime(nextClockTime);
				} else if (linkedItems.contains("trigger_time")) {
					ClockDateTime clockSameGroupTime = clockSameGroup
							.getClockTime();
					ClockDateTime nextClockTime = new ClockDateTime(
							clockSameGroupTime.getLocalYear(),
							(clockSameGroupTime.getLocalMonth()),
							clockSameGroupTime.getLocalDay(),
							clock.getClockTime().getLocalHour(), clock
									.getClockTime().getLocalMinute(), 0, false);
					clockSameGroup.setClockTime(nextClockTime);
				}

				if (linkedItems.contains("trigger_ahead_time")) {
					clockSameGroup.setAheadTime(clock.getAheadTime());
				}

				// Cycle type and trigger days are always copied together, so a sibling never ends
				// up with one without the other.
				if (linkedItems.contains("type")
						|| linkedItems.contains("trigger_day_of_week")
						|| linkedItems.contains("trigger_day_of_month")) {
					clockSameGroup.setCycleType(clock.getCycleType());
					clockSameGroup.setTriggerDaysOfCycle(clock
							.getTriggerDaysOfCycle());
				}

				if (linkedItems.contains("ring")) {
					clockSameGroup.setClockSoundFileName(clock
							.getClockSoundFileName());
				}

				if (linkedItems.contains("shake")) {
					clockSameGroup.setVibrator(clock.isVibrator());
				}

				if (linkedItems.contains("crescendo")) {
					clockSameGroup.setSoundCrescendo(clock.isSoundCrescendo());
				}

				if (linkedItems.contains("action")) {
					clockSameGroup.setClockAction(clock.getClockAction());
				}

				if (linkedItems.contains("note")) {
					clockSameGroup.setClockNote(clock.getClockNote());
				}
			}
		}
	}

	/**
	 * Acts only when the time header exists: clock time for $group_time and $clock_time, lead time
	 * for the advance vars.
	 */
	private void setSelectedClockTime(ClockDateTime clockTime, long aheadTime) {
		if (mSetClockTimeView != null
				&& mTemplateClocksListView.getHeaderViewsCount() > 0) {
			String groupClockVar = mParentClockTemplate.getGroupVar();

			if ("$group_time".equals(groupClockVar)
					|| "$clock_time".equals(groupClockVar)) {
				mSetClockTimeView.updateSelectedTime(clockTime);
			} else if ("$advance_time".equals(groupClockVar)
					|| "$clock_advanced_time".equals(groupClockVar)) {
				mSetClockTimeView.updateSelectedTime(aheadTime);
			}
		}
	}

	/**
	 * Casts mCurrentDialog, so it only works while the download dialog is current. For the second
	 * of three rings at 40%, the text ends in "40%" and the title ends in "(2/3)".
	 */
	public void setDownloadProgress(String progress) {
		String downloadingRingName = ClockSounds
				.getSoundDisplayNameByFileName(mDownloadingSoundFileName);
		((CommonDialogConfirm) mCurrentDialog)
				.setDialogContext(downloadingRingName
						+ getString(R.string.clock_add_download_ring_dialog_downloading)
						+ progress + "%");

		String downloagProportion = "" + (downloadingSoundIndex + 1) + "/"
				+ mNeedDownloadSounds.size();
		((CommonDialogConfirm) mCurrentDialog)
				.setDialogTitle(getString(R.string.clock_add_download_ring_dialog_title)
						+ "(" + downloagProportion + ")");
	}

	/**
	 * Fetches the queued rings one after another off the UI thread and ends with exactly one
	 * message: FINISH, FAILED or REFRESH_LIST.
	 */
	public class DownloadSoundsThred extends Thread {
		public void run() {
			super.run();
			if (!FileUtils.exists(ZalveDorApp.DIR_CLOCK_SOUNDS)) {
				FileUtils.createDir(ZalveDorApp.DIR_CLOCK_SOUNDS);
			}

			String fileName = "";
			// Stops before the next file once mCanRun is false, whether a cancel or a failure
			// cleared it.
			for (int i = 0; i < mNeedDownloadSounds.size(); i++) {
				if (mCanRun) {
					downloadingSoundIndex = i;
					fileName = mNeedDownloadSounds.get(downloadingSoundIndex);
					try {
						mDownloadingSoundFileName = fileName;
						downloadFile(DOWNLOAD_RING_HTTP_URL, fileName);
					} catch (Exception e) { // 下载失败
						// A cancel also makes the read throw, so the failure alert is sent only if
						// the batch was not already stopped; the partial file is deleted either
						// way.
						if (mCanRun) {
							MLog.e(TAG, "声音下载失败： " + fileName);
							e.printStackTrace();
							mCanRun = false;
							sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FAILED);
						}

						FileUtils.deleteFile(ZalveDorApp.DIR_CLOCK_SOUNDS + fileName);
					}
				} else {
					break;
				}
			}

			// On success the handler goes on to save the clocks; otherwise the last file attempted
			// is deleted and the list is only refreshed.
			if (mCanRun) {
				sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FINISH);
			} else {// 中途取消下载， 去掉未下载完成的那些
				FileUtils.deleteFile(ZalveDorApp.DIR_CLOCK_SOUNDS + fileName);
				sendMsg(HANDLER_MSG_WHAT_REFRESH_LIST);
			}
		}
	}

	public void downloadFile(String downloadURL, String fileName)
			throws IOException {
		// The file name is appended to the base URL, and NetworkUtils.toServerUrl maps the result
		// before it is opened.
		String downloadFinalURL = downloadURL + fileName;
		MLog.v(TAG, downloadFinalURL);

		try {
			URL myURL = new URL(NetworkUtils.toServerUrl(downloadFinalURL));
			urlConnection = myURL.openConnection();
			httpUrlConnection = (HttpURLConnection) urlConnection;
			httpUrlConnection.setConnectTimeout(5 * 1000);
			httpUrlConnection.connect();
			inputStream = httpUrlConnection.getInputStream();
			fileSize = httpUrlConnection.getContentLength();// 根据响应获取文件大小
			// A missing or zero Content-Length is refused, because the handler divides by
			// fileSize; the RuntimeException reaches the thread's catch block like an IOException.
			if (fileSize <= 0) {
				MLog.e(TAG, "无法获知文件大小");
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (inputStream == null)
				throw new RuntimeException("stream is null");
			fileOutputStream = new FileOutputStream(ZalveDorApp.DIR_CLOCK_SOUNDS
					+ fileName);
			// Reads 1 KB at a time with one progress message per chunk; a 10240-byte file sends 10
			// messages.
			byte[] buf = new byte[1024];
			downLoadFileSize = 0;
			while (true) {
				int numread = inputStream.read(buf);
				if (numread == -1) {
					break;
				}
				fileOutputStream.write(buf, 0, numread);
				downLoadFileSize += numread;
				sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS);// 更新进度条
			}

		} finally {
			// Runs on every path; a failure while closing the input stream also reports a failed
			// download and stops the batch.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					MLog.e("tag", "error: " + ex.getMessage(), ex);
					sendMsg(HANDLER_MSG_WHAT_DOWNLOAD_FAILED);
					mCanRun = false;
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}

			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	/**
	 * Sends a message carrying only "what"; the size fields are read from the activity when it is
	 * handled.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		mProgessHandler.sendMessage(msg);
	}

	/**
	 * Created while the activity is built on the main thread, so it runs on the UI thread and may
	 * change dialogs and the adapter.
	 */
	private Handler mProgessHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case HANDLER_MSG_WHAT_DOWNLOAD_PROGRESS:
					Bundle bundle = msg.getData();
					// Message.getData creates an empty Bundle when none exists, so this check
					// always passes.
					if (bundle != null) {
						// Whole percent of bytes read; 512 of 2048 gives 25, and it is capped at
						// 100 if more bytes arrive than Content-Length.
						int result = (downLoadFileSize * 100) / fileSize;
						if (result > 100) {
							result = 100;
						}
						setDownloadProgress(Integer.toString(result));
					}
					break;
				case HANDLER_MSG_WHAT_DOWNLOAD_FINISH:
					// The dialog is removed before saving starts, so the save progress dialog
					// replaces it.
					removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
					addClockOpenSetGroupActivity();
					mSelectGroupClockListViewAdapter.notifyDataSetChanged();
					break;

				case HANDLER_MSG_WHAT_DOWNLOAD_FAILED:
					// Removes the download dialog and shows an alert asking the user to check the
					// network; the selection stays, so the user can save again.
					removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
					startAlertDialog(
							getString(R.string.clock_add_download_ring_dialog_title),
							getString(R.string.clock_add_download_ring_dialog_download_falied)
									+ ", "
									+ getString(R.string.clock_add_download_ring_dialog_download_falied_check_network),
							getString(R.string.common_button_ok));
					mSelectGroupClockListViewAdapter.notifyDataSetChanged();
					break;

				case HANDLER_MSG_WHAT_REFRESH_LIST:
					removeDialog(DIALOG_ID_CONFIRM_DOWNLOAD);
					mSelectGroupClockListViewAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * When the header stops scrolling, copies its value to every clock in the list, selected or
	 * not: the clock time for $group_time and $clock_time, the lead time for the advance vars.
	 */
	public class AdjustTimeScrollReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!StrUtils.isEmpty(action)) {
					if ("com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL"
							.equals(action)) {
						if (mSetClockTimeView != null) {
							String groupClockVar = mParentClockTemplate
									.getGroupVar();

							if ("$group_time".equals(groupClockVar)
									|| "$clock_time".equals(groupClockVar)) {
								ClockDateTime clockTime = mSetClockTimeView
										.getClockDateTime();
								for (Clock clock : mClocksList) {
									clock.setClockTime(clockTime);
								}
								mSelectGroupClockListViewAdapter
										.notifyDataSetChanged();
							} else if ("$advance_time".equals(groupClockVar)
									|| "$clock_advanced_time"
											.equals(groupClockVar)) {
								long aheadTime = mSetClockTimeView
										.getAheadTime();
								for (Clock clock : mClocksList) {
									clock.setAheadTime(aheadTime);
								}
								mSelectGroupClockListViewAdapter
										.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}
}
