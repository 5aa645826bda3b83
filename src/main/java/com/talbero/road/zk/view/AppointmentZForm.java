/*
 * Lays out a form's "configured panel", a grid found by name, with any number of widgets, two
 * widget slots per row. doPreCompose hands the form to an AppointmentFormController as its
 * appointment UI processor. addComponentsToConfiguredPanel and clearConfiguredPanelWidgets both
 * resolve the grid lazily first, so either may be called first. hideWindow reads the controller's
 * "closeWindow" attribute and either closes the window or refreshes a table stored in the
 * "zTableToRefresh" attribute.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZForm;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.road.presentation.IAppointmentUiProcessor;
import com.talbero.road.presentation.controller.AppointmentFormController;

import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

/**
 * The appointment 'configured panel' supports a dynamic number of widgets, arranged 2 per row.
 * Note it depends on a grid with the identifier APPTS_CONFIGURED_PANEL_GRID on the variform.
 */
@SuppressWarnings("unused")
public class AppointmentZForm extends ZForm implements IAppointmentUiProcessor {

    /**
     * Pixel height given to the grid when it is first resolved. Changing it later does not resize
     * a grid that is already resolved, because the lookup and sizing run only once.
     */
    private int _configurablePaneHeight = 300;

    @Override
    protected void doPreCompose() throws BizViolation {
        super.doPreCompose();

        // Registration happens only for this controller type; with any other controller nothing is
        // registered and no error is raised.
        if (getFormController() instanceof AppointmentFormController) {
            ((AppointmentFormController) getFormController()).setAppointmentUiProcessor(this);
        }

    }

    @Override
    public void addComponentsToConfiguredPanel(final List<ICarinaWidget> inCarinaWidgetList) {
        // Throws BizFailure here if the form has no component named APPTS_CONFIGURED_PANEL_GRID or
        // that component is not a Grid.
        initConfiguredPanelGridIfNeeded();

        org.zkoss.zul.Rows rows = _configuredPanelGrid.getRows();
        // Existing columns are detached so that insertColumns at the end can build them again for
        // the new content.
        final Columns columns = _configuredPanelGrid.getColumns();
        if (columns != null) {
            columns.detach();
        }

        // A grid with no Rows child gets a new one, so rows is never null in the loop.
        if (rows == null) {
            rows = new Rows();
            _configuredPanelGrid.appendChild(rows);
        }

        boolean newRow = true;
        Row row = null;

        // Each widget fills two cells when it has a label (label cell plus content cell) and one
        // cell when it has none; a row ends once its cell count reaches the current widget's
        // multiplier times NO_OF_COLUMNS.
        for (ICarinaWidget carinaWidget : inCarinaWidgetList) {

            // newRow starts true, so the first widget always creates a row and row is never null
            // below.
            if (newRow) {
                row = new Row();
            }
            row.setParent(rows);

            int multiplier = 2;

            // Every widget must be a CarinaWidget whose component is a ZK Component; otherwise the
            // casts throw ClassCastException.
            final Component component = (Component) ((CarinaWidget) carinaWidget).getComponent();
            if (carinaWidget.getWidgetLabel() != null) {
                final Cell labelCell = new Cell();
                labelCell.appendChild((Component) carinaWidget.getWidgetLabel());
                row.appendChild(labelCell);

                final Cell contentCell = new Cell();
                contentCell.appendChild(component);
                row.appendChild(contentCell);

            } else {

                final Cell contentCell = new Cell();
                contentCell.appendChild(component);
                row.appendChild(contentCell);
                multiplier = 1;

            }

            // Trace with two labelled widgets: the first leaves 2 cells, 2 < 4, so the row stays
            // open; the second makes 4 cells, 4 is not < 4, so the next widget starts a new row.
            // Unlabelled widgets use a limit of 2 cells.
            newRow = !(row.getChildren().size() < multiplier * NO_OF_COLUMNS);

        }
        // Columns are rebuilt from the form attributes after the rows are filled, and invalidate
        // makes ZK redraw the form.
        ZFormVariformUiCommandLayoutStrategy.insertColumns(null, _configuredPanelGrid, getAttributes());
        invalidate();
    }

    @Override
    public void clearConfiguredPanelWidgets() {
        // Throws the same BizFailure as the add method when the grid is missing.
        initConfiguredPanelGridIfNeeded();
        org.zkoss.zul.Rows _rows = _configuredPanelGrid.getRows();
        if (_rows != null) {
            // Only the row children are removed; the Rows container and the columns stay in the
            // grid.
            _rows.getChildren().clear();
        }

    }

    public static UserContext getUserContext() {
        return ZkRequestContextFactory.currentZkRequestContext().getUserContext();
    }


    /**
     * Initialize the Configured Panel Grid if needed, looking it up in the form by its hard-coded name.
     * If no grid is found then throws an exception.
     */
    private void initConfiguredPanelGridIfNeeded() {
        // Only the first call searches the form; later calls reuse the cached grid.
        if (_configuredPanelGrid == null) {

            try {
                // A component with that name that is not a Grid surfaces as a ClassCastException,
                // which is turned into a BizFailure.
                _configuredPanelGrid = (Grid) ZFrameworkUtils.getFirstChildByName(this, APPTS_CONFIGURED_PANEL_GRID);

            } catch (ClassCastException ce) {
                throw BizFailure.create("The component with id '" + APPTS_CONFIGURED_PANEL_GRID + "' found in the form is not a grid");
            }

            if (_configuredPanelGrid == null) {
                throw BizFailure.create("No grid with id '" + APPTS_CONFIGURED_PANEL_GRID + "' found in the form");
            }

            // vflex is cleared so that the fixed height applies; with the default of 300 the
            // height becomes "300px".
            _configuredPanelGrid.setVflex(null);
            _configuredPanelGrid.setHeight(getConfigurablePaneHeight() + "px");
        }

    }

    @Override
    public void hideWindow(IFormController inFormController) {
        /*
           Override default implementation to refresh the Table
         */
        Boolean closeWindow = (Boolean) (getFormController().getAttribute("closeWindow"));
        // A missing attribute counts as true, so the window closes unless the controller set
        // "closeWindow" to false.
        if (closeWindow == null || closeWindow) {
            super.hideWindow(inFormController);
        } else {
            ZTable zTable = (ZTable) (getAttribute("zTableToRefresh"));
            // An already invalidated table is not refreshed, and any exception thrown by refresh
            // is swallowed so the window still stays open.
            if (zTable != null && !zTable.isInvalidated()) {
                try {
                    zTable.refresh();
                } catch (Exception ze) {
                    //do nothing.
                }
            }
        }
    }


    public int getConfigurablePaneHeight() {
        return _configurablePaneHeight;
    }

    @SuppressWarnings("unused")
    public void setConfigurablePaneHeight(int inConfigurablePaneHeight) {
        _configurablePaneHeight = inConfigurablePaneHeight;
    }

    /**
     * Stays null until initConfiguredPanelGridIfNeeded finds the grid.
     */
    protected Grid _configuredPanelGrid;

    /**
     * Base number of widget slots per row; labelled widgets double the cell count per slot.
     */
    public static final int NO_OF_COLUMNS = 2;
    private static final Logger LOGGER = Logger.getLogger(AppointmentZForm.class);
    public static final String APPTS_CONFIGURED_PANEL_GRID = "apptsConfiguredPanelGrid";

}
