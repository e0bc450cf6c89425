/*
 * Event object holding one flag, isImageLoaded, set once by its constructor.
 */
package com.pritarex.tmevent.model.busevent;

public class WechatShareDoneEvent {

    public boolean isImageLoaded;

    public WechatShareDoneEvent(boolean isImageLoaded) {
        this.isImageLoaded = isImageLoaded;
    }
}
