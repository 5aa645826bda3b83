// Stand-in for the host platform's digital asset SNX importer: stores the asset of a <digital-asset> element (a terminal's Groovy class, its code the element's text).
package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;

import java.nio.charset.StandardCharsets;

import org.jdom.Element;

/**
 * The element is {@code <digital-asset id="MyGroovyClass" format="GROOVY">code</digital-asset>}: a stored asset of
 * that id is changed, else one is made.
 */
public class SnxDigitalAssetImporter extends AbstractSnxEntityImporter {

    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "id");
        String id = getRequiredAttributeStringValue(inElement, "id");
        DigitalAssetTypeEnum format = (DigitalAssetTypeEnum) DigitalAssetTypeEnum.getEnum(DigitalAssetTypeEnum.class,
                getRequiredAttributeStringValue(inElement, "format"));
        DigitalAsset asset = DigitalAsset.findGroovyClass(id);
        if (asset == null) {
            asset = DigitalAsset.createDigitalAsset(format, id, id, inElement.getText().getBytes(StandardCharsets.UTF_8));
        } else {
            asset.setDaGroovyCode(inElement.getText());
        }
        HibernateApi.getInstance().saveOrUpdate(asset);
    }
}
