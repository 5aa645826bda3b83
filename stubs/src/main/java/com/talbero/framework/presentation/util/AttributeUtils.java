// Stand-in for the host platform's com.talbero.framework.presentation.util.AttributeUtils: the same readers as com.talbero.framework.portal.AttributeUtils.
package com.talbero.framework.presentation.util;

public class AttributeUtils extends com.talbero.framework.portal.AttributeUtils {
}
