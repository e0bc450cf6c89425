// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Returns the
// implementation type itself, which the app's fields are declared with.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static WXApiImplV10 createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImplV10(appId);
    }
}
