/*
 * Keeps the latest values of one model, an attribute row plus a list of value rows, and applies
 * incoming solo and grid packets to them according to the model's field schema. A static factory
 * picks the solo or grid subclass by model type. Each apply method checks that a schema is set,
 * updates the attribute row, updates or resizes the value rows, marks that data has arrived, and
 * returns a status with the row count and the changed row indices. Partial packets write only the
 * listed fields whose index is below the schema size, full packets must carry at least as many
 * fields as the schema, and simple packets fit only a schema of at most one field. setSchema drops
 * all stored rows, so the next updates rebuild them, and any exception during an apply is logged
 * and gives a null result.
 */
package com.garnebex.djcoretrade.model;

import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.f.d.schema.ModelType;
import com.garnebex.djcore.f.d.schema.SchemaSet.FieldList;
import com.garnebex.djcore.f.d.schema.SchemaSet.ModelSchema;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.struct.FullAttr;
import pkt.field.values.struct.FullRow;
import pkt.field.values.struct.FullSolo;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.IRow;
import pkt.field.values.struct.ISolo;
import pkt.field.values.struct.PartialAttr;
import pkt.field.values.struct.PartialRow;
import pkt.field.values.struct.PartialSolo;
import pkt.field.values.struct.SimpleAttr;
import pkt.field.values.struct.SimpleRow;
import pkt.field.values.struct.SimpleSolo;

import pkts.GridDataPacket;
import pkts.GridSpotUpdatePacket;
import pkts.SoloSpotUpdatePacket;

/**
 * SoloModel and GridModel inherits from this.
 * @see SoloModel
 * @see GridModel
 */
public abstract class BaseModel implements SpotDataRows {
	private static final Logger logger = LoggerFactory.getLogger(BaseModel.class);
	
	// ------------------------------------------------------------
	private static final int[] _INDICES_ONE_ROW_ = new int[1];
	/**
	 * Shared empty result for updates that change no value row; the one-element array above holds
	 * only index 0, the single row of a solo model.
	 */
	private static final int[] _INDICES_ZERO_ROW_ = new int[0];
	
	// ------------------------------------------------------------
	// Each model has one attribute row
	private ModelRow m_attr;
	
	// Set once an update has been applied.
	private AtomicBoolean m_hasData;
	
	// Index is defined by model packet's m_ndx.
	// Each Row is defined by spot packet (Solo or Grid).
	private ArrayList<ModelRow> m_values;
	
	// Model id.
	private int m_modelID;	
	
	// Field layout of this model.
	private ModelSchema m_schema; 
	
	// ------------------------------------------------------------
	public static BaseModel create(int mid, ModelType mtype, ModelSchema schema) {
		// Only SOLO and GRID are accepted; any other type, including null, falls through to the
		// IllegalArgumentException.
		if (mtype == ModelType.SOLO)
			return new SoloModel(mid, schema);
		if (mtype == ModelType.GRID)
			return new GridModel(mid, schema);
		throw new IllegalArgumentException(String.format("modelType is incorrect:[%s]", mtype));
	}
	
	/**
	 * Starts with no attribute row, no value rows and no data; the schema may be null, in which
	 * case every apply method returns null until setSchema supplies one.
	 */
	BaseModel(int mid, ModelSchema schema) {
		m_hasData = new AtomicBoolean(false);
		m_values = new ArrayList<ModelRow>();
		m_modelID = mid;
		m_schema = schema;
	}	
	
	public abstract ModelType getType();
	
	public int getModelID() { return m_modelID; }
	
	@Override
	public String toString() {
		// Used as the model label in the error logs of the apply methods.
		return String.format("<Model mid=[%d] type=[%s]>", m_modelID, getType());
	}
	
	//
	// SpotDataRows implementation.
	//
	@Override
	public IDataRow getFirstRow() {
		// Null until the first attribute update succeeds in creating the row, and null again after
		// setSchema.
		return m_attr;
	}
	
	@Override
	public int getRowCount() {
		// For a grid this is the total from the last grid packet; for a solo model it is 0 or 1.
		return m_values.size();
	}
	
	@Override
	public IDataRow getRow(int index) {
		// An out-of-range index gives null rather than throwing; an in-range grid row can also be
		// null when resizeValues added the slot and no packet has filled it yet.
		if (index < 0 || index >= m_values.size())
			return null;
		return m_values.get(index);
	}
	
