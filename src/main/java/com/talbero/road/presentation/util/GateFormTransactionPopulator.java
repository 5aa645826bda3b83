/*
 * Keeps the gate transaction form consistent while the clerk types. addEventsToTranForms attaches
 * a value listener to each transaction widget the form controller holds; each listener looks up
 * the entered container, chassis, accessory, order, appointment, bill of lading or unit through
 * server requests and writes the results into related widgets. At the in stage the container,
 * chassis and accessory widgets get equipment-id popups; at the out stage the container and
 * chassis widgets first get listeners that record the current operator and then the same popups.
 * Values meant for the server side accumulate in one shared FieldChanges object, which callers
 * read with getFieldValues and reset with clearFieldValues. Scale, tare, gross and net weight
 * widgets recompute one another through a chain of weight listeners.
 */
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
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.RoadConfig;
import com.talbero.framework.portal.CrudOperation;
import org.jetbrains.annotations.NotNull;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.web.RoadGuiMetafield;
import org.jetbrains.annotations.Nullable;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import org.apache.log4j.Logger;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.orders.OrdersField;
import com.talbero.argo.ArgoField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.orders.OrdersBizMetafield;
import java.util.Iterator;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.orders.presentation.OrdersDelegate;

/*
 * Populates the gate transaction form. Form value listeners on the transaction panel widgets
 * make changes to container, chassis, booking, appointment, weight, bill of lading and cargo
 * fields refresh the related fields and run the gate form extensions.
 */
public class GateFormTransactionPopulator {
	/**
	 * NO_NOTIFY is true and NOTIFY is false. The populate methods take them as their
	 * inSuppressNotification argument, which reaches the boolean second argument of
	 * ICarinaWidget.setValue through setWidgetValue and setWidgetValueIfUnset.
	 */
	private static final boolean NO_NOTIFY = true;
	private static final boolean NOTIFY = false;
	/**
	 * Form controller of the transaction panel. Every widget lookup in this class goes through it,
	 * and a null widget means the form does not show that field, which nearly every method
	 * tolerates by skipping the field. dispose sets it to null.
	 */
	private IFormController _ttFormControllerController;
	/**
	 * Shared collection of derived values such as operators, equipment types, weights and the
	 * chosen order. Popups and populate methods add to it while the form changes, and the gate
	 * controller reads it through getFieldValues.
	 */
	private FieldChanges _fieldValues;
	/**
	 * Owning gate form controller. It supplies the panel-loading flag, stage checks, gate id and
	 * inspection-prefill setting, and it runs the field extensions and appends inspection notes.
	 */
	private GateFormController _gateFormController;


	/**
	 * Only stores the two controllers and starts an empty FieldChanges. No listener exists until
	 * addEventsToTranForms is called.
	 */
	public GateFormTransactionPopulator(GateFormController inGateFormController, IFormController inFormController) {
		_ttFormControllerController = inFormController;
		_fieldValues = new FieldChanges();
		_gateFormController = inGateFormController;
	}

