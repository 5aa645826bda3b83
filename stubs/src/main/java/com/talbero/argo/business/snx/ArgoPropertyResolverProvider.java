// Stand-in for the host platform's com.talbero.argo.business.snx.ArgoPropertyResolverProvider: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class ArgoPropertyResolverProvider {

    public static java.lang.Object getTimeZone() { return null; }
}