	// ------------------------------------------------------------	
	public void setSchema(ModelSchema schema) {
		// Stored rows must be dropped because their arrays were sized for the old schema; a wider
		// new schema would otherwise write past the end of those arrays.
		try {
		
			m_schema = schema;
			m_attr = null;
			m_values.clear();
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Model={} Exception={}", this, e);
		}
	}
	
	// ------------------------------------------------------------	
	public SpotDataUpdateStatus applyGridSpotUpdate(GridSpotUpdatePacket pkt) {
		try {
			// A missing schema gives null rather than an empty status, so callers must handle a
			// null result.
			if (m_schema == null) {
				logger.error("receive onGridSpotUpdate() but I have no schema. mid={} !!", getModelID());
				return null;
			}
			
			SpotDataUpdateStatus upd = new SpotDataUpdateStatus();
			
			//
			// Update attribute row.
			//
			if (!pkt.m_omit_attr) {
				// Records false when the attribute schema is missing or a full or simple attribute
				// does not fit it.
				upd.updateAttribute = updateAttribute(pkt.m_attr);
			}			
			upd.rowCount = pkt.m_total;
			//
			// Update values.
			//
			if (pkt.m_omit_rows) {
				// Even with rows omitted, the list is resized to the packet total so getRowCount
				// matches; for example, a total of 5 over 3 stored rows adds two null rows, and no
				// index is reported as changed.
				upd.updateRowIndices = _INDICES_ZERO_ROW_;
				resizeValues(upd.rowCount);
			} else {
				upd.updateRowIndices = this.updateGridRows(pkt.m_total, pkt.m_rows);
			}
			
			// Set after every apply that gets this far, even one that changed no row.
			m_hasData.set(true);
			return upd;
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Model={} Exception={}", this, e);
			return null;
		}
	}
	
	public SpotDataUpdateStatus applySoloSpotUpdate(SoloSpotUpdatePacket pkt) {
		try {
			if (m_schema == null) {
				logger.debug("receive onSoloSpotUpdate() but I have no schema. mid={} !!", getModelID());
				return null;
			}
			
			SpotDataUpdateStatus upd = new SpotDataUpdateStatus();
			
			//
			// Update attribute row.
			//
			if (!pkt.m_omit_attr) {
				upd.updateAttribute = updateAttribute(pkt.m_attr);
			}
			// A solo update always reports one row, even when no value row has been written yet.
			upd.rowCount = 1;
			//
			// Update values.
			//
			if (pkt.m_omit_value) {
				upd.updateRowIndices = _INDICES_ZERO_ROW_;
			} else {
				upd.updateRowIndices = this.updateSolo(pkt.m_value);
			}
			
			m_hasData.set(true);
			return upd;
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Model={} Exception={}", this, e);
			return null;
		}
	}
	
	public SpotDataUpdateStatus applyGridData(GridDataPacket pkt) {
		try {
			if (m_schema == null) {
				logger.debug("receive onGridDataUpdate() but I have no schema. mid={} !!", getModelID());
				return null;
			}
			
			SpotDataUpdateStatus upd = new SpotDataUpdateStatus();
			// Grid data packets have no omit flags, so the attribute row and the value range are
			// always applied.
			upd.updateAttribute = this.updateAttribute(pkt.m_attr);
			upd.rowCount = pkt.m_total;
			// Start and end are passed through as an inclusive range of row indices.
			upd.updateRowIndices = this.updateGridDataRows(pkt.m_total, pkt.m_start, pkt.m_end, pkt.m_rows);			
			m_hasData.set(true);
			return upd;
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Model={} Exception={}", this, e);
			return null;
		}
	}
	
