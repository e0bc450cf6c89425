/*
 * Declares an empty public class with no fields or methods.
 */
package com.pritarex.tmevent.wxapi;

public class WechatConfig {
}
