// Stand-in for the host platform's com.talbero.argo.security.license.BaseArgoLicenseTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.security.license;

public class BaseArgoLicenseTestCase {

    public BaseArgoLicenseTestCase(java.lang.String a0) {
        }

    public com.talbero.security.license.BaseLicenseTestCase getBaseLicenseTestCase() { return new com.talbero.security.license.BaseLicenseTestCase(); }
}
