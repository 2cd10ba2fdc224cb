/*
 * Describes how a model is referenced: uri, parameters, schema, encryption and when attributes
 * update. The default constructor sets an empty uri and param, ACTIVESPOT updates and no init on
 * ref; the copy constructor shares the same SchemaSet object.
 */
package com.garnebex.djcore.f.d.model;

import com.garnebex.djcore.f.d.schema.SchemaSet;

public class ModelRef {
    public String uri;
    public String param;
    public UpdateMode attributeUpdateMode;
    public boolean encrypt;
    public SchemaSet schema;
    public boolean receiveRowCountAlways;
    public boolean bInitOnRef;

    public enum UpdateMode {
        /**
         * getValue gives 0, 1 or 2 in declaration order.
         */
        ANYSPOT (0),
        ALWAYS (1),
        ACTIVESPOT (2);
        protected int m_value;
        UpdateMode( int value) {
            this.m_value = value;
        }
        // value method
        public int getValue() {
            return m_value;
        }

    }
    public ModelRef(){
        bInitOnRef = false;
        uri = "";
        param = "";
        attributeUpdateMode = UpdateMode.ACTIVESPOT;
    }
    public ModelRef(ModelRef other){
        encrypt = other.encrypt;
        uri = other.uri;
        param = other.param;
        schema = other.schema;
        attributeUpdateMode = other.attributeUpdateMode;
        receiveRowCountAlways = other.receiveRowCountAlways;
        bInitOnRef = other.bInitOnRef;
    }


}
