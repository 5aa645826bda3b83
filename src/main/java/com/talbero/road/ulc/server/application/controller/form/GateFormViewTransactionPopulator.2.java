package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;

/**
 * Wires listeners on the gate transaction form that fill dependent fields from entered equipment
 * ids and keep container gross, tare and net weights consistent.
 */
public class GateFormViewTransactionPopulator {

	/**
	 * The form and the field changes are read by every listener without null checks, so both must
	 * be set before any listener fires.
	 */
	private IMetafieldForm _ttForm;	
	private FieldChanges _fieldValues;

	//Adds listener to container id-widget, to populate the container related widgets (operator, type, weights, appointment, order, unit) based on the container-number.
	private void addCtrIdPopup(IMetafieldForm inForm, TranSubTypeEnum inSubType) {
		IFormWidget widget = inForm.getFormWidget(RoadField.TRAN_CTR_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.CONTAINER, true, true) {
				protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
					// get the values from inEquipmentValues that are needed
					String ctrNbr = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
					// After the operator, the steps run in a fixed order: container fields,
					// appointment, order, unit data (which must not overwrite existing values),
					// then inspection weights last.
					Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					
					//The CtrOperator is a reference of Line-gkey, and needed to be populated based on the ctr-id & its linegkey.
					//If the operator is already present on the form, keep that value instead of the one got from the equipment.
					IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
					if(widget != null && widget.getValue() != null) {
						//removing the EqOprGkey information got from the inEquipmentValues
						eqOprGkey = null;
					}
					
					String eqOwnerId = (String)inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID);
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
					Double tareWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					Double safeWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
					
					// A tare of zero counts as missing, just like null, and falls back to the
					// equipment type's tare.
					if(tareWt == null || tareWt.doubleValue() == 0.0d) {
						tareWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					
					if(safeWt == null || safeWt.doubleValue() == 0.0d) {
						safeWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					}
					
					// now invoke the call to populate the fields based on what we have
					populateFieldsForCtr(ctrNbr, eqOprGkey, eqTypeGkey, tareWt, safeWt, eqOwnerId, inSubType);
					
					// invoke the call to populate the appointment fields based on what we have
					populateFieldForCtrAppt(ctrNbr, inSubType);
					
					// populate the order fields
					populateFieldsForOrder(inSubType, false);
					
					//Populate the unit data based on the container number, without overwriting the data that already exists.
					GateFormViewTransactionPopulator.this.populateValuesForUnit((String) GateFormViewTransactionPopulator.this.getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR)), inSubType, false);
					
					//Prepopulate CTR weight from Inspection data
					populateFieldsFromCtrInspection(inSubType);
					
