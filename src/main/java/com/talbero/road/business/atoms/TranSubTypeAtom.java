package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Registry of transaction subtype atoms, keyed by their short codes. Unlike TranSubTypeEnum, it
 * has no RB, DB or UK entries, so isValidId("RB") returns false here.
 */
public class TranSubTypeAtom
        implements Atom {

    /**
     * Container for the subtype atoms.
     */
    private static final Map _atomMap = new SequencedHashMap();
    /**
     * Each value below is both the map key and part of its resource keys. For example, RF uses
     * "atom.TranSubTypeAtom.RF.description".
     */
    public static final String RF = "RF";
    public static final String RE = "RE";
    public static final String RI = "RI";
    public static final String RM = "RM";
    public static final String RC = "RC";
    public static final String DF = "DF";
    public static final String DE = "DE";
    public static final String DI = "DI";
    public static final String DM = "DM";
    public static final String DC = "DC";
    public static final String TC = "TC";

    static {
        // This block must stay below the _atomMap declaration. Static initializers run in text
        // order, and the constructor writes into the map.
        new TranSubTypeAtom(RF,
                0,
                "atom.TranSubTypeAtom.RF.description",
                "atom.TranSubTypeAtom.RF.code",
                "");

        new TranSubTypeAtom(RE,
                0,
                "atom.TranSubTypeAtom.RE.description",
                "atom.TranSubTypeAtom.RE.code",
                "");

        new TranSubTypeAtom(RI,
                0,
                "atom.TranSubTypeAtom.RI.description",
                "atom.TranSubTypeAtom.RI.code",
                "");

        new TranSubTypeAtom(RM,
                0,
                "atom.TranSubTypeAtom.RM.description",
                "atom.TranSubTypeAtom.RM.code",
                "");

        new TranSubTypeAtom(RC,
                0,
                "atom.TranSubTypeAtom.RC.description",
                "atom.TranSubTypeAtom.RC.code",
                "");

        new TranSubTypeAtom(DF,
                0,
                "atom.TranSubTypeAtom.DF.description",
                "atom.TranSubTypeAtom.DF.code",
                "");

        new TranSubTypeAtom(DE,
                0,
                "atom.TranSubTypeAtom.DE.description",
                "atom.TranSubTypeAtom.DE.code",
                "");

        new TranSubTypeAtom(DI,
                0,
                "atom.TranSubTypeAtom.DI.description",
                "atom.TranSubTypeAtom.DI.code",
                "");

        new TranSubTypeAtom(DM,
                0,
                "atom.TranSubTypeAtom.DM.description",
                "atom.TranSubTypeAtom.DM.code",
                "");

        new TranSubTypeAtom(DC,
                0,
                "atom.TranSubTypeAtom.DC.description",
                "atom.TranSubTypeAtom.DC.code",
                "");

        new TranSubTypeAtom(TC,
                0,
                "atom.TranSubTypeAtom.TC.description",
                "atom.TranSubTypeAtom.TC.code",
                "");
    }

    /**
     * Check whether the given string is a valid id for this atom.
     *
     * @param inAtomKey - the key
     * @return true if the string represents one of the atoms
     */
    public static boolean isValidId(final String inAtomKey) {
        // The match is exact and case-sensitive because String keys compare with equals, so "rf"
        // is not valid.
        if (_atomMap.get(inAtomKey) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the atom for the given key.
     *
     * @param inAtomKey - the key of the desired atom
     * @return the atom or null if no atom corresponds
     */
    public static TranSubTypeAtom lookup(final String inAtomKey) {
        // Callers must check for null. Unknown keys return null, including TranSubTypeEnum-only
        // codes such as "UK".
        return (TranSubTypeAtom) _atomMap.get(inAtomKey);
    }

    /**
     * Returns a list of all the atoms.
     *
     * @return - list of TranSubTypeAtom
     */
    public static Collection getList() {
        // Map.values() is a view over the registry, not a copy. SequencedHashMap keeps insertion
        // order, so atoms come back in the order the static block created them.
        return _atomMap.values();
    }

    public String getKey() {
        return _key;
    }

    public String getDescriptionResKey() {
        return _descriptionResKey;
    }

    public String getCodeResKey() {
        return _codeResKey;
    }

    public PropertyKey getDescriptionPropertyKey() {
        return PropertyKeyFactory.valueOf(_descriptionResKey);
    }

    public PropertyKey getCodePropertyKey() {
        return PropertyKeyFactory.valueOf(_codeResKey);
    }

    public String getColor() {
        return _color;
    }

    public IconKey getIconKey() {
        // Always null, so callers must not expect an icon from these atoms.
        return null;
    }

    /**
     * Returns the predefined id for this atoms.
     *
     * @return the id
     */
    public String toString() {
        // Prefixes the key, so RF prints as "atom:RF" rather than "RF". Use getKey() for the bare
        // code.
        return new StringBuffer().append("atom:").append(_key).toString();
    }

    /**
     * Construct a new atom and put it in the map of known atoms.
     *
     * @param inKey the string identifier for this atom
     * @param inPersistValue the integer identifier that is persisted in the database
     * @param inDescriptionResKey
     * @param inCodeResKey
     * @param inColor
     */
    protected TranSubTypeAtom(final String inKey, final int inPersistValue, final String inDescriptionResKey, final String inCodeResKey, final String inColor) {
        super();
        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        // Registration comes last so the map only holds atoms whose fields are set. A second atom
        // with the same key would replace the first for lookups.
        _atomMap.put(inKey, this);
    }
    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;
}
