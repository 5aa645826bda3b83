// Stand-in for the host platform's com.talbero.inventory.business.units.MoveInfoBean: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class MoveInfoBean {

    public static com.talbero.inventory.business.units.MoveInfoBean createDefaultMoveInfoBean(java.lang.Object a0, java.util.Date a1) { return null; }
}
