/*
 * Holds one measure description in memory at a time and writes it as XML into the report
 * directory. The description is either a measure-data model built from signal strings or a
 * measurement model built from an MDF4 file. Every edit method first calls setMeasureData. When
 * the named file differs from the current one, it saves the current model and reloads the named
 * file using the kind recorded in measurementTypeMap when the file was created. Edits then find or
 * create a named view, its axis systems and signal views. The current model reaches disk only
 * through saveMeasureXML, either on a file switch, when a new file is created, or by an explicit
 * call after the last edit.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.mdf4.reader.Mdf4Access;
import de.vw.exam.client.mdf4.reader.MetadataInfo;
import de.vw.exam.client.mdf4.reader.SignalInfo;
import de.vw.exam.client.report.reportfile.IReportFileGlobalKeys;
import de.vw.exam.client.report.reportfile.control.EXAMMeasureFileParser;
import de.vw.exam.client.report.reportfile.model.TestCaseTypeEx;
import de.vw.exam.client.report.reportfile.model.measurefile.ExamMeasureDataType;
import de.vw.exam.client.report.reportfile.model.measurefile.ExamMeasurementType;
import de.vw.exam.client.report.reportfile.model.measurefile.FileTypeType;
import de.vw.exam.client.report.reportfile.model.measurefile.MeasureViewType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalDataType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalSystemType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalViewType;
import de.vw.exam.client.report.reportfile.model.measurefile.ViewCursorType;
import de.vw.exam.client.report.reportfile.model.reportfile.MeasureDataType;
import de.vw.exam.client.report.reportfile.model.reportfile.MeasurementType;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataCategory;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataItemType;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import lombok.SneakyThrows;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;

/**
 * This is a measure test case report target to fill the XML report structure with measure data.
 * The measure data will be written to a separate files.
 */
public abstract class XMLMeasureTestCaseReportTarget extends AbstractTestCaseReportTarget 
{
	/**
	 * Kind tags stored in measurementTypeMap; they choose which parser call setMeasureData uses to
	 * reload a file.
	 */
	private static final Integer MEASUREDATA=Integer.valueOf(0);
	private static final Integer MEASUREMENT=Integer.valueOf(1);
	/**
	 * Keyed by the bare file name with ".xml". Only files created through this instance get an
	 * entry; for any other name setMeasureData runs no parse and still returns true.
	 */
	private Map<String,Integer> measurementTypeMap=new HashMap<>();
	/**
	 * Keyed by the measurement name exactly as passed to appendMeasurement, without ".xml". It is
	 * filled only when test is non-null, and addMeasurementMetadata reads it.
	 */
	private Map<String,MeasurementType> measurementMap=new HashMap<>();
	/**
	 * Bare file name of the model in measurement, resolved against reportPath; null when no model
	 * is current.
	 */
	private String measureFile;
	/**
	 * Holds either an ExamMeasureDataType or an ExamMeasurementType; the overloaded
	 * getOrCreateMeasureview and saveMeasureXML branch on which one it is.
	 */
	private Object measurement;
	protected String reportPath;
	protected TestCaseTypeEx test;
	
	protected XMLMeasureTestCaseReportTarget(IReportTarget reportTarget, String reportPath, TestCaseTypeEx test) 
	{
		super(reportTarget);
		this.reportPath=reportPath;
		this.test=test;
	}

	/**
	 * Drops the current model without saving it, so unsaved edits are lost unless saveMeasureXML
	 * runs first.
	 */
	public void initMeasureStructure()
	{
		measureFile=null;
		measurement=null;
	}

