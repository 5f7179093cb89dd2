/*
 * A background job that asks the server for an archive of a package's execution files, of the kind
 * given by the mode, and unpacks it into a target directory. With the "SaveCodepathInExecutionXML"
 * preference set, each archive entry is parsed as execution XML, given the default project's
 * CODESYNCHPATH value, and written back out. Otherwise the archive goes to ZipTools.deflateArchive
 * unchanged. The job's monitor only shows sub-tasks and checks for cancel between steps. Both
 * unpacking paths get their own NullProgressMonitor.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectConfigurationHelper;
import de.vw.exam.client.utilities.util.util.UnclosableStream;
import de.vw.exam.client.utilities.util.util.ZipTools;
import de.vw.exam.shared.common.executionfile.ExecutionFileConverter;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.types.FileTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The job that exports the execution files of a package into a target directory.
 */
class ExportPackageExecutionFilesJob extends Job {

    private final PackageTO startPackage;
    private final Path targetDirectory;
    /**
     * Its literal names the job and its type selects which files the server packs.
     */
    private final ExportPackageExecutionFilesMode mode;

    /**
     *
     * @param startPackage the start point for the export
     * @param targetDirectory where to store the results
     * @param mode the kind of execution files to export
     */
    public ExportPackageExecutionFilesJob(PackageTO startPackage, File targetDirectory, ExportPackageExecutionFilesMode mode) {
        super("Export ExecutionFiles " + mode.getLiteral() + " in Package " + startPackage.getName().getDisplayText());
        this.startPackage = startPackage;
        // The target is made absolute when the job is built, so a relative directory resolves
        // against the working directory at that moment.
        this.targetDirectory = FileSystems.getDefault().getPath(targetDirectory.getAbsolutePath());
        this.mode = mode;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // -1 is IProgressMonitor.UNKNOWN, so progress is shown as indeterminate.
        monitor.beginTask("Export execution files for Package " + this.startPackage.getName().getDisplayText(), -1);
        monitor.subTask("Connecting to server");
        ExamServer server = ExamServerRepo.INSTANCE.get();
        // A missing or disconnected server returns an error before any request, and outside the
        // try, so monitor.done is not reached on this path.
        if (server == null || !server.isConnected()) {
            return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", "Server connection does not exist or is not valid");
        }
        try {
            monitor.subTask("Fetching files from server");
            // Cancel is checked only between steps; once the server call or the unpacking has
            // started, it is not interrupted.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            FileTO file = server.modeler().exportPackageExecutionStructure(this.startPackage.getId(), this.mode.getType());
            DataHandler archiveContent = file.getFileContent();

            monitor.subTask("Deflating archive");
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            // code path is included in the execution xml
            if(Activator.getDefault().getPreferenceStore().getBoolean("SaveCodepathInExecutionXML")){
                // Both branches read the same DataHandler stream; this one parses and rewrites
                // every entry instead of copying it.
                deflateArchive(targetDirectory, archiveContent.getInputStream(), new NullProgressMonitor());
            }
            else {
                ZipTools.deflateArchive(targetDirectory, archiveContent.getInputStream(), new NullProgressMonitor());
            }


        } catch (ExamException | IOException  | JAXBException e) {
            return new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", e.getMessage(), e);
        } finally {
            // Runs for every return inside the try, including the cancel returns.
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    private static void deflateArchive(Path target, InputStream archive, IProgressMonitor monitor)
            throws IOException, JAXBException {
        try (ZipInputStream zis = new ZipInputStream(archive)) {
            ZipEntry entry;
            // Cancel is checked before each entry; with the NullProgressMonitor passed from run,
            // the loop ends only when the entries run out or saveFile throws.
            while (!monitor.isCanceled() && (entry = zis.getNextEntry()) != null) {
                try {
                    saveFile(entry, zis, target);
                } finally {
                    // closeEntry runs even when saveFile throws; the exception still ends the loop
                    // and closes the stream.
                    zis.closeEntry();
                }
            }
        }
    }

    private static void saveFile(ZipEntry entry, InputStream is, Path target)
            throws JAXBException, IOException {
        final Path entryPath = FileSystems.getDefault().getPath(entry.getName());
        final Path baseDirectory = target.normalize();
        // The entry path is resolved and normalized under the target. For example, target /out
        // with entry "../a.xml" gives /a.xml, which is not under /out. That throws and ends the
        // extraction, and files written for earlier entries stay on disk.
        if (!baseDirectory.resolve(entryPath).normalize().startsWith(baseDirectory)) {
            throw new IOException("Archive entry is outside of the target directory: " + entry.getName());
        }
        // The path returned by ZipTools.createDirectory is the file this entry is written to.
        final Path filePath = ZipTools.createDirectory(target, entryPath);

        // no need to synchronize codepath again, just add the current codepath from preference to structure XML
        ExamExchangeDataType executionData = ExecutionFileConverter.convertToDataType(new UnclosableStream(is));

        // Read again per entry; on this path run has already found it true, so each file gets the
        // code path.
        if(Activator.getDefault().getPreferenceStore().getBoolean("SaveCodepathInExecutionXML")){
            String codesynchpath = ProjectConfigurationHelper.get(ProjectHelperExam.getDefaultEXAMProject(), "CODESYNCHPATH");
            executionData.setCodePath(codesynchpath);
        }

        String s = ExecutionFileConverter.convertToXML(executionData);
        // The serialized XML is written as UTF-8 bytes, replacing whatever the entry contained.
        FileTools.writeByteArrayInFile(filePath.toFile(), s.getBytes(StandardCharsets.UTF_8), false, Log.logger(ExportPackageExecutionFilesJob.class));
    }

}
