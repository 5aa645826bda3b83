/*
 * Collects the facility, gate and stage for opening a gate stage, each choice narrowing the next.
 * Choosing a facility points the gate list at that facility's active gates, and choosing a gate
 * points the stage list at that gate's stages. The execute button is enabled only while a stage is
 * chosen. A widget that is missing simply gets no listener. On submit, the current widget values
 * are stored and later returned by fetchCurrentValues.
 */
package com.talbero.road.presentation.ui;

import com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * Collects the facility, gate and stage to open, narrowing each list by the value chosen before it.
 *
 */
public class OpenStageFormController extends SimpleWidgetValueCollectorController {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configure() {
        super.configure();
        addListenerToFacilityLov();
        addListenerToGateLov();
        addListenerToStageLov();
    }

    @Override
    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        // The gkey is ignored. This returns null until the first submit, and afterwards returns
        // the values captured then.
        return _initialValues;
    }

    private void addListenerToFacilityLov() {
        final ICarinaWidget facility = getFormWidget(RoadGuiMetafield.GATE_FACILITY);
        if (facility == null) {
            return;
        }
        facility.addFormValueListener(new AbstractCarinaFormValueListener() {
            @Override
            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                // Facility values are handled as Long gkeys.
                setGatesLovKey(facility.getValue());
            }
        });
    }

    private void addListenerToGateLov() {
        final ICarinaWidget gate = getFormWidget(RoadGuiMetafield.GATE);
        if (gate == null) {
            return;
        }
        gate.addFormValueListener(new AbstractCarinaFormValueListener() {
            @Override
            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                // Gate values are handled as gkey strings and parsed in setStageLovKey.
                setStageLovKey(gate.getValue());
            }
        });
    }

    private void addListenerToStageLov() {
        final ICarinaWidget stage = getFormWidget(RoadGuiMetafield.GATE_STAGE);
        if (stage == null) {
            return;
        }
        stage.addFormValueListener(new AbstractCarinaFormValueListener() {
            @Override
            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                // The execute button is enabled whenever a stage value is present and disabled
                // when the stage is cleared.
                getFormButtonView().getButton(FrameworkUserActions.EXECUTE).setEnabled(stage.getValue() != null);
            }
        });
    }

    private void setGatesLovKey(Object inFacilityGkey) {
        // Only a Long value changes the gate list. A null or any other type leaves the current
        // list in place, so clearing the facility keeps the old gates.
        if (inFacilityGkey == null || !(inFacilityGkey instanceof Long)) {
            return;
        }

        ICarinaWidget gatesWidget = getFormWidget(RoadGuiMetafield.GATE);
        if (gatesWidget != null) {
            // The gate list is narrowed to the active gates of the given facility gkey.
            ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.activeGates", (Long) inFacilityGkey);
            ((ICarinaLovWidget) gatesWidget).setLovKey(lovKey);
        }
    }

    private void setStageLovKey(Object inGateGkey) {
        // A null or empty gate leaves the stage list as it is. A string such as "17" is parsed to
        // 17L, and a non-numeric string makes Long.valueOf throw NumberFormatException.
        if (inGateGkey == null || !StringUtils.hasLength((String) inGateGkey)) {
            return;
        }
        Long gateGkey = Long.valueOf((String) inGateGkey);

        ICarinaWidget stageWidget = getFormWidget(RoadGuiMetafield.GATE_STAGE);
        if (stageWidget != null) {
            // The stage list is narrowed to the stages of the parsed gate gkey.
            ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.gateStages", gateGkey);
            ((ICarinaLovWidget) stageWidget).setLovKey(lovKey);
        }
    }

    @Override
    protected void submit() {
        // The widget values are captured before super.submit runs, so fetchCurrentValues can
        // return them afterwards.
        _initialValues = this.getCurrentValuesFromFormWidgets();
        super.submit();
    }

    private ValueHolder _initialValues;

}
