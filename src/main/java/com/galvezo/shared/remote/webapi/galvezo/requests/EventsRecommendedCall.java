/*
 * Requests recommended events, filtered by the app's current group id. With no group set, the
 * eventgroupid parameter is left out.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsRecommendedCall extends EventsCallBase {

    @Override
    protected String getMethod(){
        return "/events/recommended";
    }

    @Override
    protected String getGroupId(){

        return AppController.getInstance().getGroupId() != null? AppController.getInstance().getGroupId() : null;
    }
}
