// Stand-in for the host platform's com.talbero.inventory.business.api.StowPoster: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class StowPoster {

    public com.talbero.inventory.business.units.Unit findOrCreateUnitFromStowplanBean(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.StowplanTransactionsDocument a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }
}
