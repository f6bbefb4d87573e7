/*
 * Connects Facebook from the private huddles gate and checks both what the screen shows and what
 * was stored. The empty private list replaces the gate, and the server's user now has a Facebook
 * id equal to the one FbConnectHelper saved. The same token and name are kept on the device, and
 * the account counts as full.
 */
package com.galvezo.shared.remote.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FbConnectHelperTest {

    @Test
    public void facebookConnectAtThePrivateHuddleGateSavesTheLink() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        // the private huddles' gate asks at once
        phone.tap("facebook_dialog_button_connect");

        // past the gate: the new user's (empty) list of private huddles
        String noHuddles = RuntimeEnvironment.getApplication().getString(R.string.state_view_empty);
        assertTrue(phone.screen(), phone.waitFor(noHuddles, 5000));
        assertNull(phone.find("fragment_facebook_gate_tap_to_connect"));
        assertNull(phone.find("facebook_dialog_button_connect"));
        // The server record is looked up by the device's auth id, which ties the Facebook link to
        // the account the app is using.
        Accounts.User user = server.accounts().byId(AccountHelper.getAuthId());
        assertNotNull("auth/facebook linked the app's user", user.fbId);
        assertEquals(user.fbId, FbConnectHelper.getFbId());
        assertEquals(user.token, AccountHelper.getAuthToken());
        assertEquals(user.name, SharedPreferencesUtil.getPreferences().getString("PRE_FB_NAME", null));
        assertTrue(FbConnectHelper.hasUserAssociatedFbAccount());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
    }
}
