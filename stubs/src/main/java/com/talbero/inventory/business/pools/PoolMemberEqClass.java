// Stand-in for the host platform's com.talbero.inventory.business.pools.PoolMemberEqClass: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class PoolMemberEqClass {

    public static void createPoolMemberEqClass(com.talbero.inventory.business.pools.PoolMember a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {}

    public static void findOrCreatePoolMemberEqClass(com.talbero.inventory.business.pools.PoolMember a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {}

    public static com.talbero.inventory.business.pools.PoolMemberEqClass findPoolMemberEqClass(com.talbero.inventory.business.pools.PoolMember a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }
}
