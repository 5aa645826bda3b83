/*
 * Shows the documents of an archived transaction as an inspector tab backed by a child table from
 * variform RODA005, with no edit-form variform. The title comes from the documents translation
 * key, and access is secured by the VIEW action on the same RODA005 variform.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.ArchiveTranDocumentChildTableViewController;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveTranDocumentInspectorPanel extends AbstractChildTableViewInspectorPanel {

    private Serializable _arTranGkey;

    public ArchiveTranDocumentInspectorPanel(Serializable inTranGkey, String inEntityName) {
        // The transaction gkey and entity name go to the base panel, and the entity name is also
        // the controller's third argument.
        super(inTranGkey, inEntityName, new ArchiveTranDocumentChildTableViewController("RODA005", (String) null, inEntityName));
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_DOCUMENTS);
    }

    @NotNull
    @Override
    public ISecurableObject getSecuredObject() {
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "RODA005");
    }
}
