// Stand-in for the host platform's com.talbero.inventory.presentation.form.QueryUnitChargesFormController: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.form;

/** The form showing a unit's charges: holds the unit's current values and its facility visit key. */
public class QueryUnitChargesFormController extends com.talbero.framework.presentation.ui.FormController {

    /** @return the values of the unit whose key is given */
    public com.talbero.framework.util.ValueHolder fetchCurrentValues(java.io.Serializable inPrimaryKey) {
        setCurrentValues(com.talbero.framework.portal.QueryUtils.retrieveValueObjectForEntity(
                getRequestContext(), getEntityName(), inPrimaryKey, getMetafieldsToFetch()));
        return getCurrentValues();
    }

    public com.talbero.framework.util.ValueHolder getCurrentValues() { return _currentValues; }

    @Override
    public java.lang.String getEntityName() { return "Unit"; }

    @Override
    public com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch() { return new com.talbero.framework.metafields.MetafieldIdList(); }

    public java.lang.Long getUfvGkey() { return _ufvGkey; }

    public void setCurrentValues(com.talbero.framework.util.ValueHolder a0) { _currentValues = a0; }

    public void setUfvGkey(java.lang.Long a0) { _ufvGkey = a0; }

    private com.talbero.framework.util.ValueHolder _currentValues;
    private java.lang.Long _ufvGkey;
}
