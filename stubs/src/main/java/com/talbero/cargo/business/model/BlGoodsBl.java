// Stand-in for the host platform's com.talbero.cargo.business.model.BlGoodsBl: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class BlGoodsBl {

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}
}
