/*
 * Specialises EventsCallBase for the user check-ins endpoint by supplying its method path and the
 * group id to send.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class UserCheckInsCall extends EventsCallBase {


    @Override
    protected String getMethod() {
        return "/user/checkins";
    }


    /**
     * The group id is read from AppController on every call rather than stored, so a change there
     * takes effect on the next call.
     */
    @Override
    protected String getGroupId() {
        String groupId = AppController.getInstance().getGroupId();
        // This group id is sent as null unless the app id is "galvezo-android" or "astro-android".
        if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId()
                .equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId()
                .equals("astro-android")) {
            groupId = null;
        }
        if (groupId == null) {
            groupId = null;
        }

        return groupId;
    }
}
