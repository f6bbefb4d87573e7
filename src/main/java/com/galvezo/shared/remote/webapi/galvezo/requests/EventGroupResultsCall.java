/*
 * Points the shared event-group request at the /eventgroup/results path.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

public class EventGroupResultsCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/results";
    }
}
