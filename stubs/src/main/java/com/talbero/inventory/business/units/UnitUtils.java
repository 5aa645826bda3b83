// Stand-in for the host platform's com.talbero.inventory.business.units.UnitUtils: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitUtils {

    /**
     * @return the id as a full equipment id (four letters then six digits and a check digit, upper-cased, spaces
     * removed), or null when it is not one; without inAllowNoCheckDigit the check digit is required
     */
    public static java.lang.String getEquipmentFullId(java.lang.String inId, boolean inAllowNoCheckDigit) {
        if (inId == null) {
            return null;
        }
        java.lang.String id = inId.replaceAll("\\s", "").toUpperCase();
        return id.matches(inAllowNoCheckDigit ? "[A-Z]{4}[0-9]{6,7}" : "[A-Z]{4}[0-9]{7}") ? id : null;
    }

    /** @return the number part of an equipment id: its digits after the owner prefix */
    public static java.lang.String getEquipmentIdNbrOnly(java.lang.String inId) {
        if (inId == null) {
            return null;
        }
        java.lang.String id = inId.replaceAll("\\s", "").toUpperCase();
        int i = 0;
        while (i < id.length() && java.lang.Character.isLetter(id.charAt(i))) {
            i++;
        }
        return id.substring(i);
    }
}
