/*
 * Starts a RoboSpice manager bound to the OkHttp spice service, queues one request with no
 * listener whose network load only logs and returns a new Object, and finishes at once without
 * waiting for it. The manager is started before super.onStart and asked to stop in onStop.
 */
package com.galvezo.legacy.library.activities;

import android.app.Activity;

import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

public class TestSplashActivity extends Activity {

    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    @Override
    protected void onStart() {
        XLog.d();
        mSpiceManager.start(this);
        super.onStart();

        mSpiceManager.execute(new OkHttpSpiceRequest<Object>(Object.class) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                XLog.d("LOADED!!!!!!");
                return new Object();
            }
        }, null);
        XLog.d("calling finish");
        finish();

    }

    @Override
    protected void onStop() {
        XLog.d();
        mSpiceManager.shouldStop();
        super.onStop();
    }

}
