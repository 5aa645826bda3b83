/*
 * Shows a table of business tasks where each row can be included or excluded, optionally included
 * for dispatch, and given parameters, a failure truck action, a saved filter and custom Groovy
 * code. setDefaultValues loads every task row into the table and keeps the same row objects in
 * _defaultValues. A later value set overlays a saved selection onto the rows whose task ids match.
 * Menu actions and the four dialogs find rows through the table's selected indexes, which must
 * line up with _defaultValues, and they update both the row object and the table cell.
 * internalGetValue returns only the rows of _defaultValues marked as included for the task or for
 * dispatch.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.model.IMetafieldTableModel;
import com.talbero.framework.query.common.api.SortSequence;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.search.SavedFilterChooserViewController;
import com.talbero.framework.ulc.server.application.view.ColorHelper;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.workflow.IGroovyRoadHandler;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.portal.SecurityBeanUtils;
import com.ulcjava.base.application.IRendererComponent;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCMenu;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.ULCScrollPane;
import com.ulcjava.base.application.ULCTable;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.table.DefaultTableCellRenderer;
import com.ulcjava.base.application.table.ULCTableColumn;
import com.ulcjava.base.application.table.ULCTableColumnModel;
import com.ulcjava.base.application.util.Color;
import com.ulcjava.base.application.util.Dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class GateBizTaskWidget extends AbstractLineItemFormWidget {

    /**
     * Full list of task rows, indexed like the table rows: every menu action and dialog uses a
     * selected table row index into this array. It is null while super.setValue runs inside
     * setDefaultValues, and the header sort listener replaces it after each sort.
     */
    private ValueHolder[] _defaultValues;
    /**
     * When false, the dispatch column is hidden and the two dispatch menu items are not added. It
     * only affects the menu if it is set before addMenuItems runs.
     */
    private boolean _isForAppointment;
    /**
     * Entity id that FilterDialog uses to list saved filters and that shouldShowTimingColumn
     * checks. FilterDialog passes it to EntityIdFactory as it is.
     */
    private String _filterEntityId;
    /**
     * internalSetValue runs on every value set, so this flag keeps the header sort listener from
     * being added more than once.
     */
    private boolean _headerListenerAdded;

    /**
     * The parent receives an empty metafield list and three empty strings. The table columns are
     * listed in getDisplayFieldsForTable.
     */
    public GateBizTaskWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage, new MetafieldIdList(), "", "", "");
    }

    /**
     * _defaultValues is cleared first so that internalSetValue, when reached from super.setValue,
     * takes the branch that has the parent load these rows into the table. Only after that are the
     * rows kept as the working array. The header is changed only when both the table and its
     * header exist.
     */
    public void setDefaultValues(ValueHolder[] inValues) {
        _defaultValues = null;
        super.setValue(inValues);
        _defaultValues = inValues;
        if (getTable() != null && getTable().getTableHeader() != null) {
            getTable().getTableHeader().setReorderingAllowed(false);
        }
    }

    /**
     * Works in two modes. While _defaultValues is null, the parent loads the rows. Otherwise the
     * table keeps its rows and only rows whose task id matches an entry of inValue are updated. In
     * both modes the method then clears the selection, adds the sort listener once, and sets up
     * renderers, widths and hidden columns.
     */
    @Override
    protected void internalSetValue(Object inValue) {
        if (_defaultValues == null) {
            super.internalSetValue(inValue);
        }
        // Without a table or a selection model none of the column setup below can run, so the
        // method returns after the parent call.
        if (getTable() == null || getTable().getSelectionModel() == null) {
            return;
        }
        // Menu actions work on the selected rows, so the selection is cleared to stop them acting
        // on rows picked before the new value arrived.
        getTable().getSelectionModel().clearSelection();

        if (!_headerListenerAdded) {
        _headerListenerAdded = true;
        getTable().getTableHeader().addActionListener(new AbstractCarinaActionListener() {
            public void safeActionPerformed(ActionEvent inEvent) {
                // A header action whose source is a column means the user clicked that column's
                // header, and its identifier is the column's MetafieldId.
                if(inEvent.getSource() instanceof ULCTableColumn) {
                    Object identifier = ((ULCTableColumn)inEvent.getSource()).getIdentifier();
                    // The new direction is the opposite of the model's first ordering, whichever
                    // column that ordering is on. With no ordering the current sort counts as
                    // ascending. Example: no ordering, so the first click sorts descending;
                    // clicking again sorts ascending.
                    SortSequence sortings = ((IMetafieldTableModel) getTable().getModel()).getOrderings();
                    boolean isAscending = true;
                    if(sortings != null && sortings.size() != 0) {
                        isAscending = sortings.get(0).isAscending();
                    }
                    MetafieldId sortedMetafieldId = (MetafieldId) identifier;
                    if(isAscending) {
                        getTable().getMetafieldTableModel().setOrderings(new SortSequence(Ordering.desc(sortedMetafieldId)));
                    } else {
                        getTable().getMetafieldTableModel().setOrderings(new SortSequence(Ordering.asc(sortedMetafieldId)));
                    }
                    // Once sorted, table row i may hold a different task. The array is rebuilt
                    // from the model in the new order, keeping its length, so index i again
                    // matches row i for the menu actions.
                    ValueHolder[] tempVh = new ValueHolder[_defaultValues.length];
                    for(int i=0;i<_defaultValues.length;i++) {
                        tempVh[i] = getTable().getMetafieldTableModel().getCompleteValues(i);
                    }
                    _defaultValues = tempVh;
                }

            }
        });
        }

        // The three enum-valued columns get a renderer that colours each cell from the enum's own
        // background and foreground colours.
        ULCTableColumnModel columnModel = getTable().getColumnModel();
        attachColumnrenderer(columnModel.getColumn(colIndex(RoadBizMetafield.BIZTASK_SELECT)), RoadBizMetafield.BIZTASK_SELECT);
        attachColumnrenderer(columnModel.getColumn(colIndex(RoadBizMetafield.BIZTASK_TIMING)), RoadBizMetafield.BIZTASK_TIMING);
        attachColumnrenderer(columnModel.getColumn(colIndex(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT)), RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);
        // Each of these columns has its preferred and maximum width fixed and cannot be resized by
        // the user.
        setFixedWidth(RoadField.BIZTASK_ID, 360);
        setFixedWidth(RoadBizMetafield.BIZTASK_SELECT, 52);
        setFixedWidth(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, 57);
        setFixedWidth(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, 120);
        // The gkey columns stay in the model with zero width. Their values are still read and
        // written by column index while the id columns show the text.
        hideColumn(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
        setFixedWidth(RoadBizMetafield.BIZTASK_TIMING, 62);
        hideColumn(RoadField.BIZTASK_FILTER);
        // The timing column is visible only for the two entity ids that shouldShowTimingColumn
        // accepts.
        if(!shouldShowTimingColumn()){
            hideColumn(RoadBizMetafield.BIZTASK_TIMING);
        }
        // Dispatch selection matters only for appointments. Elsewhere the column is hidden but
        // still filled when saved values carry a dispatch flag.
        if (!_isForAppointment) {
            hideColumn(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);
        }
        // A null value is treated as an empty array, so only the column setup above takes effect.
        ValueHolder[] values = (inValue == null) ? new ValueHolder[0] : (ValueHolder[])inValue;
        // Translated text of INCLUDE. A matching row whose select cell equals this text is left
        // unchanged, and the search goes on to later rows.
        String included = getUlcRequestContext().getMessageTranslator().getMessage(IncludeExcludeEnum.INCLUDE.getDescriptionPropertyKey());
        for (int i = 0; i < values.length; i++) {
            ValueHolder vao = values[i];
            String taskId = (String) vao.getFieldValue(RoadField.BIZTASK_ID);
            if(taskId != null) {
                final int rowCount = getTable().getRowCount();
                for (int row = 0; row < rowCount; row++) {
                    // Task ids are compared ignoring case. The inner loop stops after the first
                    // row it updates, so one saved entry changes at most one row.
                    if ((taskId).equalsIgnoreCase((String) getTable().getValueAt(row, colIndex(RoadField.BIZTASK_ID)))) {
                        if (!included.equals(getTable().getValueAt(row, colIndex(RoadBizMetafield.BIZTASK_SELECT)))) {
                            // The row's parameter map keeps its own keys and takes saved values
                            // only where they are non-null. Saved keys that the row lacks are
                            // dropped, and a null row map becomes an empty map.
                            if (vao.getFieldValue(RoadField.BIZTASK_PARAMS) != null) {
                                getTable().setValueAt(mergeValues((Map) getTable().getValueAt(row, colIndex(RoadField.BIZTASK_PARAMS)), (Map) vao.getFieldValue(RoadField.BIZTASK_PARAMS)), row, colIndex(RoadField.BIZTASK_PARAMS));
                            }
                            // The dispatch cell changes only when the saved entry has a flag, so a
                            // missing flag leaves the row's current choice in place.
                            Boolean isIncludedDispatch = (Boolean) vao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED_DISPATCH);
                            if (isIncludedDispatch != null) {
                                IncludeExcludeEnum includeExcludeEnum = isIncludedDispatch ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
                                getTable().setValueAt(includeExcludeEnum, row, colIndex(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
                            }
                            // A missing include flag means the row is included.
                            Boolean isIncluded = (Boolean) vao.getFieldValue(RoadField.BIZTASK_IS_INCLUDED);
                            if (isIncluded == null) {
                                getTable().setValueAt(IncludeExcludeEnum.INCLUDE, row, colIndex(RoadBizMetafield.BIZTASK_SELECT));
                            } else {
                                IncludeExcludeEnum includeExcludeEnum = isIncluded ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE;
                                getTable().setValueAt(includeExcludeEnum, row, colIndex(RoadBizMetafield.BIZTASK_SELECT));
                            }

                            // These five fields are copied without null checks, so a saved null
                            // clears the row's cell.
                            getTable().setValueAt(vao.getFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID), row, colIndex(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID));
                            getTable().setValueAt(vao.getFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL), row, colIndex(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL));
                            getTable().setValueAt(vao.getFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID), row, colIndex(RoadBizMetafield.BIZTASK_FILTER_ID));
                            getTable().setValueAt(vao.getFieldValue(RoadField.BIZTASK_FILTER), row, colIndex(RoadField.BIZTASK_FILTER));
                            getTable().setValueAt(vao.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE), row, colIndex(RoadField.BIZTASK_CUSTOM_CODE));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the preferred and maximum widths are set. The minimum width is left as it is.
     */
    private void setFixedWidth(MetafieldId inMfid, int inWidth) {

        ULCTableColumn col = getTable().getColumn(inMfid);
        col.setPreferredWidth(inWidth);
        col.setMaxWidth(inWidth);
        col.setResizable(false);
    }

    /**
     * Zeroing minimum, maximum and preferred width hides the column without removing it, so
     * colIndex and setValueAt still reach it.
     */
    private void hideColumn(MetafieldId inFieldId) {
        getTable().getColumn(inFieldId).setMaxWidth(0);
        getTable().getColumn(inFieldId).setMinWidth(0);
        getTable().getColumn(inFieldId).setPreferredWidth(0);
    }

    /**
     * Changes and returns inDefaultValue itself rather than a copy. Example: row map {a=1, b=2}
     * and saved map {b=5, c=9} give {a=1, b=5}. Keys are cast to String, and a null on either side
     * gives a new empty map.
     */
    private Map mergeValues(Map inDefaultValue, Map inValue) {
        if (inDefaultValue == null || inValue == null) {
            return new HashMap();
        }

        Iterator keys = inDefaultValue.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (inValue.get(key) != null) {
                inDefaultValue.put(key, inValue.get(key));
            }

        }
        return inDefaultValue;
    }

    /**
     * Returning true makes createTablePane put the actions menu above the table.
     */
    protected boolean showActionMenu() {
        return true;
    }

    /**
     * Builds the actions menu. Each item is enabled through the table's selection model and works
     * on the selected row indexes into _defaultValues. The dispatch items are added only for
     * appointments. The customize item is added only when the licence manager grants the Groovy
     * business-task privilege for the current user's scope.
     */
    protected void addMenuItems(ULCMenu inActionsMenu) {

        ULCMenuItem addParams = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ADD_BIZ_TASK_PARAM));
        addParams.setEnabler(getTable().getSelectionModel());
        addParams.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {

                // Each selected row gets its own dialog. Rows without a parameter map show an
                // error instead, one message per row.
                int[] selectedRows = getTable().getSelectedRows();
                if (selectedRows != null && selectedRows.length > 0) {
                    for (int i = 0; i < selectedRows.length; i++) {
                        ValueObject vao = (ValueObject) _defaultValues[selectedRows[i]];
                        if (vao.getFieldValue(RoadField.BIZTASK_PARAMS) == null) {
                            OptionDialog.showError(RoadPropertyKeys.TASK_HAS_NO_PARAMS, null);
                        } else {
                            Map taskParams = (Map) vao.getFieldValue(RoadField.BIZTASK_PARAMS);
                            AssignParamDialog dialog = new AssignParamDialog(taskParams, vao);
                            dialog.show();
                        }
                    }
                }
            }
        });

        ULCMenuItem includeBizTask = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_INCLUDE_BIZ_TASK));
        includeBizTask.setEnabler(getTable().getSelectionModel());
        includeBizTask.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {
                includeOrExcludeTask(IncludeExcludeEnum.INCLUDE);

            }
        });

        ULCMenuItem excludeBizTask = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EXCLUDE_BIZ_TASK));
        excludeBizTask.setEnabler(getTable().getSelectionModel());
        excludeBizTask.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {
                includeOrExcludeTask(IncludeExcludeEnum.EXCLUDE);
            }
        });
        ULCMenuItem includeDispatchBizTask = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_INCLUDE_DISPATCH_BIZ_TASK));
        includeDispatchBizTask.setEnabler(getTable().getSelectionModel());
        includeDispatchBizTask.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {
                includeOrExcludeDispatcherTask(IncludeExcludeEnum.INCLUDE);

            }
        });

        ULCMenuItem excludeDispatchBizTask = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EXCLUDE_DISPATCH_BIZ_TASK));
        excludeDispatchBizTask.setEnabler(getTable().getSelectionModel());
        excludeDispatchBizTask.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {
                includeOrExcludeDispatcherTask(IncludeExcludeEnum.EXCLUDE);
            }
        });

        ULCMenuItem addCustomize = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_CUSTOMIZE));
        addCustomize.setEnabler(getTable().getSelectionModel());
        addCustomize.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {

                int[] selectedRows = getTable().getSelectedRows();
                if (selectedRows != null && selectedRows.length > 0) {

                    // Custom code is edited for a single task, so selecting more than one row only
                    // shows an error.
                    if (selectedRows.length > 1) {
                        OptionDialog.showError(RoadPropertyKeys.TASK_CUSTOMIZE_ONE, null);
                    } else {
                        ValueObject vao = (ValueObject) _defaultValues[selectedRows[0]];
                        CustomCodeDialog dialog = new CustomCodeDialog(vao);
                        dialog.show();
                    }
                }
            }
        });

        ULCMenuItem addSetFailureAction = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SET_FAILURE_ACTION));
        addSetFailureAction.setEnabler(getTable().getSelectionModel());
        addSetFailureAction.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {

                // The dialog is built from the first selected row, but its OK handler applies the
                // chosen action to every selected row.
                int[] selectedRows = getTable().getSelectedRows();
                if (selectedRows != null && selectedRows.length > 0) {
                    ValueObject vao = (ValueObject) _defaultValues[selectedRows[0]];
                    FailureActionDialog dialog = new FailureActionDialog(vao);
                    dialog.show();
                }
            }
        });
        
        ULCMenuItem addSetFilter = new ULCMenuItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SET_FILTER));
        addSetFilter.setEnabler(getTable().getSelectionModel());
        addSetFilter.addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {

                // As with the failure action, the first selected row opens the dialog and OK
                // writes the filter to all selected rows.
                int[] selectedRows = getTable().getSelectedRows();
                if (selectedRows != null && selectedRows.length > 0) {
                    ValueObject vao = (ValueObject) _defaultValues[selectedRows[0]];
                    FilterDialog dialog = new FilterDialog(vao);
                    dialog.show();
                }
            }
        });

        inActionsMenu.add(includeBizTask);
        inActionsMenu.add(excludeBizTask);
        if (_isForAppointment) {
            inActionsMenu.add(includeDispatchBizTask);
            inActionsMenu.add(excludeDispatchBizTask);
        }
        inActionsMenu.add(addParams);
        inActionsMenu.add(addSetFailureAction);
        inActionsMenu.add(addSetFilter);

        // The customize item is added last and only when the licence check below passes for the
        // user's scope.
        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        boolean isAllowed = licenseManager.isPrivilegeLicensed(uc.getScopeCoordinate(), ArgoPrivs.GATE_BIZ_TASK_GROOVY.getPrivilegeId(), true);

        if (isAllowed) {
            inActionsMenu.add(addCustomize);
        }

        getTable().setSelectionMode(2);
    }

    /**
     * Model column index of a metafield from the column model. All getValueAt and setValueAt calls
     * here go through it, including those on hidden columns.
     */
    private int colIndex(MetafieldId inMetafieldId) {
        return getTable().getCarinaColumnModel().getColumnIndex(inMetafieldId);
    }

    /**
     * Writes the choice both to the row object and to the cell. internalGetValue reads only the
     * row objects, so updating only the cell would not change the returned value.
     */
    protected void includeOrExcludeTask(IncludeExcludeEnum inIncludeExclude) {
        int[] selectedRows = getTable().getSelectedRows();
        if (selectedRows != null && selectedRows.length > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                ValueObject vao = (ValueObject) _defaultValues[selectedRows[i]];
                vao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, inIncludeExclude);
                getTable().setValueAt(inIncludeExclude, selectedRows[i], colIndex(RoadBizMetafield.BIZTASK_SELECT));
            }
        }
    }

    /**
     * Same as includeOrExcludeTask, but for the dispatch selection. internalGetValue also counts a
     * dispatch INCLUDE as included.
     */
    protected void includeOrExcludeDispatcherTask(IncludeExcludeEnum inIncludeExclude) {
        int[] selectedRows = getTable().getSelectedRows();
        if (selectedRows != null && selectedRows.length > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                ValueObject vao = (ValueObject) _defaultValues[selectedRows[i]];
                vao.setFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, inIncludeExclude);
                getTable().setValueAt(inIncludeExclude, selectedRows[i], colIndex(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
            }
        }
    }

    /**
     * Requires setDefaultValues to have been called. Returns included rows in their current order,
     * or null rather than an empty array when none are included. Example: rows with select
     * INCLUDE, EXCLUDE, and EXCLUDE with dispatch INCLUDE give rows 0 and 2.
     */
    @Override
    @Nullable
    protected Object internalGetValue() {
        clearForm();
        ValueHolder[] toBeReturned = null;

        int rowCount = _defaultValues.length;
        List<ValueHolder> selectedRows = new ArrayList<ValueHolder>();
        if (rowCount > 0) {
            for (int r = 0; r < rowCount; r++) {

                ValueHolder vao = _defaultValues[r];
                // A row counts when either its task selection or its dispatch selection is
                // INCLUDE. The values come from the row object, not from the table cell.
                boolean isTaskIncluded = IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT))
                        || IncludeExcludeEnum.INCLUDE.equals(vao.getFieldValue(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
                if (isTaskIncluded) {
                    selectedRows.add(_defaultValues[r]);
                }
            }
        }
        if (!selectedRows.isEmpty()) {
            toBeReturned = new ValueHolder[selectedRows.size()];
            for (int i = 0; i < selectedRows.size(); i++) {

                toBeReturned[i] = selectedRows.get(i);
            }
        }
        return toBeReturned;
    }

    /**
     * Sub-components are created first because the table they provide is set up here and then
     * placed by createTablePane.
     */
    protected ULCComponent createComponent() {
        createSubComponents();
        getTable().setAutoResizeMode(2);
        ULCBoxPane pane = new ULCBoxPane(1, 1);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, createTablePane());
        return pane;
    }

    /**
     * Column order of the table. The gkey, parameter and custom-code columns are listed so that
     * their values travel with each row, even though two of them are hidden.
     */
    protected MetafieldIdList getDisplayFieldsForTable() {
        MetafieldIdList tbledsplyflds = new MetafieldIdList();
        tbledsplyflds.add(RoadField.BIZTASK_ID);
        tbledsplyflds.add(RoadBizMetafield.BIZTASK_TIMING);
        tbledsplyflds.add(RoadBizMetafield.BIZTASK_SELECT);
        tbledsplyflds.add(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT);
        tbledsplyflds.add(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID);
        tbledsplyflds.add(RoadField.BIZTASK_PARAMS);
        tbledsplyflds.add(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
        tbledsplyflds.add(RoadBizMetafield.BIZTASK_FILTER_ID);
        tbledsplyflds.add(RoadField.BIZTASK_FILTER);
        tbledsplyflds.add(RoadField.BIZTASK_CUSTOM_CODE);
        return tbledsplyflds;
    }

    /**
     * The pane has a fixed 1024 by 600 size. The actions menu row sits on top when showActionMenu
     * allows it, and the scrolling table fills the rest. It is wrapped in a titled border with an
     * empty title.
     */
    protected ULCContainer createTablePane() {
        Dimension dimScreenXY = new Dimension(1024, 600);
        ULCBoxPane pane = new ULCBoxPane(1, 2);
        pane.setMinimumSize(dimScreenXY);
        pane.setMaximumSize(dimScreenXY);
        pane.setPreferredSize(dimScreenXY);

        if (showActionMenu()) {
            ULCBoxPane buttonPane = new ULCBoxPane(false, 3);
            buttonPane.add(ULCBoxPane.BOX_LEFT_TOP, getActionsMenu());
            buttonPane.add(ULCBoxPane.BOX_EXPAND_TOP, new ULCFiller());
            pane.add(ULCBoxPane.BOX_EXPAND_TOP, buttonPane);
        }

        getTable().getSelectionModel().setSelectionMode(2);
        ULCScrollPane scrollPane = new ULCScrollPane(getTable());
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, scrollPane);
        return ViewHelper.createTitledBorderPane(pane, "");
    }

    /**
     * Colours a cell from the AtomizedEnum held in the row's values under its own metafield. It
     * reads that value from the model rather than using the cell value it is passed.
     */
    private static class EnumDefaultTableCellRenderer extends DefaultTableCellRenderer {

        private final MetafieldId _metafieldId;

        EnumDefaultTableCellRenderer(MetafieldId inMetafieldId) {
            _metafieldId = inMetafieldId;
        }

        @Override
        public IRendererComponent getTableCellRendererComponent(ULCTable inTable, Object inValue, boolean inSelected, boolean inHasFocus, int inRow) {

            IMetafieldTableModel tableModel = ((ULCMetafieldTable) inTable)
                    .getMetafieldTableModel();
            ValueHolder values = tableModel.getValues(inRow);
            Object fieldValue = values != null ? values.getFieldValue(_metafieldId) : null;
            // A fixed default background is set first. It is replaced when the field holds an
            // AtomizedEnum and cleared when the field is null. A non-null value of another type
            // keeps the default background and leaves the foreground unchanged.
            setBackground(ColorHelper.convertColorFromArbitraryString("lightslategray"));
            if (fieldValue != null) {
                if (fieldValue instanceof AtomizedEnum) {
                    AtomizedEnum atomizedEnum = (AtomizedEnum) fieldValue;
                    String bgColorString = atomizedEnum.getBackgroundColor();
                    Color bgColor = ColorHelper.convertColorFromArbitraryString(bgColorString);
                    setBackground(bgColor);
                    String fgColorString = atomizedEnum.getForegroundColor();
                    Color fgColor = ColorHelper.convertColorFromArbitraryString(fgColorString);
                    // Foreground order: the enum's own colour, otherwise one chosen to suit the
                    // background string, otherwise none.
                    if (fgColor != null) {
                        setForeground(fgColor);
                    } else if (bgColor != null) {
                        setForeground(ColorHelper.getSuitableForegroundColor(bgColorString));
                    } else {
                        setForeground(null);
                    }
                }
            } else {
                setBackground(null);
                setForeground(null);
            }
            // The parent renderer runs after the colours are set, and this same renderer instance
            // is returned for the cell.
            super.getTableCellRendererComponent(inTable, inValue, inSelected, inHasFocus, inRow);
            return this;
        }
    }


    /**
     * Each column gets its own renderer so that it reads the value of its own metafield.
     */
    private void attachColumnrenderer(ULCTableColumn inTableColumn, MetafieldId inFieldId) {
        inTableColumn.setCellRenderer(new EnumDefaultTableCellRenderer(inFieldId));
    }


    /**
     * Dialog titled with the task id that edits the task's parameters. It shows one widget per
     * defined parameter, and on OK it replaces the parameter map on the row object and in the
     * table.
     */
    private class AssignParamDialog {

        private ULCDialog _dialog;


        AssignParamDialog(Map inTaskParams, ValueHolder inVao) {

            ULCBoxPane pane = new ULCBoxPane();
            ViewHelper.attachTitledBorder(pane, (PropertyKey) null);
            PropertyKey label = PropertyKeyFactory.valueOf((String) inVao.getFieldValue(RoadField.BIZTASK_ID));
            this._dialog = ViewHelper.createDialog(pane, label, true);
            final ULCButton cancelButton = ViewHelper.createCancelButton();
            final ULCButton okButton = ViewHelper.createOkButton();
            _dialog.setDefaultButton(okButton);

            final Map paramWidgets = new HashMap();
            // The grid has two columns, label and widget. Its row count comes from the size of the
            // task's parameter map plus one row for the buttons.
            final ULCBoxPane content = new ULCBoxPane(2, inTaskParams.size() + 1);

            // The defined-parameter list decides which parameters appear and in what order. Their
            // current values are read from inTaskParams under the same id.
            List definedParams = (List) inVao.getFieldValue(RoadBizMetafield.BIZTASK_DEFINED_PARAMS);
            Iterator itr = definedParams.iterator();
            int i = 0;

            while (itr.hasNext()) {

                String paramId = (String) itr.next();

                // The dictionary is checked for a metafield named task plus the capitalized
                // parameter id. Example: parameter gate is looked up as taskGate. When it exists,
                // its own widget and label are used.
                MetafieldId taskParamFieldId = MetafieldIdFactory.valueOf("task" + StringUtils.capitalize(paramId));
                Metafield mfTaskParam = getUlcRequestContext().getIMetafieldDictionary().findMetafield(taskParamFieldId);

                IFormWidget paramWidget;
                if (mfTaskParam != null) {
                    paramWidget = ViewHelper.createDefaultWidget(taskParamFieldId);
                    content.add(ULCBoxPane.BOX_LEFT_CENTER, paramWidget.getLabel());
                    paramWidget.setValue(inTaskParams.get(paramId));
                    content.add(ULCBoxPane.BOX_EXPAND_CENTER, paramWidget.getComponent());
                } else {
                    // Parameters without their own metafield get generic widgets. The counter is
                    // raised before use, so the first such parameter uses bizTaskParam1, the
                    // second bizTaskParam2, and so on.
                    i++;
                    paramWidget = ViewHelper.createDefaultWidget(MetafieldIdFactory.valueOf("bizTaskParam" + i));
                    content.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCLabel(paramId));
                    // The generic widget gets the current value cast to String, unlike the
                    // metafield widget above, which gets the raw value.
                    paramWidget.setValue((String) inTaskParams.get(paramId));
                    content.add(ULCBoxPane.BOX_EXPAND_CENTER, paramWidget.getComponent());
                }

                paramWidgets.put(paramId, paramWidget);
            }

            content.add(ULCBoxPane.BOX_EXPAND_CENTER, okButton);
            content.add(ULCBoxPane.BOX_LEFT_CENTER, cancelButton);
            pane.add(content);


            okButton.addActionListener(new AbstractCarinaActionListener() {

                protected void safeActionPerformed(ActionEvent inEvent) {

                    // A new map is built from every widget's current value by parameter id. The
                    // row object and the table cell of the row from getSelectedRow both receive
                    // this map, replacing the old one.
                    Map map = new HashMap();
                    Iterator itr = paramWidgets.keySet().iterator();

                    while (itr.hasNext()) {
                        String paramId = (String) itr.next();
                        IFormWidget paramWidget = (IFormWidget) paramWidgets.get(paramId);
                        map.put(paramId, paramWidget.getValue());
                    }
                    if (inVao != null) {
                        ((ValueObject) inVao).setFieldValue(RoadField.BIZTASK_PARAMS, map);
                        int row = getTable().getSelectedRow();
                        getTable().setValueAt(map, row, colIndex(RoadField.BIZTASK_PARAMS));
                    }

                    // The widgets are dropped from the map once their values are stored, and the
                    // dialog is hidden.
                    paramWidgets.clear();
                    hide();
                }
            });


            cancelButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                    hide();
                }
            });
        }

        public void show() {
            _dialog.setVisible(true);
        }

        public void hide() {
            _dialog.setVisible(false);
        }
    }

    /**
     * Dialog titled with the task id that picks the truck action to take when the task fails. It
     * offers one list widget with no extra entry. On OK, the action's gkey and its id are written
     * to the row object and to every selected row.
     */
    private class FailureActionDialog {

        private ULCDialog _dialog;

        FailureActionDialog(ValueHolder inVao) {

            ULCBoxPane pane = new ULCBoxPane();
            ViewHelper.attachTitledBorder(pane, (PropertyKey) null);
            PropertyKey label = PropertyKeyFactory.valueOf((String) inVao.getFieldValue(RoadField.BIZTASK_ID));
            this._dialog = ViewHelper.createDialog(pane, label, true);
            final ULCButton cancelButton = ViewHelper.createCancelButton();
            final ULCButton okButton = ViewHelper.createOkButton();
            _dialog.setDefaultButton(okButton);

            final ULCBoxPane content = new ULCBoxPane(2, 2);

            final IFormWidget actionWidget = ViewHelper.createDefaultWidget(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL);
            // The widget is used as an ICarinaLovWidget only when one was created. Otherwise the
            // dialog shows just the buttons.
            if (actionWidget != null) {
                ((ICarinaLovWidget) actionWidget).setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
                content.add(ULCBoxPane.BOX_LEFT_CENTER, actionWidget.getLabel());
                content.add(ULCBoxPane.BOX_EXPAND_CENTER, actionWidget.getComponent());
            }

            content.add(ULCBoxPane.BOX_EXPAND_CENTER, okButton);
            content.add(ULCBoxPane.BOX_LEFT_CENTER, cancelButton);
            pane.add(content);

            okButton.addActionListener(new AbstractCarinaActionListener() {

                protected void safeActionPerformed(ActionEvent inEvent) {

                    if (inVao != null) {
                        // The widget value is the action's gkey and its UI value is the action id.
                        // The gkey goes to the hidden column and the id to the visible one.
                        Long trkactGkey = (Long) actionWidget.getValue();
                        String trkactId = (String) actionWidget.getUiValue();
                        ((ValueObject) inVao).setFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, trkactGkey);
                        ((ValueObject) inVao).setFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, trkactId);
                        // All currently selected rows take the same action, both in _defaultValues
                        // and in their table cells, not only the row that opened the dialog.
                        int[] selectedRows = getTable().getSelectedRows();
                        if (selectedRows != null && selectedRows.length > 0) {
                            for (int i = 0; i < selectedRows.length; i++) {
                                ((ValueObject) _defaultValues[selectedRows[i]]).setFieldValue(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, trkactGkey);
                                ((ValueObject) _defaultValues[selectedRows[i]]).setFieldValue(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, trkactId);
                                getTable().setValueAt(trkactId, selectedRows[i], colIndex(RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID));
                                getTable().setValueAt(trkactGkey, selectedRows[i], colIndex(RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL));
                            }
                        }
                    }
                    hide();
                }
            });

            cancelButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                    hide();
                }
            });
        }

        public void show() {
            _dialog.setVisible(true);
        }

        public void hide() {
            _dialog.setVisible(false);
        }
    }

    /**
     * Dialog titled with the task id for picking a saved filter of the entity in _filterEntityId.
     * On OK, the filter's gkey and id go to the row object and to every selected row. Its content
     * is fixed at 440 by 80 and cannot be resized.
     */
    private class FilterDialog {

        private ULCDialog _dialog;


        FilterDialog(ValueHolder inVao) {

            ULCBoxPane content = new ULCBoxPane(1, 3);
            ViewHelper.attachTitledBorder(content, (PropertyKey) null);
            PropertyKey label = PropertyKeyFactory.valueOf((String) inVao.getFieldValue(RoadField.BIZTASK_ID));
            _dialog = ViewHelper.createDialog(content, label, true);
            final ULCButton cancelButton = ViewHelper.createCancelButton();
            final ULCButton okButton = ViewHelper.createOkButton();
            _dialog.setDefaultButton(okButton);
            _dialog.setResizable(false);
            
            final ULCBoxPane fieldHolder = new ULCBoxPane(2, 1);
            final ULCBoxPane buttonHolder = new ULCBoxPane(4, 1);
            content.add(fieldHolder);
            content.add(new ULCFiller(10, 10));
            content.add(buttonHolder);
            
            // The saved filters offered come from the entity named by _filterEntityId, so
            // setFilterEntityId must have been called before the dialog opens.
            EntityId entityId = EntityIdFactory.valueOf(_filterEntityId);
            final SavedFilterChooserViewController transactionFilterChooser = new SavedFilterChooserViewController(entityId);
            final ComboBoxFormWidget filtersWidget = transactionFilterChooser.getSavedFiltersWidget();
            // Trailing entries are removed so the combo box lists only the saved filters.
            filtersWidget.setTrailingEntries(null);
            ULCLabel filtersLabel = filtersWidget.getLabel();

            Dimension d = new Dimension(300, 24);
            filtersWidget.getComponent().setPreferredSize(d);
            fieldHolder.add(ULCBoxPane.BOX_LEFT_CENTER, filtersLabel);
            fieldHolder.add(ULCBoxPane.BOX_EXPAND_CENTER, filtersWidget.getComponent());
            buttonHolder.add(new ULCFiller(120, 10));
            buttonHolder.add(ULCBoxPane.BOX_EXPAND_CENTER, okButton);
            buttonHolder.add(ULCBoxPane.BOX_LEFT_CENTER, cancelButton);
            buttonHolder.add(new ULCFiller(120, 10));
            
            Dimension dialogXY =  new Dimension(440, 80);
            content.setMaximumSize(dialogXY);
            content.setMinimumSize(dialogXY);
            content.setPreferredSize(dialogXY);
            okButton.addActionListener(new AbstractCarinaActionListener() {

                protected void safeActionPerformed(ActionEvent inEvent) {

                    if (inVao != null) {
                        // The filter gkey is stored in the hidden filter column and the filter id
                        // in the visible one, matching how the failure action is stored.
                        Long filterGkey = (Long) filtersWidget.getValue();
                        String filterId = (String) filtersWidget.getUiValue();
                        ((ValueObject) inVao).setFieldValue(RoadField.BIZTASK_FILTER, filterGkey);
                        ((ValueObject) inVao).setFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID,filterId);
                        int[] selectedRows = getTable().getSelectedRows();
                        if (selectedRows != null && selectedRows.length > 0) {
                            for (int i = 0; i < selectedRows.length; i++) {
                                ((ValueObject) _defaultValues[selectedRows[i]]).setFieldValue(RoadField.BIZTASK_FILTER, filterGkey);
                                ((ValueObject) _defaultValues[selectedRows[i]]).setFieldValue(RoadBizMetafield.BIZTASK_FILTER_ID, filterId);
                                getTable().setValueAt(filterId, selectedRows[i], colIndex(RoadBizMetafield.BIZTASK_FILTER_ID));
                                getTable().setValueAt(filterGkey, selectedRows[i], colIndex(RoadField.BIZTASK_FILTER));
                            }
                        }
                    }
                    hide();
                }
            });

            cancelButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                    hide();
                }
            });
        }

        public void show() {
            _dialog.setVisible(true);
        }

        public void hide() {
            _dialog.setVisible(false);
        }
    }

    /**
     * Dialog titled with the task id that edits the task's custom Groovy code, with OK and Cancel
     * along the bottom. Non-null code is validated through the Groovy handler bean before anything
     * is stored. If validation throws, neither the row object nor the table changes.
     */
    private class CustomCodeDialog {

        private ULCDialog _dialog;

        CustomCodeDialog(ValueHolder inVao) {

            ULCBoxPane pane = new ULCBoxPane();
            ViewHelper.attachTitledBorder(pane, (PropertyKey) null);
            PropertyKey label = PropertyKeyFactory.valueOf((String) inVao.getFieldValue(RoadField.BIZTASK_ID));
            final ULCButton cancelButton = ViewHelper.createCancelButton();
            final ULCButton okButton = ViewHelper.createOkButton();
            ULCBoxPane buttonPane = new ULCBoxPane();
            buttonPane.add(ULCBoxPane.BOX_EXPAND_TOP, new ULCFiller());
            buttonPane.add(ULCBoxPane.BOX_RIGHT_TOP, okButton);
            buttonPane.add(ULCBoxPane.BOX_RIGHT_TOP, cancelButton);
            ULCBorderLayoutPane content = new ULCBorderLayoutPane();
            final IFormWidget codeWidget = ViewHelper.createDefaultWidget(RoadField.BIZTASK_CUSTOM_CODE);
            codeWidget.setValue(inVao.getFieldValue(RoadField.BIZTASK_CUSTOM_CODE));
            content.add(codeWidget.getComponent(), ULCBorderLayoutPane.CENTER);
            content.add(buttonPane, ULCBorderLayoutPane.SOUTH);
            pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, content);

            okButton.addActionListener(new AbstractCarinaActionListener() {

                protected void safeActionPerformed(ActionEvent inEvent) {

                    // A null code skips validation and is still stored, which clears the task's
                    // custom code.
                    Object code = codeWidget.getValue();
                    if (code != null) {
                        IGroovyRoadHandler groovyHandler = (IGroovyRoadHandler) Roastery.getBean("roadGroovyRoadHandler");
                        groovyHandler.validateGroovyActionCode((String) code);
                    }
                    ((ValueObject) inVao).setFieldValue(RoadField.BIZTASK_CUSTOM_CODE, code);
                    // The code cell updated is the one in the row from getSelectedRow, since this
                    // dialog is only opened with a single row selected.
                    int row = getTable().getSelectedRow();
                    getTable().setValueAt(code, row, colIndex(RoadField.BIZTASK_CUSTOM_CODE));
                    hide();
                }
            });

            cancelButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                    hide();
                }
            });

            // Here the dialog is created only after its content and listeners are in place. show
            // and hide need this field, so the constructor must finish before they are used.
            this._dialog = ViewHelper.createDialog(pane, label, true);
            _dialog.setDefaultButton(okButton);

        }

        public void show() {
            _dialog.setVisible(true);
        }

        public void hide() {
            _dialog.setVisible(false);
        }
    }
    
    /**
     * Read when internalSetValue sets up the columns and when addMenuItems builds the menu, so it
     * must be set before those run to take effect.
     */
    public void setIsForAppointment(boolean inIsForAppointment){
        this._isForAppointment = inIsForAppointment;
    }
    /**
     * The entity id both decides whether the timing column is shown and supplies FilterDialog's
     * saved filters.
     */
    public void setFilterEntityId(String inEntityId){
        this._filterEntityId = inEntityId;
    }
    /**
     * True only for the two listed entity ids. A null or any other id hides the timing column.
     */
    private Boolean shouldShowTimingColumn(){
        if("TruckTransaction".equals(_filterEntityId) || "TruckVisitDetails".equals(_filterEntityId) ){
            return true;
        }else{
            return false;
        }
        
        
    }
}
