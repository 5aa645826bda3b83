/*
 * Lets the user pick a transaction sub type from the codes passed in through the
 * tranSubTypesStartingAtStage attribute, with HELP removed from the buttons. configure builds a
 * dynamic list whose keys are translated labels and whose values are sub type codes, kept in the
 * order given.
 */
package com.talbero.road.presentation.ui;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.web.RoadGuiMetafield;

import java.util.LinkedHashMap;
import java.util.List;

public class TranTypeChooserFormController extends SimpleWidgetValueCollectorController {

    public static final String TRAN_SUB_TYPES_STARTING_AT_STAGE = "tranSubTypesStartingAtStage";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureButtonPane() {
        super.configureButtonPane();
        getFormButtonView().removeButton(FrameworkUserActions.HELP);
    }

    /**
     * {@inheritDoc}
     */
    protected void configure() {
        super.configure();
        ICarinaWidget tranTypeWidget = getFormWidget(RoadGuiMetafield.TRAN_SUB_TYPE);
        // If the widget is missing, is not a list widget, or the attribute is absent, the widget
        // keeps its existing list.
        if (tranTypeWidget instanceof ICarinaLovWidget) {
            LinkedHashMap<String, String> transactionTypeDropdownMap = new LinkedHashMap<String, String>();
            List<String> tranSubTypesStartingAtStage = (List<String>) this.getAttribute(TRAN_SUB_TYPES_STARTING_AT_STAGE);
            if (tranSubTypesStartingAtStage != null) {
                for (String tranSubType : tranSubTypesStartingAtStage) {
                    // Each code is expected to name a TranSubTypeEnum, whose description key
                    // supplies the translated label.
                    TranSubTypeEnum subType = TranSubTypeEnum.getEnum(tranSubType);
                    String tranSubTypeLabel = FrameworkPresentationUtils.getTranslation(subType.getDescriptionPropertyKey());
                    // Entries are keyed by label, so two codes with the same translated label keep
                    // only the later code, in the first one's position.
                    transactionTypeDropdownMap.put(tranSubTypeLabel, tranSubType);
                }

                ((ICarinaLovWidget) tranTypeWidget).setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", transactionTypeDropdownMap));
            }
        }
    }
}
