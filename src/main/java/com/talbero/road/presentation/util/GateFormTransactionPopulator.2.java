package com.talbero.road.presentation.util;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GateFormController;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for Transaction Form Controller. Contains methods which are used for populating different fields from
 * controller.
 *
 */
public class GateFormTransactionPopulator {

	private IFormController _ttFormControllerController;
	private FieldChanges _fieldValues;
	private GateFormController _gateFormController;

	/**
	 * Adds container popup with its fields to the form controller.
	 */
	private void addCtrIdPopup(final IFormController inFormController, final TranSubTypeEnum inSubType) {


		ICarinaWidget widget = inFormController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.CONTAINER, true, true) {

					/**
					 * {@inheritDoc}
					 */
					public void populateAdditionalFields(ValueHolder inEquipmentValues) {
						// Reads from the stored form controller, not the inFormController passed
						// in. The two are the same object when this is reached from
						// addCtrNbrListenerAtOutgate.
						String ctrNbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();

						// An operator already entered on the form is kept.
						Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
						ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						if(widget != null && widget.getValue() != null){
							eqOprGkey = null;
						}
						String eqOwnerId = (String) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID);
						Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
						Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
						Double safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
						// A missing or zero equipment tare falls back to the equipment type's
						// tare. For example, a stored 0.0 is replaced by the type value. The null
						// test comes first, so the unboxing in "== 0" cannot see null.
						if(tareWt == null || tareWt == 0){
							tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
						}
						if(safeWt == null || safeWt == 0){
							safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
						}
						setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_NBR);
						populateFieldsForCtr(ctrNbr, eqOprGkey, eqTypeGkey, tareWt, safeWt, eqOwnerId, inSubType);
						populateFieldForCtrAppt(ctrNbr, inSubType);
						// Populate order fields only when no order item is set yet.
						if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue() == null)
						{
							populateFieldsForOrder(inSubType, false);
						}
						GateFormTransactionPopulator.this.populateValuesForUnit((String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR)), inSubType, true);
						populateFieldsFromCtrInspection(inSubType);
						populateFieldsFromChsInspection(inSubType);
						// The field extension runs last, so it sees every value the steps above
						// have filled in.
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_NBR, inSubType);
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
						setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CTR_TYPE_ID, RoadField.TRAN_CTR_OPERATOR);
					}
				});
		}
	}

	/**
	 * Prefers the assigned container number and falls back to the entered number only when the
	 * assigned one is null.
	 */
	private String getCtrNbrFromWidget(){
		String ctrNbrRequested = (String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED));
		return ctrNbrRequested != null ? ctrNbrRequested : (String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR));
	}
	
	/**
	 * Returns false when no gate form controller is set.
	 */
	private boolean isInStage(){
		return _gateFormController != null && _gateFormController.isInStage() ;
	}
	

	/**
	 * Adds chassis popup with its fields to the form controller.
	 */
	private void addChassisIdPopup(IFormController inFormController, TranSubTypeEnum inSubType) {
		final ICarinaWidget chsNbrWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_NBR);
		final boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(FrameworkPresentationUtils.getUserContext());
		if (chsNbrWidget != null) {
			final EquipmentIdListener equipIdListener = new EquipmentIdListener(EquipClassEnum.CHASSIS, true, true) {

				/**
				 * {@inheritDoc}
				 */
				public void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					Long eqOwnerGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
					// When the equipment record carries no type, the chassis-specific type field
					// is used instead.
					if(eqTypeGkey == null) {
						eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.CHS_EQ_TYPE);
					}
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					Double safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);

					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					if(safeWt == null || safeWt == 0){
						safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					}
					populateFieldsForChs(eqOprGkey, eqTypeGkey, tareWt, safeWt, inSubType,eqOwnerGkey);
					populateFieldsFromChsInspection(inSubType);
					// The gross weight is recalculated after the chassis fields are filled, so it
					// picks up the newly set chassis values.
					recalcCtrGrossWt();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
					GateFormTransactionPopulator.this.setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CHS_TYPE_ID, RoadField.TRAN_CHS_OPERATOR);
				}
			};

			// The chassis lookup listener is attached at start only when the owner's-chassis
			// default is off. Otherwise it stays detached until the owner's-chassis checkbox is
			// cleared.
			if(Boolean.FALSE.equals(defaultChsIsOwners)) {
				chsNbrWidget.addFormValueListener(equipIdListener);
			}
			ICarinaWidget ownChsWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
			if(ownChsWidget != null) {
				if(defaultChsIsOwners && _gateFormController.isInStage()) {
					// This pre-ticks the owner's-chassis box only while in stage. It runs before
					// the checkbox listener below is added, so this setValue does not remove or
					// re-add the lookup listener.
					ownChsWidget.setValue(Boolean.valueOf(defaultChsIsOwners));
				}
				ownChsWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
					/**
					 * {@inheritDoc}
					 */
					protected void safeValueChanged(CarinaFormValueEvent inEvent) {
						Boolean isOwnEquipment = (Boolean)ownChsWidget.getValue();

						// Only TRUE detaches the chassis lookup. FALSE or an empty checkbox
						// re-attaches it, and the listener is always told the current value.
						if(Boolean.TRUE.equals(isOwnEquipment)) {
							chsNbrWidget.removeFormValueListener(equipIdListener);
						}
						else {
							chsNbrWidget.addFormValueListener(equipIdListener);
						}
						equipIdListener.setIsOwnEquiment(isOwnEquipment);
					}
				});
			}
		}

	}

	private void addChsAccessoryIdPopup(IFormController inFormController) {
		ICarinaWidget widget = inFormController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
		if (widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				/**
				 * {@inheritDoc}
				 */
				public void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					// The type id is resolved and recorded only when the accessory has a type.
					// Otherwise the type widget keeps its current value.
					if (eqTypeGkey != null) {
						String eqtypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_TYPE_ID, eqtypeId);
					}
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					// A single operator key fills the owner id, the owner and the operator
					// widgets. When it is null, all three are left untouched.
					if (eqOperatorGkey != null) {
						String ownerId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER), eqOperatorGkey);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OPERATOR), eqOperatorGkey);
					}
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					// The tare is written even when both the equipment and type tares are null,
					// which clears the widget.
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), tareWt);
					recalcCtrGrossWt();

				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
					GateFormTransactionPopulator.this.setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CHS_ACC_TYPE_ID, RoadField.TRAN_CHS_ACC_OPERATOR);
				}
			});
		}

	}

	/**
	 * Adds container accessory popup with its fields to the form controller.
	 */
	private void addCtrAccessoryIdPopup(IFormController inFormController) {
		ICarinaWidget widget = inFormController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR);
		if (widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				/**
				 * {@inheritDoc}
				 */
				public void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					if (eqTypeGkey != null) {
						String eqtypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadBizMetafield.T_TRAN_CTR_ACC_TYPE_ID, eqtypeId);
					}
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					if (eqOperatorGkey != null) {
						String ownerId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CTR_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_OWNER), eqOperatorGkey);
						setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_OPERATOR), eqOperatorGkey, true);
					}
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					// The tare is written even when null, then gross is recalculated from the
					// updated widgets.
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), tareWt);
					recalcCtrGrossWt();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
					GateFormTransactionPopulator.this.setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CTR_ACC_TYPE_ID, RoadField.TRAN_CTR_ACC_OPERATOR);
				}
			});
		}


	}


	/**
	 * Copies the equipment type and operator values stored in the form's transaction field values attribute
	 * into the double blind popup widgets.
	 * @param inEqTypeWidget
	 * @param inEqOperatorWidget
	 * @param inTranEqTypeId
	 * @param inTranOperator
	 */
	private void setValuesToDoubleBlindPopup(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget, MetafieldId inTranEqTypeId, MetafieldId inTranOperator) {
		// When the form has no transaction field value map, both popup widgets are left unchanged.
		// A key missing from the map sets its widget to null.
		Map<MetafieldId, Object> tranFieldValue = (HashMap<MetafieldId, Object>) _ttFormControllerController.getAttribute("TRUCK_TRAN_FIELD_VALUE");
		if (tranFieldValue != null) {
			if (inEqTypeWidget != null) {
				inEqTypeWidget.setValue(tranFieldValue.get(inTranEqTypeId), true);
			}
			if (inEqOperatorWidget != null) {
				inEqOperatorWidget.setValue(tranFieldValue.get(inTranOperator), true);
			}
		}
	}

	private void addCtrNbrListenerAtOutgate(final TranSubTypeEnum inSubType) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (widget != null) {
			// On each container number change, the operator of the looked-up container is recorded
			// in the field changes. If the lookup returns nothing, no change is recorded. This
			// listener fires alongside the container popup listener added below.
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				/**
				 * {@inheritDoc}
				 */
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String ctrId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
					ValueObject vao = getCtrVao(ctrId);
					if (vao != null) {
						Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
						_fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, eqOprGkey);
					}

				}
			});
			addCtrIdPopup(_ttFormControllerController, inSubType);
		}
	}

	private void addChsNbrListenerAtOutgate(final TranSubTypeEnum inSubType) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		if (widget != null) {
			// On each chassis number change, the looked-up chassis operator is recorded in the
			// field changes. If the lookup returns nothing, no change is recorded.
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				/**
				 * {@inheritDoc}
				 */
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String chsId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR).getValue();
					ValueObject vao = getChsVao(chsId);
					if (vao != null) {
						Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, eqOprGkey);
					}

				}
			});
			addChassisIdPopup(_ttFormControllerController, inSubType);
		}

	}

	private void recalcCtrGrossWtChange(Double inNewCtrGrossWt) {
		// Nothing happens when the new gross is null or the tare widget is absent or empty.
		if (inNewCtrGrossWt != null) {
			ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double) ctrTareWtWidget.getValue();
				double ctrGrossWt = inNewCtrGrossWt.doubleValue();
				// Net is recalculated only when gross is at least tare. For example, gross 30000
				// with tare 2200 sets net to 27800, but gross 2000 with tare 2200 leaves net
				// unchanged.
				if (ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt - ctrTareWt), true);

				}
			}
		}

	}

	private void recalcCtrTareWtChange(Double inNewCtrTareWt) {
		// Nothing happens when the new tare is null or the gross widget is absent or empty.
		if (inNewCtrTareWt != null) {
			ICarinaWidget ctrGrossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
			if (ctrGrossWtWidget != null && ctrGrossWtWidget.getValue() != null) {
				double ctrGrossWt = (Double) ctrGrossWtWidget.getValue();
				double ctrTareWt = inNewCtrTareWt.doubleValue();
				// The same rule applies when tare changes: a tare above the current gross leaves
				// net as it was.
				if (ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt - ctrTareWt), true);

				}
			}

		}

	}

	private void recalcCtrNetWtChange(Double inNewCtrNetWt) {
		// Nothing happens when the new net is null or the tare widget is absent or empty.
		if (inNewCtrNetWt != null) {
			ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double) ctrTareWtWidget.getValue();
				double ctrNetWt = inNewCtrNetWt.doubleValue();
				// Gross is derived with no range check, so gross is always net plus tare. For
				// example, net 27800 with tare 2200 gives 30000.
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), new Double(ctrNetWt + ctrTareWt), true);
			}
		}

	}

}
