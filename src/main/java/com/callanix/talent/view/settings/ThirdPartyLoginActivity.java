/*
 * Base activity that runs third-party authorization through a shared social service controller and
 * reports success to subclasses through doOauthVerify. The four platform login methods all lead
 * into loginThirdParty. onActivityResult forwards activity results to the controller's SSO handler
 * so that single sign-on can complete. isOauthed and unbindThirdParty read and remove the locally
 * stored authorization for a platform.
 */
package com.callanix.talent.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.callanix.talent.view.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

public class ThirdPartyLoginActivity extends BaseActivity{
	public static final String SCOPE = "all";
	public Handler mHandler;
	public String qqOpenUid;
    public String tipMessage = "正在登录...";
    public String tipErrorMessage = "登录失败";
    
    /**
     * Requested with the same descriptor string and request type that SettingAboutActivity uses
     * for following.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		
		// Registers the SINA SSO handler that onActivityResult later looks up by request code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * Hook for subclasses, empty in the base class. loginThirdParty calls it only on success,
	 * always passing true.
	 */
	public void doOauthVerify(SHARE_MEDIA p, boolean result) {}
	
	public void qqLogin() {
		loginThirdParty(SHARE_MEDIA.TENCENT);
	}
	
	public void sinaLogin() {
		loginThirdParty(SHARE_MEDIA.SINA);
	}
	
	public void renrenLogin() {
		loginThirdParty(SHARE_MEDIA.RENREN);
	}
	
	public void doubanLogin() {
		loginThirdParty(SHARE_MEDIA.DOUBAN);
	}
	
	protected boolean isOauthed(SHARE_MEDIA p) {
	    return UMInfoAgent.isOauthed(this, p);
	}
	
	protected void unbindThirdParty(SHARE_MEDIA p) {
	    UMInfoAgent.removeOauth(this, p);
	}
	
	private void loginThirdParty(SHARE_MEDIA p) {
        mController.doOauthVerify(this, p, new SocializeListeners.UMAuthListener() {

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            	Toast.makeText(ThirdPartyLoginActivity.this, "授权失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Success requires a non-empty uid in the returned bundle. A null bundle or a
                // missing uid shows a failure toast, and the subclass is not notified.
                if ((value != null) && !TextUtils.isEmpty(value.getString("uid"))) {
                    doOauthVerify(platform, true);
                } else {
                	Toast.makeText(ThirdPartyLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                }
            };
            
            // A cancelled login shows nothing and does not call doOauthVerify.
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                
            }
            
            @Override
            public void onStart(SHARE_MEDIA platform) {
                
            }
        });
    }
	
	private void getThirdPartyUser(SHARE_MEDIA p) {
        mController.getPlatformInfo(this, p, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if ((status == 200) && info != null) {
                    
                } else {
                    Log.d("TestData","发生错误："+status);
                }
            }
        });
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler means the result did not come from a registered SSO login, so only the
		// base class handles it.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
