// Stand-in for the host platform's com.talbero.inventory.business.pools.PoolMemberEquipType: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class PoolMemberEquipType {

    public static void createPoolMemberEquipType(com.talbero.inventory.business.pools.PoolMember a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, java.lang.Object a3) {}

    public static java.lang.Object findOrCreatePoolMemberEquipType(com.talbero.inventory.business.pools.PoolMember a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, com.talbero.argo.business.atoms.EquipNominalHeightEnum a3) { return null; }
}
