// Stand-in for the host platform's com.talbero.framework.rest.RestApplicationException: a plain shell holding only the members the module calls.
package com.talbero.framework.rest;

public class RestApplicationException extends java.lang.RuntimeException {

    public RestApplicationException(javax.ws.rs.core.Response.Status a0, java.lang.String a1) {
        }
}
