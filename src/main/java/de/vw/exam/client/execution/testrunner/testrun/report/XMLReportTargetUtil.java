/*
 * Finds a metadata category by name under a report node, creating and attaching it if absent, so
 * repeated calls with the same path reuse one category. The four accepted parent kinds each expose
 * their own category list, and both the lookup and the insert branch on the runtime type of the
 * parent.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.reportfile.model.reportfile.ExamResultDataType;
import de.vw.exam.client.report.reportfile.model.reportfile.MeasurementType;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataCategory;
import de.vw.exam.client.report.reportfile.model.reportfile.TestCaseType;

import java.util.List;

public class XMLReportTargetUtil {

	private XMLReportTargetUtil() {
		// Hide utility class constructor
	}
	
	/**
	 * Walking a path such as {"Env", "Host"} means calling this twice, feeding each returned
	 * category back in as the next parent.
	 */
	public static MetaDataCategory getOrCreateMetadata(String category, Object parent) {
		MetaDataCategory cat = null;
		// Stays null when the parent is none of the four known types, which skips the search
		// below.
		List<MetaDataCategory> ctgrs = null;
		if(parent instanceof MetaDataCategory) {
			ctgrs = ((MetaDataCategory)parent).getMetaData();
		} else if(parent instanceof ExamResultDataType) {
			ctgrs = ((ExamResultDataType)parent).getMetaData();
		} else if(parent instanceof TestCaseType) {
			ctgrs = ((TestCaseType)parent).getMetaData();
		} else if(parent instanceof MeasurementType) {
			ctgrs = ((MeasurementType)parent).getMetadata();
		}
		
		if(ctgrs!=null) {
			for(MetaDataCategory ctgr : ctgrs) {
				// The first category whose name matches wins, so a duplicate name further down the
				// list is never returned.
				if(ctgr.getCategory().equals(category)) {
					cat = ctgr;
					break;
				}
			}
		}

		// For a parent of any other type, the new category is returned without being attached to
		// anything.
		if(cat==null) {
			cat = new MetaDataCategory();
			cat.setCategory(category);
			if(parent instanceof MetaDataCategory) {
				((MetaDataCategory)parent).getMetaData().add(cat);
			} else if(parent instanceof ExamResultDataType) {
				((ExamResultDataType)parent).getMetaData().add(cat);
			} else if(parent instanceof TestCaseType) {
				((TestCaseType)parent).getMetaData().add(cat);
			} else if(parent instanceof MeasurementType) {
				((MeasurementType)parent).getMetadata().add(cat);
			}
		}
		
		return cat;
	}
	
}
