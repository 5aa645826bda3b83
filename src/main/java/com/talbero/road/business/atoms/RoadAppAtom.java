/*
 * Builds a fixed registry of string keys used across the road application. Each key is wrapped in
 * a RoadAppAtom that holds resource keys for its localized description and code. The static block
 * creates every instance once, when the class loads. Each constructor call adds the new atom to a
 * shared insertion-ordered map keyed by its string, and isValidId, lookup and getList read only
 * that map. The PropertyKey getters build a PropertyKey from the stored resource key on each call.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class RoadAppAtom implements Atom {

    /**
     * Written by the constructor and read by the static methods. SequencedHashMap keeps insertion
     * order, so getList follows the order of the static block. This declaration must stay above
     * the static block: static initializers run in textual order, so a block placed first would
     * call put on a null map and class loading would fail.
     */
    private static final Map _atomMap = new SequencedHashMap();

    /**
     * Each constant is both the key an atom is registered under and the value callers pass to
     * isValidId or lookup.
     */
    public static final String SUB_TYPE = "subType";
    public static final String STAGE_ID = "stageId";
    public static final String GATE_ID = "gateId";
    public static final String INQUIRY_ONLY = "inquiryOnly";
    public static final String STAGE_ID_TROUBLE = "trouble";
    public static final String STAGE_ID_TROUBLE_INQUIRY = "troubleInquiry";
    /**
     * Holds the same string as YES, so both constants reach the same atom through lookup.
     */
    public static final String INQUIRY_ONLY_YES = "yes";
    public static final String STAGE_ID_COMPLETE = "complete";
    public static final String OUT_RESULT = "outResult";
    public static final String ERROR = "ERR";
    public static final String OK = "OK";
    public static final String COMMAND_VO = "commandVO";
    public static final String DOCUMENT_CLASS = "docClass";
    public static final String DOCUMENT_ID = "documentId";
    public static final String PRINTER_ID = "printerId";
    public static final String SEND_EMAIL = "sendEmail";
    public static final String SEND_FAX = "sendFax";
    public static final String SEND_PRINT = "printDoc";
    public static final String RET_VALUE = "returnValue";
    public static final String YES = "yes";
    public static final String CTR_ACC_OWNER_ID = "ctrAccOwnerId";
    public static final String ACC_CLASS = "accClass";
    public static final String LIST_CTR_DAMAGES = "ctrDamages";
    public static final String LIST_CHS_DAMAGES = "chsDamages";
    public static final String TRAN_BUNDLE_FLAG = "tranBundle";
    public static final String TRAN_TROUBLE_STATUS_QUEUE = "QUEUE";
    public static final String ACTION = "action";
    public static final String COMMIT_TRANSACTION = "commit";
    public static final String ROLLBACK_TRANSACTION = "rollback";
    public static final String OPEN_GATE_ARM = "openGateArm";
    public static final String CLEAR_GATE_LANE_DETAILS = "clear_gate_lane_details";
    public static final String TRAN_TROUBLE_STATUS_IN_PROGRESS = "IN PROGRESS";
    public static final String TRAN_TROUBLE_STATUS_RESOLVED = "RESOLVED";
    public static final String LIST_PLACARDS = "placards";
    public static final String LIST_BUNDLES = "bundles";
    public static final String UPDATE_TO_TROUBLE_STATUS = "UPDATE TROUBLE STATUS";

    /**
     * Returns true only if the constructor registered an atom under an equal string. Keys are
     * case-sensitive: "gateId" gives true, while "GATEID" or any unregistered string gives false.
     */
    public static boolean isValidId(String inAtomKey) {
        // make sure id is valid
        if (_atomMap.get(inAtomKey) == null) {
            return (false);
        }

        return (true);
    }

    /**
     * Returns null for a key that was never registered, so a caller that skips isValidId must
     * check for null before using the result.
     */
    public static RoadAppAtom lookup(String inAtomKey) {
        return ((RoadAppAtom) _atomMap.get(inAtomKey));
    }

    /**
     * Values come back in the map's insertion order. Two registrations share one key, so the 36
     * constructor calls leave 35 entries.
     */
    public static Collection getList() {
        return (_atomMap.values());
    }


    public String getKey() {
        return (_key);
    }

    public String getDescriptionResKey() {
        return (_descriptionResKey);
    }

    public String getCodeResKey() {
        return (_codeResKey);
    }

    /**
     * Builds the key from the stored string on each call; for the gateId atom the string is
     * atom.RoadAppAtom.GATE_ID.description.
     */
    public PropertyKey getDescriptionPropertyKey() {
        return (PropertyKeyFactory.valueOf(_descriptionResKey));
    }

    public PropertyKey getCodePropertyKey() {
        return (PropertyKeyFactory.valueOf(_codeResKey));
    }

    public String getColor() {
        return (_color);
    }

    /**
     * Returns null for every atom of this class, so display code must handle a missing icon.
     */
    public IconKey getIconKey() {
        return (null);
    }

    /**
     * Prefixes the key; the gateId atom prints as atom:gateId.
     */
    public String toString() {
        return ("atom:" + _key);
    }

    /**
     * Protected, so atoms come only from this class or a subclass. Every construction registers
     * the new instance in the shared map.
     */
    protected RoadAppAtom(String inKey, int inPersistValue, String inDescriptionResKey,
            String inCodeResKey, String inColor) {
        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        // put replaces any atom already stored under an equal key, so lookup returns the one
        // constructed last.
        _atomMap.put(inKey, this);
    }

    /**
     * Assigned only in the constructor and exposed without setters, so an atom's values stay fixed
     * once it is registered.
     */
    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    static {
        // Every call passes an empty color, so getColor returns an empty string, not null.
        new RoadAppAtom(SUB_TYPE,0,"atom.RoadAppAtom.SUB_TYPE.description","atom.RoadAppAtom.SUB_TYPE.code","");
        new RoadAppAtom(STAGE_ID,0,"atom.RoadAppAtom.STAGE_ID.description","atom.RoadAppAtom.STAGE_ID.code","");
        new RoadAppAtom(GATE_ID,0,"atom.RoadAppAtom.GATE_ID.description","atom.RoadAppAtom.GATE_ID.code","");
        new RoadAppAtom(INQUIRY_ONLY, 0, "atom.RoadAppAtom.INQUIRY_ONLY.description", "atom.RoadAppAtom.INQUIRY_ONLY.code", "");
        new RoadAppAtom(STAGE_ID_TROUBLE, 0, "atom.RoadAppAtom.STAGE_ID_TROUBLE.description", "atom.RoadAppAtom.STAGE_ID_TROUBLE.code", "");
        new RoadAppAtom(STAGE_ID_TROUBLE_INQUIRY, 0, "atom.RoadAppAtom.STAGE_ID_TROUBLE_INQUIRY.description", "atom.RoadAppAtom.STAGE_ID_TROUBLE_INQUIRY.code", "");
        new RoadAppAtom(INQUIRY_ONLY_YES, 0, "atom.RoadAppAtom.INQUIRY_ONLY_YES.description", "atom.RoadAppAtom.INQUIRY_ONLY_YES.code", "");
        new RoadAppAtom(STAGE_ID_COMPLETE, 0, "atom.RoadAppAtom.STAGE_ID_COMPLETE.description", "atom.RoadAppAtom.STAGE_ID_COMPLETE.code", "");
        new RoadAppAtom(OUT_RESULT, 0, "atom.RoadAppAtom.OUT_RESULT.description", "atom.RoadAppAtom.OUT_RESULT.code", "");
        new RoadAppAtom(ERROR, 0, "atom.RoadAppAtom.ERROR.description", "atom.RoadAppAtom.ERROR.code", "");
        new RoadAppAtom(OK, 0, "atom.RoadAppAtom.OK.description", "atom.RoadAppAtom.OK.code", "");
        new RoadAppAtom(COMMAND_VO, 0, "atom.RoadAppAtom.COMMAND_VO.description", "atom.RoadAppAtom.COMMAND_VO.code", "");
        new RoadAppAtom(DOCUMENT_CLASS, 0, "atom.RoadAppAtom.DOCUMENT_CLASS.description", "atom.RoadAppAtom.DOCUMENT_CLASS.code", "");
        new RoadAppAtom(DOCUMENT_ID, 0, "atom.RoadAppAtom.DOCUMENT_ID.description", "atom.RoadAppAtom.DOCUMENT_ID.code", "");
        new RoadAppAtom(PRINTER_ID, 0, "atom.RoadAppAtom.PRINTER_ID.description", "atom.RoadAppAtom.PRINTER_ID.code", "");
        new RoadAppAtom(SEND_EMAIL, 0, "atom.RoadAppAtom.SEND_EMAIL.description", "atom.RoadAppAtom.SEND_EMAIL.code", "");
        new RoadAppAtom(SEND_FAX, 0, "atom.RoadAppAtom.SEND_FAX.description", "atom.RoadAppAtom.SEND_FAX.code", "");
        new RoadAppAtom(SEND_PRINT, 0, "atom.RoadAppAtom.SEND_PRINT.description", "atom.RoadAppAtom.SEND_PRINT.code", "");
        new RoadAppAtom(RET_VALUE, 0, "atom.RoadAppAtom.RET_VALUE.description", "atom.RoadAppAtom.RET_VALUE.code", "");
        // YES has the same string as INQUIRY_ONLY_YES, so this call replaces that earlier
        // instance. lookup("yes") then returns this atom, whose resource keys name YES.
        new RoadAppAtom(YES, 0, "atom.RoadAppAtom.YES.description", "atom.RoadAppAtom.YES.code", "");
        new RoadAppAtom(CTR_ACC_OWNER_ID, 0, "atom.RoadAppAtom.CTR_ACC_OWNER_ID.description", "atom.RoadAppAtom.CTR_ACC_OWNER_ID.code", "");
        new RoadAppAtom(ACC_CLASS, 0, "atom.RoadAppAtom.ACC_CLASS.description", "atom.RoadAppAtom.ACC_CLASS.code", "");
        new RoadAppAtom(LIST_CTR_DAMAGES, 0, "atom.RoadAppAtom.LIST_CTR_DAMAGES.description", "atom.RoadAppAtom.LIST_CTR_DAMAGES.code", "");
        new RoadAppAtom(LIST_CHS_DAMAGES, 0, "atom.RoadAppAtom.LIST_CHS_DAMAGES.description", "atom.RoadAppAtom.LIST_CHS_DAMAGES.code", "");
        new RoadAppAtom(TRAN_BUNDLE_FLAG, 0, "atom.RoadAppAtom.TRAN_BUNDLE_FLAG.description", "atom.RoadAppAtom.TRAN_BUNDLE_FLAG.code", "");
        new RoadAppAtom(TRAN_TROUBLE_STATUS_QUEUE, 0, "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_QUEUE.description", "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_QUEUE.code", "");
        new RoadAppAtom(ACTION, 0, "atom.RoadAppAtom.ACTION.description", "atom.RoadAppAtom.ACTION.code", "");
        new RoadAppAtom(COMMIT_TRANSACTION, 0, "atom.RoadAppAtom.COMMIT_TRANSACTION.description", "atom.RoadAppAtom.COMMIT_TRANSACTION.code", "");
        new RoadAppAtom(ROLLBACK_TRANSACTION, 0, "atom.RoadAppAtom.ROLLBACK_TRANSACTION.description", "atom.RoadAppAtom.ROLLBACK_TRANSACTION.code", "");
        new RoadAppAtom(OPEN_GATE_ARM, 0, "atom.RoadAppAtom.OPEN_GATE_ARM.description", "atom.RoadAppAtom.OPEN_GATE_ARM.code", "");
        new RoadAppAtom(CLEAR_GATE_LANE_DETAILS, 0, "atom.RoadAppAtom.CLEAR_GATE_LANE_DETAILS.description", "atom.RoadAppAtom.CLEAR_GATE_LANE_DETAILS.code", "");
        new RoadAppAtom(TRAN_TROUBLE_STATUS_IN_PROGRESS, 0, "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_IN_PROGRESS.description", "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_IN_PROGRESS.code", "");
        new RoadAppAtom(TRAN_TROUBLE_STATUS_RESOLVED, 0, "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_RESOLVED.description", "atom.RoadAppAtom.TRAN_TROUBLE_STATUS_RESOLVED.code", "");
        new RoadAppAtom(LIST_PLACARDS, 0, "atom.RoadAppAtom.LIST_PLACARDS.description", "atom.RoadAppAtom.LIST_PLACARDS.code", "");
        new RoadAppAtom(LIST_BUNDLES, 0, "atom.RoadAppAtom.LIST_BUNDLES.description", "atom.RoadAppAtom.LIST_BUNDLES.code", "");
        new RoadAppAtom(UPDATE_TO_TROUBLE_STATUS, 0, "atom.RoadAppAtom.UPDATE_TO_TROUBLE_STATUS.description", "atom.RoadAppAtom.UPDATE_TO_TROUBLE_STATUS.code", "");
   }
}
