// Stand-in for the host platform's com.talbero.inventory.business.pools.PoolEquipment: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class PoolEquipment {

    public static void findOrCreatePoolEquipment(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.Chassis a1) {}

    public static com.talbero.inventory.business.pools.PoolEquipment findPoolEquipment(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.Equipment a1) { return null; }
}
