/*
 * Holds the stored time spans of the analysis sequences that are being rerun. The spans are built
 * from a test's subtests and the set of rerun uuids. The case target uses isPart to decide which
 * stored entries to delete. It uses getNext to assign spans, in stored order, to the sequences
 * arriving in the rerun.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.shared.common.util.TimeSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AnalysisSequences {

	/**
	 * Ordered as found in the subtest collection; getNext consumes it from the front.
	 */
	private List<TimeSpan> analysisSequences;
	
	public AnalysisSequences(Collection<Subtest> subtests, Set<String> rerunSeqUuids) {
		this.initAnalysisTimespans(subtests, rerunSeqUuids);
	}

	/**
	 * Given Begin(u1) at 10:00, other subtests, then End(u1) at 10:05 with u1 being rerun, this
	 * adds the span 10:00–10:05. Begin and End are matched only by being rerun sequences, not by
	 * the same uuid. A second Begin while one is open is ignored.
	 */
	private void initAnalysisTimespans(Collection<Subtest> subtests, Set<String> rerunSeqUuids) {
		analysisSequences = new ArrayList<>();
		Date startAnalysis = null;
		for(Subtest subtest : subtests) {
			
			if(subtest.getName().startsWith("Begin Analysis:") && startAnalysis == null && 
					isRerunAnalysisSequence(subtest.getSubTestItems(), rerunSeqUuids)) {
				startAnalysis = subtest.getTime();
				continue;
			}
			
			if(subtest.getName().startsWith("End Analysis:") && startAnalysis != null && 
					isRerunAnalysisSequence(subtest.getSubTestItems(), rerunSeqUuids)) {
				analysisSequences.add(new TimeSpan((Date)startAnalysis.clone(), subtest.getTime()));
				startAnalysis = null;
				continue;
			}
		}
		// running analyse sequences should be handled too
		if(startAnalysis != null) {
			// A Begin without an End gets a span reaching to the current time.
			analysisSequences.add(new TimeSpan(startAnalysis, new Date()));
		}
	}

	/**
	 * A subtest counts when any of its items has key "Analysis" and a value in the rerun set.
	 */
	private static boolean isRerunAnalysisSequence(List<SubtestItem> subtestItems, Set<String> rerunSeqUuids) {
		for(SubtestItem subtestItem : subtestItems) {
			if(subtestItem.getKey().equals("Analysis")) {
				if(rerunSeqUuids.contains(subtestItem.getValue())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isPart(Date subtestTime) {
		for (TimeSpan analysisTimeSpan : analysisSequences) {
			if(analysisTimeSpan.isContaining(subtestTime)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When all spans are used, a zero-length span at the current time is returned, so callers
	 * always get a span.
	 */
	public TimeSpan getNext() {
		if(analysisSequences.size()>0) {
			return analysisSequences.remove(0);
		}
		return new TimeSpan(new Date(), new Date());
	}
	
	public int count() {
		return analysisSequences.size();
	}
}
