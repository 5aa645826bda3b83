// Stand-in for the host platform's com.talbero.vessel.web.HatchclerkMobileUtil: a plain shell holding only the members the module calls.
package com.talbero.vessel.web;

public class HatchclerkMobileUtil {
}
