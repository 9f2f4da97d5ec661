/*
 * Shows an about screen with the app version in a header above a three-row list; the rows open a
 * website, compose a mail, or follow an account on the SINA platform. initList builds the rows
 * before init hands them to the adapter. A click's list position is shifted past the header and
 * then mapped to an action through the row's item id in action. The follow result arrives in a
 * listener callback and is passed through show to mHandler, which displays it as a toast.
 */
package com.callanix.talent.view.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.settings.adapter.SettingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingListItem;
import com.zalvedor.R;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于界面
 */
public class SettingAboutActivity extends BaseActivity {
    private static final String LOG_TAG = SettingAboutActivity.class.getSimpleName();

    /**
     * The only message code mHandler handles; a message with any other what value is ignored.
     */
    private static final int HANDLER_SHOW_TOAST = 0;
    
    /**
     * Row ids stored in each SettingListItem. action switches on these ids, not on list positions,
     * so reordering the rows in initList does not change which action a row runs.
     */
    private static final int SETTING_ABOUT_SINA_WEIBO = 0;
    private static final int SETTING_ABOUT_WEBSITE = 1;
    private static final int SETTING_ABOUT_EMAIL = 2;
    
    private SettingListAdapter mAdapter;
    private LinearLayout mHeaderLayout;
    private ListView mListView;
    private TextView mVersionTextView;
    private TitleBarView mTitleBarView;
    
    // data
    private List<SettingListItem> mList;
    
    /**
     * The Handler is created while the activity is built, so it is bound to that thread's looper,
     * and toasts requested from the follow callback are shown there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST: {
                	
                	// A message without an obj shows no toast.
                	if(msg.obj!=null){
                		showToast(msg.obj.toString());
                	}
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        
        // init looks up views in the layout set just above, so it must run after setContentView.
        init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void init() {
        // mList is built first because both the adapter and the click range check read it.
        initList();
        
        mListView = (ListView) findViewById(R.id.setting_about_list_view);
        mHeaderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_setting_about_header, null);
        mVersionTextView = (TextView) mHeaderLayout.findViewById(R.id.setting_about_header_version);
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_about_activity_title_bar);
        
        mAdapter = new SettingListAdapter(this, mList);
        
        // The header is added before setAdapter, and the false flag marks it as not selectable.
        // With one header, every row's ListView position is one higher than its index in mList.
        mListView.addHeaderView(mHeaderLayout, null, false);
        mListView.setAdapter(mAdapter);
        
        // event
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views first. With one header and three rows, positions 1
                // to 3 map to rows 0 to 2, and any other position, such as the header at 0, is
                // ignored.
                if (position >= mListView.getHeaderViewsCount() && position < mListView.getHeaderViewsCount() + mList.size()) {
                    action(position - mListView.getHeaderViewsCount());
                }
            }
        });
        
        // default data
        mVersionTextView.setText(getString(R.string.setting_about_version, ZalveDorApp.getAppVersion()));
        
        //back
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initList() {
        mList = new ArrayList<SettingListItem>();
        mList.add(new SettingListItem(SETTING_ABOUT_SINA_WEIBO, getString(R.string.setting_about_sina_weibo)));
        mList.add(new SettingListItem(SETTING_ABOUT_WEBSITE, getString(R.string.setting_about_website)));
        mList.add(new SettingListItem(SETTING_ABOUT_EMAIL, getString(R.string.setting_about_mail)));
    }
    
    private void action(int position) {
        // position is already an index into mList. The row's stored id, not its place in the list,
        // picks the action.
        SettingListItem item = mList.get(position);
        switch (item.getItemId()) {
            case SETTING_ABOUT_SINA_WEIBO: {
                addBySinaWeibo();
                break;
            }
            case SETTING_ABOUT_WEBSITE: {
                contactByWebsite();
                break;
            }
            case SETTING_ABOUT_EMAIL: {
                contactByEmail();
                break;
            }
        }
    }
    
    private void contactByWebsite() {
        // Any exception from parsing or launching, including having no app to view the link, is
        // logged and shown as a toast instead of crashing the screen.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://clockapp.vendor.example"));
            startActivity(intent);
        }catch(Exception e){
            MLog.e(LOG_TAG, "Cannot launch web brower." + e);
            Toast.makeText(this, "没有找到Web浏览器!", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void contactByEmail() {
        try {
            // ACTION_SENDTO with a mailto URI is resolved only by apps that handle mail.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:support@vendor.example"));
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            MLog.e(LOG_TAG, "Cannot launch mail client." + ex);
            Toast.makeText(this, "没有找到邮件客户端!", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void addBySinaWeibo() {
        // Following needs a stored SINA authorization. Without one, the user is told and sent to
        // the binding screen to authorize first.
        if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
            UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
            mController.follow(this, SHARE_MEDIA.SINA, new SocializeListeners.MulStatusListener() {

                @Override
                public void onStart() {
                    
                }

                @Override
                public void onComplete(MultiStatus multiStatus, int status, SocializeEntity entity) {
                    // A status of 200 or 5029 counts as success; any other status reports failure.
                    if ((status == 200) || (status == 5029)) {
                        // Goes through show instead of a direct toast, so the message is posted to
                        // mHandler.
                        show(getString(R.string.weibo_sinaweibo_fan_success));
                    } else {
                        show(getString(R.string.weibo_sinaweibo_fan_fail));
                    }
                }
            }, "YOUR_SINA_WEIBO_UID");
        }else {
            show(getString(R.string.weibo_sinaweibo_unbinded));
            Intent intent = new Intent(this, SettingBindingListActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Wraps msg in a recycled Message tagged HANDLER_SHOW_TOAST. The toast appears later, when
     * mHandler processes the message.
     */
    private void show(final String msg){
    	Message m = Message.obtain();
    	m.what = HANDLER_SHOW_TOAST;
    	m.obj = msg;
    	mHandler.sendMessage(m);
    }
}
