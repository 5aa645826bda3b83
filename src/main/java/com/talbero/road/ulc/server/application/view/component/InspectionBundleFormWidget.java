/*
 * Edits inspection bundles as batched line items, each row holding a bundle equipment id, its keys
 * and a damages field that opens in a dialog. Damages are cached per bundle number in
 * _bundleDamagesValueHolder, and _bundleNbr is the cache key, recorded whenever the equipment id
 * is read, written or edited. On a cache miss, fetchBndlDamages asks the server for the damages
 * using the BNDL_DMG key. _isFromDataBase decides whether damage arrays are passed on raw or
 * converted into UnitEquipDamageItem value objects. It starts true and switches to false after a
 * cache hit or a dialog edit that has a bundle number; the shown code never sets it back to true.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.enabler.ULCHasChangedEnabler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class InspectionBundleFormWidget extends AbstractBatchingLineItemFormWidget {

    /**
     * Once false, every later call to obtainDmgsDamageItemsVao builds a list of value objects
     * instead of returning the array unchanged.
     */
    private boolean _isFromDataBase;
    /**
     * Holds the bundle number last seen in any row, not necessarily the row now being shown;
     * getBundleDamages relies on it being set before the damages field is read.
     */
    private String _bundleNbr;
    /**
     * Keyed by bundle equipment id; entries come from dialog edits and from server fetches and are
     * never removed here.
     */
    private Map<String, ValueHolder[]> _bundleDamagesValueHolder = new HashMap<String, ValueHolder[]>();

    public InspectionBundleFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage, "Bundle", ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRANSACTION_BUNDLE), ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ALL_TRANSACTION_BUNDLES), true);
        _isFromDataBase = true;
    }

    /**
     * The damages field becomes a dialog-launching widget in createWidgetForField; BNDL_GKEY and
     * BNDL_DMG are still widgets here but are left out of the layout.
     */
    protected MetafieldIdList getFormFields() {
        MetafieldIdList inspBundleFields = new MetafieldIdList();
        inspBundleFields.add(RoadField.BNDL_EQ_ID);
        inspBundleFields.add(RoadField.BNDL_GKEY);
        inspBundleFields.add(RoadField.BNDL_DMG);
        inspBundleFields.add(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
        return inspBundleFields;
    }

    /**
     * The batch table lists only the bundle equipment id column.
     */
    protected MetafieldIdList getTableFields() {
        MetafieldIdList inspBundleFields = new MetafieldIdList();
        inspBundleFields.add(RoadField.BNDL_EQ_ID);
        return inspBundleFields;
    }

    /**
     * Reading the equipment id also records it in _bundleNbr as a side effect. The damages field
     * ignores inValues entirely and is resolved through getBundleDamages, so it reflects the
     * bundle number recorded most recently.
     */
    protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
        if (RoadField.BNDL_EQ_ID.equals(inMetafieldId)) {
            _bundleNbr = (String) inValues.getFieldValue(inMetafieldId);
            return inValues.getFieldValue(inMetafieldId);
        } else if (RoadBizMetafield.INSP_BNDLE_DMG_VAO.equals(inMetafieldId)) {
            return getBundleDamages();
        } else return inValues.getFieldValue(inMetafieldId);
    }

    /**
     * Mirrors getValueForWidget when values are pushed into widgets: the equipment id updates
     * _bundleNbr, and the damages widget receives cached or fetched damages instead of inValue.
     */
    protected void setWidgetValue(IFormWidget inFormWidget, Object inValue) {
        if (inFormWidget.equals(getFormWidget(RoadField.BNDL_EQ_ID))) {
            inFormWidget.setValue(inValue, false);
            _bundleNbr = (String) inValue;
        } else if (inFormWidget.equals(getFormWidget(RoadBizMetafield.INSP_BNDLE_DMG_VAO))) {
            inFormWidget.setValue(getBundleDamages(), false);
        } else {
            super.setWidgetValue(inFormWidget, inValue);
        }
    }

    @Override
    protected void configureComponent() {
        super.configureComponent();
        // When the equipment id changes, the listener copies the looked-up equipment type into the
        // INSP_EQTYP_ID widget; the null check skips that update when no widget exists for that
        // field.
        IFormWidget bundleEqId = getFormWidget(RoadField.BNDL_EQ_ID);

        if (bundleEqId != null) {
            bundleEqId.addFormValueListener(new EquipmentIdListener(false, false) {
                protected void populateAdditionalFields(ValueHolder inEquipmentValues) {

                    IFormWidget bundleEqType = getFormWidget(RoadField.INSP_EQTYP_ID);
                    if (bundleEqType != null) {
                        bundleEqType.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                    }
                }
            });
        }
    }

    @Override
    protected IFormWidget createWidgetForField(final MetafieldId inMetafieldId) {
        // The base widget is still created so that its FieldUsage can be reused for the damage
        // widget that replaces it.
        AbstractFormWidget widget = (AbstractFormWidget) super.createWidgetForField(inMetafieldId);
        if (RoadBizMetafield.INSP_BNDLE_DMG_VAO.equals(inMetafieldId)) {
            // The damage editor is fixed to the container equipment class, whatever equipment the
            // bundle id names.
            EqDamageFormWidget formWidget = new EqDamageFormWidget(widget.getFieldUsage(), true) {
                protected EquipClassEnum getEqClass() {
                    return EquipClassEnum.CONTAINER;
                }
            };
            OpenInDialogFormWidget openInDialogFormWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
                // Normalizes the dialog value into a ValueHolder array. An array is used as is; an
                // ArrayList is copied element by element, so a list of two value objects becomes a
                // ValueHolder[2]. Any other type leaves the array null.
                public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
                    super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
                    if (inCurrentWidgetValue != null) {
                        ValueHolder[] damageValueHolder = null;
                        if (inCurrentWidgetValue instanceof ValueHolder[]) {
                            damageValueHolder = (ValueHolder[]) inCurrentWidgetValue;
                        } else if (inCurrentWidgetValue instanceof java.util.ArrayList) {
                            List<ValueObject> bundleWidgetList = (List<ValueObject>) inCurrentWidgetValue;
                            Iterator<ValueObject> bundleWidgetListItr = bundleWidgetList.iterator();
                            damageValueHolder = new ValueHolder[bundleWidgetList.size()];
                            int counter = 0;
                            while (bundleWidgetListItr.hasNext()) {
                                ValueObject dmgObject = bundleWidgetListItr.next();
                                damageValueHolder[counter] = (ValueHolder) dmgObject;
                                counter++;
                            }
                        }
                        // The bundle number is read from the equipment id widget at the time of
                        // the edit. If that widget is empty, nothing is cached and _isFromDataBase
                        // keeps its value.
                        _bundleNbr = (String) getFormWidget(RoadField.BNDL_EQ_ID).getValue();
                        if (_bundleNbr != null) {
                            _isFromDataBase = false;
                            _bundleDamagesValueHolder.put(_bundleNbr, damageValueHolder);
                        }
                        // With a bundle number present the flag is now false, so the wrapped
                        // widget receives a converted list; without one and with the flag still
                        // true, it receives the raw array.
                        inWidget.getWrappedWidget().setValue(obtainDmgsDamageItemsVao(damageValueHolder));
                        markAsDirty();
                    } else {
                        inWidget.getWrappedWidget().setValue(inCurrentWidgetValue);
                        markAsDirty();
                    }
                }
            });
            openInDialogFormWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_CTR_DAMAGES);
            openInDialogFormWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_CTR_DAMAGES);
            openInDialogFormWidget.setHelpContext("ROD066");
            // Each has-changed enabler listens to the inner damage widget, so edits made in the
            // dialog count as changes for whatever those enablers control.
            List<ULCHasChangedEnabler> hasChangedEnablers = getHasChangedEnablers();
            for (ULCHasChangedEnabler hasChangedEnabler : hasChangedEnablers) {
                formWidget.attachHasChangedSource(hasChangedEnabler);
            }
            return openInDialogFormWidget;
        } else return widget;
    }

    @Override
    protected void enableWidgets(boolean inEnableWidgets) {
        // View-only mode disables every form widget and the post and delete row buttons, ignoring
        // inEnableWidgets. Otherwise BNDL_GKEY is made optional after the base call, so it
        // overrides any required flag set there.
        if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
            disableWidgets();
        } else {
            super.enableWidgets(inEnableWidgets);
            getFormWidget(RoadField.BNDL_GKEY).setRequired(false);
        }
    }

    /**
     * Walks the same field list used to build the form, so every field widget is disabled,
     * including those left out of the layout.
     */
    private void disableWidgets() {
        MetafieldIdList list = getFormFields();
        if (list != null) {
            for (MetafieldId fieldId : list) {
                IFormWidget widget = getFormWidget(fieldId);
                widget.setEnabled(false);
            }
        }
        disablePostNewRowButton();
        disableDeleteRowButton();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    protected ILayoutStrategy createLayout() {
        return new InspBundleLayoutStrategy(getFormFields());
    }

    /**
     * Lays out every listed field except BNDL_GKEY and BNDL_DMG in the left column of a two-column
     * panel. Below it sits a border pane holding only a filler on its west side, and the outer
     * pane uses a 10-pixel vertical gap between the two.
     */
    private static class InspBundleLayoutStrategy extends NullSafeLayoutStrategy {
        private MetafieldIdList _metafieldList = null;

        InspBundleLayoutStrategy(MetafieldIdList inFieldList) {
            _metafieldList = inFieldList;
        }

        protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

            TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
            if (_metafieldList != null && _metafieldList.getSize() > 0) {
                for (MetafieldId metaField : _metafieldList) {
                    // Matches on qualified id strings rather than on MetafieldId equality.
                    if ((!metaField.getQualifiedId().equals(RoadField.BNDL_GKEY.getFieldId()))
                            && (!metaField.getQualifiedId().equals(RoadField.BNDL_DMG.getFieldId()))) {
                        panel.addLeftFieldAndLabel(metaField);
                    }
                }
            }

            ULCBorderLayoutPane ulcBorderLayoutPane = new ULCBorderLayoutPane();
            ulcBorderLayoutPane.add(new ULCFiller(), ULCBorderLayoutPane.WEST);
            ULCBorderLayoutPane component = new ULCBorderLayoutPane(0, 10);
            component.add(panel.getComponent(), ULCBorderLayoutPane.CENTER);
            component.add(ulcBorderLayoutPane, ULCBorderLayoutPane.SOUTH);
            return component;

        }
    }

    @Nullable
    private Object getBundleDamages() {
        // A cache hit forces conversion to value objects by clearing the flag. A miss returns
        // fetchBndlDamages' result as a raw array, or null, without changing the flag.
        ValueHolder[] existingValueHolder = _bundleDamagesValueHolder.get(_bundleNbr);
        if (existingValueHolder != null) {
            _isFromDataBase = false;
            return obtainDmgsDamageItemsVao(existingValueHolder);
        }
        return fetchBndlDamages();
    }

    @Nullable
    private Object fetchBndlDamages() {
        String bndlNbr = null;
        IFormWidget bndlDmg = getFormWidget(RoadField.BNDL_DMG);
        List<ValueObject> list = null;
        if (bndlDmg != null && bndlDmg.getValue() != null && bndlDmg.getValue() instanceof Long) {
            Long bundleDmgGkey = (Long) getFormWidget(RoadField.BNDL_DMG).getValue();
            if (bundleDmgGkey != null) {
                list = hydrateBundleDamages(bundleDmgGkey);
            }
        }
        if (list != null && !list.isEmpty()) {
            ValueObject bndlVao = list.get(0);
            bndlNbr = (String) bndlVao.getFieldValue(RoadField.BNDL_EQ_ID);
            ValueHolder[] damageItems = (ValueHolder[]) bndlVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
            _bundleDamagesValueHolder.put(bndlNbr, damageItems);
            return damageItems;
        }
        return null;
    }


    @Nullable
    private static List<ValueObject> hydrateBundleDamages(Long inBundleDmgGkey) {
        UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext();
        BizRequest request = new BizRequest(userContext);
        request.setParameter(RoadField.BNDL_DMG.toString(), inBundleDmgGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetInspBundleDamage");

        QueryResult qr = response.getQueryResult();
        return (qr != null && qr.getRetrievedResults() != null) ? response.getValueObjects() : null;
    }

    /**
     * While _isFromDataBase is true the array is returned untouched, including null. Otherwise
     * each holder becomes one UnitEquipDamageItem value object, and a null or empty array yields
     * an empty list. For a Long damage type key, the type id is looked up and the key is kept in
     * EQDMGTYP_GKEY; for example, type 42L with component "X" gives the looked-up id for 42,
     * EQDMGTYP_GKEY 42 and component "X". A null type is skipped, while a null component is
     * copied.
     */
    private Object obtainDmgsDamageItemsVao(ValueHolder[] inDamageValueHolder) {
        // Below code translates ValueHolder[] into List<ValueObject>
        if (_isFromDataBase) return inDamageValueHolder;
        List<ValueObject> dmgList = new ArrayList<ValueObject>();
        if (inDamageValueHolder != null && inDamageValueHolder.length > 0) {
            for (ValueHolder damageVh : inDamageValueHolder) {
                ValueObject vao = new ValueObject("UnitEquipDamageItem");
                for (MetafieldId mfId : damageVh.getFields()) {
                    if (InventoryField.DMGITEM_TYPE.equals(mfId)) {
                        Serializable primaryKey = (Serializable) damageVh.getFieldValue(InventoryField.DMGITEM_TYPE);
                        Object id = null;
                        if (primaryKey != null) {
                            if (primaryKey instanceof Long) {
                                id = ViewHelper.getEntityFieldValue("EquipDamageType", primaryKey, ArgoRefField.EQDMGTYP_ID);
                                vao.setFieldValue(mfId, id);
                                vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, primaryKey);
                            } else {
                                vao.setFieldValue(mfId, primaryKey);
                            }
                        }
                    } else if (InventoryField.DMGITEM_COMPONENT.equals(mfId)) {
                        Serializable primaryKey = (Serializable) damageVh.getFieldValue(InventoryField.DMGITEM_COMPONENT);
                        Object id = null;
                        if (primaryKey instanceof Long) {
                            id = ViewHelper.getEntityFieldValue("EqComponent", primaryKey, ArgoRefField.EQCMP_ID);
                            vao.setFieldValue(mfId, id);
                            vao.setFieldValue(ArgoRefField.EQCMP_GKEY, primaryKey);
                        } else {
                            vao.setFieldValue(mfId, primaryKey);
                        }
                    } else {
                        vao.setFieldValue(mfId, damageVh.getFieldValue(mfId));
                    }
                }
                dmgList.add(vao);
            }
        }
        return dmgList;
    }
}
