// Stand-in for the host platform's code extension SNX importer: stores the extension of an <extension> element.
package com.talbero.argo.business.snx;

import com.talbero.extension.business.Extension;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/**
 * The element is {@code <extension name="..." type="GATE_TASK_INTERCEPTOR" class="my.terminal.MyInterceptor"/>}: the
 * stand-in's extensions are compiled classes, named by class name.
 */
public class SnxExtensionImporter extends AbstractSnxEntityImporter {

    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "name");
        Extension.createOrUpdate(getRequiredAttributeStringValue(inElement, "name"), inElement.getAttributeValue("type"),
                getRequiredAttributeStringValue(inElement, "class"));
    }
}
