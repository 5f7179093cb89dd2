/*
 * Builds an exchange-data execution structure that replays the analysis flows recorded in a
 * report, stores it through the exchange file parser, and records which system configurations to
 * preselect. With an admin test suite id, the inherited run is used and executeOperation asks the
 * server to export the admin structure; without one, run calls handleResult with null, so only the
 * analysis group is built. handleResult parses any returned file and reloads the report in a
 * database session. It then assembles a RepeatAnalysisSuiteType whose groups are initialization,
 * the analysis group, deInitialization and exception. occurredAnalysisFlowUUIDs is cleared per
 * result and rejects analysis IDs used by two tests.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.common.core.job.ServerFileProgressJob;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.executionfile.extension.RepeatAnalysisSuiteType;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigDataItem;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.util.ModelConfig;
import de.vw.exam.client.report.datamodel.util.ModelConfigUtil;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.shared.common.executionfile.ExecutionFileConverter;
import de.vw.exam.shared.common.executionfile.model.ChapterType;
import de.vw.exam.shared.common.executionfile.model.ChaptersType;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.FileTypeType;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.MetaDataType;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;
import de.vw.exam.shared.common.types.IntegerByRef;
import de.vw.exam.shared.ws1.base.ConfigurationTO;
import de.vw.exam.shared.ws1.types.FileTO;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ExportAnalysisExecutionStructureJob.
 *
 */
public class ExportAnalysisExecutionStructureJob extends ServerFileProgressJob {
	/** The Constant NAME. */
	public static final String NAME = "Export the Execution Structure for Repeat Analysis";

	/**
	 * Not final: getTestSuiteType replaces it with the instance reloaded in its own session, and
	 * getSelectedAnalysisTypes later reloads the selected entities through that instance's
	 * session.
	 */
	private Report report;
	private final List<ReportModelEntity> selectedEntities;
	/**
	 * When null, run skips the server export and executeOperation returns -1.
	 */
	private final String adminTestSuiteId;
	private final String pCodePath;
	private final String modelName;
	/**
	 * Full names of the system configurations used originally; getUsedSysConfigs translates them
	 * for the preference store.
	 */
	private Collection<String> origUsedSystemConfigsFullNames;

	/**
	 * Maps each analysis ID to a "TestName (ID = "caseId")" text for the first test that used it,
	 * so a duplicate can name both tests.
	 */
	private Map<String, String> occurredAnalysisFlowUUIDs = new HashMap<>();

	/**
	 * Instantiates a new export analysis execution structure job.
	 *
	 * @param report
	 *            the report
	 * @param selectedEntities
	 *            the selected entities
	 *
	 */
	public ExportAnalysisExecutionStructureJob(Report report, //
			List<ReportModelEntity> selectedEntities, //
			Collection<String> origUsedSystemConfigsFullNames, //
			String pCodePath, //
			String modelName) {

		// A null admin test suite id selects the local-only path.
		this(report, selectedEntities, null, origUsedSystemConfigsFullNames, pCodePath, modelName);
	}

	public ExportAnalysisExecutionStructureJob(Report report, //
			List<ReportModelEntity> selectedEntities, //
			String adminTestSuiteId, //
			Collection<String> origUsedSystemConfigsFullNames, //
			String pCodePath, //
			String modelName) {
		super(NAME);
		this.report = report;
		this.selectedEntities = selectedEntities;
		this.adminTestSuiteId = adminTestSuiteId;
		this.origUsedSystemConfigsFullNames = origUsedSystemConfigsFullNames;
		this.pCodePath = pCodePath;
		this.modelName = modelName;
	}

