// Stand-in for the host platform's document type SNX importer: finds or creates the document type of a <document-type> element.
package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/**
 * The element is {@code <document-type id="..." description="..." usage="TROUBLE|ANY"/>} (usage ANY when left out).
 */
public class SnxDocumentTypeImporter extends AbstractSnxEntityImporter {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "id");
        String id = getRequiredAttributeStringValue(inElement, "id");
        String usage = inElement.getAttributeValue("usage");
        DocumentType.findOrCreateDocumentType(id, inElement.getAttributeValue("description"),
                usage == null ? DocTypeUsageEnum.ANY : DocTypeUsageEnum.getEnum(usage));
    }
}
