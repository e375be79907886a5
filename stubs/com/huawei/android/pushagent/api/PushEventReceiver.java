// Stand-in for the Huawei push SDK's PushEventReceiver: the receiver base the app extends (see PushReceiver).
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public class PushEventReceiver extends PushReceiver {
}
