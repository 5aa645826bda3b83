/*
 * Wires value listeners onto the widgets of one gate truck-transaction form and, when a widget
 * changes, looks up related server data and copies it into other widgets of the same form.
 * addEventsToTranForms is the entry point: it registers listeners, and those listeners call the
 * populate methods, which query through CrudDelegate, RoadDelegate, OrdersDelegate and ViewHelper
 * and then write values through a small set of null-tolerant setter helpers. Some of the derived
 * values are also recorded in a FieldChanges object, which callers read with getFieldValues and
 * replace with clearFieldValues. Many listeners do nothing while the owning controller reports
 * that the transaction panel is loading, so values set during a load do not start further lookups.
 * After dispose the form and controller references are null, so it must not be called while
 * listeners can still fire.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.presentation.ParentDependentLovKey;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.ulc.server.application.view.form.GateFormView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.web.RoadGuiMetafield;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.presentation.RoadDelegate;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.orders.OrdersField;
import com.talbero.argo.ArgoField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;
import java.util.Iterator;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.orders.presentation.OrdersDelegate;

/**
 * Holds no state beyond the form, the controller and the FieldChanges object. Every lookup of a
 * widget goes through _ttForm.getFormWidget, and most methods check for a missing widget, so the
 * same code serves forms that show only some of the transaction fields.
 */
public class GateFormViewTransactionPopulator {


  /**
   * The form whose widgets are read and written. It is set once in the constructor and set to null
   * by dispose, after which every method that reads it would fail.
   */
  private IMetafieldForm         _ttForm;
  /**
   * Collects values worked out here, such as operators, type ids and the order gkey, keyed by
   * field id. clearFieldValues replaces the object instead of emptying it, so a reference taken
   * earlier from getFieldValues keeps its old entries.
   */
  private FieldChanges           _fieldValues;
  /**
   * Supplies the loading and trouble-stage flags, the gate view with its gate id and inspection
   * setting, the scale polling switch and the bundle-damage handling. dispose sets it to null.
   */
  private GateFormViewController _gateFormViewController;
  /**
   * Both constants are passed as the inSuppressNotification argument of populateFieldsForOrder, so
   * NO_NOTIFY (true) asks for suppression and NOTIFY (false) does not.
   */
  private static final boolean NO_NOTIFY = true;
  private static final boolean NOTIFY = false;


  /**
   * Starts with an empty FieldChanges. No listeners are registered until addEventsToTranForms is
   * called.
   */
  public GateFormViewTransactionPopulator(GateFormViewController inGateFormViewController, IMetafieldForm inForm) {
    _ttForm = inForm;
    _fieldValues = new FieldChanges();
    _gateFormViewController = inGateFormViewController;
  }


