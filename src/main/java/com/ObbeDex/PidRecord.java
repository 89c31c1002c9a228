/*
 * Plain holder for one row of the pids table (row id, timestamp string, PID code and value),
 * filled by PidDatabase; toString gives only the PID code, such as "12".
 */
package com.ObbeDex;

public class PidRecord {
	private String date;
	private int pid;
	private float value;
	private long rowId;
	public void setRowId(long rowId) {
		this.rowId = rowId;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getDate() {
		return date;
	}
	public long getRowId() {
		return rowId;
	}
	public float getValue() {
		return value;
	}
	  @Override
	  public String toString() {
	    return Integer.toString(pid);
	  }
}
