package com.fenrevia.puleysmart.model;

/**
 * WeChat open-platform oauth2/access_token answer; no caller reads its fields yet.
 */
public class WeChatToken {
}
