// Stand-in for the host platform's com.talbero.argo.util.ArgoGroovyUtils: finds a terminal's Groovy code by class name among the stored Groovy digital assets.
package com.talbero.argo.util;

import com.talbero.argo.business.reports.DigitalAsset;

public class ArgoGroovyUtils {

    public static java.lang.String getGroovyScript(com.talbero.framework.portal.UserContext a0, java.lang.String a1) { return getGroovyScript(a1); }

    /**
     * @return the code of the stored Groovy asset of that id, or null when there is none
     */
    public static java.lang.String getGroovyScript(java.lang.String a0) {
        DigitalAsset asset = DigitalAsset.findGroovyClass(a0);
        return asset == null ? null : asset.getDaGroovyCode();
    }
}