	@Override
	protected int executeOperation() throws RemoteException, ExamException {
		// Reads the model config UUID in a short transaction of its own, committed before the
		// session is closed; the UUID stays null when the report has no model config and is passed
		// on that way.
		if (adminTestSuiteId != null) {
			String modelConfigUUID = null;
			DbSession dbSession = report.getDbConnection().createSession();
			dbSession.setAutoFlushAtCommit(false);
			try {
				dbSession.beginTransaction();
				Report r = report.reload(dbSession);
				ModelConfig cfg = ModelConfigUtil.getConfig(r);
				if (null != cfg) {
					modelConfigUUID = cfg.getUuid();
				}
				dbSession.commitTransaction();
			} finally {
				dbSession.close();
			}
			return getServer().modeler().exportExecutionStructure(adminTestSuiteId, modelConfigUUID);
		} else {
			// Only reached if executeOperation is called without an admin id, which run avoids.
			return -1;
		}
	}

	@Override
	protected boolean hasResult() {
		return true;
	}

	@Override
	protected IStatus handleResult(FileTO result) {
		ExamExchangeDataType adminExchangeData = null;

		// A null result leaves adminExchangeData null, and setAdminGroup then adds no admin
		// groups.
		if (result != null) {
			try (final InputStream is = result.getFileContent().getInputStream()) {
				adminExchangeData = ExecutionFileConverter.convertToDataType(is);

			} catch (final IOException | JAXBException e) {
				// A file that cannot be read or unmarshalled ends the job before any structure is
				// built or saved.
				return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", e.getMessage(), e);
			}
		}
		final ExamExchangeDataType exchangeData = new ExamExchangeDataType();

		IntegerByRef numAnalysisFlows = new IntegerByRef();

		try {
			// Cleared so that IDs recorded by an earlier handleResult call on the same job are not
			// reported as duplicates.
			occurredAnalysisFlowUUIDs.clear();
			TestSuiteType testSuiteType = getTestSuiteType(exchangeData, adminExchangeData, numAnalysisFlows);

			// No analysis found: the error dialog is shown on the UI thread with syncExec, which
			// blocks this job until it is dismissed, and nothing is saved.
			if (numAnalysisFlows.toInteger() == 0) {
				String message = new StringBuilder("No Analysis TestFlows found in Report ")//
						.append(report.getName())//
						.append(". Aborting Repeat Analysis start.").toString();
				final Display display = PlatformUI.getWorkbench().getDisplay();
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(display.getActiveShell(), //
								"Repeat Analysis canceled", //
								message);
					}
				});
				return Status.CANCEL_STATUS;

			}
			// The suite carries an empty system configuration.
			testSuiteType.setSystemConfiguration("");

			exchangeData.setTestSuite(testSuiteType);
			final FileTypeType ft = new FileTypeType();
			ft.setId("EXAM");
			ft.setVersion("2.0");
			exchangeData.setFileType(ft);

			exchangeData.setCodePath(pCodePath);

			// Order matters: the parser gets the data, the view is refreshed, the file is saved,
			// and only then are the system config files read from pCodePath against the same
			// exchange data.
			EXAMExchangeFileParser.getInstance().setExchangeData(exchangeData);
			RefreshExchangeDataView.refresh();

			EXAMExchangeFileParser.getInstance().saveExchangeFile();

			SystemConfigData sysConfigData;
			try {
				sysConfigData = SystemConfigUtil.readAllSystemConfigFiles(pCodePath, exchangeData);
			} catch (IOException e) {
				return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", //
						"Error reading SystemConfigurations from pCode directory", e);
			}
			// The preference is written only when the config files resolve to a single version
			// config UUID.
			if (null != sysConfigData.getSingleVersionConfigUuid()) {
				setLastSystemConfiguration(//
						getUsedSysConfigs(sysConfigData.get(sysConfigData.getSingleVersionConfigUuid())));
			}
			return Status.OK_STATUS;
		} catch (IdNotUniqueException e) {
			return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", //
					new StringBuilder("Error creating Execution Structure:\n")//
							.append(e.getMessage()).toString(),
					e);
		}
	}

	/**
	 * Stores the semicolon-separated names under the "LastSystemConfiguration" key of the
	 * plug-in's preference store.
	 */
	private static void setLastSystemConfiguration(String origUsedSystemConfigsStr) {
		final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		preferenceStore.setValue("LastSystemConfiguration", origUsedSystemConfigsStr);

	}

	/**
	 * Each name is prefixed with ";" and translated; if translate throws a NullPointerException
	 * the original name is kept instead. The leading ";" is then dropped: names A and B, with A
	 * translating to X and B failing, give ";X;B" and return "X;B". An empty collection returns
	 * "".
	 */
	private String getUsedSysConfigs(SystemConfigDataItem sysConfigData) {
		StringBuilder builder = new StringBuilder();
		for (String origUsedSysConfigFullName : origUsedSystemConfigsFullNames) {
			try {
				builder.append(";");
				builder.append(//
						SystemConfigUtil.translate(origUsedSysConfigFullName, sysConfigData));
			} catch (NullPointerException e) {
				builder.append(";");
				builder.append(origUsedSysConfigFullName);
			}
		}
		String origUsedSystemConfigsStr = "";
		if (builder.length() > 0) {
			origUsedSystemConfigsStr = builder.substring(1);
		}
		return origUsedSystemConfigsStr;
	}

	/**
	 * The transaction is committed in finally, so an IdNotUniqueException still commits before it
	 * propagates; the session is not closed here because the reloaded report keeps using it.
	 */
	private TestSuiteType getTestSuiteType(final ExamExchangeDataType exchangeData, ExamExchangeDataType adminExchangeData, IntegerByRef numAnalysisFlows) {

		final RepeatAnalysisSuiteType suite = new RepeatAnalysisSuiteType();

		DbSession dbSession = report.getDbConnection().createSession();
		dbSession.setAutoFlushAtCommit(false);
		dbSession.beginTransaction();
		try {
			// Reassigning the field makes every later step, including getExecuteGroup, read the
			// reloaded report.
			report = report.reload(dbSession);
			final String reportFullname = getFullName(report);
			suite.setDescription(report.getDescription());
			suite.setFullScopedName(reportFullname);
			suite.setId(report.getTestsuite());
			suite.setName(report.getName());
			suite.setRuns("1");
			suite.setParent(exchangeData);
			suite.setState("active");
			setModelConfig(suite);

			final String link = LinkFactory.createLink(report);
			suite.setReplayData(link);
			suite.setReport(report);

			final Set<Metadata> metadatas = report.getMetadatas();
			final MetaDataType metaDataType = getMetaDataType(metadatas);
			suite.setMetaData(metaDataType);

			final ChaptersType chapters = new ChaptersType();
			chapters.setChapter(getChapter(report.getProject()));
			suite.setChapters(chapters);

			// Groups are appended in order: admin initialization, the analysis group, then admin
			// deInitialization and exception.
			setAdminGroup(suite, adminExchangeData, "initialization");
			suite.getTestGroup().add(getExecuteGroup(suite, numAnalysisFlows));
			setAdminGroup(suite, adminExchangeData, "deInitialization");
			setAdminGroup(suite, adminExchangeData, "exception");
		} finally {
			dbSession.commitTransaction();
		}
		return suite;
	}

	/**
	 * The report's own model config is applied first and is overridden by the server's current
	 * configuration when a connected server's current model name equals modelName; modelName must
	 * not be null.
	 */
	private void setModelConfig(RepeatAnalysisSuiteType suite) {
		ModelConfig cfg = ModelConfigUtil.getConfig(report);
		if (cfg != null) {
			suite.setConfigName(cfg.getName());
			suite.setConfigUUID(cfg.getUuid());
		}
		ExamServer server = ExamServerRepo.INSTANCE.getSafe();
		if (server != null && modelName.equals(server.getCurrentModel().getModelName())) {
			ConfigurationTO cfto = server.getCurrentConfiguration();
			if (cfto != null) {
				suite.setConfigUUID(cfto.getUuid());
				suite.setConfigName(cfto.getName());
			}
		}
	}

	/**
	 * Copies only the items of the default metadata found by getDefaultMetadata; with none, an
	 * empty MetaDataType is returned.
	 */
	private static MetaDataType getMetaDataType(final Set<Metadata> metadatas) {
		final MetaDataType metaDataType = new MetaDataType();
		Metadata defaultMetadata = getDefaultMetadata(metadatas);
		if (defaultMetadata == null) {
			return metaDataType;
		}
		for (final Metadataitem metadataitem : defaultMetadata.getMetadataitems()) {
			MetaDataItemType item = new MetaDataItemType();
			item.setLabel(metadataitem.getLabel());
			item.setValue(metadataitem.getValue());
			metaDataType.getMetaDataItem().add(item);
		}

		return metaDataType;
	}

	/**
	 * Looks for an empty category at this level first, then searches nested metadata depth first;
	 * with several matches the set's iteration order decides.
	 */
	private static Metadata getDefaultMetadata(Set<Metadata> metadatas) {
		for (Metadata metadata : metadatas) {
			if (metadata.getCategory().isEmpty()) {
				return metadata;
			}
		}
		for (Metadata metadata : metadatas) {
			Metadata defaultMetadata = getDefaultMetadata(metadata.getMetadatas());
			if (defaultMetadata != null) {
				return defaultMetadata;
			}
		}
		return null;

	}

	/**
	 * Unlike getDefaultMetadata, only top-level metadata with an empty category is used; nested
	 * metadata is ignored.
	 */
	private static List<TestAttributeType> getTestAttributeType(final Set<Metadata> metadatas) {

		final List<TestAttributeType> types = new ArrayList<TestAttributeType>();
		for (final Metadata metadata : metadatas) {
			if (!metadata.getCategory().isEmpty()) {
				continue;
			}
			for (final Metadataitem metadataitem : metadata.getMetadataitems()) {
				final TestAttributeType item = new TestAttributeType();
				item.setLabel(metadataitem.getLabel());
				item.setValue(metadataitem.getValue());
				types.add(item);
			}

		}
		return types;
	}

	/**
	 * Prepends project names while walking up, leaving out the root project that has no parent.
	 * For root R > P1 > P2 and report "Rep" under P2, the loop gives "P2.Rep", then "P1.P2.Rep",
	 * and stops at R.
	 */
	private static String getFullName(final Report rep) {
		final StringBuffer sb = new StringBuffer();
		sb.append(rep.getName());
		Project project = rep.getProject();
		while (project.getParent() != null) {
			sb.insert(0, ".");
			sb.insert(0, project.getName());
			project = project.getParent();
		}
		return sb.toString();
	}

	/**
	 * Builds the chain from the innermost project outwards, each new chapter wrapping the previous
	 * one. For R > P1 > P2 it returns chapter P1 containing chapter P2; if the report sits
	 * directly in the root project the result is null.
	 */
	private static ChapterType getChapter(final Project proj) {
		ChapterType chapter = null;
		ChapterType child = null;
		Project project = proj;

		while (project.getParent() != null) {
			chapter = new ChapterType();
			chapter.setName(project.getName());
			chapter.setDescription(project.getDescription());
			chapter.setChapter(child);
			child = chapter;
			project = project.getParent();
		}

		return chapter;

	}

	/**
	 * The group id is the report's UUID, and its children are the analysis cases in the order they
	 * are found.
	 */
	private TestGroupType getExecuteGroup(final TestSuiteType tsType, IntegerByRef numAnalysisFlows) {
		final TestGroupType tgType = new TestGroupType();
		tgType.setDescription("The analysis replay sequences");
		tgType.setType("execute");

		tgType.setName("analysisReplay");

		tgType.setParent(tsType);
		tgType.setRuns("1");
		tgType.setState("active");
		tgType.setId(report.getUuid());
		tgType.getTestGroupOrTestCase().addAll(getSelectedAnalysisTypes(tgType, numAnalysisFlows));

		return tgType;
	}

	/**
	 * Each selection is reloaded in the report's session; entities of any other type add nothing.
	 * An analysis reached through two overlapping selections, such as a report and one of its
	 * groups, is collected twice and fails the duplicate-ID check.
	 */
	private List<AnalysisType> getSelectedAnalysisTypes(TestGroupType analysisGroup, IntegerByRef numAnalysisFlows) {
		List<AnalysisType> analysisTypes = new ArrayList<>();
		for (final ReportModelEntity entity : selectedEntities) {
			ReportModelEntity reload = entity.reload(report.getDbSession());
			if (reload instanceof Report) {
				getAnalysisTypes((Report) reload, analysisTypes, analysisGroup, numAnalysisFlows);
			} else if (reload instanceof Grp) {
				getAnalysisTypes((Grp) reload, analysisTypes, analysisGroup, numAnalysisFlows);
			} else if (reload instanceof Test) {
				getAnalysisTypes((Test) reload, analysisTypes, analysisGroup, numAnalysisFlows);
			} else if (reload instanceof FreeSubtest) {
				getAnalysisType((FreeSubtest) reload, analysisTypes, analysisGroup, numAnalysisFlows);
			}

		}
		return analysisTypes;
	}

	/**
	 * Only groups with a non-null parent are traversed from the report.
	 */
	private void getAnalysisTypes(Report rep, List<AnalysisType> analysisTypes, TestGroupType analysisGroup, IntegerByRef numAnalysisFlows) {
		for (Grp selectedRootGrp : rep.getGrps()) {
			if (selectedRootGrp.getParent() != null) {
				getAnalysisTypes(selectedRootGrp, analysisTypes, analysisGroup, numAnalysisFlows);
			}
		}
	}

	private void getAnalysisTypes(final Grp grp, List<AnalysisType> analysisTypes, TestGroupType analysisGroup, IntegerByRef numAnalysisFlows) {

		// Every child that is not a Grp is cast to Test, so a child of another type raises a
		// ClassCastException.
		for (final Object child : grp.getChildrenInOrder()) {
			if (child instanceof Grp) {
				final Grp lGrp = (Grp) child;
				getAnalysisTypes(lGrp, analysisTypes, analysisGroup, numAnalysisFlows);
			} else {
				final Test test = (Test) child;
				getAnalysisTypes(test, analysisTypes, analysisGroup, numAnalysisFlows);
			}
		}

	}

	private void getAnalysisTypes(Test test, List<AnalysisType> analysisTypes, TestGroupType analysisGroup, IntegerByRef numAnalysisFlows) {
		for (Subtest subtest : test.getSubtests()) {
			// The marker is matched anywhere in the name here, while getAnalysisType requires it
			// at the start and throws otherwise.
			if (subtest instanceof FreeSubtest && subtest.getName().contains("Begin Analysis:")) {
				getAnalysisType((FreeSubtest) subtest, analysisTypes, analysisGroup, numAnalysisFlows);
			}
		}

	}

	private void getAnalysisType(FreeSubtest subtest, List<AnalysisType> analysisTypes, TestGroupType analysisGroup, IntegerByRef numAnalysisFlows) {
		// Preconditions: the name starts with the marker and an AnalysisTestCase item with a
		// non-empty value exists; each failure throws with the test case id as message.
		Assert.isLegal(subtest.getName().startsWith("Begin Analysis:"), subtest.getTest().getTestCaseId());
		String analysisTestCase = null;
		// The first AnalysisTestCase item wins.
		for (SubtestItem subTestItem : subtest.getSubTestItems()) {
			if ("AnalysisTestCase".equals(subTestItem.getKey())) {
				analysisTestCase = subTestItem.getValue();
				break;
			}
		}
		Assert.isNotNull(analysisTestCase, subtest.getTest().getTestCaseId());
		Assert.isTrue(analysisTestCase.length() > 0, subtest.getTest().getTestCaseId());
		// The case id is derived from the analysis module name, not from the test.
		String uuid = GeneratorCommonConventions.pythonModuleNameToUuid(analysisTestCase);
		// The cast holds because passing true makes convert2TestCase create an AnalysisType.
		AnalysisType analysisType = (AnalysisType) convert2TestCase(subtest.getTest(), uuid, analysisGroup, true);
		analysisType.setTest(subtest.getTest());
		addAnalysisName(analysisType, subtest);
		for (final SubtestItem subtestitem : subtest.getSubTestItems()) {
			if (subtestitem.getKey().equals("CallId")) {
				analysisType.setCallId(subtestitem.getValue());
			} else if (subtestitem.getKey().equals("Analysis")) {
				// put returns the text stored for an earlier test with the same ID; a non-null
				// value aborts the whole structure.
				String oldTest = occurredAnalysisFlowUUIDs.put(subtestitem.getValue(),//
						new StringBuilder(String.valueOf(subtest.getTest().getName()))//
								.append(" (ID = \"").append(subtest.getTest().getTestCaseId())//
								.append("\")").toString());
				if (oldTest != null) {
					throw new IdNotUniqueException(new StringBuilder("AnalysisID \"")//
							.append(subtestitem.getValue())//
							.append("\" not unique in Report ")//
							.append(subtest.getTest().getGrp().getReport().getName())//
							.append(". Already used for Test ").append(oldTest).append(".").toString());
				}
				analysisType.setUuid(subtestitem.getValue());
			} else if (subtestitem.getKey().equals("AnalysisSequence")) {
				analysisType.setSequenceModule(subtestitem.getValue());
			} else if (subtestitem.getKey().equals("Composition")) {
				analysisType.setComposition(subtestitem.getValue());
			} else if (subtestitem.getKey().equals("VariableMapping")) {
				analysisType.setVariableMapping(subtestitem.getValue());
			}
		}

		analysisTypes.add(analysisType);
		// Counted only after all items are applied; handleResult cancels when the total is zero.
		numAnalysisFlows.inc();

	}

	/**
	 * Uses the subtest name after the marker, trimmed, so "Begin Analysis: Brake Check " gives
	 * "Brake Check"; substring throws only when the name is shorter than the marker, and the
	 * case's name is kept then.
	 */
	private static void addAnalysisName(AnalysisType testCase, FreeSubtest subtest) {
		String analysisName = testCase.getName();
		try {
			analysisName = subtest.getName().substring("Begin Analysis:".length()).trim();
		} catch (IndexOutOfBoundsException e) {
			// keep default
		}
		final TestAttributeType att = new TestAttributeType();
		att.setLabel("Analysis Name");
		att.setValue(analysisName);
		testCase.getTestAttribute().add(att);
	}

	/**
	 * Moves each admin group whose type equals adminType into the suite and reparents it; missing
	 * admin data or suite adds nothing.
	 */
	private static void setAdminGroup(final TestSuiteType suite, ExamExchangeDataType adminExchangeData, String adminType) {
		if (adminExchangeData == null || adminExchangeData.getTestSuite() == null) {
			return;
		}
		for (final TestGroupType tgType : adminExchangeData.getTestSuite().getTestGroup()) {
			if (tgType.getType().equals(adminType)) {
				tgType.setParent(suite);
				suite.getTestGroup().add(tgType);
			}
		}
	}

	/**
	 * Case type depends on whether the test is an AdminTest; runs, retry, state and expected time
	 * are fixed defaults, and attributes come from the test's top-level default metadata.
	 */
	private static TestCaseType convert2TestCase(//
			final Test test, String hashedId, final TestGroupType parent, boolean isAnalysisType) {
		TestCaseType tcType = null;
		if (isAnalysisType) {
			tcType = new AnalysisType();
		} else {
			tcType = new TestCaseType();
		}
		tcType.setId(hashedId);
		tcType.setName(test.getName());
		tcType.setDescription(test.getDescription());
		tcType.setParent(parent);

		if (test instanceof AdminTest) {
			tcType.setType("administrativeCase");
		} else {
			tcType.setType("testCase");
		}

		tcType.setExpectedTime("--:--:--:--");
		tcType.setRuns("1");
		tcType.setRetry("0");
		tcType.setState("active");
		tcType.setState("active");
		tcType.setFullScopedName(test.getName());

		tcType.getTestAttribute().addAll(getTestAttributeType(test.getMetadatas()));

		return tcType;

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (adminTestSuiteId != null) {
			return super.run(monitor);
		} else {
			return this.handleResult(null);
		}
	}

}
