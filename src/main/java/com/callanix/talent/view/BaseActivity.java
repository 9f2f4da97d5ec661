/*
 * Base activity for the app's screens that gives them shared lifecycle behaviour and a small
 * dialog framework. onCreate hides the title bar, locks portrait, calls MobclickAgent.onError only
 * in non-debuggable builds, and registers an internal handler with UIHandler so that message
 * 0x1000001 finishes the activity. onResume brings ClockAlertActivity forward while the app flag
 * says it is showing. The start...Dialog methods store texts in shared fields and call showDialog;
 * onCreateDialog builds the matching dialog from those fields, and each button calls an
 * overridable process... hook and then removes the dialog. doMyAsyncTask shows a progress dialog,
 * runs doMyTaskInBackground off the main thread, then closes the dialog and calls doMyTaskDone.
 */
package com.callanix.talent.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.control.CommonDialogConfirm;
import com.callanix.talent.view.control.CommonDialogImageContent;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("Registered")
public class BaseActivity extends Activity {
	
	/**
	 * 普通进度条显示
	 */
	protected static final int DIALOG_ID_COMMON_PROGRESS = 0x10000001;

    /**
     * 二选一提示框显示
     */
    protected static final int DIALOG_ID_COMMON_CONFIRM = 0x10000010;

    /**
     * 单按钮提示框显示
     */
    protected static final int DIALOG_ID_COMMON_ALERT = 0x10000011;

    /**
     * 自定义图片提示框显示
     */
    protected static final int DIALOG_ID_COMMON_IMAGE_CONTENT = 0x10010000;
    
    /**
     * KEY_TITLE  对话框提示标题键
     */
    private final String KEY_TITLE = "mTitle";
    
    /**
     * KEY_COTENT  对话框提示内容键
     */
    private final String KEY_COTENT = "mContent";

    /**
     * KEY_LEFT_BTN_TEXT  对话框左边按钮的文本键
     */
    private final String KEY_LEFT_BTN_TEXT = "mLeftButtonText";

    /**
     * KEY_RIGHT_BTN_TEXT 对话框右边按钮的文本键
     */
    private final String KEY_RIGHT_BTN_TEXT = "mRightButtonText";

    /**
     * KEY_CONTENT_IMAGE_RES_ID 对话框内容图片资源ID键
     */
    private final String KEY_CONTENT_IMAGE_RES_ID = "mContentImageResId";

    /**
     * 对话框提示标题
     */
    private String mTitle;
    
    /**
     * 对话框提示内容
     */
    private String mContent;

    /**
     * 对话框左按钮
     */
    private String mLeftButtonText;

    /**
     * 对话框右按钮
     */
    private String mRightButtonText;

    /**
     * 对话框内容图片资源ID
     */
    private int mContentImageResId;

