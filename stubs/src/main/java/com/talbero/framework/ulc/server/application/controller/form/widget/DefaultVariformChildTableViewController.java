// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.form.widget;

/** A variform table of the children of a master entity: the rows whose parent field is the master's key. */
public class DefaultVariformChildTableViewController extends com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController
        implements IChildTableViewController {

    private final com.talbero.framework.metafields.MetafieldId _parentField;
    private java.io.Serializable _masterPrimaryKey;

    public DefaultVariformChildTableViewController(String inTableVariformId, String inFormId, com.talbero.framework.metafields.MetafieldId inParentField) {
        super(inTableVariformId, inFormId);
        _parentField = inParentField;
    }

    public com.talbero.framework.metafields.MetafieldId getParentField() { return _parentField; }

    public java.io.Serializable getMasterPrimaryKey() { return _masterPrimaryKey; }

    public void setMasterPrimaryKey(java.io.Serializable inMasterPrimaryKey) {
        _masterPrimaryKey = inMasterPrimaryKey;
        refresh();
    }

    /** The table's query limited to the children of the master entity. */
    protected com.talbero.framework.portal.query.DataQuery createQuery() {
        com.talbero.framework.portal.query.DomainQuery dq =
                new com.talbero.framework.ulc.server.application.controller.table.TableQueryFactory().createDomainQuery(null, getTableDefinition());
        if (_parentField != null) {
            dq.addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(_parentField, _masterPrimaryKey));
        }
        return dq;
    }

    public static class ParentAwareCreateFormDataCommand extends com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand {

        public ParentAwareCreateFormDataCommand(java.lang.Object a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1, com.ulcjava.base.application.ULCRootPane a2) {
            super(a1, a2);
            }

        protected com.talbero.framework.presentation.command.IEntityCommand createDeleteCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

        protected com.talbero.framework.portal.BizResponse submitChanges(java.lang.String a0, com.talbero.framework.portal.FieldChanges a1) { return null; }
    }
}
