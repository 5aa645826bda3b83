/*
 * Keeps a registry of transaction status keys as TranStatusAtom instances. The static block
 * constructs fourteen atoms, and each constructor call puts the new atom into a shared
 * insertion-ordered map. isValidId, lookup and getList read only that map. Instance getters return
 * the fixed fields set at construction, and the PropertyKey getters build keys from the stored
 * resource strings on each call.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class TranStatusAtom implements Atom {

    /**
     * Separate from the maps in the other atom classes, so the key "YARD" here and in RoadAtom
     * refers to different objects. It has to be initialized before the static block, which relies
     * on textual order.
     */
    private static final Map _atomMap = new SequencedHashMap();

    /**
     * All fourteen strings are distinct, so each registration adds a new entry and getList returns
     * fourteen atoms.
     */
    public static final String PREGATE = "PREGATE";
    public static final String PRECHECK = "PRECHECK";
    public static final String OFFICE = "OFFICE";
    public static final String CALLUP = "CALLUP";
    public static final String BOOTHED = "BOOTHED";
    public static final String INSPECTD = "INSPECTD";
    public static final String YARD = "YARD";
    public static final String TROUBLE = "TROUBLE";
    public static final String COMPLETE = "COMPLETE";
    public static final String INGATE = "INGATE";
    public static final String OUTGATE = "OUTGATE";
    public static final String CANCEL = "CANCEL";
    public static final String CLOSED = "CLOSED";
    public static final String OK = "OK";

    /**
     * Lookup is case-sensitive: "INSPECTD" is valid, while "inspectd" or "INSPECTED" is not.
     */
    public static boolean isValidId(String inAtomKey) {
        // make sure id is valid
        if (_atomMap.get(inAtomKey) == null) {
            return (false);
        }
        return (true);
    }

    /**
     * Gives null for unregistered keys, so callers should check isValidId first or test the
     * result.
     */
    public static TranStatusAtom lookup(String inAtomKey) {
        return ((TranStatusAtom) _atomMap.get(inAtomKey));
    }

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
     * Always null, so display code needs a fallback when showing an icon.
     */
    public IconKey getIconKey() {
        return (null);
    }

    /**
     * For example, the CLOSED atom prints as atom:CLOSED.
     */
    public String toString() {
        return ("atom:" + _key);
    }

    /**
     * Protected, and registers itself in the shared map. Constructing another atom with an
     * existing key replaces the entry that lookup returns.
     */
    protected TranStatusAtom(String inKey, int inPersistValue, String inDescriptionResKey,
            String inCodeResKey, String inColor) {
        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        _atomMap.put(inKey, this);
    }

    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    static {
        // Atoms are registered in this order, which getList follows. Every call passes an empty
        // color, so getColor returns "".
        new TranStatusAtom(PREGATE,0,"atom.TranStatusAtom.PREGATE.description","atom.TranStatusAtom.PREGATE.code","");
        new TranStatusAtom(PRECHECK,0,"atom.TranStatusAtom.PRECHECK.description","atom.TranStatusAtom.PRECHECK.code","");
        new TranStatusAtom(OFFICE,0,"atom.TranStatusAtom.OFFICE.description","atom.TranStatusAtom.OFFICE.code","");
        new TranStatusAtom(CALLUP,0,"atom.TranStatusAtom.CALLUP.description","atom.TranStatusAtom.CALLUP.code","");
        new TranStatusAtom(BOOTHED,0,"atom.TranStatusAtom.BOOTHED.description","atom.TranStatusAtom.BOOTHED.code","");
        new TranStatusAtom(INSPECTD,0,"atom.TranStatusAtom.INSPECTD.description","atom.TranStatusAtom.INSPECTD.code","");
        new TranStatusAtom(YARD,0,"atom.TranStatusAtom.YARD.description","atom.TranStatusAtom.YARD.code","");
        new TranStatusAtom(TROUBLE,0,"atom.TranStatusAtom.TROUBLE.description","atom.TranStatusAtom.TROUBLE.code","");
        new TranStatusAtom(COMPLETE,0,"atom.TranStatusAtom.COMPLETE.description","atom.TranStatusAtom.COMPLETE.code","");
        new TranStatusAtom(INGATE,0,"atom.TranStatusAtom.INGATE.description","atom.TranStatusAtom.INGATE.code","");
        new TranStatusAtom(OUTGATE,0,"atom.TranStatusAtom.OUTGATE.description","atom.TranStatusAtom.OUTGATE.code","");
        new TranStatusAtom(CANCEL,0,"atom.TranStatusAtom.CANCEL.description","atom.TranStatusAtom.CANCEL.code","");
        new TranStatusAtom(CLOSED,0,"atom.TranStatusAtom.CLOSED.description","atom.TranStatusAtom.CLOSED.code","");
        new TranStatusAtom(OK,0,"atom.TranStatusAtom.OK.description","atom.TranStatusAtom.OK.code","");

   }
}
