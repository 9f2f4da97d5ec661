// Stand-in for Umeng's social SDK (not served by any registry): signs no one in; shares, follows and look-ups answer at once with the status UMInfoAgent holds.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;

public class UMSocialService {
    private final SocializeConfig mConfig = new SocializeConfig();
    private final SocializeEntity mEntity = new SocializeEntity();
    private String mShareContent;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    /** No sign-in exists in the stand-in: every authorisation answers with an error. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("（替身SDK不提供" + platform + "登录）"), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        int status = answerStatus(context, platform);
        listener.onComplete(status, status == UMInfoAgent.STATUS_OK ? new HashMap<String, Object>() : null);
    }

    /**
     * The uids are ignored here, while Umeng's SDK follows each listed account; this one follows
     * none.
     */
    public void follow(Context context, SHARE_MEDIA platform, SocializeListeners.MulStatusListener listener, String... uids) {
        listener.onStart();
        listener.onComplete(new MultiStatus(), answerStatus(context, platform), mEntity);
    }

    /**
     * Nothing is posted to the platform here, unlike Umeng's SDK; a success only stores the text
     * for UMInfoAgent.getSentShare.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        int status = answerStatus(context, platform);
        if (status == UMInfoAgent.STATUS_OK) {
            UMInfoAgent.setSentShare(context, mShareContent);
        }
        listener.onComplete(platform, status, mEntity);
    }

    // An unauthorised platform always fails; an authorised one answers with the set status.
    private int answerStatus(Context context, SHARE_MEDIA platform) {
        if (!UMInfoAgent.isOauthed(context, platform)) {
            return UMInfoAgent.STATUS_FAILED;
        }
        return UMInfoAgent.getResponseStatus(context);
    }
}
