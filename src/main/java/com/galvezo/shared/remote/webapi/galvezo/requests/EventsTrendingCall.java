/*
 * Requests trending events, scoped by the app's group id except in one case.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsTrendingCall extends EventsCallBase{

    @Override
    protected String getMethod(){
        return "/events/trending";
    }

    @Override
    protected String getGroupId(){
        String groupId = AppController.getInstance().getGroupId();
        // One fixed group id is dropped, which leaves trending unfiltered, unless the app id is
        // one of the two listed here. Any other group id passes through unchanged.
        if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a") &&
                !AppController.getInstance().getGalvezoAppId().equals("galvezo-android") &&
                !AppController.getInstance().getGalvezoAppId().equals("astro-android") ) {
            groupId = null;
        }
        if (groupId == null){
            groupId = null;
        }
        return groupId;
    }
}
