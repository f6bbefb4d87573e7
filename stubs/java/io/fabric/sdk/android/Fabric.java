// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric); no network work is done here, kits are not started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }
}
