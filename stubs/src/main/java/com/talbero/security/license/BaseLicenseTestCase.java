// Stand-in for the host platform's licence test helper: answers whether a global licence is installed (the stand-in installs none).
package com.talbero.security.license;

public class BaseLicenseTestCase {

    /**
     * @return whether a global licence is installed; the stand-in holds no licence
     */
    public boolean globalLicenseExists() { return false; }
}
