/*
 * Marks a model as SOLO for the factory and toString; the base model keeps its single value row at
 * index 0.
 */
package com.garnebex.djcoretrade.model;

import com.garnebex.djcore.f.d.schema.ModelType;
import com.garnebex.djcore.f.d.schema.SchemaSet.ModelSchema;

public class SoloModel extends BaseModel {
	
	public SoloModel(int mid, ModelSchema schema) {
		super(mid, schema);
	}
	
	@Override
	public ModelType getType() { return ModelType.SOLO; } // override
	
}
