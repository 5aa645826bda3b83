// Stand-in for the host platform's com.talbero.framework.util.rest.RESTUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.rest;

public class RESTUtils {

    public com.sun.jersey.api.client.WebResource prepareGetData(com.sun.jersey.api.client.WebResource a0, java.util.Map<java.lang.String,java.lang.String> a1) { return null; }

    public com.sun.jersey.api.client.WebResource prepareWebResource(java.lang.String a0, java.lang.String a1) { return null; }
}
