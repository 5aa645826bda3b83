package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Registry of document media keyed by one-letter codes. Keys are the letters, not the constant
 * names: lookup("D") returns the FAXPRINT atom, while lookup("FAXPRINT") returns null.
 */
public class TrkcDocMediumAtom
        implements Atom {

    /**
     * Container for the document medium atoms.
     */
    private static final Map _atomMap = new SequencedHashMap();
    /**
     * Keep each letter unique. If two constants shared a letter, the later atom would replace the
     * earlier one in the map.
     */
    public static final String FAX = "F";
    public static final String EMAIL = "E";
    public static final String BOTH = "B";
    public static final String PRINT = "P";
    public static final String FAXPRINT = "D";
    public static final String ALL = "A";
    public static final String EMAILPRINT = "C";

    static {
        // This block must stay below the _atomMap declaration. Static initializers run in text
        // order, and the constructor writes into the map.
        new TrkcDocMediumAtom(FAX,
                0,
                "atom.TrkcDocMediumAtom.FAX.description",
                "atom.TrkcDocMediumAtom.FAX.code",
                "");

        new TrkcDocMediumAtom(EMAIL,
                0,
                "atom.TrkcDocMediumAtom.EMAIL.description",
                "atom.TrkcDocMediumAtom.EMAIL.code",
                "");

        new TrkcDocMediumAtom(BOTH,
                0,
                "atom.TrkcDocMediumAtom.BOTH.description",
                "atom.TrkcDocMediumAtom.BOTH.code",
                "");

        new TrkcDocMediumAtom(PRINT,
                0,
                "atom.TrkcDocMediumAtom.PRINT.description",
                "atom.TrkcDocMediumAtom.PRINT.code",
                "");

        new TrkcDocMediumAtom(FAXPRINT,
                0,
                "atom.TrkcDocMediumAtom.FAXPRINT.description",
                "atom.TrkcDocMediumAtom.FAXPRINT.code",
                "");

        new TrkcDocMediumAtom(ALL,
                0,
                "atom.TrkcDocMediumAtom.ALL.description",
                "atom.TrkcDocMediumAtom.ALL.code",
                "");

        new TrkcDocMediumAtom(EMAILPRINT,
                0,
                "atom.TrkcDocMediumAtom.EMAILPRINT.description",
                "atom.TrkcDocMediumAtom.EMAILPRINT.code",
                "");
    }

    /**
     * Check whether the given string is a valid id for this atom.
     *
     * @param inAtomKey - the key
     * @return true if the string represents one of the atoms
     */
    public static boolean isValidId(final String inAtomKey) {
        // Expects the letter code, for example "F", compared exactly and case-sensitively.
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
    public static TrkcDocMediumAtom lookup(final String inAtomKey) {
        return (TrkcDocMediumAtom) _atomMap.get(inAtomKey);
    }

    /**
     * Returns a list of all the atoms.
     *
     * @return - list of TrkcDocMediumAtom
     */
    public static Collection getList() {
        // A view of the registry in creation order, not a copy. SequencedHashMap keeps insertion
        // order.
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
        return null;
    }

    /**
     * Returns the predefined id for this atoms.
     *
     * @return the id
     */
    public String toString() {
        // Shows the letter, not the constant name, so FAX prints as "atom:F".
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
    protected TrkcDocMediumAtom(final String inKey, final int inPersistValue, final String inDescriptionResKey, final String inCodeResKey, final String inColor) {
        super();
        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        // The atom is registered only after all its fields are set.
        _atomMap.put(inKey, this);
    }
    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;
}
