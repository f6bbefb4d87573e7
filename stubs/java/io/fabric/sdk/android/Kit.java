// Stand-in for the Fabric SDK (io.fabric.sdk.android.Kit); no network work is done here.
package io.fabric.sdk.android;

public abstract class Kit {
}