	/**
	 * Load the measure data file, if it is not the current one.
	 * @param name The name (path) of the measure data file.
	 * @return False if the measure data file could not be parsed, else true.
	 */
	protected boolean setMeasureData(String name)
	{
		// Normalises the name, e.g. "out/run1" becomes "out/run1.xml" and then "run1.xml"; the
		// directory part is dropped, so every file resolves inside reportPath.
		String filename=name;
		if (!filename.endsWith(".xml"))
			filename+=".xml";
		filename=new File(filename).getName();
		// Returning early keeps the in-memory model, so unsaved edits to the current file survive
		// repeated calls.
		if (filename.equals(measureFile)) return true;
		//save previous measure data
		saveMeasureXML();
		//create new data
		measureFile=filename;
		// Saving before this point matters: measureFile already names the new file, so a later
		// save would write the old model under the wrong name.
		File measure=new File(reportPath + File.separator + measureFile);
		Integer type=measurementTypeMap.get(filename);
		{
			try
			{
				EXAMMeasureFileParser parser=EXAMMeasureFileParser.getInstance();
				if (MEASUREDATA.equals(type)) 
				{
					parser.parseMeasureFile(EFS.getStore(measure.toURI()));
					// parseMeasureFile keeps its result in the shared parser instance, and
					// getMeasureData fetches it, so the two calls must stay together in this
					// order.
					measurement = parser.getMeasureData();
				}
				else if(MEASUREMENT.equals(type))
				{
					measurement=parser.readMeasurement(EFS.getStore(measure.toURI()));
				}
			} catch (CoreException e)
			{
				// Both fields are cleared so that the previous model, still in measurement, is not
				// later saved under the new file name.
				error("Can't parse measure File:"+filename, e);
				measureFile=null;
				measurement=null;
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void appendMeasureData(String name, String description)
	{
		// Saves the previous model first because measureFile and measurement are overwritten just
		// below.
		saveMeasureXML();
		String filename=name;
		if (!filename.endsWith(".xml"))
			filename+=".xml";
		measureFile=new File(filename).getName();
		// Registering MEASUREDATA lets setMeasureData reload this file later with parseMeasureFile
		// once another file has been current.
		measurementTypeMap.put(measureFile, MEASUREDATA);
		ExamMeasureDataType md=new ExamMeasureDataType();
		measurement=md;
		FileTypeType fileType=new FileTypeType();
		fileType.setId("examMeasureDataFile");
		md.setFileType(fileType);
		md.setDescription(description);
		md.setName(measureFile);
		md.setTime(new Date());
		// Without a test case the file is still written, but the test case does not reference it.
		if (test!=null)
		{
			MeasureDataType testmeasure=new MeasureDataType();
			testmeasure.setFilename(measureFile);
			test.getMeasures().add(testmeasure);
		}
		// Creates the default view named "" with empty xAxis and yAxis1 systems; addSignalData
		// fills them later.
		getOrCreateMeasureview(md, "");
	}
	
	@Override
	public void setVisibleForReport(String filename, String measureview)
	{
		// The view is created on demand if it does not exist yet.
		if (setMeasureData(filename))
			getOrCreateMeasureview(measurement, measureview).setShowInReport(Boolean.TRUE);
	}
	
	@Override
	public void setMainCursor(String filename, String measureview, String state, String x, String signal)
	{
		// A new cursor starts with its trace cursor off. Double.valueOf throws
		// NumberFormatException for non-numeric x. Only the exact state "on" turns the main cursor
		// on. The search takes the first signal view whose label matches; with no match the
		// previous main signal stays.
		if (!setMeasureData(filename)) return;
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		ViewCursorType cursor=view.getTracecursor();
		if (cursor==null)
		{
			cursor=new ViewCursorType();
			view.setTracecursor(cursor);
			cursor.setTraceCursorState(false);
		}
		cursor.setFreeMode(false);
		cursor.setMainCursorX(Double.valueOf(x));
		cursor.setMainCursorState("on".equals(state));
		boolean found=false;
		loop:
		for (SignalSystemType systemtype:view.getSystems())
		{
			for (SignalViewType viewtype:systemtype.getSignalViews())
			{
				if(((SignalDataType)viewtype.getSignal()).getLabel().equals(signal))
				{
					found=true;
					cursor.setMainSignal(viewtype);
					break loop;
				}
			}
			if (found) break;
		}
	}
	
	@Override
	public void setTraceCursor(String filename, String measureview, String state, String x, String signal)
	{
		// Mirrors setMainCursor for the trace cursor; a cursor created here starts with its main
		// cursor off.
		if (!setMeasureData(filename)) return;
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		ViewCursorType cursor=view.getTracecursor();
		if (cursor==null)
		{
			cursor=new ViewCursorType();
			view.setTracecursor(cursor);
			cursor.setMainCursorState(false);
		}
		cursor.setTraceCursorX(Double.valueOf(x));
		cursor.setFreeMode(false);
		cursor.setTraceCursorState("on".equals(state));
		loop:
		for (SignalSystemType systemtype:view.getSystems())
			for (SignalViewType viewtype:systemtype.getSignalViews())
			{
				if(((SignalDataType)viewtype.getSignal()).getLabel().equals(signal))
				{
					cursor.setTraceSignal(viewtype);
					break loop;
				}
			}
	}
	
	@Override
	public void setSignalState(String filename, String measureview, String signal, String state)
	{
		// Skips the xAxis system and enables only the first signal view with a matching label, and
		// only for state "yes"; any other value disables it.
		if (!setMeasureData(filename)) return;
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		loop:
		for (SignalSystemType system:view.getSystems())
		{
			if (system.getSystem().equals("xAxis")) continue loop;
			for (SignalViewType sview:system.getSignalViews())
			{
				if(((SignalDataType)sview.getSignal()).getLabel().equals(signal))
				{
					sview.setEnable("yes".equals(state));
					break loop;
				}
			}
		}
	}

	@Override
	public void setAllSignalState(String filename, String measureview, String state)
	{
		if (!setMeasureData(filename)) return;
		// Any state other than exactly "yes" disables every signal view outside the xAxis system.
		boolean stateFlag="yes".equals(state);
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		for (SignalSystemType system:view.getSystems())
		{
			if (system.getSystem().equals("xAxis")) continue;
			for (SignalViewType sview:system.getSignalViews())
				sview.setEnable(stateFlag);
		}
	}

	@Override
	public void setSignalSystem(String filename, String measureview, String signal, String system)
	{
		// Moves a signal view into the named system, creating that system if needed. An unknown
		// signal label still leaves an empty new system behind.
		if (!setMeasureData(filename)) return;
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		SignalViewType signalview=null;
		SignalSystemType signalsystem=null;
		loop:
		for (SignalSystemType vsystem:view.getSystems())
		{
			// This check comes before the xAxis skip, so "xAxis" can be a target even though its
			// own signals are never searched.
			if (vsystem.getSystem().equals(system)) signalsystem=vsystem;
			if (vsystem.getSystem().equals("xAxis")) continue loop;
			for (SignalViewType sview:vsystem.getSignalViews())
			{
				if(((SignalDataType)sview.getSignal()).getLabel().equals(signal))
				{
					signalview=sview;
					vsystem.getSignalViews().remove(sview);
					// Jumping straight to the next system stops the for-each from continuing over
					// the list it just removed from.
					continue loop;
				}
			}
		}
		if (signalsystem==null)
		{
			signalsystem=new SignalSystemType();
			signalsystem.setSystem(system);
			view.getSystems().add(signalsystem);
		}
		if (signalview!=null) signalsystem.getSignalViews().add(signalview);
	}
	
	@Override
	public void setSystemRange(String filename, String measureview, String system, String min, String max)
	{
		// Uses the first system with that name, or appends a new one. Both bounds are parsed with
		// Double.valueOf, which throws for non-numeric text.
		if (!setMeasureData(filename)) return;
		MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
		SignalSystemType signalsystem=null;
		for (SignalSystemType vsystem:view.getSystems())
		{
			if (vsystem.getSystem().equals(system))
			{
				signalsystem=vsystem;
				break;
			}
		}
		if (signalsystem==null)
		{
			signalsystem=new SignalSystemType();
			signalsystem.setSystem(system);
			view.getSystems().add(signalsystem);
		}
		signalsystem.setRangeMin(Double.valueOf(min));
		signalsystem.setRangeMax(Double.valueOf(max));
	}
	
	/**
	 * Writes the current model to reportPath/measureFile with the parser call that matches its
	 * type; nothing happens unless both fields are set. Failures are only reported through error,
	 * and the state is kept, so a later call tries again.
	 */
	public void saveMeasureXML()
	{
		if (measurement==null || measureFile==null) return;
		File measFile=new File(reportPath + File.separator + measureFile);
		EXAMMeasureFileParser parser=EXAMMeasureFileParser.getInstance();
		if(measurement instanceof ExamMeasureDataType)
			try
			{
				parser.saveMeasureFile(EFS.getStore(measFile.toURI()),(ExamMeasureDataType) measurement);
			} catch (CoreException e)
			{
				error("Error in setting target path for the measure file",e);
			}
		else if (measurement instanceof ExamMeasurementType)
			try
			{
				parser.saveMeasurement((ExamMeasurementType) measurement,EFS.getStore(measFile.toURI()));
			} catch (CoreException e)
			{
				error("Error in setting target path for the measure file",e);
			}
	}
	
	@Override
	public void addSignalData(String filename, String signalname, String data)
	{
		String signalName = StringUtil.limitLength(signalname,254);
		if (!setMeasureData(filename)) return;
		// Only measure-data models accept signal strings; for a measurement model the call does
		// nothing after loading.
		if(measurement instanceof ExamMeasureDataType)
		{
			ExamMeasureDataType md=(ExamMeasureDataType)measurement;
			SignalDataType signal=new SignalDataType();
			signal.setLabel(signalName);
			// Every "L" is removed, e.g. "1L,2L" becomes "1,2".
			signal.setData(data.replaceAll("L", ""));
			// The id is the signal count before adding, so signals get 0, 1, 2 in insertion order,
			// and their views get "view0", "view1", and so on.
			signal.setId(String.valueOf(md.getMeasureData().size()));
			md.getMeasureData().add(signal);
			// A signal labelled "xAxis" goes to the xAxis system and all others to yAxis1. It is
			// added to every existing view with that system, so views created earlier show it too.
			String destsystem="yAxis1";
			if (signalName.equals("xAxis")) destsystem="xAxis";
			for (MeasureViewType view:md.getMeasureViews())
				for (SignalSystemType system:view.getSystems())
					if (system.getSystem().equals(destsystem))
					{
						SignalViewType signalview=new SignalViewType();
						signalview.setEnable(Boolean.TRUE);
						signalview.setId("view" + signal.getId().toString());
						signalview.setSignal(signal);
						system.getSignalViews().add(signalview);
					}
		}
	}

	/**
	 * Dispatches on the model's runtime type and returns null when the model is neither kind.
	 */
	private static MeasureViewType getOrCreateMeasureview(Object measurement2, String measureview) 
	{
		if(measurement2 instanceof ExamMeasureDataType) return getOrCreateMeasureview((ExamMeasureDataType)measurement2,measureview);
		if(measurement2 instanceof ExamMeasurementType) return getOrCreateMeasureview((ExamMeasurementType)measurement2,measureview);
		return null;
	}

	/**
	 * A view with a null name matches "", which is the name of the default view. A new view starts
	 * with all flags false, gets xAxis and yAxis1 systems, and gets one enabled view for each
	 * existing signal, routed the same way as in addSignalData.
	 */
	private static MeasureViewType getOrCreateMeasureview(ExamMeasureDataType measuredata, String measureview)
	{
		String name;
		for (MeasureViewType view:measuredata.getMeasureViews())
		{
			name=view.getViewName();
			if (name==null) name="";
			if (name.equals(measureview)) return view;
		}
		MeasureViewType view=new MeasureViewType();
		view.setViewName(measureview);
		view.setShowInReport(false);
		view.setShowMultipleSystems(false);
		view.setShowLegend(false);
		measuredata.getMeasureViews().add(view);
		SignalSystemType x=new SignalSystemType();
		x.setSystem("xAxis");
		view.getSystems().add(x);
		SignalSystemType y=new SignalSystemType();
		y.setSystem("yAxis1");
		view.getSystems().add(y);
		//fill data
		String destsystem;
		for (SignalDataType signal:measuredata.getMeasureData())
		{
			destsystem="yAxis1";
			if (signal.getLabel().equals("xAxis")) destsystem="xAxis";
			for (SignalSystemType system:view.getSystems())
				if (system.getSystem().equals(destsystem))
				{
					SignalViewType signalview=new SignalViewType();
					signalview.setEnable(Boolean.TRUE);
					signalview.setId("view" + signal.getId().toString());
					signalview.setSignal(signal);
					system.getSignalViews().add(signalview);
				}
		}
		return view;
	}
	
	/**
	 * Unlike the measure-data variant, only xAxis is created up front; the other systems come from
	 * the signal group names.
	 */
	private static MeasureViewType getOrCreateMeasureview(ExamMeasurementType measurement2, String measureview)
	{
		for (MeasureViewType view:measurement2.getMeasureviews())
		{
			String name=StringUtil.nonNull(view.getViewName());
			if (name.equals(measureview)) return view;
		}
		MeasureViewType view=new MeasureViewType();
		view.setViewName(measureview);
		view.setShowInReport(false);
		view.setShowMultipleSystems(false);
		view.setShowLegend(false);
		measurement2.getMeasureviews().add(view);
		SignalSystemType x=new SignalSystemType();
		x.setSystem("xAxis");
		view.getSystems().add(x);
		addSignalsToView(measurement2, view);
		return view;
		
	}

	private static void addSignalsToView(ExamMeasurementType measurement, MeasureViewType view)
	{
		// The map gives one system per distinct group name, in first-seen order. It starts empty,
		// so a group named "xAxis" gets a second system next to the preset one. Signal views start
		// disabled.
		Map<String, SignalSystemType> signalsystemMap = new HashMap<>();
		for (final SignalDataType signal : measurement.getSignals())
		{
			SignalSystemType system = signalsystemMap.get(signal.getGroupName());
			if(system==null)
			{
				system=new SignalSystemType();
				system.setSystem(signal.getGroupName());
				view.getSystems().add(system);
				signalsystemMap.put(signal.getGroupName(),system);
			}
			SignalViewType signalview = new SignalViewType();
			signalview.setEnable(Boolean.FALSE);
			signalview.setSignal(signal);
			system.getSignalViews().add(signalview);
		}
	}

	@Override
	public void addMeasureView(String filename, String measureview)
	{
		if (setMeasureData(filename))
			getOrCreateMeasureview(measurement, measureview);
	}

	@Override
	public void setSystemsMode(String filename, String measureview, int mode)
	{
		// Separate-signals mode sets only that flag and leaves the multiple-systems flag
		// unchanged. Any other mode clears it, and multiple systems stay on unless the mode is
		// HORIZONTAL_Y_AXIS_MODE.
		if (setMeasureData(filename))
		{
			MeasureViewType view=getOrCreateMeasureview(measurement, measureview);
			if (mode==IReportFileGlobalKeys.SEPARATE_SIGNALS_MODE)
				view.setShowSignalsSeparate(true);
			else
			{
				view.setShowSignalsSeparate(false);
				view.setShowMultipleSystems(mode!=IReportFileGlobalKeys.HORIZONTAL_Y_AXIS_MODE);
			}
		}
	}

	@Override
	public void showLegend(String filename, String measureview)
	{
		if (setMeasureData(filename))
			getOrCreateMeasureview(measurement, measureview).setShowLegend(true);
	}

	@Override
	@SneakyThrows
	public FutureBoolean appendMeasurement(String name, String filename, String description, String type, boolean deleteFile)
	{
		// A missing source returns DO_NOT_DELETE before the current model is touched.
		if (!(new File(filename)).exists())
		{
			Throwable t = new IOException(filename).fillInStackTrace();
			error("Could not create Measurement. File does not exist.", t);
			return DO_NOT_DELETE;
		}
		saveMeasureXML();
		String xmlName=name;
		if(!xmlName.endsWith(".xml"))
			xmlName+=".xml";
		measureFile=new File(xmlName).getName();
		// Registered under name plus ".xml", while the model's own name below keeps the name as
		// passed.
		measurementTypeMap.put(measureFile, MEASUREMENT);
		ExamMeasurementType measure=new ExamMeasurementType();
		measurement=measure;
		
		measure.setName(name);
		measure.setDescription(description);
		measure.setTime(new Date());
		measure.setType(type);
		// The MDF4 reader is closed as soon as metadata and signal infos are read. @SneakyThrows
		// lets other checked exceptions, such as one from close, propagate undeclared.
		try(Mdf4Access reader = new Mdf4Access(filename))
		{
			if (test!=null)
			{
				MeasurementType mt=new MeasurementType();
				mt.setFilename(xmlName);
				test.getMeasurements().add(mt);
				// Stored under the plain name, which is the key addMeasurementMetadata expects.
				measurementMap.put(name,mt);
				Collection<MetadataInfo> meta=reader.getMetadata();
				addDefaultMetadata(mt,meta);
			}
			Map<String,Collection<SignalInfo>> signals=reader.getSignalInfos();
			
			addSignalsToMeasurement(signals, measure);
		} catch (FileNotFoundException e)
		{
			error("Could not create Measurement. File does not exist.", e);
			return DO_NOT_DELETE;
		}
		//copy measure file to report file
		final FutureBoolean future = saveMeasurementData(filename, deleteFile, measure);
		// The default view is created only after the signals are added, so it gets one system for
		// each signal group.
		getOrCreateMeasureview(measure, "");
		return future;
	}

	/**
	 * Each item is placed under its category chain, starting from the measurement element, with
	 * categories found or created level by level through XMLReportTargetUtil.getOrCreateMetadata.
	 */
	private static void addDefaultMetadata(MeasurementType measurementType, Collection<MetadataInfo> meta)
	{
		for (MetadataInfo info:meta)
		{
			MetaDataItemType itemXML=new MetaDataItemType();
			itemXML.setLabel(info.getLabel());
			itemXML.setValue(info.getValue());
			Object parent=measurementType;
			for (String cat:info.getCategory())
				parent=XMLReportTargetUtil.getOrCreateMetadata(cat,parent);
			((MetaDataCategory)parent).getMetaDataItem().add(itemXML);
		}
	}

	private static void addSignalsToMeasurement(Map<String, Collection<SignalInfo>> signals, ExamMeasurementType measurementType)
	{
		// Ids run across all groups: group A with two signals and group B with one give 0, 1, 2,
		// in the iteration order of the map from the reader.
		int id=0;
		for (Entry<String, Collection<SignalInfo>> entry:signals.entrySet())
		{
			for (SignalInfo signalInfo:entry.getValue())
			{
				final SignalDataType s=new SignalDataType();
				s.setLabel(signalInfo.getSignalName());
				s.setId(String.valueOf(id++));
				s.setGroupName(signalInfo.getGroupName());
				measurementType.getSignals().add(s);
			}
		}
	}

	/**
	 * Copies the source into reportPath under a name from FileTools.getUniqueFilename and records
	 * that name on the model. DELETE_IMMEDIATELY is returned only when deleteFile is set and the
	 * target is a different file from the source. A failed copy reports an error, leaves the
	 * filename unset and returns DO_NOT_DELETE.
	 */
	private FutureBoolean saveMeasurementData(String filename, boolean deleteFile, final ExamMeasurementType measurementType)
	{
		final File sourcefile=new File(filename);
		if(sourcefile.exists() && !sourcefile.isDirectory())
		{
			String uniquename=FileTools.getUniqueFilename(reportPath, sourcefile.getName());
			File targetfile=new File(reportPath + File.separator+uniquename);
			try
			{
				FileTools.copy(sourcefile, targetfile);
				measurementType.setFilename(targetfile.getName()); //set filename of measure file
				if (deleteFile && !sourcefile.equals(targetfile)) return DELETE_IMMEDIATELY; //delete original file
			} catch (IOException e)
			{
				error("Failed to copy the measurement file "+filename, e);
			}
		}
		else
			error("Unable to attach file '"+filename+"'. File does not exist");
		return DO_NOT_DELETE;
	}

	@Override
	public void addMeasurementMetadata(String name, String label, String value, String... category)
	{
		// Only measurements appended while a test case was set are found; an unknown name is
		// ignored. Categories are found or created level by level, the same way as in
		// addDefaultMetadata.
		MeasurementType mt=measurementMap.get(name);
		if (mt!=null)
		{
			MetaDataItemType itemXML=new MetaDataItemType();
			itemXML.setLabel(label);
			itemXML.setValue(value);
			Object parent=mt;
			for (String cat:category)
				parent=XMLReportTargetUtil.getOrCreateMetadata(cat,parent);
			((MetaDataCategory)parent).getMetaDataItem().add(itemXML);
		}
	}
	

}
