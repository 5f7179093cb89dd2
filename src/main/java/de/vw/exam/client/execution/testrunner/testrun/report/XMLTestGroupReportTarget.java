/*
 * Builds one test group entry of an XML report and hands out child targets for nested groups and
 * test cases. Each child is appended to this group's children list and wrapped in a new target
 * sharing the same report target and path. closeGroup derives the group valuation from the
 * valuations already stored in its direct children, so children are expected to be closed first.
 * repeatGroup replaces the group written to with a fresh sibling under the same parent.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.reportfile.model.GrpTypeEx;
import de.vw.exam.client.report.reportfile.model.TestCaseTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.GrpType;
import de.vw.exam.client.report.reportfile.model.reportfile.ResultType;
import de.vw.exam.client.report.reportfile.model.reportfile.TestCaseType;

import java.util.Date;
import java.util.List;

public class XMLTestGroupReportTarget extends AbstractTestGroupReportTarget {

	/**
	 * Not final because repeatGroup swaps it for the new sibling group.
	 */
	private GrpTypeEx reportGroupXML;
	/**
	 * Running group valuation as an enum name, reset in initGroup and raised in closeGroup.
	 */
	private String valuation;
	
	public XMLTestGroupReportTarget(XMLReportTarget reportTarget, String reportPath, GrpTypeEx group) {
		super(reportTarget, reportPath);
		this.reportGroupXML = group;
	}

////////// ITestGroupReportTarget implementation
	
	@Override
	public void initGroup(String name, String id, String description, Date startTime) {
		this.valuation = ValuationEnum.INFO.name();
		reportGroupXML.setDescription(description);
		reportGroupXML.setId(id);
		reportGroupXML.setName(name);
		// A placeholder until closeGroup writes the real duration.
		reportGroupXML.setExecutionTime("--:--:--:--");
		reportGroupXML.setValuation(ValuationEnum.INFO.name());
		reportGroupXML.setInitialValuation(ValuationEnum.INFO.name());
		reportGroupXML.setTime(startTime);
	}
	
	@Override
	public void closeGroup(String duration) {
		// Reads each child's stored valuation, so a child group not yet closed still counts with
		// the INFO set in its initGroup.
		setValuation();
		reportGroupXML.setExecutionTime(duration);
		reportGroupXML.setValuation(valuation);
		reportGroupXML.setInitialValuation(valuation);
	}
	
	@Override
	public ITestGroupReportTarget addGroup() {
		GrpTypeEx testGroup = new GrpTypeEx();
		testGroup.setParent(reportGroupXML);
		reportGroupXML.getGrpOrTestCaseOrTestCaseStub().add(testGroup);
		
		// The child target shares this target's report target and path but writes to its own new
		// group.
		return new XMLTestGroupReportTarget((XMLReportTarget)reportTarget, reportPath, testGroup);
	}
	
	@Override
	public ITestCaseReportTarget addTest() {
		TestCaseTypeEx testCase = new TestCaseTypeEx();
		testCase.setParent(reportGroupXML);
		// The type is the simple class name, so "Test" here and "AdminTest" in addAdminTest.
		testCase.setType(Test.class.getSimpleName());
		reportGroupXML.getGrpOrTestCaseOrTestCaseStub().add(testCase);
		return new XMLTestCaseReportTarget((XMLReportTarget)reportTarget, reportPath, testCase);
	}
	
	@Override
	public ITestCaseReportTarget addAdminTest() {
		TestCaseTypeEx testCase = new TestCaseTypeEx();
		testCase.setParent(reportGroupXML);
		testCase.setType(AdminTest.class.getSimpleName());
		reportGroupXML.getGrpOrTestCaseOrTestCaseStub().add(testCase);
		return new XMLTestCaseReportTarget((XMLReportTarget)reportTarget, reportPath, testCase);
	}
	
	/**
	 * Returns this target and changes the group, which is written to.
	 */
	@Override
	public ITestGroupReportTarget repeatGroup() {
		GrpTypeEx testGroup = new GrpTypeEx();
		Object parent = reportGroupXML.getParent();
		testGroup.setParent(parent);
		// A group has either a group or, at top level, a result node as parent, and the new
		// sibling goes into that parent's list.
		if(parent instanceof GrpType)
			((GrpType)parent).getGrpOrTestCaseOrTestCaseStub().add(testGroup);
		else
			((ResultType)parent).getGrp().add(testGroup);
		// The valuation field is not reset here; initGroup sets it back to INFO.
		reportGroupXML = testGroup;
		return this;
	}
	
	
////////// Other methods

	private void setValuation() {
		List<Object> items = reportGroupXML.getGrpOrTestCaseOrTestCaseStub(); 

		for(Object item : items) {
			// Children that are neither test cases nor groups count as INFO and leave the
			// valuation unchanged.
			String val = ValuationEnum.INFO.name();
			if (item instanceof TestCaseType) {
				val = ((TestCaseType)item).getValuation();
			} else if (item instanceof GrpType){
				val = ((GrpType)item).getValuation();
			}
			updateValuation(val);
		}
		
	}
	
	private void updateValuation(String val) {
		// Precedence is ERROR over FAIL over OPEN over PASS, so the current value PASS with a
		// child FAIL gives FAIL; the match is case-sensitive, and an unknown string leaves the
		// value as it was.
		if (valuation.equals(ValuationEnum.ERROR.name()) || val.equals(ValuationEnum.ERROR.name())) {
			valuation = ValuationEnum.ERROR.name();
		} else if (valuation.equals(ValuationEnum.FAIL.name()) || val.equals(ValuationEnum.FAIL.name())) {
			valuation = ValuationEnum.FAIL.name();
		} else if (valuation.equals(ValuationEnum.OPEN.name()) || val.equals(ValuationEnum.OPEN.name())) {
			valuation = ValuationEnum.OPEN.name();
		} else if (valuation.equals(ValuationEnum.PASS.name()) || val.equals(ValuationEnum.PASS.name())) {
			valuation = ValuationEnum.PASS.name();
		}
	}
	
	@Override
	public String getTargetDescription() {
		// The description comes from the shared report target, so every group target of one report
		// returns the same text.
		return reportTarget.getTargetDescription();
	}
	
}
