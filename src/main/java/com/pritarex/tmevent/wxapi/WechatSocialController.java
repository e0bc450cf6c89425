/*
 * Sends webpage shares to WeChat through an API instance created and registered in the
 * constructor. Each share method wraps a WXWebpageObject link in a WXMediaMessage with a title,
 * description and thumbnail. It then sends a SendMessageToWX.Req tagged with a timestamped
 * transaction and a scene chosen from the destination. isWechatSharingAvailable reports whether
 * the WeChat app is installed and supports the API. sInstance is public and static, but this class
 * never assigns it.
 */
package com.pritarex.tmevent.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiImplV10;
import com.pritarex.tmevent.R;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.network.ToMoreAPI;

public class WechatSocialController {
  public WXApiImplV10 mAPI;
  public static WechatSocialController sInstance;

  public WechatSocialController(Context context) {
    mAPI = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER", true);
    mAPI.registerApp("WECHAT_APP_ID_PLACEHOLDER");
  }

  public boolean isWechatSharingAvailable() {
    return mAPI.isWXAppInstalled() && mAPI.isWXAppSupportAPI();
  }

  public enum WechatDestination {
     MOMENT,
     FRIEND,
     FAVORITE,
   }

  /**
   * Shares the fixed product URL with the launcher icon as thumbnail; unlike shareEventTo, this
   * bitmap is not recycled here.
   */
  public void shareAppTo(Context context, WechatDestination destination) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = "http://www.product-site.example/product";

    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = context.getString(R.string.wechat_share_app_title);

    msg.description = context.getString(R.string.wechat_share_app_description);

    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    msg.setThumbImage(thumb);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = msg;
    req.scene = translateScene(destination);

    mAPI.sendReq(req);
  }

  public void shareEventTo(Context context, Event event, WechatDestination destination, Bitmap eventThumbnail) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = ToMoreAPI.getEventHTMLUrl(event);

    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = event.getEventName();

    msg.description = event.getEventBrief();

    // setThumbImage is called before recycle, whether the bitmap came from the caller or was
    // decoded here, so a caller's bitmap is unusable after this method returns.
    if (eventThumbnail != null) {
      msg.setThumbImage(eventThumbnail);
      if (!eventThumbnail.isRecycled()) {
        eventThumbnail.recycle();
      }
    } else {
      Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
      msg.setThumbImage(thumb);
      if (!thumb.isRecycled()) {
        thumb.recycle();
      }
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = msg;
    req.scene = translateScene(destination);

    mAPI.sendReq(req);
  }

  /**
   * Appends the current time in milliseconds to the type, giving "webpage" followed by the
   * millisecond digits; a null type yields only the digits.
   */
  private String buildTransaction(final String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * FRIEND and the initial default both map to the chat-session scene, MOMENT to timeline and
   * FAVORITE to favorites.
   */
  private static int translateScene(WechatDestination destination) {
    int result = SendMessageToWX.Req.WXSceneSession;

    switch (destination) {
      case FRIEND: result = SendMessageToWX.Req.WXSceneSession; break;
      case MOMENT: result = SendMessageToWX.Req.WXSceneTimeline; break;
      case FAVORITE: result = SendMessageToWX.Req.WXSceneFavorite; break;
    }

    return result;
  }
}
