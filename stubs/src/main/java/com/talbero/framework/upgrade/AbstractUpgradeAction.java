// Stand-in for the host platform's com.talbero.framework.upgrade.AbstractUpgradeAction: an upgrade action's base, its SQL run through the database helper, holding only the members the module calls.
package com.talbero.framework.upgrade;

public abstract class AbstractUpgradeAction {

    public static com.talbero.framework.persistence.DatabaseHelper _dbHelper;

    /**
     * Drops the foreign key constraint of the table on those columns where there is one, through the database helper
     * (the stand-in's runs no SQL and says so).
     */
    public void assertDropFkConstraint(com.talbero.framework.util.message.MessageCollector a0, java.lang.String a1, java.lang.String[] a2) {
        if (_dbHelper.findFKConstraintNameByColumnNames(a1, a2) != null) {
            _dbHelper.dropFKConstraintByColumnNames(a1, a2);
        }
    }

    public java.lang.Integer getBuildNumber() { return null; }

    public com.talbero.framework.util.message.MessageCollector upgradeTask() { return null; }
}
