// Stand-in for the host platform's com.talbero.argo.security.ArgoPrivs: a plain shell holding only the members the module calls.
package com.talbero.argo.security;

public class ArgoPrivs {

    public static java.lang.Object INSPECT_EXPORT_BOOKING;
}
