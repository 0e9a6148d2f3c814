/*
 * A stored customer whose pet details live in one delimited customFields string.
 * getCustomFieldsValues parses that string into a map keyed by descriptor id. Callers pass this
 * map to getPetType and then pass the resulting type to getPetSize, since the size is read from
 * the descriptor the type names. Unknown or unparsable ids give null at each step.
 */
package com.velmeren.DB.Models;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

import java.util.HashMap;
import java.util.Map;

@Table(name = "DBCustomer", id = "_id")
public class DBCustomer extends SyncableEntity {
    /**
     * The custom-field descriptor that holds the pet type id.
     */
    public static final int PET_TYPE_DESCRIPTOR = 372;

    /**
     * A type with sizes names the custom-field descriptor that holds the pet's size id.
     */
    public enum PetType {
        Dog(1, "Dog", 373),
        Cat(2, "Cat", 374),
        /**
         * Other has no size descriptor, so hasSize is false and getPetSize returns null for it.
         */
        Other(3, "Other", null);

        public final int id;
        private final String title;
        private final Integer sizeDescriptor;

        PetType(int id, String title, Integer sizeDescriptor) {
            this.id = id;
            this.title = title;
            this.sizeDescriptor = sizeDescriptor;
        }

        public boolean hasSize() {
            return sizeDescriptor != null;
        }

        public Integer getSizeDescriptor() {
            return sizeDescriptor;
        }

        /**
         * Unlike the other fromId methods here, an unknown or null id gives null.
         */
        public static PetType fromId(Integer id) {
            for (PetType type : values()) {
                if (id != null && type.id == id) {
                    return type;
                }
            }
            return null;
        }

        @Override
        @NonNull
        public String toString() {
            return title;
        }
    }

    public enum PetSize {
        Small(1, "Small", "S"),
        Medium(2, "Medium", "M"),
        Large(3, "Large", "L"),
        ExtraLarge(4, "Extra large", "XL");

        public final int id;
        private final String title;
        private final String shortTitle;

        PetSize(int id, String title, String shortTitle) {
            this.id = id;
            this.title = title;
            this.shortTitle = shortTitle;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        /**
         * An unknown or null id gives null.
         */
        public static PetSize fromId(Integer id) {
            for (PetSize size : values()) {
                if (id != null && size.id == id) {
                    return size;
                }
            }
            return null;
        }

        @Override
        @NonNull
        public String toString() {
            return title;
        }
    }

    @Column
    public String firstName;

    @Column
    public String lastName;

    @Column
    public Integer companyId;

    @Column
    public String qrCode;

    /**
     * Custom-field values as "descriptorId:value" segments joined by "|", e.g. "372:1|373:2".
     */
    @Column
    public String customFields;

    public String getFullName() {
        // A missing part becomes empty and trim drops the leftover space, so only lastName "Smith"
        // gives "Smith" and neither name gives "".
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    public Map<Integer, String> getCustomFieldsValues() {
        Map<Integer, String> values = new HashMap<>();
        if (TextUtils.isEmpty(customFields)) {
            return values;
        }
        // The pipe is escaped because split takes a regular expression.
        for (String segment : customFields.split("\\|")) {
            int separator = segment.indexOf(':');
            // A segment with no colon, or one starting with a colon, is skipped.
            if (separator > 0) {
                try {
                    // The value is everything after the first colon and may itself contain colons,
                    // and a repeated descriptor keeps its last value. For example
                    // "372:1|373:2|x:5|:3" gives {372="1", 373="2"}.
                    values.put(Integer.parseInt(segment.substring(0, separator)), segment.substring(separator + 1));
                } catch (NumberFormatException e) {
                    // Not a descriptor id: skipped.
                }
            }
        }
        return values;
    }

    public PetType getPetType(Map<Integer, String> customFieldsValues) {
        // For example a value of " 1 " under descriptor 372 is trimmed and gives Dog.
        return PetType.fromId(parseId(customFieldsValues.get(PET_TYPE_DESCRIPTOR)));
    }

    public PetSize getPetSize(PetType petType, Map<Integer, String> customFieldsValues) {
        if (petType == null || !petType.hasSize()) {
            return null;
        }
        // For example a Cat reads descriptor 374, and a value of "4" there gives ExtraLarge.
        return PetSize.fromId(parseId(customFieldsValues.get(petType.getSizeDescriptor())));
    }

    private static Integer parseId(String value) {
        try {
            // A missing or non-numeric value gives null, not an exception.
            return value != null ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
