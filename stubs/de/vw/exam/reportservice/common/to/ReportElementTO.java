package de.vw.exam.reportservice.common.to;

/**
 * Stand-in for the report service's transfer object of an element of its report tree (see
 * ExamReportService); the projects are the only elements the test runner asks for.
 */
public class ReportElementTO {
}
