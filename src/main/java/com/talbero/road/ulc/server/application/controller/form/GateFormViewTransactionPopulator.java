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

/**
 * Wires value listeners onto the gate transaction form so that changing one field refills or
 * recalculates the fields that depend on it.
 */
public class GateFormViewTransactionPopulator {


  private IMetafieldForm         _ttForm;
  private FieldChanges           _fieldValues;
  private GateFormViewController _gateFormViewController;
  /**
   * Callers pass these as the flag to populateFieldsForOrder, so true is the NO_NOTIFY value and
   * false is the NOTIFY value.
   */
  private static final boolean NO_NOTIFY = true;
  private static final boolean NOTIFY = false;


  /**
   * Field changes start empty. The form and controller are held for the listeners registered
   * later.
   */
  public GateFormViewTransactionPopulator(GateFormViewController inGateFormViewController, IMetafieldForm inForm) {
    _ttForm = inForm;
    _fieldValues = new FieldChanges();
    _gateFormViewController = inGateFormViewController;
  }


  /**
   * Registers every listener for the form. Each listener keeps inSubType, which is used later for
   * order LOV keys and for sub type checks. Widgets missing from the form are skipped.
   */
  public void addEventsToTranForms(final TranSubTypeEnum inSubType, boolean inIsOutStage) {
    IFormWidget lineIdWidget = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID);
    if (lineIdWidget != null) {
      final IFormWidget lineIdWidgetFinal = lineIdWidget;
      lineIdWidgetFinal.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // The order widget is looked up when the event fires, not when the listener is
          // registered.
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
    // In-gate forms get id popups. Out-gate forms instead get listeners on the container and
    // chassis numbers.
    if (!inIsOutStage) {
      addCtrIdPopup(_ttForm, inSubType);
      addChassisIdPopup(_ttForm, inSubType);
      addChsAccessoryIdPopup(_ttForm);
      addCtrAccessoryIdPopup(_ttForm);
    } else {
      addCtrNbrListenerAtOutgate(inSubType);
      addChsNbrListenerAtOutgate(inSubType);
    }
    IFormWidget eqTypewidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TYPE_ID);
    // The final copy is taken before the null check. It is only used inside the guarded block.
    final IFormWidget eqTypewidgetf = eqTypewidget;
    if (eqTypewidget != null) {
      eqTypewidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // Container type fields are filled even while the panel is loading. The order fields are
          // refilled only after loading, and with notification.
          populateFieldsForCtrType((String) eqTypewidgetf.getValue());
          if (!_gateFormViewController.isTranPanelLoading()) {
            populateFieldsForOrder(inSubType, NOTIFY);
          }
        }
      });
    }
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
    IFormWidget eqoNbrAndGkeyWidget = _ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
    if (eqoNbrAndGkeyWidget != null) {
      final IFormWidget eqoNbrAndGkeyWidgetf = eqoNbrAndGkeyWidget;
      eqoNbrAndGkeyWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            // Clearing the order field does not reset the order-derived fields. Only a non-null
            // selection repopulates them, and without notification.
            ValueHolder eqoVao = (ValueHolder) eqoNbrAndGkeyWidgetf.getValue();
            if (eqoVao != null) {
              populateFieldsForOrder(inSubType, NO_NOTIFY);
            }
          }
        }
      });
    }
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
            // The line id field wins. If it is absent or empty, the line comes from the container
            // operator's BZU_ID.
            String bzuid = _ttForm.getFormWidget(RoadField.TRAN_LINE_ID) != null ? (String) _ttForm.getFormWidget(
                    RoadField.TRAN_LINE_ID).getValue() : null;

            if (bzuid == null) {
              Long ctrOperator = _ttForm.getFormWidget(RoadField.TRAN_CTR_OPERATOR) != null ? (Long) _ttForm.getFormWidget(
                      RoadField.TRAN_CTR_OPERATOR).getValue() : null;
              if (ctrOperator != null) {
                bzuid = (String) ViewHelper.getEntityFieldValue("ScopedBizUnit", ctrOperator, ArgoRefField.BZU_ID);
              }
            }
            req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), bkgNbr);
            req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), bzuid);
            BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
            ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
            // The booking counts as unique when the lookup returns null, an empty array or exactly
            // one order. Only more than one order leads to the sub type filtering below.
            Boolean uniqueBkg = true;
            if (vaos != null && vaos.length > 1) uniqueBkg = false;

            if (!uniqueBkg) {
              //Display Dialog box
              List<ValueObject> vaoList = new ArrayList<ValueObject>();
              // The count i always equals vaoList.size(). For example, with 3 orders found and 2
              // matching the transaction sub type, the picker dialog opens. With 1 match, that
              // order is used directly. With 0 matches, nothing is populated.
              int i = 0;
              for (ValueObject vao : vaos) {
                EquipmentOrderSubTypeEnum orderSubType =
                        (EquipmentOrderSubTypeEnum) vao.getFieldValue(InventoryField.EQBO_SUB_TYPE);
                if (isValidOrderSubType(inSubType, orderSubType)) {
                  vaoList.add(vao);
                  i++;
                }
              }
              if (i > 1) {
                VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BOOKING_TABLE");
                vuc.setDestination(DestinationEnum.DIALOG);
                Map argMap = new HashMap();
                argMap.put("duplicateBookingsVaos", vaoList);
                argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
                  public void process(Map<String, Object> inData) {
                    // The dialog hands the chosen order key back under the same map key that
                    // carried the list in. Null leaves the fields as they are.
                    Serializable eqoGkey =
                            (Serializable) inData.get("duplicateBookingsVaos");
                    if (eqoGkey != null)
                      populateFieldsForOrderByGkey(eqoGkey, true);
                  }
                });
                // Any failure while opening the picker is shown as a warning dialog and not
                // rethrown, so the listener chain carries on.
                try {
                  vuc.execute(argMap);
                } catch (Exception e) {
                  BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR, null, null, null);
                  MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR);
                }
              } else if (i == 1) {
                ValueObject vo = vaoList.get(0);
                populateFieldsForOrderByGkey(vo.getEntityPrimaryKey(), true);
              }
            } else if (bzuid != null && vaos == null) {
              //check booking for null scoped business unit
              req = new BizRequest(getUserContext());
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

              populateFieldsForBkg(inSubType, true);
            }
          }
        }
      });
    }

    IFormWidget widget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
    if (widget != null) {
      final IFormWidget widgetf = widget;
      widgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // Order matters here. Container fields are filled first, then appointment fields, then
          // unit values.
          String ctrId = (String) _ttForm.getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED).getValue();
          populateFieldsForCtr(ctrId, inSubType);
          populateFieldForCtrAppt(ctrId, inSubType);
          populateValuesForUnit(ctrId, inSubType, true);
        }
      });
    }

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
    final IFormWidget freightKindWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_FREIGHT_KIND);
    final IFormWidget weightWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    // The freight kind listener is registered only when the gross weight widget is also on the
    // form.
    if (freightKindWidget != null && weightWidget != null) {
      freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          populateTareWeightFromFreightKind();
        }
      });
    }

    IFormWidget chsNbrAssignedWidget = _ttForm.getFormWidget(RoadField.TRAN_CHS_NBR_ASSIGNED);
    if (chsNbrAssignedWidget != null) {
      final IFormWidget chsNbrAssignedWidgetf = chsNbrAssignedWidget;
      chsNbrAssignedWidgetf.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String chsId = (String) chsNbrAssignedWidgetf.getValue();
          // The assigned chassis number and the chassis number listener below run the same two
          // steps on their own value.
          populateFieldsForChsNbrAssigned(chsId);
          populateAccessoryForChs(chsId, inSubType);

        }
      });
    }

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
          // Only plain digits pass isNumeric. A null value, a sign or a decimal point clears the
          // field.
          if (StringUtils.isNumeric(value)) {
            populateFieldsForAppt(Long.valueOf(value));
            populateFieldsFromCtrInspection(inSubType);
          } else {
            tranAppointmentNbrWidget.setValue(null);
          }
        }

      });
    }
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

    IFormWidget scaleWtWidget = _ttForm.getFormWidget(RoadField.TRAN_SCALE_WEIGHT);
    if (scaleWtWidget != null) {
      scaleWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // A scale weight entry recalculates gross weight and passes false to the scale weight
          // polling timer switch.
          recalcCtrGrossWt();
          _gateFormViewController.switchPollingTimerForTransactionScaleWeight(false);
        }
      });
    }

    // Every tare component listener below only triggers the same gross weight recalculation.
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

    // Tare, gross and net each recalculate from their own new value. These listeners expect the
    // widget value to be a Double.
    final IFormWidget tareWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_TARE_WEIGHT);
    if (tareWtWidget != null) {
      tareWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrTareWtChange((Double) tareWtWidget.getValue());
        }
      });
    }

    final IFormWidget grossWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_GROSS_WEIGHT);
    if (grossWtWidget != null) {
      grossWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrGrossWtChange((Double) grossWtWidget.getValue());
        }
      });
    }

    final IFormWidget ctrNetWtWidget = _ttForm.getFormWidget(RoadField.TRAN_CTR_NET_WEIGHT);
    if (ctrNetWtWidget != null) {
      ctrNetWtWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          recalcCtrNetWtChange((Double) ctrNetWtWidget.getValue());
        }
      });
    }

    final IFormWidget blWidget = _ttForm.getFormWidget(RoadField.TRAN_BL);
    if (blWidget != null) {
      blWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          if (!_gateFormViewController.isTranPanelLoading()) {
            // The bill of lading gkey becomes the parent key of the item LOV. A single remaining
            // item is selected automatically.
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
                  // Service order items use the "roadLov.doItems" list, keyed by the selected
                  // service order.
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

    final IFormWidget serviceOrderItemWidget = _ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
    if (serviceOrderItemWidget != null) {
      serviceOrderItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          // The selected service order item drives which bills of lading are offered.
          Serializable serviceOrderItemGkey = (Serializable) serviceOrderItemWidget.getValue();
          populateBillsOfLadingForOrderItem(serviceOrderItemGkey);
        }
      });
    }

    final IFormWidget unitIdWidget = _ttForm.getFormWidget(RoadField.TRAN_UNIT_ID);
    if (unitIdWidget != null) {
      unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        protected void safeValueChanged(FormValueEvent inEvent) {
          String unitId = (String) unitIdWidget.getValue();
          // A cleared unit id changes nothing. A new one reloads the order and bills of lading,
          // then forces the item quantity to 1 to match the rule in the quantity listener.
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
              // Cargo tied to a unit id must have quantity 1. For example, entering 3 with a unit
              // set shows the warning and resets the field to 1. That reset fires this listener
              // again and then passes the check.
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

}
