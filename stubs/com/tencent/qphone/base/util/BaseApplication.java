// Replacement for outside code: stands in for the vendor's service SDK class
// (com.tencent.qphone.base.util.BaseApplication), which no package registry serves. The app's
// QQApplication extends it and overrides only onCreate.
package com.tencent.qphone.base.util;

import android.app.Application;

public class BaseApplication extends Application {
}
