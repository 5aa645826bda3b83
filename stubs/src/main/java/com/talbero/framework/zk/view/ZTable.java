// Stand-in for the host platform's com.talbero.framework.zk.view.ZTable: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.factory.ZTableModelFactory;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.model.ZTableModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

/**
 * A table screen in ZK: a list box of its model's rows (value holders), one column per visible field of its table
 * variform, with an actions button and a header menu. initialize() makes the model (createTableModel) and shows it;
 * the rows follow the model's changes.
 */
public class ZTable extends org.zkoss.zul.Div {

    public ZTable() {
        appendChild(_actionsButton);
        appendChild(_listbox);
        _listbox.appendChild(_listhead);
    }

    /** Makes the table's model and shows its rows. */
    public void initialize(TableVariform inTableVariform, ISharedUiTableManager inSharedUiManager, Map<String, Object> inArgs) {
        _tableVariform = inTableVariform;
        _sharedUiManager = inSharedUiManager;
        if (inArgs != null) {
            _initialArgumentMap.putAll(inArgs);
        }
        _columns.clear();
        if (inTableVariform != null) {
            for (MetafieldId fieldId : inTableVariform.getColumns()) {
                if (inTableVariform.isVisible(fieldId)) {
                    _columns.add(fieldId);
                }
            }
        }
        setModel(createTableModel());
    }

    /** @return a model of the shared UI manager's custom rows, if it has any, else of its query */
    protected ZTableModel createTableModel() {
        List<ValueHolder> rows = null;
        if (getSharedUiManager() != null) {
            try {
                List<? extends ValueHolder> custom = getSharedUiManager().createCustomModel(getInitialArgumentMap());
                rows = custom == null ? null : new ArrayList<ValueHolder>(custom);
            } catch (com.talbero.framework.util.BizViolation e) {
                throw com.talbero.framework.util.BizFailure.wrap(e);
            }
        }
        return ZTableModelFactory.createModel(getTableVariform(), rows, getSharedUiManager(), null, getInitialArgumentMap());
    }

    /**
     * Builds the window of a table command whose "view" attribute is a ZTable: the table (its variform, else one of
     * the shared UI manager's entity) with the "uiManager" attribute as its manager (a default one if none), the
     * command's attributes given to the manager and to the "controller" attribute, which then composes the window.
     */
    public static org.zkoss.zul.Window createTableWindow(com.talbero.framework.presentation.command.VariformUiCommand inCommand) {
        ZTable view = (ZTable) inCommand.getAttribute("view");
        Object uiManager = inCommand.getAttribute("uiManager");
        ISharedUiTableManager manager = uiManager instanceof ISharedUiTableManager ? (ISharedUiTableManager) uiManager
                : new com.talbero.framework.presentation.view.DefaultSharedUiTableManager();
        if (inCommand.getAttribute("contextMenu") == null) {
            // the variform's own context menu entries: none are defined here
            inCommand.setAttribute("contextMenu", new HashMap<String, Object>());
        }
        if (manager instanceof com.talbero.framework.presentation.view.AbstractSharedUiTableManager) {
            for (Map.Entry<String, Object> attribute : inCommand.getAttributes().entrySet()) {
                ((com.talbero.framework.presentation.view.AbstractSharedUiTableManager) manager).setAttribute(attribute.getKey(), attribute.getValue());
            }
        }
        TableVariform variform = com.talbero.framework.presentation.FrameworkPresentationUtils.findTable(inCommand.getVariformId());
        if (variform == null) {
            com.talbero.framework.portal.query.DataQuery query = manager.createQuery();
            variform = new TableVariform(inCommand.getVariformId(),
                    query instanceof com.talbero.framework.portal.query.DomainQuery ? ((com.talbero.framework.portal.query.DomainQuery) query).getEntityName() : null);
        }
        org.zkoss.zul.Window window = new org.zkoss.zul.Window();
        window.appendChild(view);
        view.initialize(variform, manager, inCommand.getAttributes());
        Object controller = inCommand.getAttribute("controller");
        if (controller instanceof com.talbero.framework.zk.controller.DefaultTableController) {
            com.talbero.framework.zk.controller.DefaultTableController tableController = (com.talbero.framework.zk.controller.DefaultTableController) controller;
            for (Map.Entry<String, Object> attribute : inCommand.getAttributes().entrySet()) {
                if (!"controller".equals(attribute.getKey())) {
                    tableController.setAttribute(attribute.getKey(), attribute.getValue());
                }
            }
            tableController.doAfterCompose(window);
        }
        return window;
    }

