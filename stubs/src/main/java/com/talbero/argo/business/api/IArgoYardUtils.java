// Stand-in for the host platform's com.talbero.argo.business.api.IArgoYardUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IArgoYardUtils {

    default com.talbero.framework.query.common.api.QueryResult findNameforYardBlock(java.io.Serializable a0) { return null; }

    default java.lang.String getGateTicketPos(com.talbero.spatial.business.model.AbstractBin a0, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a1) { return null; }

    default java.lang.String getMatchingCodeCharGridName(com.talbero.spatial.business.model.AbstractBin a0, int a1) { return null; }

    default com.talbero.spatial.business.model.AbstractBin getPersistentYardBin(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a2) { return null; }

    default com.talbero.spatial.business.model.block.AbstractBlock getStowageBlockAssociatedToTransferZone(com.talbero.spatial.business.model.AbstractBin a0) { return null; }

    default java.lang.String getTrafficDirection(com.talbero.spatial.business.model.AbstractBin a0) { return null; }

    default com.talbero.framework.portal.Tuple<java.lang.String, java.lang.String> getTzExchangeAreaAndLane(com.talbero.spatial.business.model.AbstractBin a0, com.talbero.argo.business.atoms.WiMoveKindEnum a1, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a2) { return null; }

    default com.talbero.spatial.business.model.AbstractBin findYardStackFromPositionId(com.talbero.spatial.business.model.AbstractBin a0, java.lang.String a1) { return null; }
}
