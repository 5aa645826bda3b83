// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.AnchorEnum: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** Where a node is added relative to its sibling. */
public enum AnchorEnum {
    BEFORE, AFTER
}
