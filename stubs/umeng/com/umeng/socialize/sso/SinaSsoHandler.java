// Stand-in for Umeng's social SDK (not served by any registry): Sina's SSO handler; no Sina sign-in is ever started.
package com.umeng.socialize.sso;

import android.content.Intent;

public class SinaSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5650;

    public SinaSsoHandler() {
        super(REQUEST_CODE);
    }

    @Override
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // The stand-in starts no Sina sign-in, so no authorisation waits for this result.
    }
}
