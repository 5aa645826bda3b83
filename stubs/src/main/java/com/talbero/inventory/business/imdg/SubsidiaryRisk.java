// Stand-in for the host platform's com.talbero.inventory.business.imdg.SubsidiaryRisk: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class SubsidiaryRisk {

    public static void createSubsidiaryRisks(java.lang.Object a0, com.talbero.inventory.business.imdg.HazardousGoods a1, com.talbero.inventory.business.imdg.Placard a2, boolean a3) {}

    public static java.util.List findSubsidiaryRisk(java.lang.String a0) { return null; }
}
