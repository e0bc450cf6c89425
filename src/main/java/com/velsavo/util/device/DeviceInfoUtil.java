package com.velsavo.util.device;

import android.graphics.Point;

public class DeviceInfoUtil {

    /**
     * Screen size in pixels. The application sets it at start, before any list binds a cell.
     */
    public static Point sDisplayPoint;
}
