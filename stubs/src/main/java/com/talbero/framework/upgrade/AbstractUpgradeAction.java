// Stand-in for the host platform's com.talbero.framework.upgrade.AbstractUpgradeAction: a plain shell holding only the members the module calls.
package com.talbero.framework.upgrade;

public abstract class AbstractUpgradeAction {

    public static com.talbero.framework.persistence.DatabaseHelper _dbHelper;

    public void assertDropFkConstraint(com.talbero.framework.util.message.MessageCollector a0, java.lang.String a1, java.lang.String[] a2) {}

    public java.lang.Integer getBuildNumber() { return null; }

    public com.talbero.framework.util.message.MessageCollector upgradeTask() { return null; }
}