	//
	// Notes:
	// Accepts any attribute packet type.
	// Only fields within the model's attribute schema are stored.
	//
	private boolean updateAttribute(IAttr src) {
		FieldList schema_attr = m_schema.getAttributes();
		if (schema_attr == null) {
			logger.error("Missing attribute schema!!");
			return false;
		}
		int sizeof_schema_attr = schema_attr.size();
		// The attribute row is created lazily, sized to the attribute schema, and then reused by
		// later updates.
		if (m_attr == null) {
			m_attr = new ModelRow(sizeof_schema_attr);
		}
		
		if (src instanceof PartialAttr) {
			PartialAttr partial = (PartialAttr)src;
			// Keys at or beyond the schema size are ignored; for example, with a schema of 3 and
			// keys {1, 4}, only field 1 is stored.
			for (Integer k : partial.getKeys()) {
				if (k < sizeof_schema_attr)
					m_attr.setValue(k, partial.getValue(k));
			}
		} else if (src instanceof FullAttr) {
			FullAttr full = (FullAttr)src;
			// Extra fields are dropped: 5 fields against a schema of 3 copy indices 0 to 2. Fewer
			// fields than the schema write nothing and return false.
			if (full.size() < sizeof_schema_attr) {
				logger.error("Attribute schema mismatch");
				return false;
			}
			for (int i = 0; i < sizeof_schema_attr; i++) {
				m_attr.setValue(i, full.get(i));
			}
		} else if (src instanceof SimpleAttr) {
			SimpleAttr simple = (SimpleAttr)src;
			// A simple attribute fits only a schema of 0 or 1 fields; with 0 fields nothing is
			// stored, but the result is still true.
			if (sizeof_schema_attr > 1) {
				logger.error("Attribute schema mismatch");
				return false;
			} else if (sizeof_schema_attr == 1) {
				m_attr.setValue(0, simple.getValue());
			}
		} else {
			// An unsupported type is only logged, and the method still returns true.
			logger.error("Unsupported object in updateAttribute:{}", src.getClass());
		}
		
		return true;
	}
	
	/**
	 * Resizing to the packet total first makes every index below the total addressable; a row
	 * index at or beyond the total throws, and the calling apply method then returns null.
	 */
	private int[] updateGridRows(int rowCount, GridSpotUpdatePacket.Rows grid_rows) {
		FieldList rowFields = m_schema.getValues();
		if (rowFields == null) {
			logger.error("Missing value schema!!");
			return _INDICES_ZERO_ROW_;
		}
		
		resizeValues(rowCount);
		
		int sizeof_schema_values = rowFields.size();
		List<Integer> affectedRows = new ArrayList<Integer>();
		
		for (GridSpotUpdatePacket.RowData row : grid_rows) {
			// Slots added by resizeValues are null, so each row object is created on its first
			// write.
			ModelRow targetRow = m_values.get(row.m_ndx);
			if (targetRow == null) {
				targetRow = new ModelRow(sizeof_schema_values);
				m_values.set(row.m_ndx, targetRow);
			}
			
			if (row.m_value instanceof PartialRow) {
				PartialRow partial = (PartialRow)row.m_value;
				for (Integer k : partial.getKeys()) {
					if (k < sizeof_schema_values)
						targetRow.setValue(k, partial.getValue(k));
				}
			} else if (row.m_value instanceof FullRow) {
				FullRow full = (FullRow)row.m_value;
				if (full.size() < sizeof_schema_values) {
					logger.error("Value schema mismatch");
					// A mismatched row is skipped and not reported as changed, although its row
					// object may already have been created empty.
					continue;
				}
				for (int i = 0; i < sizeof_schema_values; i++) {
					targetRow.setValue(i, full.get(i));
				}
			} else if (row.m_value instanceof SimpleRow) {
				SimpleRow simple = (SimpleRow)row.m_value;
				if (sizeof_schema_values > 1) {
					logger.error("Value schema mismatch");
					continue;
				} else if (sizeof_schema_values == 1) {
					targetRow.setValue(0, simple.getValue());
				}
			} else {
				// An unsupported row type is only logged, yet its index is still reported as
				// changed.
				logger.error("Unsupported object in updateGridRows:{}", row.getClass());
			}
			
			affectedRows.add(row.m_ndx);
		}
		
		// Indices are returned in packet order, so an index that appears twice in one packet is
		// listed twice.
		return toIndexArray(affectedRows);
	}
	
