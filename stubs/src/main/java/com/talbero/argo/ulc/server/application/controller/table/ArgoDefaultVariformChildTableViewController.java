// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

/** A variform table of the children of a master entity: the rows whose parent field is the master's key. */
public class ArgoDefaultVariformChildTableViewController extends ArgoDefaultVariformTableViewController
        implements com.talbero.framework.ulc.server.application.controller.form.widget.IChildTableViewController {

    private final com.talbero.framework.metafields.MetafieldId _parentField;
    protected java.io.Serializable _masterPrimaryKey;

    public ArgoDefaultVariformChildTableViewController(String inTableVariformId, String inFormId, com.talbero.framework.metafields.MetafieldId inParentField) {
        super(inTableVariformId, inFormId);
        _parentField = inParentField;
    }

    public ArgoDefaultVariformChildTableViewController(String inTableVariformId, String inFormId, String inParentFieldId) {
        this(inTableVariformId, inFormId, inParentFieldId == null ? null : com.talbero.framework.metafields.MetafieldIdFactory.valueOf(inParentFieldId));
    }

    public com.talbero.framework.metafields.MetafieldId getParentField() { return _parentField; }

    public java.io.Serializable getMasterPrimaryKey() { return _masterPrimaryKey; }

    public void setMasterPrimaryKey(java.io.Serializable inMasterPrimaryKey) {
        _masterPrimaryKey = inMasterPrimaryKey;
        refresh();
    }

    /** The table's query limited to the children of the master entity. */
    protected com.talbero.framework.portal.query.DataQuery createQuery() {
        com.talbero.framework.portal.query.DomainQuery dq = (com.talbero.framework.portal.query.DomainQuery) super.createQuery();
        if (dq != null && _parentField != null) {
            dq.addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(_parentField, _masterPrimaryKey));
        }
        return dq;
    }
}
