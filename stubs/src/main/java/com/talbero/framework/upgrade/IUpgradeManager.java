// Stand-in for the host platform's com.talbero.framework.upgrade.IUpgradeManager: a plain shell holding only the members the module calls.
package com.talbero.framework.upgrade;

public interface IUpgradeManager {

    default java.lang.Integer getCurrentVersionNumber() { return null; }
}