	/**
	 * Rows s_bs to e_bs inclusive are paired with data_rows by offset; for example, start 10 and
	 * end 14 need 5 rows, and offset 0 goes to row 10.
	 */
	private int[] updateGridDataRows(int rowCount, int s_bs, int e_bs, GridDataPacket.Rows data_rows) {
		FieldList rowFields = m_schema.getValues();
		if (rowFields == null) {
			logger.error("Missing value schema!!");
			return _INDICES_ZERO_ROW_;
		}
		// The resize happens before the size checks, so even an empty or rejected packet changes
		// the row count.
		resizeValues(rowCount);
		
		int sizeof_schema_values = rowFields.size();
		List<Integer> affectedRows = new ArrayList<Integer>();
				
		if(data_rows.size() == 0){
			return _INDICES_ZERO_ROW_;
		}
		
		// If the range length and the number of rows differ, no row is written, to avoid
		// misaligned offsets.
		if((e_bs - s_bs + 1) != data_rows.size()){
			logger.error("updateGridGetDataRows Size Not Equal!!");
			return _INDICES_ZERO_ROW_;
		}
		

		for(int i = s_bs, offset = 0; i<= e_bs; i++, offset++) {

			IRow row = data_rows.get(offset);
			
			ModelRow targetRow = m_values.get(i);
			if (targetRow == null) {
				targetRow = new ModelRow(sizeof_schema_values);
				m_values.set(i, targetRow);
			}	
				if (row instanceof PartialRow) {

					PartialRow partial = (PartialRow)row;
					for (Integer k : partial.getKeys()) {
						if (k < sizeof_schema_values)
							targetRow.setValue(k, partial.getValue(k));
					}
				} 
				else if (row instanceof FullRow) {
					
					FullRow full = (FullRow)row;
					if (full.size() < sizeof_schema_values) {
						logger.error("Value schema mismatch");
						// As in the grid spot path, a mismatched row is skipped and its index is
						// not reported.
						continue;
					}
					for (int j = 0; j < sizeof_schema_values; j++) {
						targetRow.setValue(j, full.get(j));
					}
				} 
				else if (row instanceof SimpleRow) {

					SimpleRow simple = (SimpleRow)row;
					if (sizeof_schema_values > 1) {
						logger.error("Value schema mismatch");
						continue;
					}
					else if (sizeof_schema_values == 1) {
						targetRow.setValue(0, simple.getValue());
					}
				} 
				else {

					logger.error("Unsupported object in updateGridGetDataRows:{}", row.getClass());
				}	
				// Unsupported row types also reach here and are reported as changed.
				affectedRows.add(i);
		}
		return toIndexArray(affectedRows);
	}

	/**
	 * Writes into row 0, returning index 0 only when a value was written, and otherwise the empty
	 * array.
	 */
	private int[] updateSolo(ISolo row) {
		FieldList rowFields = m_schema.getValues();
		if (rowFields == null) {
			logger.error("Missing value schema!!");
			return _INDICES_ZERO_ROW_;
		}
		boolean rowChanged = false;		
		int sizeof_schema_values = rowFields.size();
		
		// A solo model always keeps its single display row.
		if (m_values.size() == 0) {
			m_values.add(new ModelRow(sizeof_schema_values));
		}
		ModelRow targetRow = m_values.get(0);
		// A null value leaves the row untouched and reports no change.
		if (row != null) {
			if (row instanceof PartialSolo) {
				PartialSolo partial = (PartialSolo)row;
				for (Integer k : partial.getKeys()) {
					if (k < sizeof_schema_values)
						targetRow.setValue(k, partial.getValue(k));
				}
				// A partial value counts as a change even when every key fell outside the schema.
				rowChanged = true;			
			} else if (row instanceof FullSolo) {
				FullSolo full = (FullSolo)row;
				if (full.size() < sizeof_schema_values) {
					logger.error("Value schema mismatch");
				} else {
					for (int i = 0; i < sizeof_schema_values; i++) {
						targetRow.setValue(i, full.get(i));
					}
					rowChanged = true;
				}
			} else if (row instanceof SimpleSolo) {
				SimpleSolo simple = (SimpleSolo)row;
				if (sizeof_schema_values > 1) {
					logger.error("Value schema mismatch");
				} else if (sizeof_schema_values == 1) {
					targetRow.setValue(0, simple.getValue());
					rowChanged = true;
				}
			} else {
				logger.error("Unsupported object in updateSolo:{}", row.getClass());
			}
		}
		return rowChanged ? _INDICES_ONE_ROW_ : _INDICES_ZERO_ROW_;
	}
	
	/**
	 * Increase new row count or decrease row count.
	 * @param rowCount target number of rows
	 */
	private void resizeValues(int rowCount) {
		// Shrinking removes rows from the end backwards so the remaining indices stay valid; for
		// example, size 4 to 2 removes index 3 and then index 2. Growing appends null slots.
		if (m_values.size() == rowCount) {
			return;
		}
		
		if (rowCount < m_values.size()) {
			for (int idx_row = m_values.size() - 1; idx_row >= rowCount; idx_row--) {
				m_values.remove(idx_row);
			}
		} else {
			// append
			int tail = rowCount - m_values.size();
			for (int i = 0; i < tail; i++) {
				m_values.add(null);
			}
		}
	}
	
	private int[] toIndexArray(List<Integer> updRows) {
		// Copies the list into a plain int array in the same order.
		int[] indices = new int[updRows.size()];
		for (int i = 0; i < updRows.size(); i++) {
			indices[i] = updRows.get(i);
		}
		return indices;
	}
	
}
