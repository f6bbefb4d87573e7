// Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics); nothing is reported or sent here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
