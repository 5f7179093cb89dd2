package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.common.core.job.ServerFileProgressJob;
import de.vw.exam.client.execution.codesync.CodeSync;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectConfigurationHelper;
import de.vw.exam.shared.common.executionfile.ExecutionFileConverter;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.types.BooleanByRef;
import de.vw.exam.shared.ws1.base.ConfigurationTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.TestCampaignTO;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.types.FileTO;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.JAXBException;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The class handles the export process for the Execution File (xml-based) for a given Test
 * and holds all the parameters.
 */
public class ExportExecutionStructureJob extends ServerFileProgressJob {

    public static final String NAME = "Export the Execution Structure from the EXAM Model";
    /**
     * Null when the job was built from an id only. Then run() makes no type check.
     */
    private final ModelElementTO element;
    private final String elementId;
    private final String releaseConfigId;
    /**
     * Set in run() and read in handleResult, so it can be passed on to the code sync.
     */
    private IProgressMonitor monitor;

    /**
     * @see #ExportExecutionStructureJob(String)
     */
    public ExportExecutionStructureJob(ModelElementTO element) {
        this(element, null);
    }

    /**
     * Create a job that will export the execution structure of the given {@code element}
     * but instead of using the latest released configuration for the
     * particular element, it uses the one specified by {@code releaseConfigId}
     * to build the execution model.
     *
     * @param element
     *            the model element to export
     * @param releaseConfigId
     *            the id of the release configuration that should be used to build
     *            the execution model instead of the usual latest one
     * @see #ExportExecutionStructureJob(String)
     */
    public ExportExecutionStructureJob(ModelElementTO element, String releaseConfigId) {
        super(NAME);
        this.element = element;
        // The element must not be null for this constructor, because its id is read here.
        this.elementId = element.getId();
        this.releaseConfigId = releaseConfigId;
    }

    @SuppressWarnings("unused")
    public ExportExecutionStructureJob(String elementId, String relCfgId) {
        super(NAME);
        this.element = null;
        this.elementId = elementId;
        this.releaseConfigId = relCfgId;
    }

    /**
     * @see #ExportExecutionStructureJob(String, String)
     */
    @SuppressWarnings("unused")
    public ExportExecutionStructureJob(String sElementId) {
        this(sElementId, null);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Kept for synchronizeCodeForRC, which handleResult calls with this monitor.
        this.monitor = monitor;

        // Id-only jobs always run because the element type is unknown. Element jobs for anything
        // but a suite or campaign finish with OK and never contact the server.
        if (this.element == null || (this.element instanceof TestSuiteTO || this.element instanceof TestCampaignTO)) {
            return super.run(monitor);
        } else {
            return Status.OK_STATUS;
        }

    }

    protected int executeOperation() throws RemoteException, ExamException {
        // Both ids go to the server as stored. A null release configuration id is passed as null.
        return getServer().modeler().exportExecutionStructure(this.elementId, this.releaseConfigId);
    }

    protected boolean hasResult() {
        return true;
    }

    /**
     * Lets checked exceptions from the calls after parsing escape without being declared. IO and
     * JAXB failures while parsing become an ERROR status instead.
     */
    @SneakyThrows
    protected IStatus handleResult(FileTO result) {
        final FileTO file = result;

        ExamExchangeDataType structure = null;
        // The content stream is closed after parsing, including when parsing fails.
        try (final InputStream is = file.getFileContent().getInputStream()) {
            structure = ExecutionFileConverter.convertToDataType(is);
        } catch (IOException | JAXBException e) {
            return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", e.getMessage(), e);
        }

        // The hook runs before the code path is set. When the preference is on, a code path set by
        // a subclass is overwritten.
        modifyExamDataStructure(structure);

        if(Activator.getDefault().getPreferenceStore().getBoolean("SaveCodepathInExecutionXML")){
            String codesynchpath = ProjectConfigurationHelper.get(ProjectHelperExam.getDefaultEXAMProject(), "CODESYNCHPATH");
            structure.setCodePath(codesynchpath);
        }

        // The view is refreshed with the new data before the file is saved.
        EXAMExchangeFileParser.getInstance().setExchangeData(structure);
        RefreshExchangeDataView.refresh();

        EXAMExchangeFileParser.getInstance().saveExchangeFile();

        // Sync failures are only logged. The job still returns OK because the exchange file is
        // already saved.
        try {
            synchronizeCodeForRC(structure, monitor);
        } catch (IOException | ExamException e) {
            Log.logger(this).error(e.getMessage(), e);
        }

        return Status.OK_STATUS;
    }

    private static void synchronizeCodeForRC(ExamExchangeDataType structure, IProgressMonitor monitor) throws IOException, ExamException {
        // Campaign structures never trigger a code sync. Only the suite's configUUID is compared.
        if (structure.getTestCampaign() != null) {
            // do nothing for campaigns
            return;
        }
        String configUUID = structure.getTestSuite().getConfigUUID();
        ConfigurationTO cto = ExamServerRepo.INSTANCE.srv().getCurrentConfiguration();
        String currentConfigUUID = (cto == null) ? "" : cto.getUuid();
        
        // ask user whether code should be synced when the testsuite belongs
        // to another config than the currently loaded
        if (!configUUID.equals(currentConfigUUID)){
            if (askUserToSync()) {
                CodeSync codesync = new CodeSync();
                Collection<String> configUUIDs = Collections.singleton(configUUID);
                // The sync covers only the suite's own configuration, not the one currently
                // loaded.
                codesync.doIncrementalCodeSync(ExamServerRepo.INSTANCE.srv(), configUUIDs, monitor);
            }
            
        }
    }

    /**
     * Jobs run off the UI thread, so the question is asked through syncExec, which blocks until
     * the user answers.
     */
    private static boolean askUserToSync() {
        final BooleanByRef result = new BooleanByRef();
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                String message = "The TestSuite you have opened uses a different model configuration than the one that is used in the current project. " +
                        "Do you want to synchronize code for that configuration? " +
                        "(Hint: This is required when the option 'CodeSyncBeforeTestrun' is not enabled)";
                result.set(MessageDialog.openQuestion(null, "Synchronize Code", message));
            }

        });
        // BooleanByRef carries the answer out of the Runnable, because a local variable cannot be
        // assigned inside it.
        return result.toBoolean();
    }


    /**
     * Method to allow a modification of the loaded execution data structure
     * to be used in subclasses.
     * @param structure The loaded structure to be modified.
     */
    protected void modifyExamDataStructure(ExamExchangeDataType structure) {
        // do nothing here
    }

}
