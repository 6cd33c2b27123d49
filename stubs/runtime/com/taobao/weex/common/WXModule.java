// Stand-in for the Weex module base class of the uni-app runtime.
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXModule extends UniModule {
}
