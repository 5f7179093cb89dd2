package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.shared.common.util.FutureBoolean;

/**
 * Describes one attachment upload: the document name, the referenced UUID, the entity it is
 * attached to, the source file with its alternative path, and whether to delete that file
 * afterwards and overwrite an existing attachment.
 */
public class AttachmentDescriptor {
    /** Attachment description */
    private final String description;
    /** Attachment document uuid */
    private final String uuid;
    /** Source file to upload to database */
    private String filename;
    /** Source path of file to upload to database */
    private String alternativePath;
    /** Flag for deletion of file to upload (after uploading) */
    private boolean deleteFile;
    /**
     * Report (or container) model entity to which the attachment should be connected
     */
    private ReportModelEntity container;
    /** Flag to overwrite attachment */
    private boolean overwrite;
    /**
     * This stays null until setFutureBoolean is called.
     */
    private FutureBoolean future = null;
    
    public AttachmentDescriptor(final String docName, final String refUuid, final ReportModelEntity container) {
        this.description = docName;
        this.uuid = refUuid;
        this.container = container;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public ReportModelEntity getContainer() {
        return container;
    }
    
    public String getFilename() {
        return filename;
    }
    
    public String getAlternativePath() {
        return alternativePath;
    }
    
    public boolean isOverwrite() {
        return overwrite;
    }
    
    public boolean getDeleteFile() {
        return deleteFile;
    }
    
    /**
     * altPath is stored together with the file name, and deleteFile requests deletion of the file
     * after the upload.
     */
    public void setFile(final String filename, final String altPath, final boolean deleteFile) {
        this.filename = filename;
        this.alternativePath = altPath;
        this.deleteFile = deleteFile;
    }
    
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
    
    public void setContainer(ReportModelEntity container) {
        this.container = container;
    }
    
    public FutureBoolean getFutureBoolean() {
        return future;
    }
    
    public void setFutureBoolean(FutureBoolean future) {
        this.future = future;
    }
}
