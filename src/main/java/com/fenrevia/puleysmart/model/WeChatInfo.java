package com.fenrevia.puleysmart.model;

/**
 * WeChat open-platform userinfo answer; no caller reads its fields yet.
 */
public class WeChatInfo {
}