	/**
	 * Each listener is added only when the form holds that widget, so the same method serves any
	 * form layout. inSubType is captured by every listener and decides which lookups apply.
	 * inIsOutStage chooses between the in-stage equipment popups and the out-stage operator
	 * listeners. Listeners guarded by isTranPanelLoading skip their lookups while the panel is
	 * being filled from a saved transaction, so loading does not start new server requests.
	 */
	public void addEventsToTranForms(final TranSubTypeEnum inSubType, boolean inIsOutStage) {
		ICarinaWidget lineIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID);
		if (lineIdWidget != null) {
			lineIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// Recorded before any other step. setGroovyAttributeInRequestContext keeps
					// only the first field stored in a request context, so the field where a chain
					// of changes began stays under groovyInvokeField.
					setGroovyAttributeInRequestContext(RoadField.TRAN_LINE_ID);
					//Syncing TRAN_EQO_NBR with TRAN_LINE_ID when changed through UI
					ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
					// The order LOV is rekeyed only when the order widget is an LOV widget and the
					// panel is not loading. Loading a saved transaction therefore leaves the order
					// choices as they are.
					if (eqoNbrAndGkeyWidget instanceof ICarinaLovWidget && !_gateFormController.isTranPanelLoading()) {
						_gateFormController.setEqoLovKey((ICarinaLovWidget) eqoNbrAndGkeyWidget, lineIdWidget, inSubType);
					}

					// The field extension runs after the built-in updates, so it sees the rekeyed
					// order LOV.
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_LINE_ID, inSubType);
				}
			});
		}
		// Same sequence as the line id listener, but this listener has no loading check, so the
		// order LOV is rekeyed from the line widget even while the panel loads.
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
		// A container operator change rekeys the order LOV from the operator widget, runs the
		// extension, and then moves focus to the order widget when the form has one.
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
					if (eqoNbrAndGkeyWidget!=null)
						eqoNbrAndGkeyWidget.requestFocus();
				}
			});
		}
		// A chassis operator change rekeys the order LOV from the chassis operator widget and runs
		// its extension. Unlike the container operator listener, it does not move focus.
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
		// At the in stage every equipment number widget gets a popup listener that resolves the
		// typed id into equipment data. At the out stage the container and chassis numbers get
		// operator-recording listeners; those methods then add the same container and chassis
		// popups.
		if (!inIsOutStage) {
			addCtrIdPopup(_ttFormControllerController, inSubType);
			addChassisIdPopup(_ttFormControllerController, inSubType);
			addChsAccessoryIdPopup(_ttFormControllerController);
			addCtrAccessoryIdPopup(_ttFormControllerController);
		} else {
			addCtrNbrListenerAtOutgate(inSubType);
			addChsNbrListenerAtOutgate(inSubType);
		}

		// A container type change refreshes the weights and, outside panel loading, the order
		// fields before running its extension.
		ICarinaWidget eqTypewidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID);
		if (eqTypewidget != null) {
			eqTypewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_TYPE_ID);
					// The container's own record is applied first and the type defaults second,
					// and both fill only empty widgets. So a container with its own tare of 3900
					// kg keeps 3900 even though its type lists 3800.
					populateWeightsFromContainer();
					populateWeightsFromCtrType((String) eqTypewidget.getValue());

					if (!_gateFormController.isTranPanelLoading()) {
						// NOTIFY passes false as the inSuppressNotification argument, unlike the
						// order listeners below, which pass NO_NOTIFY (true).
						populateFieldsForOrder(inSubType, NOTIFY);
					}

					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_TYPE_ID, inSubType);	
				}
			});
		}

		// Record weights fill an empty tare and safe weight first. populateWeightsFromChsType then
		// replaces any tare that differs from the type's, so for chassis the type tare ends up in
		// the widget while the record's safe weight is kept.
		ICarinaWidget chsTypewidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID);
		if (chsTypewidget != null) {
			chsTypewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					populateWeightsFromChassis();
					populateWeightsFromChsType((String) chsTypewidget.getValue());
				}
			});
		}
		
		// Picking an order from the order LOV populates the order fields with NO_NOTIFY. During
		// panel loading everything is skipped, including the extension.
		final ICarinaWidget eqoNbrAndGkeyWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
		if (eqoNbrAndGkeyWidget != null) {
			eqoNbrAndGkeyWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				    	ValueHolder eqoVao = (ValueHolder) eqoNbrAndGkeyWidget.getValue();
				    	// A cleared selection skips population but still runs the extension.
				    	if (eqoVao != null) {
				    		populateFieldsForOrder(inSubType, NO_NOTIFY);
				    	}
				    	_gateFormController.executeGateFormFieldExtension(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY , inSubType);
					}
				}
			});
		}
		// A typed order number must be resolved to one order before population. Because the server
		// search takes a line, the line id widget is used first and the container operator's
		// business-unit id is the fallback.
		ICarinaWidget eqoWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR);

		if (eqoWidget != null) {
			eqoWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_EQO_NBR);

						BizRequest req = new BizRequest(getUserContext());
						String bkgNbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
						// The line id widget may be absent or empty, so bzuid can stay null; in
						// that case the container operator below supplies the id.
						String bzuid = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null ? ((String) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue()) : null;
						
						if (bzuid == null) {
							Long ctrOperator = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? ((Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue()) : null;
							if (ctrOperator != null) {
								bzuid = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
							}
						}
						
						// The request carries the typed number and the line id, which may still be
						// null.
						req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
						req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);
						BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
						ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
						// Only more than one hit marks the number as not unique. A single hit, an
						// empty array or a null result falls through to the later branches.
						Boolean uniqueBkg = true;
						if (vaos != null && vaos.length > 1) {
							uniqueBkg = false;
						}
						if (!uniqueBkg) {
							// Only orders whose sub type fits the transaction sub type are kept,
							// counted by i. For example, a BOOK and an EDO sharing a number on a
							// DM transaction both stay, while on an RE transaction only the BOOK
							// stays.
							List<ValueObject> vaoList = new ArrayList<ValueObject>();
							int i = 0;
							for (ValueObject vao: vaos) {
								EquipmentOrderSubTypeEnum orderSubType = (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
								if (isValidOrderSubType(inSubType, orderSubType)) {
									vaoList.add(vao);
									i++;
								}
							}
							// Two or more fitting orders open the duplicate booking dialog so the
							// clerk can choose. Exactly one is populated directly, and none leaves
							// the form unchanged apart from the extension.
							if (i > 1) {
								// Creating variform
								VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BOOKING_TABLE");
								vuc.setDestination(DestinationEnum.DIALOG);
								Map argMap = new HashMap();
								argMap.put("duplicateBookingsVaos", vaoList);
								// The dialog calls back with a map whose duplicateBookingsVaos
								// entry is read as the chosen order's gkey. That gkey is populated
								// with NO_NOTIFY, and a null entry does nothing.
								argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
									public void process(Map<String, Object> inData) {
										Serializable eqoGkey = (Serializable) inData.get("duplicateBookingsVaos");
										if (eqoGkey != null) {
											populateFieldsForOrderByGkey(eqoGkey, NO_NOTIFY);
										}
									}
								});

								// Any exception while opening the dialog is shown to the clerk as
								// the duplicate-booking warning instead of leaving the listener.
								try {
									vuc.execute(argMap);
								} catch (Exception e) {
									BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR, null, null, null);
									MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR);
								}
							} else if (i == 1){
								// The single fitting order is populated by its primary key, which
								// also records it as TRAN_EQO in the field changes.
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
							// Zero or one match, or no line known: falls back to
							// populateFieldsForBkg, which reads the number and line from the
							// widgets and asks the auto-populate API.
							populateFieldsForBkg(inSubType, NO_NOTIFY);
						}
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_EQO_NBR , inSubType);
					} else {
						// While the panel loads, only the widget-based booking lookup runs and no
						// extension fires.
						populateFieldsForBkg(inSubType, NO_NOTIFY);
					}
				}

			});

		}

		// The assigned container number refreshes container fields, appointment discovery and unit
		// fields. Order fields follow only when no order item is chosen yet.
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
		if (widget != null) {
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_NBR_ASSIGNED);

					String ctrId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED).getValue();
					populateFieldsForCtr(ctrId, inSubType);
					populateFieldForCtrAppt(ctrId, inSubType);
					// Unit values are written with NO_NOTIFY as the overwrite flag (true), so
					// values the unit carries replace what is on the form.
					populateValuesForUnit(ctrId, inSubType, NO_NOTIFY);
					// Order population runs only when the order item widget exists and is still
					// empty, so it does not run once an item has been picked.
					if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM)!= null &&
                            _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue() == null) {
						populateFieldsForOrder(inSubType, NO_NOTIFY);
					}
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_NBR_ASSIGNED , inSubType);
					}
			});

		}

		// Choosing an order item fetches it by gkey and copies its gross weight, reefer,
		// commodity, grade, material, condition, accessory type, hazard and OOG values. The
		// displayed text then becomes the widget's tooltip.
		final ICarinaWidget eqoiWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM);
		if (eqoiWidget != null) {
			eqoiWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_EQO_ITEM);

					Long eqoiGkey = (Long) eqoiWidget.getValue();
					ValueObject eqoiVao = getEqoiVaoByGkey(eqoiGkey);
					populateValuesForEqoi(eqoiVao);
					setSelectedValueAsToolTip(eqoiWidget, RoadField.TRAN_EQO_ITEM);
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_EQO_ITEM , inSubType);
				}
			});	
		}

		// The listener is registered only when the gross weight widget also exists, because for
		// freight kind MTY populateTareWeightFromFreightKind writes into gross weight without
		// checking that widget.
		final ICarinaWidget freightKindWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND);
		final ICarinaWidget weightWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
		if (freightKindWidget != null && weightWidget != null) {
			freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_FREIGHT_KIND);
					populateTareWeightFromFreightKind();
					_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_FREIGHT_KIND , inSubType);
				}
			});
		}

		// The assigned chassis number sets chassis type and operator from the chassis record, then
		// the chassis accessory number from the chassis details.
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

		// The chassis number runs the same two lookups as the assigned chassis number. The chassis
		// popup can add its own listener to this widget as well.
		final ICarinaWidget chsNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		if (chsNbrWidget != null) {
			chsNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					setGroovyAttributeInRequestContext(RoadField.TRAN_CHS_NBR);

					String chsId = (String) chsNbrWidget.getValue();
					populateFieldsForChsNbrAssigned(chsId);
					populateAccessoryForChs(chsId, inSubType);
                    _gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CHS_NBR , inSubType);
				}
			});
		}

		// The accessory number widgets only record their field and run extensions; the equipment
		// lookups for them live in the accessory popups.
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

		// A carrier visit change rekeys the first discharge point LOV to that visit's itinerary.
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

		// Appointment numbers must pass StringUtils.isNumeric. A value such as A12, or null, is
		// cleared from the widget and nothing is looked up.
		final ICarinaWidget tranAppointmentNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR);
		if (tranAppointmentNbrWidget != null) {
			tranAppointmentNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String value = (String) tranAppointmentNbrWidget.getValue();
					if (StringUtils.isNumeric(value)) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_APPOINTMENT_NBR);
						// Appointment fields are loaded before the inspection lookup, so the
						// container number the appointment filled in is the one whose inspection
						// is read.
						populateFieldsForAppt(Long.valueOf(value));
						populateFieldsFromCtrInspection(inSubType);
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_APPOINTMENT_NBR , inSubType);
					} else {
						tranAppointmentNbrWidget.setValue(null);
					}
				}
			});
		}

		// A commodity code change keeps the description in step. A cleared code clears the
		// description.
		ICarinaWidget commodityWdgt = _ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE);
		if(commodityWdgt != null){
			commodityWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					populateCommodityDescription((String) commodityWdgt.getValue());	
				}
			});
		}

		// A new scale reading recomputes container gross weight and then passes false to
		// switchPollingTimerForTransactionScaleWeight.
		final ICarinaWidget scaleWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
		if (scaleWtWidget != null) {
			scaleWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWt();
					_gateFormController.switchPollingTimerForTransactionScaleWeight(false);
				}

			});
		}

		// Chassis tare is one of the tares subtracted from the scale weight, so a change
		// recomputes gross weight. The next three listeners do the same for chassis accessory,
		// container accessory and truck tare.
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

		// A container tare change recomputes net weight from the current gross weight.
		final ICarinaWidget tareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
		if (tareWtWidget != null) {
			tareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrTareWtChange((Double) tareWtWidget.getValue());
				}
			});
		}


		// A gross weight change recomputes net weight. recalcCtrGrossWt writes this widget and
		// also fires onChange on it.
		final ICarinaWidget grossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT );
		if (grossWtWidget != null) {
			grossWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrGrossWtChange((Double) grossWtWidget.getValue());
				}
			});
		}

		// A net weight change recomputes gross weight as net plus tare.
		final ICarinaWidget ctrNetWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT);
		if (ctrNetWtWidget != null) {
			ctrNetWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					recalcCtrNetWtChange((Double) ctrNetWtWidget.getValue());
				}
			});
		}

		// A bill of lading change rekeys the BL item LOV to that bill, calls
		// selectSingleChoiceElement on it, and copies the bill's flex fields. All of this is
		// skipped while the panel loads.
		final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
		if (blWidget != null) {
			blWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_BL);
						Serializable blGkey = (Serializable) blWidget.getValue();
						
						ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
						if (blItemWidget instanceof ICarinaLovWidget && (!_gateFormController.isTranPanelLoading())) {
							ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
							((ICarinaLovWidget)blItemWidget).setLovKey(lovKey);
							((ICarinaLovWidget)blItemWidget).selectSingleChoiceElement();
						}
						
				    	if (blGkey != null) {
				    		populateFieldsForBillOfLading(blGkey);
				    	}
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_BL , inSubType);
					}
				}
			});
		}
		
		// A BL item change copies its flex fields and its direct flag into the transaction. A
		// cleared item only runs the extension.
		final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
		if (blItemWidget != null) {
			blItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_BL_ITEM);
						// blGkey is read from the bill widget captured above, which must exist for
						// this line to run.
						Serializable blGkey = (Serializable) blWidget.getValue();
						Serializable blItemGkey = (Serializable) blItemWidget.getValue();
				    	
				    	if (blItemGkey != null) {
				    		populateFieldsForBlItem(blItemGkey);
				    		final Boolean isDirect = (Boolean)
									FrameworkPresentationUtils.getEntityFieldValue("BlItem", blItemGkey, InventoryCargoField.BL_ITEM_IS_DIRECT);
   							// The direct flag is read from the BlItem entity and written with
   							// false as setValue's second argument.
   							setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_IS_DIRECT), isDirect, false);						
				    	}
				    	
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_BL_ITEM , inSubType);
					}
				}
			});
		}
		
		// A service order change rekeys the service order item LOV to that order and calls
		// selectSingleChoiceElement on it.
		final ICarinaWidget serviceOrderWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
		if (serviceOrderWidget != null) {
			serviceOrderWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						setGroovyAttributeInRequestContext(RoadField.TRAN_CARGO_SERVICE_ORDER);
						Serializable serviceOrderGkey = (Serializable) serviceOrderWidget.getValue();
						
						ICarinaWidget serviceOrderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						if (serviceOrderItemWidget instanceof ICarinaLovWidget) {
							ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", serviceOrderGkey);
							((ICarinaLovWidget)serviceOrderItemWidget).setLovKey(lovKey);
							((ICarinaLovWidget)serviceOrderItemWidget).selectSingleChoiceElement();
						}
				    	
				    	_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CARGO_SERVICE_ORDER , inSubType);
					}
				}
			});
		}
		
		// Choosing a service order item fills bill of lading and BL item from it. This listener
		// has no loading check.
		final ICarinaWidget serviceOrderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
		if (serviceOrderItemWidget != null) {
			serviceOrderItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					Serializable serviceOrderItemGkey = (Serializable) serviceOrderItemWidget.getValue();
					populateBillsOfLadingForOrderItem(serviceOrderItemGkey);
				}
			});
		}
		
		// An entered unit id fills the bulk unit fields, service order and bill of lading. The
		// quantity is set to 1.0 because an identified unit must have quantity 1, as the quantity
		// listener below enforces.
		final ICarinaWidget unitIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID);
		if (unitIdWidget != null) {
			unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					String unitId = (String) unitIdWidget.getValue();
					if (unitId != null) {
						RoadPresentationUtils.populateFieldsForBblkUnit(_ttFormControllerController, unitId);
						populateCargoServiceOrderForUnit(unitId);
						populateBillsOfLadingForUnit(unitId);
						
						ICarinaWidget blItemQtyWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
						if (blItemQtyWidget != null) {
							blItemQtyWidget.setValue(1.0d);
						}
					}
				}
			});
		}
		
		// With a unit id on the form, any quantity other than 1.0, for example 3.0, shows the
		// identified-cargo warning, resets the quantity to 1.0 and returns focus to the quantity
		// widget.
		final ICarinaWidget blItemQuantityWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
		if (blItemQuantityWidget != null) {
			blItemQuantityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					if (!_gateFormController.isTranPanelLoading()) {
						Double blItemQty = (Double) blItemQuantityWidget.getValue();
						if (blItemQty != null) {
							boolean isUnitSpecified = false;
							ICarinaWidget tranUnitIdWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID);
							if (tranUnitIdWidget != null && tranUnitIdWidget.getValue() != null)
								isUnitSpecified = true;
							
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
		
		// Import release number and the two flex strings only record their field and run
		// extensions.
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

	/**
	 * Adds container popup with its fields to the form controller.
	 */
	private void addCtrIdPopup(final IFormController inFormController, final TranSubTypeEnum inSubType) {


		// Attaches an equipment-id listener for containers. When the id resolves,
		// populateAdditionalFields spreads the equipment data over the form, and
		// populateWidgetValues fills the popup's own type and operator widgets from the saved
		// transaction values.
		ICarinaWidget widget = inFormController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.CONTAINER, true, true) {

					/**
					 * {@inheritDoc}
					 */
					public void populateAdditionalFields(ValueHolder inEquipmentValues) {
						// The typed number is read from the container widget; the equipment values
						// only supply operator, owner, type and weights.
						String ctrNbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();

						// An operator already entered on the form is kept.
						Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
						// Nulling the operator gkey when the form already has an operator makes
						// populateFieldsForCtr skip its operator and line id lookup entirely.
						ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						if(widget != null && widget.getValue() != null){
							eqOprGkey = null;
						}
						String eqOwnerId = (String) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID);
						Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
						Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
						Double safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
						// A tare or safe weight that is null or 0 on the equipment falls back to
						// its type's value. For example, an equipment tare of 0 with a type tare
						// of 3800 gives 3800.
						if(tareWt == null || tareWt == 0){
							tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
						}
						if(safeWt == null || safeWt == 0){
							safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
						}
						// Recorded only after the equipment data is read, so the container number
						// is the field kept in the request context if nothing earlier claimed it.
						setGroovyAttributeInRequestContext(RoadField.TRAN_CTR_NBR);
						// Call order: container fields (type, inspection, unit, weights, operator,
						// owner, order), then appointment discovery, order fields if no item is
						// set, unit values again with overwrite, container and chassis inspection,
						// and finally the extension.
						populateFieldsForCtr(ctrNbr, eqOprGkey, eqTypeGkey, tareWt, safeWt, eqOwnerId, inSubType);
						populateFieldForCtrAppt(ctrNbr, inSubType);
						// Populate order fields only when no order item is set yet.
						if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue() == null)
						{
							// false is passed as the suppression argument, unlike the
							// assigned-number listener, which passes NO_NOTIFY.
							populateFieldsForOrder(inSubType, false);
						}
						// The second unit pass overwrites, so fields the unit carries hold the
						// unit's values even where order population wrote something else.
						GateFormTransactionPopulator.this.populateValuesForUnit((String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR)), inSubType, true);
						populateFieldsFromCtrInspection(inSubType);
						populateFieldsFromChsInspection(inSubType);
						_gateFormController.executeGateFormFieldExtension(RoadField.TRAN_CTR_NBR, inSubType);
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
						// The popup's type and operator widgets are prefilled from the saved
						// transaction values under TRUCK_TRAN_FIELD_VALUE.
						setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CTR_TYPE_ID, RoadField.TRAN_CTR_OPERATOR);
					}
				});
		}
	}

	/**
	 * Prefers the assigned container number and falls back to the entered number. Returns null
	 * when neither widget exists or holds a value.
	 */
	private String getCtrNbrFromWidget(){
		String ctrNbrRequested = (String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED));
		return ctrNbrRequested != null ? ctrNbrRequested : (String)getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR));
	}
	
	/**
	 * False once the gate controller has been disposed, and false when the gate is not at the in
	 * stage.
	 */
	private boolean isInStage(){
		return _gateFormController != null && _gateFormController.isInStage() ;
	}
	

	/**
	 * Adds chassis popup with its fields to the form controller.
	 */
	private void addChassisIdPopup(IFormController inFormController, TranSubTypeEnum inSubType) {
		// Builds one chassis equipment-id listener. With DEFAULT_CHS_IS_OWNERS off it is attached
		// to the chassis number right away. In either case the own-chassis checkbox removes the
		// listener when checked and attaches it otherwise, so the number is resolved as equipment
		// only for chassis not flagged as the trucker's own.
		final ICarinaWidget chsNbrWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_NBR);
		final boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(FrameworkPresentationUtils.getUserContext());
		if (chsNbrWidget != null) {
			final EquipmentIdListener equipIdListener = new EquipmentIdListener(EquipClassEnum.CHASSIS, true, true) {

				/**
				 * {@inheritDoc}
				 */
				public void populateAdditionalFields(ValueHolder inEquipmentValues) {
					// The type gkey falls back to the chassis-specific type field when the
					// equipment type is missing.
					Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					Long eqOwnerGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
					if(eqTypeGkey == null) {
						eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.CHS_EQ_TYPE);
					}
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					Double safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);

					// A null or zero tare or safe weight falls back to the type's weight, as for
					// containers.
					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					if(safeWt == null || safeWt == 0){
						safeWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					}
					// Chassis fields come first, then the chassis inspection. Gross weight is
					// recomputed last because the chassis tare just written is part of the scale
					// formula.
					populateFieldsForChs(eqOprGkey, eqTypeGkey, tareWt, safeWt, inSubType,eqOwnerGkey);
					populateFieldsFromChsInspection(inSubType);
					recalcCtrGrossWt();
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
					// The chassis popup's type and operator widgets are prefilled from the saved
					// transaction values.
					GateFormTransactionPopulator.this.setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CHS_TYPE_ID, RoadField.TRAN_CHS_OPERATOR);
				}
			};

			// defaultChsIsOwners is autoboxed, so Boolean.FALSE.equals holds exactly when the
			// config is off.
			if(Boolean.FALSE.equals(defaultChsIsOwners)) {
				chsNbrWidget.addFormValueListener(equipIdListener);
			}
			ICarinaWidget ownChsWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
			if(ownChsWidget != null) {
				// The checkbox is checked before its listener is added, so this default does not
				// remove or add the equipment listener. With the config on, the chassis number
				// therefore starts without it.
				if(defaultChsIsOwners && _gateFormController.isInStage()) {
					ownChsWidget.setValue(Boolean.valueOf(defaultChsIsOwners));
				}
				ownChsWidget.addFormValueListener( new AbstractCarinaFormValueListener() {
					/**
					 * {@inheritDoc}
					 */
					protected void safeValueChanged(CarinaFormValueEvent inEvent) {
						Boolean isOwnEquipment = (Boolean)ownChsWidget.getValue();

						// A checked box removes the equipment listener. An unchecked or null value
						// attaches it again. The listener is told the current flag in every case,
						// null included.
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

	/**
	 * Attaches an accessory equipment-id listener to the chassis accessory number. Resolved data
	 * fills accessory type, owner id, owner, operator and tare, records type and owner id in the
	 * field changes, and recomputes gross weight because accessory tare is part of it.
	 */
	private void addChsAccessoryIdPopup(IFormController inFormController) {
		ICarinaWidget widget = inFormController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
		if (widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				/**
				 * {@inheritDoc}
				 */
				public void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					if (eqTypeGkey != null) {
						// The type gkey is shown as the type id, written with true as setValue's
						// second argument and recorded under TRAN_CHS_ACC_TYPE_ID.
						String eqtypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_TYPE_ID, eqtypeId);
					}
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					if (eqOperatorGkey != null) {
						// The owner id shown is the operator's business-unit id, and the owner and
						// operator widgets both receive the operator gkey.
						String ownerId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER), eqOperatorGkey);
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_OPERATOR), eqOperatorGkey);
					}
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					// A null or zero accessory tare falls back to the type tare. The result is
					// written even when it is null.
					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), tareWt);
					recalcCtrGrossWt();

				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void populateWidgetValues(ICarinaWidget inEqTypeWidget, ICarinaWidget inEqOperatorWidget) {
					// Prefills the accessory popup's type and operator widgets from the saved
					// transaction values.
					GateFormTransactionPopulator.this.setValuesToDoubleBlindPopup(inEqTypeWidget, inEqOperatorWidget, RoadField.TRAN_CHS_ACC_TYPE_ID, RoadField.TRAN_CHS_ACC_OPERATOR);
				}
			});
		}

	}

	/**
	 * Adds container accessory popup with its fields to the form controller.
	 */
	private void addCtrAccessoryIdPopup(IFormController inFormController) {
		// Container accessory counterpart of the chassis accessory popup. The type is recorded
		// under T_TRAN_CTR_ACC_TYPE_ID, and the operator is written with true as setValue's second
		// argument.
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
					// A null or zero accessory tare falls back to the type tare before gross
					// weight is recomputed.
					if(tareWt == null || tareWt == 0){
						tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					}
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
		// TRUCK_TRAN_FIELD_VALUE is a form attribute mapping metafields to saved transaction
		// values. Without it the popup widgets are left alone; a missing key writes null. Both
		// writes pass true as setValue's second argument.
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

	/**
	 * At the out stage the container number first gets a listener that records the container's
	 * equipment operator in the field changes without touching any widget, and then the same
	 * container popup as at the in stage.
	 */
	private void addCtrNbrListenerAtOutgate(final TranSubTypeEnum inSubType) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (widget != null) {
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

	/**
	 * Chassis counterpart: records the chassis equipment operator in the field changes, then adds
	 * the chassis popup.
	 */
	private void addChsNbrListenerAtOutgate(final TranSubTypeEnum inSubType) {
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		if (widget != null) {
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

	/**
	 * Net = gross − tare, written only when a tare is known and gross is not below it. Gross 25000
	 * with tare 2200 gives net 22800; gross 2000 with tare 2200 leaves net unchanged.
	 */
	private void recalcCtrGrossWtChange(Double inNewCtrGrossWt) {
		if (inNewCtrGrossWt != null) {
			ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double) ctrTareWtWidget.getValue();
				double ctrGrossWt = inNewCtrGrossWt.doubleValue();
				if (ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt - ctrTareWt), true);

				}
			}
		}

	}

	/**
	 * Same net formula, triggered by a tare change. Tare 2300 against gross 25000 gives net 22700;
	 * a tare above gross leaves net unchanged.
	 */
	private void recalcCtrTareWtChange(Double inNewCtrTareWt) {
		if (inNewCtrTareWt != null) {
			ICarinaWidget ctrGrossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
			if (ctrGrossWtWidget != null && ctrGrossWtWidget.getValue() != null) {
				double ctrGrossWt = (Double) ctrGrossWtWidget.getValue();
				double ctrTareWt = inNewCtrTareWt.doubleValue();
				if (ctrGrossWt >= ctrTareWt) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT), new Double(ctrGrossWt - ctrTareWt), true);

				}
			}

		}

	}

	/**
	 * Gross = net + tare, with no range check. Net 22800 and tare 2200 give gross 25000; nothing
	 * happens when no tare is known.
	 */
	private void recalcCtrNetWtChange(Double inNewCtrNetWt) {
		if (inNewCtrNetWt != null) {
			ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double) ctrTareWtWidget.getValue();
				double ctrNetWt = inNewCtrNetWt.doubleValue();
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), new Double(ctrNetWt + ctrTareWt), true);
			}
		}

	}

  /**
   * Recomputes the container gross weight as the scale weight minus all known tare weights.
   */
  private void recalcCtrGrossWt() {
    // Nothing happens without a scale reading or a gross widget. Each missing tare counts as 0, so
    // a scale of 30000 minus truck 8000, chassis 3000, container accessory 500 and no chassis
    // accessory gives a gross of 18500.
    ICarinaWidget scaleWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
    ICarinaWidget grossWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    if (scaleWtWidget == null || scaleWtWidget.getValue() == null || grossWtWidget == null) {
      return;
    }
    double scaleWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_SCALE_WEIGHT), 0.0);
    double trkTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT), 0.0);
    double chsTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), 0.0);
    double ctrAccTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), 0.0);
    double chsAccTareWt = defaultIfNull(
        _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), 0.0);

    double grossWt = scaleWt - (trkTareWt + chsTareWt + ctrAccTareWt + chsAccTareWt);
    // Written with the one-argument setValue, after which onChange is fired on the gross widget
    // explicitly.
    grossWtWidget.setValue(new Double(grossWt));
    grossWtWidget.fireEvent("onChange");
  }

  /**
   * Reads a widget's value as a Double and returns the default when the widget is missing or its
   * value is null.
   */
  private double defaultIfNull(ICarinaWidget inWidget, double inDefault) {
    double result = inDefault;
    if (inWidget != null) {
      Double value = (Double) inWidget.getValue();
      if (value != null) {
        result = value.doubleValue();
      }
    }
    return result;
  }

  /**
   * Fetches the bill's 30 flex fields from the BillOfLading entity by gkey and copies them. A bill
   * that cannot be read leaves the form as it is.
   */
  private void populateFieldsForBillOfLading(@NotNull Serializable inBlGkey) {
    ValueObject blVao = FrameworkPresentationUtils.getEntityFieldValues(
        "BillOfLading", inBlGkey, getBlFields(), true);
    if (blVao != null) {
      populateFlexFieldsFromBlVao(blVao);
    }
  }

  /**
   * Same as the bill version, for the 30 BL item flex fields.
   */
  private void populateFieldsForBlItem(@NotNull Serializable inBlItemGkey) {
    ValueObject blItemVao = FrameworkPresentationUtils.getEntityFieldValues(
        "BlItem", inBlItemGkey, getBlItemFields(), true);
    if (blItemVao != null) {
      populateFlexFieldsFromBlItemVao(blItemVao);
    }
  }

  /**
   * Copies all 30 bill flex fields (10 strings, 10 doubles, 5 dates, 5 longs) with false as the
   * suppression argument, nulls included, so fields the bill lacks are cleared. Absent widgets are
   * skipped.
   */
  public void populateFlexFieldsFromBlVao(ValueObject inBlVao) {
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING06),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING07),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING08),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING09),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_STRING10),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_STRING10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE06),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE07),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE08),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE09),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DOUBLE10),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DOUBLE10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_DATE05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_DATE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG01),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG02),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG03),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG04),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BL_FLEX_LONG05),
        inBlVao.getFieldValue(InventoryCargoField.BL_FLEX_LONG05), false);
  }

  /**
   * BL item counterpart: copies the 30 item flex fields, nulls included, into their transaction
   * widgets.
   */
  public void populateFlexFieldsFromBlItemVao(ValueObject inBlItemVao) {
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING06),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING07),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING08),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING09),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_STRING10),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_STRING10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE06),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE06), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE07),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE07), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE08),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE08), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE09),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE09), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DOUBLE10),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DOUBLE10), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_DATE05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_DATE05), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG01),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG01), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG02),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG02), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG03),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG03), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG04),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG04), false);
    setWidgetValue(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_BLITEM_FLEX_LONG05),
        inBlItemVao.getFieldValue(InventoryCargoField.BLITEM_FLEX_LONG05), false);
  }

  /**
   * Loads appointment details through rodFindApptDetails and applies the GateAppointment entry. A
   * null number or a response without that entry does nothing.
   */
  private void populateFieldsForAppt(Long inApptNbr) {
    if (inApptNbr == null) {
      return;
    }
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
    CrudOperation crud = new CrudOperation(
        null,
        5,
        "GateAppointment",
        null,
        null);
    req.addCrudOperation(crud);
    // The request carries the appointment number and a crud operation for GateAppointment; the
    // answer is read by that entity name.
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindApptDetails");

    if (response != null && response.getValueObject("GateAppointment") != null) {
      populateFieldsFromApptResponse(response.getValueObject("GateAppointment"));
    }
  }

	/**
	 * Mostly fills only empty widgets, so values the clerk already typed survive. The exceptions
	 * are the line id when the appointment has an order, the x-ray and hazard flags, which are
	 * always overwritten, and unit values, which are applied with overwrite. Order of work: scalar
	 * fields, chassis weights, line, parties, flex fields, unit and inspection data, order
	 * discovery, then bill of lading and cargo fields.
	 */
	public void populateFieldsFromApptResponse(ValueObject inApptVao) {
		if (inApptVao == null) {
			return;
		}
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR),
						String.valueOf(inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR)));
		// Sets the order LOV value and order number only when no order is selected yet, passing
		// false to setValue.
		setEqoWidgetIfUnset((Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER), false);

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND));

		// The appointment's container id fills both the entered and the assigned container number.
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS),
										inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4));

		// The appointment's line operator fills both the container and the chassis operator.
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE));

		// After the chassis number may have been filled above, any still-empty chassis tare or
		// safe weight is taken from the chassis record.
		ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
		ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);

		if ((chsTareWtWidget != null && chsTareWtWidget.getValue() == null)
						|| (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null)) {
			populateWeightsFromChassis();
		}

		Serializable lineGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
		Serializable bkg = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER);
		boolean bkgIsPresent = (bkg != null);
		// The line gkey is turned into its business-unit id because the line id widget holds the
		// id text.
		if (lineGkey != null) {
			String lineId;
			lineId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", lineGkey,
							ArgoRefField.BZU_ID);

			// with a booking the appointment's line replaces any line already entered
			if (bkgIsPresent) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
			} else {
				setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
								lineId);
			}
		}

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR));

		// Always overwritten, null included, unlike the surrounding fields.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_XRAY_REQUIRED),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POL));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_NOTES));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_CATEGORY));

		// Shipper, consignee and import delivery order arrive as gkeys and are shown by their ids,
		// each filling only an empty widget.
		Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
		if (shipperGkey != null) {
			String shipperId;
			shipperId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", shipperGkey,
							ArgoRefField.BZU_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), shipperId);
		}

		Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
		if (consigneeGkey != null) {
			String consigneeId;
			consigneeId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", consigneeGkey,
							ArgoRefField.BZU_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), consigneeId);
		}

		Serializable idoGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER);
		if (idoGkey != null) {
			String idoId;
			idoId = (String) FrameworkPresentationUtils.getEntityFieldValue("ImportDeliveryOrder", idoGkey,
							InventoryField.IDO_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_IDO_ID), idoId);
		}

		// Boolean.FALSE makes the flex copy fill only empty widgets.
		populateApptFlexFields(inApptVao, Boolean.FALSE);

		// The appointment's trucker-facing type is mapped to the internal sub type, so unit,
		// inspection and order lookups follow the same sub-type rules as typed entries.
		TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
		TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
		// The container number comes from the widgets just filled, preferring the assigned number.
		// Unit values are applied with overwrite.
		populateValuesForUnit(getCtrNbrFromWidget(), tranType, true);
		// Inspection data is copied only when the gate controller allows prepopulating from
		// inspection.
		if (_gateFormController.isPrepopulateInspectionAllowed()) {
			populateFieldsFromCtrInspection(tranType);
			populateFieldsFromChsInspection(tranType);
		}

		// Order discovery by container sets an order only when none is selected, so an order taken
		// from the appointment above is kept.
		populateOrderForCtrNbr(getCtrNbrFromWidget(), tranType);

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BL));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BL_ITEM));

		// The unit gkey is shown as its unit id.
		Serializable tranUnitGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT);
		if (tranUnitGkey != null) {
			String tranUnitId;
			tranUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue("Unit", tranUnitGkey,
							UnitField.UNIT_ID);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_ID), tranUnitId);
		}

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM_QTY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_QTY));

		// The hazard flag is always overwritten, null included.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_HAZARD),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_HAZ));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_TOTAL_VOLUME_CM3),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_TOTAL_VOLUME_CM3));

		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_COMMODITY));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_PACKAGE_TYPE),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_PACKAGE_TYPE));
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_BLITEM_BULK_UNIT_ENUM),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM));
	}

	// Copies the unit and UFV flex fields of the appointment into the form
	@SuppressWarnings("unchecked")
	private void populateApptFlexFields(ValueObject inApptVao, boolean inOverwrite) {
		// The only caller passes false, so each widget is filled only when empty. The copy covers
		// 15 unit flex strings, 10 UFV flex strings and 2 UFV flex dates.
		if (inApptVao == null) {
			return;
		}

		// Set Unit Flex fields
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING03),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING04),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING05),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING06),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING07),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING08),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING09),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING10),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING11),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING12),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING13),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING14),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING15),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING15), inOverwrite);

		// Set Ufv Flex fields
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING03),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING04),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING05),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING06),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING07),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING08),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING09),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING10),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE01),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE02),
						inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE02), inOverwrite);

	}

	/**
	 * Populates release document specific fields.
	 */
	public void populateReleaseDocumentFields(ReleaseDocumentTypeEnum inReleaseDocumentType,
											  String inReleaseNbr,
											  TranSubTypeEnum inTranSubType) {

		// Bills of lading and groups fill the import release number. Bookings fill the export
		// release number and also look the booking up. Any other document type changes nothing.
		if (ReleaseDocumentTypeEnum.BL.equals(inReleaseDocumentType) || ReleaseDocumentTypeEnum.GROUP.equals(inReleaseDocumentType)) {
			populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, inReleaseNbr);
		} else if (ReleaseDocumentTypeEnum.BOOK.equals(inReleaseDocumentType)) {
			populateFieldIfPresent(RoadField.TRAN_EXPORT_RELEASE_NBR, inReleaseNbr);
			Serializable lineGkey = null;
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TRAN_EQO.getFieldId(), inReleaseNbr);

			ICarinaWidget lineWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE);
			if (lineWidget != null) {
				lineGkey = (Serializable) lineWidget.getValue();
			}

			// Without a line on the form the booking is searched by number alone; with one it is
			// searched by number and line.
			if (lineGkey == null) {
				req.setParameter("autoApiToCall", "findByBkgNbr");
			} else {
				req.setParameter(RoadField.TRAN_LINE.getFieldId(), lineGkey);
				req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
			}

			CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
			req.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
			ValueObject bkgVao = response.getValueObject("Booking");
			ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");

			// A booking takes precedence over a delivery order. Either one sets the order LOV only
			// if it is empty, fills the order fields with false as the suppression argument, and
			// rekeys the order item LOV.
			if (bkgVao != null) {
				Serializable eqoGkey = (Serializable) bkgVao.getFieldValue(InventoryField.EQBO_GKEY);
				String eqoNbr = (String) bkgVao.getFieldValue(InventoryField.EQBO_NBR);
				setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);

				populateValuesFromBkgVao(bkgVao, false);
				setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));

			} else if (edoVao != null) {
				Serializable eqoGkey = (Serializable) edoVao.getFieldValue(InventoryField.EQBO_GKEY);
				String eqoNbr = (String) edoVao.getFieldValue(InventoryField.EQBO_NBR);
				setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);

				populateValuesFromEdoVao(edoVao, false);
				setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
			}

		}
	}

	/**
	 * Populates the field with given value, if it is present(displayed) on form.
	 */
	public void populateFieldIfPresent(MetafieldId inFieldId, String inValue) {
		// Overwrites unconditionally, null included. Forms without the widget are skipped.
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(inFieldId);
		if (widget != null) {
			widget.setValue(inValue);
		}
	}


	/**
	 * Populates the bill of lading widget with given value, if it is present(displayed) on form.
	 */
	public void populateBillOfLadingWidget(Serializable inValue) {
		// Takes any serializable key. populateValuesForUnit passes the unit's active UFV gkey.
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
		if (widget == null) {
			return;
		}
		widget.setValue(inValue);
	}

	/**
	 * Populates the field with given value, if it is present(displayed) on form.
	 */
	public void populateFieldIfPresent(MetafieldId inFieldId, ValueObject inValue) {
		// Same as the string overload but sets a value object.
		ICarinaWidget widget = _ttFormControllerController.getFormWidget(inFieldId);
		if (widget != null) {
			widget.setValue(inValue);
		}
	}

	/**
	 * Populates fields of the form with the truck details
	 */
	void populateValuesFromTruck(ValueObject inTruck) {
		// Copies truck tare and safe weights, overwriting. The truck value object must not be
		// null.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_TARE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_TARE_WEIGHT));
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_SAFE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_SAFE_WEIGHT));

	}

	/**
	 * Populates the order fields for Default Move transactions, if the order widget is declared on the form.
	 */
	private void populateFieldsForDM(TranSubTypeEnum inSubTypeEnum) {
		// Only DM transactions on forms that have the order LOV widget populate their order
		// fields, with false as the suppression argument.
		if (inSubTypeEnum.equals(TranSubTypeEnum.DM) && _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
			populateFieldsForOrder(inSubTypeEnum, false);
		}
	}


	/**
	 * This method is called to populate the Commodity description.
	 * This populates the Commodity description from the commodity ID field.
	 */

	private void populateCommodityDescription(String inCmdyId) {
		// A cleared commodity code also clears the description.
		if (inCmdyId == null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), null);
			return;
		}

		// An unknown commodity id leaves the current description in place.
		Serializable cmdygkey = FrameworkPresentationUtils.getEntityPrimaryKey("Commodity", inCmdyId, ArgoRefField.CMDY_ID);
		if (cmdygkey != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), FrameworkPresentationUtils.getEntityFieldValue("Commodity", cmdygkey, ArgoRefField.CMDY_DESCRIPTION));
		}
	}

	/**
	 * Loads the EQOIs of the trucking company's default order if no order is set.
	 */
	private void populateEqoiWithItemsFromGenericEDO() {
		// Runs only while no order is selected. Reads the trucking company widget's text as a gkey
		// and converts it to Long; if that company has a default delivery order, selects it and
		// rekeys the order item LOV.
		if (_ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() == null) {
			String inTrkcGkey = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY).getValue();
			Long defaultEdo = (Long) FrameworkPresentationUtils.getEntityFieldValue("TruckingCompany", new Long(inTrkcGkey), RoadField.TRKC_DEFAULT_EDO);

			if (defaultEdo == null) {
				return;
			}
			setEqoWidgetIfUnset(defaultEdo, false);
			setEqoiLov(defaultEdo);
		}
	}

	/**
	 * Sets the gross weight field to the tare weight of the container type if the freight kind is empty.
	 */
	private void populateTareWeightFromFreightKind() {
		// For freight kind MTY the gross weight becomes the container type's tare; a type whose
		// tare is 2200 kg gives gross 2200. Other kinds, no type or an unknown type change
		// nothing.
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND) != null) {
			FreightKindEnum fke = (FreightKindEnum) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND).getValue();
			if (FreightKindEnum.MTY.equals(fke)) {

				String eqType = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null ? (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() : null;

				if (eqType != null) {
					Serializable primaryKey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", eqType, ArgoRefField.EQTYP_ID);
					if (primaryKey != null) {
						Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", primaryKey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
						_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT).setValue(tareWeight);
					}
				}
			}
		}

	}


	/**
	 * Auto populates the container weight fields with tare and safe weights of the given container type.
	 * These fields are populated only if the container type is known and the weight widget is present and empty.
	 */
	private void populateWeightsFromCtrType(String inCtrTypeId) {
		// The type id is resolved to its gkey first. Tare and safe weights are filled only when
		// the widgets exist and are empty; an unknown type changes nothing.
		if (inCtrTypeId != null) {
			Serializable eqTypeGkey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", inCtrTypeId, ArgoRefField.EQTYP_ID);
			if (eqTypeGkey != null) {
				ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
				if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() == null) {
					Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
					ctrTareWtWidget.setValue(tareWeight);
				}
				ICarinaWidget ctrSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);
				if (ctrSafeWtWidget != null && ctrSafeWtWidget.getValue() == null) {
					Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					ctrSafeWtWidget.setValue(tareWeight);
				}
			}
		}
	}

	/**
	 * Auto populates the chassis weight fields with tare and safe weights of the given chassis type.
	 * The tare weight is replaced when it differs from the type's; the safe weight is filled only if empty.
	 */
	private void populateWeightsFromChsType(String inChsTypeId) {
		// The type id is resolved to its gkey; an unknown type id changes nothing.
		if (inChsTypeId != null) {
			Serializable eqTypeGkey = FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", inChsTypeId, ArgoRefField.EQTYP_ID);
			if (eqTypeGkey != null) {
				ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
				Double tareWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
				// Replaced when empty or different, so a chassis type change always resets tare to
				// the new type's value, even when that value is null.
				if (chsTareWtWidget != null && (chsTareWtWidget.getValue() == null || !chsTareWtWidget.getValue().equals(tareWeight))) {
					chsTareWtWidget.setValue(tareWeight);
				}
				ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);
				// The safe weight is filled only when empty.
				if (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null) {
					Double safeWeight = (Double) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
					chsSafeWtWidget.setValue(safeWeight);
				}
			}
		}
	}

	/**
	 * Gets user context from portal/presentation current request context
	 *
	 * @return UserContext
	 */
	protected final UserContext getUserContext() {
		// Taken from the current presentation request context, so it reflects the user of the
		// request in progress.
		return getRequestContext().getUserContext();
	}


	/**
	 * Gets request context from portal/presentation current request context
	 *
	 * @return RequestContext
	 */
	protected final RequestContext getRequestContext() {
		return PresentationContextUtils.getRequestContext();
	}

	/**
	 * Auto populates weight fields from the container details.
	 */
	private void populateWeightsFromContainer() {
		// Looks up the container typed in the container number widget and fills only empty tare
		// and safe widgets from its equipment record. No number or no record means no change.
		String ctrNbr = null;
		ValueObject ctrVao = null;
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		ICarinaWidget ctrTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
		ICarinaWidget ctrSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);

		if (ctrWidget != null) {
			ctrNbr = (String) ctrWidget.getValue();
			if (ctrNbr != null) {
				ctrVao = getCtrVao(ctrNbr);
			}
		}

		if (ctrNbr != null && ctrVao != null) {
            Double eqTareWt = (Double)ctrVao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            if (ctrTareWtWidget != null && ctrTareWtWidget.getValue() == null) {
                ctrTareWtWidget.setValue(eqTareWt);
            }
            Double eqSafeWt = (Double)ctrVao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            if (ctrSafeWtWidget != null && ctrSafeWtWidget.getValue() == null) {
                ctrSafeWtWidget.setValue(eqSafeWt);
            }
		}
	}

	/**
	 * Auto populates weight fields from the chassis details.
	 */
	private void populateWeightsFromChassis() {
		// Chassis counterpart: fills only empty chassis tare and safe widgets from the chassis
		// record of the typed chassis number.
		String chsNbr = null;
		ValueObject chsVao = null;
		ICarinaWidget chsWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
		ICarinaWidget chsTareWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
		ICarinaWidget chsSafeWtWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);

		if (chsWidget != null) {
			chsNbr = (String) chsWidget.getValue();
			if (chsNbr != null) {
				chsVao = getChsVao(chsNbr);
			}
		}

		if (chsNbr != null && chsVao != null) {
			Double eqTareWt = (Double) chsVao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);

			if (chsTareWtWidget != null && chsTareWtWidget.getValue() == null) {
				chsTareWtWidget.setValue(eqTareWt);
			}
			Double eqSafeWt = (Double) chsVao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
			if (chsSafeWtWidget != null && chsSafeWtWidget.getValue() == null) {
				chsSafeWtWidget.setValue(eqSafeWt);
			}
		}
	}

	/**
	 * Shorthand without sub type or owner.
	 */
	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt ) {
		populateFieldsForChs(inEqOprGkey, inEqTypeGkey, inTareWt, inSafeWt, null);
	}

	/**
	 * Shorthand without owner.
	 */
	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, TranSubTypeEnum inSubType) {
		populateFieldsForChs(inEqOprGkey, inEqTypeGkey, inTareWt, inSafeWt, inSubType, null);
	}

	/**
	 * Writes chassis type, tare and safe weights, refreshes damages, accessory number and bundles
	 * from the chassis details, and records type, weights, operator and owner in the field
	 * changes. Operator and owner gkeys are confirmed with a ScopedBizUnit query before they are
	 * used; for RC the line id follows the operator.
	 */
	public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, TranSubTypeEnum inSubType, Long inEqOwnerGkey) {

		String eqtypeId = null;
		if (inEqTypeGkey != null) {
		   // A null type gkey leaves eqtypeId null, which clears the chassis type widget below.
		   eqtypeId =	(String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", inEqTypeGkey, ArgoRefField.EQTYP_ID);
		}
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqtypeId, true);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), inTareWt);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT), inSafeWt);

		//Update damages and accessory number from the chassis details
		ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(),
				(String) getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR)), inSubType);
		if (chsVao != null) {
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), chsVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO), true);
			}
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
			}
			//Update BNDLE VAO
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO) != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), chsVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO), true);
			}
		}

		// The raw inputs are recorded even when null.
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqtypeId);
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inTareWt);
		_fieldValues.setFieldChange(RoadField.TRAN_CHS_SAFE_WEIGHT, inSafeWt);

		String lineId = null;
		if (inEqOprGkey != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
					.addDqField(ArgoRefField.BZU_ID)
					.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if (vao != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR), vao.getEntityPrimaryKey());
				lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
				_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, vao.getEntityPrimaryKey());
			}

			// For RC the line id becomes the operator's business-unit id, or null when the
			// operator query returned nothing.
			if(inSubType != null && TranSubTypeEnum.RC.equals(inSubType)) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
			}
		}
		// The owner is recorded only when the query confirms the business unit.
		if (inEqOwnerGkey != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
					.addDqField(ArgoRefField.BZU_ID)
					.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOwnerGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if (vao != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OWNER), vao.getEntityPrimaryKey());
				_fieldValues.setFieldChange(RoadField.TRAN_CHS_OWNER, vao.getEntityPrimaryKey());
			}
		}

	}


	/**
	 * Gets the container value object for a given container number
	 */
	@Nullable
	private ValueObject getCtrVao(String inCtrNbr) {
		// Fetches the container through rodAutoPopulate with findByCtrNbr. A null number returns
		// null without a request; otherwise the response's Container entry is returned, which may
		// be null.
		if (inCtrNbr == null) {
			return null;
		}

		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr);
		req.setParameter("autoApiToCall", "findByCtrNbr");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		return response.getValueObject("Container");
	}

	/**
	 * Gets the chassis value object for a given chassis number
	 */
	@Nullable
	private ValueObject getChsVao(String inChsNbr) {

		// Chassis counterpart using findByChsNbr; the response's Chassis entry is returned,
		// possibly null.
		if (inChsNbr == null) {
			return null;
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(), inChsNbr);
		req.setParameter("autoApiToCall", "findByChsNbr");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		return response.getValueObject("Chassis");

	}

	/**
	 * Gets the chassis value object for a given assigned chassis number
	 */
	@Nullable
	private ValueObject getChsNbrAssignedVao(String inChsNbr) {

		// Looks the chassis up as an assigned chassis number with findByChsNbrAssigned. The
		// request carries only its parameters, without a crud operation.
		if (inChsNbr == null) {
			return null;
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId(), inChsNbr);
		req.setParameter("autoApiToCall", "findByChsNbrAssigned");
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		return response.getValueObject("Chassis");
	}

    private static final Logger LOGGER = Logger.getLogger(GateFormTransactionPopulator.class);

    /**
     * Looks up the container and populates the form fields from its equipment data.
     */
    public void populateFieldsForCtr(String inCtrNbr, TranSubTypeEnum inTranSubTypeEnum) {
        // Resolves the typed container and hands its operator, type, weights and owner id to the
        // full overload. The type gkey is read from EQTYP_GKEY and the owner id from the owner's
        // business unit; an unknown container changes nothing.
        ValueObject vao = getCtrVao(inCtrNbr);
        if (vao != null) {
            Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqOwnerGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
            String eqOwnerId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", eqOwnerGkey,
                    ArgoRefField.BZU_ID);
            Long eqTypeGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            Double eqTareWt = (Double) vao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            Double eqSafeWt = (Double) vao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            populateFieldsForCtr(inCtrNbr, eqOprGkey, eqTypeGkey, eqTareWt, eqSafeWt, eqOwnerId, inTranSubTypeEnum);
        }
    }

    /**
     * Looks up the assigned chassis and populates the chassis type and operator fields.
     */
    public void populateFieldsForChsNbrAssigned(String inChsNbrAssigned) {
        // Sets the chassis type and operator only from values the lookups confirm, recording both
        // in the field changes. An unknown chassis changes nothing.
        ValueObject chsVao = getChsNbrAssignedVao(inChsNbrAssigned);
        if (chsVao != null) {
            Long eqOprGkey = (Long) chsVao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqTypeGkey= (Long) chsVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            String eqTypeId = null;
			if (eqTypeGkey != null) {
				eqTypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", eqTypeGkey,
						ArgoRefField.EQTYP_ID);
				if (eqTypeId != null) {
					setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_TYPE_ID),
							eqTypeId, true);
					_fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqTypeId);
				}
			}
            if (eqOprGkey != null) {
            	DomainQuery dq = QueryUtils
						.createDomainQuery("ScopedBizUnit").addDqField(ArgoRefField.BZU_ID).addDqPredicate(
								PredicateFactory.eq(ArgoRefField.BZU_GKEY, eqOprGkey));
				BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
				ValueHolder oprVao = res.getValueObject("ScopedBizUnit");
				if(oprVao !=null) {
					LOGGER.debug("setting tran_chs_operator in fieldValues "+oprVao.getEntityPrimaryKey());
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_OPERATOR),
							oprVao.getEntityPrimaryKey());
					_fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, oprVao.getEntityPrimaryKey());
				}
			}
        }
    }
	
	/**
	 * Grab data from container and populate fields (operator, type, and owner).
	 */
	public void populateFieldsForCtr(String inCtrNbr, Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt,
			Double inSafeWt, String inEqOwnerId, TranSubTypeEnum inSubTypeEnum) {
		
        // Clear out the values if any previously populated
        clearCtrInspRelatedFieldsinReeferWidget();
        // Reefer readings left from a previous container's inspection were cleared just above. The
        // type id is written with true as setValue's second argument, and a null type gkey clears
        // it.
        String eqtypeId = null;
        if (inEqTypeGkey != null) {
            eqtypeId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", inEqTypeGkey,
                    ArgoRefField.EQTYP_ID);
        }
        setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), eqtypeId, true);
        
        // Inspection data goes in first. The equipment tare and safe weights written after it
        // replace any inspection weights.
        populateFieldsFromCtrInspection(inSubTypeEnum);
		
		populateValuesForUnit(inCtrNbr, inSubTypeEnum, true);
        // For RI the carrier visit and load point are cleared after the unit pass, so any the unit
        // supplied do not stay on the form.
        if(TranSubTypeEnum.RI.equals(inSubTypeEnum)){
			clearFieldsForRI();
		}
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inTareWt);
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inSafeWt);
        
		//for LineId
        String lineId = null;
        // The operator gkey is confirmed through a ScopedBizUnit query, which also gives its
        // business-unit id for the line.
        if (inEqOprGkey != null) {
        	DomainQuery dq = QueryUtils
					.createDomainQuery("ScopedBizUnit").addDqField(ArgoRefField.BZU_ID).addDqPredicate(
							PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
			BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
			ValueHolder vao = res.getValueObject("ScopedBizUnit");
			if(vao !=null) {
				LOGGER.debug("setting tran_ctr_operator in fieldValues "+vao.getEntityPrimaryKey());
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR),
						vao.getEntityPrimaryKey());
				_fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, vao.getEntityPrimaryKey());
				// When an EQO is entered, keep an existing Line ID instead of overriding it
				if ((_ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null
						&& _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)
								.getValue() != null)
						|| (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) != null
								&& _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue() != null)) {
					setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
							vao.getFieldValue(ArgoRefField.BZU_ID));
				} else {
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
							vao.getFieldValue(ArgoRefField.BZU_ID));
				}
				lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
			}
            // The line id is filled only if still empty. When the query found no business unit,
            // lineId is null and the call only sets null into an empty widget.
            setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
        }
        //for OwnerId
        if (inEqOwnerId != null) {
            setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OWNER_ID), inEqOwnerId);
        }
        // Order discovery by container number runs last and sets an order only when none is
        // selected.
        populateOrderForCtrNbr(inCtrNbr, inSubTypeEnum);
    }

	// Populates appointment fields when exactly one created appointment at this gate matches the container
	private void populateFieldForCtrAppt(String inCtrId, TranSubTypeEnum inSubType) {
		// Requires APPT_DISCOVERY on and a container id. The query matches CREATED appointments at
		// this gate for the container and, when the sub type maps to a trucker-facing type, that
		// type too. Only exactly one match is applied; two or more change nothing.
		if (!RoadConfig.APPT_DISCOVERY.isOn(getUserContext())) {
			return;
		}
		if (inCtrId == null) {
			return;
		}
		TruckerFriendlyTranSubTypeEnum tranType = AbstractTruckerFriendlyTranSubTypeEnum
				.getTruckerFriendlyTranSubTypeEnum(inSubType);
		String gateId = _gateFormController.getGateId();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").addDqField(RoadApptsField.GAPPT_NBR)
				.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId));
		if (tranType != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, tranType));
		}
		BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);

		QueryResult result = res.getQueryResult();
		if (result != null && result.getCurrentResultCount() == 1) {
			ValueHolder vao = result.getValueHolder(0);
			Long apptNbr = (Long) vao.getFieldValue(RoadApptsField.GAPPT_NBR);
			populateFieldsForAppt(apptNbr);
		}
	}

	/**
	 * For RE, RI and RM transactions, and for deliveries when prepopulating from inspection is allowed,
	 * fills the transaction form widgets from the most recent inspection of the entered container.
	 *
	 * @param inSubTypeEnum sub type of the transaction
	 */
	private void populateFieldsFromCtrInspection(TranSubTypeEnum inSubTypeEnum) {
		// Delivery sub types qualify only when the gate controller allows prepopulating from
		// inspection; RE, RI and RM always qualify.
		boolean isAllowPopulateInspection = false;
		if (_gateFormController.isPrepopulateInspectionAllowed() && TransactionTypeUtil.isDelivery(inSubTypeEnum)) {
			isAllowPopulateInspection = true;
		}
		if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) || isAllowPopulateInspection) {
			String ctrId = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
				ctrId = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
			}
			if (ctrId != null) {
				BizRequest req = new BizRequest(getUserContext());
				req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), ctrId);
				CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
				req.addCrudOperation(crud);
				// Asks for the most recent RoadInspection of the entered container id; no
				// inspection means no change.
				BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
				ValueObject inspVao = response.getValueObject("RoadInspection");
				if (inspVao != null) {
					// Container damages, bundles and last known position are cleared with
					// overwrite before the inspection's values are applied.
					clearNecessaryFieldsForTransaction(true);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR1));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR2));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR3));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4), inspVao.getFieldValue(RoadField.INSP_SEAL_NBR4));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CSC_DATE), inspVao.getFieldValue(RoadField.INSP_CSC_DATE));
					// The type is overwritten only when the inspection recorded one. Seals, CSC
					// date, weights, grade, FTR, M&R status, material and the flags are
					// overwritten even with null.
					if (inspVao.getFieldValue(RoadField.INSP_EQTYP_ID) != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), inspVao.getFieldValue(RoadField.INSP_EQTYP_ID));
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inspVao.getFieldValue(RoadField.INSP_TARE_WT));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inspVao.getFieldValue(RoadField.INSP_SAFE_WT));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), inspVao.getFieldValue(RoadField.INSP_EQ_GRADE));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR), inspVao.getFieldValue(RoadField.INSP_EQ_FTR));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), inspVao.getFieldValue(RoadField.INSP_MNR_STATUS));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL), inspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_PLACARDED), inspVao.getFieldValue(RoadField.INSP_IS_PLACARDED));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_OOG), inspVao.getFieldValue(RoadField.INSP_IS_OOG));

					IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
					ValueObject[] damagesVao = roadBizFacade.extractContainerDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao);
					// Damaged is set to true when at least one container damage was extracted;
					// nothing here sets it back to false.
					if (damagesVao != null && damagesVao.length >= 1) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_IS_DAMAGED), true);
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_BUILD_DATE), inspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), damagesVao);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO), roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));
					if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
						setBundleWidgetFromInspection(inspVao);
					}
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO), inspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO));
					// OOG extents arrive as doubles and are stored as longs by truncation, so 12.7
					// becomes 12. The OOG widget is set only when at least one extent exists.
					ValueObject oogvao = null;
					Double oogFront = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_FRONT);
					Double oogBack = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_BACK);
					Double oogLeft = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_LEFT);
					Double oogRight = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_RIGHT);
					Double oogTop = (Double) inspVao.getFieldValue(RoadField.INSP_OOG_TOP);
					oogvao = new ValueObject("TruckTransaction");
					if (oogFront != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, Long.valueOf(oogFront.longValue()));
					}
					if (oogBack != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, Long.valueOf(oogBack.longValue()));
					}
					if (oogLeft != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, Long.valueOf(oogLeft.longValue()));
					}
					if (oogRight != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, Long.valueOf(oogRight.longValue()));
					}
					if (oogTop != null) {
						oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, Long.valueOf(oogTop.longValue()));
					}
					if (!isAllNull(oogvao)) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao);
					}
					// Reefer readings go through populateFieldsForReefer, which fills only the
					// empty fields of a reefer value already on the form.
					if ((inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null) ||
							(inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING) != null) ||
							(inspVao.getFieldValue(RoadField.INSP_VENT_SETTING) != null)) {
						ValueObject reefervao = new ValueObject("TruckTransaction");
						reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
						reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING));
						reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inspVao.getFieldValue(RoadField.INSP_VENT_UNIT));
						reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, inspVao.getFieldValue(RoadField.INSP_VENT_SETTING));
						if (!isAllNull(reefervao)) {
							populateFieldsForReefer(reefervao);
						}
					}
					// The genset id and genset type fill the container accessory widgets.
					String cccId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
					if (cccId != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), cccId);
					}
					Serializable accTypeId = (Serializable) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
					if (accTypeId != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), accTypeId);
					}

					// Each unit flex string is copied only when the inspection has a value, so the
					// others keep their current values.
					String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
					if (inspUnitFlexStr1 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
					}
					String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
					if (inspUnitFlexStr2 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
					}
					String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
					if (inspUnitFlexStr3 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
					}
					String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
					if (inspUnitFlexStr4 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
					}
					String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
					if (inspUnitFlexStr5 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
					}
					String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
					if (inspUnitFlexStr6 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
					}
					String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
					if (inspUnitFlexStr7 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
					}
					String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
					if (inspUnitFlexStr8 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
					}
					String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
					if (inspUnitFlexStr9 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
					}
					String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
					if (inspUnitFlexStr10 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
					}
					String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
					if (inspUnitFlexStr11 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
					}
					String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
					if (inspUnitFlexStr12 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
					}
					String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
					if (inspUnitFlexStr13 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
					}
					String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
					if (inspUnitFlexStr14 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
					}
					String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
					if (inspUnitFlexStr15 != null) {
						setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
					}
					// Notes are appended through the gate controller rather than replacing the
					// notes widget.
					String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
					if (inspNotes != null) {
						_gateFormController.appendInspectionNotes(inspNotes, _ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES));
					}
					// Truck position and door direction are overwritten, null included.
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION), inspVao.getFieldValue(RoadField.INSP_POS_ON_TRUCK));
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION), inspVao.getFieldValue(RoadField.INSP_DOOR_DIRECTION));
				}
			}
		}
	}

	/**
	 * Copies the bundle type, number and damage of each inspection bundle into its transaction bundle fields,
	 * registers the bundle damages and sets the bundle widget.
	 */
	private void setBundleWidgetFromInspection(ValueObject inInspVao) {
		// Fills missing transaction bundle fields on the inspection's own bundle objects in place.
		// The same array is then set on the bundle widget, carrying type, number and damage under
		// transaction field ids.
		ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
		if (inspBundles != null && inspBundles.length > 0) {
			for (final ValueObject inspBundle : inspBundles) {
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
				String bundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, bundleNbr);
				//set the bundle damages Valueholders
				ValueHolder[] inspBndlDmgs = (ValueHolder[]) inspBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
				inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
				// Damage holders are registered per bundle number; bundles without a number or
				// damages are skipped.
				if (bundleNbr != null && inspBndlDmgs != null) {
					_gateFormController.setBundleDamagesValueHolderFromInsp(bundleNbr, inspBndlDmgs);
				}
			}
		}
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));
	}

	/**
	 * Fills the bundle widgets from the bundles of the unit, registers the bundle damages and sets the bundle widget.
	 */
	private void setBundleWidgetFromUnit(ValueObject inUnitVao) {
		// Each bundle overwrites the single-bundle widgets, so with several bundles those widgets
		// end up holding the last bundle's number, type and damage.
		ValueHolder[] unitBundles = (ValueHolder[]) inUnitVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
		if (unitBundles != null && unitBundles.length > 0) {
			for (final ValueHolder unitBundle : unitBundles) {
				String bundleNbr = (String) unitBundle.getFieldValue(RoadField.BNDL_EQ_ID);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_NBR), bundleNbr);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_EQUIP_TYPE), unitBundle.getFieldValue(RoadField.INSP_EQTYP_ID));
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_BUNDLED), true);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRANBUNDLE_DMG), unitBundle.getFieldValue(RoadField.BNDL_DMG));
				//set the bundle damages Valueholders
				ValueHolder[] inspBndlDmgs = (ValueHolder[]) unitBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
				if (bundleNbr != null && inspBndlDmgs != null) {
					_gateFormController.setBundleDamagesValueHolderFromInsp(bundleNbr, inspBndlDmgs);
				}
			}
		}
		// The whole bundle list is set on the bundle widget even when it is empty.
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), inUnitVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));
	}

	/**
	 * Runs for RE, RI, RM and RC when a chassis number is entered. Copies chassis and accessory
	 * damages, bundles, genset id and type, notes and unit flex strings from the chassis's most
	 * recent inspection.
	 */
	private void populateFieldsFromChsInspection(TranSubTypeEnum inSubTypeEnum) {
		if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) || TranSubTypeEnum.RC.equals(inSubTypeEnum)) {
            //Get the Chassis Number
			ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_NBR);
			if (widget != null) {
				String chsId = (String)widget.getValue();
				if (chsId != null) {
					BizRequest req = new BizRequest(getUserContext());
					req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), chsId);

					CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
					req.addCrudOperation(crud);

					BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");

					ValueObject inspVao = response.getValueObject("RoadInspection");

					if (inspVao != null) {
						// Damages are extracted from the inspection by the road business facade
						// bean, each call with a fresh message collector.
						IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
						//Get damage values
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), roadBizFacade.extractChassisDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));
						setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO), roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));

						//Populate bundle info
						if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
							setBundleWidgetFromInspection(inspVao);
						}

						//Carry over accessory number
						String accId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
						if(accId != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), accId);
						}

						//Carry over accessory type
						String accTypeId = (String) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
						if(accTypeId != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), accTypeId);
						}

						//Carry over notes
						String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
						if(inspNotes != null) {
							_gateFormController.appendInspectionNotes(inspNotes, _ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES));
						}

						//Carry over Unit FlexString01
						String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
						if(inspUnitFlexStr1 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
						}
						//Carry over Unit FlexString02
						String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
						if(inspUnitFlexStr2 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
						}
						//Carry over Unit FlexString03
						String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
						if(inspUnitFlexStr3 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
						}
						//Carry over Unit FlexString04
						String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
						if(inspUnitFlexStr4 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
						}
						//Carry over Unit FlexString05
						String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
						if(inspUnitFlexStr5 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
						}
						//Carry over Unit FlexString06
						String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
						if(inspUnitFlexStr6 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
						}
						//Carry over Unit FlexString07
						String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
						if(inspUnitFlexStr7 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
						}
						//Carry over Unit FlexString08
						String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
						if(inspUnitFlexStr8 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
						}
						//Carry over Unit FlexString09
						String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
						if(inspUnitFlexStr9 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
						}
						//Carry over Unit FlexString10
						String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
						if(inspUnitFlexStr10 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
						}
						//Carry over Unit FlexString11
						String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
						if(inspUnitFlexStr11 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
						}
						//Carry over Unit FlexString12
						String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
						if(inspUnitFlexStr12 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
						}
						//Carry over Unit FlexString13
						String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
						if(inspUnitFlexStr13 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
						}
						//Carry over Unit FlexString14
						String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
						if(inspUnitFlexStr14 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
						}
						//Carry over Unit FlexString15
						String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
						if(inspUnitFlexStr15 != null) {
							setValueForWidget(_ttFormControllerController.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
						}

					}
				}
			}
		}
	}

	/**
	 * Works only for RE, RM, DM and DC. Resolves an order number from the number widget, or from
	 * the order gkey widget when no number is typed, then records a null order in the field
	 * changes and populates through setTransactionValuesByBkgNbr.
	 */
	private void populateFieldsForBkg(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		BizRequest req = new BizRequest(getUserContext());

        if (inSubTypeEnum.equals(TranSubTypeEnum.RE) || inSubTypeEnum.equals(TranSubTypeEnum.RM) ||
            inSubTypeEnum.equals(TranSubTypeEnum.DM) || inSubTypeEnum.equals(TranSubTypeEnum.DC)) {
            if (_ttFormControllerController == null) {
				return;
			}
			// RE forms without any order widget have nothing to populate.
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO) == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) == null &&
			    inSubTypeEnum.equals(TranSubTypeEnum.RE)) {

				return;
			}

			String eqonbr = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
				eqonbr = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
			}
			// Without a typed number, the selected order gkey sets the container operator to the
			// order's line and rekeys the order item LOV. The lookup continues only when both the
			// order and the line id are set, using the order's number.
			if (eqonbr == null) {
                if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO) == null) {
					return;
				}
				Long eqogkey = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO).getValue();
				//Set the Operator for this booking;
				if (eqogkey != null) {
                    Long linegkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, OrdersField.EQO_LINE);
					setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey);
				}
				//Set the EQO item LOV
                if (_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
					if (eqogkey != null) {
						setEqoiLov(eqogkey);
					}
				}

                if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO)) == null || getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID)) == null) {
					return;
				}
				eqonbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);

			}
			//Get Line
			String bzuid = null;
			// The line id may be null; setTransactionValuesByBkgNbr then derives it from the
			// container operator.
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null) {
				bzuid = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue();
			}

			req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);

			// Any order recorded earlier in the field changes is replaced with null.
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, null);

			setTransactionValuesByBkgNbr(eqonbr, bzuid, inSuppressNotification);

		}
    }

	/**
	 * Writes the order number widget and derives a business-unit id, from the container operator
	 * first and otherwise from the line id widget's value read as a gkey. It then asks
	 * rodAutoPopulate for findByBkgNbrAndLine. Only the first of booking, delivery order, rail
	 * order and receive order found is applied, together with its order item LOV.
	 */
	private void setTransactionValuesByBkgNbr(String inEqoNbr, String inBzuId, boolean inSuppressNotification){
		String bzuid = inBzuId;
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);
		if (inBzuId == null) {
			Long ctrOperator = null;
			if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null) {
				ctrOperator = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue();
			}

			//If CTR OPR is null then set it as Bkg Line
			if (ctrOperator == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID) != null) {
				ctrOperator = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID).getValue();
			}

			//Get Bzu ID from the BZU GKEY
			if (ctrOperator != null) {
				bzuid = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
			}
		}
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
		req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);

		//This is the API to be called
		req.setParameter("autoApiToCall", "findByBkgNbrAndLine");

		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = response.getValueObject("Booking");
		ValueObject edovao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject erovao = response.getValueObject("EquipmentReceiveOrder");
		ValueObject rovao = response.getValueObject("RailOrder");

		if (vao != null) {
			populateValuesFromBkgVao(vao, inSuppressNotification);
            //Sets the EQOI as well
            setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if (edovao != null)
		{
			populateValuesFromEdoVao(edovao, inSuppressNotification);
            //Sets the EQOI as well
            setEqoiLov((Long) edovao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if(rovao != null)
		{
			populateValuesFromRoVao(rovao, inSuppressNotification);
			//Sets the EQOI as well
			setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY));
		}
		else if(erovao != null)
		{
			populateValuesFromEroVao(erovao, inSuppressNotification);
			//Sets the EQOI as well
			setEqoiLov(((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY)));
		}
	}

	/**
	 * Rekeys only the first discharge point LOV to the selected carrier visit; nothing happens
	 * when no visit is selected.
	 */
	private void populateFieldsForPODs() {
		Long cvGkey = (Long) getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT));
		if (cvGkey == null) {
			return;
		}
        setPODLov(cvGkey, RoadField.TRAN_DISCHARGE_POINT1);
	}

    /**
     * Remembers the displayed text, switches the LOV to the visit's OB_POD itinerary, and, if that
     * text is still found in the new list, sets the matching value. Otherwise the widget value is
     * not touched. Non-LOV widgets are left alone.
     */
    private void setPODLov(Serializable inCvGkey, MetafieldId inPod) {
		ICarinaWidget podWidget = _ttFormControllerController.getFormWidget(inPod);
		if (podWidget == null) {
			return;
		}
		if (podWidget instanceof ICarinaLovWidget) {
			String value = podWidget.getUiValue();
			((ICarinaLovWidget) podWidget).setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));
            String valueExists = ((ICarinaLovWidget) podWidget).getLov().findValue(getRequestContext(), value);
            if (value != null && valueExists != null) {
                podWidget.setValue(valueExists);
            }
        }
	}

    /**
     * Delegates to GateFormUtil to rekey the order item LOV for the given order gkey.
     */
    private void setEqoiLov(Serializable inEqoGkey){
        GateFormUtil.setEqoiLov(getUserContext(), _ttFormControllerController, RoadField.TRAN_EQO_ITEM, inEqoGkey);
    }

    /**
     * Clears carrier visit and load point, overwriting.
     */
    private void clearFieldsForRI() {
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), null);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), null);
	}


	/*
	 * Populate the form widgets from the unit found for the entered container number
	 */
	private void populateValuesForUnit(String inCtrId, TranSubTypeEnum inSubType, boolean inOverwrite) {
		// Looks up the unit for the trimmed container number and sub type and copies seals,
		// weights, damage, bundles, parties, stows, OOG, reefer, hazards, routing, freight kind
		// and flex fields. inOverwrite true replaces values; false fills only empty widgets. A few
		// fields ignore it: gross weight and VGM fill only empty widgets, the trucking company
		// fills only when empty, and a missing grade always clears.
		if (inCtrId == null) {
			return;
		}
		ValueObject unitvao = RoadDelegate.populateUnitByCtrNbr(getUserContext(), inCtrId.trim(),inSubType);

		if(unitvao == null) {
			return;
		}

		// Damages, bundles and last known position are cleared first, following inOverwrite.
		clearNecessaryFieldsForTransaction(inOverwrite);
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR1), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR2), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR3), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3),inOverwrite);
		}
		if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SEAL_NBR4), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_TANK_RAILS), unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS),inOverwrite);
		}

		// Do not set gross weight on form when weight already set
		if(unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null){
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG),inOverwrite);
			}
		}
		// VGM weight and VGM entity, like gross weight, never replace a value already on the form.
		if(unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null){
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS),inOverwrite);
			}
		}

		if(unitvao.getFieldValue(InventoryField.UNIT_VGM_ENTITY)!=null){
			if(getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY)) == null){
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY), unitvao.getFieldValue(UnitField.UNIT_VGM_ENTITY),inOverwrite);
			}
		}

		if (unitvao.getFieldValue(InventoryField.UE_MNR_STATUS) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), unitvao.getFieldValue(InventoryField.UE_MNR_STATUS),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR) != null) {
			// Written through setWidgetValue, so the line id is replaced even when inOverwrite is
			// false; inOverwrite reaches setValue as its second argument.
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR),inOverwrite);
		}
		if (unitvao.getFieldValue(ArgoRefField.EQTYP_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), unitvao.getFieldValue(ArgoRefField.EQTYP_ID),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO),inOverwrite);
		}
		if (unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
			this.setBundleWidgetFromUnit(unitvao);
		}
		if (unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION), unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D),inOverwrite);
		}
		if (unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CSC_DATE), unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID2), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID3), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3),inOverwrite);
		}
		// The OOG value object is built only when some extent exists, and then the transaction is
		// flagged OOG. Otherwise null is written to the OOG widget, which clears it only when
		// inOverwrite is true.
		ValueObject oogvao = null;
		if (unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM) != null
			|| unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM) != null) {
			oogvao = new ValueObject("TruckTransaction");
			
			oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM));
			oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM));
			this.setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_OOG), Boolean.TRUE, inOverwrite);
		}

		this.setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao,inOverwrite);

		// Reefer requirements from the unit's goods replace the reefer value per inOverwrite. The
		// vent is stored as text, so 25.0 becomes the string 25.0.
		if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT) != null
			|| unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
			ValueObject reefervao = new ValueObject("TruckTransaction");
			reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
			reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED , unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
			reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
			reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
			reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
			if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
				final Double vent = (Double) unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
				reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, vent.toString());
			}
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao,inOverwrite);
		}
		// Unit hazards replace the hazard widget and set the hazard flag. With no hazards, the
		// hazard value and hazard field are cleared, or left as they are when inOverwrite is
		// false.
		Object hazVao = unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
		if (hazVao != null) {
			this.setHazardWidgetValue(hazVao, true);
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IS_HAZARD), true, inOverwrite);
		} else {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), null, inOverwrite);
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_HAZ), null, inOverwrite);
		}

		// DE takes the declared outbound visit, deliveries and RI take the declared inbound one,
		// and all other sub types take outbound. A visit whose id is GEN_VESSEL is not copied.
		Serializable cvGkey;
		if (TranSubTypeEnum.DE.equals(inSubType)) {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
		} else if (TransactionTypeUtil.isDelivery(inSubType) || TranSubTypeEnum.RI.equals(inSubType)) {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_IB_CV);
		} else {
			cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
		}

		if (cvGkey != null) {
			String cvid = (String) FrameworkPresentationUtils.getEntityFieldValue("CarrierVisit", cvGkey, ArgoField.CV_ID);
			if (!"GEN_VESSEL".equals(cvid)) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), cvGkey, inOverwrite);
			}
		}
		// The POD LOV is rekeyed from the carrier visit before POD1 is written, so POD1 is looked
		// up in the new list.
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD1) != null) {
			populateFieldsForPODs();
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), unitvao.getFieldValue(UnitField.UNIT_RTG_POD1),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD2) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), unitvao.getFieldValue(UnitField.UNIT_RTG_POD2),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_POL) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), unitvao.getFieldValue(UnitField.UNIT_RTG_POL),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1),inOverwrite);
		}
		// The trucking company fills only an empty widget, whatever inOverwrite says.
		if (unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY), unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY),false);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_CMDY_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE), unitvao.getFieldValue(UnitField.UNIT_CMDY_ID),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_DESTINATION) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION), unitvao.getFieldValue(UnitField.GDS_DESTINATION),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.GDS_ORIGIN) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN), unitvao.getFieldValue(UnitField.GDS_ORIGIN),inOverwrite);
		}
		if (unitvao.getFieldValue(UnitField.UNIT_CATEGORY) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), unitvao.getFieldValue(UnitField.UNIT_CATEGORY),inOverwrite);
		}

		if (unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV) != null) {
			Long ufv = (Long) unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
			// The unit's active UFV gkey is placed in the bill of lading widget.
			populateBillOfLadingWidget(ufv);
		}

		if (unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR), inOverwrite);
		}

		// A unit grade is applied per inOverwrite; a missing grade always clears the widget.
		if (unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), inOverwrite);
		} else {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), true);
		}

		if (unitvao.getFieldValue(RoadField.TRAN_IDO_ID) != null) {
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_IDO_ID), unitvao.getFieldValue(RoadField.TRAN_IDO_ID), inOverwrite);
		}

		if(unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION) != null){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION),inOverwrite);
		}

		// The container accessory number follows the unit per inOverwrite, even when the unit has
		// none.
		if(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), unitvao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR),inOverwrite);
		}
		
		// If widget exists, copy the unit's value when the widget is unset
		if(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null){
			// This static overload forwards inOverwrite as the suppression argument and writes
			// only into an empty widget.
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM), unitvao.getFieldValue(RoadField.TRAN_EQO_ITEM),inOverwrite);
		}
		// If Unit has remark, copy to transaction notes
		if (unitvao.getFieldValue(InventoryField.UNIT_REMARK) != null) {
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES), unitvao.getFieldValue(InventoryField.UNIT_REMARK), inOverwrite);
		}

		// Flex fields come last and follow the same inOverwrite rule.
		populateValuesForUnitWithFlex(unitvao, inOverwrite);

	}

	/**
	 * Copies the unit flex fields and the active ufv flex fields of the input value object to the tran widgets.
	 * The ufv flex fields are read through compound metafield ids on the unit active ufv.
	 * @param inUnitvao
	 */
	@SuppressWarnings({"deprecation", "SameParameterValue"})
	private void populateValuesForUnitWithFlex(ValueObject inUnitvao, boolean inOverwrite) {
		// The 15 unit flex strings come straight from the unit. The 10 UFV flex strings and 4 UFV
		// flex dates are read through compound ids of the form UNIT_ACTIVE_UFV then field.
		if (inUnitvao == null) {
			return;
		}
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING01), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING02), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING03), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING04), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING05), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING06), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING07), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING08), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING09), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING10), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING11), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING12), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING13), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING14), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UNIT_FLEX_STRING15), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING15), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING01)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING02)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING03)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING04)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING05), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING05)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING06), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING06)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING07), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING07)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING08), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING08)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING09), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING09)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_STRING10), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING10)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE01)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE02)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE03)), inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(InventoryField.UFV_FLEX_DATE04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE04)), inOverwrite);
	}

	/**
	 * Populate hazards for the bkg
	 *
	 * @param inUnitVao
	 */
	private void populateHazardsForBkg(ValueObject inUnitVao) {
		// Applies the order's hazard item list, when present, with true as the suppression
		// argument.
		if (inUnitVao != null && inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO) != null) {
			setHazardWidgetValue(inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO), true);
		}
	}

	/**
	 * For booking/Order
	 *
	 * @param inRfrVao
	 */
	@SuppressWarnings("unchecked")
	private void populateFieldsForReefer(ValueObject inRfrVao) {
		// Merges into the reefer value already on the form: only fields it lacks are taken from
		// inRfrVao. So an observed 5 stays when the new value says 7, while an empty setting takes
		// -18. The existing object is changed in place and set again; without one the new value is
		// set as is; without the widget nothing happens.
		if (inRfrVao == null) {
			return;
		}
		ICarinaWidget dialogFormWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
		if (dialogFormWidget != null) {
			ValueObject existingRfrVao = (ValueObject) dialogFormWidget.getValue();
			if (existingRfrVao != null) {
				Iterator itr = inRfrVao.getFields().iterator();
				while (itr.hasNext()) {
					MetafieldId rfrField = (MetafieldId) itr.next();
					if (existingRfrVao.getFieldValue(rfrField) == null) {
						existingRfrVao.setFieldValue(rfrField, inRfrVao.getFieldValue(rfrField));
					}
				}
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
			} else {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), inRfrVao);

			}
		}
	}

	/**
	 * Order fields exist only for RE, RI, DM, DC, TC and RM. The order comes from the order LOV
	 * widget, and with no order selected nothing happens.
	 */
	private void populateFieldsForOrder(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		// Return back if not one of the order based subtypes
		if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RI) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.DM) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.DC) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.TC) &&
				!inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
			return;
		}
		if (_ttFormControllerController == null) {
			return;
		}

		Serializable eqoGkey = getEqoWidgetEqoGkey();

		if (eqoGkey == null) {
			return;
		}
		// Required temperature, CO2, O2, humidity and vent, plus the temperature setting, from a
		// previous order are cleared before the new order's values are merged.
		clearBkgRelatedFieldsinReeferWidget();
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
		req.setParameter("autoApiToCall", "findByBkgGkey");
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (ctrWidget != null) {
			// The typed container number travels with the order gkey in the findByBkgGkey request.
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
		}


		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject bkgVao = response.getValueObject("Booking");
		ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject roVao = response.getValueObject("RailOrder");
		ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
		// Only the first of booking, delivery order, rail order and receive order found is
		// applied, with its order item LOV.
		if (bkgVao != null) {
			populateValuesFromBkgVao(bkgVao, inSuppressNotification);
			setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edoVao != null) {
			populateValuesFromEdoVao(edoVao, inSuppressNotification);
			setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (roVao != null) {
			populateValuesFromRoVao(roVao, inSuppressNotification);
			setEqoiLov((Long) roVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (eroVao != null) {
			populateValuesFromEroVao(eroVao, inSuppressNotification);
			setEqoiLov((Long) eroVao.getFieldValue(InventoryField.EQBO_GKEY));
		}
	}

	/**
	 * Populates the form from the order with the given gkey and records it as the tran order.
	 */
	private void populateFieldsForOrderByGkey(Serializable inEqoGkey, boolean inSuppressNotification) {
		// Same lookup as populateFieldsForOrder but for a given gkey and any sub type. The applied
		// order's gkey is also recorded as TRAN_EQO in the field changes.
		if (_ttFormControllerController == null) {
			return;
		}

		clearBkgRelatedFieldsinReeferWidget();
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
		req.setParameter("autoApiToCall", "findByBkgGkey");
		ICarinaWidget ctrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_NBR);
		if (ctrWidget != null) {
			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
		}


		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject bkgVao = response.getValueObject("Booking");
		ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
		ValueObject roVao = response.getValueObject("RailOrder");
		ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
		if (bkgVao != null) {
			populateValuesFromBkgVao(bkgVao, inSuppressNotification);
			setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edoVao != null) {
			populateValuesFromEdoVao(edoVao, inSuppressNotification);
			setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, edoVao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (roVao != null) {
			populateValuesFromRoVao(roVao, inSuppressNotification);
			setEqoiLov((Long) roVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, roVao.getFieldValue(InventoryField.EQBO_GKEY));

		} else if (eroVao != null) {
			populateValuesFromEroVao(eroVao, inSuppressNotification);
			setEqoiLov((Long) eroVao.getFieldValue(InventoryField.EQBO_GKEY));
			_fieldValues.setFieldChange(RoadField.TRAN_EQO, eroVao.getFieldValue(InventoryField.EQBO_GKEY));
		}

	}

	/**
	 * Overwrites line, order, load point, parties, carrier visit, PODs, origin, destination, stows
	 * and freight kind with the booking's values, nulls included. Notes and container operator
	 * fill only empty widgets, and category defaults to EXPORT. Ends with the reefer merge and the
	 * order item matching the container type.
	 */
	private void populateValuesFromBkgVao(ValueObject inBkgVao, boolean inSuppressNotification) {
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID), inBkgVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO), inBkgVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT), inBkgVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES), inBkgVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		if (inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			setHazardWidgetValue(inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}
		// The carrier visit is set before the POD LOV is rekeyed from it and before the PODs are
		// written.
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inBkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), inSuppressNotification);
		populateFieldsForPODs();
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inBkgVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inBkgVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inBkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN), inBkgVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION), inBkgVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID2), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW2), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHAND_ID3), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW3), inSuppressNotification);
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inBkgVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		//  Setting Category Details
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			if (inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY) != null) {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
			} else {
				setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), UnitCategoryEnum.EXPORT, inSuppressNotification);
			}
		}
		// Default the container operator to the order's line
		if (inBkgVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Serializable linegkey = (Long) inBkgVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}
		// The order's hazard item list is applied after EQO_HAZARDS, so when both exist the hazard
		// widget ends with the item list.
		populateHazardsForBkg(inBkgVao);

		// The booking's reefer value is merged only when it carries at least one value.
		ValueObject rfrVao = (ValueObject) inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO);
		if (rfrVao != null && !isAllNull(rfrVao)) {
			populateFieldsForReefer(rfrVao);
		}
		// The order item is found by the selected container type. With no type,
		// populateValuesForEqoi falls back to the item chosen in the item widget.
		populateValuesForEqoi(getEqoiVaoForEqo(inBkgVao));

	}

	/**
	 * A delivery order overwrites line id, shipper and origin, and fills the container operator
	 * with the order's line only when empty.
	 */
	private void populateValuesFromEdoVao(ValueObject inEdoVao, boolean inSuppressNotification) {
		Long eqoGkey = (Long) inEdoVao.getFieldValue(OrdersField.EQO_LINE);
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inEdoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//Line Operator
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		//Shipper
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER),
				inEdoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		//Origin
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
				inEdoVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
	}

	/**
	 * Like a booking, but the train visit becomes the carrier visit, freight kind fills only when
	 * empty, and the container operator is always replaced by the order's line. Category is copied
	 * even when null.
	 */
	private void populateValuesFromRoVao(ValueObject inRoVao, boolean inSuppressNotification) {
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//FD
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO),
				inRoVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);

		//LOAD POINT
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LOAD_POINT),
				inRoVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
		//Consignee
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CONSIGNEE),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		//Shipper
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_SHIPPER),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		//FD Notes To Gate - Don't Overwrite
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
					inRoVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		//Hazards
		if (inRoVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			setHazardWidgetValue(inRoVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}

		//CARRIER VISIT
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
				inRoVao.getFieldValue(OrdersField.EQO_TRAIN_VISIT), inSuppressNotification);

		populateFieldsForPODs();

		//POD1
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
				inRoVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
		//POD2
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
				inRoVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
		//Origin
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_ORIGIN),
				inRoVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
		//Destination
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_DESTINATION),
				inRoVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);

		//Set Freight Kind only if not already populated
		setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
				inRoVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		//populate eqo based fields
		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Long eqoGkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			//LINE - Set Line Operator
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		}

		//UNIT CATEGORY
		if (_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
					inRoVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
		}
        //Hazards from the order
        populateHazardsForBkg(inRoVao);

		populateValuesForEqoi(getEqoiVaoForEqo(inRoVao));
	}

	/**
	 * A receive order sets line id and order, fills notes only when empty, and sets the container
	 * operator to the order's line only when empty.
	 */
	private void populateValuesFromEroVao(ValueObject inRoVao, boolean inSuppressNotification) {
		//fields set from receive order
		//Line ID
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		//FD
		setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO),
				inRoVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);

		//FD Notes To Gate - Don't Overwrite
		if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttFormControllerController.getFormWidget(RoadField.TRAN_NOTES),
					inRoVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
		}
		//populate eqo based fields
		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Long eqoGkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			//LINE - Set Line Operator only if not already populated
			setWidgetValueIfUnset(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_OPERATOR), eqoGkey, inSuppressNotification);
		}
	}

	/**
	 * Without an item value, the item chosen in the item widget is read by gkey. Gross weight,
	 * grade, material, FTR and condition fill only empty widgets; the accessory type is always
	 * replaced.
	 */
	private void populateValuesForEqoi(ValueObject inEqoiVao) {
		if (inEqoiVao == null && _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
			//try to see if there is an eqoigkey
			Long eqoigkey = (Long) _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue();
			if (eqoigkey != null) {
				inEqoiVao = FrameworkPresentationUtils.getEntityFieldValues("EquipmentOrderItem", eqoigkey, new MetafieldIdList(), false);
			}
		}
		if (inEqoiVao != null) {
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT) != null
					&& getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
						inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT));
			}
			Object tranTempObserved = null;
			Object tranTempRequired = null;
			Object tranCo2Required = null;
			Object tranHumidityRequired = null;
			Object tranO2Required = null;
			Object tranVentRequired = null;
			Object tranVentUnit = null;
			Object tranTempSetting = null;
			Object tranVentSetting = null;
			Object tranReeferHours = null;
			Object tranReeferFaultCode = null;
			Object tranReeferFaultLevel = null;

			ValueObject tranReeferVao = null;
			// Current reefer values are read first so they can be kept where the order item has
			// none.
			if (_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO) != null) {
				tranReeferVao = (ValueObject) _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO).getValue();
				if (tranReeferVao != null) {
					tranTempObserved = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_OBSERVED);
					tranTempRequired = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED);
					tranCo2Required = tranReeferVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED);
					tranHumidityRequired = tranReeferVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED);
					tranO2Required = tranReeferVao.getFieldValue(RoadField.TRAN_O2_REQUIRED);
					tranVentRequired = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED);
					tranVentUnit = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_UNIT);
					tranTempSetting = tranReeferVao.getFieldValue(RoadField.TRAN_TEMP_SETTING);
					tranVentSetting = tranReeferVao.getFieldValue(RoadField.TRAN_VENT_SETTING);
					tranReeferHours = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_HOURS);
					tranReeferFaultCode = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE);
					tranReeferFaultLevel = tranReeferVao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL);
				}
			}

			// For each required value the order item wins and the current form value is the
			// fallback. Observed temperature, settings, hours, fault code and fuel level always
			// come from the form. With neither source holding anything the reefer widget is set to
			// null. Example: item temperature -18, form temperature -20, observed -17 gives
			// required -18 and observed -17.
			ValueObject reefervao = null;
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null
					|| tranTempObserved != null
					|| tranTempRequired != null
					|| tranCo2Required != null
					|| tranHumidityRequired != null
					|| tranO2Required != null
					|| tranVentRequired != null
					|| tranVentUnit != null
					|| tranTempSetting != null
					|| tranVentSetting != null
					|| tranReeferHours != null
					|| tranReeferFaultCode != null
					|| tranReeferFaultLevel!=null
					) {
				reefervao = new ValueObject("TruckTransaction");
				//Required Temperature
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
				} else if (tranTempRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tranTempRequired);
				}

				//Required CO2
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
				} else if (tranCo2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, tranCo2Required);
				}

				//Required Humidity
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
				} else if (tranHumidityRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, tranHumidityRequired);
				}

				//Required O2
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
				} else if (tranO2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, tranO2Required);
				}

				//Required Vent
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
				} else if (tranVentRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, tranVentRequired);
				}

				//Vent Unit
				if (inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
				} else if (tranVentUnit != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, tranVentUnit);
				}

				//Temperature setting
				if (tranTempSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, tranTempSetting);
				}

				//Vent setting
				if (tranVentSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, tranVentSetting);
				}

				//Reefer Hours
				if (tranReeferHours != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, tranReeferHours);
				}

				//reefer fault code
				if (tranReeferFaultCode != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, tranReeferFaultCode);
				}

				//reefer fuel level
				if (tranReeferFaultLevel != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, tranReeferFaultLevel);
				}

				//Actual Temperature
				if (tranTempObserved != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, tranTempObserved);
				}
			}
			// Written even when null, which clears the reefer widget when neither source had data.
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao);

			//CMDY
			Long cmdygkey = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_COMMODITY);
			if (cmdygkey != null) {
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_COMMODITY_CODE),
						FrameworkPresentationUtils.getEntityFieldValue("Commodity",
								cmdygkey, ArgoRefField.CMDY_ID));
			}

			//GRADE
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE)) == null) {
				Long grade = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_GRADE);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_GRADE), grade);
			}

			//MATERIAL
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL)) == null) {
				EquipMaterialEnum equipMaterial = (EquipMaterialEnum) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_MATERIAL);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_MATERIAL), equipMaterial);
			}

			//FTR
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR)) == null) {
				Long ftr = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_FTR);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQ_FTR), ftr);
			}

			//CONDITION
			if (getValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION)) == null) {
				Long containerCondition = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_CONDITION);
				setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_CONDITION), containerCondition);
			}

			//ACCESSORY TYPE
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_ACC_TYPE_ID),
					inEqoiVao.getFieldValue(OrdersField.EQOI_ACC_TYPE));

			//HAZARD
			Object hazItemObj = inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO);
			if (hazItemObj != null) {
				setHazardWidgetValue(hazItemObj, true);
			}
			
			//OOG Fields
			ValueObject oogvao = null;
			Long oogFront = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_FRONT_CM);
			Long oogBack = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_BACK_CM);
			Long oogLeft = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_LEFT_CM);
			Long oogRight = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_RIGHT_CM);
			Long oogTop = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_OOG_TOP_CM);
				
			oogvao = new ValueObject("TruckTransaction");
			if(oogFront != null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront);
			}
			if(oogBack!= null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack);
			}
			if(oogLeft!= null){
				oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft);
			}
			if(oogRight!= null){
					oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight);
			}
			if(oogTop!= null){
					oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop);
			}
			if(!isAllNull(oogvao)){
			setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO),oogvao);
			}
		}
	}

	/**
	 * Returns the order value object found by findEqoByCtrNbr for the trimmed container number and
	 * sub type, trying booking, then rail order, then receive order, then delivery order. A
	 * receive order counts only for RM; when one came back for another sub type, null is returned
	 * and the delivery order is not checked.
	 */
	@Nullable
	private ValueObject getEqoGkeyByCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
		Serializable eqoGkey = null;
		if (inCtrNbr != null) {
			BizRequest req = new BizRequest(getUserContext());

			req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr.trim());
			req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubTypeEnum);
			req.setParameter("autoApiToCall", "findEqoByCtrNbr");

			CrudOperation crudopr = new CrudOperation(null, 5, "TruckDriver", null, null);
			req.addCrudOperation(crudopr);

			BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

			ValueObject bkgvao = bizres.getValueObject("Booking");
			ValueObject rovao = bizres.getValueObject("RailOrder");
			ValueObject erovao = bizres.getValueObject("EquipmentReceiveOrder");
			ValueObject edovao = bizres.getValueObject("EquipmentDeliveryOrder");

			if (bkgvao != null) {
				return bkgvao;
			} else if (rovao != null) {
				return rovao;
			} else if (erovao != null) {
				//a receive order is only returned for Rail Matrix transactions
				if (!TranSubTypeEnum.RM.equals(inSubTypeEnum)){
					erovao = null;
				}
				return erovao;
			} else if (edovao != null) {
				return edovao;
			}
		}
		return null;
	}

	/**
	 * Clears container damages, bundles and last known position, honoring inOverwrite.
	 */
	private void clearNecessaryFieldsForTransaction(boolean inOverwrite) {
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), null, inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), null, inOverwrite);
		setValueForWidget(_ttFormControllerController.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, inOverwrite);
	}

  /**
   * To set booking related reefer information as null
   */
  private void clearBkgRelatedFieldsinReeferWidget() {
    // Only the required and setting fields are nulled. If nothing else remains the widget is
    // cleared; otherwise the trimmed value is set back.
    ICarinaWidget dialogFormWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (dialogFormWidget == null) {
      return;
    }
    ValueObject existingRfrVao = (ValueObject) dialogFormWidget.getValue();
    if (existingRfrVao != null) {
      existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, null);

      existingRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, null);
      existingRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, null);
    }
    if (isAllNull(existingRfrVao)) {
      setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
    } else {
      setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
    }
  }

  /**
   * To set container inspection related fields in reefer widget as null
   */
  private void clearCtrInspRelatedFieldsinReeferWidget() {
    // Nulls observed temperature, temperature setting and vent setting. The widget is cleared when
    // nothing remains and keeps the trimmed value otherwise.
    ICarinaWidget reeferWidget = _ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (reeferWidget != null) {
      ValueObject existingRfrVao = (ValueObject) reeferWidget.getValue();
      if (existingRfrVao != null) {
        existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, null);
        existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
        existingRfrVao.setFieldValue(RoadField.TRAN_VENT_SETTING, null);
        if (isAllNull(existingRfrVao)) {
          setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
        } else {
          setValueForWidget(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
        }
      }
    }
  }

  /**
   * Check if all value in the given VAO is null
   *
   * @param inVao the value object to check
   * @return bool
   */
  private Boolean isAllNull(ValueObject inVao) {
    // A null object counts as all null, and so do fields that are present but hold null.
    if (inVao == null) {
      return true;
    }
    Iterator itr = inVao.getFields().iterator();
    while (itr.hasNext()) {
      MetafieldId rfrField = (MetafieldId) itr.next();
      if (inVao.getFieldValue(rfrField) != null) {
        return false;
      }
    }
    return true;

  }

  /**
   * Set the value for the widget
   *
   * @param inFormWidget the widget to set
   * @param inValue    the value to set
   * @param inOverwrite  whether to overwrite the value or not
   */
  private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue, boolean inOverwrite) {
    // With inOverwrite false only an empty widget is written.
    if (inOverwrite) {
      setValueForWidget(inFormWidget, inValue);
    } else {
      setWidgetValueIfUnset(inFormWidget, inValue);
    }
  }

  /**
   * Set the value for the widget
   *
   * @param inFormWidget the widget
   * @param inValue    the value to set
   */
  private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue) {
    // Writes unconditionally, null included, skipping a missing widget.
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  /**
   * Writes only into an empty widget with the one-argument setValue.
   */
  private void setWidgetValueIfUnset(ICarinaWidget inFormWidget, Object inValue) {
    if (inFormWidget != null && inFormWidget.getValue() == null) {
      inFormWidget.setValue(inValue);
    }
  }

  /**
   * Static variant that also forwards the suppression flag.
   */
  private static void setWidgetValueIfUnset(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    if (inFormWidget != null && inFormWidget.getValue() == null) {
      setWidgetValue(inFormWidget, inValue, inSuppressNotification);
    }
  }

  /**
   * Passes inSuppressNotification as setValue's second argument.
   */
  private static void setWidgetValue(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue, inSuppressNotification);
    }
  }


  /**
   * Passing hazard VAO with HZRDI_GKEY as null
   *
   * @param inValue array of hazard value holders
   */
  private void setHazardWidgetValue(Object inValue, final boolean inSuppressNotification) {
    // Removes HZRDI_GKEY from each hazard item in place; the value must be an array of value
    // holders. In the trouble stage the items are still stripped but the hazard widget is not set.
    if (inValue != null) {
      for (ValueHolder hzrdiVao : (ValueHolder[]) inValue) {
        if (hzrdiVao.isFieldPresent(InventoryField.HZRDI_GKEY) && hzrdiVao instanceof ValueObject) {
          ((ValueObject) hzrdiVao).unsetFieldValue(InventoryField.HZRDI_GKEY);
        }
      }
    }
    if (!_gateFormController.isTroubleStage()) {
      setWidgetValue(_ttFormControllerController.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), inValue, inSuppressNotification);
    }
  }


  /**
   * The tooltip shows the displayed value, or the field's help text when nothing is displayed.
   */
  private void setSelectedValueAsToolTip(ICarinaWidget inWidget, MetafieldId inFieldId) {
    if (inWidget == null) {
      return;
    }
    String value = inWidget.getUiValue();
    if (value == null) {
      value = MetafieldPresentationUtils.getHelpText(inFieldId, getRequestContext());
    }
    inWidget.setToolTipText(value);
  }

  @Nullable
  private Object getValueForWidget(ICarinaWidget inFormWidget) {
    // Null for a missing widget as well as an empty one.
    if (inFormWidget != null) {
      return inFormWidget.getValue();
    }
    return null;
  }

  @Nullable
  private ValueObject getEqoiVaoForEqo(ValueObject inEqoVao) {
    // Needs a selected container type. Finds the order item whose equipment type matches, using
    // the order's number and line, and returns null otherwise.
    ValueObject vao = null;
    if (_ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() != null) {
      String eqtypeid = (String) _ttFormControllerController.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue();
      Long eqtypegkey = (Long) FrameworkPresentationUtils.getEntityPrimaryKey("EquipType", eqtypeid, ArgoRefField.EQTYP_ID);
      Long eqoLinekey = (Long) inEqoVao.getFieldValue(OrdersField.EQO_LINE);

      if (eqtypegkey != null) {
        String eqonbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoVao.getEntityPrimaryKey(), InventoryField.EQBO_NBR);
        final BizResponse response = OrdersDelegate.findEquipmentOrderItemByEquipType(getUserContext(), eqtypegkey, eqonbr, eqoLinekey);
        vao = response.getValueObject("EquipmentOrderItem");
      }
    }

    return vao;
  }

  @Nullable
  private ValueObject getEqoiVaoByGkey(Long inEqoiGkey) {
    // Looks the order item up by gkey and returns the EquipmentOrderItem entry of the response,
    // possibly null.
    final BizResponse bizResponse = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), inEqoiGkey);
    return bizResponse.getValueObject("EquipmentOrderItem");
  }

  @Nullable
  private Serializable getEqoWidgetEqoGkey() {
    // The order LOV holds a value holder whose TRAN_EQO_NBR_AND_GKEY field carries the order gkey;
    // setEqoWidgetIfUnset builds the same shape.
    Serializable eqoGkey = null;
    ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    }
    return eqoGkey;
  }

  /**
   * Resolves the order number from EqBaseOrder by gkey before setting the widgets.
   */
  private void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
    if (inEqoGkey == null) {
      return;
    }
    String eqoNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
    setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
  }

  private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
    if (inEqoGkey == null) {
      return;
    }
    ICarinaWidget widget = _ttFormControllerController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueObject eqoVao = (ValueObject) widget.getValue();
      // An order is set only when the widget holds no value object or one without a gkey. The new
      // value object carries the number and the gkey, and inNotify is passed as setValue's second
      // argument.
      if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) == null) {
        eqoVao = new ValueObject(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
        eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
        eqoVao.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, inEqoGkey);
        widget.setValue(eqoVao, inNotify);
      }
    }

    // An empty order number widget also takes the number, and then the order item LOV is rekeyed.
    ICarinaWidget eqoNbrWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_EQO_NBR);
    if (eqoNbrWidget != null) {
      String eqoNbrVao = (String) eqoNbrWidget.getValue();
      if (eqoNbrVao == null) {
        eqoNbrWidget.setValue(inEqoNbr, inNotify);
        setEqoiLov(inEqoGkey);
      }
    }
  }

  /**
   * Finds the unit's cargo service order item and fills service order and item. Needs the service
   * order widget; a unit without an item changes nothing.
   */
  private void populateCargoServiceOrderForUnit(String inUnitId) {
    if (inUnitId == null) {
      return;
    }
    final ICarinaWidget serviceOrderWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
    if (serviceOrderWidget != null) {
      final BizResponse response = RoadDelegate.populateCargoServiceOrderForUnit(getUserContext(), inUnitId.trim());
      ValueObject serviceOrderItemVao = response.getValueObject("CargoServiceOrderItem");
      if (serviceOrderItemVao == null) {
        return;
      }
      if (serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER));
      }
      final ICarinaWidget orderItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
      if (orderItemWidget != null && serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY));
      }
    }
  }

  /**
   * Populate the BL and BL item for the unit in the form
   * <p/>
   *
   * @param inUnitId the unit id
   */
  private void populateBillsOfLadingForUnit(String inUnitId) {
    // Finds the unit's BL item and fills bill of lading and BL item. Needs the bill widget; no
    // item changes nothing.
    if (inUnitId == null) {
      return;
    }
    final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      final BizResponse response = RoadDelegate.populateBillsOfLadingForUnit(getUserContext(), inUnitId.trim());
      ValueObject blItemVao = response.getValueObject("BlItem");
      if (blItemVao == null) {
        return;
      }
      if (blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
      if (blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM), blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Populate the BL and BL item for the service order item in the form
   * <p/>
   *
   * @param inServiceOrderItemGkey - gkey of service order item
   */
  private void populateBillsOfLadingForOrderItem(Serializable inServiceOrderItemGkey) {
    // Finds the BL item for a service order item gkey, which is cast to Long, and fills bill and
    // item the same way.
    if (inServiceOrderItemGkey == null) {
      return;
    }
    final ICarinaWidget blWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      final BizResponse response = RoadDelegate.populateBillsOfLadingForOrderItem(getUserContext(), (Long) inServiceOrderItemGkey);
      ValueObject blItemVao = response.getValueObject("BlItem");
      if (blItemVao == null) {
        return;
      }
      if (blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      final ICarinaWidget blItemWidget = _ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM);
      if (blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_BL_ITEM), blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }


  /**
   * Returns the live collection, so later population keeps adding to the object the caller holds.
   */
  public FieldChanges getFieldValues() {
    return _fieldValues;
  }

  /**
   * Replaces the collection rather than emptying it, so a reference obtained earlier keeps the old
   * changes.
   */
  public void clearFieldValues() {
    _fieldValues = new FieldChanges();
  }

  /**
   * Drops both controller references; listeners already registered still belong to this populator.
   */
  public void dispose() {
    _ttFormControllerController = null;
    _gateFormController = null;
  }

  /**
   * Accepted pairs are RM with ERO, DM with BOOK or EDO, RE with BOOK or ERO, and DC with EDO.
   * Every other pair, including any other transaction sub type, is rejected.
   */
  private Boolean isValidOrderSubType(TranSubTypeEnum inSubType, EquipmentOrderSubTypeEnum inOrderSubType) {
    if ((inSubType.equals(TranSubTypeEnum.RM) && inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)) ||
        (inSubType.equals(TranSubTypeEnum.DM) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO))) ||
        (inSubType.equals(TranSubTypeEnum.RE) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO))
        || (inSubType.equals(TranSubTypeEnum.DC)) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO)))) {
      return Boolean.TRUE;
    } else {
      return Boolean.FALSE;
    }

  }

  /**
   * RE, RM, DM and DE only. The line operator's booking roll setting decides setValue's second
   * argument: NO passes true, anything else passes false.
   */
  private void populateOrderForCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
    if (inSubTypeEnum.equals(TranSubTypeEnum.RE) || inSubTypeEnum.equals(TranSubTypeEnum.RM)
        || inSubTypeEnum.equals(TranSubTypeEnum.DM) || inSubTypeEnum.equals(TranSubTypeEnum.DE)) {
      final ValueObject eqoVao = getEqoGkeyByCtrNbr(inCtrNbr, inSubTypeEnum);
      if (eqoVao != null) {
        Serializable eqoGkey = (Serializable) eqoVao.getFieldValue(InventoryField.EQBO_GKEY);
        String eqoNbr = (String) eqoVao.getFieldValue(InventoryField.EQBO_NBR);
        Serializable lineGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("EquipmentOrder", eqoGkey, OrdersField.EQO_LINE);
        BookingRollEnum rollEnum = (BookingRollEnum) FrameworkPresentationUtils.getEntityFieldValue("LineOperator", lineGkey, ArgoRefField.LINEOP_BKG_ROLL);
        if (BookingRollEnum.NO.equals(rollEnum)) {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, true);
        } else {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
        }
      }
    }
  }


  /**
   * Sets the chassis accessory number from the chassis details with overwrite, null included, when
   * the widget exists.
   */
  private void populateAccessoryForChs(String inChsId, TranSubTypeEnum inSubType) {
    if (inChsId != null) {
      ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(), inChsId, inSubType);
      if (chsVao != null && _ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
        setValueForWidget(_ttFormControllerController.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
      }
    }
  }

  /**
   * Only the first field stored in a request context is kept, so later listeners in the same
   * context leave it unchanged.
   */
  private void setGroovyAttributeInRequestContext(final MetafieldId inMetafieldId) {
    if (getRequestContext().getAttribute("groovyInvokeField") == null) {
      getRequestContext().setAttribute("groovyInvokeField", inMetafieldId);
    }
  }


  /**
   * Thirty bill flex fields: 10 strings, 5 dates, 10 doubles and 5 longs, fetched together by
   * populateFieldsForBillOfLading.
   */
  public MetafieldIdList getBlFields() {
    return new MetafieldIdList(new MetafieldId[] {
        InventoryCargoField.BL_FLEX_STRING01,
        InventoryCargoField.BL_FLEX_STRING02,
        InventoryCargoField.BL_FLEX_STRING03,
        InventoryCargoField.BL_FLEX_STRING04,
        InventoryCargoField.BL_FLEX_STRING05,
        InventoryCargoField.BL_FLEX_STRING06,
        InventoryCargoField.BL_FLEX_STRING07,
        InventoryCargoField.BL_FLEX_STRING08,
        InventoryCargoField.BL_FLEX_STRING09,
        InventoryCargoField.BL_FLEX_STRING10,
        InventoryCargoField.BL_FLEX_DATE01,
        InventoryCargoField.BL_FLEX_DATE02,
        InventoryCargoField.BL_FLEX_DATE03,
        InventoryCargoField.BL_FLEX_DATE04,
        InventoryCargoField.BL_FLEX_DATE05,
        InventoryCargoField.BL_FLEX_DOUBLE01,
        InventoryCargoField.BL_FLEX_DOUBLE02,
        InventoryCargoField.BL_FLEX_DOUBLE03,
        InventoryCargoField.BL_FLEX_DOUBLE04,
        InventoryCargoField.BL_FLEX_DOUBLE05,
        InventoryCargoField.BL_FLEX_DOUBLE06,
        InventoryCargoField.BL_FLEX_DOUBLE07,
        InventoryCargoField.BL_FLEX_DOUBLE08,
        InventoryCargoField.BL_FLEX_DOUBLE09,
        InventoryCargoField.BL_FLEX_DOUBLE10,
        InventoryCargoField.BL_FLEX_LONG01,
        InventoryCargoField.BL_FLEX_LONG02,
        InventoryCargoField.BL_FLEX_LONG03,
        InventoryCargoField.BL_FLEX_LONG04,
        InventoryCargoField.BL_FLEX_LONG05
    });
  }

  /**
   * The matching 30 BL item flex fields, fetched together by populateFieldsForBlItem.
   */
  public MetafieldIdList getBlItemFields() {
    return new MetafieldIdList(new MetafieldId[] {
        InventoryCargoField.BLITEM_FLEX_STRING01,
        InventoryCargoField.BLITEM_FLEX_STRING02,
        InventoryCargoField.BLITEM_FLEX_STRING03,
        InventoryCargoField.BLITEM_FLEX_STRING04,
        InventoryCargoField.BLITEM_FLEX_STRING05,
        InventoryCargoField.BLITEM_FLEX_STRING06,
        InventoryCargoField.BLITEM_FLEX_STRING07,
        InventoryCargoField.BLITEM_FLEX_STRING08,
        InventoryCargoField.BLITEM_FLEX_STRING09,
        InventoryCargoField.BLITEM_FLEX_STRING10,
        InventoryCargoField.BLITEM_FLEX_DATE01,
        InventoryCargoField.BLITEM_FLEX_DATE02,
        InventoryCargoField.BLITEM_FLEX_DATE03,
        InventoryCargoField.BLITEM_FLEX_DATE04,
        InventoryCargoField.BLITEM_FLEX_DATE05,
        InventoryCargoField.BLITEM_FLEX_DOUBLE01,
        InventoryCargoField.BLITEM_FLEX_DOUBLE02,
        InventoryCargoField.BLITEM_FLEX_DOUBLE03,
        InventoryCargoField.BLITEM_FLEX_DOUBLE04,
        InventoryCargoField.BLITEM_FLEX_DOUBLE05,
        InventoryCargoField.BLITEM_FLEX_DOUBLE06,
        InventoryCargoField.BLITEM_FLEX_DOUBLE07,
        InventoryCargoField.BLITEM_FLEX_DOUBLE08,
        InventoryCargoField.BLITEM_FLEX_DOUBLE09,
        InventoryCargoField.BLITEM_FLEX_DOUBLE10,
        InventoryCargoField.BLITEM_FLEX_LONG01,
        InventoryCargoField.BLITEM_FLEX_LONG02,
        InventoryCargoField.BLITEM_FLEX_LONG03,
        InventoryCargoField.BLITEM_FLEX_LONG04,
        InventoryCargoField.BLITEM_FLEX_LONG05
    });
  }
}
