// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.ArgoIcons: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view;

import com.talbero.framework.ulc.server.application.view.IconId;

/** The argo module's icons. */
public class ArgoIcons {

    public static final IconId EQUIPMENT_ORDER_87x53_NORMAL = new IconId("/images/equipment.order.87x53.gif");
}
