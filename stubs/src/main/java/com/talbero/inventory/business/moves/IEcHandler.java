// Stand-in for the host platform's com.talbero.inventory.business.moves.IEcHandler: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public interface IEcHandler {

    default com.talbero.community.message.Message adviseUnit(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message assignPosition(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default void exchangeLaneUpdate(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) {}

    default com.talbero.community.message.Message planDelivery(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message planIFTUnitToYard(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message processNotifyEquipmentDelivery(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message selectEquipmentForDelivery(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default void setTarget(com.talbero.inventory.business.moves.EcHandler a0) {}

    default void setTarget(com.talbero.inventory.business.moves.IEcHandler a0) {}

    default com.talbero.community.message.Message workInstructionUpdate(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }

    default com.talbero.community.message.Message xdAdviseUnit(com.talbero.community.message.Message a0, com.talbero.argo.business.model.Yard a1) { return null; }
}
