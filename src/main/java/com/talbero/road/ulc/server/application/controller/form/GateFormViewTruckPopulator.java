/*
 * Wires value-change listeners onto the truck panel and mid panel of a gate form and, when a user
 * enters an identifier, looks up matching trucks, drivers, truck visits, appointments, release
 * documents or units through business requests and writes the results back into the form. The
 * controller passed to the constructor is the shared hub: it supplies the form view, the
 * per-subtype transaction populators and the truck-visit load calls, while the truck-panel form is
 * cached from it once. The two addListeners methods must run after construction for any of the
 * handlers below to be reached. Several automatically filled identifier widgets are marked with a
 * "populated" attribute so that clearOtherWidgets can later blank them when a sibling identifier
 * changes.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.util.AttributeUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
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
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Contains code used to populate truck panel fields in gate form.
 *
 */

public class GateFormViewTruckPopulator {

    /**
     * Truck-panel form captured once in the constructor; every lookup and populate method below
     * reads and writes truck widgets through this reference, so it reflects the panel that existed
     * when the populator was built, not one swapped in later.
     */
    private IMetafieldForm _tvdtlsForm;
    /**
     * Owning controller, used for the gate form view, the transaction populator of each subtype,
     * appointment details and the various truck-visit load calls.
     */
    private GateFormViewController _controller;

    /**
     * Requires the view to already have a truck panel, because getForm is called on it directly
     * with no null check; a missing panel fails here with a NullPointerException.
     */
    public GateFormViewTruckPopulator(GateFormViewController inController) {

        _controller = inController;
        _tvdtlsForm = inController.getGateFormView().getTruckPanel().getForm();

    }

