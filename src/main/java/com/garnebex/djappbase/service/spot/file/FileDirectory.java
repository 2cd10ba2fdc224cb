/*
 * Holds the file list delivered by a spot data stream. It keeps one FileEntry per row index and a
 * map from file ID to entry for lookup. updateEntries resizes the list to the reported row count,
 * parses only the rows listed as updated, then rebuilds the map from every non-null entry.
 */
package com.garnebex.djappbase.service.spot.file;

import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcoretrade.spotlistener.SpotDataRows;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileDirectory {
	private static final Logger logger = LoggerFactory.getLogger(SpotFileService.class);

	protected ResizableArrayList<FileEntry> 	m_entryList = new ResizableArrayList<FileEntry>();
	protected HashMap<String, FileEntry> 		m_entryMap = new HashMap<String, FileEntry>();
	
	public boolean updateEntries(SpotDataRows model, SpotDataUpdateStatus status){
		// Resizes to rowCount with null as the fill value. Rows missing from updateRowIndices keep
		// their earlier entry; for example, with 5 rows and indices {1,3} updated, only slots 1
		// and 3 are replaced.
		m_entryList.setSize(status.rowCount, null);
		IDataRow row;
		for(int rowIndex : status.updateRowIndices){
			row = model.getRow(rowIndex);
			FileEntry entry = new FileEntry();
			try{
				// A row with too few fields leaves its slot unchanged, and a parse exception is
				// logged before the loop moves on.
				if(entry.parse(row)){
					m_entryList.set(rowIndex, entry);
				}
			}catch(Exception e){
				logger.error("parse file entry spot error={}", e);
			}
		}//for
		rebuildEntryMap();
		return true;
	}
	
	private void rebuildEntryMap(){
		m_entryMap.clear();
		for(FileEntry entry : m_entryList){
			// If two entries share a file ID, the one at the higher index wins.
			if(entry != null && entry.fileID != null) m_entryMap.put(entry.fileID, entry); 
		}
	}
	
	public FileEntry getEntry(String fileID){
		return m_entryMap.get(fileID);
	}
	
	public static class FileEntry {
		private static final int POS_FILEID				= 1;
		private static final int POS_LASTMODIFIED		= 2;
		private static final int POS_MIMETYPE			= 3;
		private static final int POS_STATUS				= 4;
		private static final int POS_FILESIZE			= 5;
		private static final int POS_DISPLAY_TYPE		= 6;
		private static final int FIELD_MAX				= 7;
		
		private static final String LASTMODIFIED_FMT = "yyyyMMdd-HHmmss";
		
		public String		fileID;
		public Date			lastModified;
		public String		mimeType;
		public long			fileSize;
		public boolean		isReady;
		public boolean		isAlwaysShow;
		
		/**
		 * Needs at least FIELD_MAX (7) fields, and position 0 is not read. A status or
		 * display-type value of 0 sets isReady or isAlwaysShow. lastModified becomes null when its
		 * text does not match yyyyMMdd-HHmmss.
		 */
		public boolean parse(IDataRow row){
			int count = row.getCount();
			if(count < FIELD_MAX) return false;
			fileID = (String)row.atPos(POS_FILEID);
			lastModified = DateUtils.parseOrDefault((String)row.atPos(POS_LASTMODIFIED), LASTMODIFIED_FMT, null); 
			mimeType = (String)row.atPos(POS_MIMETYPE);
			isReady = (Integer)row.atPos(POS_STATUS) == 0;
			fileSize = ((Number)row.atPos(POS_FILESIZE)).longValue();
			isAlwaysShow = (Integer)row.atPos(POS_DISPLAY_TYPE) == 0;
			return true;
		}
		
	}//FileEntry
	
}//FileDirectory
