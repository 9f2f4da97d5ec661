// Stand-in for Umeng's social SDK (not served by any registry): a service's config, holding its SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        for (int i = 0; i < mSsoHandlers.size(); i++) {
            if (mSsoHandlers.get(i).getRequestCode() == handler.getRequestCode()) {
                mSsoHandlers.set(i, handler);
                return;
            }
        }
        mSsoHandlers.add(handler);
    }

    /** The handler registered for this activity request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mSsoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