    /** @return a model of the same rows (the given model's query, or its rows) */
    public ZTableModel cloneTableModel(ZTableModel inTableModel, PredicateIntf inPredicate) {
        if (inTableModel instanceof ZPrimaryKeyQueryTableModel) {
            return ZTableModelFactory.createModel(getTableVariform(), null, getSharedUiManager(),
                    ((ZPrimaryKeyQueryTableModel) inTableModel).getBaseQuery(), getInitialArgumentMap());
        }
        return ZTableModelFactory.createModel(getTableVariform(), new ArrayList<ValueHolder>(inTableModel), getSharedUiManager(), null, getInitialArgumentMap());
    }

    public ZTableModel getModel() { return _model; }

    public void setModel(ZTableModel inModel) {
        if (_model != null) {
            _model.removeListDataListener(_modelListener);
        }
        _model = inModel;
        if (_model != null) {
            _model.addListDataListener(_modelListener);
        }
        showRows();
    }

    public TableVariform getTableVariform() { return _tableVariform; }

    public ISharedUiTableManager getSharedUiManager() { return _sharedUiManager; }

    public Map<String, Object> getInitialArgumentMap() { return _initialArgumentMap; }

    public ZPopupMenuButton getActionsButton() { return _actionsButton; }

    public MenuPopup getMenuPopup() { return _menuPopup; }

    public Listbox getListbox() { return _listbox; }

    /** @return the fields shown as columns */
    public List<MetafieldId> getColumns() { return _columns; }

    /** @return the rows selected in the list box */
    public List<ValueHolder> getSelectedRows() {
        List<ValueHolder> rows = new ArrayList<ValueHolder>();
        for (Listitem item : _listbox.getSelectedItems()) {
            rows.add((ValueHolder) item.getValue());
        }
        return rows;
    }

    /** @return the primary keys of the selected rows */
    public Serializable[] getSelectedKeys() {
        List<Serializable> keys = new ArrayList<Serializable>();
        for (ValueHolder row : getSelectedRows()) {
            keys.add(row.getEntityPrimaryKey());
        }
        return keys.toArray(new Serializable[keys.size()]);
    }

    /** The rows are read again (the query's model runs its query again) and shown. */
    public void refresh() {
        if (_model instanceof ZPrimaryKeyQueryTableModel) {
            ZPrimaryKeyQueryTableModel model = (ZPrimaryKeyQueryTableModel) _model;
            model.replaceBaseQuery(model.getBaseQuery());
        }
        showRows();
    }

    /** Shows the model's rows: one list item per row, one cell per column (the row's key when there are none). */
    protected void showRows() {
        _listhead.getChildren().clear();
        for (MetafieldId fieldId : _columns) {
            Listheader header = new Listheader(fieldId.getFieldId());
            _listhead.appendChild(header);
        }
        for (Listitem item : new ArrayList<Listitem>(_listbox.getItems())) {
            item.detach();
        }
        if (_model != null) {
            for (int i = 0; i < _model.getSize(); i++) {
                ValueHolder row = _model.getElementAt(i);
                Listitem item = new Listitem();
                item.setValue(row);
                for (MetafieldId fieldId : _columns) {
                    Object value = row == null ? null : row.getFieldValue(fieldId);
                    item.appendChild(new Listcell(value == null ? "" : value.toString()));
                }
                if (_columns.isEmpty() && row != null) {
                    // a table whose variform has no columns here shows each row's key
                    item.appendChild(new Listcell(String.valueOf(row.getEntityPrimaryKey())));
                }
                _listbox.appendChild(item);
            }
        }
    }

    /** The table's header menu. */
    public class MenuPopup extends org.zkoss.zul.Menupopup {

        /** The column of that field is no longer shown. */
        public void removeColumnFromHeader(MetafieldId inFieldId) {
            if (_columns.remove(inFieldId)) {
                showRows();
            }
        }
    }

    private final ListDataListener _modelListener = new ListDataListener() {
        public void onChange(ListDataEvent inEvent) {
            showRows();
        }
    };

    private TableVariform _tableVariform;
    private ISharedUiTableManager _sharedUiManager;
    private ZTableModel _model;
    private final Map<String, Object> _initialArgumentMap = new HashMap<String, Object>();
    private final List<MetafieldId> _columns = new ArrayList<MetafieldId>();
    private final ZPopupMenuButton _actionsButton = new ZPopupMenuButton();
    private final MenuPopup _menuPopup = new MenuPopup();
    private final Listbox _listbox = new Listbox();
    private final Listhead _listhead = new Listhead();
}
