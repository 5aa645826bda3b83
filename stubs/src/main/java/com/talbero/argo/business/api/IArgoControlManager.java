// Stand-in for the host platform's com.talbero.argo.business.api.IArgoControlManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IArgoControlManager {

    default boolean isStackBlockUsingPassiveRfid(com.talbero.spatial.business.model.block.AbstractBlock a0) { return false; }
}
