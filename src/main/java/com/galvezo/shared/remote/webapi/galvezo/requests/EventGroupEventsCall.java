/*
 * Points the shared event-group request at the /eventgroup/events path.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

public class EventGroupEventsCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/events";
    }
}
