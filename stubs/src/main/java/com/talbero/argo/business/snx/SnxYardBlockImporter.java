// Stand-in for the host platform's yard block SNX importer: stores the yard block of a <yard-block> element by its name.
package com.talbero.argo.business.snx;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import org.jdom.Element;

/** The element is {@code <yard-block name="A1"/>}: a yard block of that name is stored unless one is. */
public class SnxYardBlockImporter extends AbstractSnxEntityImporter {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "name");
        String name = getRequiredAttributeStringValue(inElement, "name");
        for (Object bin : HibernateApi.getInstance().findEntitiesByName("AbstractBin")) {
            if (name.equals(((AbstractBin) bin).getAbnName())) {
                return;
            }
        }
        AbstractBlock block = new AbstractBlock();
        block.setAbnName(name);
        HibernateApi.getInstance().save(block);
    }
}