					//Prepopulate CHS weight from Inspection data
					populateFieldsFromChsInspection(inSubType);
				}
			});
		}
	}
	/**
	 * Returns the Container Number to be used in the other Population calls. The rule is,
	 * if we have requested containers - then use the container requested.
	 * otherwise, use the container Number captured
	 * @return the assigned container number, or the captured one if none is assigned
	 */
	private String getCtrNbrFromWidget() {
		String ctrNbrRequested = (String)getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED));
		
		// Only a null assigned number falls back to the captured one. Any non-null assigned value
		// wins.
		return (ctrNbrRequested != null) ? ctrNbrRequested : (String)getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR));
	}
	
	private void addChassisIdPopup(IMetafieldForm inForm, TranSubTypeEnum inSubType) {
				
		final IFormWidget ownChsWidget = inForm.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
		final IFormWidget chsNbrWidget = inForm.getFormWidget(RoadField.TRAN_CHS_NBR);
		
		// One listener instance is kept so that the own-chassis toggle below can reach the
		// listener registered on the chassis number.
		final EquipmentIdListener equipIdListener = new EquipmentIdListener(EquipClassEnum.CHASSIS, true, true) {

			protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
				// get the values from inEquipmentValues that are needed
				Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
				Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
				//Fall back to the Chassis Equip Type when no Equipment Type is given.
				if(eqTypeGkey == null) {
					eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.CHS_EQ_TYPE);
				}
				Double tareWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
				Double safeWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
				
				// The null test must come first: comparing a null Double with 0.0d would unbox it
				// and throw.
				if(tareWt == null || tareWt == 0.0d) {
					tareWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
				}
				
				if(safeWt == null || safeWt == 0.0d) {
					safeWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
				}
				
				// now invoke the call to populate the fields based on what we have
				populateFieldsForChs(eqOprGkey, eqTypeGkey, tareWt, safeWt, inSubType);

				//Prepopulate CHS weight from Inspection data
				populateFieldsFromChsInspection(inSubType);
				
				// Chassis tare is part of the scale-derived gross, so gross is recomputed after
				// the chassis fields are filled.
				recalcCtrGrossWt();
			}};		
		if(chsNbrWidget != null) {
			chsNbrWidget.addFormValueListener(equipIdListener);
		}
		
		// The toggle is only wired when both widgets exist, since it has nothing to update without
		// a chassis-number widget.
		if(ownChsWidget != null && chsNbrWidget != null) {
			ownChsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(FormValueEvent inEvent) {					
					
					Boolean isOwnEquipment = (Boolean)ownChsWidget.getValue();
					// This updates the shared listener rather than a new one, so the
					// chassis-number lookup sees the current toggle.
					equipIdListener.setIsOwnEquiment(isOwnEquipment);
				}
			});
		}
	}
	
	private void addChsAccessoryIdPopup(IMetafieldForm inForm) {
		IFormWidget widget = inForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					if(eqTypeGkey != null) {
						// The type gkey is resolved to its id for display. With no accessory type,
						// the type widgets are left unchanged.
						String eqtypeId = (String)ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_TYPE_ID, eqtypeId);
					}
					
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					if(eqOperatorGkey != null) {
						String ownerId = (String)ViewHelper.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER), eqOperatorGkey);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OPERATOR), eqOperatorGkey);
					}
					
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), tareWt);
					
					// Accessory tare is subtracted from the scale weight, so gross is recomputed
					// once it is set.
					recalcCtrGrossWt();
				}});
		}
	}
	
	private void addCtrAccessoryIdPopup(IMetafieldForm inForm) {
		IFormWidget widget = inForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					if(eqTypeGkey != null) {
						String eqtypeId = (String)ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadBizMetafield.T_TRAN_CTR_ACC_TYPE_ID, eqtypeId);
					}
					
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					if(eqOperatorGkey != null) {
						String ownerId = (String)ViewHelper.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CTR_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_OWNER), eqOperatorGkey);
						setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_OPERATOR), eqOperatorGkey, true);
					}
					
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), tareWt);
					
					// Same as the chassis accessory: gross depends on this tare.
					recalcCtrGrossWt();
				}});
		}
	}
	
	/**
	 * At outgate the container operator is recorded into the field changes on every edit, and then
	 * the full container popup is also attached.
	 */
	private void addCtrNbrListenerAtOutgate(TranSubTypeEnum inSubType) {
		IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				
				protected void safeValueChanged(FormValueEvent inEvent) {
					String ctrId = (String)_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
					ValueObject vao = getCtrVao(ctrId);
					// For an unknown container no operator change is recorded, so any earlier
					// value in the field changes stays.
					if(vao != null) {
						Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);		
						_fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, eqOprGkey);
					}	
				}
			});
			
			addCtrIdPopup(_ttForm, inSubType);
		}
	}
	
	private void addChsNbrListenerAtOutgate(TranSubTypeEnum inSubType) {
		IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				
				protected void safeValueChanged(FormValueEvent inEvent) {
					String chsId = (String)_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR).getValue();
					ValueObject vao = getChsVao(chsId);
					if(vao != null) {
						Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);		
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, eqOprGkey);
					}	
				}
			});
		}
		// This is called even when the chassis-number widget is absent; addChassisIdPopup checks
		// that itself.
		addChassisIdPopup(_ttForm, inSubType);
	}
	
	/**
	 * Method to recalculate the container-net-weight, on container gross-weight change by user at the form level.
	 * This will be recalculated based on the container tare-weight.
	 * 
	 * @param inNewCtrGrossWt
	 */
	private void recalcCtrGrossWtChange(Double inNewCtrGrossWt) {
		if(inNewCtrGrossWt != null) {
			IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			
			if(ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double)ctrTareWtWidget.getValue();
				double ctrGrossWt = inNewCtrGrossWt.doubleValue();
				// Net is only written when gross is at least tare. Otherwise the previous net
				// stays. For example, gross 25000 and tare 2200 give a net of 22800.
				if(ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt-ctrTareWt), true);
				}
			}
		}
	}
	

	/**
	 * Method to recalculate the container-net-weight, on container tare-weight change by user at the form level.
	 * This will be recalculated based on the container gross-weight.
	 * 
	 * @param inNewCtrTareWt
	 */
	private void recalcCtrTareWtChange(Double inNewCtrTareWt) {
		if(inNewCtrTareWt != null) {
			IFormWidget ctrGrossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
			
			if(ctrGrossWtWidget != null && ctrGrossWtWidget.getValue() != null) {
				double ctrGrossWt = (Double)ctrGrossWtWidget.getValue();
				double ctrTareWt = inNewCtrTareWt.doubleValue();
				// Same rule as for a gross change: net is left untouched when the new tare exceeds
				// gross.
				if(ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt-ctrTareWt), true);
				}
			}
		}
	}

	/**
	 * Updates the GROSS weight from the new NET weight and the container tare-weight.
	 * 
	 * @param inNewCtrNetWt
	 */
	private void recalcCtrNetWtChange(Double inNewCtrNetWt) {
		if(inNewCtrNetWt != null) {
			IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			
			if(ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double)ctrTareWtWidget.getValue();
				double ctrNetWt = inNewCtrNetWt.doubleValue();
				// Gross is rebuilt as net plus tare, for example 22800 + 2200 = 25000, with no
				// comparison against other weights.
				setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), new Double(ctrNetWt+ctrTareWt), true);
			}
		}
	}
	
	private void recalcCtrGrossWt() {		
		IFormWidget scaleWtWidget = _ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
		IFormWidget grossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
		
		// Gross is only recalculated when a scale weight has been entered. Without one, the gross
		// widget keeps whatever it holds.
		if(scaleWtWidget != null && scaleWtWidget.getValue() != null && grossWtWidget != null) {
			double scaleWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT), 0.0d);
			double trkTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT), 0.0d);
			double chsTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), 0.0d);
			double ctrAccTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), 0.0d);
			double chsAccTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), 0.0d);
			
			// Gross is the scale reading minus every tare on the truck, and a missing tare counts
			// as 0. For example, a scale of 30000 with truck 8000, chassis 3000 and accessories
			// 500 and 200 gives a gross of 18300.
			double grossWt = scaleWt - (trkTareWt + chsTareWt + ctrAccTareWt + chsAccTareWt);
			// The explicit fireEvent below lets listeners on the gross-weight widget react to this
			// derived value.
			grossWtWidget.setValue(new Double(grossWt));
			((AbstractFormWidget)grossWtWidget).fireEvent();
		}
	}
	
	/**
	 * A missing widget and an empty value are treated the same, as the default.
	 */
	private double defaultIfNull(IFormWidget inWidget, double inDefault) {
		double result = inDefault;
		
		if(inWidget != null) {
			Double value = (Double)inWidget.getValue();
			if(value != null)
				result = value.doubleValue();
		}
		
		return result;
	}
	
	/**
	 * Fetches and populates the fields related to the given Appointment number.
	 * @param inApptNbr 
	 */
	@SuppressWarnings("deprecation")
	private void populateFieldsForAppt(Long inApptNbr) {
		// A null appointment number means no request is sent and the form is unchanged.
		if(inApptNbr == null) return;

		BizRequest req = new BizRequest(getUserContext());
		
		req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
		
		CrudOperation crud = new CrudOperation(null, 5, "GateAppointment", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindApptDetails");
		
		if(response != null) {
			// Fields are filled only when the response carries a GateAppointment value object.
			if(response.getValueObject("GateAppointment") != null) {
				populateFieldsFromApptResponse(response.getValueObject("GateAppointment"));
			}
		}
	}
}
