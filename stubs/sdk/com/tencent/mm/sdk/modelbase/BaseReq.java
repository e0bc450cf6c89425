// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq). A request
// travels in intent extras under this stand-in's own keys, written by toBundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    /** Extra holding the request's getType(); its presence marks an intent as carrying a request. */
    public static final String KEY_REQ_TYPE = "stub.wx.req_type";
    static final String KEY_TRANSACTION = "stub.wx.req_transaction";

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_REQ_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
