// Stand-in for the host platform's com.talbero.argo.extension.ArgoExtensionTypes: a plain shell holding only the members the module calls.
package com.talbero.argo.extension;

public class ArgoExtensionTypes {

    public static java.lang.Object XPS_MSG_INTERCEPTOR;
}
