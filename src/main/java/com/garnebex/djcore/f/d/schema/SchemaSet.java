package com.garnebex.djcore.f.d.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pkts.SchemaUpdatePacket;

/**
 * Schema set
 */
public class SchemaSet {
    private HashMap<String, Integer> mMapName2ID;
    private HashMap<Integer, ModelSchema> mMapID2Schema;


    public SchemaSet() {
        mMapName2ID = new HashMap<>();
        mMapID2Schema = new HashMap<>();
    }

    public int size() {
        return mMapID2Schema.size();
    }

    public Set<Integer> getIds() {
        return mMapID2Schema.keySet();
    }

    public ModelSchema get(int mid) {
        return mMapID2Schema.get(mid);
    }

    public ModelSchema getByName(String name) {
        // Name lookup ignores case; an unknown name gives a null id, and the result is null.
        return mMapID2Schema.get(mMapName2ID.get(name.toLowerCase()));
    }

    /**
     * A second schema with the same id or name replaces the earlier entry, but an old name entry
     * for a replaced id stays.
     */
    public void add(ModelSchema schema) {
        mMapID2Schema.put(schema.getId(), schema);
        mMapName2ID.put(schema.getName().toLowerCase(), schema.getId());
    }

    /**
     * The map is created in the constructor, so this returns a new list, never null.
     */
    public List<ModelSchema> getAll() {
        if(mMapID2Schema != null) {
            return new ArrayList<ModelSchema>(mMapID2Schema.values());
        }
        return null;
    }

    /**
     * Schema parser
     */
    public static class SchemaParser {
        private static final String TAG_MODELS = "models";
        private static final String TAG_TYPE = "type";
        private static final String TAG_ATTR = "attr";
        private static final String TAG_VALUE = "value";
        private static final String TAG_MID = "mid";
        private static final String TAG_NAME = "name";

        /********************************************
         * Parse list of schemas from JSON string.
         * @param schemaString  JSON string
         * @return Schema set
         * @throws Exception
         */
        public SchemaSet parse(String schemaString) throws Exception {
            JSONObject jroot = new JSONObject(schemaString);
            JSONArray models = jroot.getJSONArray(TAG_MODELS);
            SchemaSet schemaSet = new SchemaSet();

            for (int i = 0; i < models.length(); i++) {
                JSONObject jModel = models.getJSONObject(i);
                schemaSet.add(parseSchema(jModel));
            }

            return schemaSet;
        }

        /**
         * Parse schema header
         * @param jModel model definition JSON object
         * @return Model schema
         * @throws Exception
         */
        private ModelSchema parseSchema(final JSONObject jModel) throws Exception {
            String name = jModel.getString(TAG_NAME);
            int mid = jModel.getInt(TAG_MID);
            String strType = jModel.getString(TAG_TYPE);
            // An unknown model type throws, while an unknown field type becomes Unknown.
            ModelType type = ModelType.fromName(strType);
            JSONArray attr;
            JSONArray value;
            FieldList attrList;
            FieldList valueList;

            // attr and value are optional and give an empty FieldList when absent.
            if (jModel.has(TAG_ATTR)) {
                attr = jModel.getJSONArray(TAG_ATTR);
                attrList = parseFields(attr);
            } else {
                // Empty field list
                attrList = new FieldList();
            }

            if (jModel.has(TAG_VALUE)) {
                value = jModel.getJSONArray(TAG_VALUE);
                valueList = parseFields(value);
            } else {
                valueList = new FieldList();
            }

            ModelSchema schema = new ModelSchema(mid, name, type, attrList, valueList);

            return schema;
        }

        /**
         * Parse fields (attributes or values)
         * @param fields JSON array containing field definitions
         * @return Field list
         * @throws Exception
         */
        private FieldList parseFields(final JSONArray fields) throws Exception {
            FieldList fieldList = new FieldList();
            for (int i = 0; i < fields.length(); i++) {
                JSONObject jField = fields.getJSONObject(i);
                String name = jField.getString(TAG_NAME);
                String strType = jField.getString(TAG_TYPE);
                fieldList.add(name, FieldType.fromName(strType));
            }

            return fieldList;
        }

