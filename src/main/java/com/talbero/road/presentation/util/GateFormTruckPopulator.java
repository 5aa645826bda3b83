/*
 * Wires value-change and Enter-key listeners onto a gate form's truck-visit details form and its
 * mid panel, and turns each identifier the user enters into server lookups that fill related
 * fields. On the truck side, keys such as driver license, driver card, truck license, truck id,
 * BAT number and tag id first run the truck and driver lookups. They then either find an active
 * visit through populateTv (the rodAutoPopulate request) or hand the value to the controller's
 * loadTruckVisit, depending on whether a truck visit is required. Mid-panel keys (appointment,
 * appointment reference, release, container number and exchange area) load appointment details,
 * pick a transaction type or lane list, and fill transaction fields through the controller's
 * GateFormTransactionPopulator objects. The class keeps only the two controller references. Other
 * shared state sits on the widgets themselves, notably the "populated" attribute that
 * populateTruckDetails sets and clearOtherWidgets reads and resets.
 */
package com.talbero.road.presentation.util;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The helper class for gate services.
 */
public class GateFormTruckPopulator  {
  /**
   * Form holding the truck-visit details widgets. It is the gate controller itself when that
   * controller reports a truck details panel, and null otherwise; in that case no truck-panel
   * listeners are added and the truck lookups below must not be reached.
   */
  private FormController                    _tvdtlsFormController;
  /**
   * Gate controller that owns the forms, the loaded visit, the transaction populators and the
   * appointment table; nearly every lookup result is handed back to it.
   */
  private GateFormController                _controller;

  /**
   * Listeners are attached here from the widgets the forms hold at this moment, so a widget added
   * later gets no listener unless one of the public add methods is called again.
   */
  public GateFormTruckPopulator(final GateFormController inController) {
      _controller = inController;
      // The truck details form is the controller object itself, so the field is set only when the
      // controller says it has that panel.
      if (inController.isHasTruckDetailsPanel()) {
    	  _tvdtlsFormController = inController;
      }
      // Truck-panel listeners are added before mid-panel ones; the two sets do not depend on each
      // other's registration.
      addListenersToTruckPanel();
      addListenersToMidPanel();
  }

