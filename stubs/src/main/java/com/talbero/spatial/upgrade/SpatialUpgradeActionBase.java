// Stand-in for the host platform's com.talbero.spatial.upgrade.SpatialUpgradeActionBase: a plain shell holding only the members the module calls.
package com.talbero.spatial.upgrade;

public class SpatialUpgradeActionBase {

    public static com.talbero.framework.persistence.DatabaseHelper _dbHelper;

    public void createGeometryMetadataIfNeeded(java.lang.String a0, java.lang.String a1) {}
}
