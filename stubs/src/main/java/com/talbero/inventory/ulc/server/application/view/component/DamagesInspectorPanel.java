// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

public class DamagesInspectorPanel {
}
