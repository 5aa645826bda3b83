package com.talbero.road.presentation.util;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.controller.GateFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * Populates the gate transaction form. Form value listeners on the transaction panel widgets
 * make changes to container, chassis, booking, appointment, weight, bill of lading and cargo
 * fields refresh the related fields and run the gate form extensions.
 */
public class GateFormTransactionPopulator {
	/**
	 * The populate calls take a no-notify flag, so NO_NOTIFY is true and NOTIFY is false; passing
	 * NOTIFY means change notifications are wanted.
	 */
	private static final boolean NO_NOTIFY = true;
	private static final boolean NOTIFY = false;
	private IFormController _ttFormControllerController;
	private FieldChanges _fieldValues;
	private GateFormController _gateFormController;


	/**
	 * Keeps both controllers for use by the listeners; every widget is looked up through
	 * inFormController.
	 */
	public GateFormTransactionPopulator(GateFormController inGateFormController, IFormController inFormController) {
		_ttFormControllerController = inFormController;
		_fieldValues = new FieldChanges();
		_gateFormController = inGateFormController;
	}

	/**
	 * Attaches value listeners to the transaction form widgets for the given subtype; widgets that
	 * are not on the form get none. Most listeners set the changed field as a request attribute,
	 * then run that field's form extension.
	 */
	public void addEventsToTranForms(final TranSubTypeEnum inSubType, boolean inIsOutStage) {
		ICarinaWidget lineIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID);
		if (lineIdWidget != null) {
			lineIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The request attribute is set before the list is re-keyed and before the
					// extension runs, so both see this field as the one that changed.
					setGroovyAttributeInRequestContext(RoadField.TRAN_LINE_ID);
					//Syncing TRAN_EQO_NBR with TRAN_LINE_ID when changed through UI
					ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
					// Not done while the transaction panel is loading, so only changes made after
					// loading re-key the order list.
					if (eqoNbrAndGkeyWidget instanceof ICarinaLovWidget && !_gateFormController.isTranPanelLoading()) {
						_gateFormController.setEqoLovKey((ICarinaLovWidget) eqoNbrAndGkeyWidget, lineIdWidget, inSubType);
					}

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_LINE_ID, inSubType);
				}
			});
		}
		ICarinaWidget lineWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE);
		if (lineWidget != null) {
			lineWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_LINE);
					//Syncing TRAN_EQO_NBR with TRAN_LINE when changed through UI
					ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
					if (eqoNbrAndGkeyWidget instanceof ICarinaLovWidget) {
						_gateFormController.setEqoLovKey((ICarinaLovWidget) eqoNbrAndGkeyWidget, lineWidget, inSubType);
					}

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_LINE, inSubType);
				}
			});
		}
		ICarinaWidget ctrOperatorWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
		if (ctrOperatorWidget != null) {
			ctrOperatorWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_OPERATOR);
					//Syncing TRAN_EQO_NBR with TRAN_CTR_OPERATOR when changed through UI
					ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
					if (eqoNbrAndGkeyWidget instanceof ICarinaLovWidget) {
						_gateFormController.setEqoLovKey((ICarinaLovWidget) eqoNbrAndGkeyWidget, ctrOperatorWidget, inSubType);
					}
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_OPERATOR , inSubType);
					// After an operator change, focus moves to the order field so the order can be
					// picked from the updated list.
					if (eqoNbrAndGkeyWidget!=null)
						eqoNbrAndGkeyWidget.requestFocus();
				}
			});
		}
		ICarinaWidget chsOperatorWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
		if (chsOperatorWidget != null) {
			chsOperatorWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CHS_OPERATOR);
					//Syncing TRAN_EQO_NBR with TRAN_CHS_OPERATOR when changed through UI
					ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
					if (eqoNbrAndGkeyWidget instanceof ICarinaLovWidget) {
						_gateFormController.setEqoLovKey((ICarinaLovWidget) eqoNbrAndGkeyWidget, chsOperatorWidget, inSubType);
					}
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CHS_OPERATOR , inSubType);
				}
			});
		}
		// Before out-stage, ID fields get lookup popups; at out-stage, container and chassis
		// numbers get plain listeners instead.
		if (!inIsOutStage) {
			addCtrIdPopup(_ttFormControllerController, inSubType);
			addChassisIdPopup(_ttFormControllerController, inSubType);
			addChsAccessoryIdPopup(_ttFormControllerController);
			addCtrAccessoryIdPopup(_ttFormControllerController);
		} else {
			addCtrNbrListenerAtOutgate(inSubType);
			addChsNbrListenerAtOutgate(inSubType);
		}

		ICarinaWidget eqTypewidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID);
		if (eqTypewidget != null) {
			eqTypewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_TYPE_ID);
					// Container weights are filled first, then weights from the container type.
					populateWeightsFromContainer();
					populateWeightsFromCtrType((String) eqTypewidget.getValue());

					if (!_gateFormController.isTranPanelLoading()) {
						// Unlike the other order refreshes, a type change asks for notification.
						// It is skipped while the panel loads.
						populateFieldsForOrder(inSubType, NOTIFY);
					}

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_TYPE_ID, inSubType);	
				}
			});
		}

		ICarinaWidget chsTypewidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID);
		if (chsTypewidget != null) {
			chsTypewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The chassis type only refreshes weights; it sets no request attribute and
					// runs no field extension.
					populateWeightsFromChassis();
					populateWeightsFromChsType((String) chsTypewidget.getValue());
				}
			});
		}
		
		final ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
		if (eqoNbrAndGkeyWidget != null) {
			eqoNbrAndGkeyWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// Order choices made while the panel is loading are ignored, including the
					// request attribute and the field extension.
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				    	ValueHolder eqoVao = (ValueHolder) eqoNbrAndGkeyWidget.getValue();
				    	// Clearing the order skips the refill, but the field extension still runs.
				    	if (eqoVao != null) {
				    		populateFieldsForOrder(inSubType, NO_NOTIFY);
				    	}
				    	_gateFormController.executeGateFormFieldExtension(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY , inSubType);
					}
				}
			});
		}
		ICarinaWidget eqoWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR);

		if (eqoWidget != null) {
			eqoWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_EQO_NBR);

						BizRequest req = new BizRequest(getUserContext());
						String bkgNbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
						// The line ID widget may be absent from the form, so the line is read only
						// when the widget exists.
						String bzuid = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null ? ((String) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue()) : null;
						
						// With no line ID on the form, the container operator's business unit ID
						// is used to scope the order lookup.
						if (bzuid == null) {
							Long ctrOperator = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? ((Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue()) : null;
							if (ctrOperator != null) {
								bzuid = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
							}
						}
						
						req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
						req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);
						BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
						ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
						Boolean uniqueBkg = true;
						// Only more than one returned order counts as a duplicate; a null or
						// single-element result keeps the booking unique.
						if (vaos != null && vaos.length > 1) {
							uniqueBkg = false;
						}
						if (!uniqueBkg) {
							List<ValueObject> vaoList = new ArrayList<ValueObject>();
							int i = 0;
							// Only orders whose subtype fits the transaction subtype are kept, so
							// i always equals vaoList.size().
							for (ValueObject vao: vaos) {
								EquipmentOrderSubTypeEnum orderSubType = (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
								if (isValidOrderSubType(inSubType, orderSubType)) {
									vaoList.add(vao);
									i++;
								}
							}
							// Two or more matches open a selection dialog, exactly one is loaded
							// directly, and none leaves the order fields as they are; the field
							// extension still runs in every case.
							if (i > 1) {
								// Creating variform
								VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BOOKING_TABLE");
								vuc.setDestination(DestinationEnum.DIALOG);
								Map argMap = new HashMap();
								argMap.put("duplicateBookingsVaos", vaoList);
								argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
									public void process(Map<String, Object> inData) {
										// The dialog reports the chosen order's key under the same
										// map key used to pass the list in. A null choice leaves
										// the form unchanged.
										Serializable eqoGkey = (Serializable) inData.get("duplicateBookingsVaos");
										if (eqoGkey != null) {
											populateFieldsForOrderByGkey(eqoGkey, NO_NOTIFY);
										}
									}
								});

								try {
									vuc.execute(argMap);
								} catch (Exception e) {
									BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR, null, null, null);
									MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR);
								}
							} else if (i == 1){
								ValueObject vo = vaoList.get(0);
								populateFieldsForOrderByGkey(vo.getEntityPrimaryKey(), NO_NOTIFY);
							}
						} else if (bzuid != null && vaos == null) {
							req = new BizRequest(getUserContext());
							req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
							bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
							ValueObject[] uniqueOrderVaos = (ValueObject[]) bizres.getReturnValue();
							if (uniqueOrderVaos != null && uniqueOrderVaos.length == 1){
								ValueObject vao = uniqueOrderVaos[0];
								if (vao != null) {
									EquipmentOrderSubTypeEnum orderSubType = (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
									if (isValidOrderSubType(inSubType, orderSubType))
										populateFieldsForOrderByGkey(vao.getEntityPrimaryKey(), NO_NOTIFY);
								}
							}
						} else {
							// Reached when the line-scoped lookup returned zero or one order, or
							// when no line could be found; the booking fields are filled from the
							// form as it stands.
							populateFieldsForBkg(inSubType, NO_NOTIFY);
						}
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_EQO_NBR , inSubType);
					} else {
						// While the panel is loading, the booking fields are still filled, but no
						// request attribute is set and no field extension runs.
						populateFieldsForBkg(inSubType, NO_NOTIFY);
					}
				}

			});

		}

		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
		if (widget != null) {
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_NBR_ASSIGNED);

					String ctrId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED).getValue();
					populateFieldsForCtr(ctrId, inSubType);
					populateFieldForCtrAppt(ctrId, inSubType);
					populateValuesForUnit(ctrId, inSubType, NO_NOTIFY);
					// Order fields are refilled from the new container only when no order item has
					// been chosen yet, so an explicit item choice is kept.
					if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM)!= null &&
                            _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue() == null) {
						populateFieldsForOrder(inSubType, NO_NOTIFY);
					}
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_NBR_ASSIGNED , inSubType);
					}
			});

		}

		final ICarinaWidget eqoiWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM);
		if (eqoiWidget != null) {
			eqoiWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_EQO_ITEM);

					Long eqoiGkey = (Long) eqoiWidget.getValue();
					ValueObject eqoiVao = getEqoiVaoByGkey(eqoiGkey);
					populateValuesForEqoi(eqoiVao);
					// The selected order item is shown as the widget tooltip.
					setSelectedValueAsToolTip(eqoiWidget, RoadField.TRAN_EQO_ITEM);
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_EQO_ITEM , inSubType);
				}
			});	
		}

		final ICarinaWidget freightKindWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND);
		final ICarinaWidget weightWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
		// The freight kind listener is added only when the form also shows the gross weight,
		// because it refreshes the tare weight.
		if (freightKindWidget != null && weightWidget != null) {
			freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_FREIGHT_KIND);
					populateTareWeightFromFreightKind();
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_FREIGHT_KIND , inSubType);
				}
			});
		}

		final ICarinaWidget chsNbrAssignedWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED);
		if (chsNbrAssignedWidget != null) {
			chsNbrAssignedWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CHS_NBR_ASSIGNED);

					String chsId = (String) chsNbrAssignedWidget.getValue();
					populateFieldsForChsNbrAssigned(chsId);
					populateAccessoryForChs(chsId, inSubType);
                    _gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CHS_NBR_ASSIGNED , inSubType);
				}
			});
		}

		final ICarinaWidget chsNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		if (chsNbrWidget != null) {
			chsNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CHS_NBR);

					String chsId = (String) chsNbrWidget.getValue();
					// A chassis number change is handled the same way as a change to the assigned
					// chassis number.
					populateFieldsForChsNbrAssigned(chsId);
					populateAccessoryForChs(chsId, inSubType);
                    _gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CHS_NBR , inSubType);
				}
			});
		}

		final ICarinaWidget ctrAccNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR);
		if (ctrAccNbrWidget != null) {
			ctrAccNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_ACC_NBR);
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_ACC_NBR , inSubType);
				}
			});
		}

		final ICarinaWidget chsAccNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
		if (chsAccNbrWidget != null) {
			chsAccNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CHS_ACC_NBR);
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CHS_ACC_NBR , inSubType);
				}
			});
		}

		ICarinaWidget cvWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT);
		if (cvWidget != null) {
			cvWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CARRIER_VISIT);
					populateFieldsForPODs();
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CARRIER_VISIT , inSubType);
				}
			});
		}

		final ICarinaWidget tranAppointmentNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR);
		if (tranAppointmentNbrWidget != null) {
			tranAppointmentNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String value = (String) tranAppointmentNbrWidget.getValue();
					// Only digit strings are looked up as an appointment; any other value,
					// including null, clears the field.
					if (StringUtils.isNumeric(value)) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_APPOINTMENT_NBR);
						populateFieldsForAppt(Long.valueOf(value));
						populateFieldsFromCtrInspection(inSubType);
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_APPOINTMENT_NBR , inSubType);
					} else {
						tranAppointmentNbrWidget.setValue(null);
					}
				}
			});
		}

		ICarinaWidget commodityWdgt = _ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE);
		if(commodityWdgt != null){
			commodityWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The commodity code only refreshes its description; no field extension runs.
					populateCommodityDescription((String) commodityWdgt.getValue());	
				}
			});
		}

		final ICarinaWidget scaleWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
		if (scaleWtWidget != null) {
			scaleWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
					// Each scale weight change recalculates the container gross weight, then
					// passes false to the scale weight polling switch.
					_gateFormController.switchPollingTimerForTransactionScaleWeight(false);
				}

			});
		}

		// A change to any tare weight on the form recalculates the container gross weight.
		final ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
		if (chsTareWtWidget != null) {
			chsTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
				}
			});
		}

		final ICarinaWidget chsAccTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT);
		if (chsAccTareWtWidget != null) {
			chsAccTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
				}
			});
		}

		final ICarinaWidget ctrAccTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT);
		if (ctrAccTareWtWidget != null) {
			ctrAccTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
				}
			});
		}

		final ICarinaWidget trkTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT);
		if (trkTareWtWidget != null) {
			trkTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
				}
			});
		}

		final ICarinaWidget tareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
		if (tareWtWidget != null) {
			tareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// Tare, gross and net weight changes each have their own recalculation, which
					// gets the newly entered value.
					recalcCtrTareWtChange((Double) tareWtWidget.getValue());
				}
			});
		}


		final ICarinaWidget grossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT );
		if (grossWtWidget != null) {
			grossWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWtChange((Double) grossWtWidget.getValue());
				}
			});
		}

		final ICarinaWidget ctrNetWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT);
		if (ctrNetWtWidget != null) {
			ctrNetWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrNetWtChange((Double) ctrNetWtWidget.getValue());
				}
			});
		}

		final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
		if (blWidget != null) {
			blWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_BL);
						Serializable blGkey = (Serializable) blWidget.getValue();
						
						ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
						if (blItemWidget instanceof ICarinaLovWidget && (!_gateFormController.isTranPanelLoading())) {
							// The bill item list is re-keyed to the selected bill, including to a
							// null bill when the bill is cleared.
							ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
							((ICarinaLovWidget)blItemWidget).setLovKey(lovKey);
							((ICarinaLovWidget)blItemWidget).selectSingleChoiceElement();
						}
						
				    	// Bill fields are refilled only for a chosen bill.
				    	if (blGkey != null) {
				    		populateFieldsForBillOfLading(blGkey);
				    	}
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_BL , inSubType);
					}
				}
			});
		}
		
		final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
		if (blItemWidget != null) {
			blItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_BL_ITEM);
						Serializable blGkey = (Serializable) blWidget.getValue();
						Serializable blItemGkey = (Serializable) blItemWidget.getValue();
				    	
				    	// A chosen bill item also sets the direct flag from that item's own direct
				    	// setting.
				    	if (blItemGkey != null) {
				    		populateFieldsForBlItem(blItemGkey);
				    		final Boolean isDirect = (Boolean)
									FrameworkPresentationUtils.getEntityFieldValue("BlItem", blItemGkey, InventoryCargoField.BL_ITEM_IS_DIRECT);
   							setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_IS_DIRECT), isDirect, false);						
				    	}
				    	
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_BL_ITEM , inSubType);
					}
				}
			});
		}
		
		final ICarinaWidget serviceOrderWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
		if (serviceOrderWidget != null) {
			serviceOrderWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_CARGO_SERVICE_ORDER);
						Serializable serviceOrderGkey = (Serializable) serviceOrderWidget.getValue();
						
						ICarinaWidget serviceOrderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						if (serviceOrderItemWidget instanceof ICarinaLovWidget) {
							// The service order item list is re-keyed to the selected service
							// order, including to a null order when it is cleared.
							ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", serviceOrderGkey);
							((ICarinaLovWidget)serviceOrderItemWidget).setLovKey(lovKey);
							((ICarinaLovWidget)serviceOrderItemWidget).selectSingleChoiceElement();
						}
				    	
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CARGO_SERVICE_ORDER , inSubType);
					}
				}
			});
		}
		
		final ICarinaWidget serviceOrderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
		if (serviceOrderItemWidget != null) {
			serviceOrderItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					Serializable serviceOrderItemGkey = (Serializable) serviceOrderItemWidget.getValue();
					populateBillsOfLadingForOrderItem(serviceOrderItemGkey);
				}
			});
		}
		
		final ICarinaWidget unitIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID);
		if (unitIdWidget != null) {
			unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String unitId = (String) unitIdWidget.getValue();
					// A cleared unit ID leaves the cargo fields unchanged.
					if (unitId != null) {
						RoadPresentationUtils.populateFieldsForBblkUnit(_ttFormControllerController, unitId);
						populateCargoServiceOrderForUnit(unitId);
						populateBillsOfLadingForUnit(unitId);
						
						ICarinaWidget blItemQtyWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
						if (blItemQtyWidget != null) {
							// Choosing a unit sets the quantity to 1, which is the only quantity
							// the quantity listener allows while a unit is given.
							blItemQtyWidget.setValue(1.0d);
						}
					}
				}
			});
		}
		
		final ICarinaWidget blItemQuantityWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
		if (blItemQuantityWidget != null) {
			blItemQuantityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The quantity rule is not enforced while the panel is loading.
					if (!_gateFormController.isTranPanelLoading()) {
						Double blItemQty = (Double) blItemQuantityWidget.getValue();
						if (blItemQty != null) {
							boolean isUnitSpecified = false;
							ICarinaWidget tranUnitIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID);
							if (tranUnitIdWidget != null && tranUnitIdWidget.getValue() != null)
								isUnitSpecified = true;
							
							// A cargo transaction that names a unit must have a quantity of
							// exactly 1. For example, entering 3 with a unit ID shows the warning,
							// resets the value to 1 and returns focus to the field.
							if (isUnitSpecified && blItemQty != 1.0d) {
								BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__ERROR_INVALID_QTY_FOR_IDENTIFIED_CARGO, null, null, null);
                				MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__ERROR_INVALID_QTY_FOR_IDENTIFIED_CARGO);
                				blItemQuantityWidget.setValue(1.0d);
                				blItemQuantityWidget.requestFocus();
							}
						}
					}
				}
			});
		}
		
		ICarinaWidget importReleaseNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR);
		if (importReleaseNbrWidget != null) {
			importReleaseNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_IMPORT_RELEASE_NBR);

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_IMPORT_RELEASE_NBR , inSubType);
				}
			});
		}
		ICarinaWidget tranFlexString01Widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_FLEX_STRING01);
		if (tranFlexString01Widget != null) {
			tranFlexString01Widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_FLEX_STRING01);

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_FLEX_STRING01 , inSubType);
				}
			});
		}
		ICarinaWidget tranFlexString02Widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_FLEX_STRING02);
		if (tranFlexString02Widget != null) {
			tranFlexString02Widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_FLEX_STRING02);

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_FLEX_STRING02 , inSubType);
				}
			});
		}
	}

}
