// Stand-in for the host platform's com.talbero.spatial.upgrade.SpatialUpgradeActionBase: a plain shell holding only the members the module calls.
package com.talbero.spatial.upgrade;

/**
 * An upgrade action of the spatial columns; its database helper is the upgrade action's.
 */
public abstract class SpatialUpgradeActionBase extends com.talbero.framework.upgrade.AbstractUpgradeAction {

    public void createGeometryMetadataIfNeeded(java.lang.String a0, java.lang.String a1) {}
}