        /*******************************************************
         * Parse list of schemas from packet.
         * More than one schema in packet.
         * ---
         * Packet def:
         * m_modelSchemas = [{  m_mid: integer,
         *                      m_name: string,
         *                      m_type: string,
         *                      m_attr: string,
         *                      m_value: string, }]
         * ---
         * @param schemaPkts Schema packet instance
         * @return Schema set
         */
        public SchemaSet fromPacket(SchemaUpdatePacket schemaPkts) {
            SchemaSet schemaSet = new SchemaSet();
            for (int i = 0; i < schemaPkts.m_modelSchemas.size(); i++) {
                schemaSet.add(parseSchemaData(schemaPkts.m_modelSchemas.get(i)));
            }

            return schemaSet;
        }

        /**
         * Parse packet data to model schema
         * @param schemaData Schema packet
         * @return Schema
         */
        private ModelSchema parseSchemaData(SchemaUpdatePacket.SchemaData schemaData) {
            ModelSchema schema = new ModelSchema(schemaData.m_mid,
                                                 schemaData.m_name,
                                                 ModelType.fromName(schemaData.m_type),
                                                 parseFieldList(schemaData.m_attr),
                                                 parseFieldList(schemaData.m_value));
            return schema;
        }

        /**
         * Parse field list
         * @param fields String as "fieldName:type;fieldName:type" or null.
         * @return Field list
         */
        private FieldList parseFieldList(String fields) {
            FieldList fieldList = new FieldList();
            // Null or empty input gives an empty list; "a:integer;b:floats" gives two fields.
            if (fields != null && !fields.isEmpty()) {
                // fieldName:type;fieldName:type ...
                String[] fieldNameType = fields.split(";");
                for (String nameType : fieldNameType) {
                    String[] parts = nameType.split(":");
                    // Every pair must split into exactly two parts; "a" or "a:b:c" throws.
                    if (parts.length != 2) {
                        throw new IllegalArgumentException(String.format("Fail to parse schema field:[%s]", nameType));
                    }
                    String name = parts[0];
                    fieldList.add(name, FieldType.fromName(parts[1]));
                }
            }
            return fieldList;
        }
    }

    /**
     * Model schema
     */
    public static class ModelSchema {
        private int m_id;
        private String m_name;
        private ModelType m_type;
        private FieldList m_attr;
        private FieldList m_value;

        /**
         * Schema object.
         *
         * @param id   Model id
         * @param name Name as string
         */
        ModelSchema(int id, String name, ModelType type, FieldList attr, FieldList value) {
            m_id = id;
            m_name = name;
            m_type = type;
            m_attr = attr;
            m_value = value;
        }

        public int getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public ModelType getType() {
            return m_type;
        }

        public FieldList getAttributes() {
            return m_attr;
        }

        public FieldList getValues() {
            return m_value;
        }
    }

    private static class FieldEntry {
        public String name;
        public FieldType type;

        public FieldEntry(String name, FieldType type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Schema fields list - Field list.
     * {field type, name}
     */
    public static class FieldList {
        List<FieldEntry> mFields = new ArrayList<>();
        HashMap<String, Integer> mMapNameIndex = new HashMap<>();

        public FieldList() {
        }

        /**
         * Get count of fields.
         * @return Field count
         */
        public int size() {
            return mFields.size();
        }

        /**
         * Get index of field
         * @param name Field name
         * @return Index, -1 means field not found
         */
        public int indexOf(String name) {
            // Lookup ignores case, since names are stored lowercased.
            Integer index = mMapNameIndex.get(name.toLowerCase());
            if (index == null) {
                return -1;
            }
            return index;
        }

        /**
         * Get field name at index
         * @param index Field index
         * @return Name, null means invalid index
         */
        public String nameAt(int index) {
            if (index < 0 || index >= mFields.size()) {
                return null;
            }
            return mFields.get(index).name;
        }

        /**
         * Add field to list
         * @param name Field name
         * @param type Field type
         */
        void add(String name, FieldType type) {
            FieldEntry entry = new FieldEntry(name, type);
            int index = mFields.size();
            // The index is the position before adding; a repeated name in any case points the map
            // at the newest entry, while both entries stay in the list.
            mFields.add(entry);
            mMapNameIndex.put(entry.name.toLowerCase(), index);
        }

    }
}
