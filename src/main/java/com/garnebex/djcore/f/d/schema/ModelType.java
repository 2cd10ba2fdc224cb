/*
 * Names the two model kinds. fromName accepts the long or the short name in any case, so g or Grid
 * give GRID, and it throws IllegalArgumentException for anything else, null included. toString
 * returns the long name.
 */
package com.garnebex.djcore.f.d.schema;

// Model type
public enum ModelType {
    SOLO("Solo", "S"),
    GRID("Grid", "G");

    protected String m_name;
    protected String m_shortName;

    ModelType(String name, String shortName) {
        m_name = name;
        m_shortName = shortName;
    }

    public static ModelType fromName(String name) {
        for (ModelType item : ModelType.values()) {
            if (item.m_name.equalsIgnoreCase(name) || item.m_shortName.equalsIgnoreCase(name)) {
                return item;
            }
        }

        throw new IllegalArgumentException(String.format("Invalid model type:%s", name));
    }

    @Override
    public String toString() {
        return m_name;
    }
}
