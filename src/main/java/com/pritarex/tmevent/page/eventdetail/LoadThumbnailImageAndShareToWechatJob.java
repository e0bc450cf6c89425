/*
 * Downloads an event's feed image as a small thumbnail and then shares the event to a WeChat
 * destination. run opens the image URL twice: the first pass decodes only the bounds to choose a
 * power-of-two sample size, and the second decodes the sampled bitmap into mBitmap. onFinish then
 * posts a WechatShareDoneEvent that says whether a bitmap was loaded and calls shareEventTo with
 * that bitmap, which is null when loading failed. After that it drops its references.
 */
package com.pritarex.tmevent.page.eventdetail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsavo.util.concurrency.SimpleJob;
import com.pritarex.tmevent.application.ToMoreApplication;
import com.pritarex.tmevent.log.LOG;
import com.pritarex.tmevent.model.Event;
import com.pritarex.tmevent.model.busevent.WechatShareDoneEvent;
import com.pritarex.tmevent.tracking.TMTracker;
import com.pritarex.tmevent.wxapi.WechatSocialController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadThumbnailImageAndShareToWechatJob extends SimpleJob {

    private Event mEvent;
    private WechatSocialController.WechatDestination mDestination;
    /**
     * Written by run and read by onFinish; it stays null when a download or decode fails.
     */
    private Bitmap mBitmap;

    public LoadThumbnailImageAndShareToWechatJob(Event event, WechatSocialController.WechatDestination desintation) {
        mEvent = event;
        mDestination = desintation;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(mEvent.getEventDisplayImageSet().getFeedURL());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // first pass only reads the image bounds to pick a sample size
            InputStream inputStream = urlConnection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeStream(inputStream, null, options);
            int sampleSize = findBestSampleSize(options.outWidth, options.outHeight);
            LOG.D("Bitmap loaded is " + options.outWidth + " , " + options.outHeight + " Sample size " + sampleSize);
            inputStream.close();
            urlConnection.disconnect();

            // The first stream has already been read for the bounds, so a new connection is needed
            // to decode the pixels.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            options.inJustDecodeBounds = false;
            // The same options object is reused: inJustDecodeBounds is switched off and the sample
            // size from the first pass is applied.
            options.inSampleSize = sampleSize;
            mBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            urlConnection.disconnect();
            if (mBitmap != null) {
                LOG.D("Bitmap actually loaded is " + mBitmap.getWidth() + " , " + mBitmap.getHeight());
            } else {
                LOG.D("Bitmap loading failed");
            }
        } catch (Exception ex) {
            TMTracker.getInstance().logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        // The done event is sent before the share call. Its flag is true only when a bitmap was
        // decoded.
        ToMoreApplication.sInstance.getEventBus().send(new WechatShareDoneEvent(mBitmap != null));
        WechatSocialController.sInstance
                .shareEventTo(ToMoreApplication.sInstance, mEvent, mDestination, mBitmap);
        // Clears the references so a held job does not keep the event or bitmap in memory.
        mEvent = null;
        mBitmap = null;
    }

    /**
     * Doubles the sample size until the longer side, divided by it, is at most 80. For example,
     * 1000x600 gives 1000, 500, 250 and 125, all above 80, then 62 at a size of 16, so it returns
     * 16. If both sides are zero or negative, the loop never runs and it returns 1.
     */
    private int findBestSampleSize(int width, int height) {
        final int kDesiredMaxLength = 80;
        int sampleSizeToReturn = 1;
        int maxLength = Math.max(width, height);
        while (maxLength / sampleSizeToReturn > kDesiredMaxLength) {
            sampleSizeToReturn *= 2;
        }
        return sampleSizeToReturn;
    }

}
