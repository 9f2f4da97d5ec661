/*
 * Manages two floating overlay windows through the system WindowManager, all in static state.
 * switchView removes one view and adds the other, and each creation copies the y position from the
 * other view's params, so the window keeps its height on screen when switching. Showing flags
 * record which view is attached, so add and remove calls are not repeated. View objects and their
 * LayoutParams are cached and reused; closeFloatView drops the views but keeps the params, so a
 * recreated view returns to its last position. getStatusBarHeight reads a platform dimension
 * through reflection and caches it.
 */
package com.callanix.talent.view.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Field;

public class FloatViewMonitorManager {

	/**
	 * Stays 0 until a read succeeds, so after a failed read every later call tries the reflection
	 * again.
	 */
	private static int mStatusBarHeight;
	
	/** 
     * used to add and remove the float views
     */  
    private static WindowManager mWindowManager = null;  
	
	/**
	 * True between addView and removeView; these flags guard against attaching a view twice or
	 * removing a view that is not attached.
	 */
	private  static boolean mIsFirstViewShowing = false;
	private  static boolean mIsSecondViewShowing = false;
	
	/*first view params*/
	private static FloatViewFirst mFirstFloatView = null;
	/**
	 * Created once and kept after closeFloatView, so a new FloatViewFirst starts at the last
	 * stored position.
	 */
	private static LayoutParams mFirstWindowParams = null;
	
	/*second view params*/
	private static FloatViewSecond mSecondFloatView = null;
	private static LayoutParams mSecondWindowParams = null;
	
	/**
	 * Removes before creating, so the outgoing view is detached before the incoming one is added
	 * with the shared y.
	 */
	public static synchronized void switchView(Context context, boolean isShowFirst) {
		if (isShowFirst) {
			removeSecondView(context);
			createFirstView(context);
		} else {
			removeFirstView(context);
			createSecondView(context);
		}
	}
	
	public static boolean isWindowShowing() {
		return mIsFirstViewShowing || mIsSecondViewShowing;
	}
	
	/**
	 * Views are set to null so the next create call, or checkKeepAlive, builds new ones; the
	 * cached params are kept.
	 */
	public static void closeFloatView(Context context) {
		removeFirstView(context);
		removeSecondView(context);
		mFirstFloatView = null;
		mSecondFloatView = null;
	}
	
	public static void refresh() {
		if (mSecondFloatView != null && mIsSecondViewShowing) {
			mSecondFloatView.refresh();
		}
	}
	
	public static synchronized void createFirstView(Context context) {
		WindowManager wm = getWindowManager(context);
		int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        
        if (mFirstFloatView == null) {
        	mFirstFloatView = new FloatViewFirst(context);
        	if (mFirstWindowParams == null) {
    			mFirstWindowParams = new LayoutParams();
    			mFirstWindowParams.type = LayoutParams.TYPE_PHONE;
    			mFirstWindowParams.format = PixelFormat.RGBA_8888;
    			mFirstWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
    			
    			mFirstWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
    			mFirstWindowParams.width = mFirstFloatView.getViewWidth();
    			mFirstWindowParams.height = mFirstFloatView.getViewHeight();
    			// Set only when the params are first built: on a 1080×1920 display, x = 1080 and y
    			// = 960.
    			mFirstWindowParams.x = screenWidth;
    			mFirstWindowParams.y = screenHeight / 2;
    		}
        	
        	mFirstFloatView.setParams(mFirstWindowParams);
        }
        
        if (mSecondFloatView != null) {
			// mSecondWindowParams is always set whenever mSecondFloatView exists, because both are
			// assigned in createSecondView.
			mFirstWindowParams.y = mSecondWindowParams.y;
		}
		
		if (!mIsFirstViewShowing) {
			wm.addView(mFirstFloatView, mFirstWindowParams);
			mIsFirstViewShowing = true;
		}
	}
	
	public static void checkKeepAlive(Context context) {
		// Only when neither view is built, or both were dropped by closeFloatView, is the small
		// one created and shown, so one window comes back.
		if (mFirstFloatView == null && mSecondFloatView == null) {
			createFirstView(context);
		}
	}
	
	public static void removeFirstView(Context context) {
		// Does nothing unless the view is attached; the view object stays cached for reuse by
		// createFirstView.
		if (mFirstFloatView != null && mIsFirstViewShowing) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(mFirstFloatView);
			mIsFirstViewShowing = false;
		}
	}
	
	private static synchronized void createSecondView(Context context) {
		WindowManager wm = getWindowManager(context);
		int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
		
		if (mSecondFloatView == null) {
			mSecondFloatView = new FloatViewSecond(context);	
			if (mSecondWindowParams == null) {
    			mSecondWindowParams = new LayoutParams();
    			mSecondWindowParams.type = LayoutParams.TYPE_PHONE;
    			mSecondWindowParams.format = PixelFormat.RGBA_8888;
    			mSecondWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
    			
    			mSecondWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
    			mSecondWindowParams.width = mSecondFloatView.getViewWidth();
    			mSecondWindowParams.height = mSecondFloatView.getViewHeight();
    			mSecondWindowParams.x = screenWidth;
    			mSecondWindowParams.y = screenHeight / 2;
    		}
        	
        	mSecondFloatView.setParams(mSecondWindowParams);
		}
        
        if (mFirstFloatView != null) {
			mSecondWindowParams.y = mFirstWindowParams.y;
		}
		
		if (!mIsSecondViewShowing) {
			wm.addView(mSecondFloatView, mSecondWindowParams);
			mIsSecondViewShowing = true;
		}
		
		// Called on every createSecondView, even when the view was already showing.
		mSecondFloatView.onShowView();
	}
	
	public static void removeSecondView(Context context) {
		if (mSecondFloatView != null && mIsSecondViewShowing) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(mSecondFloatView);
			mIsSecondViewShowing = false;
		}
	}
	
	private static WindowManager getWindowManager(Context context) {
		// Caches the WindowManager from the first context passed in; later contexts are ignored.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
	
	/**
	 * get the status bar height,
	 * if it can't be read, will return 0
	 */
	@SuppressLint("PrivateApi")
	public static int getStatusBarHeight(Context context) {
		// Loads the internal dimen class, reads the resource id of its status_bar_height field and
		// converts it to pixels; any exception is printed and 0 is returned.
		if (mStatusBarHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resourceId = (Integer) field.get(dimenInstance);
				mStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mStatusBarHeight;
	}
}
