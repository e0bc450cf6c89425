// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp). WeChat's
// answer travels in intent extras under this stand-in's own keys, written by toBundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** Extra holding the response's getType(); its presence marks an intent as carrying a response. */
    public static final String KEY_RESP_TYPE = "stub.wx.resp_type";
    static final String KEY_ERR_CODE = "stub.wx.resp_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_RESP_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }
}
