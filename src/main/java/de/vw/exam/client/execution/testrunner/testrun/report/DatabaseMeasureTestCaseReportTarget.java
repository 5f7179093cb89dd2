/*
 * Stores measurement report content in the database through DbSession transactions, for two kinds
 * of entity: Measuredata, whose signals arrive as text arrays and are routed to fixed "xAxis" and
 * "yAxis1" systems, and Measurement, whose MDF4 file is compressed into a blob and whose signals
 * are grouped by group name. appendMeasureData or appendMeasurement must run first, because they
 * register the entity in measureMap. The view, cursor, signal and range operations only find their
 * entity through that map. Each of those operations opens its own session, reloads the entity,
 * gets or creates the named Measureview, changes it and commits. Failures are reported through
 * error or LOGGER and are not thrown to the caller.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.mdf4.reader.Mdf4Access;
import de.vw.exam.client.mdf4.reader.MetadataInfo;
import de.vw.exam.client.mdf4.reader.SignalInfo;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Measureview;
import de.vw.exam.client.report.datamodel.Signal;
import de.vw.exam.client.report.datamodel.Signalsystem;
import de.vw.exam.client.report.datamodel.Signalview;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.Tracecursor;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.reportfile.IReportFileGlobalKeys;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.lob.BlobImpl;

public abstract class DatabaseMeasureTestCaseReportTarget extends AbstractTestCaseReportTarget {
	
	/**
	 * Owning test, which also supplies the database connection for new entities; while it is null
	 * every instance operation returns at once without touching the database.
	 */
	protected Test test;
	/**
	 * Maps a measure name to its Measuredata or Measurement. appendMeasureData keys by the name
	 * with the xml extension stripped, while appendMeasurement keys by the name exactly as given.
	 * Stored entities belong to the session that created them, so each later operation reloads
	 * them into a fresh session.
	 */
	protected Map<String,ReportModelEntity> measureMap;
	
	protected DatabaseMeasureTestCaseReportTarget(DatabaseReportTarget reportTarget, Test test) {
		super(reportTarget);
		this.test = test;
	}
	
	@Override
	public void addMeasureView(String name, String measureview) {
		// getMeasureData returns null both for a missing test and for an unknown name, and either
		// case is ignored without any message.
		ReportModelEntity measure = getMeasureData(name);
		if (measure == null) {
			return; 
		}
		
		// The static helper creates the view with activateSignals false, in its own session.
		addMeasureView(measureview, measure);
	}

	@Override
	public void appendMeasureData(String name, String description) {
		
		String filename = name;
		
		if (test == null) {
			return; 
		}
		
		// This is the same key normalisation getMeasureData applies, so later calls that pass the
		// name with or without the extension reach this entry.
		filename = ReportUtils.stripOffXmlExtension(filename);
		DbSession session = test.getDbConnection().createSession();
		// The session stays open after commit so that the finally block is the one place where it
		// is closed, whether the transaction succeeded or not.
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			Measuredata measureData = new Measuredata();
			measureData.setName(filename);
			measureData.setTimeLongValue(System.currentTimeMillis());
			measureData.setDescription(description);
			measureData.setTest(test);
			session.save(measureData);
			// With activateSignals null, a Measuredata gets the default view "" with active
			// signals; no signals exist yet, so the view starts with only its empty xAxis and
			// yAxis1 systems.
			getOrCreateMeasureview(measureData,"");
			// The entry is added before commit, so it stays in the map even if the commit then
			// throws.
			measureMap.put(filename, measureData);
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
		
	}

	
	
	@Override
	public void setVisibleForReport(String name, String measureview) {
		
		String filename = name;
		
		if (test == null) {
			return; 
		}
		filename = ReportUtils.stripOffXmlExtension(filename);
		// Unlike getMeasureData, an unknown name here is reported as an error rather than ignored.
		ReportModelEntity measure = measureMap.get(filename);
		
		if (measure == null) {
			error("Could not perform operation \"setVisibleForReport\". Measure file \""+filename+"\" does not exist." );
			return;
		}
				
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			// Reloading binds the entity to this session, so its lazy collections load and its
			// changes are committed through it.
			measure = measure.reload(session);
			getOrCreateMeasureview(measure, measureview).setShowInReport(Boolean.TRUE);
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
	}

	
	
	@Override
	public void setMainCursor(String name, String measureview, String state, String x, String signal) {
		
		String filename = name;
		
		if (test == null) {
			return; 
		}
		filename = ReportUtils.stripOffXmlExtension(filename);
		ReportModelEntity measure = measureMap.get(filename);
		
		if (measure == null) {
			error("Could not perform operation \"setMainCursor\". Measure file \""+filename+"\" does not exist." );
			return;
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			// The value "off" removes the whole cursor, and any other value switches the main
			// cursor on; a null state throws, and the catch below reports it without committing.
			Measureview view = getOrCreateMeasureview(measure, measureview);
			
			Tracecursor cursor = view.getTracecursor();
			
			if (state.equals("off") ) {
				if (cursor != null) {
					// The Tracecursor row also holds the trace cursor settings, so switching the
					// main cursor off discards the trace cursor too.
					session.delete(cursor);
					view.setTracecursor(null);
				}
			}
			else {
				if (cursor == null) {
					cursor = new Tracecursor();
					view.setTracecursor(cursor);
					cursor.setMeasureview(view);
					session.save(cursor);
					cursor.setTraceCursorState(false);
				}
				
				cursor.setMainCursorState(true);
				cursor.setFreeMode(false);
				// A non-numeric x throws NumberFormatException, which is reported below, and
				// nothing in this transaction is committed.
				cursor.setMainCursorX(Double.valueOf(x));
				cursor.setMainCursorY(null);
				// getSignalview returns null when no label matches, which leaves the main cursor
				// without a signal.
				cursor.setMainsignal(getSignalview(view, signal));
			}
			
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
		
	}

	
	
	
	@Override
	public void setTraceCursor(String name, String measureview, String state, String x, String signal) {
				
		String filename = name;
		
		if (test == null) {
			return; 
		}
		filename = ReportUtils.stripOffXmlExtension(filename);
		ReportModelEntity measure = measureMap.get(filename);
		
		// Unlike setMainCursor, an unknown name returns here without an error message.
		if (measure == null) {
			return;
		}
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
			
			Tracecursor cursor = view.getTracecursor();
			
			// "off" only clears the trace fields and keeps the Tracecursor row, so any main cursor
			// setting survives.
			if (state.equals("off")) {
				if (cursor != null) {
					cursor.setTraceCursorState(false);
					cursor.setTraceCursorX(null);
					cursor.setTraceCursorY(null);
				}
			}
			else {
				if (cursor == null) {
					cursor = new Tracecursor();
					view.setTracecursor(cursor);
					cursor.setMeasureview(view);
					session.save(cursor);
					cursor.setMainCursorState(false);
				}
				
				cursor.setTraceCursorState(true);
				cursor.setTraceCursorX(Double.valueOf(x));
				cursor.setTraceCursorY(null);
				cursor.setFreeMode(false);
				
				cursor.setTracesignal(getSignalview(view, signal));
			}
			
			
			session.commitTransaction();
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
		
	}

	

	
	
	
	
	
	
	
	
	
	@Override
	public void setSystemsMode(String name, String measureview, int mode) {
		
		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
						
			// SEPARATE_SIGNALS_MODE sets separate display and leaves the multiple-systems flag as
			// it was. HORIZONTAL_Y_AXIS_MODE turns both flags off. Any other mode turns separate
			// display off and multiple systems on.
			if (mode == IReportFileGlobalKeys.SEPARATE_SIGNALS_MODE.intValue()) {
				view.setShowSignalsSeparate(true);
			}
			else {
				view.setShowSignalsSeparate(false);
				view.setShowMultipleSystems(mode != IReportFileGlobalKeys.HORIZONTAL_Y_AXIS_MODE.intValue());
			}
			
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
	}

	@Override
	public void showLegend(String name, String measureview) {

		
		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			getOrCreateMeasureview(measure, measureview).setShowLegend(true);
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
	}

	@Override
	public void setSignalState(String name, String measureview, String signal, String state) {

		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
			// The xAxis system is skipped, so a signal placed on the x axis can never be enabled
			// or disabled here.
			for(Signalsystem system : view.getSignalsystems()) {
				
				if (system.getSystem().equals("xAxis")) {
					continue;
				}
				
				for (Signalview sview : system.getSignalviews()) {
					if (sview.getSignal().getLabel().equals(signal)) {
						// Only "yes" enables the signal; any other value, null included, disables
						// it. Only the first signal view whose label matches is changed, and the
						// early return still passes through finally, which closes the session.
						sview.setEnable("yes".equals(state));
						session.commitTransaction();
						return;
					}
				} 
			}
			
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
		
	}

	@Override
	public void setAllSignalState(String name, String measureview, String state) {
		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		// Evaluated once before the loop; the same rule applies, so only "yes" enables.
		Boolean stateFlag = "yes".equals(state);
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
			for(Signalsystem system : view.getSignalsystems()) {
				
				if (system.getSystem().equals("xAxis")) {
					continue;
				}
				
				for (Signalview sview : system.getSignalviews()) {
					sview.setEnable(stateFlag);
				} 
			}
			
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
	}

	@Override
	public void setSignalSystem(String name, String measureview, String signal, String system) {
		
		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
			
			Signalview signalview = null;
			Signalsystem signalsystem = null;
						
			// Neither search breaks, so the last system with the name and the last signal view
			// with the label win. The system name is checked before the xAxis skip, so "xAxis" can
			// be a target, but a signal already on the x axis is never found as a source.
			for(Signalsystem vsystem : view.getSignalsystems()) {
				if (vsystem.getSystem().equals(system)) {
					signalsystem = vsystem;
				}
				
				if (vsystem.getSystem().equals("xAxis")) {
					continue;
				}
				
				for (Signalview sview : vsystem.getSignalviews()) {
					if (sview.getSignal().getLabel().equals(signal)) {
						signalview = sview;
					}
				} 
			}
			
			
			// A missing target system is created and attached to the view, even when no signal is
			// found to move into it.
			if (signalsystem == null) {
				signalsystem = new Signalsystem();
				signalsystem.setSystem(system);
				view.addSignalsystem(signalsystem);
				session.save(signalsystem); 
			}
			
			// Moving a view detaches it from its current system before attaching it to the target.
			// When the label matches nothing, only a newly created system is persisted.
			if (signalview != null) {
				signalview.getSignalsystem().removeSignalview(signalview);
				signalsystem.addSignalview(signalview);
			}
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
		
	}

	@Override
	public void setSystemRange(String name, String measureview, String system, String min, String max) {

		ReportModelEntity measure = getMeasureData(name);
		
		if (measure == null) {
			return; 
		}
		
		DbSession session = measure.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measure = measure.reload(session);
			
			Measureview view = getOrCreateMeasureview(measure, measureview);
			
			Signalsystem signalsystem = null;
						
			for(Signalsystem vsystem : view.getSignalsystems()) {
				if (vsystem.getSystem().equals(system)) {
					signalsystem = vsystem;
					break;
				}
			}
			
			// A missing system is created on demand, as in setSignalSystem.
			if (signalsystem == null) {
				signalsystem = new Signalsystem();
				signalsystem.setSystem(system);
				view.addSignalsystem(signalsystem);
				session.save(signalsystem); 
			}
			
			// A non-numeric min or max throws before commit, so neither the range nor a system
			// created just above is committed.
			signalsystem.setRangeMin(Double.valueOf(min));
			signalsystem.setRangeMax(Double.valueOf(max));
			session.commitTransaction();
			
		}
		catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally{
			session.close();
		}
	}

	
	
	@Override
	public void addSignalData(String name, String signal, String data) {
		
		ReportModelEntity entity = getMeasureData(name);
		
		// Only Measuredata entries accept text signal data; Measurement entries from
		// appendMeasurement are ignored.
		if (entity == null || !(entity instanceof Measuredata)) {
			return; 
		}
		
		Measuredata measuredata = (Measuredata) entity;
		
		DbSession session = measuredata.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			measuredata = measuredata.reload(session);
			
			
			Signal signalDB = new Signal();
			
			// The label is cut to at most 3999 characters, and the cut name is used everywhere
			// below, including the xAxis check and the warning.
			String signalName = StringUtil.limitLength(signal, 3999);
			signalDB.setLabel(signalName);
			
			double[] doubleList = getSignalData(signalName, data);
			
			signalDB.setData(doubleList);
			signalDB.setMeasuredata(measuredata);
			
			session.save(signalDB);
			
			// A signal labelled exactly "xAxis" goes to the xAxis system and every other signal
			// goes to yAxis1. Each existing view of this Measuredata gets one new enabled
			// Signalview for it.
			String destsystem = "yAxis1";
			
			if (signalName.equals("xAxis")) {
				destsystem = "xAxis";
			}
			
			
			for (Measureview view : measuredata.getMeasureviews()) {
				for(Signalsystem system : view.getSignalsystems()) {
					
					if (system.getSystem().equals(destsystem) ) {
						
						Signalview signalview = new Signalview();
						signalview.setEnable(true);
						signalview.setSignal(signalDB);
						signalview.setSignalsystem(system);
						session.save(signalview);
						
					}
				}
			}
			
			session.commitTransaction();
		}
		catch (Throwable e) {
			// The name comes from the reloaded instance when the reload succeeded, and from the
			// map entry otherwise.
			error("Could not save measure data "+measuredata.getName()+": "+e.getMessage(), e);
		}
		finally{
			session.close();
		}
		
	}

	/**
	 * Parses a bracketed list of numbers, replacing unparsable entries with 0. For example, "[1.5,
	 * 2L, x]" loses its first and last characters, splits into "1.5", "2L" and "x", and gives 1.5,
	 * 2.0 and 0, with a warning listing "[x]". For "[]" the split yields one empty string, so the
	 * result is a single 0 plus a warning listing "[]". A null value throws, and so does a value
	 * shorter than one character.
	 */
	private double[] getSignalData(String signalName, String signalData) {
		
		String invalidValues = "[";
		Exception lastException = null;
		
		String signalDataString = signalData ;
		
		signalDataString = signalDataString.substring(1,signalDataString.length() - 1);
		
		// Splits on a comma followed by any amount of whitespace, so "1,2" and "1, 2" both give
		// two entries.
		String[] signalDataStringArray = signalDataString.split(",\\s*");
		
		double[] doubleList = new double[signalDataStringArray.length];
		
		int index = 0;
		for( String val : signalDataStringArray) {
			try {
				// Every "L" in the entry is removed, not only a trailing one, before parsing.
				doubleList[index] = Double.parseDouble(val.replace("L",""));
			}
			catch (NumberFormatException e) {
				doubleList[index] = 0;
				invalidValues += val +",";
				lastException = e;
			}
			index++;
		}
		
		// All invalid entries are collected, but only the last exception is attached to the single
		// warning.
		if (lastException != null) {
			// Drops the trailing comma left by the loop before closing the bracket.
			invalidValues = invalidValues.substring(0, invalidValues.length() - 1);
			invalidValues += "]";
			warn("Could not parse signal data. Wrong number format in signal "+
							signalName +": '"+invalidValues+"'. Using 0 instead." , lastException );
		}
		
		return doubleList;
		
	}

	/**
	 * Runs in two transactions. The first saves the Measurement and registers it in measureMap,
	 * after which the file is compressed and stored as a blob. The second reads signals and
	 * metadata from the MDF4 file and builds the default view with inactive signals.
	 * DELETE_IMMEDIATELY is returned only when deleteFile is set and every step succeeded; any
	 * failure returns DO_NOT_DELETE.
	 */
	@Override
	public FutureBoolean appendMeasurement(String name, String filename, String description, String type, boolean deleteFile) {
		if (test == null) {
			return DO_NOT_DELETE;
		}
		
		File file = new File(filename);
		
		// A missing file is reported with an IOException that carries the file name, and nothing
		// is written to the database.
		if (!file.exists()) {
			Throwable t = new IOException(filename).fillInStackTrace();
			error("Could not create Measurement. File does not exist.",t);
			return DO_NOT_DELETE;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			Measurement measurement = createMeasurement(name, description, type);
			session.save(measurement);
			session.commitTransaction();
			// The map key is the name exactly as given, and the entry remains even if a later step
			// fails.
			measureMap.put(name, measurement);
			// Errors while compressing or storing the blob are logged inside that method and do
			// not stop the signals and metadata from being added.
			saveMeasurementData(measurement, filename);

			session.beginTransaction();
			// try-with-resources closes the reader before the view is built, even when reading
			// throws.
			try (Mdf4Access reader = new Mdf4Access(filename)) {
				Map<String, Collection<SignalInfo>> signals = reader.getSignalInfos();
				addSignals(measurement, signals);
				Collection<MetadataInfo> meta = reader.getMetadata();
				addDefaultMetadata(measurement, meta);
			}
			// The view is created after the signals were added, because addSignalsToView only
			// covers signals that already exist.
			getOrCreateMeasureview(measurement, "", false);
			session.commitTransaction();
			
			// The file is deleted here as well as being reported through the return value.
			if (deleteFile && file.exists()) {
				file.delete();
			}
			
			return deleteFile ? DELETE_IMMEDIATELY : DO_NOT_DELETE;
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}
		return DO_NOT_DELETE;
	}
	
	/**
	 * Creates a measurement with the given name and description.
	 * 
	 * @param name the name of the measurement
	 * @param description the description of the measurement
	 * @param type the type of the measurement see {@link #getMeasurementType(String)} for details
	 * @return the new measurement
	 */
	private Measurement createMeasurement(String name, String description, String type) {
		// The creation time is the current system time.
		Measurement measurement = new Measurement();
		measurement.setName(name);
		measurement.setTimeLongValue(System.currentTimeMillis());
		measurement.setDescription(description);
		measurement.setTest(test);
		measurement.setMeasurementType(getMeasurementType(type));
		return measurement;
	}

	/**
	 * Adds the default provided meta-data to the measurement.
	 * 
	 * @param measurement the measurement
	 * @param meta the meta-data
	 */
	public void addDefaultMetadata(final Measurement measurement, Collection<MetadataInfo> meta) {
		// Each item takes the next index from the shared report target, so items are numbered in
		// call order across all measurements of that target.
		for (MetadataInfo info : meta) {
			DatabaseReportTargetUtil.getInstance().createMetadataItem(measurement, info.getLabel(), info.getValue(), info.getCategory(),
					((DatabaseReportTarget) reportTarget).getNextIndex());			
		}
	}

	/**
	 * Adds the signals to the given measurement
	 * 
	 * @param measurement the measurement to add the signals to
	 * @param signals the signals
	 */
	public static void addSignals(Measurement measurement, Map<String, Collection<SignalInfo>> signals) {

		// The signals are saved in the measurement's own session; appendMeasurement calls this
		// inside its second transaction.
		DbSession session = measurement.getDbSession();

		// The map keys are not used; each signal takes its group from SignalInfo.getGroupName, in
		// the map's iteration order.
		for (Map.Entry<String, Collection<SignalInfo>> entry : signals.entrySet()) {
			for (SignalInfo signalInfo : entry.getValue()) {
				Signal s = new Signal();
				s.setLabel(signalInfo.getSignalName());
				s.setGroupname(signalInfo.getGroupName());
				s.setMeasurement(measurement);
				session.save(s);
				// The signals are also added to the in-memory collection, so a view created later
				// in the same session sees them.
				measurement.getSignals().add(s);
			}
		}
	}

	/**
	 * Saves the measurement from the given measurement file.
	 * 
	 * 
	 * @param measurement
	 *            the measurement to store the data in
	 * @param filename
	 *            the file to save
	 */
	public static void saveMeasurementData(Measurement measurement, String filename) {

		// Compresses the file to a sibling file with ".gz" appended, for example "/data/run.mf4"
		// to "/data/run.mf4.gz", then streams that file into a blob in its own transaction. Errors
		// are only logged.
		File measureFile = new File(filename);
		File zipFile = null;

		try {

			CompressData.doCompressFile(measureFile.getAbsolutePath(), measureFile.getAbsolutePath() + ".gz");
			zipFile = new File(measureFile.getAbsolutePath() + ".gz");

			try (FileInputStream fileInput = new FileInputStream(zipFile)) {
				BlobImpl blob = new BlobImpl(fileInput, (int) zipFile.length());
				measurement.getDbSession().beginTransaction();
				measurement.setData(blob);
				measurement.getDbSession().commitTransaction();
			} catch (IOException e) {
				LOGGER.error("Unable to read from the measurement stream to the database. " + filename, e);
			}

		} catch (IOException e) {
			LOGGER.error("Error saving measurement data to the database. " + e.getMessage(), e);
		} finally {
			// zipFile is still null only when compression threw, and otherwise the temporary file
			// is removed whether storing succeeded or not.
			if (zipFile != null) {
				zipFile.delete();
			}
		}
	}
	
	@Override
	public void addMeasurementMetadata(String name, String label, String value, String... category) {
		// Metadata is added only to Measurement entries, looked up by the name as given without
		// stripping, which matches the key appendMeasurement uses; any other name is ignored.
		if (test != null) {
			ReportModelEntity measurement = measureMap.get(name);
			if (measurement instanceof Measurement) {
				DatabaseReportTargetUtil.getInstance().createMetadataItem(measurement, label, value, category,
						((DatabaseReportTarget) reportTarget).getNextIndex());
			}
		}
	}

	/**
	 * Shared lookup for most operations: null when there is no test or no entry for the name with
	 * the xml extension stripped.
	 */
	protected ReportModelEntity getMeasureData(String name) {
	
		if (test == null) {
			return null; 
		}
		String basename = ReportUtils.stripOffXmlExtension(name);
		return measureMap.get(basename);
	}
	
	/**
	 * Passing null lets each entity type choose its own default for activating signals.
	 */
	public static Measureview getOrCreateMeasureview(ReportModelEntity entity, String measureview) {
		return getOrCreateMeasureview(entity, measureview, null);
	}
	
	/**
	 * The defaults are true for Measuredata and false for Measurement; any other entity type is
	 * rejected.
	 */
	public static Measureview getOrCreateMeasureview(ReportModelEntity entity, String measureview, Boolean activateSignals) {
		if (entity instanceof Measuredata) {
			return getOrCreateMeasureview((Measuredata) entity, measureview,
					(activateSignals == null) ? true : activateSignals.booleanValue());
		}
		
		if (entity instanceof Measurement) {
			return getOrCreateMeasureview((Measurement) entity, measureview,
					(activateSignals == null) ? false : activateSignals.booleanValue());
		}
		
		throw new IllegalArgumentException("Given entity must be of type " + Measuredata.class.getSimpleName() + " or " + Measurement.class.getSimpleName() + ", not " + entity.getClass().getSimpleName());
	}

	/**
	 * Get or creates a measureview of the given measurement. If no measureview with the given name exists yet, the result object is created.
	 * 
	 * @param measurement
	 *            Measurement to which belongs the measureview to be created
	 * @param measureview
	 *            Given name of the new measureview
	 * @param activateSignals 
	 * 			  if the signals should be activated when creating the view
	 * @return The database object of the measureview
	 */
	private static Measureview getOrCreateMeasureview(final Measurement measurement, String measureview, boolean activateSignals) {

		// Views are matched by name, with a null name treated as "", so the default view "" also
		// matches an unnamed view. The first match is returned.
		for (Measureview view : measurement.getMeasureviews()) {
			String name = StringUtil.nonNull(view.getName());
			
			if (name.equals(measureview)) {
				return view;
			}
		}
		
		// Uses the entity's own session; the callers reload the entity into their session first.
		DbSession session = measurement.getDbSession();

		Measureview view = new Measureview();
		view.setName(measureview);
		// A new view starts hidden from the report, with a single system and no legend, until
		// later calls change these flags.
		view.setShowInReport(Boolean.FALSE);
		view.setShowMultipleSystems(Boolean.FALSE);
		view.setShowLegend(Boolean.FALSE);
		view.setMeasurement(measurement);
		session.save(view);
		measurement.getMeasureviews().add(view);
		// Signal views are built only from the signals present now; signals added afterwards are
		// not added to this view.
		addSignalsToView(measurement, view, activateSignals);
		return view;
	}

	/**
	 * Adds the signals of the given measurements to the given measureview
	 * 
	 * @param measurement
	 *            the measurement
	 * @param view
	 *            the measureview
	 * @param activateSignals 
	 * 			  if the signals are to be activated when creating the view
	 */
	private static void addSignalsToView(final Measurement measurement, final Measureview view, boolean activateSignals) {
		
		// Creates one system per distinct group name. For example, signals in groups A, A and B
		// give systems A and B, three signal views and an empty xAxis system. A null group name is
		// a valid HashMap key, so such signals share one system named null.
		Map<String, Signalsystem> signalsystemMap = new HashMap<String, Signalsystem>();
		
		final DbSession session = measurement.getDbSession();
		
		// create signalviews for all signals
		for (Signal signal : measurement.getSignals()) {
			String systemName = signal.getGroupname();
			Signalsystem system = signalsystemMap.get(systemName);
			
			if (system == null) {				
				system = createSignalSystem(view, systemName);
				session.save(system);
				signalsystemMap.put(systemName, system);
			}
				
				Signalview signalview = new Signalview();
				signalview.setEnable(activateSignals);
				signalview.setSignal(signal);
				signalview.setSignalsystem(system);
				session.save(signalview);
				system.addSignalview(signalview);
		}
		
		// add x-axis signalsystem
		Signalsystem xAxis = createSignalSystem(view, "xAxis");
		session.save(xAxis);
	}

	/**
	 * Creates a new signal system with the given name for the given report measurement view or measure data view.
	 * 
	 * @param view the view
	 * @param systemName the system name
	 * @return the new signal system
	 */
	private static Signalsystem createSignalSystem(final Measureview view, String systemName) {
		// Links both sides, the system to the view and the view to the system, without saving; the
		// callers save it.
		Signalsystem system = new Signalsystem();
		system.setSystem(systemName);
		system.setMeasureview(view);
		view.addSignalsystem(system);
		return system;
	}

	/**
	 * Get or creates a measureview of the given measuredata. If no measureview with the given name exists yet, the result object is created.
	 * 
	 * @param measuredata
	 *            Measuredata to which belongs the measureview to be created
	 * @param measureview
	 *            Given name of the new measureview
	 * @param activateSignals 
	 * 			  if the signals should be activated when creating the view
	 * @return The database object of the measureview
	 */
	private static Measureview getOrCreateMeasureview(Measuredata measuredata, String measureview, boolean activateSignals) {

		for (Measureview view : measuredata.getMeasureviews()) {
			// Same matching rule as the Measurement variant: null names count as "" and the first
			// match wins.
			String name = view.getName() == null ? "" : view.getName();
			if (name.equals(measureview)) {
				return view;
			}
		}

		DbSession session = measuredata.getDbSession();

		Measureview view = new Measureview();
		view.setName(measureview);
		view.setShowInReport(Boolean.FALSE);
		view.setShowMultipleSystems(Boolean.FALSE);
		view.setShowLegend(Boolean.FALSE);
		view.setMeasuredata(measuredata);
		session.save(view);
		measuredata.addMeasureview(view);

		// Every new Measuredata view gets exactly these two systems, so each existing signal below
		// matches exactly one of them.
		Signalsystem x = new Signalsystem();
		x.setSystem("xAxis");
		x.setMeasureview(view);
		session.save(x);
		view.addSignalsystem(x);

		Signalsystem y = new Signalsystem();
		y.setSystem("yAxis1");
		y.setMeasureview(view);
		session.save(y);
		view.addSignalsystem(y);

		// Existing signals are routed by the same rule as addSignalData: the label "xAxis" goes to
		// the x axis and everything else to yAxis1.
		for (Signal signal : measuredata.getSignals()) {
			String destsystem = "yAxis1";
			if (signal.getLabel().equals("xAxis")) {
				destsystem = "xAxis";
			}

			for (Signalsystem system : view.getSignalsystems()) {

				if (system.getSystem().equals(destsystem)) {
					Signalview signalview = new Signalview();
					signalview.setEnable(activateSignals);
					signalview.setSignal(signal);
					signalview.setSignalsystem(system);
					session.save(signalview);
					system.addSignalview(signalview);
				}
			}
		}

		return view;
	}

	/**
	 * Unlike the instance operations, failures here are only logged through LOGGER and not
	 * reported through error.
	 */
	protected static void addMeasureView(String measureview, ReportModelEntity entity) {
		DbSession session = entity.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		
		try{
			session.beginTransaction();
			
			ReportModelEntity measure = entity.reload(session);
			// Signals start inactive for both entity types when a view is added this way.
			getOrCreateMeasureview(measure, measureview,false);
			
			session.commitTransaction();
		}
		catch (Throwable e) {
			LOGGER.error("Error saving report data",  e);
		}
		finally{
			session.close();
		}
	}
	
	
	/**
	 * Searches every system, xAxis included, and returns the first signal view whose label
	 * matches, or null when none does.
	 */
	private static Signalview getSignalview(Measureview measureview, String signal) {
		
		for(Signalsystem system : measureview.getSignalsystems()) {
			
			for (Signalview sview : system.getSignalviews()) {
				if (sview.getSignal().getLabel().equals(signal)) {
					return sview;
				}
			} 
		}
		
		return null;
	}
}
