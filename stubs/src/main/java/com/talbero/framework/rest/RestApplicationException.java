// Stand-in for the host platform's com.talbero.framework.rest.RestApplicationException: a REST resource's failure, answered with its HTTP status and message.
package com.talbero.framework.rest;

import javax.ws.rs.core.Response;

public class RestApplicationException extends java.lang.RuntimeException {

    private final Response.Status _status;

    public RestApplicationException(Response.Status inStatus, java.lang.String inMessage) {
        super(inMessage);
        _status = inStatus;
    }

    /**
     * @return the HTTP status the request is answered with
     */
    public Response.Status getStatus() {
        return _status;
    }
}
