/*
 * Lists four third-party accounts (SINA, TENCENT, RENREN, DOUBAN) with their authorization state
 * and lets the user bind or unbind each one by tapping the row or its on/off button. Both paths go
 * through bindingAccount, which checks the network and then either starts a login from
 * ThirdPartyLoginActivity or removes the stored authorization and refreshes the row at once. A
 * successful login comes back later through the doOauthVerify override, which records a clock
 * event and marks the matching row bound. doOauthVerify reads rows by fixed index, so the order
 * built in initList must stay SINA, TENCENT, RENREN, DOUBAN.
 */
package com.callanix.talent.view.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.settings.adapter.SettingBindingListAdapter;
import com.callanix.talent.view.settings.adapter.SettingBindingListItem;
import com.zalvedor.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定帐号界面
 */
public class SettingBindingListActivity extends ThirdPartyLoginActivity {
    private SettingBindingListAdapter mAdapter;
    private ListView mListView;
    
    private List<SettingBindingListItem> mList;
    
    private TitleBarView mTitleBarView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_binding_list);
        
        // init looks up views in the layout set just above, so the layout must be set first.
        init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void init() {
        initList();
        
        mListView = (ListView) findViewById(R.id.setting_binding_list_view);
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_binding_activity_title_bar);
        
        mAdapter = new SettingBindingListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        
        // The row click and the on/off button both call bindingAccount with the same position, so
        // either one toggles that row's binding.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindingAccount(position);
            }
        });
        
        mAdapter.setOnOffOnButtonListener(new SettingBindingListAdapter.OnOffOnButtonListener() {
            
            @Override
            public void onClick(View view, int position) {
                bindingAccount(position);
            }
        });
        
        //back
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initList() {
        // Each row's bound flag is read from the stored authorization only once, when the screen
        // is created. onResume does not read it again.
        mList = new ArrayList<SettingBindingListItem>();
        mList.add(new SettingBindingListItem(R.drawable.icon_sina_weibo, getString(R.string.setting_binding_sina_weibo),
                isOauthed(SHARE_MEDIA.SINA)));
        mList.add(new SettingBindingListItem(R.drawable.icon_tencent_weibo, getString(R.string.setting_binding_tencent_weibo),
                isOauthed(SHARE_MEDIA.TENCENT)));
        mList.add(new SettingBindingListItem(R.drawable.icon_renren, getString(R.string.setting_binding_renren),
                isOauthed(SHARE_MEDIA.RENREN)));
        mList.add(new SettingBindingListItem(R.drawable.icon_douban, getString(R.string.setting_binding_douban),
                isOauthed(SHARE_MEDIA.DOUBAN)));
    }
    
    @Override
    public void doOauthVerify(SHARE_MEDIA p, boolean result) {
        super.doOauthVerify(p, result);
        // A failed or cancelled authorization leaves the row unbound and records no event.
        if (!result) {
            return;
        }
        // For each platform, adds a clock event with type 1 and that platform's code from 1 to 4,
        // then marks the row at its fixed index bound. For example, a SINA success records code
        // "1" and sets row 0 bound.
        switch (p) {
            case SINA: {
                ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(1));
                mList.get(0).setIsBinded(true);
                break;
            }
            case TENCENT: {
                ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(2));
                mList.get(1).setIsBinded(true);
                break;
            }
            case RENREN: {
                ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(3));
                mList.get(2).setIsBinded(true);
                break;
            }
            case DOUBAN: {
                ClockEventManager.getInstatnce().addClockEvent(1, String.valueOf(4));
                mList.get(3).setIsBinded(true);
                break;
            }
        }
        if (result) {
            // Redraws the list so the new bound flag shows on screen.
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private void bindingAccount(int position) {
        // With no network, nothing is bound or unbound; only a long toast is shown.
        if (!NetworkUtils.isNetWorkAvailable(this)) {
            startToast(getString(R.string.setting_binding_network_unavailable), Toast.LENGTH_LONG);
        } else {
            SettingBindingListItem item = mList.get(position);
            // The platform is chosen by the row's icon resource id, so each of the four rows must
            // use a different icon.
            switch (item.getBindingAccountIconRID()) {
                case R.drawable.icon_douban: {
                    if (!item.isBinded()) {
                        // Binding finishes asynchronously; the row's flag changes only when
                        // doOauthVerify later reports success.
                        doubanLogin();
                    } else {
                        // Unbinding removes the stored authorization and updates the row
                        // immediately, without waiting for any callback.
                        unbindThirdParty(SHARE_MEDIA.DOUBAN);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case R.drawable.icon_renren: {
                    if (!item.isBinded()) {
                        renrenLogin();
                    } else {
                        unbindThirdParty(SHARE_MEDIA.RENREN);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case R.drawable.icon_sina_weibo: {
                    if (!item.isBinded()) {
                        sinaLogin();
                    } else {
                        unbindThirdParty(SHARE_MEDIA.SINA);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case R.drawable.icon_tencent_weibo: {
                    if (!item.isBinded()) {
                        qqLogin();
                    } else {
                        unbindThirdParty(SHARE_MEDIA.TENCENT);
                        item.setIsBinded(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
