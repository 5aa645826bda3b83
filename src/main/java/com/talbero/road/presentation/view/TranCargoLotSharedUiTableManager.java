/*
 * Backs the cargo lots table of a truck transaction form with a map from one transaction gkey to
 * its lot value objects, shared with the parent form through the request attribute
 * "parentWidgetValue". The first model build fetches lots through the road facade and caches them
 * in that map. Later add, edit and delete dialogs change the cached list in place. Each change to
 * a lot's move quantity is mirrored into the parent form's BL item moved-quantity widget, after
 * which the table is refreshed and the parent form's buttons are re-enabled. The transaction sub
 * type hides the move position column and, for DB, blocks create.
 */
package com.talbero.road.presentation.view;

import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.model.CargoLotQuantified;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IDeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.controller.TranCargoAltFormController;
import com.talbero.road.presentation.controller.TranCargoFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This custom UI table manager is used for LOTS table in TruckTransaction Edit form
 * It extends from DefaultSharedUiTableManager and overrides a subset of methods providing custom implementations for the TruckTransaction Edit form lots table
 * Methods implemented in this class are for
 *      1. Providing custom model (list of ValueObject(VAO) lots required for the table)
 *      2. Handling enable/disable logic for Table CRUD buttons (ADD, DELETE, EDIT)
 *      3. Handling the callback functions for lots added, edited or deleted in the table
 *
 */
public class TranCargoLotSharedUiTableManager extends DefaultSharedUiTableManager {

    @Override
    protected void init() {
        super.init();
        // The map is read from the request only while none is held, so later inits keep working on
        // the lots already cached.
        if (_valueMap == null) {
            _valueMap = (Map<Long, List<ValueObject>>) PresentationContextUtils.getRequestContext().getAttribute("parentWidgetValue");
        }
        // Unlike the map, the source form controller is re-read on every init; it may be null,
        // which the quantity and refresh code checks for.
        _sourceFormController = (FormController) PresentationContextUtils.getRequestContext().getAttribute("sourceFormController");
     }

