/*
 * Abstract gate-configuration stage holding a discriminator string; any caller can read it, but
 * only subclasses and same-package code can set it.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.road.business.model.GateConfigStage;

import java.io.Serializable;

public abstract class GateConfigAppointmentStageHbr extends  GateConfigStage implements Serializable {

    private String apptstageDiscriminator;

    public String getApptstageDiscriminator() {
        return apptstageDiscriminator;
    }

    protected void setApptstageDiscriminator(String apptstageDiscriminator) {
        this.apptstageDiscriminator = apptstageDiscriminator;
    }
}
