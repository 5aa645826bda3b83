// Stand-in for the host platform's com.talbero.inventory.business.moves.IEcHandler: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public interface IEcHandler {

    default void adviseUnit(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) {}

    default com.talbero.community.message.Message assignPosition(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message selectEquipmentForDelivery(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default void workInstructionUpdate(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) {}
}
