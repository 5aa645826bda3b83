// Stand-in for the host platform's SNX export screen: exports every entity of one entity name through its exporter and gives the SNX text.
package com.talbero.framework.launch;

import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The export runs in a transaction of the launcher's user context, through SnxUtil.getSnxExport with no
 * keys (all the entities of the name).
 */
public class HostSnxTransfer {

    private final UserContext _userContext;

    public HostSnxTransfer(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /**
     * @param inEntityName the entity name, e.g. "Truck"
     * @return the SNX text, or the failure's text when the export failed
     */
    public String export(final String inEntityName) {
        final Element[] snx = new Element[1];
        MessageCollector mc = new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                snx[0] = SnxUtil.getSnxExport(inEntityName, null);
            }
        });
        if (snx[0] == null) {
            return "export of " + inEntityName + " failed: " + mc.getMessages();
        }
        return new XMLOutputter(Format.getPrettyFormat()).outputString(snx[0]);
    }
}
