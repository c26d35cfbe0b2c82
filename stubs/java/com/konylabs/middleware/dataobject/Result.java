package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kony Fabric: the backend's response to an operation:
 * params, records and datasets.
 */
public class Result extends Record {
	private final List<Record> records = new ArrayList<Record>();
	private final List<Dataset> datasets = new ArrayList<Dataset>();

	public Result() {
		super(null);
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public Record getRecordById(String id) {
		for (Record record : records) {
			if (record.getId().equals(id))
				return record;
		}
		return null;
	}

	public List<Dataset> getAllDatasets() {
		return datasets;
	}

	/**
	 * The param of that name in the result, else in its records, else in its datasets' records.
	 */
	public Param findParam(String name) {
		List<Record> all = new ArrayList<Record>();
		all.add(this);
		all.addAll(records);
		for (Dataset dataset : datasets)
			all.addAll(dataset.getRecords());
		for (Record record : all) {
			if (record.getParamByName(name) != null)
				return record.getParamByName(name);
		}
		return null;
	}
}