    /**
     * Add listeners to form widgets that are on the truck panel of the gate form.
     */
    public void addListenersToTruckPanel() {

        final GateFormView view = _controller.getGateFormView();
        // Captured once when listeners are registered, so every listener sees the setting in force
        // at that moment. When true, listeners search for an active truck visit through
        // populateTv; when false, they hand the entered identifier to _controller.loadTruckVisit
        // instead.
        final Boolean loadWithoutError = !view.isTruckVisitRequired();

        //driver's license
        final IFormWidget dlWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
        // Each widget is optional on a configured form; a field that is not on the panel simply
        // gets no listener.
        if (dlWidget != null) {
            dlWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // The driver lookup runs first so that card id, BAT number and trucking
                    // company are already filled in when populateTvaNbrAndTrans reads them to
                    // search for the earliest truck visit appointment.
                    populateDriverNameByDriverLic();
                    populateTvaNbrAndTrans(_tvdtlsForm);
                    if (loadWithoutError) {
                        populateByDriverLicNbr();
                    } else {
                        // The driver licence goes in the third argument slot; the other listeners
                        // put the truck licence first, the truck id or tag id fourth and the
                        // driver card fifth.
                        _controller.loadTruckVisit(null, null, (String)dlWidget.getValue(), null, null);
                    }
                    // Lane and trucking company are refreshed after the visit search, so values
                    // loaded from a visit are not overwritten: populateLane only acts on empty
                    // lane widgets.
                    populateLane();
                    populateTruckingCompanyForDriver();
                }
            });
        }


        // Driver card listener; mirrors the licence listener but also asks the view to look up
        // delivery groups for the driver at the end.
        final IFormWidget dcWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
        if (dcWidget != null) {
            dcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // The card lookup fills driver name and licence, and through
                    // populateTruckingCompanyForDriver also the trucking company, before the
                    // appointment and visit searches run.
                    populateDriverNameByCardId();
                    populateTvaNbrAndTrans(_tvdtlsForm);
                    if (loadWithoutError) {
                        populateByDriverCardId();
                    } else {
                        // Card id goes in the fifth argument slot of loadTruckVisit.
                        _controller.loadTruckVisit(null, null, null, null, (String)dcWidget.getValue());
                    }
                    populateLane();
                    populateTruckingCompanyForDriver();
                    findDeliveryGroupsForDriver();

                }
            });
        }


        // These four widgets are looked up once here and captured by the listeners below; the
        // company widget is read by the truck id listener and also gets its own listener.
        final IFormWidget trkLicNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        final IFormWidget truckIdWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID);
        final IFormWidget trkcWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
        final IFormWidget trkBatNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR);

        if (trkLicNbrWidget != null) {
            trkLicNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // Two cases: with a loaded visit that may be updated, a licence change edits
                    // that visit, so the licence must not belong to another active visit;
                    // otherwise the change starts a fresh truck and visit lookup.
                    String truckLicenseNbr = (String) trkLicNbrWidget.getValue();
                    ValueObject truckVao;
                    if (_controller.isTruckVisitLoaded() && _controller.isTruckVisitUpdateAllowed()) {
                        // Returns the active truck visit holding this licence, or null when none
                        // is found.
                        ValueObject otherVisitSameLicNbr = findTruckVisitActiveByLicenseNbr(truckLicenseNbr);
                        // If the visit found is the one already loaded, the licence is not a
                        // conflict, so the match is discarded and the update continues as if
                        // nothing was found.
                        if (otherVisitSameLicNbr != null && _controller.isTruckVisitLoaded((Long) otherVisitSameLicNbr.getEntityPrimaryKey())) {
                            otherVisitSameLicNbr = null; // found yourself
                        }
                        if (otherVisitSameLicNbr == null) {
                            // Only the licence is passed, so populateTruckDetails treats the
                            // licence widget as the driving widget and searches by licence alone.
                            truckVao = populateTruckDetails(truckLicenseNbr, null,
                                    null, null);
                            populateTransactionFieldsFromTruck(truckVao);
                        } else {
                            // Another active visit already uses this licence: an error dialog
                            // names that visit and the truck and transaction fields are left
                            // unchanged.
                            MessageDialog.showMessageDialog(
                                new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_LICENSE_NBR, null,
                                            RoadPresentationUtils.getTruckVisitIdentifierText(getUlcRequestContext().getUserContext(), otherVisitSameLicNbr)),
                                    null, RoadPropertyKeys.GATE__ERROR_CHANGING_FIELD);
                        }
                    } else {
                        // No updatable visit is loaded: fill the truck fields, copy the truck into
                        // every transaction panel, search for an appointment, then look up or load
                        // the visit by licence.
                        truckVao = populateTruckDetails(truckLicenseNbr, null, null, null);
                        populateTransactionFieldsFromTruck(truckVao);
                        populateTvaNbrAndTrans(_tvdtlsForm);
                        if (loadWithoutError) {
                            populateByTruckLicNbr();
                        } else {
                            _controller.loadTruckVisit((String) trkLicNbrWidget.getValue(), null, null, null, null);
                        }
                        populateLane();
                    }
                }
            });
        }

        // Transaction number
        final IFormWidget ttWidget = _tvdtlsForm.getFormWidget(RoadField.TRAN_NBR);
        // Transaction number widget; a change loads the whole truck visit that owns the
        // transaction, with no lookup done in this class.
        if (ttWidget != null) {
            ttWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // The widget value is cast to Long and passed as is, including null when the
                    // field is cleared.
                    _controller.loadTruckVisitByTransactionNbr((Long) ttWidget.getValue());
                }
            });
        }


        // Truck ID is unique
        if (truckIdWidget != null && RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getRequestContext().getUserContext())) {
            // Truck ids are configured as unique, so the id alone identifies the truck and the
            // visit search sends no trucking company. This listener replaces the non-unique
            // variant below; only one of the two is ever registered.
            truckIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    String truckId = (String)truckIdWidget.getValue();
                    ValueObject truckVao = populateTruckDetails(null, truckId, null, null);
                    populateTransactionFieldsFromTruck(truckVao);
                    populateTvaNbrAndTrans(_tvdtlsForm);
                    if (loadWithoutError) {
                        // A cleared truck id skips the visit search entirely; the lane is still
                        // refreshed.
                        if (truckId != null) {
                            BizRequest req = new BizRequest(getUserContext());
                            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), truckId);
                            // The "autoApiToCall" parameter selects which search findTruckVisit
                            // performs; the same key is used by every visit search in this class.
                            req.setParameter("autoApiToCall", "findActiveTVByTrkIdAndTrkco");
                            populateTv(req);
                        }
                    } else {
                        // Truck id goes in the fourth argument slot of loadTruckVisit.
                        _controller.loadTruckVisit(null, null, null, truckId, null);
                    }
                    populateLane();
                }
            });
        } else if (truckIdWidget != null && trkcWidget != null) { // Truck ID is not unique.
            // Truck ids are not unique: the company is needed as well, so both the truck id widget
            // and the company widget get listeners and a change to either re-runs the visit
            // search.
            truckIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    String truckId = (String) truckIdWidget.getValue();
                    Long trkcGkey = (Long) trkcWidget.getValue();
                    // The company is passed here, but populateTruckDetails sends it to the server
                    // only when _controller.isTruckIdUnique() is false.
                    ValueObject truckVao = populateTruckDetails(null, truckId, trkcGkey, null);
                    populateTransactionFieldsFromTruck(truckVao);
                    if (loadWithoutError) {
                        // Widget values are read again rather than reusing truckId and trkcGkey,
                        // because populateTruckDetails may have just written the found truck's id
                        // and, if it was empty, its company into these widgets.
                        populateTruckVisitByTrkIdAndTrkco((String)truckIdWidget.getValue(), (Long) trkcWidget.getValue());
                    } else {
                        _controller.loadTruckVisit(null, null, null, (String)truckIdWidget.getValue(), null);
                    }
                    populateLane();
                }
            });
            // A company change re-runs only the visit search, not the truck lookup.
            trkcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // With a null truck id, populateTruckVisitByTrkIdAndTrkco does nothing, so
                    // choosing a company before a truck id only refreshes the lane.
                    populateTruckVisitByTrkIdAndTrkco((String)truckIdWidget.getValue(), (Long) trkcWidget.getValue());
                    populateLane();
                }
            });
        }
        else if (trkcWidget != null) {
            // No truck id widget on the panel: a company change only refreshes the lanes.
            trkcWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    populateLane();
                }
            });
        }

        if (trkBatNbrWidget != null ) {
            trkBatNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                                                    protected void safeValueChanged(FormValueEvent inEvent) {


                                                        // The BAT listener acts only when the first
                                                        // configured truck visit identifier setting equals
                                                        // "BAT_NBR"; with an empty settings array or any
                                                        // other first value, a BAT change does nothing.
                                                        String [] settings = RoadConfig.TRUCK_VISIT_IDENTIFIER_FIELD_ID.getSettings(getRequestContext().getUserContext());
                                                        if (settings.length > 0 && "BAT_NBR".equals(settings[0])) {
                                                            String batNbr = (String) trkBatNbrWidget.getValue();
                                                            String truckLicNbr = null;
                                                            String truckId = null;

                                                            // The five-argument overload is used because only it
                                                            // accepts a BAT number; with the other identifiers
                                                            // null, the BAT widget becomes the driving widget.
                                                            ValueObject truckVao = populateTruckDetails(null, null, null, null, batNbr);
                                                                // Licence and truck id are taken from the found
                                                                // truck so that the else branch can pass them to
                                                                // loadTruckVisit together with the BAT number; they
                                                                // stay null when no truck is found.
                                                                if (truckVao != null) {
                                                                    truckLicNbr = (String) truckVao.getFieldValue(RoadField.TRUCK_LICENSE_NBR);
                                                                    truckId = (String) truckVao.getFieldValue(RoadField.TRUCK_ID);
                                                                }

                                                            populateTransactionFieldsFromTruck(truckVao);
                                                            populateTvaNbrAndTrans(_tvdtlsForm);
                                                            if (loadWithoutError) {
                                                                if (batNbr != null) {
                                                                    BizRequest req = new BizRequest(getUserContext());
                                                                    req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(), batNbr);
                                                                    req.setParameter("autoApiToCall", "findActiveTVByBATNbr");
                                                                    populateTv(req);
                                                                }
                                                            } else {
                                                                // Six-argument overload of loadTruckVisit carrying
                                                                // the BAT number last.
                                                                _controller.loadTruckVisit(truckLicNbr, null, null, truckId, null, batNbr);
                                                            }
                                                            populateLane();
                                                        }
                                                    }
                                                }
            );
        }

        // Truck AEI tag id
        final IFormWidget tagIdWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
        if (tagIdWidget != null) {
            tagIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {

                    // Tag id listener; it follows the same pattern as the unique truck id listener
                    // with the tag as the only truck identifier.
                    String tagId = (String) tagIdWidget.getValue();
                    ValueObject truckVao = populateTruckDetails(null, null, null, tagId);
                    populateTransactionFieldsFromTruck(truckVao);
                    populateTvaNbrAndTrans(_tvdtlsForm);
                    if (loadWithoutError) {
                        if (tagId != null) {
                            BizRequest req = new BizRequest(getUserContext());
                            req.setParameter(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(), tagId);
                            req.setParameter("autoApiToCall", "findActiveTVByTagId");
                            populateTv(req);
                        }
                    } else {
                        // The tag id is passed in the same fourth slot that the truck id listeners
                        // use.
                        _controller.loadTruckVisit(null, null, null, tagId, null);
                    }
                    populateLane();
                }
            });
        }

        // Truck visit appointment reference number
        final IFormWidget tvApptRefNbrWidget = _tvdtlsForm.getFormWidget(RoadBizMetafield.TV_APPT_REF_NUMBER);
        if (tvApptRefNbrWidget != null) {
            tvApptRefNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    // A null reference is ignored; otherwise the facade resolves it to a truck
                    // visit appointment number and the controller loads that appointment's
                    // transactions.
                    String tvApptRefNbr = (String) tvApptRefNbrWidget.getValue();
                    if (tvApptRefNbr != null) {
                        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
                        // The facade call requires a message collector; this one is local to the
                        // call.
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        Long tvApptNbr = roadBizFacade.findTruckVisitAppointmentForReferenceNumber(getUserContext(), mc, tvApptRefNbr);
                        _controller.populateTruckTransactions(tvApptNbr);
                    }
                }
            });
        }

        // Truck visit appointment number
        final IFormWidget tvaNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
        if (tvaNbrWidget != null) {
            tvaNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                    // A null number is ignored, so clearing the field leaves loaded transactions
                    // in place.
                    Long tvaNbr = (Long) tvaNbrWidget.getValue();
                    if (tvaNbr != null) {
                        _controller.populateTruckTransactions(tvaNbr);
                    }
                }
            });
        }
    }

    // --- Listeners for mid panel widgets ---
    public void addListenersToMidPanel() {

        // The mid panel is optional; without it no mid-panel listeners are added.
        IMetafieldFormView midPanel = _controller.getGateFormView().getMidPanel();
        if (midPanel != null) {
            final IMetafieldForm midPanelForm = midPanel.getForm();

            // Appointment Number
            final IFormWidget apptWidget = midPanelForm.getFormWidget(RoadBizMetafield.T_TRAN_APPT_NUMBER); //  T_TRAN_APPT_NUMBER
            // Appointment Ref Number
            final IFormWidget apptRefWidget = midPanelForm.getFormWidget(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER); //  T_TRAN_APPT_REF_NUMBER
            // Release Number
            final IFormWidget releaseWidget = midPanelForm.getFormWidget(RoadBizMetafield.T_TRAN_RELEASE_NBR); //  T_TRAN_RELEASE_NBR
            // Container Number
            final IFormWidget ctrNbrWidget = midPanelForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER); //  T_TRAN_CTR_NUMBER
            // Exchange Area Id
            final IFormWidget exchangeAreaIdWidget = midPanelForm.getFormWidget(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID); // T_TRAN_EXCHANGE_AREA_ID
            // This is array of all interested widget
            final IFormWidget[] allWidgets = new IFormWidget[]{apptWidget, releaseWidget, ctrNbrWidget};

            if (apptWidget != null) {
                apptWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {

                        // All mid-panel handlers receive the same shared array, so clearing and
                        // the "has any value" check see one consistent set of widgets.
                        appointmentNbrChanged(apptWidget, allWidgets);
                    }
                });
            }
            if (apptRefWidget != null) {
                apptRefWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {

                        appointmentRefNbrChanged(apptRefWidget, allWidgets);
                    }
                });
            }

            if (releaseWidget != null) {
                releaseWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {

                        releaseNbrChanged(releaseWidget, allWidgets);
                    }
                });
            }

            if (ctrNbrWidget != null) {
                ctrNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {

                        ctrNbrChanged(ctrNbrWidget, allWidgets);
                    }
                });
            }
            if (exchangeAreaIdWidget != null) {
                exchangeAreaIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(FormValueEvent inEvent) {

                        exchangeAreaIdChanged(exchangeAreaIdWidget, allWidgets);
                    }
                });
            }
        }

    }

    /**
     * Loads the gate lane list of values into the mid panel, but only when the form has an
     * exchange lane widget.
     */
    public void initializeTruckMidPanelLovs() {

        IMetafieldFormView midPanel = _controller.getGateFormView().getMidPanel();
        if (midPanel != null) {
            IMetafieldForm midPanelForm = midPanel.getForm();
            if (midPanelForm != null) {
                IFormWidget exchangeLaneWidget = midPanelForm.getFormWidget(RoadGuiMetafield.TVDTLS_EXCHANGE_LANE); // Exchange Lane
                if (exchangeLaneWidget != null) {

                    _controller.getGateFormView().getGateId();
                    // The exchange area argument is null here; exchangeAreaIdChanged uses the
                    // area-specific call when an area is entered.
                    GateFormUtil.setGateLanesLov(getUserContext(), midPanelForm, null);
                }
            }
        }
    }

    // --- Mid panel widget Event handlers ---
    // Appointment number changed
    private void appointmentNbrChanged(IFormWidget inWidget, IFormWidget[] inAllWidgets) {

        // The entered appointment number, possibly null when the field was cleared, is handed to
        // the controller.
        Long apptNbr = (Long) inWidget.getValue();
        ValueObject apptVao = _controller.populateAppointmentDetails(apptNbr);
        // A null result from the controller stops the handler: no driver refresh, no sibling
        // clearing and no appointment table reload.
        if (apptVao == null) {
            return;
        }

        // Re-runs the driver lookup from whatever card id the truck panel now holds.
        populateDriverNameByCardId();


        // A result object without an appointment number means the entered number is unknown; the
        // error is shown and focus returns to the field, but processing continues to clear
        // siblings and refresh the table.
        Long apptNbrFound = (Long) apptVao.getFieldValue(RoadApptsField.GAPPT_NBR);
        if (apptNbrFound == null) {
            BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__APPT_UNKNOWN, null, apptNbr);
            MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
            inWidget.getComponent().requestFocus();
        }

        // Siblings filled automatically from an earlier lookup are blanked so they cannot
        // contradict the new appointment.
        clearOtherWidgets(inWidget, inAllWidgets);
        // When all three widgets are empty, the transaction type dropdown is re-enabled and its
        // selection cleared.
        if (!hasValue(inAllWidgets)) {
            // if field is cleared: (release, trn nbr & appt nbr are not populated and traningsubtype lov should be accessible again)
            enableTransactionCombo();
        }
        GateFormView view = _controller.getGateFormView();
        // The appointment table is refetched using query fields taken from the truck panel.
        view.fetchAppointmentTableData(view.addTruckPanelFieldsToApptQueryFieldsMap());
    }

    // Appointment reference number changed
    private void appointmentRefNbrChanged(IFormWidget inWidget, IFormWidget[] inAllWidgets) {
        // A reference number is resolved to an appointment number, which is then written into the
        // appointment widget so both fields agree.
        String apptRefNbr = (String) inWidget.getValue();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long apptNbr = roadBizFacade.findAppointmentForReferenceNumber(getUserContext(), mc, apptRefNbr);
        IFormWidget apptWidget = getWidget(inAllWidgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
        if (apptWidget != null) {
            // Set with the true flag, the flag that setValueForWidget names
            // inSuppressNotification, before the details are loaded directly below.
            apptWidget.setValue(apptNbr, true);
        }
        // Null result ends the handler without refreshing the appointment table.
        ValueObject apptVao = _controller.populateAppointmentDetails(apptNbr);
        if (apptVao == null) {
            return;
        }
        GateFormView view = _controller.getGateFormView();
        view.fetchAppointmentTableData(view.addTruckPanelFieldsToApptQueryFieldsMap());
    }

    // Release number changed
    private void releaseNbrChanged(IFormWidget inWidget, IFormWidget[] inAllWidgets) {
        // A null release number skips the lookup; only the empty-fields check at the end runs.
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
                releaseDocumentNbrFound = (String) releaseDocVao.getFieldValue(RoadBizMetafield.T_TRAN_RELEASE_NBR);
                ReleaseDocumentTypeEnum releaseDocumentType = (ReleaseDocumentTypeEnum) releaseDocVao.getFieldValue(RoadBizMetafield.T_TRAN_RELEASE_DOCUMENT_TYPE);
                TranSubTypeEnum tranType = null;
                // Release document type decides the transaction subtype: BL and GROUP give DI,
                // BOOK gives DE. Any other type leaves tranType null, so nothing is populated, yet
                // no not-found message appears because the document number was found.
                if (ReleaseDocumentTypeEnum.BL.equals(releaseDocumentType)) {
                    tranType = TranSubTypeEnum.DI;
                } else if (ReleaseDocumentTypeEnum.BOOK.equals(releaseDocumentType)) {
                    tranType = TranSubTypeEnum.DE;
                } else if (ReleaseDocumentTypeEnum.GROUP.equals(releaseDocumentType)) {
                    tranType = TranSubTypeEnum.DI;
                }
                if (tranType != null) {
                    // find the populator for the type:
                    GateFormViewTransactionPopulator tranPopulator = _controller.getTransactionPopulator(tranType);
                    // Example: a BOOK release maps to DE; if the controller has no populator for
                    // DE at this stage, a BizFailure is thrown naming the subtype, document type
                    // and release number.
                    if (tranPopulator == null) {
                        throw BizFailure.create(RoadPropertyKeys.GATE__RELEASE_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, tranType.getKey(), releaseDocumentType.getName(), releaseNbr);
                    } else {
                        // The dropdown selection is set before the populator fills the release
                        // fields, so the matching transaction panel is chosen first.
                        _controller.getGateFormView().setTransactionTypeLovSelection(tranType);
                        tranPopulator.populateReleaseDocumentFields(releaseDocumentType, releaseDocumentNbrFound, tranType);
                        clearOtherWidgets(inWidget, inAllWidgets);
                    }
                }
            }

            // The number stays null when the response is null, has no ReleaseDocument, or the
            // document carries no release number; each case shows the same not-found dialog.
            if (releaseDocumentNbrFound == null) {
                BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__RELEASE_NBR_NOT_FOUND, null, releaseNbr);
                MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
                inWidget.getComponent().requestFocus();
            }
        }
        // Runs whether or not a lookup happened, so clearing the release field can re-enable the
        // transaction type dropdown.
        if (!hasValue(inAllWidgets)) { // if field is cleared: (release, trn nbr & appt nbr are not populated and traningsubtype lov should be accessible again)
            enableTransactionCombo();
        }
    }

    // Container Number changed.
    private void ctrNbrChanged(IFormWidget inWidget, IFormWidget[] inAllWidgets) {
        String ctrNbr = (String) inWidget.getValue();
        // Blank or whitespace-only input skips the lookup; only the final empty-fields check runs.
        if (StringUtils.isNotBlank(ctrNbr)) {

            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadBizMetafield.T_TRAN_CTR_NUMBER.getFieldId(), ctrNbr);
            String gateId = _controller.getGateFormView().getGateId();
            // The request carries the container number, the gate id and the currently selected
            // subtype, which is null when no view or no selection exists.
            req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

            TranSubTypeEnum tranSubType = null;
            GateFormView formView = _controller.getGateFormView();
            if (formView != null) {
                tranSubType = formView.getSelectedTransactionType();
            }
            req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), tranSubType);

            BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTransactionByCtrNbr");
            // The unit result is read before the severity check; when a severe message is present
            // it is not used.
            ValueObject vao = response.getValueObject("Unit");

            // Only the first severe message is shown, and it must be a MetafieldUserMessage or the
            // cast fails.
            if (response.containsMessageLevel(MessageLevel.SEVERE)) {
                MessageDialog.showMessageDialog((MetafieldUserMessage) response.getMessages(MessageLevel.SEVERE).get(0), AllOtherFrameworkPropertyKeys.VALIDATION__ERROR, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
                inWidget.getComponent().requestFocus();
            } else if (_controller.getGateFormView().getTruckPanel() != null){
                // Load the truck visit of the matched transaction only if the truck panel has no changes.
                FieldChanges truckPanelChanges = _controller.getGateFormView().getTruckPanel().getForm().getFieldChanges();
                // With no pending truck-panel edits and a unit that carries a transaction key, the
                // whole truck visit of that transaction is loaded and the handler returns early,
                // skipping subtype population, table refresh and the dropdown re-enable check.
                if ((truckPanelChanges == null || truckPanelChanges.getFieldChangeCount() <= 0) && vao != null && vao.getFieldLong(RoadField.TRAN_GKEY) != null) {
                    _controller.loadTruckVisitByTransactionGkey(vao.getFieldLong(RoadField.TRAN_GKEY));
                    return;
                }
            }


            if (vao != null) {
                GateFormViewTransactionPopulator tranPopulator = null;
                TranSubTypeEnum subType = null;
                Long apptNbr = (Long) vao.getFieldValue(RoadBizMetafield.T_TRAN_APPT_NUMBER);
                // Appointment details are requested even when the unit has no appointment number.
                _controller.populateAppointmentDetails(apptNbr);

                subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
                if (subType != null) {
                    // Without a populator for the subtype, no fields are filled and the violation
                    // below is shown instead.
                    tranPopulator = _controller.getTransactionPopulator(subType);
                    if (tranPopulator != null) {
                        _controller.getGateFormView().setTransactionTypeLovSelection(subType);
                        populateTransactionFieldsForCtrNbr(subType, tranPopulator, vao);
                        clearOtherWidgets(inWidget, inAllWidgets);
                    }
                }
                if (apptNbr != null) {
                    IFormWidget iWidget = getWidget(inAllWidgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
                    // Written through the two-argument setter, i.e. with the suppress flag false,
                    // unlike the true flag used in appointmentRefNbrChanged.
                    setValueForWidget(iWidget, apptNbr);
                }
                // The subtype is known but no transaction panel at this stage handles it.
                if (subType != null && tranPopulator == null) {
                    BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__EQ_TRAN_TYPE_NOT_HANDLED_AT_STAGE, null, subType.getKey(), ctrNbr);
                    MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
                    inWidget.getComponent().requestFocus();
                }
            }

            GateFormView view = _controller.getGateFormView();
            // The transaction type dropdown is made visible and the appointment table refetched
            // after every non-blank container lookup that did not return early.
            view.getTransactionTypeDropdown().setVisible(true);
            view.fetchAppointmentTableData(view.addTruckPanelFieldsToApptQueryFieldsMap());

        }

        // Clearing the container field leaves all three widgets empty, which re-enables the
        // transaction type dropdown.
        if (!hasValue(inAllWidgets)) { // if field is cleared: (release, trn nbr & appt nbr are not populated and traningsubtype lov should be accessible again)
            enableTransactionCombo();
        }
    }

    private void exchangeAreaIdChanged(IFormWidget inWidget, IFormWidget[] inAllWidgets) {
        // Reached only from the listener added when the mid panel exists, so getMidPanel is not
        // null here.
        IMetafieldForm midPanelForm = _controller.getGateFormView().getMidPanel().getForm();
        String exchangeAreaId = (String) inWidget.getValue();
        _controller.getGateFormView().getGateId();
        // A non-blank area loads the lanes of that exchange area; a blank one falls back to the
        // gate lane list with the blank value passed through.
        if (StringUtils.isNotBlank(exchangeAreaId)) {
            GateFormUtil.setGateExchangeAreaLanesLov(getUserContext(), midPanelForm, exchangeAreaId);
        } else {
            GateFormUtil.setGateLanesLov(getUserContext(), midPanelForm, exchangeAreaId);
        }
    }

    // Populates the transaction fields from the unit found for the container number.
    private String populateTransactionFieldsForCtrNbr(TranSubTypeEnum inSubType, GateFormViewTransactionPopulator inTranPopulator, ValueObject inCtrVao) {
        // Copies unit, equipment, weight, seal, OOG, chassis and release values from the container
        // lookup result into the transaction panel through the given populator; returns the unit
        // id.
        String unitId = (String) inCtrVao.getFieldValue(UnitField.UNIT_ID);
        Long eqOprGkey = (Long) inCtrVao.getFieldValue(UnitField.UE_OPERATOR);
        Long eqTypeGkey = (Long) inCtrVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
        Double tareWt = (Double) inCtrVao.getFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG);
        Double safeWt = (Double) inCtrVao.getFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
        String eqOwner = (String) inCtrVao.getFieldValue(UnitField.EQS_EQ_OWNER_ID);
        Double grossWt = (Double) inCtrVao.getFieldValue(RoadField.TRAN_CTR_GROSS_WEIGHT);
        String sealNbr1 = (String) inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR1);
        String sealNbr2 = (String) inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR2);
        String sealNbr3 = (String) inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR3);
        String sealNbr4 = (String) inCtrVao.getFieldValue(RoadField.TRAN_SEAL_NBR4);

        Boolean isOog = (Boolean) inCtrVao.getFieldValue(RoadField.TRAN_IS_OOG);
        Long oogFront = (Long) inCtrVao.getFieldValue(RoadField.TRAN_OOG_FRONT);
        Long oogBack = (Long) inCtrVao.getFieldValue(RoadField.TRAN_OOG_BACK);
        Long oogLeft = (Long) inCtrVao.getFieldValue(RoadField.TRAN_OOG_LEFT);
        Long oogRight = (Long) inCtrVao.getFieldValue(RoadField.TRAN_OOG_RIGHT);
        Long oogTop = (Long) inCtrVao.getFieldValue(RoadField.TRAN_OOG_TOP);
        Long ufvGkey = (Long) inCtrVao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
        String releaseNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR);
        Boolean isCtrDamaged = (Boolean) inCtrVao.getFieldValue(RoadField.TRAN_CTR_IS_DAMAGED);
        Long vesselVisitGkey = (Long) inCtrVao.getFieldValue(RoadField.TRAN_CARRIER_VISIT);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_OPERATOR, String.valueOf(eqOprGkey));
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_GROSS_WEIGHT, String.valueOf(grossWt));
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR1, sealNbr1);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR2, sealNbr2);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR3, sealNbr3);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_SEAL_NBR4, sealNbr4);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CARRIER_VISIT, String.valueOf(vesselVisitGkey));

        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_IS_OOG, String.valueOf(isOog));
        // The OOG dimensions are bundled into one TruckTransaction value object only when at least
        // one is set, and only the set ones are copied; e.g. front 30 and the rest null gives an
        // object holding just the front value.
        if (oogFront != null || oogBack != null || oogLeft != null ||
                oogRight != null || oogTop != null) {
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
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_IS_DAMAGED, String.valueOf(isCtrDamaged));

        // marriage stuff:
        boolean isPollForNextTruckVisitAllowed = _controller.getGateFormView().isPollForNextTruckAllowed();
        boolean autoPrefillByMarriage = RoadConfig.AUTO_PREFILL_BY_MARRIAGE.isOn(getUserContext());

        // chassis nbr and chassis accessory nbr are prefilled only when prefill by marriage is on and polling is not allowed
        if (autoPrefillByMarriage && !isPollForNextTruckVisitAllowed) {
            String chsNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_NBR);
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR, chsNbr);
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR_ASSIGNED, chsNbr);

            String chsAccNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR);
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_ACC_NBR, chsAccNbr);
        }

        // For RC and DC subtypes the chassis number is filled regardless of the marriage setting.
        boolean allowedTranSubTypes = TranSubTypeEnum.RC.equals(inSubType) || TranSubTypeEnum.DC.equals(inSubType);
        if (allowedTranSubTypes) {
            String chsNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_NBR);
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR, chsNbr);
            inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_NBR_ASSIGNED, chsNbr);
        }

        String chsTypeId = (String) inCtrVao.getFieldValue(RoadField.TRAN_CHS_TYPE_ID);
        // The chassis type id is passed on in every case, including null.
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CHS_TYPE_ID, chsTypeId);

        // The unit id fills both the container number and the assigned container number fields.
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_NBR, unitId);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_NBR_ASSIGNED, unitId);

        // Fire the container widget of the current transaction panel, if there is one
        IFormWidget iWidget = null;
        // When the current transaction panel has a container widget, its event is fired so the
        // widget's own listener fills the container details; the plain field takes precedence over
        // the assigned one.
        if (_controller.getGateFormView().getCurrentTransactionPanel() != null) {
            iWidget = _controller.getGateFormView().getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_CTR_NBR);
            if (iWidget == null) {
                iWidget = _controller.getGateFormView().getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
            }
            if (iWidget != null) {
                ((AbstractFormWidget) iWidget).fireEvent();
            }
        }

        String ctrAccNbr = (String) inCtrVao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR);
        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_CTR_ACC_NBR, ctrAccNbr);

        inTranPopulator.populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, releaseNbr);

        // The bill of lading widget is filled from the unit's active facility visit key.
        inTranPopulator.populateBillOfLadingWidget(ufvGkey);

        // populate the container fields directly only when no container widget was fired
        if (iWidget == null) {
            inTranPopulator.populateFieldsForCtr(unitId, eqOprGkey, eqTypeGkey, tareWt, safeWt, eqOwner, inSubType);
        }
        return unitId;
    }

    // --- small utils ---
    private void clearOtherWidgets(IFormWidget inWidget, IFormWidget[] inAllWidgets) {

        // Clear the other widgets whose value was set automatically ("populated" flag), then reset the flag on all of them.
        for (int i = 0; i < inAllWidgets.length; i++) {
            if (inAllWidgets[i] != null) {
                // A missing "populated" attribute counts as false, so widgets never marked by a
                // lookup are left untouched.
                boolean currentWidgetPopulated = AttributeUtils.getAttributeAsBooleanOrDefault(inAllWidgets[i].getAttribute("populated"), false);
                // Example: the user changes the truck licence, the lookup finds nothing, and the
                // truck id filled by an earlier lookup is blanked; a truck id the user typed by
                // hand stays.
                if (!inAllWidgets[i].equals(inWidget) && currentWidgetPopulated) {
                    inAllWidgets[i].setValue(null, true);
                }
                // The flag is reset on every non-null widget, including the one that changed, so
                // the next clear only removes values filled after this point.
                inAllWidgets[i].setAttribute("populated", false);
            }
        }
    }


    /**
     * True when any non-null widget holds a non-null value, with strings required to be non-empty;
     * e.g. values "", null and 42 give true. Stops at the first hit; a null array gives false.
     */
    private boolean hasValue(IFormWidget[] inAllWidgets) {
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
     * Re-enables the transaction type dropdown and clears its selection so the user can pick a
     * subtype again.
     */
    private void enableTransactionCombo() {
        _controller.getGateFormView().getTransactionTypeDropdown().setEnabled(true);
        _controller.getGateFormView().setTransactionTypeLovSelection(null);
    }


    // --- Common Methods ---
    private UserContext getUserContext() {
        // Resolved on every call from the current request context rather than stored, so each
        // business request uses the user of the request being handled.
        UlcRequestContext requestContext = getRequestContext();
        return requestContext.getUserContext();
    }


    private UlcRequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    /**
     * Populate truck details.
     *
     * @param inTruckLicNbr - Truck License Number
     * @param inTruckId     - Truck Id
     * @param inTrkcGkey    - GKey of Truck Company
     * @param inTagId       - Tag Id
     */
    private ValueObject populateTruckDetails(String inTruckLicNbr, String inTruckId, Long inTrkcGkey, String inTagId) {
        // Four-identifier variant; passes a null BAT number to the full overload.
        return populateTruckDetails(inTruckLicNbr, inTruckId, inTrkcGkey, inTagId, null);
    }

    /**
     * Populate truck details.
     *
     * @param inTruckLicNbr - Truck License Number
     * @param inTruckId     - Truck Id
     * @param inTrkcGkey    - GKey of Truck Company
     * @param inTagId       - Tag Id
     * @param inBatNbr      - Bat Nbr
     */
    @Nullable
    private ValueObject populateTruckDetails(String inTruckLicNbr, String inTruckId, Long inTrkcGkey, String inTagId, String inBatNbr) {
        // Stays null, and null is returned, when all four identifiers are null, because no request
        // is sent in that case.
        ValueObject vao = null;

        final IFormWidget truckLicenseNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        final IFormWidget truckIdWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID);
        final IFormWidget truckTagIdWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
        final IFormWidget truckBatNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR);

        // Widgets eligible for clearing when no truck is found; the BAT widget is not listed, so
        // it is never cleared here even when it drives the lookup.
        IFormWidget[] allWidgets = new IFormWidget[]{truckLicenseNbrWidget, truckIdWidget, truckTagIdWidget};
        // find out which widget is being changed.
        IFormWidget drivingFormWidget = null;
        // the priority will be // 1. TRUCK_LICENSE_NBR, 2. TRUCK_ID
        if (inTruckLicNbr != null) {
            drivingFormWidget = truckLicenseNbrWidget;
        } else if (inTruckId != null) {
            drivingFormWidget = truckIdWidget;
        } else if (inTagId != null) {
            drivingFormWidget = truckTagIdWidget;
        } else {
            drivingFormWidget = truckBatNbrWidget;
        }
        if (inTruckLicNbr != null || inTruckId != null || inTagId != null || inBatNbr != null) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLicNbr);
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
            req.setParameter(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId(), inTagId);
            req.setParameter(RoadField.TVDTLS_BAT_NBR.getFieldId(), inBatNbr);
            // The company is sent only when the controller reports truck ids as not unique.
            if (!_controller.isTruckIdUnique()) {
                req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), inTrkcGkey);
            }

            CrudOperation crud = new CrudOperation(null, 5, "Truck", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateTruck");
            vao = response.getValueObject("Truck");
            if (vao != null) {
                // Licence, truck id and tag id are overwritten with the found truck's values and
                // marked populated; company, driver name, card id and driver licence are filled
                // only when empty; BAT only when empty and the truck has one.
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
                    // Licence and truck id use the true flag, while tag and BAT use the
                    // two-argument setter with false.
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR), vao.getFieldValue(RoadField.TRUCK_LICENSE_NBR), true);
                    truckLicenseNbrWidget.setAttribute("populated", true);
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID), vao.getFieldValue(RoadField.TRUCK_ID), true);
                    truckIdWidget.setAttribute("populated", true);
                }
                if ((_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null) && (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null)) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), vao.getFieldValue(RoadField.TRUCK_TRK_CO), true);
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_NAME) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_NAME).getValue() == null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_NAME), vao.getFieldValue(RoadField.TVDTLS_DRIVER_NAME), true);
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue() == null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), vao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID), true);
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue() == null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR), vao.getFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR), true);
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue() == null && vao.getFieldValue(RoadField.TRUCK_BAT_NBR) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR), vao.getFieldValue(RoadField.TRUCK_BAT_NBR));
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID), vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
                    truckTagIdWidget.setAttribute("populated", true);
                }

                // Focus first goes to the transaction type dropdown, then to the first empty field
                // of the truck form.
                _controller.getGateFormView().getTransactionTypeDropdown().requestFocus();
                ViewHelper.selectFirstEmptyFieldInForm(_tvdtlsForm);
            } else {
                // No truck matched: identifier widgets filled by an earlier lookup are blanked so
                // they do not describe a different truck than the one just entered.
                clearOtherWidgets(drivingFormWidget, allWidgets);
            }
        }

        return vao;
    }

    /**
     * Populate driver name based on driver license number.
     */
    private void populateDriverNameByDriverLic() {
        // Looks up the driver by licence and fills driver name and card id unconditionally; BAT
        // number, trucking company and tag id only when the widget is empty and the driver record
        // has a value.
        if (_tvdtlsForm == null) return;
        String driverLicenseNbr = null;
        IFormWidget driverLicNbrWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);

        if (driverLicNbrWidget != null) {
            driverLicenseNbr = (String) driverLicNbrWidget.getValue();
        }

        if (driverLicenseNbr != null) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId(), driverLicenseNbr);
            CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateDriver");
            ValueObject vao = response.getValueObject("TruckDriver");
            if (vao != null) {
                // All writes here use the two-argument setter, i.e. with the suppress flag false.
                setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_NAME), vao.getFieldValue(RoadField.DRIVER_NAME));

                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID), vao.getFieldValue(RoadField.DRIVER_CARD_ID));

                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue() == null && vao.getFieldValue(RoadField.DRIVER_BAT_NBR) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR), vao.getFieldValue(RoadField.DRIVER_BAT_NBR));
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue() == null
                        && vao.getFieldValue(RoadField.DRIVER_TRK_CO) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), vao.getFieldValue(RoadField.DRIVER_TRK_CO));

                }

                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID).getValue() == null
                        && vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID), vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
                }
                // Focus handling matches populateTruckDetails: dropdown first, then the first
                // empty field.
                _controller.getGateFormView().getTransactionTypeDropdown().requestFocus();
                ViewHelper.selectFirstEmptyFieldInForm(_tvdtlsForm);
            }
        }
    }

    /**
     * Populate driver name based on driver card id.
     */
    private void populateDriverNameByCardId() {
        // Card id counterpart of the licence lookup: overwrites driver name and driver licence,
        // fills BAT and tag id only when empty, then looks up the trucking company for the card.
        if (_tvdtlsForm == null) return;
        String driverCardId = null;
        IFormWidget driverCardIdWidget = _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
        if (driverCardIdWidget != null) {
            driverCardId = (String) driverCardIdWidget.getValue();
        }

        if (driverCardId != null) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), driverCardId);
            CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulateDriver");
            ValueObject vao = response.getValueObject("TruckDriver");
            if (vao != null) {
                setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_NAME), vao.getFieldValue(RoadField.DRIVER_NAME));
                setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR), vao.getFieldValue(RoadField.DRIVER_LICENSE_NBR));
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR).getValue() == null && vao.getFieldValue(RoadField.DRIVER_BAT_NBR) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_BAT_NBR), vao.getFieldValue(RoadField.DRIVER_BAT_NBR));
                }
                if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID).getValue() == null
                        && vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_AEI_TAG_ID), vao.getFieldValue(RoadField.TRUCK_AEI_TAG_ID));
                }
                // Run after the driver fields are written, it may overwrite the trucking company
                // with the company linked to this card.
                populateTruckingCompanyForDriver();
                _controller.getGateFormView().getTransactionTypeDropdown().requestFocus();
                ViewHelper.selectFirstEmptyFieldInForm(_tvdtlsForm);
            }
        }
    }

    /**
     * Populate Truck Company for a driver based on driver card id.
     */
    private void populateTruckingCompanyForDriver() {
        // Queries the company-to-driver links for the current card id and writes the company only
        // when exactly one link is returned; zero or several results leave the company field as it
        // is. A single match overwrites a company already entered.
        if (_tvdtlsForm == null) return;
        String tvdtlsDrvCardId = null;
        if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null) {
            tvdtlsDrvCardId = (String) _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();
        }
        if (tvdtlsDrvCardId != null) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId(), tvdtlsDrvCardId);
            CrudOperation crud = new CrudOperation(null, 5, "TruckCompanyDriver", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTruckCompanyDriver");
            QueryResult queryResult = response.getQueryResult();
            if (queryResult.getTotalResultCount() == 1) {
                ValueHolder vao = queryResult.getValueHolder(0);
                if (vao != null && vao.getFieldValue(RoadField.TRKCDRV_TRK_CO) != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY), vao.getFieldValue(RoadField.TRKCDRV_TRK_CO));
                }
            }
        }
    }

    /**
     * Searches for an active visit by the truck licence currently in the form; a missing widget or
     * empty value does nothing.
     */
    private void populateByTruckLicNbr() {
        if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR) != null) {
            String truckLic = (String) _tvdtlsForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
            if (truckLic != null) {
                populateTruckVisitByTruckLic(truckLic);
            }
        }
    }


    /**
     * A null truck id sends nothing; a null company is still sent with the truck id.
     */
    private void populateTruckVisitByTrkIdAndTrkco(String inTruckId, Long inTrkcoGkey) {
        if (inTruckId != null) {
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
            req.setParameter(RoadField.TVDTLS_TRK_COMPANY.getFieldId(), inTrkcoGkey);
            req.setParameter("autoApiToCall", "findActiveTVByTrkIdAndTrkco");
            populateTv(req);
        }
    }

    private void populateTruckVisitByTruckLic(String inTruckLic) {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inTruckLic);
        req.setParameter("autoApiToCall", "findActiveTVByTruckLicNbr");
        populateTv(req);
    }

    /**
     * Driver licence counterpart of populateByTruckLicNbr.
     */
    private void populateByDriverLicNbr() {
        if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR) != null) {
            String driverLic = (String) _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue();
            if (driverLic != null) {
                populateTruckVisitByDriverLic(driverLic);
            }
        }
    }

    /**
     * Driver card counterpart of populateByTruckLicNbr.
     */
    private void populateByDriverCardId() {
        if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID) != null) {
            String driverCard = (String) _tvdtlsForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();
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

    @Nullable
    private ValueObject findTruckVisitActiveByLicenseNbr(String inLicNbr) {
        // Runs the same licence search that populateTruckVisitByTruckLic uses, but only returns
        // the visit found, or null, without changing the form.
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), inLicNbr);
        req.setParameter("autoApiToCall", "findActiveTVByTruckLicNbr");
        return findTruckVisit(req).getValueObject("TruckVisitDetails");
    }
    /**
     * Finds an active truck visit. The API to call and its parameters are passed via inRequest.
     *
     * @param inRequest - Api parameters.
     */
    private BizResponse findTruckVisit(BizRequest inRequest) {
        // One slot per truck-panel widget plus one extra; e.g. 12 widgets give 13 slots, indices 0
        // to 11 get the widgets' field ids and index 12 gets the truck visit creation time.
        MetafieldId[] reqdFields = new MetafieldId[_tvdtlsForm.getFormWidgets().length + 1]; // create the array with one extra member for tvdttls creation datetime
        this.getFormFields(reqdFields);

        reqdFields[ _tvdtlsForm.getFormWidgets().length ] = RoadField.TVDTLS_CREATED;

        inRequest.setParameter("reqFields", reqdFields);
        // Stage and gate of the current view are sent with every visit search.
        inRequest.setParameter("stageId", _controller.getGateFormView().getStageId());
        inRequest.setParameter("gateId", _controller.getGateFormView().getGateId());

        CrudOperation crud = new CrudOperation(null, 5, "TruckVisitDetails", null, null);
        inRequest.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(inRequest, "rodAutoPopulate");
    }

    private void populateTv(BizRequest inRequest) {
        // Every visit search triggered from the truck panel ends here.
        BizResponse response = findTruckVisit(inRequest);
        ValueObject vao = response.getValueObject("TruckVisitDetails");

        // On error, all severe messages are shown in one dialog and the method returns before any
        // panel change or table refresh.
        if (response.hasError()) {
            Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
            MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr), null,
                    RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
            return;
        }

        GateFormView view = _controller.getGateFormView();
        if (vao != null) {
            // initialize the panel only if no truck visit is loaded yet
            if (!_controller.isTruckVisitLoaded()) {
                _controller.initializePanelFromTruckVisit(vao);
            }
            if (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
                _tvdtlsForm.getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).setEnabled(true);
            }
            if (view.getConfirmArrivalButton() != null) {
                view.getConfirmArrivalButton().setEnabled(true);
            }
        } else {
            // No active visit matched the scan, so the controller creates a skeletal visit and
            // transaction.
            _controller.createSkeletalTVAndTranFromScan();
        }
        // The appointment table is refetched in both the found and not-found cases.
        view.fetchAppointmentTableData(view.addTruckPanelFieldsToApptQueryFieldsMap());
    }

    /**
     * Lets the populator of every subtype that has a transaction panel copy values from the found
     * truck; a null truck leaves all panels unchanged.
     */
    private void populateTransactionFieldsFromTruck(ValueObject inTruckVao) {

        if (inTruckVao != null) {
            GateFormView view = _controller.getGateFormView();
            Set<TranSubTypeEnum> subtypes = view.getTransactionPanels().keySet();
            for (TranSubTypeEnum typeEnum : subtypes) {

                GateFormViewTransactionPopulator populator = _controller.getTransactionPopulator(typeEnum);
                populator.populateValuesFromTruck(inTruckVao);
            }
        }
    }

    public void populateLane() {
        // Runs when either lane widget exists and is empty. Both widgets then get the console's
        // lane, so e.g. an empty entry lane with a filled exit lane overwrites the exit lane too.
        if ((_tvdtlsForm.getFormWidget(RoadField.TVDTLS_ENTRY_LANE) != null && (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_ENTRY_LANE).getValue() == null))
                || (_tvdtlsForm.getFormWidget(RoadField.TVDTLS_EXIT_LANE) != null && _tvdtlsForm.getFormWidget(RoadField.TVDTLS_EXIT_LANE).getValue() == null)) {
            // The user context must be an ArgoUserContext for the cast; without a console key no
            // lane is looked up.
            ArgoUserContext userContext = (ArgoUserContext) getUlcRequestContext().getUserContext();
            Serializable consoleGkey = userContext.getConsoleGkey();
            if (consoleGkey != null) {
                BizRequest req = new BizRequest(getUserContext());
                req.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), consoleGkey);

                BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetLaneByConsoleGkey");
                ValueObject laneDetail = res.getValueObject("GateLane");

                if (laneDetail != null) {
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_ENTRY_LANE), laneDetail.getFieldValue(ArgoField.LANE_GKEY));
                    setValueForWidget(_tvdtlsForm.getFormWidget(RoadField.TVDTLS_EXIT_LANE), laneDetail.getFieldValue(ArgoField.LANE_GKEY));
                }
            }
        }
    }
    
    /**
     * Searches for the earliest truck visit appointment at this gate that matches the truck and
     * driver values in the form, and when one exists, writes its number and loads its
     * transactions.
     */
    private void populateTvaNbrAndTrans(IMetafieldForm inTruckForm) {
    	
    	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    	IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    	
    	IFormWidget tvaNbrWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
    	// Without an appointment number widget there is nowhere to show the result, so no search
    	// is made.
    	if (tvaNbrWidget == null) {
    		return;
    	}
    	
    	// Any of these five values stays null when its widget is missing or empty, and nulls are
    	// passed to the search as they are.
    	Long trkCoGkey = null;
    	String truckId = null;
    	String truckLicenseNbr = null;
    	String driverCardId = null;
    	String driverLicenseNbr = null;
    	    	
    	IFormWidget truckCoWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
    	if (truckCoWidget != null) {
    		trkCoGkey = (Long) truckCoWidget.getValue();
    	}
    	
    	IFormWidget truckIdWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_TRUCK_ID);
    	if (truckIdWidget != null) {
    		truckId = (String) truckIdWidget.getValue();
    	}
    	
    	IFormWidget truckLicNbrWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
    	if (truckLicNbrWidget != null) {
    		truckLicenseNbr = (String) truckLicNbrWidget.getValue();
    	}
    	
    	IFormWidget driverCardIdWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
    	if (driverCardIdWidget != null) {
    		driverCardId = (String) driverCardIdWidget.getValue();
    	}
    	
    	IFormWidget driverLicNbrWidget = inTruckForm.getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
    	if (driverLicNbrWidget != null) {
    		driverLicenseNbr = (String) driverLicNbrWidget.getValue();
    	}
    	
    	String gateId = _controller.getGateFormView().getGateId();
    	Long tvApptNbr = roadBizFacade.findEarliestTvaNbrForProcessing(getUserContext(),
                mc, gateId, trkCoGkey, truckId, truckLicenseNbr,
                driverCardId, driverLicenseNbr);
    	
    	// No matching appointment leaves the widget and transactions untouched.
    	if (tvApptNbr == null) {
    		return;
    	}
    	tvaNbrWidget.setValue(tvApptNbr);
    	_controller.populateTruckTransactions(tvApptNbr);
    }


    /**
     * Delegates to the view, which reads the driver itself.
     */
    public void findDeliveryGroupsForDriver() {
        GateFormView view = _controller.getGateFormView();
        view.findDeliveryGroupsForDriver();
    }

    /**
     * Writes each truck-panel widget's field id into the matching index of the given array; the
     * array must have at least as many slots as there are widgets.
     */
    private void getFormFields(MetafieldId[] inOutFormFieldIds) {

        final IFormWidget[] tvWidgets = _tvdtlsForm.getFormWidgets();
        for (int i = 0; i < tvWidgets.length; i++) {
            inOutFormFieldIds[i] = tvWidgets[i].getMetafieldId();
        }
    }

    private void setValueForWidget(IFormWidget inFormWidget, Object inValue) {
        setValueForWidget(inFormWidget, inValue, false);
    }

    /**
     * A missing widget is skipped, so callers may pass the result of getFormWidget directly; the
     * flag is unboxed, so it must not be null.
     */
    private void setValueForWidget(IFormWidget inFormWidget, Object inValue, Boolean inSuppressNotification) {
        if (inFormWidget != null) {
            inFormWidget.setValue(inValue, inSuppressNotification.booleanValue());
        }
    }


    /**
     * Same lookup as getRequestContext, exposed to subclasses.
     */
    protected final UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    /**
     * Returns the first non-null widget bound to the given field id, or null when the array holds
     * none; appointmentRefNbrChanged and ctrNbrChanged use it to find the appointment widget.
     */
    @Nullable
    private IFormWidget getWidget(IFormWidget[] inFormWidgets, MetafieldId inFieldId) {
        for (IFormWidget formWidget : inFormWidgets) {
            if (formWidget != null && formWidget.getMetafieldId().equals(inFieldId)) {
                return formWidget;
            }
        }
        return null;
    }
}
