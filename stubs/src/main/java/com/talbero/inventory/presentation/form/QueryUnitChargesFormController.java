// Stand-in for the host platform's com.talbero.inventory.presentation.form.QueryUnitChargesFormController: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.form;

public class QueryUnitChargesFormController {

    public com.talbero.framework.util.ValueHolder getCurrentValues() { return null; }

    public java.lang.String getEntityName() { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch() { return null; }

    public void setCurrentValues(java.lang.Object a0) {}

    public void setUfvGkey(java.lang.Long a0) {}
}
