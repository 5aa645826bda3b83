// Stand-in for the host platform's com.talbero.security.license.feature.FeatureIdFactory: a plain shell holding only the members the module calls.
package com.talbero.security.license.feature;

public class FeatureIdFactory {

    public static com.talbero.security.license.feature.IFeatureId valueOf(java.lang.String a0) { return null; }
}