	/**
	 * Add listener if the widget contains truck visit information
	 * based on input form metafields
	 */
	public void addListenersToTruckPanel() {
		// Without a truck details form there are no truck widgets to listen to.
		if (_tvdtlsFormController == null) {
			return;
		}
		// If no tv is required then any context change should load the tv
		final Boolean loadWithoutError = !_controller.isTruckVisitRequired();
    	// Created once per call and captured by every listener below, so messages gathered by
    	// appointment discovery are not reset between events by this code; the truck-license
    	// listener reads it to decide whether to look up a visit.
    	final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		// Each identifier listener below branches on loadWithoutError: when no visit is required
		// it finds an active visit itself through populateTv, otherwise it passes the entered
		// value to the controller's loadTruckVisit.
		final ICarinaWidget dlWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
		if (dlWidget != null) {
			// The driver lookup runs first so that card, company and other driver fields are on
			// the form before appointment discovery reads them. The visit is looked up next, and
			// lane and trucking company are filled last.
			dlWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					populateDriverNameByDriverLic();
					populateTvaNbrAndTrans(_tvdtlsFormController, mc);
					if (loadWithoutError) {
						populateByDriverLicNbr();
					} else {
						// The driver license goes in the third argument of loadTruckVisit; the
						// other keys are passed as null.
						_controller.loadTruckVisit(null, null, (String)dlWidget.getValue(), null, null);
					}
					populateLane();
					populateTruckingCompanyForDriver();
				}
			});
		}

		final ICarinaWidget dcWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
		if (dcWidget != null) {
			// Same order as the license flow, keyed by card id, and it finishes by asking the
			// controller for the driver's delivery groups.
			dcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					populateDriverNameByCardId();
					populateTvaNbrAndTrans(_tvdtlsFormController, mc);
					if (loadWithoutError) {
						populateByDriverCardId();
					} else {
						_controller.loadTruckVisit(null, null, null, null, (String)dcWidget.getValue());
					}
					populateLane();
					populateTruckingCompanyForDriver();
					findDeliveryGroupsForDriver();
				}
			});
		}

		final ICarinaWidget trkLicNbrWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		// The truck id may sit under either of two metafields; the TVDTLS_TRUCK_ID widget is used
		// when it exists.
		ICarinaWidget truckWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_TRUCK_ID);
		if (truckWidget == null) {
			truckWidget = _tvdtlsFormController
					.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
		}
		// Copied into a final local so the anonymous listeners below can capture it.
		final ICarinaWidget truckIdWidget = truckWidget;
		final ICarinaWidget trkcWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		final ICarinaWidget trkBatNbrWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_BAT_NBR);

		if (trkLicNbrWidget != null) {
			trkLicNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					String truckLicenseNbr = (String) trkLicNbrWidget.getValue();
					// While a loaded visit may still be edited, a new plate only refreshes the
					// truck details; no other visit is loaded.
					if (_controller.isTruckVisitLoaded()
							&& _controller.isTruckVisitUpdateAllowed()) {
						// if same plate number on another active truck visit, find it
						ValueObject otherVisitSameLicNbr = findTruckVisitActiveByLicenseNbr(
								truckLicenseNbr);

						// The plate counts as unique when no other active visit has it, or when
						// the controller reports the found visit's primary key as loaded. Any
						// other found visit only shows the non-unique message, and the truck
						// fields are left as they were.
						if (otherVisitSameLicNbr == null ||
								_controller.isTruckVisitLoaded((Long) otherVisitSameLicNbr.getEntityPrimaryKey())) {
							populateTruckDetails(truckLicenseNbr, null, null, null);
						} else {
							// non-unique license nbr.  We allow this, but notify.
							MessageDialog.showMessageDialog(
									new MetafieldUserMessageImp(
											RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_LICENSE_NBR, null,
											RoadPresentationUtils.getTruckVisitIdentifierText(getUserContext(), otherVisitSameLicNbr)),
									null, RoadPropertyKeys.GATE__ERROR_CHANGING_FIELD);
						}
					} else {
						// With no loaded visit, or one that may not be updated, this fills the
						// truck details, pushes them into every transaction populator and runs
						// appointment discovery before any visit lookup.
						final ValueObject truckVao = populateTruckDetails(truckLicenseNbr, null, null, null);
						populateTransactionFieldsFromTruck(truckVao);
						populateTvaNbrAndTrans(_tvdtlsFormController, mc);
						// An error in the shared collector, for example from appointment
						// discovery, stops the visit lookup; the lane is still filled either way.
						if (!mc.hasError()) {
							if (loadWithoutError) {
								populateByTruckLicNbr();
							} else {
								_controller.loadTruckVisit((String)trkLicNbrWidget.getValue(), null, null, null, null);
							}
						}
						populateLane();
					}
				}
			});
		}
		final ICarinaWidget ttWidget = _tvdtlsFormController.getFormWidget(RoadField.TRAN_NBR);
		if (ttWidget != null) {
			ttWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// A transaction number hands loading wholly to the controller;
					// loadWithoutError is not consulted.
					_controller.loadTruckVisitByTransactionNbr((Long)ttWidget.getValue());
				}
			});
		}
		// With TRUCK_ID_IS_UNIQUE on, the truck id alone drives the lookups and the company widget
		// gets no listener. Otherwise, if both widgets exist, a change to either one repeats the
		// truck-id-and-company lookup.
		if (truckIdWidget != null && RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getRequestContext().getUserContext())) {
			truckIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					String truckId = (String) truckIdWidget.getValue();
					final ValueObject truckVao = populateTruckDetails(null, truckId, null, null);
					populateTransactionFieldsFromTruck(truckVao);
					populateTvaNbrAndTrans(_tvdtlsFormController, mc);
					if (loadWithoutError) {
						if (truckId != null) {
							// The request names the truck-id-and-company finder but carries only
							// the truck id parameter in this branch.
							BizRequest req = new BizRequest(getUserContext());
							req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(),
									truckId);
							req.setParameter("autoApiToCall",
									"findActiveTVByTrkIdAndTrkco");
							populateTv(req);
						}
					} else {
						_controller.loadTruckVisit(null, null, null, truckId, null);
					}
					populateLane();
				}
			});
		} else if (truckIdWidget != null && trkcWidget != null) {
			truckIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					final String truckId = (String) truckIdWidget.getValue();
					final Long trkcGkey = (Long) trkcWidget.getValue();
					// The company currently on the form goes into the truck lookup;
					// populateTruckDetails sends it only when truck ids are not unique.
					final ValueObject truckVao = populateTruckDetails(null, truckId,
							trkcGkey, null);
					populateTransactionFieldsFromTruck(truckVao);
					if (loadWithoutError) {
						populateTruckVisitByTrkIdAndTrkco(truckId, trkcGkey);
					} else {
						_controller.loadTruckVisit(null, null, null, truckId, null);
					}
					populateLane();
				}
			});

			trkcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					// A company change reuses the current truck id;
					// populateTruckVisitByTrkIdAndTrkco does nothing while that id is null.
					populateTruckVisitByTrkIdAndTrkco((String)truckIdWidget.getValue(), (Long)trkcWidget.getValue());
					populateLane();
				}
			});
		} else if (trkcWidget != null) {
			// Without a truck id widget, a company change only affects the lane.
			trkcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					populateLane();
				}
			});
		}

		if (trkBatNbrWidget != null) {
			trkBatNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {

					final String batNbr = (String) trkBatNbrWidget.getValue();
					String truckLicNbr = null;
					String truckId = null;

					ValueObject truckVao = null;
					// The BAT lookup passes only the BAT number to populateTruckDetails. The found
					// truck's license and id are then handed to the six-argument loadTruckVisit,
					// and both stay null when no truck is found.
					truckVao = populateTruckDetails(null, null, null, null, batNbr);
					if (truckVao != null) {
						truckLicNbr = (String)truckVao.getFieldValue(RoadField.TRUCK_LICENSE_NBR);
						truckId = (String)truckVao.getFieldValue(RoadField.TRUCK_ID);
					}
					populateTransactionFieldsFromTruck(truckVao);
					populateTvaNbrAndTrans(_tvdtlsFormController, mc);
					if (loadWithoutError) {
						if (batNbr != null) {
							BizRequest req = new BizRequest(getUserContext());
							req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(),
									batNbr);
							req.setParameter("autoApiToCall",
									"findActiveTVByBATNbr");
							populateTv(req);
						}
					} else {
						_controller.loadTruckVisit(truckLicNbr, null, null, truckId, null, batNbr);
					}
					populateLane();
				}
			});
		}
		final ICarinaWidget tagIdWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
		if (tagIdWidget != null) {
			tagIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					final String tagId = (String) tagIdWidget.getValue();
					// Tag id changes follow the truck-id pattern; the tag value goes to
					// loadTruckVisit in the same argument slot the truck-id listeners use.
					final ValueObject truckVao = populateTruckDetails(null, null,
							null, tagId);
					populateTransactionFieldsFromTruck(truckVao);
					populateTvaNbrAndTrans(_tvdtlsFormController, mc);
					if (loadWithoutError) {
						if (tagId != null) {
							BizRequest req = new BizRequest(getUserContext());
							req.setParameter(
									RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(),
									tagId);
							req.setParameter("autoApiToCall",
									"findActiveTVByTagId");
							populateTv(req);
						}
					} else {
						_controller.loadTruckVisit(null, null, null, tagId, null);
					}
					populateLane();
				}
			});
		}

		// The appointment reference widget and its external-reference variant get the same
		// listener; either may be absent, since addTvApppointmentRefListener ignores null.
		ICarinaWidget tvapptRefNbrWidget = _tvdtlsFormController.getFormWidget(RoadBizMetafield.TV_APPT_REF_NUMBER);
		addTvApppointmentRefListener(tvapptRefNbrWidget);

		tvapptRefNbrWidget = _tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF);
		addTvApppointmentRefListener(tvapptRefNbrWidget);

		final ICarinaWidget tvaNbrWidget = _tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
		if (tvaNbrWidget != null) {
			tvaNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					final Long tvaNbr = (Long) tvaNbrWidget.getValue();
					// Clearing the appointment number leaves the current transactions as they are.
					if (tvaNbr != null) {
						_controller.populateTruckTransactions(tvaNbr);
					}
				}
			});
		}
		final ICarinaWidget tvGateVisitNbrWidget = _tvdtlsFormController.getFormWidget(RoadField.TVDTLS_GOS_TV_KEY);
		if (tvGateVisitNbrWidget != null) {
			tvGateVisitNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				@Override
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The gate visit number goes to the seven-argument loadTruckVisit without a
					// null check and without consulting loadWithoutError.
					Long tvGateVisitNbr = (Long) tvGateVisitNbrWidget.getValue();
					_controller.loadTruckVisit(null, null, null, tvGateVisitNbr, null, null, null);

				}
			});
		}
	}

	/**
	 * Resolves a truck visit appointment reference to its number through the roadBizFacade bean,
	 * then asks the controller to build the truck transactions from it. An empty value does
	 * nothing. Messages go into a collector local to the event and are not shown here, and the
	 * returned number is passed on without a null check.
	 */
	private void addTvApppointmentRefListener(ICarinaWidget inTvapptRefNbrWidget) {
		if (inTvapptRefNbrWidget != null) {
			inTvapptRefNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				@Override
				protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
					String tvApptRefNbr = (String) inTvapptRefNbrWidget.getValue();
					if (tvApptRefNbr != null) {
						IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
						final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
						Long tvApptNbr = roadBizFacade.findTruckVisitAppointmentForReferenceNumber(getUserContext(), mc, tvApptRefNbr);
						_controller.populateTruckTransactions(tvApptNbr);
					}
				}
			});
		}
	}

	/**
	 * Add listener if the widget contains appointment information
	 * based on input form metafields
	 */
	public void addListenersToMidPanel() {
		// The mid panel is optional; when the controller has none, no mid-panel listeners are
		// added.
		FormController midPanelFormController = _controller.getMidPanelFormController();
		if (midPanelFormController != null) {
			ICarinaWidget apptWidget = midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER);
			ICarinaWidget apptRefWidget = midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER);
			ICarinaWidget releaseWidget = midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_RELEASE_NBR);
			ICarinaWidget ctrNbrWidget = midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER);
			ICarinaWidget exchangeAreaIdWidget = midPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID);

			// Only the appointment, release and container widgets take part in clearing and in the
			// has-value check. Editing the appointment reference or exchange area therefore never
			// clears them or re-enables the transaction type dropdown.
			final ICarinaWidget[] allWidgets = new ICarinaWidget[]{
				apptWidget,
				releaseWidget,
				ctrNbrWidget};
			if (apptWidget != null) {
				// Enter and a value change call the same handler for each mid-panel widget.
				apptWidget.addEnterKeyListener(new AbstractCarinaEventListener() {
					protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
						appointmentNbrChanged(apptWidget, allWidgets);
					}
				});
				apptWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
						appointmentNbrChanged(apptWidget, allWidgets);
					}
				});
			}
			if(apptRefWidget != null){
					apptRefWidget.addEnterKeyListener(new AbstractCarinaEventListener() {
						protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
							appointmentRefNbrChanged(apptRefWidget, allWidgets);
						}
					});
					apptRefWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
							appointmentRefNbrChanged(apptRefWidget, allWidgets);
						}
					});
				}

			if (releaseWidget != null) {
				releaseWidget.addEnterKeyListener(new AbstractCarinaEventListener() {
					protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
						releaseNbrChanged(releaseWidget, allWidgets);
					}
				});
				releaseWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(final CarinaFormValueEvent inEvent) {

						releaseNbrChanged(releaseWidget, allWidgets);
					}
				});
			}
			if (ctrNbrWidget != null) {
				ctrNbrWidget.addEnterKeyListener(new AbstractCarinaEventListener() {
					protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
						ctrNbrChanged(ctrNbrWidget, allWidgets);
					}
				});
				ctrNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
						ctrNbrChanged(ctrNbrWidget, allWidgets);
					}
				});
			}
			if (exchangeAreaIdWidget != null) {
				exchangeAreaIdWidget.addEnterKeyListener(new AbstractCarinaEventListener() {
					protected void safeActionPerformed(final CarinaUIEvent inCarinaUIEvent) {
						exchangeAreaIdChanged(exchangeAreaIdWidget, allWidgets);
					}
				});
				exchangeAreaIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
						exchangeAreaIdChanged(exchangeAreaIdWidget, allWidgets);
					}
				});
			}
		}
	}

	/**
	 * Initializes LOV's for the truck mid panel of the form.
	 */
	public void initializeTruckMidPanelLovs(){
		// The full gate lane list is loaded only when the mid panel has an exchange lane widget.
		// It is the same call exchangeAreaIdChanged makes for a blank area id, here with null.
		FormController midPanelFormController = _controller.getMidPanelFormController();
		if (midPanelFormController != null) {
			ICarinaWidget exchangeLaneWidget = midPanelFormController.getFormWidget(RoadGuiMetafield.TVDTLS_EXCHANGE_LANE);
			if (exchangeLaneWidget != null) {
				GateFormUtil.setGateLanesLov(getUserContext(), midPanelFormController, null);
			}
		}
	}

	/**
	 * Loads the appointment details and truck details for a changed appointment number.
	 *
	 * @param inWidget
	 * @param inAllWidgets
	 */
	private void appointmentNbrChanged(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets) {
		// Any value that is not a Long, null included, is treated as no appointment number.
		Long apptNbr = inWidget.getValue() instanceof Long ? (Long)inWidget.getValue() : null;
		ValueObject apptVao = _controller.populateAppointmentDetails(apptNbr);
		// No appointment found: the unknown-appointment message appears only when a number was
		// entered, so clearing the field stays silent.
		if (apptVao == null) {
			if (Objects.nonNull(apptNbr)) {
				BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__APPT_UNKNOWN, null, apptNbr);
				MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
				inWidget.requestFocus();
			}
			return;
		} else {
			// A USED appointment is rejected only when a transaction with a number is found for
			// it; a used appointment with no such transaction carries on.
			if (AppointmentStateEnum.USED.equals(apptVao.getFieldValue(RoadApptsField.GAPPT_STATE))) {
				BizResponse res = getTransactionByApptNbr(UserContext.getThreadUserContext(), apptNbr);
				ValueObject tranNbrs = res.getValueObjects().isEmpty() ? null : (ValueObject) res.getValueObjects().get(0);
				if (tranNbrs != null && tranNbrs.getFieldValue(RoadField.TRAN_NBR) != null && apptNbr != null) {
					BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__APPT_ALREADY_USED_BY_TRANSACTION, null,
							apptNbr.toString(), tranNbrs.getFieldValue(RoadField.TRAN_NBR).toString());
					MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
					return;
				}
			}
		}

		// Driver details come from the card id already on the form, then truck details from the
		// appointment's truck license. When the appointment has no license, every key is null and
		// populateTruckDetails makes no request.
		populateDriverNameByCardId();

		String truckLicenseNbr = (String) apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR);
		ValueObject truckVao = populateTruckDetails(truckLicenseNbr, null, null, null, null);
		Long apptNbrFound = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_NBR);
		// Details without an appointment number also show the unknown message, but processing
		// carries on in that case.
		if (apptNbrFound == null) {
			BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__APPT_UNKNOWN, null, apptNbr);
			MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
			inWidget.requestFocus();
		}
		// Clears auto-filled values in the other mid-panel widgets, then re-enables the
		// transaction type choice only if none of the three widgets, the appointment included,
		// holds a value.
		clearOtherWidgets(inWidget, inAllWidgets);
		if (!hasValue(inAllWidgets)) {
			enableTransactionCombo();
		}
		// Refreshes the appointment table with the map the controller builds from the truck panel
		// fields.
		_controller.fetchAppointmentTableData(_controller.addTruckPanelFieldsToApptQueryFieldsMap());
	}

	/**
	 * Runs the rodGetTransactionByApptNbr request; the caller reads only the first value object of
	 * the response.
	 */
	private BizResponse getTransactionByApptNbr(UserContext inUserContext, Long inApptNbr) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.TRAN_APPOINTMENT_NBR.toString(), inApptNbr);
		return CrudDelegate.executeBizRequest(request, "rodGetTransactionByApptNbr");
	}

	/**
	 * Resolves the reference to an appointment number and writes it into the appointment widget
	 * with the second setValue argument true. It then loads appointment, lane, driver and truck
	 * details. Unlike appointmentNbrChanged it checks no USED state, clears no widgets and leaves
	 * the transaction type dropdown alone, and it ends silently when populateAppointmentDetails
	 * returns null.
	 */
	private void appointmentRefNbrChanged(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets) {
		String apptRefNbr = (String) inWidget.getValue();
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		Long apptNbr = roadBizFacade.findAppointmentForReferenceNumber(getUserContext(), mc, apptRefNbr);
		ICarinaWidget apptWidget = getWidget(inAllWidgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
		if(apptWidget != null){
			apptWidget.setValue(apptNbr, true);
		}
		ValueObject apptVao = _controller.populateAppointmentDetails(apptNbr);
		if (apptVao == null) {
			return;
		}
		populateLane();
		String truckLicenseNbr = (String) apptVao.getFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR);
		populateDriverNameByCardId();
        ValueObject truckVao = populateTruckDetails(truckLicenseNbr, null, null, null, null);
		_controller.fetchAppointmentTableData(_controller.addTruckPanelFieldsToApptQueryFieldsMap());
	}

	/**
	 * Looks up a release document by number, chooses the transaction subtype from its type and
	 * lets that subtype's populator fill the release fields.
	 */
	private void releaseNbrChanged(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets) {
		String releaseNbr = (String) inWidget.getValue();
		if (releaseNbr != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadBizMetafield.T_TRAN_RELEASE_NBR.getFieldId(), releaseNbr);
			CrudOperation crud = new CrudOperation(null, 5, "ReleaseDocument", null, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTransactionByReleaseNbr");
			String releaseDocumentNbrFound = null;
			if (response != null && response.getValueObject("ReleaseDocument") != null) {
				ValueObject releaseDocVao = response.getValueObject("ReleaseDocument");
				releaseDocumentNbrFound = (String) releaseDocVao
						.getFieldValue(RoadBizMetafield.T_TRAN_RELEASE_NBR);
				ReleaseDocumentTypeEnum releaseDocumentType = (ReleaseDocumentTypeEnum) releaseDocVao
						.getFieldValue(RoadBizMetafield.T_TRAN_RELEASE_DOCUMENT_TYPE);
				TranSubTypeEnum tranType = null;
				// Type to subtype: BL and GROUP map to DI and BOOK maps to DE. Any other type
				// leaves tranType null, so nothing is populated, and no message appears because a
				// document number was found.
				if (ReleaseDocumentTypeEnum.BL.equals(releaseDocumentType)) {
					tranType = TranSubTypeEnum.DI;
				} else if (ReleaseDocumentTypeEnum.BOOK.equals(releaseDocumentType)) {
					tranType = TranSubTypeEnum.DE;
				} else if (ReleaseDocumentTypeEnum.GROUP.equals(releaseDocumentType)) {
					tranType = TranSubTypeEnum.DI;
				}
				if (tranType != null) {
					GateFormTransactionPopulator tranPopulator = _controller.getTransactionPopulator(tranType);
					if (tranPopulator == null) {
						// A mapped subtype with no populator at this stage is thrown as a
						// BizFailure to the caller rather than shown in a dialog.
						throw BizFailure
								.create(RoadPropertyKeys.GATE__RELEASE_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(),
										releaseDocumentType.getName(),
										releaseNbr);
					}
					_controller.setTransactionTypeLovSelection(tranType);
					tranPopulator.populateReleaseDocumentFields(releaseDocumentType, releaseDocumentNbrFound, tranType);
					clearOtherWidgets(inWidget, inAllWidgets);
				}
			}
			// Also reached when the response carries no ReleaseDocument at all.
			if (releaseDocumentNbrFound == null) {
				BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__RELEASE_NBR_NOT_FOUND, null, releaseNbr);
				MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
				inWidget.requestFocus();
			}
		}
		// Runs for an empty release number too, so clearing the field can re-enable the
		// transaction type dropdown.
		if (!hasValue(inAllWidgets)) {
			enableTransactionCombo();
		}
	}

	/**
	 * Looks up a container by number and either loads the visit of a transaction already tied to
	 * it or applies the unit's data to the transaction form of the unit's subtype.
	 */
	private void ctrNbrChanged(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets) {
		String ctrNbr = (String) inWidget.getValue();
		// Blank input skips the lookup but still reaches the has-value check at the end.
		if (StringUtils.isNotBlank(ctrNbr)) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadBizMetafield.T_TRAN_CTR_NUMBER.getFieldId(), ctrNbr);
			// The gate id and the currently selected subtype, which may be null, are sent with the
			// container number.
			String gateId = _controller.getGateId();
			req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);
			TranSubTypeEnum tranSubType = _controller.getSelectedTransactionType();
			req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), tranSubType);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTransactionByCtrNbr");
			ValueObject vao = response.getValueObject("Unit");
			// Only the first severe message is shown. A Unit in the same response is still applied
			// further down.
			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				MessageDialog.showMessageDialog(
						(MetafieldUserMessage) response.getMessages(MessageLevel.SEVERE).get(0),
						AllOtherFrameworkPropertyKeys.VALIDATION__ERROR,
						AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
				inWidget.requestFocus();
			} else {
				// An existing truck transaction loads its visit, and the unit fields below are
				// still applied afterwards.
				if(response.getValueObject("TruckTransaction") != null){
					_controller.loadTruckVisitByTransactionGkey(response.getValueObject("TruckTransaction").getFieldLong(RoadField.TRAN_GKEY));
				} else if(_controller.getTruckPanelFormController() != null){
					FieldChanges fieldChanges = null;
					// A violation while collecting pending truck-panel edits is ignored and
					// treated as no edits.
					try {
						fieldChanges = _controller.getTruckPanelFormController().getFieldChanges(false);
					} catch (BizViolation bv) {
						// ignore violations
					}
					// Only with no pending truck-panel edits does a unit that carries a
					// transaction gkey load that visit and end the handler, skipping all
					// population below. With edits present the unit's data is applied to the
					// current form instead.
					if ((fieldChanges == null || fieldChanges.getFieldChangeCount() <= 0) && vao != null && vao.getFieldLong(RoadField.TRAN_GKEY) != null) {
						_controller.loadTruckVisitByTransactionGkey(vao.getFieldLong(RoadField.TRAN_GKEY));
						return;
					}
				}
			}

			if (vao != null) {
				GateFormTransactionPopulator tranPopulator = null;
				TranSubTypeEnum subType = null;
				Long apptNbr = (Long) vao.getFieldValue(RoadBizMetafield.T_TRAN_APPT_NUMBER);
				// Appointment details are requested even when the unit carries no appointment
				// number.
				_controller.populateAppointmentDetails(apptNbr);

				subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
				if (subType != null) {
					tranPopulator = _controller.getTransactionPopulator(subType);
					if (tranPopulator != null) {
						_controller.setTransactionTypeLovSelection(subType);
						populateTransactionFieldsForCtrNbr(subType, tranPopulator, vao);
						clearOtherWidgets(inWidget, inAllWidgets);
					}
				}
				if (apptNbr != null) {
					ICarinaWidget iWidget = getWidget(inAllWidgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
					// Written with the two-argument setter, whose flag is false, unlike the
					// appointment-reference handler, which passes true.
					setValueForWidget(iWidget, apptNbr);
				}
				// A subtype with no populator is reported as not handled at this stage, naming the
				// container; the fields are left unfilled.
				if (subType != null && tranPopulator == null) {
					BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__EQ_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, subType.getKey(),
							ctrNbr);
					MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
					inWidget.requestFocus();
				}
			}
			// The dropdown is made visible after any lookup with a non-blank number, whatever its
			// outcome.
			_controller.getTransactionTypeDropdown().setVisible(true);
			_controller.fetchAppointmentTableData(_controller.addTruckPanelFieldsToApptQueryFieldsMap());
		}
		if (!hasValue(inAllWidgets)) {
			enableTransactionCombo();
		}
	}

	/**
	 * A non-blank area id limits the mid panel's lane list to that area's lanes; a blank or null
	 * id reloads the general gate lane list. The widget array is not used here.
	 */
	private void exchangeAreaIdChanged(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets){
		final FormController midPanelFormController = _controller.getMidPanelFormController();
		String exchangeAreaId = (String)inWidget.getValue();
		_controller.getGateId();
		if(StringUtils.isNotBlank(exchangeAreaId)){
			GateFormUtil.setGateExchangeAreaLanesLov(getUserContext(), midPanelFormController, exchangeAreaId);
		}else{
			GateFormUtil.setGateLanesLov(getUserContext(), midPanelFormController, exchangeAreaId);
		}
	}

    /**
     * Copies the unit's container, weight, seal, oversize, chassis, destination and release data
     * into the chosen transaction form and returns the unit id. The casts fix the expected types,
     * for example gross weight as Double and oversize extents as Long.
     */
    private String populateTransactionFieldsForCtrNbr(TranSubTypeEnum inSubType, GateFormTransactionPopulator inTranPopulator, ValueObject inCtrVao) {
        final String unitId = (String)inCtrVao.getFieldValue(UnitField.UNIT_ID);
        final Long eqOprGkey = (Long)inCtrVao.getFieldValue(UnitField.UE_OPERATOR);
        final Long eqTypeGkey = (Long)inCtrVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
        final Double tareWt = (Double)inCtrVao.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
        final Double safeWt = (Double)inCtrVao.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
        final String eqOwner = (String)inCtrVao.getFieldValue(UnitField.EQS_EQ_OWNER_ID);
        final Double grossWt = (Double)inCtrVao.getFieldValue(RoadField.TRAN_CTR_GROSS_WEIGHT);
        final Double vgmWt = (Double)inCtrVao.getFieldValue(RoadField.TRAN_CTR_V_G_M_WEIGHT);
		final String vgmEntity = (String)inCtrVao.getFieldValue(RoadField.TRAN_CTR_V_G_M_ENTITY);
        final String sealNbr1 = (String)inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
        final String sealNbr2 = (String)inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
        final String sealNbr3 = (String)inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
        final String sealNbr4 = (String)inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);
        final String dest = (String)inCtrVao.getFieldValue(RoadField.TRAN_DESTINATION);
        final Boolean isOog = (Boolean)inCtrVao.getFieldValue(RoadField.TRAN_IS_OOG);
        final Long oogFront = (Long)inCtrVao.getFieldValue(RoadField.TRAN_OOG_FRONT);
        final Long oogBack = (Long)inCtrVao.getFieldValue(RoadField.TRAN_OOG_BACK);
        final Long oogLeft = (Long)inCtrVao.getFieldValue(RoadField.TRAN_OOG_LEFT);
        final Long oogRight = (Long)inCtrVao.getFieldValue(RoadField.TRAN_OOG_RIGHT);
        final Long oogTop = (Long)inCtrVao.getFieldValue(RoadField.TRAN_OOG_TOP);
        final Long ufvGkey = (Long)inCtrVao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
        final String releaseNbr = (String)inCtrVao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR);
        final Boolean isCtrDamaged  = (Boolean)inCtrVao.getFieldValue(RoadField.TRAN_CTR_IS_DAMAGED);
		final Long vesselVisitGkey = (Long)inCtrVao.getFieldValue(RoadField.TRAN_CARRIER_VISIT);

        // Numbers become text through String.valueOf, with null kept null; a gross weight of
        // 24000.0 is sent as "24000.0".
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_OPERATOR, eqOprGkey != null ? String.valueOf(eqOprGkey) : null);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWt != null ? String.valueOf(grossWt) : null);
        // VGM weight and entity are written only when present; the fields around them are passed
        // even when null.
        if (vgmWt != null) {
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_V_G_M_WEIGHT, String.valueOf(vgmWt));
        }
		if (StringUtils.isNotBlank(vgmEntity)) {
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_V_G_M_ENTITY, vgmEntity != null ? String.valueOf(vgmEntity) : null);
		}
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR1, sealNbr1);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR2, sealNbr2);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR3, sealNbr3);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR4, sealNbr4);
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CARRIER_VISIT, vesselVisitGkey != null ? String.valueOf(vesselVisitGkey) : null);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_IS_OOG, isOog != null ? String.valueOf(isOog) : null);
        // Oversize extents travel as one TruckTransaction value object holding only the sides that
        // are set. Front 30 and top 15 give an object with just those two fields, and no side set
        // means no object is sent.
        if (oogFront != null || oogBack != null || oogLeft != null || oogRight != null || oogTop != null) {
            ValueObject oogvao = new ValueObject("TruckTransaction");
            if (oogFront != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, oogFront.longValue());
            }
            if (oogBack != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, oogBack.longValue());
            }
            if (oogLeft != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, oogLeft.longValue());
            }
            if (oogRight != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, oogRight.longValue());
            }
            if (oogTop != null) {
                oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, oogTop.longValue());
            }
            inTranPopulator.populateFieldIfPresent(RoadBizMetafield.T_TRAN_OOG_VAO, oogvao);
        }
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_IS_DAMAGED, isCtrDamaged != null ? String.valueOf(isCtrDamaged) : null);

        boolean isPollForNextTruckVisitAllowed = _controller.isPollForNextTruckAllowed();

        // Chassis number and account come from the unit only when AUTO_PREFILL_BY_MARRIAGE is on
        // and the controller does not allow polling for the next truck.
        boolean autoPrefillByMarriage = RoadConfig.AUTO_PREFILL_BY_MARRIAGE.isOn(getUserContext());
        if (autoPrefillByMarriage && !isPollForNextTruckVisitAllowed) {
        	// CHS and its Account Number from Unit
			String chsNbr = (String)inCtrVao.getFieldValue(RoadField.TRAN_CHS_NBR);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR, chsNbr);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR_ASSIGNED, chsNbr);

			String chsAccNbr = (String)inCtrVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_ACC_NBR, chsAccNbr);
			}

		// For RC and DC the chassis number is copied as well, and the container's operator gkey is
		// reused as the chassis operator. With marriage prefill also on, the chassis number is
		// written twice with the same value.
		boolean allowedTranSubTypes = TranSubTypeEnum.RC.equals(inSubType) || TranSubTypeEnum.DC.equals(inSubType);
		if(allowedTranSubTypes){
			String chsNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_NBR);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR, chsNbr);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR_ASSIGNED, chsNbr);
			inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_OPERATOR, eqOprGkey != null ? String.valueOf(eqOprGkey) : null);
		}
		String chsTypeId = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_TYPE_ID);
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_TYPE_ID, chsTypeId);

		// The container number fills both the entered and the assigned field.
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_NBR, unitId);
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_NBR_ASSIGNED, unitId);

		// Fires onChange on the current transaction panel's container widget (the number field,
		// else the assigned field), so that form's own listeners run for the new number.
		if (_controller.getCurrentTransactionPanelFormController() != null) {
			ICarinaWidget iWidget = _controller.getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR);
			if(iWidget == null){
				iWidget = _controller.getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
			}
			if (iWidget != null) {
				iWidget.fireEvent("onChange");
			}
		}

		String ctrAccNbr = (String)inCtrVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR);
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_ACC_NBR, ctrAccNbr);

		String destination = (String)inCtrVao.getFieldValue(UnitField.GDS_DESTINATION);
		Long dischargePort1 = (Long)inCtrVao.getFieldValue(RoadField.TRAN_DISCHARGE_POINT1); //Pull Discharge Port1 from equipment.
		// Destination prefers the unit's GDS_DESTINATION and falls back to the TRAN_DESTINATION
		// value read above.
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_DESTINATION, destination != null ? destination : dest);
		inTranPopulator.populateFieldIfPresent(RoadField.TRAN_DISCHARGE_POINT1, dischargePort1 != null ? String.valueOf(dischargePort1) : null);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, releaseNbr);
        // The bill of lading widget is filled from the UNIT_ACTIVE_UFV key, which may be null.
        inTranPopulator.populateBillOfLadingWidget(ufvGkey);

        // ctrNbrChanged does not use the returned unit id.
        return unitId;
    }

	/**
	 * Clears each widget other than inWidget whose "populated" attribute is true, passing true as
	 * the second setValue argument, then resets "populated" to false on every non-null widget,
	 * inWidget included. Typed values carry no flag and survive. For example, after a license
	 * lookup flags the license, truck id and tag, a failed tag lookup clears the license and truck
	 * id but keeps the tag.
	 */
	private void clearOtherWidgets(ICarinaWidget inWidget, ICarinaWidget[] inAllWidgets) {
		for (int i = 0; i < inAllWidgets.length; i++) {
			if (inAllWidgets[i] != null) {
				boolean currentWidgetPopulated = AttributeUtils.getAttributeAsBooleanOrDefault(inAllWidgets[i].getAttribute("populated"), false);
				if (!inAllWidgets[i].equals(inWidget) && currentWidgetPopulated) {
					inAllWidgets[i].setValue(null, true);
				}
				inAllWidgets[i].setAttribute("populated", false);
			}
		}
	}

	/**
	 * Returns true at the first widget holding a non-empty string or any non-null non-string
	 * value. Empty strings, nulls, null entries and a null array count as no value, so ["", null,
	 * "ABC1"] gives true at the third entry.
	 */
	private boolean hasValue(ICarinaWidget[] inAllWidgets) {
		boolean hasValue = false;
		if (inAllWidgets != null) {
			for (int i = 0; i < inAllWidgets.length && !hasValue; i++) {
				if (inAllWidgets[i] != null) {
					Object value = inAllWidgets[i].getValue();
					if (value instanceof String) {
						hasValue = StringUtils.isNotEmpty((String) value);
					} else {
						hasValue = value != null;
					}
				}
			}
		}
		return hasValue;
	}

	/**
	 * Re-enables the transaction type dropdown and clears its selection.
	 */
	private void enableTransactionCombo() {
		_controller.getTransactionTypeDropdown().setEnabled(true);
		_controller.setTransactionTypeLovSelection(null);
	}

	private UserContext getUserContext() {
        // Fetched from the presentation layer on each call rather than stored.
        return FrameworkPresentationUtils.getUserContext();
    }

	private RequestContext getRequestContext() {
		return PresentationContextUtils.getRequestContext();
	}

	/**
	 * Method to populate the Truck Details.
	 *
	 * @param inTruckLicNbr
	 * @param inTruckId
	 * @param inTrkcGkey
	 * @param inTagId
	 * @return
	 */
	private ValueObject populateTruckDetails(String inTruckLicNbr, String inTruckId, Long inTrkcGkey, String inTagId) {
		return populateTruckDetails(inTruckLicNbr, inTruckId, inTrkcGkey, inTagId, null);
	}
	/**
	 * Looks up a truck by whichever keys are non-null, writes its data into the truck-visit form
	 * and returns it, or null. All four keys go into one rodAutoPopulateTruck request, and the
	 * trucking company is added only when truck ids are not unique. All-null keys make no request
	 * and return null. It reads _tvdtlsFormController without a null check, so the truck details
	 * form must exist.
	 */
	@Nullable
	private ValueObject populateTruckDetails(String inTruckLicNbr, String inTruckId, Long inTrkcGkey, String inTagId, String inBatNbr) {
    	ValueObject vao = null;
        final ICarinaWidget truckLicenseNbrWidget = _tvdtlsFormController
        		.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        ICarinaWidget truckWidget = _tvdtlsFormController
                .getFormWidget(RoadField.TVDTLS_TRUCK_ID);
        if (truckWidget == null) {
        	truckWidget = _tvdtlsFormController
                    .getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        }
        final ICarinaWidget truckIdWidget = truckWidget;
        final ICarinaWidget truckTagIdWidget = _tvdtlsFormController
                .getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
        final ICarinaWidget truckBatNbrWidget = _tvdtlsFormController
                .getFormWidget(RoadField.TVDTLS_BAT_NBR);

        // The BAT widget is not in this list, so a failed lookup never clears it.
        final ICarinaWidget[] allWidgets = new ICarinaWidget[] {truckLicenseNbrWidget, truckIdWidget,
        		truckTagIdWidget};
        	// The driving widget is the first of license, truck id and tag id that was passed in,
        	// otherwise the BAT widget; a failed lookup spares it when clearing.
        	final ICarinaWidget drivingCarinaWidget;
        	if (inTruckLicNbr != null) {
        		drivingCarinaWidget = truckLicenseNbrWidget;
        	} else if (inTruckId != null) {
        		drivingCarinaWidget = truckIdWidget;
        	} else if (inTagId != null) {
        		drivingCarinaWidget = truckTagIdWidget;
        	} else {
				drivingCarinaWidget = truckBatNbrWidget;
			}

		if (inTruckLicNbr != null || inTruckId != null || inTagId != null || inBatNbr != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLicNbr);
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
			req.setParameter(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(), inTagId);
			req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(), inBatNbr);
			if (!_controller.isTruckIdUnique()) {
				req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), inTrkcGkey);
			}
			CrudOperation crud = new CrudOperation(null, 5, "Truck", null, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateTruck");
			vao = response.getValueObject("Truck");

			if (vao != null) {
				// License and truck id are overwritten from the found truck with the suppress flag
				// set and marked as populated, so a later failed lookup may clear them.
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR),
							vao.getFieldValue(RoadField.TRUCK_LICENSE_NBR), true);
					truckLicenseNbrWidget.setAttribute("populated", true);
				}
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID),
							vao.getFieldValue(RoadField.TRUCK_ID), true);
					truckIdWidget.setAttribute("populated", true);
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCKING_CO_ID),
							vao.getFieldValue(RoadField.TVDTLS_TRUCKING_CO_ID), true);
				}
				// Company and driver fields are filled only while empty, so values the user
				// entered first are kept.
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null && 
					_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null) {
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY),
							vao.getFieldValue(RoadField.TRUCK_TRK_CO), true);
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCKING_CO_ID),
							vao.getFieldValue(RoadField.TVDTLS_TRUCKING_CO_ID), true);
				}
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_NAME) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_NAME).getValue() == null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_NAME),
								vao.getFieldValue(RoadField.TVDTLS_DRIVER_NAME), true);
					}
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue() == null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID),
								vao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID), true);
					}		
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR) != null &&
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue() == null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR),
								vao.getFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR), true);
					}	
				// The BAT number is filled only when empty and known, through the two-argument
				// setter, whose flag is false.
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue() == null &&
						vao.getFieldValue(RoadField.TRUCK_BAT_NBR) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR),
								vao.getFieldValue(RoadField.TRUCK_BAT_NBR));
					}			
				// The tag id is overwritten whenever its widget exists, even with null, without
				// the suppress flag, and is marked as populated.
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null) {
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID),
							vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
					truckTagIdWidget.setAttribute("populated", true);
				}

				Boolean requiredFieldEmpty = true;
				// Focus on next required field
				ICarinaWidget[] carinaWidgets = _tvdtlsFormController.getFormWidgets();
				for(int i=0; i< carinaWidgets.length; i++) {
					ICarinaWidget formWidget = carinaWidgets[i];
					if (formWidget.isRequired()) {
						MetafieldId metafieldId = formWidget.getMetafieldId();
						Object value = formWidget.getValue();
						if (value == null) {
							requiredFieldEmpty = false;
							formWidget.requestFocus();
							return vao;
						}
					}
				}
			} else {
				// Retain invalid truck details
				if(!RoadConfig.RETAIN_INVALID_TRUCK_DETAILS.isOn(getUserContext())) {
					// With RETAIN_INVALID_TRUCK_DETAILS off, a miss clears auto-filled truck keys
					// other than the one that drove the lookup.
					clearOtherWidgets(drivingCarinaWidget, allWidgets);
				}
			}
		}
        return vao;
    }

	/**
	 * Populates the driver details by driver lic. nbr.
	 */
	private void populateDriverNameByDriverLic() {
		if (_tvdtlsFormController == null) {
			return;
		}
		String driverLicenseNbr = null;
		final ICarinaWidget driverLicNbrWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);

		if (driverLicNbrWidget != null) {
			driverLicenseNbr = (String) driverLicNbrWidget.getValue();
		}
		// Only a non-null license triggers the rodAutoPopulateDriver lookup; a miss leaves the
		// form unchanged.
		if (driverLicenseNbr != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId(),
					driverLicenseNbr);
			CrudOperation crud = new CrudOperation(null,
					5, "TruckDriver", null, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req,
					"rodAutoPopulateDriver");
			ValueObject vao = response.getValueObject("TruckDriver");
			if (vao != null) {
				// The card id is filled only when empty and known. Name and hazard-license flag
				// are then overwritten with the driver's values, null included. BAT number,
				// trucking company and tag id follow the fill-when-empty-and-known rule.
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null &&
					   _tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue() ==  null &&
					   vao.getFieldValue(RoadField.DRIVER_CARD_ID) != null) {
						setValueForWidget(_tvdtlsFormController
							.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID),
							vao.getFieldValue(RoadField.DRIVER_CARD_ID));
			 }
				setValueForWidget(_tvdtlsFormController
						.getFormWidget(RoadField.TVDTLS_DRIVER_NAME),
						vao.getFieldValue(RoadField.DRIVER_NAME));
				setValueForWidget(_tvdtlsFormController
						.getFormWidget(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED),
						vao.getFieldValue(RoadField.DRIVER_IS_HAZARD_LICENSED));
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue() == null &&
						vao.getFieldValue(RoadField.DRIVER_BAT_NBR) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_BAT_NBR),
								vao.getFieldValue(RoadField.DRIVER_BAT_NBR));
					}					
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null &&
						vao.getFieldValue(RoadField.DRIVER_TRK_CO) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY),
								vao.getFieldValue(RoadField.DRIVER_TRK_CO));
					}					
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID).getValue() == null &&
						vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID),
								vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
					}								
				}
		}
	}

	/**
	 * Populates the driver details by driver card ID.
	 */
	private void populateDriverNameByCardId() {
		if (_tvdtlsFormController == null) {
			return;
		}
		String driverCardId = null;
		final ICarinaWidget driverCardIdWidget = _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);

		if (driverCardIdWidget != null) {
			driverCardId = (String) driverCardIdWidget.getValue();
		}
		if (driverCardId != null) {
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(),
					driverCardId);
			CrudOperation crud = new CrudOperation(null,
					5, "TruckDriver", null, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req,
					"rodAutoPopulateDriver");
			ValueObject vao = response.getValueObject("TruckDriver");
			// By card, the name, license number and hazard flag are overwritten; trucking company
			// and tag id are filled only when empty and known. These writes use the two-argument
			// setter, whose flag is false.
			if (vao != null) {
				setValueForWidget(_tvdtlsFormController
						.getFormWidget(RoadField.TVDTLS_DRIVER_NAME),
						vao.getFieldValue(RoadField.DRIVER_NAME));
				setValueForWidget(_tvdtlsFormController
						.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR),
						vao.getFieldValue(RoadField.DRIVER_LICENSE_NBR));
				setValueForWidget(_tvdtlsFormController
						.getFormWidget(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED),
						vao.getFieldValue(RoadField.DRIVER_IS_HAZARD_LICENSED));

				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null &&
						vao.getFieldValue(RoadField.DRIVER_TRK_CO) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY),
								vao.getFieldValue(RoadField.DRIVER_TRK_CO));
					}			
				if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null && 
						_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID).getValue() == null &&
						vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID) != null) {
						setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID),
								vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
					}					
			}
		}
	}

	/**
	 * Sets the trucking company from the driver's company links found by card id. Exactly one link
	 * fills the company when the link names one, two or more clear the widget, and zero leave it
	 * unchanged. A driver linked to two companies therefore ends with an empty company field.
	 */
	private void populateTruckingCompanyForDriver() {
    	if (_tvdtlsFormController == null) {return;}
    	
    	 final ICarinaWidget truckVistDriverCardWidget = _tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
    	 if (truckVistDriverCardWidget != null){
    		 String tvdtlsDrvCardId = (String) truckVistDriverCardWidget.getValue();
        	 if (tvdtlsDrvCardId != null){
        		 BizRequest req = new BizRequest(getUserContext());
        		 req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), tvdtlsDrvCardId);
        		 CrudOperation crud = new CrudOperation(null, 5, "TruckCompanyDriver", null, null);
        		 req.addCrudOperation(crud);
        		 BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTruckCompanyDriver");
        		 QueryResult queryResult = response.getQueryResult();

				if (queryResult.getTotalResultCount() == 1) {
					ValueHolder vao = (ValueHolder) queryResult.getValueHolder(0);
					if (vao != null) {
						if (vao.getFieldValue(RoadField.TRKCDRV_TRK_CO) != null) {
							setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), vao
									.getFieldValue(RoadField.TRKCDRV_TRK_CO));
						}
					}
				} else if (queryResult.getTotalResultCount() >= 2) {
					setValueForWidget(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), null);
				}
        	 }
    	 }
    }

    /**
     *  Loads the tv by truck lic nbr.
     */
    private void populateByTruckLicNbr() {
        if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
        	// Read back from the widget, so it reflects any value populateTruckDetails has just
        	// written.
        	String truckLic =(String) _tvdtlsFormController
        			.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR)
        			.getValue();
        	if (truckLic != null) {
        		populateTruckVisitByTruckLic(truckLic);
        	}
        }
    }

	/**
	 * Method to populate the Truck Visit based on Truck ID and Truck Company Id.
	 *
	 * @param inTruckId
	 * @param inTrkcoGkey
	 */
	private void populateTruckVisitByTrkIdAndTrkco(String inTruckId, Long inTrkcoGkey) {
    	// Without a truck id nothing is looked up; a null company is still sent.
    	if (inTruckId != null) {
    		BizRequest req = new BizRequest(getUserContext());
    		req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
    		req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), inTrkcoGkey);
    		req.setParameter("autoApiToCall", "findActiveTVByTrkIdAndTrkco");
    		populateTv(req);
    	}
    }

	/**
	 * Each by-key helper names its server finder in autoApiToCall and leaves loading, errors and
	 * the appointment refresh to populateTv.
	 */
	private void populateTruckVisitByTruckLic(String inTruckLic) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLic);
		req.setParameter("autoApiToCall", "findActiveTVByTruckLicNbr");
		populateTv(req);
	}

	/**
     *  Loads the tv by driver lic. nbr.
     */
    private void populateByDriverLicNbr() {
        if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR) != null) {
        	String driverLic =(String) _tvdtlsFormController
        			.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR)
        			.getValue();
        	if (driverLic != null) {
        		populateTruckVisitByDriverLic(driverLic);
        	}

        }
    }

    /**
     *  Loads the tv by driver Card Id.
     */
    private void populateByDriverCardId() {
        if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null) {
        	String driverCard =(String) _tvdtlsFormController
        			.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID)
        			.getValue();
        	if (driverCard != null) {
        		populateTruckVisitByDriverCardId(driverCard);
        	}

        }
    }

	private void populateTruckVisitByDriverLic(String inDriverLic) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId(), inDriverLic);
		req.setParameter("autoApiToCall", "findActiveTVByDriverLicNbr");
		populateTv(req);
	}

	private void populateTruckVisitByDriverCardId(String inDriverCard) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), inDriverCard);
		req.setParameter("autoApiToCall", "findActiveTVByDriverCardId");
		populateTv(req);
	}
	/**
	 * Queries like populateTv but only returns the TruckVisitDetails result, or null; it does not
	 * change the form, show errors or refresh appointments.
	 */
	@Nullable
	private ValueObject findTruckVisitActiveByLicenseNbr(String inLicNbr) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inLicNbr);
		req.setParameter("autoApiToCall", "findActiveTVByTruckLicNbr");
		return findTruckVisit(req).getValueObject("TruckVisitDetails");
	}

	/**
	 * Builds the rodAutoPopulate request. reqFields lists the metafield of every truck-form widget
	 * plus TVDTLS_CREATED in one extra last slot, so 12 widgets give 13 entries with the created
	 * field at index 12. Stage and gate ids are added too. The widget list is read twice and must
	 * have the same length both times.
	 */
	private BizResponse findTruckVisit(BizRequest inRequest) {
		MetafieldId[] reqdFields = new MetafieldId[_tvdtlsFormController
                .getFormWidgets().length + 1];
		getFormFields(reqdFields);
		reqdFields[_tvdtlsFormController.getFormWidgets().length] = RoadField.TVDTLS_CREATED;
		inRequest.setParameter("reqFields", reqdFields);
		inRequest.setParameter("stageId", _controller.getStageId());
		inRequest.setParameter("gateId", _controller.getGateId());
		CrudOperation crud = new CrudOperation(null, 5, "TruckVisitDetails", null, null);
		inRequest.addCrudOperation(crud);
		return CrudDelegate.executeBizRequest(inRequest, "rodAutoPopulate");
	}

	/**
	 * Errors show the severe messages in one dialog and end the method, skipping the appointment
	 * refresh. A found visit initializes the panels only when none is loaded yet, and enables the
	 * TVDTLS_OUT_BAT_NBR widget. No visit makes the controller create a skeletal visit and
	 * transaction from the scan. Both of these paths then refresh the appointment table.
	 */
	private void populateTv(BizRequest inRequest) {
		BizResponse response = findTruckVisit(inRequest);
		ValueObject vao = response.getValueObject("TruckVisitDetails");
		if (response.hasError()) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			MessageDialog.showMessageDialog(
					ArgoUtils.createMessageCollector(msgItr), null,
					RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			return;
		}
        if (vao != null) {
    		// Only try to initialize when there are no truck visit previously loaded
    		if (!_controller.isTruckVisitLoaded()) {
    			_controller.initializePanelFromTruckVisit(vao);
    		}
            if (_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
            	_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).setEnabled(true);
            }
        } else {
        	_controller.createSkeletalTVAndTranFromScan();
		}
		_controller.fetchAppointmentTableData(_controller.addTruckPanelFieldsToApptQueryFieldsMap());
      }

	/**
	 * Hands a found truck to the populator of each subtype in the controller's form map, and does
	 * nothing for a null truck. Each of those subtypes needs a populator, since the result is used
	 * without a null check.
	 */
	private void populateTransactionFieldsFromTruck(ValueObject inTruckVao){
		if (inTruckVao != null) {
			Set<TranSubTypeEnum> subtypes = _controller.getTranSubTypeEnumFormMap().keySet();
			for (TranSubTypeEnum typeEnum: subtypes) {
				GateFormTransactionPopulator populator = _controller
						.getTransactionPopulator(typeEnum);
				populator.populateValuesFromTruck(inTruckVao);
			}
		}
	}

	/**
	 * Populate the lane of the truck visit from console
	 *
	 */
	public void populateLane() {
		// Runs only when an entry or exit lane widget exists and is empty, and then writes the
		// console's lane into both. A filled entry lane is therefore overwritten when only the
		// exit lane was empty. The user context must be an ArgoUserContext; with no console gkey
		// or no lane, nothing changes.
		if ((_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_ENTRY_LANE) != null && _tvdtlsFormController
				.getFormWidget(RoadField.TVDTLS_ENTRY_LANE)
				.getValue() == null) ||
			(_tvdtlsFormController.getFormWidget(RoadField.TVDTLS_EXIT_LANE) != null && _tvdtlsFormController
					.getFormWidget(RoadField.TVDTLS_EXIT_LANE)
					.getValue() == null)){
			ArgoUserContext userContext = (ArgoUserContext)FrameworkPresentationUtils.getUserContext();
			Serializable consoleGkey = userContext.getConsoleGkey();
			if (consoleGkey != null) {
				BizRequest req = new BizRequest(getUserContext());
				req.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), consoleGkey);
				BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetLaneByConsoleGkey");
				ValueObject laneDetail = res.getValueObject("GateLane");
				if(laneDetail != null){
					setValueForWidget(_tvdtlsFormController
							.getFormWidget(RoadField.TVDTLS_ENTRY_LANE),
							laneDetail.getFieldValue(ArgoField.LANE_GKEY));
					setValueForWidget(_tvdtlsFormController
							.getFormWidget(RoadField.TVDTLS_EXIT_LANE),
							laneDetail.getFieldValue(ArgoField.LANE_GKEY));
				}
			}
		}
	}

    /**
     * Find the earliest Truck Visit Appointment (TVA) for processing order,  then populate Transactions
     * @param inTruckVisitDetailsFormController
     * @param inMessageCollector
     */
	private void populateTvaNbrAndTrans(FormController inTruckVisitDetailsFormController, MessageCollector inMessageCollector) {
			// Discovery runs only with APPT_DISCOVERY on, and only when the appointment number
			// widget exists to receive the result.
			if (!RoadConfig.APPT_DISCOVERY.isOn(getUserContext())) {
				return;
			}

			IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
			ICarinaWidget tvaNbrWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);

			if (tvaNbrWidget == null){
				return;
			}

			// Any missing widget leaves its criterion null; the truck id is read from either
			// metafield, as in addListenersToTruckPanel.
			Long trkCoGkey = null;
			String truckId = null;
			String truckLicenseNbr = null;
			String driverCardId = null;
			String driverLicenseNbr = null;
			ICarinaWidget truckCoWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
			if (truckCoWidget != null) {
				trkCoGkey = (Long)truckCoWidget.getValue();
			}
			ICarinaWidget truckIdWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID);
			if (truckIdWidget == null) {
				truckIdWidget = inTruckVisitDetailsFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
			}
			if (truckIdWidget != null) {
				truckId = (String)truckIdWidget.getValue();
			}
			ICarinaWidget truckLicNbrWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
			if (truckLicNbrWidget != null){
				truckLicenseNbr = (String)truckLicNbrWidget.getValue();
			}
			ICarinaWidget driverCardIdWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
			if (driverCardIdWidget != null) {
				driverCardId = (String)driverCardIdWidget.getValue();
			}
			ICarinaWidget driverLicNbrWidget = inTruckVisitDetailsFormController.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
			if (driverLicNbrWidget != null) {
				driverLicenseNbr = (String)driverLicNbrWidget.getValue();
			}
			String gateId = _controller.getGateId();

			// Facade errors go into the caller's collector, which the truck-license listener
			// checks afterwards; a null result leaves the form untouched.
			Long tvApptNbr = roadBizFacade.findEarliestTvaNbrForProcessing(getUserContext(), inMessageCollector, gateId, trkCoGkey, truckId, truckLicenseNbr, driverCardId, driverLicenseNbr);
			if(tvApptNbr == null){
				return;
			}
			// Written with the one-argument setValue, then transactions are built with the same
			// collector.
			tvaNbrWidget.setValue(tvApptNbr);
			_controller.populateTruckTransactions(tvApptNbr, inMessageCollector);
    }

    /**
     * Public pass-through to the controller, used by the driver card listener.
     */
    public void findDeliveryGroupsForDriver() {
    	_controller.findDeliveryGroupsForDriver();
    }

	/**
	 * Collects the metafield ids of all widgets of the truck visit form.
	 */
	private void getFormFields(MetafieldId[] inOutFormFieldIds) {
		// Writes the metafield of widget i into slot i; the array must be at least as long as the
		// widget list, and any slots beyond it are left untouched.
		ICarinaWidget[] tvWidgets = _tvdtlsFormController.getFormWidgets();
		for (int i = 0; i < tvWidgets.length; i++) {
			inOutFormFieldIds[i] = tvWidgets[i].getMetafieldId();
		}
	}

	/**
	 * Shorthand that passes false as the flag.
	 */
	private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue) {
		setValueForWidget(inFormWidget, inValue, false);
	}
	/**
	 * A null widget is skipped, so callers can pass getFormWidget results for fields the form may
	 * lack; the flag goes unchanged to setValue.
	 */
	private void setValueForWidget(ICarinaWidget inFormWidget, Object inValue, Boolean inSuppressNotification) {
		if (inFormWidget != null) {
			inFormWidget.setValue(inValue, inSuppressNotification);
		}
	}

	/**
	 * Returns the first non-null widget whose metafield equals inFieldId, or null when none
	 * matches, for example when the mid panel has no appointment widget.
	 */
	@Nullable
	private ICarinaWidget getWidget(final ICarinaWidget[] inFormWidgets, MetafieldId inFieldId) {
		for (ICarinaWidget formWidget : inFormWidgets) {
			if (formWidget != null && formWidget.getMetafieldId().equals(inFieldId)) {
				return formWidget;
			}
		}
		return null;
	}
}
