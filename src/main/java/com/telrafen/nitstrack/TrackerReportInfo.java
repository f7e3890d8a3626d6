/*
 * Plain holder for one report entry: who it is for, its id, title and description, each read and
 * written through a getter and setter pair. Every field starts as an empty string, so a getter
 * returns null only after a setter was given null.
 */
package com.telrafen.nitstrack;

/**
 * One report offered by TAWScreenReportList.
 */
public class TrackerReportInfo {
	private String reportFor = "";
	private String reportId = "";
	private String reportTitle = "";
	private String reportDescription = "";

	public String getReportFor() {
		return reportFor;
	}

	public void setReportFor(String reportFor) {
		this.reportFor = reportFor;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}
}
