package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kony Fabric: a list of records, with an id.
 */
public class Dataset {
	private final String id;
	private final List<Record> records = new ArrayList<Record>();

	public Dataset(String id) {
		this.id = id;
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public List<Record> getRecords() {
		return records;
	}
}
