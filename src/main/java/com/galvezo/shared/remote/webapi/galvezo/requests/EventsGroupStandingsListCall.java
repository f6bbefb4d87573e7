/*
 * Supplies the league tables path to EventGroupCallBase, which it extends.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

public class EventsGroupStandingsListCall extends EventGroupCallBase{

    @Override
    protected String getMethod(){
        return "/eventgroup/leaguetables";
    }
}