    @Override
    public MetafieldIdList getViewableTableFields() {
        MetafieldIdList viewableTableFields = super.getViewableTableFields();
        // Any non-null sub type hides the move position column; getTranSubType makes a facade call
        // each time it runs.
        if (getTranSubType() != null) {
            viewableTableFields.remove(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION);
        }
        return viewableTableFields;
    }

    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        TranSubTypeEnum tranSubType = getTranSubType();
        // Only CREATE under a DB sub type is refused; every other action or sub type falls through
        // to the default security check.
        if(tranSubType != null && TranSubTypeEnum.DB.equals(tranSubType) && FrameworkUserActions.CREATE.equals(inAction)) {
            return false;
        }
        return super.isGrantedBySecurity(inAction);
    }

    /**
     * Uses the first key of the shared map as the transaction gkey. A non-empty cached list is
     * returned as is, so dialog edits survive table refreshes. Otherwise lots are fetched for that
     * gkey, each lot's position slot is copied into the move position column, and the result is
     * cached under the gkey. With no map the result is an empty list.
     */
    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> cargoLotsVaoList = new ArrayList<ValueObject>();
        if(_valueMap != null) {
            Set keySet = _valueMap.keySet();
            Serializable[] sourceList = (Serializable[]) keySet.toArray(new Serializable[keySet.size()]);
            Serializable tranGkey = sourceList[0];
            List<ValueObject> vaoList = _valueMap.get(tranGkey);
            if(vaoList != null && !vaoList.isEmpty()) {
                cargoLotsVaoList = vaoList;
            }
            else {
                // Only the table's own query fields are requested from the facade.
                final MetafieldIdList requiredFields = getTable().getQueryFields(getRequestContext());
                Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();
                queryFields.put(RoadField.TRAN_GKEY, tranGkey);
                IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                cargoLotsVaoList = roadBizFacade.getYardCargoLotsForBlItem(this.getRequestContext().getUserContext(), mc, requiredFields, queryFields);
                if(cargoLotsVaoList != null && !cargoLotsVaoList.isEmpty()) {
                    for (ValueObject vao : cargoLotsVaoList) {
                        // The slot string is shown as the move position; processChanges writes
                        // edits of that column back into the slot.
                        if(vao.getFieldValue(CargoCompoundField.LOT_POSITION_POS_SLOT) != null) {
                            String posName = (String) vao.getFieldValue(CargoCompoundField.LOT_POSITION_POS_SLOT);
                            vao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION, posName);
                        }
                    }
                }
                // Only a non-empty cached list skips the fetch, so an empty or null result is
                // fetched again on the next model build.
                _valueMap.put((Long)tranGkey, cargoLotsVaoList);
            }

        }
        return cargoLotsVaoList;
    }

    @Override
    public Map<String, Object> addAdditionalAttributesToCommands() {
        Map<String, Object> addlAttributeMap = super.addAdditionalAttributesToCommands();
        // The add and edit dialogs receive the map under the same attribute name init reads it
        // from.
        addlAttributeMap.put("parentWidgetValue", _valueMap);
        // Registers the callback through which the dialogs hand back their saved changes to
        // processChanges.
        addlAttributeMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
            @Override
            public void process(Map<String, Object> inData) {
                processChanges(inData);
            }
        });
        return addlAttributeMap;
    }

    /**
     * Callback function : lots added or edited in the form are processed in this method
     */
    private void processChanges(Map<String, Object> inData) {
        // A row whose primary key equals the dialog's original key is an edit: each field change
        // is written onto that row, and move quantity changes adjust the BL item total. If no row
        // matches, a new lot is built from the changes, given the next GATELOT key and appended.
        ValueHolder originalValues = (ValueHolder)  inData.get("formOriginalValues");
        FieldChanges fieldChanges = (FieldChanges) inData.get("formMetafieldList");
        // Only the first map entry is used, matching createCustomModel, which reads and caches
        // under the first key.
        Map.Entry<Long, List<ValueObject>> mapEntry = _valueMap.entrySet().iterator().next();
        if(mapEntry != null) {
            List<ValueObject> values = mapEntry.getValue();
            boolean newEntryMode = true; // source is "New"
            for(int i = 0; i < values.size(); i++) {
                ValueObject newValueObject = values.get(i);
                Serializable newVaoKey = newValueObject.getEntityPrimaryKey();
                Serializable originalVaosKey = originalValues.getEntityPrimaryKey();
                if(newVaoKey != null && originalVaosKey != null && newVaoKey.equals(originalVaosKey)) {  // Existing entries are getting modified
                     newEntryMode = false;
                     for (Iterator<FieldChange> iter = fieldChanges.getIterator(); iter.hasNext();) {
                         FieldChange fieldChange = iter.next();
                         // For an edited row, move position changes go only into the position
                         // slot, not into the move position field itself.
                         if(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION.equals(fieldChange.getMetafieldId())) {   // use POS_SLOT to save movePos
                             newValueObject.setFieldValue(CargoCompoundField.LOT_POSITION_POS_SLOT, fieldChange.getNewValue());
                         }
                         else {
                             newValueObject.setFieldValue(fieldChange.getMetafieldId(), fieldChange.getNewValue());
                         }
                         // The BL item total moves by the delta. Prior 10.0 and new 4.0 gives
                         // -6.0. A cleared prior of 10.0 gives -10.0. A new 3.0 with no prior
                         // gives 3.0.
                         if(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY.equals(fieldChange.getMetafieldId())) { // Handle BL_ITEM_QTY_MOVED associated
                             Double moveQty = null;
                             if(fieldChange.getPriorValue() != null && fieldChange.getNewValue() != null )
                             {
                                 Double priorValue = (Double)fieldChange.getPriorValue();
                                 Double newValue = (Double)fieldChange.getNewValue();
                                  moveQty = newValue - priorValue;
                             }
                             else if(fieldChange.getPriorValue() != null)
                             {
                                 moveQty = -((Double)fieldChange.getPriorValue());
                             }
                             else
                             {
                                 moveQty = (Double)fieldChange.getNewValue();
                             }
                            incrementTotalMovedQuantity(moveQty);

                         }
                     }
                    // Refresh runs once per matched row, after all of its changes are applied.
                    refreshValues();
                }
            }
            if(newEntryMode) {  // new entries are added
                // Use CargoLotQuantified to build the new lot from the modifications
                CargoLotQuantified cargoLot = new CargoLotQuantified();
                ValueObject newVao  = cargoLot.getValueObject();
                for (Iterator<FieldChange> iter = fieldChanges.getIterator(); iter.hasNext();) {
                    FieldChange fieldChange = iter.next();
                    newVao.setFieldValue(fieldChange.getMetafieldId(), fieldChange.getNewValue());
                    // Unlike edits, a new lot keeps the move position in both the move position
                    // field and the position slot.
                    if (RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION.equals(fieldChange.getMetafieldId())) {   // also set into POS_SLOT
                        newVao.setFieldValue(CargoCompoundField.LOT_POSITION_POS_SLOT, fieldChange.getNewValue());
                    } else if (RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY.equals(fieldChange.getMetafieldId())) {
                        // The whole new quantity is added to the total; a null quantity leaves the
                        // total unchanged.
                        Double moveQty = (Double) fieldChange.getNewValue();
                        incrementTotalMovedQuantity(moveQty);
                    }
                }
                // set fake key for the new entries so that they can be edited/deleted
                Serializable newKey = "GATELOT" + getNextKeyForNewLots(values);
                newVao.setEntityPrimaryKey(newKey);
                values.add(newVao);
                refreshValues();
            }
        }

    }

    /**
     * Adds the delta to the first widget on the source form bound to the BL item moved quantity.
     * An empty widget takes the delta as its value: empty plus 3.0 gives 3.0, and 7.0 plus -2.0
     * gives 5.0. Nothing happens without a source form or a delta.
     */
    private void incrementTotalMovedQuantity(Double inMoveQty) {
       // set the existing moved quantity on the BL-ITEM with updated values
        if(_sourceFormController != null && inMoveQty != null) {
            ICarinaWidget[] formWidgets = _sourceFormController.getFormWidgets();
            if(formWidgets != null && formWidgets.length > 0) {
                for(ICarinaWidget widget : formWidgets) {
                    if(RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(widget.getMetafieldId())) {
                        Double currVal = (Double)widget.getValue();
                        Double newVal = null;
                        if(currVal != null) {
                            newVal = currVal + inMoveQty;
                        }
                        else {
                            newVal = inMoveQty;
                        }
                        widget.setValue(newVal);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns one more than the sequence number of the last GATELOT key in list order, or 1 when
     * there is none. For example, keys 42L, "GATELOT1" and "GATELOT2" give 3. Non-string keys are
     * skipped. A GATELOT key with a non-numeric suffix makes Long.parseLong throw
     * NumberFormatException.
     */
    private Long getNextKeyForNewLots(List<ValueObject> inValues) {
        Long nextKey = 1L;
        if(inValues != null && !inValues.isEmpty()) {
            for(ValueHolder vao : inValues) {
                Serializable key = vao.getEntityPrimaryKey();
                if(key instanceof String) {
                    String keyString = (String)key;
                    int constLen = "GATELOT".length();
                    int totalLen = keyString.length();
                    if(keyString.startsWith("GATELOT")) {
                        String seqStr = keyString.substring(constLen, totalLen);
                        nextKey = Long.parseLong(seqStr) + 1L;
                    }

                }
            }
        }
        return nextKey;
    }

    /**
     * Deletes touch only the cached list. Selected GATELOT rows are removed and their move
     * quantity is taken off the BL item total. Selected rows with non-string keys stay in the
     * table with their move quantity subtracted and then cleared. Selected string keys without the
     * prefix are left as they are.
     */
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        ShowDeleteFormCommand command = new ShowDeleteFormCommand(inFormId);
        command.setDeleteCommand(new IDeleteFormDataCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                Map.Entry<Long, List<ValueObject>> mapEntry = _valueMap.entrySet().iterator().next();
                // Removal is deferred to a second pass because removing from values while the
                // for-each walks it would throw ConcurrentModificationException.
                List<ValueObject> vaosToRemove = new ArrayList<ValueObject>();
                List<ValueObject> values = mapEntry.getValue();
                for(ValueObject valueObject : values) {
                     Serializable vaoKey = valueObject.getEntityPrimaryKey();
                    if(vaoKey != null) {
                        if(vaoKey instanceof String) {
                            String keyString = (String)vaoKey;
                            if(keyString.startsWith("GATELOT")) {
                               for(Serializable key : inPrimaryKeys) {
                                    if(vaoKey.equals(key)) {
                                        vaosToRemove.add(valueObject);
                                    }
                                }
                            }
                        }
                        else { // keep old records in the table and just null the moved quantity
                            for(Serializable key : inPrimaryKeys) {
                                if(vaoKey.equals(key)) {
                                    Double moveQty = (Double) valueObject.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);// decrement the existing moved quantity on the BL-ITEM
                                    if(_sourceFormController != null && moveQty != null) {
                                        ICarinaWidget[] formWidgets = _sourceFormController.getFormWidgets();
                                        if(formWidgets != null && formWidgets.length > 0) {
                                            for(ICarinaWidget widget : formWidgets) {
                                                if(RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(widget.getMetafieldId())) {
                                                    Double currVal = (Double)widget.getValue();
                                                    Double newVal = null;
                                                    if(currVal != null) {
                                                        newVal = currVal - moveQty;
                                                    }
                                                    else {
                                                        // With an empty total, the widget is reset to 0.0
                                                        // rather than going negative.
                                                        newVal = 0.0;
                                                    }
                                                    widget.setValue(newVal);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    valueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, null); // nullify the moveQty on removal
                                }
                            }
                        }
                    }

                }
                if(!vaosToRemove.isEmpty())  {
                    for(ValueObject vaoToRemove : vaosToRemove) {
                        if(vaoToRemove.isFieldPresent(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) && vaoToRemove.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY) != null) {
                            Double moveQty = (Double) vaoToRemove.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);// decrement the existing moved quantity on the BL-ITEM
                            if(_sourceFormController != null) {
                                ICarinaWidget[] formWidgets = _sourceFormController.getFormWidgets();
                                if(formWidgets != null && formWidgets.length > 0) {
                                    for(ICarinaWidget widget : formWidgets) {
                                        if(RoadField.TRAN_BL_ITEM_QTY_MOVED.equals(widget.getMetafieldId())) {
                                            Double currVal = (Double)widget.getValue();
                                            Double newVal = null;
                                            if(currVal != null) {
                                                newVal = currVal - moveQty;
                                            }
                                            else {
                                                newVal = 0.0;
                                            }
                                            widget.setValue(newVal);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        values.remove(vaoToRemove);
                    }
                }
                // The table refreshes even when no row matched the selected keys.
                refreshValues();
            }
        });
        return command;
    }

    /**
     * Refreshes the lots table and re-enables the buttons of the source form controller,
     * since the moveQty on the BL Item is calculated here
     */
    private void refreshValues() {
        this.getTableController().refresh();
        // Only these two controller types expose enableButtons; any other source form is left
        // unchanged.
        if(_sourceFormController instanceof TranCargoFormController) {
            ((TranCargoFormController) _sourceFormController).enableButtons();
        }
        else if(_sourceFormController instanceof TranCargoAltFormController) {
            ((TranCargoAltFormController) _sourceFormController).enableButtons();
        }
    }

    @Nullable
    public TranSubTypeEnum getTranSubType() {
        // Looks up the sub type of the transaction keyed by the map's first key on every call;
        // returns null when no map is held.
        TranSubTypeEnum subType = null;
        if(_valueMap != null) {
            Set keySet = _valueMap.keySet();
            if(keySet != null) {
                Serializable[] sourceList = (Serializable[]) keySet.toArray(new Serializable[keySet.size()]);
                        Serializable tranGkey = sourceList[0];
                IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                 subType = roadBizFacade.findTranSubTypeForTransaction(PresentationContextUtils.getRequestContext().getUserContext(), mc, (Long) tranGkey);
            }
        }
        return subType;
    }
    /**
     * Holds one transaction gkey and the lots shown for it; it is shared with the lot dialogs and
     * the parent form through request attributes.
     */
    private Map<Long, List<ValueObject>> _valueMap = null;
    /**
     * Parent transaction form whose moved-quantity widget and buttons this table updates; it is
     * null when the request supplies none.
     */
    private FormController _sourceFormController;
}
