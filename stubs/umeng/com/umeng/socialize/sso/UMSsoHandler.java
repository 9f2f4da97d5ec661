// Stand-in for Umeng's social SDK (not served by any registry): an SSO handler, found by its activity request code.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /** Receives the result of the platform's sign-in activity. */
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
