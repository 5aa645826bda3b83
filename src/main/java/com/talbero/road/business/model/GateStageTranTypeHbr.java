/*
 * Persistent fields of a transaction-type gate stage, with plain getters and setters and no logic.
 * The stage link is read by GateStageTranType's validation and task listing, and by
 * GateStageBaseType.getAllBizTasks and getConfigStage.
 */
package com.talbero.road.business.model;

import java.io.Serializable;
import java.util.Map;

public abstract class GateStageTranTypeHbr extends GateStageBaseType implements Serializable {

    public String getTrantypeNextStageId() {
        return trantypeNextStageId;
    }

    public void setTrantypeNextStageId(String inTrantypeNextStageId) {
        this.trantypeNextStageId = inTrantypeNextStageId;
    }

    /**
     * The flag fields are Boolean wrappers, so null is possible and differs from false. Callers
     * unboxing them directly must handle null.
     */
    public Boolean getTrantypePollScale() {
        return trantypePollScale;
    }

    public void setTrantypePollScale(Boolean inTrantypePollScale) {
        this.trantypePollScale = inTrantypePollScale;
    }

    public Boolean getTrantypePrepopulateInspInfo() {
        return trantypePrepopulateInspInfo;
    }

    public void setTrantypePrepopulateInspInfo(Boolean inTrantypePrepopulateInspInfo) {
        this.trantypePrepopulateInspInfo = inTrantypePrepopulateInspInfo;
    }

    public Long getTrantypePollScaleInterval() {
        return trantypePollScaleInterval;
    }

    public void setTrantypePollScaleInterval(Long inTrantypePollScaleInterval) {
        this.trantypePollScaleInterval = inTrantypePollScaleInterval;
    }

    public Boolean getTrantypeAddAllowed() {
        return trantypeAddAllowed;
    }

    public void setTrantypeAddAllowed(Boolean inTrantypeAddAllowed) {
        this.trantypeAddAllowed = inTrantypeAddAllowed;
    }

    public Boolean getTrantypeAutoSubmit() {
        return trantypeAutoSubmit;
    }

    public void setTrantypeAutoSubmit(Boolean inTrantypeAutoSubmit) {
        this.trantypeAutoSubmit = inTrantypeAutoSubmit;
    }

    public Boolean getTrantypeProceedIfTrouble() {
        return trantypeProceedIfTrouble;
    }

    public void setTrantypeProceedIfTrouble(Boolean inTrantypeProceedIfTrouble) {
        this.trantypeProceedIfTrouble = inTrantypeProceedIfTrouble;
    }

    public Integer getTrantypeOrder() {
        return trantypeOrder;
    }

    public void setTrantypeOrder(Integer inTrantypeOrder) {
        this.trantypeOrder = inTrantypeOrder;
    }

    /**
     * GateStageTranType.validateChanges and getConfigBizTasks, and
     * GateStageBaseType.getAllBizTasks, call methods on the returned stage without checking for
     * null.
     */
    public GateConfigStage getTrantypeStage() {
        return trantypeStage;
    }

    public void setTrantypeStage(GateConfigStage inTrantypeStage) {
        this.trantypeStage = inTrantypeStage;
    }

    /**
     * Returned as the stored raw Map reference, so changes made through it reach this entity's
     * field.
     */
    public Map getTrantypeCustomFlexFields() {
        return trantypeCustomFlexFields;
    }

    public void setTrantypeCustomFlexFields(Map inTrantypeCustomFlexFields) {
        trantypeCustomFlexFields = inTrantypeCustomFlexFields;
    }

    private String               trantypeNextStageId;
    private Boolean              trantypePollScale;
    private Boolean              trantypePrepopulateInspInfo;
    private Long                 trantypePollScaleInterval;
    private Boolean              trantypeAddAllowed;
    private Boolean              trantypeAutoSubmit;
    private Boolean              trantypeProceedIfTrouble;
    private Integer              trantypeOrder;
    private GateConfigStage trantypeStage;
    private Map                  trantypeCustomFlexFields;

}
