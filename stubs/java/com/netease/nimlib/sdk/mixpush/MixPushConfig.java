// Stand-in for the NetEase IM SDK: the third-party push settings (the stand-in has no push).
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
}
