// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.ArgoIcons: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view;

public class ArgoIcons {

    public static java.lang.Object EQUIPMENT_ORDER_87x53_NORMAL;
}
