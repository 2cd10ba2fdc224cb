/*
 * Resolves field names and positions within a service's schema set, which is first loaded from
 * SchemaCache by service name. Quote field ids are named through the app's quote field table, and
 * code field ids through the current trade field schema. Both keep the part of the field's id
 * after the last dot and look it up in the model's value list. copySchemaFrom lets one helper
 * absorb another helper's models.
 */
package com.garnebex.djcoretrade.dataagent.base2;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldDefinition;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcoretrade.cache.SchemaCache;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSchemaHelper {
    private static final Logger logger = LoggerFactory.getLogger(TradeSchemaHelper.class);

    protected SchemaSet mServiceSchema;

    public TradeSchemaHelper(String serviceName) {
        mServiceSchema = SchemaCache.getInstance().getSchema(serviceName, false);
    }

    public void setServiceSchema(SchemaSet schema) {
        this.mServiceSchema = schema;
    }

    public FieldTableLoader getQuoteFieldSchema() {
        return (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
    }

    public TradeFieldSchema getQuoteCodeSchema() {
        return TradeFieldSchemaManager.getInstance().getCurrentSchema();
    }

    public SchemaSet getServiceSchema() {
        return this.mServiceSchema;
    }

    /**
     * Returns an array parallel to indexes holding each field's position in the model values. An
     * entry is -1 when the field has no name or the model lacks it. The whole result is null when
     * there is no schema set or no model for serviceName.
     */
    public int[] mapFieldIndexes(String serviceName, int[] indexes) {
        if (mServiceSchema == null) {
            return null;
        }

        SchemaSet.ModelSchema schema = mServiceSchema.getByName(serviceName);
        if (serviceName == null || schema == null) {
            return null;
        }

        SchemaSet.FieldList values = schema.getValues();
        int[] result = new int[indexes.length];

        for (int i = 0; i < indexes.length; i++) {
            int idx = indexes[i];
            String field = getFieldName(serviceName, idx);
            int fieldIdx = -1;
            if (field != null) {
                fieldIdx = values.indexOf(field);
            }
            result[i] = fieldIdx;
        }
        return result;
    }

    /**
     * A field with a non-zero value FID is replaced by the field it points to, one hop only. The
     * name is the id's text after its last dot: an id of "a.b.price" yields "price". An id without
     * a dot gives null, as does a missing field.
     */
    public String getFieldName(String serviceName, int fid) {

        FieldTableLoader fieldSchema = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);

        FieldDefinition field = fieldSchema.getField(fid);
        if (field == null) {
            return null;
        }

        if (field.getValueFID() != 0) {
            field = fieldSchema.getField(field.getValueFID());

            if (field == null) {
                return null;
            }
        }

        String fid2 = field.getId();
        int idx = fid2.lastIndexOf(".");
        if (idx != -1) {
            return fid2.substring(idx + 1);
        } else {
            return null;
        }
    }

    /**
     * Same shape and null and -1 rules as mapFieldIndexes, but names come from getCodeFieldName.
     */
    public int[] mapCodeIndexes(String serviceName, int[] indexes) {
        if (mServiceSchema == null) {
            return null;
        }

        SchemaSet.ModelSchema schema = mServiceSchema.getByName(serviceName);
        if (serviceName == null || schema == null) {
            return null;
        }

        SchemaSet.FieldList values = schema.getValues();
        int[] result = new int[indexes.length];

        for (int i = 0; i < indexes.length; i++) {
            int idx = indexes[i];
            String field = getCodeFieldName(serviceName, idx);
            int fieldIdx = -1;
            if (field != null) {
                fieldIdx = values.indexOf(field);
            }
            result[i] = fieldIdx;
        }
        return result;
    }

    public String getCodeFieldName(String serviceName, int fid) {

        // Reads the current trade field schema rather than the quote field table, and follows no
        // value FID.
        com.garnebex.djcore.data.schema.field.FieldDefinition field = TradeFieldSchemaManager.getInstance().getCurrentSchema().getField(fid);
        if (field == null) {
            return null;
        }

        String fid2 = field.getStrId();
        int idx = fid2.lastIndexOf(".");
        if (idx != -1) {
            return fid2.substring(idx + 1);
        } else {
            return null;
        }
    }

    public int getFieldIndex(String serviceName, String fieldName) {
        // An unknown model gives -1, the same as a field missing from the model.
        // mServiceSchema must not be null here.
        int index = -1;
        SchemaSet.ModelSchema modelSchema = mServiceSchema.getByName(serviceName);
        if (modelSchema != null) {
            index = modelSchema.getValues().indexOf(fieldName);
        }

        return index;
    }

    /**
     * Like getFieldIndex, but searches the model's attributes rather than its values.
     */
    public int getDataIndex(String serviceName, String fieldName) {
        int index = -1;
        SchemaSet.ModelSchema modelSchema = mServiceSchema.getByName(serviceName);
        if (modelSchema != null) {
            index = modelSchema.getAttributes().indexOf(fieldName);
        }

        return index;
    }

    /**
     * Adds every model of the other helper into this helper's schema set, so both helpers must
     * already hold a schema set. What happens to a model already present is left to SchemaSet.add.
     */
    public void copySchemaFrom(TradeSchemaHelper tradeSchema) {
        List<SchemaSet.ModelSchema> models = tradeSchema.getServiceSchema().getAll();
        if (models != null) {
            for (SchemaSet.ModelSchema schema : models) {
                getServiceSchema().add(schema);
            }
        }
    }
}
