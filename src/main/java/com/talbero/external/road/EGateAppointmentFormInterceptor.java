package com.talbero.external.road;

import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.presentation.controller.GateAppointmentFormController;

/**
 * Interface used by extended interceptors to define the hook methods used to process data.
 *
 */
public interface EGateAppointmentFormInterceptor {


    /**
     * This method is used extension to initialized when dialog is opened. This is invoked once when dialog is opened on
     * 'Create From Scratch' button on Special Drayage Order Submission screen.
     *
     * @param inController
     */
    void postInitialize(GateAppointmentFormController inController);

    /**
     * This method is used extension to modify field properties when there is any change in Gate Widget value.
     *
     * @param inWidget
     * @param inGateGkey
     * @param inController
     */
    void gateWidgetValueChanged(ICarinaWidget inWidget, Long inGateGkey, GateAppointmentFormController inController);

    /**
     * This method is used extension to modify field properties when there is any change in Transaction Type Widget value.
     *
     * @param inWidget
     * @param inSubType
     * @param inController
     */
    void transactionTypeWidgetValueChanged(ICarinaWidget inWidget, TruckerFriendlyTranSubTypeEnum inSubType, GateAppointmentFormController inController);

}