  /**
   * Registers every listener for one transaction sub-type. inSubType is captured by the anonymous
   * listeners, so the form keeps the sub-type it had when this ran. inIsOutStage chooses between
   * the popup-style equipment listeners and the out-gate listeners for the container and chassis
   * numbers. Each widget is looked up first, and a widget missing from the form gets no listener.
   */
  public void addEventsToTranForms(final TranSubTypeEnum inSubType, boolean inIsOutStage) {
    // When the line id changes, the order lookup widget gets a new list-of-values key built from
    // the line id and the sub-type. The visitor has a visit method only for
    // LookupTwoFieldFormWidget, so the order widget is re-keyed only when it is of that type.
    IFormWidget lineIdWidget = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID);
    if (lineIdWidget != null) {
      final IFormWidget lineIdWidgetFinal = lineIdWidget;
      lineIdWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          final IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
          //update the order Lov key from the selected line
          if ((eqoNbrAndGkeyWidget != null) && !_gateFormViewController.isTranPanelLoading()) {
            eqoNbrAndGkeyWidget.accept(new AbstractFormWidgetVisitor() {
              @Override
              public void visit(LookupTwoFieldFormWidget inTarget) {
                GateFormView.setEqoLovKey(inTarget, lineIdWidgetFinal, inSubType);
              }
            });
          }
        }
      });
    }

    // Same re-keying as the line-id listener, but it passes the line widget to setEqoLovKey and
    // has no loading guard.
    IFormWidget lineWidget = _ttForm.getFormWidget(RoadField.TRAN_LINE);
    if (lineWidget != null) {
      final IFormWidget lineWidgetFinal = lineWidget;
      lineWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          final IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
          if (eqoNbrAndGkeyWidget != null) {
            eqoNbrAndGkeyWidget.accept(new AbstractFormWidgetVisitor() {
              @Override
              public void visit(LookupTwoFieldFormWidget inTarget) {
                GateFormView.setEqoLovKey(inTarget, lineWidgetFinal, inSubType);
              }
            });
          }
        }
      });
    }
    // A change of container operator also re-keys the order list, using the operator widget as the
    // parent value.
    IFormWidget ctrOperatorWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
    if (ctrOperatorWidget != null) {
      final IFormWidget ctrOperatorWidgetFinal = ctrOperatorWidget;
      ctrOperatorWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          final IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
          if (eqoNbrAndGkeyWidget != null) {
            eqoNbrAndGkeyWidget.accept(new AbstractFormWidgetVisitor() {
              @Override
              public void visit(LookupTwoFieldFormWidget inTarget) {
                GateFormView.setEqoLovKey(inTarget, ctrOperatorWidgetFinal, inSubType);
              }
            });
          }
        }
      });
    }
    // A change of chassis operator re-keys the order list in the same way, with the
    // chassis-operator widget as the parent.
    IFormWidget chsOperatorWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
    if (chsOperatorWidget != null) {
      final IFormWidget chsOperatorWidgetFinal = chsOperatorWidget;
      chsOperatorWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          final IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
          if (eqoNbrAndGkeyWidget != null) {
            eqoNbrAndGkeyWidget.accept(new AbstractFormWidgetVisitor() {
              @Override
              public void visit(LookupTwoFieldFormWidget inTarget) {
                GateFormView.setEqoLovKey(inTarget, chsOperatorWidgetFinal, inSubType);
              }
            });
          }
        }
      });
    }
    // In-stage forms get the equipment-id popups for container, chassis and both accessory
    // numbers. Out-stage forms get listeners that record the operator in _fieldValues, and those
    // listeners also add the container and chassis popups.
    if (!inIsOutStage) {
      addCtrIdPopup(_ttForm, inSubType);
      addChassisIdPopup(_ttForm, inSubType);
      addChsAccessoryIdPopup(_ttForm);
      addCtrAccessoryIdPopup(_ttForm);
    } else {
      // The out-gate helpers add their own listener first and then call addCtrIdPopup or
      // addChassisIdPopup. As a result, both stages end up with the container and chassis popups.
      addCtrNbrListenerAtOutgate(inSubType);
      addChsNbrListenerAtOutgate(inSubType);
    }
    // eqTypewidgetf is the same reference as eqTypewidget. The final copy exists so the anonymous
    // listener can capture it.
    IFormWidget eqTypewidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID);
    final IFormWidget eqTypewidgetf = eqTypewidget;
    if (eqTypewidget != null) {
      eqTypewidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // Tare and safe weights from the new type fill only empty widgets. The order is then
          // reloaded with NOTIFY (not suppressed), but not while the panel is loading.
          populateFieldsForCtrType((String) eqTypewidgetf.getValue());
          if (!_gateFormViewController.isTranPanelLoading()) {
            populateFieldsForOrder(inSubType, NOTIFY);
          }
        }
      });
    }
    // A chassis type change fills empty chassis tare and safe weights. If the tare was empty, the
    // container gross weight is also recalculated.
    IFormWidget chsTypewidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID);
    final IFormWidget chsTypewidgetf = chsTypewidget;
    if (chsTypewidget != null) {
      chsTypewidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateFieldsForChsType((String) chsTypewidgetf.getValue());
        }
      });
    }
    // When an order is picked in the combined number-and-gkey widget, the order's values are
    // reloaded with NO_NOTIFY. Clearing the widget (null value) and changes made during loading
    // are ignored.
    IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (eqoNbrAndGkeyWidget != null) {
      final IFormWidget eqoNbrAndGkeyWidgetf = eqoNbrAndGkeyWidget;
      eqoNbrAndGkeyWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            ValueHolder eqoVao = (ValueHolder) eqoNbrAndGkeyWidgetf.getValue();
            if (eqoVao != null) {
              populateFieldsForOrder(inSubType, NO_NOTIFY);
            }
          }
        }
      });
    }
    // When the order number typed by the user changes, the listener looks for orders with that
    // number under the current line. Several matches go through a sub-type filter and may open a
    // chooser dialog. No match under a known line is retried with no line. Any other case goes to
    // populateFieldsForBkg.
    IFormWidget eqoWidget = _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR);
    if (eqoWidget != null) {
      final IFormWidget eqoWidgetFinal = eqoWidget;
      eqoWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            BizRequest req = new BizRequest(getUserContext());
            // Now check to see if we have a unique bkg for this bizUnit.
            String bkgNbr = (String) _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
            // The line id comes from the line-id widget. If that is empty, it falls back to the id
            // of the business unit whose gkey is in the container-operator widget.
            String bzuid = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (String) _ttForm.getFormWidget(
                    RoadField.TRAN_LINE_ID).getValue() : null;

            if (bzuid == null) {
              Long ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? (Long) _ttForm.getFormWidget(
                      RoadField.TRAN_CTR_OPERATOR).getValue() : null;
              if (ctrOperator != null) {
                bzuid = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
              }
            }
            // bzuid may still be null here, and the request then carries a null line parameter.
            req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
            req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);
            BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
            // A null array means no order was returned. An array of length 0 or 1 also counts as
            // unique below.
            ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
            Boolean uniqueBkg = true;
            // Example: three orders share the number, so vaos.length is 3 and uniqueBkg becomes
            // false, which sends the flow into the filtering branch.
            if (vaos != null && vaos.length > 1) uniqueBkg = false;

            // Only the orders whose sub-type fits this transaction (checked by
            // isValidOrderSubType) are kept, and i counts them. If no order fits, i stays 0 and
            // nothing is populated.
            if (!uniqueBkg) {
              //Display Dialog box
              List<ValueObject> vaoList = new ArrayList<ValueObject>();
              int i = 0;
              for (ValueObject vao : vaos) {
                EquipmentOrderSubTypeEnum orderSubType =
                        (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
                if (isValidOrderSubType(inSubType, orderSubType)) {
                  vaoList.add(vao);
                  i++;
                }
              }
              // With two or more fitting orders, a DUPLICATE_BOOKING_TABLE dialog receives the
              // filtered list and a callback. The callback reads the entry stored under the list
              // key from the returned map and, if it is present, loads that order by gkey with
              // notification suppressed.
              if (i > 1) {
                VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BOOKING_TABLE");
                vuc.setDestination(DestinationEnum.DIALOG);
                Map argMap = new HashMap();
                argMap.put("duplicateBookingsVaos", vaoList);
                argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
                  public void process(Map<String, Object> inData) {
                    Serializable eqoGkey =
                            (Serializable) inData.get("duplicateBookingsVaos");
                    if (eqoGkey != null)
                      populateFieldsForOrderByGkey(eqoGkey, true);
                  }
                });
                // Any exception thrown while showing the dialog is caught and shown as a
                // duplicate-booking warning, so the listener itself does not fail.
                try {
                  vuc.execute(argMap);
                } catch (Exception e) {
                  BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR, null, null, null);
                  MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR);
                }
              } else if (i == 1) {
                // With exactly one fitting order, it is loaded directly by its primary key and no
                // dialog is shown.
                ValueObject vo = vaoList.get(0);
                populateFieldsForOrderByGkey(vo.getEntityPrimaryKey(), true);
              }
            } else if (bzuid != null && vaos == null) {
              //check booking for null scoped business unit
              req = new BizRequest(getUserContext());
              // Second search by number alone, run when a line was known but nothing matched under
              // it. The order is used only if exactly one comes back and its sub-type fits.
              req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
              bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
              ValueObject uniqueOrderVaos[] = (ValueObject[]) bizres.getReturnValue();

              if (uniqueOrderVaos != null && uniqueOrderVaos.length == 1) {
                ValueObject vao = uniqueOrderVaos[0];
                if (vao != null) {
                  EquipmentOrderSubTypeEnum orderSubType =
                          (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
                  if (isValidOrderSubType(inSubType, orderSubType))
                    populateFieldsForOrderByGkey(vao.getEntityPrimaryKey(), true);
                }
              }
            } else {

              // Reached when the search returned at most one order and the fallback above does not
              // apply, for example a single match under the line or a null line with no match.
              // populateFieldsForBkg then does the sub-type checks and the lookup by number and
              // line.
              populateFieldsForBkg(inSubType, true);
            }
          }
        }
      });
    }

    // The three calls run in order for an assigned container: equipment-derived fields, then
    // appointment discovery, then unit data with overwrite on. A later step can therefore replace
    // values that an earlier step set.
    IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
    if (widget != null) {
      final IFormWidget widgetf = widget;
      widgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String ctrId = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED).getValue();
          populateFieldsForCtr(ctrId, inSubType);
          populateFieldForCtrAppt(ctrId, inSubType);
          populateValuesForUnit(ctrId, inSubType, true);
        }
      });
    }

    // Picking an order item loads that item by gkey and applies its weight, reefer, commodity,
    // grade and hazard values. The widget's tooltip is then set to the chosen item's display text.
    IFormWidget eqoiWidget = _ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM);
    if (eqoiWidget != null) {
      final IFormWidget eqoiWidgetFinal = eqoiWidget;
      eqoiWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          Long eqoiGkey = (Long) eqoiWidgetFinal.getValue();
          ValueObject eqoiVao = getEqoiVaoByGkey(eqoiGkey);
          populateValuesForEqoi(eqoiVao);
          setSelectedValueAsToolTip(eqoiWidgetFinal, RoadField.TRAN_EQO_ITEM);
        }
      });
    }
    // The listener is registered only when both the freight-kind and gross-weight widgets exist,
    // because populateTareWeightFromFreightKind writes the gross-weight widget without a null
    // check.
    final IFormWidget freightKindWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND);
    final IFormWidget weightWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    if (freightKindWidget != null && weightWidget != null) {
      freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateTareWeightFromFreightKind();
        }
      });
    }

    // An assigned chassis number fills the chassis type and operator, then the chassis accessory
    // number.
    IFormWidget chsNbrAssignedWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED);
    if (chsNbrAssignedWidget != null) {
      final IFormWidget chsNbrAssignedWidgetf = chsNbrAssignedWidget;
      chsNbrAssignedWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String chsId = (String) chsNbrAssignedWidgetf.getValue();
          populateFieldsForChsNbrAssigned(chsId);
          populateAccessoryForChs(chsId, inSubType);

        }
      });
    }

    // The entered chassis number runs the same two lookups as the assigned-number listener. The
    // first lookup still searches by the assigned-number API, with this value as its argument.
    IFormWidget chsNbrWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR);
    if (chsNbrWidget != null) {
      final IFormWidget chsNbrWidgetf = chsNbrWidget;
      chsNbrWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String chsId = (String) chsNbrWidgetf.getValue();
          populateFieldsForChsNbrAssigned(chsId);
          populateAccessoryForChs(chsId, inSubType);
        }
      });
    }

    // A new carrier visit re-keys the first discharge-point list to that visit's itinerary.
    IFormWidget cvWidget = _ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT);
    if (cvWidget != null) {
      final IFormWidget cvWidgetf = cvWidget;
      cvWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateFieldsForPODs();
        }
      });
    }

    final IFormWidget tranAppointmentNbrWidget = _ttForm.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR);
    if (tranAppointmentNbrWidget != null) {
      tranAppointmentNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String value = (String) tranAppointmentNbrWidget.getValue();
          // StringUtils.isNumeric returns false for null and for text with any non-digit
          // character, including a sign or a decimal point, and the widget is then cleared.
          // Example: "40117" is parsed to 40117L, which loads the appointment and then the
          // container inspection.
          if (StringUtils.isNumeric(value)) {
            populateFieldsForAppt(Long.valueOf(value));
            populateFieldsFromCtrInspection(inSubType);
          } else {
            tranAppointmentNbrWidget.setValue(null);
          }
        }

      });
    }
    // The commodity description follows the code. A null code clears the description, and an
    // unknown code leaves it as it was.
    IFormWidget commodityWdgt = _ttForm.getFormWidget(RoadField.TRAN_COMMODITY_CODE);
    if (commodityWdgt != null) {
      final IFormWidget commodityWdgtf = commodityWdgt;
      commodityWdgtf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateCommodityDescription((String) commodityWdgtf.getValue());
        }
      });
    }

    // A new scale reading recomputes the container gross weight and then switches the controller's
    // transaction scale-weight polling off (argument false).
    IFormWidget scaleWtWidget = _ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
    if (scaleWtWidget != null) {
      scaleWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWt();
          _gateFormViewController.switchPollingTimerForTransactionScaleWeight(false);
        }
      });
    }

    // Each tare component (chassis, chassis accessory, container accessory, truck) enters the
    // gross-weight formula, so a change to any of them triggers the same recalculation.
    IFormWidget chsTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
    if (chsTareWtWidget != null) {
      chsTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWt();
        }
      });
    }

    IFormWidget chsAccTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT);
    if (chsAccTareWtWidget != null) {
      chsAccTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWt();
        }
      });
    }

    IFormWidget ctrAccTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT);
    if (ctrAccTareWtWidget != null) {
      ctrAccTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWt();
        }
      });
    }

    IFormWidget trkTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT);
    if (trkTareWtWidget != null) {
      trkTareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWt();
        }
      });
    }

    // Changing the container tare recomputes the net weight from the current gross weight.
    final IFormWidget tareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
    if (tareWtWidget != null) {
      tareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrTareWtChange((Double) tareWtWidget.getValue());
        }
      });
    }

    // Changing the gross weight recomputes the net weight. This listener also runs after
    // recalcCtrGrossWt fires the gross-weight widget's event, which links the scale reading to the
    // net weight.
    final IFormWidget grossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    if (grossWtWidget != null) {
      grossWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWtChange((Double) grossWtWidget.getValue());
        }
      });
    }

    // Changing the net weight works back to the gross weight, computed as net plus container tare.
    final IFormWidget ctrNetWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT);
    if (ctrNetWtWidget != null) {
      ctrNetWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrNetWtChange((Double) ctrNetWtWidget.getValue());
        }
      });
    }

    // A chosen bill of lading re-keys the item list to items of that bill, and a single choice is
    // selected automatically. The loading flag is checked twice, and both checks must pass.
    final IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      blWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            final Serializable blGkey = (Serializable) blWidget.getValue();
            IFormWidget blItemWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
            if ((blItemWidget != null) && !_gateFormViewController.isTranPanelLoading()) {
              blItemWidget.accept(new AbstractFormWidgetVisitor() {
                @Override
                public void visit(AbstractLovFormWidget inTarget) {
                  ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
                  inTarget.setLovKey(lovKey);
                  inTarget.selectSingleChoiceElement();
                }
              });
            }
          }
        }
      });
    }

    // A chosen cargo service order re-keys the order-item list to that order's items and selects
    // the only choice when there is just one.
    final IFormWidget serviceOrderWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
    if (serviceOrderWidget != null) {
      serviceOrderWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            final Serializable serviceOrderGkey = (Serializable) serviceOrderWidget.getValue();
            IFormWidget serviceOrderItemWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
            if (serviceOrderItemWidget != null) {
              serviceOrderItemWidget.accept(new AbstractFormWidgetVisitor() {
                @Override
                public void visit(AbstractLovFormWidget inTarget) {
                  ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", serviceOrderGkey);
                  inTarget.setLovKey(lovKey);
                  inTarget.selectSingleChoiceElement();
                }
              });
            }
          }
        }
      });
    }

    // A chosen service-order item looks up the bill of lading and bill item for it. This listener
    // has no loading guard.
    final IFormWidget serviceOrderItemWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
    if (serviceOrderItemWidget != null) {
      serviceOrderItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          Serializable serviceOrderItemGkey = (Serializable) serviceOrderItemWidget.getValue();
          populateBillsOfLadingForOrderItem(serviceOrderItemGkey);
        }
      });
    }

    // An identified unit fills its service order and bill of lading and sets the bill-item
    // quantity to 1. A null unit id changes nothing.
    final IFormWidget unitIdWidget = _ttForm.getFormWidget(RoadField.TRAN_UNIT_ID);
    if (unitIdWidget != null) {
      unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String unitId = (String) unitIdWidget.getValue();
          if (unitId != null) {
            populateCargoServiceOrderForUnit(unitId);
            populateBillsOfLadingForUnit(unitId);
            IFormWidget blItemQtyWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
            if (blItemQtyWidget != null) {
              blItemQtyWidget.setValue(Double.valueOf(1));
            }
          }
        }
      });
    }

    // When a unit id is present, the bill-item quantity must be exactly 1. Any other value is
    // reported, reset to 1 and focused again. This check is skipped while the panel is loading.
    final IFormWidget blItemQuantityWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM_QTY);
    if (blItemQuantityWidget != null) {
      blItemQuantityWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            Double blItemQty = (Double) blItemQuantityWidget.getValue();
            if (blItemQty != null) {
              boolean isUnitSpecified = false;
              IFormWidget tranUnitIdWidget = _ttForm.getFormWidget(RoadField.TRAN_UNIT_ID);
              if ((tranUnitIdWidget != null) && (tranUnitIdWidget.getValue() != null)) {
                isUnitSpecified = true;
              }
              // Example: unit id present and quantity 3.0, so a warning is shown and the widget
              // returns to 1.0. With no unit id, 3.0 is accepted.
              if (isUnitSpecified && (blItemQty.doubleValue() != 1.0)) {
                BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__ERROR_INVALID_QTY_FOR_IDENTIFIED_CARGO, null, null, null);
                MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__ERROR_INVALID_QTY_FOR_IDENTIFIED_CARGO);
                blItemQuantityWidget.setValue(Double.valueOf(1));
                blItemQuantityWidget.requestFocus();
              }
            }
          }
        }
      });
    }
  }

	//Adds listener to container id-widget, to populate the container related widgets (operator, type, weights, appointment, order, unit) based on the container-number.
	private void addCtrIdPopup(IMetafieldForm inForm, TranSubTypeEnum inSubType) {
		// The container popup is attached only to the entered-number widget, not to the
		// assigned-number widget.
		IFormWidget widget = inForm.getFormWidget(RoadField.TRAN_CTR_NBR);
		
		if(widget != null) {
			// populateAdditionalFields receives the equipment values that the listener found, and
			// chains container, appointment, order, unit (without overwrite) and both inspection
			// fills in that order.
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.CONTAINER, true, true) {
				protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
					// get the values from inEquipmentValues that are needed
					String ctrNbr = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
					Long eqOprGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					
					//The CtrOperator is a reference of Line-gkey, and needed to be populated based on the ctr-id & its linegkey.
					//If the operator is already present on the form, keep that value instead of the one got from the equipment.
					IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
					// An operator already on the form wins. Setting eqOprGkey to null makes
					// populateFieldsForCtr skip both the operator lookup and the line-id update.
					if(widget != null && widget.getValue() != null) {
						//removing the EqOprGkey information got from the inEquipmentValues
						eqOprGkey = null;
					}
					
					// The owner id arrives as text from the equipment values, so no business-unit
					// lookup is needed on this path.
					String eqOwnerId = (String)inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID);
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
					Double tareWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					Double safeWt = (Double)inEquipmentValues.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
					
					// A missing or zero equipment tare falls back to the equipment type's tare.
					// Example: EQ tare 0.0 and type tare 2200.0 give 2200.0. The safe weight below
					// follows the same rule.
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
		// The assigned-number widget wins when it has a value, and a missing widget counts as
		// empty. Example: assigned empty and captured value present, so the captured number is
		// returned.
		String ctrNbrRequested = (String)getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED));
		
		return (ctrNbrRequested != null) ? ctrNbrRequested : (String)getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR));
	}
	
	/**
	 * The chassis popup listener is built once and stored, so the own-chassis checkbox can change
	 * its own-equipment flag later.
	 */
	private void addChassisIdPopup(IMetafieldForm inForm, TranSubTypeEnum inSubType) {
				
		final IFormWidget ownChsWidget = inForm.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
		final IFormWidget chsNbrWidget = inForm.getFormWidget(RoadField.TRAN_CHS_NBR);
		
		// The chassis type falls back to the chassis equipment type field when the general
		// equipment type is absent, and both weights fall back to type values as in the container
		// popup.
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
				
				// The null check runs first, so a null tare does not reach the unboxing comparison
				// with 0.0.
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
				
				// The gross weight is recomputed last, after the chassis tare has been written by
				// populateFieldsForChs.
				recalcCtrGrossWt();
			}};		
		if(chsNbrWidget != null) {
			chsNbrWidget.addFormValueListener(equipIdListener);
		}
		
		// Toggling the own-chassis checkbox passes its Boolean, possibly null, to the shared
		// chassis listener. It is wired only when both the checkbox and the chassis-number widget
		// exist.
		if(ownChsWidget != null && chsNbrWidget != null) {
			ownChsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(FormValueEvent inEvent) {					
					
					Boolean isOwnEquipment = (Boolean)ownChsWidget.getValue();
					equipIdListener.setIsOwnEquiment(isOwnEquipment);
				}
			});
		}
	}
	
	/**
	 * A chassis accessory number fills the accessory type, owner, operator and tare weight, then
	 * recomputes the container gross weight, because the accessory tare is part of that formula.
	 */
	private void addChsAccessoryIdPopup(IMetafieldForm inForm) {
		IFormWidget widget = inForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new EquipmentIdListener(EquipClassEnum.ACCESSORY, true, true) {

				protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
					Long eqTypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.ACRY_EQ_TYPE);
					if(eqTypeGkey != null) {
						String eqtypeId = (String)ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_ID);
						// The type id is written to the widget and also recorded in _fieldValues
						// under the chassis accessory type field.
						setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), eqtypeId, true);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_TYPE_ID, eqtypeId);
					}
					
					Long eqOperatorGkey = (Long) inEquipmentValues.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
					if(eqOperatorGkey != null) {
						// The owner id is the operator's business-unit id. The owner and operator
						// widgets both receive the operator gkey.
						String ownerId = (String)ViewHelper.getEntityFieldValue("ScopedBizUnit", eqOperatorGkey, ArgoRefField.BZU_ID);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER_ID), ownerId);
						_fieldValues.setFieldChange(RoadField.TRAN_CHS_ACC_OWNER_ID, ownerId);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OWNER), eqOperatorGkey);
						setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_OPERATOR), eqOperatorGkey);
					}
					
					Double tareWt = (Double) inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
					// The tare is written even when it is null, which clears any earlier accessory
					// tare before the recalculation.
					setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), tareWt);
					
					recalcCtrGrossWt();
				}});
		}
	}
	
	/**
	 * Container-side counterpart of the chassis accessory popup. The type change is recorded under
	 * RoadBizMetafield.T_TRAN_CTR_ACC_TYPE_ID, and the operator widget is set through
	 * setWidgetValue with true as the suppress flag.
	 */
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
					
					recalcCtrGrossWt();
				}});
		}
	}
	
	/**
	 * At the out-gate, a container number records the container's operator in _fieldValues only,
	 * not in a widget. addCtrIdPopup then adds the in-gate style container listener to the same
	 * widget.
	 */
	private void addCtrNbrListenerAtOutgate(TranSubTypeEnum inSubType) {
		IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);
		
		if(widget != null) {
			widget.addFormValueListener(new AbstractCarinaFormValueListener() {
				
				protected void safeValueChanged(FormValueEvent inEvent) {
					String ctrId = (String)_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
					ValueObject vao = getCtrVao(ctrId);
					if(vao != null) {
						Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);		
						_fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, eqOprGkey);
					}	
				}
			});
			
			addCtrIdPopup(_ttForm, inSubType);
		}
	}
	
	/**
	 * Out-gate chassis number: records the chassis operator in _fieldValues. addChassisIdPopup
	 * runs even when the widget is missing, because it checks for the widget itself.
	 */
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
		addChassisIdPopup(_ttForm, inSubType);
	}
	
	/**
	 * Method to recalculate the container-net-weight, on container gross-weight change by user at the form level.
	 * This will be recalculated based on the container tare-weight.
	 * 
	 * @param inNewCtrGrossWt
	 */
	private void recalcCtrGrossWtChange(Double inNewCtrGrossWt) {
		// The net weight is set only when the tare is known and the gross is not below it.
		// Example: gross 19000 and tare 2200 give net 16800. Gross 1500 with tare 2200 leaves the
		// net unchanged.
		if(inNewCtrGrossWt != null) {
			IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			
			if(ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double)ctrTareWtWidget.getValue();
				double ctrGrossWt = inNewCtrGrossWt.doubleValue();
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
		// Same formula driven by a tare change. Example: gross 24000 and new tare 2300 give net
		// 21700. A tare above the gross leaves the net as it was.
		if(inNewCtrTareWt != null) {
			IFormWidget ctrGrossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
			
			if(ctrGrossWtWidget != null && ctrGrossWtWidget.getValue() != null) {
				double ctrGrossWt = (Double)ctrGrossWtWidget.getValue();
				double ctrTareWt = inNewCtrTareWt.doubleValue();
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
		// There is no range check here, so any net value plus the tare becomes the gross. Example:
		// net 16800 and tare 2200 give gross 19000. A missing tare widget or value leaves the
		// gross untouched.
		if(inNewCtrNetWt != null) {
			IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
			
			if(ctrTareWtWidget != null && ctrTareWtWidget.getValue() != null) {
				double ctrTareWt = (Double)ctrTareWtWidget.getValue();
				double ctrNetWt = inNewCtrNetWt.doubleValue();
				setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), new Double(ctrNetWt+ctrTareWt), true);
			}
		}
	}
	
	/**
	 * gross = scale − (truck tare + chassis tare + container accessory tare + chassis accessory
	 * tare), with missing parts treated as 0. It runs only when a scale value and a gross-weight
	 * widget exist.
	 */
	private void recalcCtrGrossWt() {		
		IFormWidget scaleWtWidget = _ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
		IFormWidget grossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
		
		if(scaleWtWidget != null && scaleWtWidget.getValue() != null && grossWtWidget != null) {
			double scaleWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT), 0.0d);
			double trkTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_TRUCK_TARE_WEIGHT), 0.0d);
			double chsTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), 0.0d);
			double ctrAccTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TARE_WEIGHT), 0.0d);
			double chsAccTareWt = defaultIfNull(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TARE_WEIGHT), 0.0d);
			
			// Example: scale 30000, truck 8000, chassis 3000 and accessories empty give 19000. A
			// scale reading below the tare sum gives a negative gross, which is written as-is.
			double grossWt = scaleWt - (trkTareWt + chsTareWt + ctrAccTareWt + chsAccTareWt);
			// The value is set and then the widget's event is fired explicitly through the
			// AbstractFormWidget cast, so the gross-weight listener recomputes the net weight.
			grossWtWidget.setValue(new Double(grossWt));
			((AbstractFormWidget)grossWtWidget).fireEvent();
		}
	}
	
	/**
	 * Returns the widget's Double, or inDefault when the widget or its value is null. The cast
	 * assumes the widget holds a Double.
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
		// Loads one gate appointment by number and fills the form from it. A null number or a
		// response without a GateAppointment does nothing.
		if(inApptNbr == null) return;

		BizRequest req = new BizRequest(getUserContext());
		
		req.setParameter(RoadField.TRAN_APPOINTMENT_NBR.getFieldId(), inApptNbr);
		
		// The operation names the GateAppointment entity, so the response carries a value object
		// under that name, which is read below.
		CrudOperation crud = new CrudOperation(null, 5, "GateAppointment", null, null);
		req.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindApptDetails");
		
		if(response != null) {
			if(response.getValueObject("GateAppointment") != null) {
				populateFieldsFromApptResponse(response.getValueObject("GateAppointment"));
			}
		}
	}

	/**
	 * Request parameter and API names used by populateReleaseDocumentFields to choose between a
	 * lookup by number alone and a lookup by number and line.
	 */
	private static final String AUTO_API_TO_CALL = "autoApiToCall";
	private static final String FIND_BY_BKG_NBR = "findByBkgNbr";
	private static final String FIND_BY_BKG_NBR_AND_LINE = "findByBkgNbrAndLine";

	/**
	 * Entity name used when turning business-unit gkeys into their ids.
	 */
	private static final String SCOPED_BIZ_UNIT = "ScopedBizUnit";

	/*
	* - Form widgets that are still unset are filled from the matching appointment fields
	* - Unit, inspection and order values are then populated for the appointment's transaction type
	* */
    public void populateFieldsFromApptResponse(ValueObject inApptVao) {
        // Most fields go through setWidgetValueIfUnset, so values already on the form win. The
        // own-chassis and x-ray flags are exceptions and are always overwritten.
        if (inApptVao == null)
            return;

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inApptVao.getFieldValue(RoadApptsField.GAPPT_FREIGHT_KIND));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_ACCESSORY_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR1));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR2));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR3));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_SEAL_NBR4));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE));

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ID));
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHS_IS_OWNERS));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), inApptVao.getFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE));


        // The line operator gkey is turned into its business-unit id for the line-id widget, which
        // holds the id as text.
        Serializable lineGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR);
        if (lineGkey != null) {
            String lineId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, lineGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId);
        }

        // The appointment's order fills the order widgets only if they are still empty, passing
        // false as the flag argument.
        setEqoWidgetIfUnset((Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER), false);
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM), inApptVao.getFieldValue(RoadApptsField.GAPPT_ORDER_ITEM));
        // The appointment number is converted to text because the widget holds a String, as the
        // numeric check in the appointment listener shows.
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_APPOINTMENT_NBR), String.valueOf(inApptVao.getFieldValue(RoadApptsField.GAPPT_NBR)));

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), inApptVao.getFieldValue(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR));
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_XRAY_REQUIRED), inApptVao.getFieldValue(RoadApptsField.GAPPT_IS_XRAY_REQUIRED));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TRUCK_POSITION), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_TRUCK_POSITION));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_DOOR_DIRECTION), inApptVao.getFieldValue(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION));

        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inApptVao.getFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inApptVao.getFieldValue(RoadApptsField.GAPPT_POL));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD2));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inApptVao.getFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inApptVao.getFieldValue(RoadApptsField.GAPPT_ORIGIN));
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), inApptVao.getFieldValue(RoadApptsField.GAPPT_DESTINATION));
        Serializable shipperGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_SHIPPER);
        if (shipperGkey != null) {
            String shipperId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, shipperGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), shipperId);
        }

        Serializable consigneeGkey = (Serializable) inApptVao.getFieldValue(RoadApptsField.GAPPT_CONSIGNEE);
        if (consigneeGkey != null) {
            String consigneeId = (String) ViewHelper.getEntityFieldValue(SCOPED_BIZ_UNIT, consigneeGkey, ArgoRefField.BZU_ID);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), consigneeId);
        }
        populateApptFlexFields(inApptVao, Boolean.FALSE);
        // The appointment stores a trucker-facing type. Its internal sub-type drives the unit,
        // inspection and order steps below.
        TruckerFriendlyTranSubTypeEnum trkTranType = (TruckerFriendlyTranSubTypeEnum) inApptVao.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
        TranSubTypeEnum tranType = trkTranType.getInternalTranSubTypeEnum();
        // getCtrNbrFromWidget prefers the assigned number, which the appointment may just have
        // filled.
        populateValuesForUnit(getCtrNbrFromWidget(), tranType, true);
        // Inspection data is copied only when the gate view allows inspection prepopulation. Each
        // inspection method applies its own sub-type test as well.
        if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()) {
            populateFieldsFromCtrInspection(tranType);
            populateFieldsFromChsInspection(tranType);
        }
        // The order for the container is looked up last, so an order set from the appointment
        // above is not replaced.
        populateOrderForCtrNbr(getCtrNbrFromWidget(), tranType);
    }

	/**
	 * Copies 15 unit flex strings, 10 visit flex strings and 2 visit flex dates from the
	 * appointment. With inOverwrite false, only empty widgets are filled.
	 */
	private void populateApptFlexFields(ValueObject inApptVao, boolean inOverwrite) {
		if (inApptVao == null) {
			return;
		}
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING03), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING04), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING05), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING06), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING07), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING08), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING09), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING10), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING11), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING11), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING12), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING12), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING13), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING13), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING14), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING14), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING15), inApptVao.getFieldValue(RoadApptsField.GAPPT_UNIT_FLEX_STRING15), inOverwrite);

		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING02), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING03), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING03), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING04), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING04), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING05), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING05), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING06), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING06), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING07), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING07), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING08), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING08), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING09), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING09), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING10), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_STRING10), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE01), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE01), inOverwrite);
		setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE02), inApptVao.getFieldValue(RoadApptsField.GAPPT_UFV_FLEX_DATE02), inOverwrite);

	}

    public void populateReleaseDocumentFields(ReleaseDocumentTypeEnum inReleaseDocumentType, String inReleaseNbr, TranSubTypeEnum inTranSubType) {
        // BL and GROUP numbers go to the import release field only. BOOK numbers also load the
        // matching booking or delivery order.
        if (ReleaseDocumentTypeEnum.BL.equals(inReleaseDocumentType) || ReleaseDocumentTypeEnum.GROUP.equals(inReleaseDocumentType)) {
            populateFieldIfPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, inReleaseNbr);
        }
        else if (ReleaseDocumentTypeEnum.BOOK.equals(inReleaseDocumentType)) {
            populateFieldIfPresent(RoadField.TRAN_EXPORT_RELEASE_NBR, inReleaseNbr);
            Serializable lineGkey = null;
            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_EQO.getFieldId(), inReleaseNbr);

            IFormWidget lineWidget = _ttForm.getFormWidget(RoadField.TRAN_LINE);
            if (lineWidget != null) {
                lineGkey = (Serializable) lineWidget.getValue();
            }
            // With no line on the form, the lookup is by booking number only. Otherwise the line
            // gkey narrows it to that line.
            if (lineGkey == null) {
                req.setParameter(AUTO_API_TO_CALL, FIND_BY_BKG_NBR);
            } else {
                req.setParameter(RoadField.TRAN_LINE.getFieldId(), lineGkey);
                req.setParameter(AUTO_API_TO_CALL, FIND_BY_BKG_NBR_AND_LINE);
            }
            CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
            // A booking found in the response takes precedence over a delivery order. With
            // neither, only the release number is set.
            ValueObject bkgVao = response.getValueObject("Booking");
            ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");

            if (bkgVao != null) {
                Serializable eqoGkey = (Serializable) bkgVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) bkgVao.getFieldValue(InventoryField.EQBO_NBR);
                // The order widgets are filled only if empty. The order's values are then applied
                // without suppression, and the item list is keyed to the order.
                setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
                populateValuesFromBkgVao(bkgVao, false);
                setEqoiLov((Long) bkgVao.getFieldValue(InventoryField.EQBO_GKEY));
            }
            else if (edoVao != null) {
                Serializable eqoGkey = (Serializable) edoVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) edoVao.getFieldValue(InventoryField.EQBO_NBR);
                setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
                populateValuesFromEdoVao(edoVao, false);
                setEqoiLov((Long) edoVao.getFieldValue(InventoryField.EQBO_GKEY));
            }
        }
    }


    /**
     * Writes a String into the widget if the form has it, and does nothing otherwise. The
     * ValueObject overload below behaves the same way.
     */
    public void populateFieldIfPresent(MetafieldId inFieldId, String inValue) {
        IFormWidget widget = _ttForm.getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    /**
     * Sets the bill-of-lading widget to the given value, here the unit's active visit key from
     * populateValuesForUnit.
     */
    public void populateBillOfLadingWidget(Serializable inValue){
        IFormWidget widget = _ttForm.getFormWidget(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
        if (widget == null) {
            return;
        }
       widget.setValue(inValue);
    }

    public void populateFieldIfPresent(MetafieldId inFieldId, ValueObject inValue) {
        IFormWidget widget = _ttForm.getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

	/**
	 * Copies the truck's tare and safe weights into the transaction widgets, overwriting them.
	 * inTruck must not be null.
	 */
	void populateValuesFromTruck(ValueObject inTruck) {
		setValueForWidget(_ttForm.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_TARE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_TARE_WEIGHT));
		setValueForWidget(_ttForm.getFormWidget(RoadGuiMetafield.TRAN_TRUCK_SAFE_WEIGHT), inTruck.getFieldValue(RoadField.TRUCK_SAFE_WEIGHT));
	}

	/**
	 * Reloads order values only for DM transactions on forms that have the combined order widget.
	 */
	private void populateFieldsForDM(TranSubTypeEnum inSubTypeEnum) {
        if (inSubTypeEnum.equals(TranSubTypeEnum.DM) && _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null) {
            populateFieldsForOrder(inSubTypeEnum, false);
        }
    }

    private static final Logger LOGGER  = Logger.getLogger(GateFormViewTransactionPopulator.class);

    /**
     * A null code clears the description. Otherwise the commodity is found by id and its
     * description is written only when the id resolves.
     */
    private void populateCommodityDescription(String inCmdyId) {
        if(inCmdyId == null){
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION), null);
            return;
        }

        Serializable cmdygkey = ViewHelper.getEntityPrimaryKey("Commodity", inCmdyId, ArgoRefField.CMDY_ID);
        if(cmdygkey != null){
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_DESCRIPTION),
                    ViewHelper.getEntityFieldValue("Commodity", cmdygkey, ArgoRefField.CMDY_DESCRIPTION));
        }
    }

    /**
     * If no EQO is set on the form and the selected trucking company has a default generic EDO,
     * the EQO and its item list are populated from that EDO.
     */
    private void populateEqoiWithItemsFromGenericEDO(){
        // Acts only when no order is chosen yet. The trucking company widget's text is parsed as a
        // Long gkey, so that widget must exist and hold digits.
        if(_ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() == null){
            String inTrkcGkey = (String)_ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY).getValue();
            Long defaultEdo = (Long)ViewHelper.getEntityFieldValue("TruckingCompany", new Long(inTrkcGkey),
                    RoadField.TRKC_DEFAULT_EDO);

            if(defaultEdo == null) {
                //if this trucking company does not have any generic EDO defined, nothing to do.
                return;
            }

            // The default EDO fills the order widgets and keys the item list, but only where those
            // widgets are still empty.
            setEqoWidgetIfUnset(defaultEdo,false);
            setEqoiLov(defaultEdo);
        }
    }

    /**
     * For an MTY, the gross weight is set to the tare weight of the container's equipment type.
     */
    private void populateTareWeightFromFreightKind(){
        // Only an MTY freight kind sets a value: the gross weight becomes the tare weight of the
        // container's type. Any other freight kind, or an unknown type id, leaves the gross weight
        // alone.
        if(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND) != null){
            FreightKindEnum fke = (FreightKindEnum)_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND).getValue();
            if(FreightKindEnum.MTY.equals(fke)){
                String eqType = _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null ?
                        (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() : null;
                if(eqType!= null){
                    Serializable primaryKey = ViewHelper.getEntityPrimaryKey("EquipType", eqType,
                            ArgoRefField.EQTYP_ID);

                    if(primaryKey != null){
                        Double tareWeight = (Double)ViewHelper.getEntityFieldValue("EquipType", primaryKey,
                                ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                        _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT).setValue(tareWeight);
                    }
                }
            }
        }
    }

    /**
     * Both weights come from the type and fill only empty widgets, so weights taken from equipment
     * or inspection are kept. An unknown type id changes nothing.
     */
    private void populateFieldsForCtrType(String inCtrTypeId) {
        if (inCtrTypeId != null) {
            Serializable eqTypeGkey = ViewHelper.getEntityPrimaryKey("EquipType", inCtrTypeId, ArgoRefField.EQTYP_ID);
            if (eqTypeGkey != null) {
                IFormWidget ctrTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
                Double ctrTareWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                setWidgetValueIfUnset(ctrTareWtWidget, ctrTareWeight);

                IFormWidget ctrSafeWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT);
                Double ctrSafeWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
                setWidgetValueIfUnset(ctrSafeWtWidget, ctrSafeWeight);

            }
        }

    }

    private void populateFieldsForChsType(String inChsTypeId) {
        if (inChsTypeId != null) {
            Serializable eqTypeGkey = ViewHelper.getEntityPrimaryKey("EquipType", inChsTypeId, ArgoRefField.EQTYP_ID);
            if (eqTypeGkey != null) {
                IFormWidget chsTareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT);
                // The tare is filled only when empty, and the gross weight is recomputed only in
                // that case. The safe weight below is likewise filled only when empty.
                if (chsTareWtWidget != null && chsTareWtWidget.getValue() == null) {
                    Double chsTareWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
                    chsTareWtWidget.setValue(chsTareWeight);

                    //chassis tare weight changed, so recompute the container gross weight
                    recalcCtrGrossWt();
                }

                IFormWidget chsSafeWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT);
                Double chsSafeWeight = (Double) ViewHelper.getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_SAFE_WEIGHT_KG);
                setWidgetValueIfUnset(chsSafeWtWidget, chsSafeWeight);
            }
        }
    }

    /**
     * Both values come from the current ULC request context, so these calls must run on a request
     * thread.
     */
    protected final UserContext getUserContext() {
        UlcRequestContext requestContext = getRequestContext();
        return requestContext.getUserContext();
    }

    protected final UlcRequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }
    
    /**
     * Convenience overload with a null sub-type, which skips the RC-only line-id update.
     */
    public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt) {
        populateFieldsForChs(inEqOprGkey,inEqTypeGkey,inTareWt, inSafeWt, null);
    }

    public void populateFieldsForChs(Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt,
            TranSubTypeEnum inSubType) {
        String eqtypeId = null;
        if (inEqTypeGkey != null) {
            eqtypeId = (String) ViewHelper.getEntityFieldValue("EquipType", inEqTypeGkey, ArgoRefField.EQTYP_ID);
        }
        // The type id, tare and safe weight are written even when null, so earlier chassis values
        // are cleared.
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqtypeId, true);
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_TARE_WEIGHT), inTareWt);
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_SAFE_WEIGHT), inSafeWt);

        // Chassis details are looked up by the chassis-number widget, not by a parameter. They
        // supply damage records and the chassis accessory number.
        final ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(),
                (String) getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_NBR)),
                inSubType );
        if (null != chsVao) {
            if(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO) != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO),
                        chsVao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO),
                        true);
            }
            if(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),
                        chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR),
                        true);
            }
        }

        // The three chassis values are recorded in _fieldValues in addition to the widgets.
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqtypeId);
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inTareWt);
        _fieldValues.setFieldChange(RoadField.TRAN_CHS_SAFE_WEIGHT, inSafeWt);

        String lineId = null;
        // The operator gkey is resolved through a query on business units to get its id. A missing
        // unit leaves the operator widget unchanged.
        if (inEqOprGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery(
                    "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
            BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
            ValueHolder vao = res.getValueObject("ScopedBizUnit");
            if (vao != null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), vao.getEntityPrimaryKey());
                lineId = (String) vao.getFieldValue(ArgoRefField.BZU_ID);
                _fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, vao.getEntityPrimaryKey());
            }
            // Only for RC transactions does the chassis operator's id also become the transaction
            // line id. With no resolved unit, the line id is set to null.
            if (inSubType != null && TranSubTypeEnum.RC.equals(inSubType)) {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);
            }
        }
    }


    @Nullable
    private ValueObject getCtrVao(String inCtrNbr) {
        if (inCtrNbr == null) {
            return null;
        }


        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(),inCtrNbr);
        req.setParameter("autoApiToCall","findByCtrNbr");
        CrudOperation crud = new CrudOperation(null,5,"TruckDriver",null,null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        ValueObject vao = response.getValueObject("Container");

        return vao;
    }

    @Nullable
    private ValueObject getChsVao(String inChsNbr) {
        if (inChsNbr == null) {
            return null;
        }


        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(),inChsNbr);
        req.setParameter("autoApiToCall","findByChsNbr");
        CrudOperation crud = new CrudOperation(null,5,"TruckDriver",null,null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        return response.getValueObject("Chassis");
    }

    @Nullable
    private ValueObject getChsNbrAssignedVao(String inChsNbr) {
        if (inChsNbr == null) {
            return null;
        }


        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId(),inChsNbr);
        req.setParameter("autoApiToCall","findByChsNbrAssigned");
        BizResponse response = CrudDelegate.executeBizRequest(req,"rodAutoPopulate");
        return response.getValueObject("Chassis");
    }


    /**
     * Gathers operator, owner id, type, tare and safe weight from the container lookup and passes
     * them to the full overload. An unknown container changes nothing.
     */
    public void populateFieldsForCtr(String inCtrNbr, TranSubTypeEnum inTranSubTypeEnum) {
        final ValueObject vao = getCtrVao(inCtrNbr);
        if (vao != null) {
            Long eqOprGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            
            Long eqOwnerGkey = (Long) vao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER);
            String eqOwnerId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", eqOwnerGkey, ArgoRefField.BZU_ID);

            Long eqTypeGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            
            Double eqTareWt = (Double) vao.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
            Double eqSafeWt = (Double) vao.getFieldValue(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            this.populateFieldsForCtr(inCtrNbr, eqOprGkey, eqTypeGkey, eqTareWt, eqSafeWt, eqOwnerId, inTranSubTypeEnum);
        }
    }

    /**
     * Sets the chassis type and operator from the assigned chassis and records both in
     * _fieldValues. The type is set only when its id resolves, and the operator only when its
     * business unit is found.
     */
    public void populateFieldsForChsNbrAssigned(String inChsNbrAssigned) {
        final ValueObject chsVao = getChsNbrAssignedVao(inChsNbrAssigned);
        if (chsVao != null) {
            Long eqOprGkey = (Long) chsVao.getFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR);
            Long eqTypeGkey = (Long) chsVao.getFieldValue(ArgoRefField.EQTYP_GKEY);
            String eqTypeId = null;
            if (eqTypeGkey !=null) {
                eqTypeId = (String) ViewHelper.getEntityFieldValue("EquipType",
                        eqTypeGkey, ArgoRefField.EQTYP_ID);
                if (eqTypeId != null) {
                    setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CHS_TYPE_ID), eqTypeId, true);
                    _fieldValues.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, eqTypeId);
                }
            }
            if (eqOprGkey != null) {
                DomainQuery dq = QueryUtils.createDomainQuery(
                        "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, eqOprGkey));
                BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
                ValueHolder oprVao = res.getValueObject("ScopedBizUnit");
                if (oprVao != null) {
                    LOGGER.debug("setting tran_chs_operator in fieldValues " + oprVao.getEntityPrimaryKey());
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_OPERATOR), oprVao.getEntityPrimaryKey());
                    _fieldValues.setFieldChange(RoadField.TRAN_CHS_OPERATOR, oprVao.getEntityPrimaryKey());
                }
            }
        }
    }

    public void populateFieldsForCtr(String inCtrNbr, Long inEqOprGkey, Long inEqTypeGkey, Double inTareWt, Double inSafeWt, String inEqOwnerId, TranSubTypeEnum inSubTypeEnum) {
        // Reefer inspection values from the previous container are cleared first, so they do not
        // carry over to the new one.
        clearCtrInspRelatedFieldsinReeferWidget();
        String eqtypeId = null;
        if (inEqTypeGkey !=null) {
            eqtypeId = (String) ViewHelper.getEntityFieldValue("EquipType",
                    inEqTypeGkey, ArgoRefField.EQTYP_ID);
        }
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), eqtypeId, true);
        // Inspection data comes before unit data, and unit data is applied with overwrite on, so a
        // unit value can replace an inspection value for the same field.
        populateFieldsFromCtrInspection(inSubTypeEnum);
        populateValuesForUnit(inCtrNbr, inSubTypeEnum, true);

        if(TranSubTypeEnum.RI.equals(inSubTypeEnum)){
            // For RI transactions, the carrier visit and load point set from the unit are cleared.
            clearFieldsForRI();
        }
        // Weights passed in fill only empty widgets, so weights from inspection or unit data are
        // kept.
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT), inTareWt);
        setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT), inSafeWt);
        String lineId = null;
        if (inEqOprGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery(
                    "ScopedBizUnit").addDqField(ArgoRefField.BZU_ID)
                    .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_GKEY, inEqOprGkey));
            BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
            ValueHolder vao = res.getValueObject("ScopedBizUnit");
            if (vao != null) {
                LOGGER.debug("setting tran_ctr_operator in fieldValues " + vao.getEntityPrimaryKey());
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), vao.getEntityPrimaryKey());
                _fieldValues.setFieldChange(RoadField.TRAN_CTR_OPERATOR, vao.getEntityPrimaryKey());

                // update line
                if( _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) != null &&
                        (_ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY).getValue() != null)
                        || (_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null &&
                        _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR).getValue() != null)) {
                    // When an order is already chosen, its line is kept and the operator's id only
                    // fills an empty line-id widget. Otherwise the operator's id overwrites the
                    // line id.
                    setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
                            vao.getFieldValue(ArgoRefField.BZU_ID));
                }
                else{
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
                            vao.getFieldValue(ArgoRefField.BZU_ID));
                }
                lineId = (String)vao.getFieldValue(ArgoRefField.BZU_ID);
            }
            // Repeats the fill-if-empty with the resolved id and the suppress flag set. It has an
            // effect only when the previous write left the widget empty.
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), lineId, true);

        }
        // An owner id overwrites the owner widget. A null owner id leaves it as it was.
        if (inEqOwnerId != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OWNER_ID), inEqOwnerId);
        }

        // The container's order is looked up last, using the sub-type to choose the order kind.
        populateOrderForCtrNbr(inCtrNbr, inSubTypeEnum);
    }
    
    private void populateFieldForCtrAppt(String inCtrId, TranSubTypeEnum inSubType) {
        // Appointment discovery runs only when the APPT_DISCOVERY setting is on for this user
        // context.
        if (!RoadConfig.APPT_DISCOVERY.isOn(getUserContext())) {
            return;
        }

        if (null == inCtrId) {
            return;
        }

        // The internal sub-type is converted to the trucker-facing type stored on appointments.
        // When no such type exists, the query does not filter by type.
        final TruckerFriendlyTranSubTypeEnum tranType =
            AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(inSubType);
        final String gateId = _gateFormViewController.getGateFormView().getGateId();

        final DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment");
        dq.addDqField(RoadApptsField.GAPPT_NBR)
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId))
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
            .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId));
        if (null != tranType) {
            dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, tranType));
        }
        final BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
        final QueryResult result = res.getQueryResult();
        // An appointment is loaded only when exactly one created appointment at this gate matches
        // the container. None or several matches leave the form untouched.
        if ((null != result) && (1 == result.getCurrentResultCount())) {
            final ValueHolder vao = result.getValueHolder(0);
            final Long apptNbr = (Long)vao.getFieldValue(RoadApptsField.GAPPT_NBR);
            populateFieldsForAppt(apptNbr);
        }
    }

    /**
     * Copies data from the most recent inspection of the entered container into the transaction form widgets.
     */
    private void populateFieldsFromCtrInspection(TranSubTypeEnum inSubTypeEnum) {
        // RE, RI and RM always copy inspection data. Delivery sub-types copy it only when the gate
        // view allows prepopulation.
        boolean isAllowPopulateInspection = false;
        if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()) {
            if (TransactionTypeUtil.isDelivery(inSubTypeEnum)) {
                isAllowPopulateInspection = true;
            }
        }
        if (TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) || TranSubTypeEnum.RM.equals(inSubTypeEnum) ||
                isAllowPopulateInspection) {
            String ctrId = null;
            if (_ttForm.getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
                ctrId = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR).getValue();
            }

            if (ctrId != null) {

                BizRequest req = new BizRequest(getUserContext());
                req.setParameter(RoadField.INSP_EQ_ID.getFieldId(), ctrId);

                CrudOperation crud = new CrudOperation(null, 5,
                        "RoadInspection", null, null);
                req.addCrudOperation(crud);
                // Fetches the most recent inspection for the entered container number. No
                // inspection means nothing changes.
                BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
                ValueObject inspVao = response.getValueObject("RoadInspection");
                if (inspVao != null) {
                    // The last-known position is cleared whenever inspection data is applied.
                    setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, true);
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR1));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR2));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR3));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4),
                            inspVao.getFieldValue(RoadField.INSP_SEAL_NBR4));
                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CSC_DATE),
                            inspVao.getFieldValue(RoadField.INSP_CSC_DATE));
                    // Type, tare and safe weight are copied only when the inspection has them.
                    // Seals, CSC date, grade and the other fields below overwrite the form even
                    // with null.
                    if (inspVao.getFieldValue(RoadField.INSP_EQTYP_ID) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID),
                                inspVao.getFieldValue(RoadField.INSP_EQTYP_ID));
                    }
                    if (inspVao.getFieldValue(RoadField.INSP_TARE_WT) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT),
                                inspVao.getFieldValue(RoadField.INSP_TARE_WT));
                    }
                    if (inspVao.getFieldValue(RoadField.INSP_SAFE_WT) != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_SAFE_WEIGHT),
                                inspVao.getFieldValue(RoadField.INSP_SAFE_WT));
                    }

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE),
                            inspVao.getFieldValue(RoadField.INSP_EQ_GRADE));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR),
                            inspVao.getFieldValue(RoadField.INSP_EQ_FTR));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TANK_RAILS),
                            inspVao.getFieldValue(RoadField.INSP_TANK_RAILS));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS),
                            inspVao.getFieldValue(RoadField.INSP_MNR_STATUS));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL),
                            inspVao.getFieldValue(RoadField.INSP_EQ_MATERIAL));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_PLACARDED),
                            inspVao.getFieldValue(RoadField.INSP_IS_PLACARDED));

                    setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_BUILD_DATE),
                            inspVao.getFieldValue(RoadField.INSP_CSC_MNF_DATE));

                    // The facade turns the inspection's damage records into container and
                    // accessory damage values.
                    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");


                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO),
                            roadBizFacade.extractContainerDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));


                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO),
                            roadBizFacade.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(), inspVao));


                    if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
                        setBundleWidgetFromInspection(inspVao);
                    }


                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO),
                            inspVao.getFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO));

                    // OOG dimensions are truncated to whole numbers. Example: a front value of
                    // 12.7 becomes 12L. The OOG widget is set only when at least one dimension
                    // exists.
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
                        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao);
                    }


                    // Reefer values are merged only when the inspection has an observed
                    // temperature, temperature setting or vent setting. populateFieldsForReefer
                    // fills only the reefer fields that are still empty.
                    if (inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED) != null
                            || inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING) != null
                            || inspVao.getFieldValue(RoadField.INSP_VENT_SETTING) != null) {
                        ValueObject reefervao = new ValueObject("TruckTransaction");

                        reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED,
                                inspVao.getFieldValue(RoadField.INSP_TEMP_OBSERVED));
                        reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING,
                                inspVao.getFieldValue(RoadField.INSP_TEMP_SETTING));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT,
                                inspVao.getFieldValue(RoadField.INSP_VENT_UNIT));
                        reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING,
                                inspVao.getFieldValue(RoadField.INSP_VENT_SETTING));

                        if (!isAllNull(reefervao)) {
                            populateFieldsForReefer(reefervao);
                        }

                    }
                    // The inspection's genset id and type fill the container accessory widgets
                    // only when present.
                    String cccId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
                    if (cccId != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), cccId);
                    }

                    Serializable accTypeId = (Serializable) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
                    if (accTypeId != null) {
                        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_TYPE_ID), accTypeId);
                    }
                    // Each unit flex string overwrites its widget only when the inspection has a
                    // value for it.
                    String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
                    if (inspUnitFlexStr1 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
                    }
                    String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
                    if (inspUnitFlexStr2 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
                    }
                    String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
                    if (inspUnitFlexStr3 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
                    }
                    String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
                    if (inspUnitFlexStr4 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
                    }
                    String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
                    if (inspUnitFlexStr5 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
                    }
                    String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
                    if (inspUnitFlexStr6 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
                    }
                    String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
                    if (inspUnitFlexStr7 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
                    }
                    String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
                    if (inspUnitFlexStr8 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
                    }
                    String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
                    if (inspUnitFlexStr9 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
                    }
                    String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
                    if (inspUnitFlexStr10 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
                    }
                    String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
                    if (inspUnitFlexStr11 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
                    }
                    String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
                    if (inspUnitFlexStr12 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
                    }
                    String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
                    if (inspUnitFlexStr13 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
                    }
                    String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
                    if (inspUnitFlexStr14 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
                    }
                    String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
                    if (inspUnitFlexStr15 != null) {
                        setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
                    }
                    // Inspection notes are appended to the notes widget by the gate view, not
                    // written over it.
                    String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
                    if (inspNotes != null) {
                        _gateFormViewController.getGateFormView().appendInspectionNotes(inspNotes, _ttForm.getFormWidget(RoadField.TRAN_NOTES));
                    }

                }
            }
        }
    }

    private void setBundleWidgetFromInspection(ValueObject inInspVao) {

        // Each bundle record gets its transaction bundle fields copied from inspection fields
        // where absent. The same array is then placed in the bundle widget.
        ValueObject[] inspBundles = (ValueObject[]) inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO);
        if (inspBundles != null && inspBundles.length > 0) {

            for (ValueObject inspBundle : inspBundles) {

                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_EQUIP_TYPE, inspBundle.getFieldValue(RoadField.INSP_EQTYP_ID));

                String bundleNbr = (String) inspBundle.getFieldValue(RoadField.BNDL_EQ_ID);
                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_NBR, bundleNbr);
                ValueHolder[] inspBndlDmgs = (ValueHolder[]) inspBundle.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
                inspBundle.setFieldIfNotPresent(RoadField.TRANBUNDLE_DMG, inspBundle.getFieldValue(RoadField.BNDL_DMG));
                if(bundleNbr != null && inspBndlDmgs != null) {
                    // Bundle damages are passed to the controller only when the bundle has both a
                    // number and damage records.
                    _gateFormViewController.populateBundleDamagesVaosFromInsp(bundleNbr, inspBndlDmgs);
                }
            }
        }
        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO),
                inInspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO));

    }

	/**
	 * The method populate's gate form's value from chassis inspection
	 * @param inSubTypeEnum
	 */
	private void populateFieldsFromChsInspection(final TranSubTypeEnum inSubTypeEnum) {
		// Same sub-type rule as the container inspection, with RC added. Only damage, bundle,
		// accessory, notes and flex values are copied.
		boolean isAllowPopulateInspection = false;
		if (_gateFormViewController.getGateFormView().isPrepopulateInspectionAllowed()){
            if(TransactionTypeUtil.isDelivery(inSubTypeEnum)){
                isAllowPopulateInspection = true;
            }
        }
        //Populate for receive transactions, or deliveries when prepopulation is allowed
		if ((TranSubTypeEnum.RE.equals(inSubTypeEnum) || TranSubTypeEnum.RI.equals(inSubTypeEnum) ||
				TranSubTypeEnum.RM.equals(inSubTypeEnum) || TranSubTypeEnum.RC.equals(inSubTypeEnum) || isAllowPopulateInspection)) {
			IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR);
			if (widget != null) {
				// A missing widget or empty chassis number skips the lookup.
				String chsId = (String) widget.getValue();
				if (chsId != null) {
					BizRequest req = new BizRequest(getUserContext());
					req.setParameter(RoadField.INSP_EQ_ID.getFieldId(),chsId);
					CrudOperation crud = new CrudOperation(null, 5, "RoadInspection", null, null);
					req.addCrudOperation(crud);
					BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindRecentInspectionByEqId");
					ValueObject inspVao = (ValueObject) response.getValueObject("RoadInspection");
					
					if (inspVao != null) {							
						IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext
								.getBean("roadBizFacade");
						
						// Chassis and chassis-accessory damages are extracted by the facade, each
						// with its own message collector.
						setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO), roadBizFacade
										.extractChassisDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(),
												inspVao));

						setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO), roadBizFacade
										.extractAccessoryDamages(getUserContext(), MessageCollectorFactory.createMessageCollector(),
												inspVao));

						// If the inspection has a bundle, set the bundle widget
						if (inspVao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
							setBundleWidgetFromInspection(inspVao);
						}
						

						// The genset id and type fill the chassis accessory widgets when present.
						String accId = (String) inspVao.getFieldValue(RoadField.INSP_GENSET_ID);
						if (accId != null) {
							setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR), accId);
						}

						String accTypeId = (String) inspVao.getFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID);
						if (accTypeId != null) {
							setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_TYPE_ID), accTypeId);
						}

						String inspNotes = (String) inspVao.getFieldValue(RoadField.INSP_NOTES);
						// Notes go through the gate view's append, as for container inspections.
						if (inspNotes != null) {
							_gateFormViewController.getGateFormView().appendInspectionNotes(inspNotes,_ttForm.getFormWidget(RoadField.TRAN_NOTES));
						}

						// Each unit flex string overwrites its widget only when the chassis
						// inspection has a value for it.
						String inspUnitFlexStr1 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING01);
						if (inspUnitFlexStr1 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING01), inspUnitFlexStr1);
						}

						String inspUnitFlexStr2 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING02);
						if (inspUnitFlexStr2 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING02), inspUnitFlexStr2);
						}

						String inspUnitFlexStr3 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING03);
						if (inspUnitFlexStr3 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING03), inspUnitFlexStr3);
						}

						String inspUnitFlexStr4 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING04);
						if (inspUnitFlexStr4 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING04), inspUnitFlexStr4);
						}

						String inspUnitFlexStr5 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING05);
						if (inspUnitFlexStr5 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING05), inspUnitFlexStr5);
						}

						String inspUnitFlexStr6 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING06);
						if (inspUnitFlexStr6 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING06), inspUnitFlexStr6);
						}

						String inspUnitFlexStr7 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING07);
						if (inspUnitFlexStr7 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING07), inspUnitFlexStr7);
						}

						String inspUnitFlexStr8 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING08);
						if (inspUnitFlexStr8 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING08), inspUnitFlexStr8);
						}

						String inspUnitFlexStr9 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING09);
						if (inspUnitFlexStr9 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING09), inspUnitFlexStr9);
						}

						String inspUnitFlexStr10 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING10);
						if (inspUnitFlexStr10 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING10), inspUnitFlexStr10);
						}

						String inspUnitFlexStr11 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING11);
						if (inspUnitFlexStr11 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING11), inspUnitFlexStr11);
						}

						String inspUnitFlexStr12 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING12);
						if (inspUnitFlexStr12 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING12), inspUnitFlexStr12);
						}

						String inspUnitFlexStr13 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING13);
						if (inspUnitFlexStr13 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING13), inspUnitFlexStr13);
						}

						String inspUnitFlexStr14 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING14);
						if (inspUnitFlexStr14 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING14), inspUnitFlexStr14);
						}

						String inspUnitFlexStr15 = (String) inspVao.getFieldValue(RoadField.INSP_UNIT_FLEX_STRING15);
						if (inspUnitFlexStr15 != null) {
							setValueForWidget(_ttForm.getFormWidget(UnitField.UNIT_FLEX_STRING15), inspUnitFlexStr15);
						}
					} // Had entity in query
				} // if CHS Id
			} // Had widget
		} // Allowed tran type
	} // populateFieldsFromChsInspection

	/**
	 * Populates fields for booking.
	 * 
	 * @param inSubTypeEnum
	 *            The transaction sub-type.
	 * @param inSuppressNotification
	 *            whether or not to display a notification to the user
	 */
	private void populateFieldsForBkg(final TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {
		BizRequest req = new BizRequest(getUserContext());
		// Only RE, RM, DM and DC transactions use this path. Any other sub-type returns before
		// anything is read.
		if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)
				&& !inSubTypeEnum.equals(TranSubTypeEnum.DM) && !inSubTypeEnum.equals(TranSubTypeEnum.DC)) {
			return;
		}
		if (_ttForm == null) {
			return;
		}
		// An RE form with neither order widget has nothing to look up.
		if (_ttForm.getFormWidget(RoadField.TRAN_EQO) == null && _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) == null
				&& inSubTypeEnum.equals(TranSubTypeEnum.RE)) {
			return;
		}
		String eqonbr = null;
		if (_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR) != null) {
			eqonbr = (String) _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR).getValue();
		}
		// With no typed order number, the picked order gkey is used. Its line gkey becomes the
		// container operator and its item list is refreshed, before the number is resolved.
		if (eqonbr == null) {
			if (_ttForm.getFormWidget(RoadField.TRAN_EQO) == null) {
				return;
			}
			Long eqogkey = (Long) _ttForm.getFormWidget(RoadField.TRAN_EQO).getValue();

			// Copy the order's line gkey to the container operator
			if (eqogkey != null) {
				Long linegkey = (Long) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey,
						OrdersField.EQO_LINE);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey);
			}
			// Refresh the order item lov for this order
			if (_ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && eqogkey != null) {
				setEqoiLov(eqogkey);
			}
			// Continuing requires both an order gkey and a line id. Otherwise only the operator
			// and item list updates above take effect.
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO)) == null
					|| getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID)) == null) {
				return;
			}
			// The number is read from the order entity, so the lookup below is always by number.
			eqonbr = (String) ViewHelper.getEntityFieldValue("EquipmentOrder", eqogkey, InventoryField.EQBO_NBR);
		}
		String bzuid = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (String) _ttForm.getFormWidget(
				RoadField.TRAN_LINE_ID).getValue() : null;
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqonbr);
		// Clear the equipment order field change; the order number is the link from here on
		_fieldValues.setFieldChange(RoadField.TRAN_EQO, null);
		// The order field change is cleared before the lookup, so the order is identified by
		// number from this point on.
		setTransactionValuesByBkgNbr(eqonbr, bzuid,inSuppressNotification);
	} // populateFieldsForBkg

	/**
	 * Sets the transaction values based on booking number.
	 * 
	 * @param inEqoNbr
	 *            The equipment order number.
	 * @param inBzuId
	 *            The BZU ID.
	 * @param inSuppressNotification
	 *            whether or not to display a notification to the user
	 */
	private void setTransactionValuesByBkgNbr(String inEqoNbr, String inBzuId, boolean inSuppressNotification) {

		// The number is written to the number widget before the lookup.
		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO_NBR), inEqoNbr);

		// A missing line id falls back to the container operator's business-unit id, and then to
		// the line-id widget's value treated as a gkey.
		if (inBzuId == null) {
			Long ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? (Long) _ttForm
					.getFormWidget(RoadField.TRAN_CTR_OPERATOR).getValue() : null;

			if (ctrOperator == null) {
				ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (Long) _ttForm.getFormWidget(
						RoadField.TRAN_LINE_ID).getValue() : null;
			}
			if (ctrOperator != null) {
				inBzuId = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
			}
		}

		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
		req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inBzuId);
		// Always uses the number-and-line lookup, even when inBzuId is still null.
		req.setParameter("autoApiToCall", "findByBkgNbrAndLine");
		CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
		ValueObject vao = (ValueObject) response.getValueObject("Booking");
		ValueObject edovao = (ValueObject) response.getValueObject("EquipmentDeliveryOrder");
		ValueObject erovao = (ValueObject) response.getValueObject("EquipmentReceiveOrder");
		ValueObject rovao = (ValueObject) response.getValueObject("RailOrder");
		// Booking, then delivery order, then rail order, then receive order. Only the first one
		// present is applied, and the item list is keyed to its gkey.
		if (vao != null) {
			populateValuesFromBkgVao(vao, inSuppressNotification);
			setEqoiLov((Long) vao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (edovao != null) {
			populateValuesFromEdoVao(edovao, inSuppressNotification);
			setEqoiLov((Long) edovao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (rovao != null) {
			populateValuesFromRoVao(rovao, inSuppressNotification);
			setEqoiLov((Long) rovao.getFieldValue(InventoryField.EQBO_GKEY));
		} else if (erovao != null) {
			populateValuesFromEroVao(erovao, inSuppressNotification);
			setEqoiLov((Long) erovao.getFieldValue(InventoryField.EQBO_GKEY));
		}

	} // setTransactionValuesByBkgNbr

	/**
	 * Populates fields for PODs.
	 */
	private void populateFieldsForPODs() {
		// Needs a carrier visit. Without one, the discharge-point list keeps its current key.
		Long cvGkey = (Long) getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT));
		if (cvGkey == null) {
			return;
		}
		setPODLov(cvGkey, RoadField.TRAN_DISCHARGE_POINT1);
	} // populateFieldsForPODs

	/**
	 * Looks up the POD lov key designated by pod field. The cvgkey must be provided.
	 * @param inPod
     */
	private void setPODLov(final Serializable inCvGkey, MetafieldId inPod) {
		// The list is re-keyed to the visit's outbound POD itinerary. The value shown before is
		// kept only if it can be found in the new list. Otherwise the widget keeps whatever
		// setLovKey left.
		IFormWidget podWidget = _ttForm.getFormWidget(inPod);
		if (podWidget == null) {
			return;
		}
		podWidget.accept(new AbstractFormWidgetVisitor() {
			@Override
			public void visit(AbstractLovFormWidget inFormWidget) {
				String value = inFormWidget.getUiValue();
				inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));
				String valueExists = inFormWidget.getLov().findValue(GateFormViewTransactionPopulator.this.getRequestContext(), value);
				if (value != null && valueExists != null) {
					inFormWidget.setValue(valueExists);
				}
			}
		});
	}
	/**
	 *  Sets the order item lov. Provide the Long value of the eqogKey.
	 * @param inEqoGkey
	 */
	private void setEqoiLov(Serializable inEqoGkey) {
		// The item widget's list is keyed to the given order through GateFormUtil.
		GateFormUtil.setEqoiLov(getUserContext(), _ttForm, RoadField.TRAN_EQO_ITEM, inEqoGkey);
	}

	/**
	 * Clears the carrier visit and load point values for RI transactions.
	 */
	private void clearFieldsForRI() {		
		// Both widgets are set to null, overwriting whatever was there.
		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), null);
		setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), null);
	}

    /**
     * Loads the container's unit by trimmed number and sub-type and copies its values to the form.
     * A null number or unknown unit changes nothing. With inOverwrite false, only empty widgets
     * are filled, apart from the exceptions noted below.
     */
    private void populateValuesForUnit(String inCtrId, TranSubTypeEnum inSubType, boolean inOverwrite) {
        if (inCtrId == null) {
            return;
        }
        final ValueObject unitvao = RoadDelegate.populateUnitByCtrNbr(getUserContext(), inCtrId.trim(), inSubType);
        if (unitvao == null) {
            return;
        }
        // Bundle and last-known position are cleared first, following the overwrite flag.
        clearNecessaryFieldsForTransaction(inOverwrite);
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR1), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR2), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR3), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SEAL_NBR4), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TANK_RAILS), unitvao.getFieldValue(RoadField.TRAN_TANK_RAILS), inOverwrite);
        }

        // Gross weight, VGM weight and VGM entity are taken from the unit only when the form has
        // none, whatever the overwrite flag.
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_VGM_ENTITY) != null) {
            if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY)) == null) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_V_G_M_ENTITY), unitvao.getFieldValue(UnitField.UNIT_VGM_ENTITY), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UE_MNR_STATUS) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_MNR_STATUS), unitvao.getFieldValue(InventoryField.UE_MNR_STATUS), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR) != null) {
            // For DE, DI, RI and DB, the unit's line is set on the line-id widget with inOverwrite
            // used as the suppress flag. Other sub-types fill the line id only when empty.
            if (inSubType.equals(TranSubTypeEnum.DE) || inSubType.equals(TranSubTypeEnum.DI) || inSubType.equals(TranSubTypeEnum.RI) || inSubType.equals(TranSubTypeEnum.DB)) {
                // For these sub-types the transaction line is set to the unit's line
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR), inOverwrite);
            } else {
                setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), unitvao.getFieldValue(UnitField.UNIT_LINE_OPERATOR));
            }
        }
        if (unitvao.getFieldValue(ArgoRefField.EQTYP_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID), unitvao.getFieldValue(ArgoRefField.EQTYP_ID), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO) != null) {
            // Unit bundle records always overwrite the bundle widget.
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), unitvao.getFieldValue(RoadBizMetafield.INSP_BNDLE_VAO), true);
        }
        if (unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_CONDITION), unitvao.getFieldValue(InventoryField.UE_CONDITION_I_D), inOverwrite);
        }
        if (unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CSC_DATE), unitvao.getFieldValue(ArgoRefField.EQ_CSC_EXPIRATION), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), unitvao.getFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID2), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW2), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID3), unitvao.getFieldValue(UnitField.UNIT_SPECIAL_STOW3), inOverwrite);
        }

        // When the unit has no OOG dimension, oogvao stays null, and with overwrite on the OOG
        // widget is cleared. With dimensions present, the OOG flag is also set.
        ValueObject oogvao = null;
        if ((unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM) != null) || (unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM) != null)) {
            oogvao = new ValueObject("TruckTransaction");
            oogvao.setFieldValue(RoadField.TRAN_OOG_BACK, unitvao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_FRONT, unitvao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_LEFT, unitvao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_RIGHT, unitvao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM));
            oogvao.setFieldValue(RoadField.TRAN_OOG_TOP, unitvao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM));
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IS_OOG), Boolean.TRUE, inOverwrite);
        }
        setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_OOG_VAO), oogvao, inOverwrite);


        if ((unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT) != null) || (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null)) {
            final ValueObject reefervao = new ValueObject("TruckTransaction");
            reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
            reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
            reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
            reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
            reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
            // The required vent is stored as text. Example: 25.0 becomes "25.0".
            if (unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED) != null) {
                final Double vent = (Double) unitvao.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
                reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, vent.toString());
            }
            setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao, inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO) != null) {
            // Unit hazards are passed on with true as the suppress flag, whatever inOverwrite is.
            setHazardWidgetValue(unitvao.getFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO), true);
        }
        final Serializable cvGkey;
        // DE uses the unit's declared outbound visit, other deliveries use the inbound one, and
        // all remaining sub-types use the outbound one.
        if (TranSubTypeEnum.DE.equals(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        } else if (TransactionTypeUtil.isDelivery(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_IB_CV);
        } else {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        }
        if (cvGkey != null) {
            final String cvid = (String) ViewHelper.getEntityFieldValue("CarrierVisit", cvGkey, ArgoField.CV_ID);
            // The generic vessel visit is not copied to the transaction
            if (!"GEN_VESSEL".equals(cvid)) {
                setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), cvGkey, inOverwrite);
            }
        }

        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD1) != null) {
            // The POD list is re-keyed for the visit before the unit's first POD is written.
            populateFieldsForPODs();
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), unitvao.getFieldValue(UnitField.UNIT_RTG_POD1), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD2) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), unitvao.getFieldValue(UnitField.UNIT_RTG_POD2), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POL) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), unitvao.getFieldValue(UnitField.UNIT_RTG_POL), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY) != null) {
            // The trucking company is never overwritten, only filled when empty.
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY), unitvao.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY), false);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_CMDY_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_CODE), unitvao.getFieldValue(UnitField.UNIT_CMDY_ID), inOverwrite);
        }

        if (unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND), inOverwrite);
        }

        if (unitvao.getFieldValue(UnitField.GDS_DESTINATION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), unitvao.getFieldValue(UnitField.GDS_DESTINATION), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.GDS_ORIGIN) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), unitvao.getFieldValue(UnitField.GDS_ORIGIN), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_CATEGORY) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), unitvao.getFieldValue(UnitField.UNIT_CATEGORY), inOverwrite);
        }
        if (unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV) != null) {
            final Long ufv = (Long) unitvao.getFieldValue(UnitField.UNIT_ACTIVE_UFV);
            populateBillOfLadingWidget(ufv);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR), unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE) != null) {
            // A unit grade follows the overwrite flag. A missing grade clears the widget
            // unconditionally.
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), inOverwrite);
        } else {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), unitvao.getFieldValue(RoadField.TRAN_EQ_GRADE), true);
        }
        if (unitvao.getFieldValue(RoadField.TRAN_IDO_ID) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_IDO_ID), unitvao.getFieldValue(RoadField.TRAN_IDO_ID), inOverwrite);
        }
        if (unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION) != null) {
            setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), unitvao.getFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), inOverwrite);
        }
        if(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR) != null) {
            // The container accessory number is copied even when the unit has none, which can
            // clear it under overwrite.
            setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_ACC_NBR), unitvao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR), inOverwrite);
        }
        // Flex values are applied last, with the same overwrite flag.
        populateValuesForUnitWithFlex(unitvao, inOverwrite);
    }
    private void populateFieldsForOrder(TranSubTypeEnum inSubTypeEnum, boolean inSuppressNotification) {

        // Only RE, RI, DM, DC, TC and RM load order values. The order gkey comes from the combined
        // order widget, so nothing happens without a chosen order.
        if (!inSubTypeEnum.equals(TranSubTypeEnum.RE) && !inSubTypeEnum.equals(TranSubTypeEnum.RI) &&
                !inSubTypeEnum.equals(TranSubTypeEnum.DM) && !inSubTypeEnum.equals(TranSubTypeEnum.DC) &&
                !inSubTypeEnum.equals(TranSubTypeEnum.TC) && !inSubTypeEnum.equals(TranSubTypeEnum.RM)) {
            return;
        }

        if (null == _ttForm) {
            return;
        }

        Serializable eqoGkey = getEqoWidgetEqoGkey();
        if (eqoGkey == null) {
            return;
        }

        // Reefer requirements left from a previous order are cleared before the new order's values
        // arrive.
        clearBkgRelatedFieldsinReeferWidget();

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");

        IFormWidget ctrWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);

        if (ctrWidget != null) {
            // The container number, if the widget exists, is sent along with the order gkey.
            req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), (Serializable) ctrWidget.getValue());
        }

        CrudOperation crud = new CrudOperation(null, 5, "TruckDriver", null, null);

        req.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");

        ValueObject bkgVao = response.getValueObject("Booking");
        ValueObject edoVao = response.getValueObject("EquipmentDeliveryOrder");
        ValueObject roVao = response.getValueObject("RailOrder");
        ValueObject eroVao = response.getValueObject("EquipmentReceiveOrder");
        // Same precedence as setTransactionValuesByBkgNbr: booking, delivery order, rail order,
        // receive order.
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
     * Like populateFieldsForOrder, but the gkey is given, there is no sub-type filter, and the
     * applied order's gkey is recorded as the order field change.
     */
    private void populateFieldsForOrderByGkey(Serializable inEqoGkey, boolean inSuppressNotification) {
        if (null == _ttForm) {
            return;
        }

        clearBkgRelatedFieldsinReeferWidget();

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");

        IFormWidget ctrWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR);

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

    private void populateValuesFromBkgVao(ValueObject inBkgVao, boolean inSuppressNotification) {

        // Most booking values are written through setWidgetValue, which overwrites, with
        // inSuppressNotification passed on.
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID), inBkgVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inBkgVao.getFieldValue(InventoryField.EQBO_GKEY), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inBkgVao.getFieldValue(OrdersField.EQO_POL), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER), inBkgVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
        // Notes already on the form are kept.
        if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
            setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inBkgVao.getFieldValue(OrdersField.EQO_NOTES), inSuppressNotification);
        }
        // Order hazards also set the hazard flag.
        if (inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
            setHazardWidgetValue(inBkgVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
            setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_IS_HAZARD), true, inSuppressNotification);
        }
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT), inBkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), inSuppressNotification);
        // The carrier visit is written first and the POD list is re-keyed for it, so the POD
        // values below can match the new list.
        populateFieldsForPODs();
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1), inBkgVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2), inBkgVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_OPTIONAL_POD1), inBkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inBkgVao.getFieldValue(OrdersField.EQO_ORIGIN), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION), inBkgVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID2), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW2), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHAND_ID3), inBkgVao.getFieldValue(OrdersField.EQO_SPECIAL_STOW3), inSuppressNotification);
        setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND), inBkgVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);
        // A booking without a category sets EXPORT, if the form has the category widget.
        if (_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
            if (inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY) != null) {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), inBkgVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
            } else {
                setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY), UnitCategoryEnum.EXPORT, inSuppressNotification);
            }
        }
        // The order's line gkey becomes the container operator only when the operator widget is
        // empty.
        if (inBkgVao.getFieldValue(OrdersField.EQO_LINE) != null) {
            Serializable linegkey = (Long) inBkgVao.getFieldValue(OrdersField.EQO_LINE);
            setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
        }

        // Hazard items from the booking replace the hazard widget value, with suppression.
        populateHazardsForBkg(inBkgVao);

        ValueObject rfrVao = (ValueObject) inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO);
        if (rfrVao != null) {
            // A reefer value object whose fields are all null is skipped.
            if (!isAllNull(rfrVao)) {
                populateFieldsForReefer(rfrVao);
            }
        }
        // The order item matching the form's container type is applied last.
        populateValuesForEqoi(getEqoiVaoForEqo(inBkgVao));


    }

    /**
     * Unit flex strings are read directly. Visit flex values are read through compound ids under
     * the unit's active visit.
     */
    private void populateValuesForUnitWithFlex(ValueObject inUnitvao, boolean inOverwrite) {
        if (null == inUnitvao) {
            return;
        }
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING01),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING01), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING02),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING02), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING03),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING03), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING04),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING04), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING05),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING05), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING06),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING06), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING07),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING07), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING08),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING08), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING09),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING09), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING10),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING10), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING11),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING11), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING12),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING12), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING13),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING13), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING14),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING14), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UNIT_FLEX_STRING15),
                inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING15), inOverwrite);

        // Each compound id reads the value from the unit's active visit. A missing visit value
        // leads to a null write when overwrite is on.
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING01), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING01)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING02), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING02)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING03), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING03)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING04), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING04)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING05), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING05)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING06), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING06)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING07), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING07)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING08), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING08)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING09), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING09)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_STRING10), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING10)), inOverwrite);

        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE01), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE01)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE02), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE02)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE03), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE03)), inOverwrite);
        setValueForWidget(_ttForm.getFormWidget(InventoryField.UFV_FLEX_DATE04), inUnitvao.getFieldValue(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE04)), inOverwrite);

    }

    /**
     * Replaces the hazard widget with the order's hazard items, with suppression, when they exist.
     */
    private void populateHazardsForBkg(ValueObject inUnitVao) {
        if (null != inUnitVao) {
            if (null != inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO)) {
                setHazardWidgetValue(inUnitVao.getFieldValue(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO), true);
            }
        }
    }

    /**
     * Fills only the empty fields of the reefer value already in the widget, and iterates that
     * value's own field list. A field missing from it is not added. Example: existing temp
     * required null and incoming −18 give −18, while an existing value stays.
     */
    private void populateFieldsForReefer(ValueObject inRfrVao) {

        if (inRfrVao != null) {

            OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget) _ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
            if (dialogFormWidget != null) {
                TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
                if (rfrWidget != null) {
                    ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();

                    Iterator itr = existingRfrVao.getFields().iterator();

                    // only fill the reefer fields that are still empty
                    while (itr.hasNext()) {
                        MetafieldId rfrField = (MetafieldId) itr.next();

                        if (existingRfrVao.getFieldValue(rfrField) == null) {
                            existingRfrVao.setFieldValue(rfrField, inRfrVao.getFieldValue(rfrField));
                        }
                    }

                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
                }
            }
        }
    }

	// --------------------------
	// private methods
	// --------------------------
	private void populateValuesFromEdoVao(ValueObject inEdoVao, boolean inSuppressNotification) {
		// A delivery order supplies only the line id, operator (if empty), shipper and origin.
		Serializable linegkey = (Long) inEdoVao.getFieldValue(OrdersField.EQO_LINE);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inEdoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER),
				inEdoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inEdoVao.getFieldValue(OrdersField.EQO_ORIGIN),
				inSuppressNotification);
	}


	/**
	 * Rail order counterpart of populateValuesFromBkgVao. The carrier visit comes from the train
	 * visit, and the category is copied as-is with no default.
	 */
	private void populateValuesFromRoVao(ValueObject inRoVao, boolean inSuppressNotification) {
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inRoVao.getFieldValue(InventoryField.EQBO_GKEY),
				inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LOAD_POINT), inRoVao.getFieldValue(OrdersField.EQO_POL),
				inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CONSIGNEE),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_SHIPPER),
				inRoVao.getFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING), inSuppressNotification);

		// keep notes already entered on the form
		if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inRoVao.getFieldValue(OrdersField.EQO_NOTES),
					inSuppressNotification);
		}

		if (inRoVao.getFieldValue(OrdersField.EQO_HAZARDS) != null) {
			setHazardWidgetValue(inRoVao.getFieldValue(OrdersField.EQO_HAZARDS), inSuppressNotification);
		}

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CARRIER_VISIT),
				inRoVao.getFieldValue(OrdersField.EQO_TRAIN_VISIT), inSuppressNotification);

		populateFieldsForPODs();

		// POD1
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT1),
				inRoVao.getFieldValue(OrdersField.EQO_POD1), inSuppressNotification);

		// POD2
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DISCHARGE_POINT2),
				inRoVao.getFieldValue(OrdersField.EQO_POD2), inSuppressNotification);

		// Origin
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_ORIGIN), inRoVao.getFieldValue(OrdersField.EQO_ORIGIN),
				inSuppressNotification);

		// Destination
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_DESTINATION),
				inRoVao.getFieldValue(OrdersField.EQO_DESTINATION), inSuppressNotification);

		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND),
				inRoVao.getFieldValue(OrdersField.EQO_EQ_STATUS), inSuppressNotification);

		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Serializable linegkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}

		// the category widget may not be on the form
		if (_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY) != null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_UNIT_CATEGORY),
					inRoVao.getFieldValue(OrdersField.EQO_CATEGORY), inSuppressNotification);
		}

		populateHazardsForBkg(inRoVao);

		populateValuesForEqoi(getEqoiVaoForEqo(inRoVao));
	}

	/**
	 * A receive order supplies the line id, order gkey, notes (if empty) and operator (if empty).
	 */
	private void populateValuesFromEroVao(ValueObject inRoVao, boolean inSuppressNotification) {
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_LINE_ID),
				inRoVao.getFieldValue(RoadCompoundField.EQO_LINE_ID), inSuppressNotification);
		setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_EQO), inRoVao.getFieldValue(InventoryField.EQBO_GKEY),
				inSuppressNotification);

		if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_NOTES)) == null) {
			setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_NOTES), inRoVao.getFieldValue(OrdersField.EQO_NOTES),
					inSuppressNotification);
		}

		if (inRoVao.getFieldValue(OrdersField.EQO_LINE) != null) {
			Serializable linegkey = (Long) inRoVao.getFieldValue(OrdersField.EQO_LINE);
			setWidgetValueIfUnset(_ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR), linegkey, inSuppressNotification);
		}
	}

	private void populateValuesForEqoi(ValueObject inEqoiVao) {
		// When no item is given, the item already chosen on the form is loaded by gkey. With
		// neither, nothing is applied.
		if (inEqoiVao == null
				&& _ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM) != null) {
			Long eqoigkey = (Long) _ttForm.getFormWidget(RoadField.TRAN_EQO_ITEM).getValue();
			if (eqoigkey != null) {
				inEqoiVao = ViewHelper.getEntityFieldValues("EquipmentOrderItem", eqoigkey, new MetafieldIdList(), false);
			}
		}
		if (inEqoiVao != null) {
			// The item gross weight fills only an empty gross-weight widget.
			if (inEqoiVao.getFieldValue(OrdersField.EQOI_GROSS_WEIGHT) != null
					&& getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT)) == null) {
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT),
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

			// The current reefer values are read first, so values already on the form take
			// precedence over the item's requirements below.
			if (_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO) != null) {
				tranReeferVao = (ValueObject) _ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO).getValue();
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
			ValueObject reefervao = null;
			// A new reefer value is built when either the item has a requirement or the form
			// already has any reefer value.
			if(inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED) != null
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT) != null 
					|| inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED) != null
					|| tranTempObserved != null || tranTempRequired != null || tranCo2Required != null
					|| tranHumidityRequired != null || tranO2Required != null || tranVentRequired != null
					|| tranVentUnit != null || tranTempSetting != null || tranVentSetting != null
					|| tranReeferHours != null || tranReeferFaultCode != null || tranReeferFaultLevel != null) {
				reefervao = new ValueObject("TruckTransaction");

				// For the six requirement fields, a form value wins over the item value. Example:
				// form temp required null and item −18 give −18.
				if (tranTempRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tranTempRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_TEMP_REQUIRED));
				}
				if (tranCo2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, tranCo2Required);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_CO2_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_CO2_REQUIRED));
				}
				if (tranHumidityRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, tranHumidityRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED));
				}
				if (tranO2Required != null) {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, tranO2Required);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inEqoiVao.getFieldValue(OrdersField.EQOI_O2_REQUIRED));
				}

				if (tranVentRequired != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, tranVentRequired);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_VENT_REQUIRED,
							inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_REQUIRED));
				}

				if (tranVentUnit != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, tranVentUnit);
				} else {
					reefervao.setFieldValue(RoadField.TRAN_VENT_UNIT, inEqoiVao.getFieldValue(OrdersField.EQOI_VENT_UNIT));
				}

				// Settings, hours, fault code, fuel level and observed temperature come only from
				// the form.
				if (tranTempSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_SETTING, tranTempSetting);
				}
				if (tranVentSetting != null) {
					reefervao.setFieldValue(RoadField.TRAN_VENT_SETTING, tranVentSetting);
				}
				if (tranReeferHours != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_HOURS, tranReeferHours);
				}
				if (tranReeferFaultCode != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, tranReeferFaultCode);
				}
				if (tranReeferFaultLevel != null) {
					reefervao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, tranReeferFaultLevel);
				}
				if (tranTempObserved != null) {
					reefervao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, tranTempObserved);
				}
			}
			if (reefervao != null) {
				setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), reefervao);
			}

			// The item's commodity gkey is turned into its id for the code widget.
			Long cmdygkey = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_COMMODITY);
			if (cmdygkey != null) {
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_COMMODITY_CODE), ViewHelper.getEntityFieldValue(
						"Commodity", cmdygkey, ArgoRefField.CMDY_ID));
			}

			// Grade, material and FTR from the item fill only empty widgets.
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE)) == null) {
				Long grade = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_EQ_GRADE);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_GRADE), grade);
			}
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL)) == null) {
				EquipMaterialEnum equipMaterial = (EquipMaterialEnum) inEqoiVao
						.getFieldValue(OrdersField.EQOI_EQ_MATERIAL);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_MATERIAL), equipMaterial);
			}
			if (getValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR)) == null) {
				Long ftr = (Long) inEqoiVao.getFieldValue(OrdersField.EQOI_FTR);
				setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQ_FTR), ftr);
			}
			// The item's accessory type always overwrites, even with null.
			setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_EQO_ACC_TYPE_ID),
					inEqoiVao.getFieldValue(OrdersField.EQOI_ACC_TYPE));

			// Item hazards set the hazard widget and the hazard flag, both with suppression.
			if (inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO) != null) {
				setHazardWidgetValue(inEqoiVao.getFieldValue(OrdersBizMetafield.EQOI_HAZARDS_HAZ_ITEMS_VAO), true);
				setWidgetValue(_ttForm.getFormWidget(RoadField.TRAN_IS_HAZARD), Boolean.TRUE, true);
			}
		}
	}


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
			} else if(rovao != null) {
                return rovao;
            } else if (erovao != null) {
				// A receive order found for any other sub-type yields null here, even when a
				// delivery order is also present.
				if (!TranSubTypeEnum.RM.equals(inSubTypeEnum)) {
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
	 * Clears bundles and last-known position, following the overwrite flag.
	 */
	private void clearNecessaryFieldsForTransaction(boolean inOverwrite) {
		 setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO), null, inOverwrite);
		 setValueForWidget(_ttForm.getFormWidget(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION), null, inOverwrite);
	 }

	/**
	 * Removes the order-driven requirements (temperature required and setting, vent, CO2, O2,
	 * humidity) from the reefer value. If nothing is left, the widget is emptied.
	 */
	private void clearBkgRelatedFieldsinReeferWidget() {
        OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget)_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
        if (dialogFormWidget != null) {
            TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
            if (rfrWidget != null) {
                ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();
                if (existingRfrVao == null) {
                    return;
                }
                existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, null);
                existingRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, null);
                if (isAllNull(existingRfrVao)) {
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
                } else {
                    setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
                }
            }
        }
    }

	// clears observed temperature and the temperature and vent settings in the reefer widget
	private void clearCtrInspRelatedFieldsinReeferWidget() {
		// Removes the inspection-driven observed temperature and settings, then empties the widget
		// if no reefer field remains.
		OpenInDialogFormWidget dialogFormWidget = (OpenInDialogFormWidget)_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO);
		if (dialogFormWidget != null) {
			TranFormWidget rfrWidget = (TranFormWidget) dialogFormWidget.getWrappedWidget();
			if (rfrWidget != null) {
				ValueObject existingRfrVao = (ValueObject) rfrWidget.getValue();
				if (existingRfrVao == null) {
					return;
				}
				existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, null);
				existingRfrVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, null);
				existingRfrVao.setFieldValue(RoadField.TRAN_VENT_SETTING, null);
				if (isAllNull(existingRfrVao)) {
					setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), null);
				} else {
					setValueForWidget(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_REEFER_VAO), existingRfrVao);
				}
			}
		}
	}


  /**
   * True when every listed field is null, including a value object with no fields.
   */
  private Boolean isAllNull(ValueObject inVao) {
    Iterator itr = inVao.getFields().iterator();

    while (itr.hasNext()) {
      MetafieldId rfrField = (MetafieldId) itr.next();

      if (inVao.getFieldValue(rfrField) != null) {
        return false;
      }
    }

    return true;
  }

  /*
   * Set a widget value.
   * <p/>
   *
   * @param inFormWidget Widget to update with new value.
   * @param inValue      Value to store into the widget.
   * @param inOverwrite  Determines if the value should be overwritten or not.
   */
  private void setValueForWidget(IFormWidget inFormWidget, Object inValue, boolean inOverwrite) {
    // Routes to an unconditional write or a fill-if-empty write.
    if (inOverwrite) {
      setValueForWidget(inFormWidget, inValue);
    } else {
      setWidgetValueIfUnset(inFormWidget, inValue);
    }
  }

  /**
   * Set a widget value.  Handle null references.
   *
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private void setValueForWidget(IFormWidget inFormWidget, Object inValue) {
    // Ignores a missing widget.
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue);
    }
  }

  /*
   * Set a widget value only if it's not already set.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue) {
    // Writes only when the widget exists and is empty. An existing value, even one a user typed,
    // is kept.
    if ((inFormWidget != null) && (inFormWidget.getValue() == null)) {
      inFormWidget.setValue(inValue);
    }
  }

  /*
   * Set a widget value only if it's not already set.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private static void setWidgetValueIfUnset(IFormWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    // Fill-if-empty variant that passes the suppress flag on.
    if ((inFormWidget != null) && (inFormWidget.getValue() == null)) {
      setWidgetValue(inFormWidget, inValue, inSuppressNotification);
    }
  }

  /**
   * Set a widget value.  Handle null references.
   * <p/>
   *
   * @param inFormWidget
   * @param inValue
   *
   */
  private static void setWidgetValue(IFormWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
    // Null-safe write with an explicit suppress flag.
    if (inFormWidget != null) {
      inFormWidget.setValue(inValue, inSuppressNotification);
    }
  }

  /*
   * Set the value of the hzrd widget.
   * Checks for the presence of HZRDI_GKEY in the passed in hzrdiVaos[] and unset it.
   *
   * @param inValue
   * @param inSuppressNotification
   */
  private void setHazardWidgetValue(Object inValue, boolean inSuppressNotification) {
    if (inValue != null) {
      // The gkey is removed from each hazard item value object, so the items are no longer tied to
      // their source record. This modifies the given array in place.
      for (ValueHolder hzrdiVao : (ValueHolder[]) inValue) {
        if (hzrdiVao.isFieldPresent(InventoryField.HZRDI_GKEY) && hzrdiVao instanceof ValueObject) {
          ((ValueObject) hzrdiVao).unsetFieldValue(InventoryField.HZRDI_GKEY);
        }
      }
    }
    // In the trouble stage the hazard widget is not written, although the gkeys above are still
    // removed.
    if (!_gateFormViewController.isTroubleStage()) {
      setWidgetValue(_ttForm.getFormWidget(RoadBizMetafield.T_TRAN_HAZ_VAO), inValue, inSuppressNotification);
    }
  }

  /*
   * Set the selected value as the tooltip
   * if uivalue is unset, use helptext
   */
  private void setSelectedValueAsToolTip(IFormWidget inWidget, MetafieldId inFieldId) {
    if (inWidget == null) {
      return;
    }
    // The tooltip shows the chosen value's display text, or the field's help text when nothing is
    // chosen.
    String value = inWidget.getUiValue();
    if (value == null) {
      value = MetafieldPresentationUtils.getHelpText(inFieldId, getRequestContext());
    }
    inWidget.getComponent().setToolTipText(value);
  }

  /**
   * Get the value of a widget.  Handle null references.
   * <p/>
   *
   * @param inFormWidget
   * @return
   */
  @Nullable
  private Object getValueForWidget(IFormWidget inFormWidget) {
    // Returns null for a missing widget, so callers treat an absent widget as empty.
    if (inFormWidget != null) {
      return inFormWidget.getValue();
    }

    return null;
  }


  /**
   * Pull out the eqoi vao given an eqo vao and equipment type
   *
   * @param inEqoVao
   * @return
   */
  @Nullable
  private ValueObject getEqoiVaoForEqo(ValueObject inEqoVao) {

    ValueObject vao = null;

    // The item is found by the form's container type, the order's number and the order's line.
    // Without a container type, or with an unknown one, null is returned.
    if ((_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID) != null)
            && (_ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue() != null)) {
      String eqtypeid = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID).getValue();
      Long eqtypegkey = (Long) ViewHelper.getEntityPrimaryKey("EquipType", eqtypeid, ArgoRefField.EQTYP_ID);
      Long eqoLinekey = (Long) inEqoVao.getFieldValue(OrdersField.EQO_LINE);

      if (eqtypegkey != null) {
        // The number is read from the base order entity using the order's primary key.
        String eqonbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", inEqoVao.getEntityPrimaryKey(), InventoryField.EQBO_NBR);
        BizResponse response = OrdersDelegate.findEquipmentOrderItemByEquipType(getUserContext(), eqtypegkey, eqonbr, eqoLinekey);
        vao = (ValueObject) response.getValueObject("EquipmentOrderItem");
      }

    }
    return vao;
  }


  /**
   * Pull out the eqoi vao given an eqoi gkey
   *
   * @param inEqoiGkey
   * @return
   */
  @Nullable
  private ValueObject getEqoiVaoByGkey(Long inEqoiGkey) {

    // Looks up one order item by gkey and returns null when none is found.
    BizResponse response = OrdersDelegate.findEquipmentOrderItemByGkey(getUserContext(), inEqoiGkey);
    return (ValueObject) response.getValueObject("EquipmentOrderItem");
  }

  /**
   * Getting eqo gkey from eqo widget.
   *
   * @return eqo gkey
   */
  @Nullable
  private Serializable getEqoWidgetEqoGkey() {
    // The gkey is stored inside the widget's value object under the widget's own field id.
    Serializable eqoGkey = null;
    IFormWidget widget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (widget != null) {
      ValueHolder eqoVao = (ValueHolder) widget.getValue();
      if (eqoVao != null) {
        eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      }
    }
    return eqoGkey;
  }

  /**
   * Set the equipment order widget if the equipment order widget doesn't already have a value.
   *
   * @params inEqoGkey:  The equipment order gkey.
   * @param inNotify: Whether or not to notify the observers.
   */
  private void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
    // Resolves the order number from the gkey, then fills the order widgets if they are empty. A
    // null gkey does nothing.
    if (inEqoGkey != null) {
      String eqoNbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
      setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
    }
  }

  /**
   * Set the equipment order widget if the equipment order widget doesn't already have a value.
   *
   * @params inEqoGkey:  The equipment order gkey.
   * @params inEqoNbr:   The equipment order number.
   * @param inNotify: Whether or not to notify the observers.
   */
  private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
    if (inEqoGkey != null) {
      // If the equipment order widget doesn't already have a value, then set one.
      IFormWidget widget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
      if (widget != null) {
        ValueObject eqoVao = (ValueObject) widget.getValue();
        // The combined widget is replaced only when it is empty or its gkey is null. A new value
        // object holding number and gkey is then built.
        if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY) == null) {
          eqoVao = new ValueObject(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
          eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
          eqoVao.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, inEqoGkey);
          widget.setValue(eqoVao, inNotify);
        }
      }
      IFormWidget eqoNbrWidget = _ttForm.getFormWidget(RoadField.TRAN_EQO_NBR);
      if (eqoNbrWidget != null) {
        String eqoNbrVao = (String) eqoNbrWidget.getValue();
        // The number widget is filled separately, and the item list is re-keyed only when it was
        // empty.
        if (eqoNbrVao == null) {
          eqoNbrWidget.setValue(inEqoNbr, inNotify);
          setEqoiLov(inEqoGkey);
        }
      }
    }
  }

  /**
   * Retrieve cargo order reference based on the unit id
   * @param inUnitId Valid unitId
   */
  private void populateCargoServiceOrderForUnit(String inUnitId) {

    // Fills the cargo service order and item for a unit. A missing order widget or no matching
    // item changes nothing.
    if (inUnitId == null) {
      return;
    }

    IFormWidget serviceOrderWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
    if(serviceOrderWidget != null) {
      // The unit id is trimmed before the lookup.
      BizResponse response = RoadDelegate.populateCargoServiceOrderForUnit(getUserContext(), inUnitId.trim());
      ValueObject serviceOrderItemVao = (ValueObject) response.getValueObject("CargoServiceOrderItem");
      if(serviceOrderItemVao == null) {
        return;
      }
      if(serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER), serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER));
      }
      IFormWidget orderItemWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
      if(orderItemWidget != null && serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM),serviceOrderItemVao.getFieldValue(OrdersField.CRGSOI_GKEY));
      }
    }
  }

  /**
   * Retrieve bill of lading reference based on the unit id
   * @param inUnitId Valid unitId
   */
  private void populateBillsOfLadingForUnit(String inUnitId) {

    // Fills the bill of lading and its item for a unit, when the form has the bill widget.
    if (inUnitId == null) {
      return;
    }

    IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if(blWidget != null) {
      BizResponse response = RoadDelegate.populateBillsOfLadingForUnit(getUserContext(), inUnitId.trim());
      ValueObject blItemVao = (ValueObject) response.getValueObject("BlItem");
      if(blItemVao == null) {
        return;
      }
      if(blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      IFormWidget blItemWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
      if(blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL_ITEM),blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Retrieve bill of lading reference based on the cargo order item id
   * @param inServiceOrderItemGkey Cargo service order item gkey
   */
  private void populateBillsOfLadingForOrderItem(Serializable inServiceOrderItemGkey) {

    // Fills the bill and item from a service-order item gkey, which must be a Long.
    if (inServiceOrderItemGkey == null) {
      return;
    }

    IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if(blWidget != null) {
      BizResponse response = RoadDelegate.populateBillsOfLadingForOrderItem(getUserContext(), (Long)inServiceOrderItemGkey);
      ValueObject blItemVao = (ValueObject) response.getValueObject("BlItem");
      if(blItemVao == null) {
        return;
      }
      if(blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BL));
      }
      IFormWidget blItemWidget = _ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
      if(blItemWidget != null && blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_BL_ITEM),blItemVao.getFieldValue(InventoryCargoField.BLITEM_GKEY));
      }
    }
  }

  /**
   * Getter for the field values map.
   *
   * @return
   */
  public FieldChanges getFieldValues() {
    // Returns the live object. Later field changes appear in it until clearFieldValues replaces
    // it.
    return _fieldValues;
  }

  /**
   * Reset the fieldValues map
   */
  public void clearFieldValues() {
    // Installs a new empty object instead of clearing the old one.
    _fieldValues = new FieldChanges();
  }

  /**
   * Disposal method.
   */
  public void dispose() {
    // Listeners registered earlier are not removed, so any that fire later would find null
    // references.
    _ttForm = null;
    _gateFormViewController = null;
  }

  private Boolean isValidOrderSubType(TranSubTypeEnum inSubType, EquipmentOrderSubTypeEnum inOrderSubType) {
    // Fits: RM with ERO, DM with BOOK or EDO, RE with BOOK or ERO. Example: RE with EDO gives
    // false. Any other sub-type gives false.
    if (inSubType.equals(TranSubTypeEnum.RM) && inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)
      || (inSubType.equals(TranSubTypeEnum.DM) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.EDO)))
      || (inSubType.equals(TranSubTypeEnum.RE) && (inOrderSubType.equals(EquipmentOrderSubTypeEnum.BOOK) || inOrderSubType.equals(EquipmentOrderSubTypeEnum.ERO)))) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  /**
   * Retrieve an equipment order based on the container number and set the equipment order widget
   *
   * @param inCtrNbr      Valid unitId
   * @param inSubTypeEnum transaction subtype
   */
  private void populateOrderForCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
    // Only RE, RM, DM and DE look up an order by container number.
    if (inSubTypeEnum.equals(TranSubTypeEnum.RE) ||
      inSubTypeEnum.equals(TranSubTypeEnum.RM) ||
      inSubTypeEnum.equals(TranSubTypeEnum.DM) ||
      inSubTypeEnum.equals(TranSubTypeEnum.DE)) {

      ValueObject eqoVao = getEqoGkeyByCtrNbr(inCtrNbr, inSubTypeEnum);

      if (eqoVao != null) {

        Serializable eqoGkey = (Serializable) eqoVao.getFieldValue(InventoryField.EQBO_GKEY);
        String eqoNbr = (String) eqoVao.getFieldValue(InventoryField.EQBO_NBR);
        Serializable lineGkey = (Serializable) ViewHelper.getEntityFieldValue("EquipmentOrder", eqoGkey, OrdersField.EQO_LINE);
        // The line operator's booking-roll setting decides the flag passed when setting the order
        // widgets: NO passes true, any other value passes false.
        BookingRollEnum rollEnum = (BookingRollEnum) ViewHelper.getEntityFieldValue("LineOperator", lineGkey, ArgoRefField.LINEOP_BKG_ROLL);

        if (BookingRollEnum.NO.equals(rollEnum)) {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, true);
        } else {
          setEqoWidgetIfUnset(eqoGkey, eqoNbr, false);
        }
      }
    }
  }

  /**
   * Populate the chassis accessory number based on the chassis id
   *
   * @param inChsId  Valid Chassis unitId
   * @param inSubType transaction subtype
   */
  private void populateAccessoryForChs(String inChsId, TranSubTypeEnum inSubType) {
    // Looks up the chassis and overwrites the chassis accessory number, even with null. A null
    // chassis id or a missing widget changes nothing.
    if (inChsId != null) {

      ValueObject chsVao = RoadDelegate.populateDetailsByChsNbr(getUserContext(), inChsId, inSubType);
      if (chsVao != null && _ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR) != null) {
        setValueForWidget(_ttForm.getFormWidget(RoadField.TRAN_CHS_ACC_NBR),chsVao.getFieldValue(RoadField.TRAN_CHS_ACC_NBR), true);
      }
    }
  }
}
