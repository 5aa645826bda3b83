package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.model.table.ValueHolderTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Business task child table whose rows are rebuilt by the shared UI table manager. Its columns and
 * actions depend on whether the table is for appointments.
 */
public class BizTaskVariformUiCommandDefaultChildTableController extends ArgoVariformUiCommandChildTableViewController {

  /**
   * Request the UiTableManager to generate a new ValueHolderTableModel and populate the table with it.
   * Override only if customized functionality is needed in the default method.
   *
   * @return a boolean indicating successful completion of generation of the table model.
   * @throws BizFailure wrapping a BizViolation raised when a test for creation of the table model violates
   * a business rule.
   */
  protected boolean refreshValueHolderTableModel() {
    // Keep the selected rows across the refresh so that multi-select options in the table don't get lost.
    try {
      Map<Object, Object> argMap = enhanceArgMapForCreateCustomModel(new HashMap<>());
      // Row indexes are captured before the values are replaced and reapplied as is. After the
      // refresh they select the same positions, not necessarily the same tasks.
      int[] selectedrows = getSelectedRows();

      // If business rules are met, proceed with getting the new table model.
      List <? extends ValueHolder> vaoList = getSharedUiTableManager().createCustomModel(argMap);
      ValueHolderTableModel model = (ValueHolderTableModel) getTableView().getTable().getModel();
      model.replaceValues(vaoList);

      // Refresh the selections
      setSelectedRows(selectedrows);

    } catch(BizViolation inBizViolation) {
      // A business rule violation surfaces as an unchecked BizFailure. When it is thrown before
      // replaceValues, the model keeps its old rows.
      throw BizFailure.wrap(inBizViolation);
    }
    return true;
  }

  protected int[] getSelectedRows() {
    getTableView().getTable().getMetafieldTableModel();

    return getTableView().getTable().getSelectedRows();
  }

  /**
   * The selection is always cleared first, so an empty array leaves nothing selected. Entries of
   * -1 are skipped. Each other index becomes a one-row interval, e.g. {0, -1, 3} selects rows 0
   * and 3.
   */
  protected void setSelectedRows(int[] inSelectedRows) {
    getTableView().getTable().getSelectionModel().clearSelection();
    if (inSelectedRows.length == 0)
      return;

    getTableView().getTable().getMetafieldTableModel();

    for (int rowIndex : inSelectedRows) {
      if (rowIndex != -1) {
        getTableView().getTable().getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
      }
    }
  }

  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    // The shared table manager must be a GateBizTasksSharedUiTableManager, or this cast throws.
    boolean isForAppointment = ((GateBizTasksSharedUiTableManager) getSharedUiTableManager()).isForAppointment();
    // Non-appointment tables lose the include and exclude dispatch actions and the
    // include-dispatch select column. Appointment tables keep those and lose the timing column.
    if (!isForAppointment) {
      TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
      TableLocation regionTableLoc = tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
      regionTableLoc.add(TableLocation.CONTEXT_MENU);

      ((Map) getAttribute("actionsMenu")).remove(ArgoUserActions.ROD_INCLUDE_DISPATCH_BIZ_TASK.getName());
      ((Map) getAttribute("actionsMenu")).remove(ArgoUserActions.ROD_EXCLUDE_DISPATCH_BIZ_TASK.getName());

      inTableView.getTable().removeColumn(inTableView.getTable().getColumn(RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT));
    } else {
      inTableView.getTable().removeColumn(inTableView.getTable().getColumn(RoadBizMetafield.BIZTASK_TIMING));
    }
  }

  /**
   * Setting max, min and preferred width to 0 leaves the column in the table but takes up no
   * space.
   */
  private static void hideColumn(IMetafieldTableView inTableView, MetafieldId inFieldId) {
    inTableView.getTable().getColumn(inFieldId).setMaxWidth(0);
    inTableView.getTable().getColumn(inFieldId).setMinWidth(0);
    inTableView.getTable().getColumn(inFieldId).setPreferredWidth(0);
  }
}