    /**
     * 框架Handler
     */
    private Handler mZalveDorHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructs the
        // activity. Message 0x1000001 finishes the activity; a null message or any other what
        // value is ignored.
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                // 关闭当前Activity的消息
                case 0x1000001:
                    finish();
                    break;
                default:
                    break;
                }
            }
        }
    };
    
    /**
     * 对话框对象
     */
    private Dialog mDialog = null;
    

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_DEBUGGABLE is set only in debuggable builds, so the Umeng error hook is installed
        // only when that bit is clear.
        boolean debuggable = (0 != (ZalveDorApp.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if(!debuggable) {
        	MobclickAgent.onError(this);
        }
		
        // Lets UIHandler deliver messages such as the finish request to this activity; onDestroy
        // unregisters the same handler.
        UIHandler.getInstance().register(mZalveDorHandler, this);

        //强制竖屏
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Restores the dialog texts and image saved in onSaveInstanceState. A managed dialog is
        // rebuilt after onCreate from these fields, so they must be set here first. Keys that
        // were not saved read back as null, or 0 for the image.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mContent = savedInstanceState.getString(KEY_COTENT);
            mLeftButtonText = savedInstanceState.getString(KEY_LEFT_BTN_TEXT);
            mRightButtonText = savedInstanceState.getString(KEY_RIGHT_BTN_TEXT);
            mContentImageResId = savedInstanceState.getInt(KEY_CONTENT_IMAGE_RES_ID);
        }
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Texts and image are saved only when onCreateDialog has built a dialog since the last
        // reset.
        if (mDialog != null) {
            outState.putString(KEY_TITLE, mTitle);
            outState.putString(KEY_COTENT, mContent);
            outState.putString(KEY_LEFT_BTN_TEXT, mLeftButtonText);
            outState.putString(KEY_RIGHT_BTN_TEXT, mRightButtonText);
            outState.putInt(KEY_CONTENT_IMAGE_RES_ID, mContentImageResId);
        }
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Every screen except the alert itself relaunches ClockAlertActivity on resume while the
		// flag is set, so the alert comes back on top. Without the instanceof check the alert
		// would start itself again on each of its own resumes.
		if (ZalveDorApp.IsClockAlertActivityShowing && !(BaseActivity.this instanceof ClockAlertActivity)) {
            Intent showAlertIntent = new Intent(ZalveDorApp.getContext(),
                    ClockAlertActivity.class);
            //BRING_TO_FRONT 参数说明
            //在onCreate() 判断此值，若为true，则应用活动为bringToFront，并不recreate activity
            showAlertIntent.putExtra("BRING_TO_FRONT", true);
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an activity.
            showAlertIntent.setFlags(showAlertIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            ZalveDorApp.getContext().startActivity(showAlertIntent);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so UIHandler stops sending messages to a
		// destroyed activity.
		UIHandler.getInstance().unRegisterHandler(mZalveDorHandler);
	}


    /**
     * The framework calls this the first time showDialog is used for an id, and again after
     * removeDialog. The dialog is built from whatever the last start...Dialog call stored in the
     * shared text fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reset first so mDialog holds only the dialog this call builds. For an unknown id it
        // stays null, null is returned, and onSaveInstanceState then skips the texts.
        mDialog = null;
        switch (id) {
        case DIALOG_ID_COMMON_PROGRESS:
            mDialog = new ProgressDialog(BaseActivity.this);
            ((ProgressDialog) mDialog).setMessage(mContent);
            ((ProgressDialog) mDialog).setIndeterminate(true);
            ((ProgressDialog) mDialog).setCancelable(false);
            break;

        case DIALOG_ID_COMMON_CONFIRM:
            mDialog = new CommonDialogConfirm(BaseActivity.this, id, mTitle, mContent,
                    mLeftButtonText, mRightButtonText, false);
            ((CommonDialogConfirm)mDialog).setRightButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	BaseActivity.this.processConfirmDialogRightButton();
                    // removeDialog rather than dismissDialog drops the cached dialog, so the next
                    // startConfirmDialog call rebuilds it with its new texts.
                    removeDialog(DIALOG_ID_COMMON_CONFIRM);
                }
            });
            ((CommonDialogConfirm)mDialog).setLeftButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	BaseActivity.this.processConfirmDialogLeftButton();
                    removeDialog(DIALOG_ID_COMMON_CONFIRM);
                }
            });
            break;

        case DIALOG_ID_COMMON_ALERT:
            // Built like the confirm dialog except that the last argument is true. mLeftButtonText
            // still holds whatever an earlier dialog set, because startAlertDialog does not set
            // it.
            mDialog = new CommonDialogConfirm(BaseActivity.this, id, mTitle, mContent,
                    mLeftButtonText, mRightButtonText, true);
            ((CommonDialogConfirm)mDialog).setAlertButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	BaseActivity.this.processAlertDialogRightButton();
                    removeDialog(DIALOG_ID_COMMON_ALERT);
                }
            });
            break;

        case DIALOG_ID_COMMON_IMAGE_CONTENT:
            // The button texts are passed right first, then left, matching the parameter order of
            // startImageContentDialog.
            mDialog = new CommonDialogImageContent(BaseActivity.this, id, mTitle,
                    mContentImageResId, mRightButtonText, mLeftButtonText);
            ((CommonDialogImageContent)mDialog).setRightButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	BaseActivity.this.processDialogImageContentRightButton();
                    removeDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
                }
            });
            ((CommonDialogImageContent)mDialog).setLeftButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	BaseActivity.this.processDialogImageContentLeftButton();
                    removeDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
                }
            });
            break;

        default:
            break;
        }

        return mDialog;
    }
    
    /**
     * 二选一提示框 左按钮回调接口
     * */
    protected void processConfirmDialogLeftButton() {
        
    }

    /**
     * 二选一提示框 右按钮回调接口
     * */
    protected void processConfirmDialogRightButton() {
        
    }

    /**
     * 单按钮提示框 按钮回调接口
     * */
    protected void processAlertDialogRightButton() {
        
    }


    /**
     * 自定义图片提示框 左按钮回调接口
     * */
    protected void processDialogImageContentLeftButton() {
        
    }

    /**
     * 自定义图片提示框 右按钮回调接口
     * */
    protected void processDialogImageContentRightButton() {
        
    }

    /**
     * 显示进度条
     * */
	public void startProgressDialog(String tip) {
        // Must be set before showDialog, because onCreateDialog reads mContent when it builds the
        // progress dialog.
        mContent = tip;
        showDialog(DIALOG_ID_COMMON_PROGRESS);
	}
	
	/**
     * 显示默认提示语进度条
     * */
    public void startProgressDialog() {
        mContent = getString(R.string.common_loading);
        showDialog(DIALOG_ID_COMMON_PROGRESS);
    }

    /**
     * 取消进度条显示
     * */
    public void stopProgressDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when no dialog with this id was ever
            // shown through showDialog. The catch turns that into a warning, so calling this with
            // no progress dialog does no harm.
            dismissDialog(DIALOG_ID_COMMON_PROGRESS);
        } catch (Exception e) {
            Log.w("BaseActivity", "No dialog showing, needn't to dismiss!");
        }
    }

    /**
     * 设置二选一对话框内容
     * */
    protected void startConfirmDialog(String title, String content, String lButton, String rButton) {
        // The text fields are shared by all dialog kinds, so these assignments replace whatever a
        // previous dialog left in them.
        mTitle = title;
        mContent = content;
        mLeftButtonText = lButton;
        mRightButtonText = rButton;
        showDialog(DIALOG_ID_COMMON_CONFIRM);
    }

    /**
     * 显示不受Activity管理的二选一对话框
     * */
    protected void showConfirmDialog(String title, String content, String lButton, String rButton,
            final View.OnClickListener l, final View.OnClickListener r) {
        // Built and shown directly instead of through showDialog. It is therefore not rebuilt
        // after a configuration change, and onSaveInstanceState does not save its texts.
        final CommonDialogConfirm dialog = new CommonDialogConfirm(BaseActivity.this, 89757, title, content,
                lButton, rButton, false);
        dialog.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // l and r are called without a null check, so both must be given. The caller's
                // listener runs before the dialog closes.
                r.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                l.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 设置确认对话框内容
     * */
    protected void startAlertDialog(String title, String content, String button) {
        // Only the right button text is set here. The left text stays at its last value.
        mTitle = title;
        mContent = content;
        mRightButtonText = button;
        Log.v("ddd", (mDialog == null ? "Yes" : "No"));
        showDialog(DIALOG_ID_COMMON_ALERT);
    }

    /**
     * 设置自定义图片对话框内容
     * */
    protected void startImageContentDialog(String title, int contentImageResId,
            String rButton, String lButton) {
        mTitle = title;
        mContentImageResId = contentImageResId;
        mLeftButtonText = lButton;
        mRightButtonText = rButton;
        showDialog(DIALOG_ID_COMMON_IMAGE_CONTENT);
    }


    /**
     * Builds the toast's own view: white text centred on black, with 10 px side padding and 5 px
     * top and bottom padding. No duration is set, so Toast's default short duration applies.
     */
    protected void showToast(String notification) {
        TextView textView = new TextView(BaseActivity.this);
        textView.setText(notification);
        textView.setBackgroundColor(getResources().getColor(R.color.black));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 5, 10, 5);
        Toast toastMessage = new Toast(BaseActivity.this);
        toastMessage.setView(textView);
        toastMessage.show();
    }

    /**
     * duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void startToast(String notification, int duration) {
        Toast.makeText(BaseActivity.this, notification, duration).show();
    }


    /**
     * Runs doMyTaskInBackground on a worker thread. Back on the main thread, it closes the
     * progress dialog held in mDialog and then calls doMyTaskDone.
     */
    protected class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            doMyTaskInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checks both null and isShowing because mDialog is shared and may have been replaced
            // or closed while the task ran. Clearing it afterwards makes onSaveInstanceState skip
            // the dialog texts.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            doMyTaskDone();
        }

    }


    /**
     * Subclasses override doMyTaskInBackground and doMyTaskDone, then call this with the text to
     * show while the work runs.
     */
    @SuppressLint("NewApi")
    protected void doMyAsyncTask(String tip) {
        startProgressDialog(tip);
        // The managed dialog opened by startProgressDialog is closed at once and replaced below by
        // an unmanaged ProgressDialog with the same settings, which MyAsyncTask dismisses later.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Also dropped from the managed dialogs, so the next call builds it again through
            // onCreateDialog and closes it here, instead of showing the cached one for good.
            removeDialog(DIALOG_ID_COMMON_PROGRESS);
            mDialog = null;
        }
        mDialog = new ProgressDialog(BaseActivity.this);
        ((ProgressDialog) mDialog).setMessage(tip);
        ((ProgressDialog) mDialog).setIndeterminate(true);
        ((ProgressDialog) mDialog).setCancelable(false);
        mDialog.show();
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        // From Honeycomb on, execute() queues tasks on a serial executor. The thread pool lets
        // several of these tasks run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Android 3.0以上使用线程池执行
            myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            myAsyncTask.execute();
        }
    }

    /**
     * Runs on a worker thread, so overrides must not touch views. The default only logs.
     */
    protected void doMyTaskInBackground() {
        Log.v("BaseActivity","doMyTaskInBackground");
    }

    /**
     * Runs on the main thread after the progress dialog has been closed. The default only logs.
     */
    protected void doMyTaskDone() {
        Log.v("BaseActivity","doMyTaskInBackground");
    }

}
