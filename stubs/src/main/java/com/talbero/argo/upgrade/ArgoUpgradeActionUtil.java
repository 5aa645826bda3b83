// Stand-in for the host platform's com.talbero.argo.upgrade.ArgoUpgradeActionUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.upgrade;

public class ArgoUpgradeActionUtil {

    public static java.lang.String sqlToconvertVentToPercentForMySQL(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }

    public static java.lang.String sqlToconvertVentToPercentForSQLServer(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }
}
