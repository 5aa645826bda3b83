// Stand-in for the host platform's com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.event.listener;

/**
 * Listens to an equipment id widget: when the id changes to that of stored equipment (of the class, if given), hands
 * the equipment's values to populateAdditionalFields.
 */
public class EquipmentIdListener extends com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener {

    public EquipmentIdListener(boolean a0, boolean a1) {
        this(null, a0, a1);
    }

    public EquipmentIdListener(com.talbero.argo.business.atoms.EquipClassEnum a0, boolean a1, boolean a2) {
        _equipClass = a0;
    }

    /** Fills further widgets from the found equipment's values; nothing here. */
    public void populateAdditionalFields(com.talbero.framework.util.ValueHolder a0) {}

    /** Fills the equipment type and operator widgets; nothing here. */
    public void populateWidgetValues(com.talbero.framework.presentation.ui.ICarinaWidget a0, com.talbero.framework.presentation.ui.ICarinaWidget a1) {}

    public java.lang.Boolean getIsOwnEquiment() { return _isOwnEquipment; }

    public void setIsOwnEquiment(java.lang.Boolean a0) { _isOwnEquipment = a0; }

    @Override
    protected void safeValueChanged(com.talbero.framework.presentation.ui.event.CarinaFormValueEvent inEvent) {
        java.lang.Object id = inEvent.getNewValue();
        if (id == null || id.toString().trim().isEmpty()) {
            return;
        }
        com.talbero.framework.portal.query.DomainQuery dq = com.talbero.framework.portal.QueryUtils.createDomainQuery("Equipment")
                .addDqField(com.talbero.argo.ArgoRefField.EQ_ID_FULL)
                .addDqField(com.talbero.argo.ArgoRefField.EQ_EQUIP_TYPE)
                .addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(com.talbero.argo.ArgoRefField.EQ_ID_FULL, id.toString().trim()));
        if (_equipClass != null) {
            dq.addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(com.talbero.argo.ArgoRefField.EQ_CLASS, _equipClass));
        }
        com.talbero.framework.portal.BizResponse response = com.talbero.framework.portal.CrudDelegate.doDomainQuery(
                com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext(), dq);
        com.talbero.framework.query.common.api.QueryResult qr = response.getQueryResult();
        if (qr != null && qr.getCurrentResultCount() > 0) {
            populateAdditionalFields(qr.getValueHolder(qr.getFirstResult()));
        }
    }

    private final com.talbero.argo.business.atoms.EquipClassEnum _equipClass;
    private java.lang.Boolean _isOwnEquipment;
}
