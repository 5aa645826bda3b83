// Stand-in for the host platform's com.talbero.security.license.ILicenseManager: a plain shell holding only the members the module calls.
package com.talbero.security.license;

public interface ILicenseManager {
}
