/*
 * Records one test-suite run in a report database through short DbSession transactions. The
 * constructor finds the root project, findOrCreateProject narrows it to a named child, and
 * initReport creates the Report row with a root group. Later calls hang groups, metadata,
 * statistics, buffered model messages, attachments and teach data off that report. Most calls
 * return early when project or report is null, so a failed constructor or a skipped initReport
 * turns them into no-ops. dispose flushes buffered messages, closes the report with its computed
 * valuation and compressed log, then handles the overview, link, PDF export and listeners.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.ReportListenerRegistry;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.overview.Errordata;
import de.vw.exam.client.execution.testrunner.testrun.overview.Reportdata;
import de.vw.exam.client.execution.testrunner.testrun.overview.TestrunOverviewWriter;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Modelmessage;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Teachdata;
import de.vw.exam.client.report.datamodel.Teachdataitem;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.util.DataModelFinder;
import de.vw.exam.client.report.datamodel.util.StatisticsUtil;
import de.vw.exam.client.report.manager.export.pdf.PDFExportController;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.client.utilities.util.util.HtmlUtil;
import de.vw.exam.client.utilities.util.util.MathUtil;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.hibernate.lob.BlobImpl;

public class DatabaseTestSuiteReportTarget extends AbstractTestSuiteReportTarget {

  /**
   * Passed to getValuationCounts when writeOverview counts tests; nothing in this class reassigns
   * it, so admin cases are always counted.
   */
  private static boolean includeAdminCases = true;

  /**
   * addModelMessage writes the buffer once it holds this many messages; dispose writes whatever
   * remains.
   */
  protected static final int MODELMESSAGE_BULK_SIZE = 100;

  /**
   * Null until initReport has run; dispose and provideTeachData replace it with the instance
   * reloaded in their own session.
   */
  protected Report report;

  /**
   * Holds the root project after the constructor, and the named child after findOrCreateProject;
   * it stays null if the constructor failed, which disables initReport.
   */
  protected Project project;

  /**
   * Parent of every group that addGroup creates; it has no parent itself.
   */
  protected Grp rootGroup;

  /**
   * Created lazily by provideTeachData on the first teachData or teachFile call and reused for
   * every later teach item of this report.
   */
  protected Teachdata teachdata = null;

  /**
   * Messages collect here without a report link until saveModelmessages sets the report and saves
   * them.
   */
  protected final List<Modelmessage> modelmessages = new ArrayList<>(MODELMESSAGE_BULK_SIZE);

  /**
   * Reuses an existing database connection for the workspace project or creates one, then reads
   * the root project in a one-off transaction; any failure is logged and leaves project null.
   */
  public DatabaseTestSuiteReportTarget(final DatabaseReportTarget dataTarget) {
    super(dataTarget);
    DbSession session = null;
    try {
      // The report handle is expected to be an IProject; a null handle returns before any session
      // is opened.
      final IProject workspaceProject = (IProject) dataTarget.getReportHandle();
      if (workspaceProject == null) {
        return;
      }
      DbConnection dbConnection = DbFactory.getDbConnection(workspaceProject);
      if (dbConnection == null) {
        dbConnection = DbFactory.createDbConnection(workspaceProject, null);
      }
      session = dbConnection.createSession();
      // Auto-close at commit is turned off here and in later methods, so the session is closed in
      // the finally block.
      session.setAutoCloseAtCommit(false);
      session.beginTransaction();
      project = ProjectHome.getRootProject(session);
      session.commitTransaction();
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * Because project is replaced by the matching or new child, a second call searches the children
   * of the project chosen by the first call, not the root.
   */
  @Override
  public void findOrCreateProject(final String projectName, final String description) {
    if (project == null) {
      return;
    }
    final DbSession session = project.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();
      // The reload binds the project to this session so its children can be read and a new child
      // can reference it as parent.
      project = project.reload(session);
      boolean exists = false;
      final Set<Project> projects = project.getChildren();
      // The loop does not stop at the first match, so if several children share the name, the last
      // one iterated becomes the project.
      for (final Project projectTmp : projects) {
        if (projectTmp.getName().equals(projectName)) {
          project = projectTmp;
          exists = true;
        }
      }
      if (!exists) {
        final Project newProject = new Project();
        newProject.setName(projectName);
        newProject.setDescription(description);
        newProject.setParent(project);
        session.save(newProject);
        project = newProject;
      }
      session.commitTransaction();
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }
  }

  /**
   * Creates and commits the report and its root group in one transaction, then adds the
   * configuration metadata items, and finally tells the listener registry the report is open.
   */
  @Override
  public void initReport(final TestSuiteType suite, final String reportName, final String basicReportPath,
      final Date startTime) {
    if (project == null) {
      return;
    }

    super.initReport(suite, reportName, basicReportPath, startTime);

    final DbSession session = project.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();

      report = new Report();
      report.setDescription(suite.getDescription());
      report.setName(reportName);
      report.setUuidSourceVersion("");
      // A new report starts at version 0 with an empty source-version UUID and a fresh random
      // UUID, unprotected, running and not a collection.
      report.setVersion(0);
      report.setUuid(UUID.randomUUID().toString());
      report.setProtected(Boolean.FALSE);
      report.setIsRunning(Boolean.TRUE);
      report.setIsCollection(Boolean.FALSE);
      report.setTestsuite(suite.getId());
      report.setTime(startTime);
      report.setProject(project);
      // INFO is a placeholder; dispose overwrites both valuation and initial valuation with the
      // value calculated from the results.
      report.setValuation(ValuationEnum.INFO);
      report.setInitialValuation(ValuationEnum.INFO);
      session.save(report);

      rootGroup = new Grp();
      rootGroup.setReport(report);
      rootGroup.setName("root");
      rootGroup.setTime(startTime);
      session.save(rootGroup);

      session.commitTransaction();

      // These run after the commit, so a failure here is logged while the report and root group
      // stay saved.
      TestRunData testRunData = TestRunData.getInstance();
      String codePath = CodepathProvider.getCodepath();
      this.addSysConfigMetadataitem(suite, "SystemConfigurations", testRunData, codePath, null);
      addModelConfigMetadataitem(suite, "ModelConfiguration");
      addCodeSyncMetadataitem(suite, "CodeSync", codePath, null);
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }

    // This runs after the finally block, so listeners are notified even when an error was logged
    // above.
    ReportListenerRegistry.getInstance().reportOpened(report);

  }

  /**
   * Flushes buffered model messages first, then reloads the report, clears the running flag and
   * stores the calculated valuation as both current and initial value, together with the gzipped
   * index.html from logfilePath.
   */
  @Override
  public void dispose(final String logfilePath, final boolean writeOverviewEntry) {
    if (report == null) {
      return;
    }

    saveModelmessages();

    final DbSession session = report.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();
      report = report.reload(session);

      report.setIsRunning(Boolean.FALSE);

      final ValuationEnum val = ReportHome.calculateReportValuation(report);
      report.setValuation(val);
      report.setInitialValuation(val);

      String basepath = logfilePath;

      // With logfilePath "logs/run", the compressed file is "logs/run" + separator + "index.html".
      basepath += File.separator;
      // The archive goes to a fixed name in the test runner's temp directory and is deleted in the
      // inner finally whether or not it was stored.
      final String zipPath = FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath();
      File zipFile = null;
      try {
        CompressData.doCompressFile(basepath + "index.html", zipPath + File.separator + "pRunner.gz");
        zipFile = new File(zipPath + File.separator + "pRunner.gz");
        try (InputStream fileInput = new FileInputStream(zipFile)) {
          report.setLogfile(new BlobImpl(fileInput, (int) zipFile.length()));
          // The running flag, valuation and logfile are committed together. Without a logfile, the
          // running flag and valuation are committed after this block.
          session.commitTransaction();
        } catch (IOException e) {
          error("Error reading from logfile", e);
        }
      } catch (IOException e) {
        error("Error in saving logfile to database", e);
      } finally {
        if (zipFile != null) {
          zipFile.delete();
        }
      }
      // Reached without a commit only when compressing or reading the log failed; the running flag
      // and valuation are then committed without a logfile.
      if (session.isInsideTransaction()) {
        session.commitTransaction();
      }
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }

    // writeOverview and the steps after it run outside the try, so their exceptions reach the
    // caller.
    if (writeOverviewEntry) {
      writeOverview();
    }

    String reportLink = de.vw.exam.client.report.common.links.LinkFactory.createLink(report);
    TestRunData.getInstance().logging().printReportLink(reportLink);

    exportPdf();

    ReportListenerRegistry.getInstance().reportClosed(report);

    ((DatabaseReportTarget) reportTarget).resetIndex();
  }

  /**
   * Exports only when the PDFActivePreference flag is set, using the template and ReportTargetName
   * preferences and writing into reportPath.
   */
  private void exportPdf() {
    final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
    final boolean active = preferenceStore.getBoolean("PDFActivePreference");
    if (active) {
      final String template = preferenceStore.getString("PDFTemplate");
      final boolean measureImages = preferenceStore.getBoolean("PDFMeasureImages");
      final String projectName = preferenceStore.getString("ReportTargetName");
      final PDFExportController controller = new PDFExportController(template, projectName);
      controller.exportPdf(this.reportPath, report, measureImages);
    }
  }

  /**
   * write an info to the testrun overview
   */
  private void writeOverview() {
    // The transaction is committed in the finally block, so it ends even when reading report data
    // throws; the exception still propagates and no overview entry is written.
    final Reportdata reportdata = new Reportdata();
    DbSession session = report.getDbConnection().createSession();
    session.setAutoFlushAtCommit(false);
    session.beginTransaction();
    try {
      final Report _report = report.reload(session);

      reportdata.name = _report.getName();
      reportdata.reportLink = de.vw.exam.client.report.common.links.LinkFactory.createLink(_report);
      reportdata.starttime = TimeCalculator.getTimeString(_report.getTime());
      reportdata.duration = StatisticsUtil.getReportDuration(_report);

      final int[] valuation = _report.getValuationCounts(DatabaseTestSuiteReportTarget.includeAdminCases);
      // The first count is included in testCount but left out of the base for the percentages;
      // with counts 2, 5, 1 and 2, testCount is 10 and each percentage is taken against 8.
      final int nonInfoTests = valuation[1] + valuation[2] + valuation[3];
      reportdata.testCount = valuation[0] + valuation[1] + valuation[2] + valuation[3];
      reportdata.failCount = valuation[3];
      reportdata.failPercentage = MathUtil.getPercentage(nonInfoTests, valuation[3]);
      reportdata.openCount = valuation[2];
      reportdata.openPercentage = MathUtil.getPercentage(nonInfoTests, valuation[2]);
      reportdata.passCount = valuation[1];
      reportdata.passPercentage = MathUtil.getPercentage(nonInfoTests, valuation[1]);

      reportdata.errorCount = _report.getErrors().size();
      for (final de.vw.exam.client.report.datamodel.Error error : _report.getErrors()) {
        final Errordata e = new Errordata();
        e.testName = error.getTest().getName();
        e.testLink = de.vw.exam.client.report.common.links.LinkFactory.createLink(error.getTest());
        e.time = TimeCalculator.getTimeString(error.getTime());
        // Descriptions are HTML-escaped first, then each newline becomes a break tag for the
        // overview page.
        e.description = HtmlUtil.stringToHTMLString(error.getDescription()).replaceAll("\n", "<br />");
        reportdata.errors.add(e);
      }
    } finally {
      session.commitTransaction();
    }

    TestrunOverviewWriter.writeReportEntry(reportdata);
  }

  /**
   * Without a report, a group target with a null group is returned so callers still get an object;
   * a database error returns null instead.
   */
  @Override
  public ITestGroupReportTarget addGroup(final boolean isAdminGroup) {
    if (report == null) {
      return new DatabaseTestGroupReportTarget((DatabaseReportTarget) reportTarget, this.reportPath, null);
    }
    final DbSession session = report.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);

    try {
      session.beginTransaction();

      final Grp group = new Grp();
      group.setReport(report);
      group.setParent(rootGroup);
      session.save(group);
      final DatabaseTestGroupReportTarget result =
          new DatabaseTestGroupReportTarget((DatabaseReportTarget) reportTarget, this.reportPath, group);

      session.commitTransaction();
      return result;
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }
    return null;
  }

  @Override
  public void addMetaDataItem(final String label, final String value, final String... categories) {
    if (report != null) {
      // Each item takes the next index from the report target, which keeps metadata and statistics
      // in creation order.
      DatabaseReportTargetUtil.getInstance().createMetadataItem(report, label, value, categories,
          ((DatabaseReportTarget) reportTarget).getNextIndex());
    }
  }

  @Override
  public void overwriteMetaDataItem(final String label, final String value, final String... category) {
    if (report == null) {
      return;
    }

    // Labels are cut to 254 characters before lookup, so two labels differing only after that
    // point address the same item.
    final String lbl = StringUtil.limitLength(label, 254);
    final DbSession session = report.getDbConnection().createSession();
    try {
      session.beginTransaction();
      IEntity parent = report.reload(session);
      // Categories nest in order: with "A" and "B", metadata A is found or created under the
      // report, B under A, and the item goes into B.
      for (final String cat : category) {
        parent = DatabaseReportTargetUtil.getInstance().getOrCreateMetadata(cat, parent);
      }
      final Metadata parentCat = (Metadata) parent;

      Metadataitem item = DataModelFinder.findMetadataItem(parentCat, lbl);
      // An existing item keeps its serialize index and only its value changes; a new one takes the
      // next index.
      if (item == null) {
        item = new Metadataitem();
        item.setLabel(lbl);
        item.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
        parentCat.addMetadataitem(item);
        session.save(item);
      }
      item.setValue(value);
      session.commitTransaction();
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }
  }

  @Override
  public void addStatisticDataItem(final String label, final String value) {
    addStatisticDataItem(label, value, false);
  }

  /**
   * Creating or overwriting runs in one transaction; with overwrite false a second item with the
   * same label is added instead of replacing the first.
   */
  protected void addStatisticDataItem(final String label, final String value, final boolean overwrite) {
    if (report == null) {
      return;
    }

    final DbSession session = report.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();
      if (overwrite) {
        overwriteStatisticDataItem(session, label, value);
      } else {
        createStatisticDataItem(session, label, value);
      }
      session.commitTransaction();
    } catch (final Throwable e) {
      error("Error saving report data", e);
    } finally {
      session.close();
    }

  }

  @Override
  public void saveData() {
    // nothing here
  }

  /**
   * Names longer than 3998 characters keep their first 3998; the valuation text is matched
   * case-insensitively.
   */
  @Override
  public void addModelMessage(final String messageName, final String description, final String valuation,
      final Date timestamp) {
    if (report == null) {
      return;
    }

    String name = messageName;
    final Modelmessage message = new Modelmessage();

    if (name.length() > 3998) {
      name = name.substring(0, 3998);
    }

    message.setName(name);
    message.setDescription(description);
    message.setTime(timestamp);
    message.setValuation(ValuationEnum.valueOfIgnoreCase(valuation));

    modelmessages.add(message);
    if (modelmessages.size() >= MODELMESSAGE_BULK_SIZE) {
      saveModelmessages();
      // The buffer is cleared even when the save logged an error, so a failed batch is not
      // retried.
      modelmessages.clear();
    }
  }

  /**
   * All buffered messages are linked to the report and saved in one transaction; if the commit
   * does not complete, the transaction is rolled back, and the buffer is left as it is.
   */
  private void saveModelmessages() {
    final DbSession session = report.getDbConnection().createSession();
    session.beginTransaction();
    try {
      for (final Modelmessage msg : modelmessages) {
        msg.setReport(report);
        session.save(msg);
      }
      session.commitTransaction();
    } catch (Throwable e) {
      error("Error saving report data. " + e.getMessage(), e);
    } finally {
      if (session.isInsideTransaction()) {
        session.rollbackTransaction();
      }
    }
  }

  @Override
  public FutureBoolean appendAttachment(final String filename, final String description, final boolean deleteFile,
      final String uuid) {
    // The report is passed as it stands, which is null before initReport.
    final AttachmentDescriptor attach = new AttachmentDescriptor(description, uuid, report);
    attach.setFile(filename, reportPath, deleteFile);
    attach.setOverwrite(false);
    return DatabaseReportTargetUtil.getInstance().appendAttachment(attach);
  }

  /**
   * Stores text or a file as a compressed teach item. DELETE_IMMEDIATELY is returned only when a
   * file was stored and deleteFile is set; otherwise DO_NOT_DELETE. Only IOException is caught
   * here, so other failures reach the caller.
   */
  @Override
  @SneakyThrows
  public FutureBoolean teachData(final String uuid, final String identifier, final int callstack,
      final String dataOrfilePath, final boolean isFile, final boolean deleteFile) {
    if (report == null) {
      return DO_NOT_DELETE;
    }
    // Runs before the file check, so the teach data record exists even when the file is missing.
    provideTeachData(null);

    if (isFile) {
      final File original = new File(dataOrfilePath);
      if (!original.exists()) {
        return DO_NOT_DELETE;
      }
    }
    final DbSession session = report.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();
      teachdata = teachdata.reload(session);
      final Teachdataitem item = new Teachdataitem();
      item.setCallstack(callstack);
      item.setIdentifier(identifier);
      item.setTest(uuid);
      item.setTeachdata(teachdata);

      if (!isFile) {
        ByteArrayInputStream stream = null;
        // The text is compressed in memory; available() on the byte-array stream gives its full
        // length for the blob.
        stream = (ByteArrayInputStream) CompressData.doCompressString(dataOrfilePath);
        item.setData(new BlobImpl(stream, stream.available()));
        session.save(item);
        teachdata.addTeachdataitem(item);
        session.commitTransaction();
      } else {
        File zipFile = null;
        try {
          // The archive is written next to the source as path plus ".gz" and removed in the
          // finally block, also after the early return below.
          CompressData.doCompressFile(dataOrfilePath, dataOrfilePath + ".gz");
          zipFile = new File(dataOrfilePath + ".gz");
          try (InputStream fileInput = new FileInputStream(zipFile)) {
            item.setData(new BlobImpl(fileInput, (int) zipFile.length()));
            session.save(item);
            teachdata.addTeachdataitem(item);
            session.commitTransaction();
            if (deleteFile) {
              return DELETE_IMMEDIATELY;
            }
          } catch (IOException e) {
            error("Unable to read from teach data file " + zipFile.getAbsolutePath(), e);
          }
        } finally {
          if (zipFile != null) {
            zipFile.delete();
          }
        }
      }
    } catch (final IOException e) {
      error("Could not save teach data: " + e.getMessage(), e);
    } finally {
      session.close();
    }
    return DO_NOT_DELETE;
  }

  /**
   * Same flow as the file branch of teachData, but it also stores the given name as the item's
   * filename and always expects a file.
   */
  @Override
  @SneakyThrows
  public FutureBoolean teachFile(final String uuid, final String identifier, final int callstack,
      final String filePath, final String name, final boolean delete) {
    if (report == null) {
      return DO_NOT_DELETE;
    }
    provideTeachData(null);

    final File original = new File(filePath);
    if (!original.exists()) {
      return DO_NOT_DELETE;
    }
    final DbSession session = report.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);
    try {
      session.beginTransaction();
      teachdata = teachdata.reload(session);
      final Teachdataitem item = new Teachdataitem();
      item.setCallstack(callstack);
      item.setIdentifier(identifier);
      item.setTest(uuid);
      item.setTeachdata(teachdata);
      item.setFilename(name);

      File zipFile = null;
      try {
        CompressData.doCompressFile(filePath, filePath + ".gz");
        zipFile = new File(filePath + ".gz");
        try (InputStream fileInput = new FileInputStream(zipFile)) {
          item.setData(new BlobImpl(fileInput, (int) zipFile.length()));
          session.save(item);
          teachdata.addTeachdataitem(item);
          session.commitTransaction();
          if (delete) {
            return DELETE_IMMEDIATELY;
          }
        } catch (IOException e) {
          error("Unable to read from teach data file " + zipFile.getAbsolutePath(), e);
        }
      } finally {
        if (zipFile != null) {
          zipFile.delete();
        }
      }
    } catch (final IOException e) {
      error("Could not save teach data: " + e.getMessage(), e);
    } finally {
      session.close();
    }
    return DO_NOT_DELETE;
  }

  /**
   * Updates the value of the first statistic found with this label on the reloaded report, or adds
   * a new one when none exists.
   */
  private void overwriteStatisticDataItem(DbSession session, String label, String value) {
    Report parent = report.reload(session);
    Statisticdataitem item = DataModelFinder.findStatisticdataitem(parent, label);
    if (item != null) {
      item.setValue(value);
    } else {
      createStatisticDataItem(session, label, value);
    }
  }

  /**
   * Each new statistic takes the next index from the report target for its order.
   */
  private void createStatisticDataItem(DbSession session, String label, String value) {
    Statisticdataitem item = new Statisticdataitem();
    item.setLabel(label);
    item.setValue(value);
    item.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
    item.setReport(report);
    session.save(item);
  }

  /**
   * With no session given, it opens one on the project connection, commits its own transaction and
   * rolls back if the commit did not happen; with a session given, the caller owns the
   * transaction.
   */
  private void provideTeachData(final DbSession externalSessionRW) {
    if (teachdata == null) {
      DbSession sessionRW;
      if (externalSessionRW == null) {
        sessionRW = project.getDbConnection().createSession();
        sessionRW.beginTransaction();
      } else {
        sessionRW = externalSessionRW;
      }
      try {
        teachdata = new Teachdata();
        teachdata.setTestsuite(this.report.getTestsuite());
        teachdata.setReport(this.report);
        sessionRW.save(teachdata);
        report = report.reload(sessionRW);
        report.setTeachdata(teachdata);
        if (externalSessionRW == null) {
          sessionRW.commitTransaction();
        }
      } finally {
        if (externalSessionRW == null) {
          if (sessionRW.isInsideTransaction()) {
            sessionRW.rollbackTransaction();
          }
        }
      }
    }
  }

}
