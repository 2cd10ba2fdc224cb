/*
 * Maps schema type names such as integer or strings to constants. fromName looks a name up
 * case-insensitively in a map built once from every constant except Unknown, and gives Unknown for
 * any name that is not found; so Strings gives StringArray, and an empty or unlisted name gives
 * Unknown.
 */
package com.garnebex.djcore.f.d.schema;

import java.util.HashMap;

/**
 * Type definition
 */

public enum FieldType {
    Unknown(""),
    Integer("integer"),
    Float("float"),
    Double("double"),
    String("string"),
    Boolean("boolean"),
    ByteArray("bytes"),
    IntegerArray("integers"),
    FloatArray("floats"),
    DoubleArray("doubles"),
    StringArray("strings"),
    BooleanArray("booleans");

    /**
     * Declared after the constants, so TypeMap can call values() on a fully built enum.
     */
    private static TypeMap _instanceMap = new TypeMap();
    private String m_typeName;

    FieldType(String typeName) {
        m_typeName = typeName;
    }

    public String getTypeName() {
        return m_typeName;
    }

    public static FieldType fromName(String typeName) {
        return _instanceMap.find(typeName);
    }

    private static class TypeMap {
        HashMap<String, FieldType> m_map = new HashMap<>();

        public TypeMap() {
            for (FieldType type : FieldType.values()) {
                if (type == FieldType.Unknown) {
                    continue;
                }
                m_map.put(type.getTypeName().toLowerCase(), type);
            }
        }

        public FieldType find(String typeName) {
            // A null name throws NullPointerException here.
            FieldType type = m_map.get(typeName.toLowerCase());
            return (type == null) ? FieldType.Unknown : type;
        }
    }
}
