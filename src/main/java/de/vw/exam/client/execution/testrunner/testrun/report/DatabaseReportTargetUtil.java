package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.util.DataModelFinder;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.hibernate.lob.BlobImpl;

/**
 * Lazily created singleton; one instance is shared by all callers of getInstance.
 */
public class DatabaseReportTargetUtil extends AbstractReportTarget {

  private static DatabaseReportTargetUtil theInstance = null;

  /**
   * Getter for the singleton instance
   *
   * @return the instance of this class
   */
  public static DatabaseReportTargetUtil getInstance() {
    if (theInstance == null) {
      theInstance = new DatabaseReportTargetUtil();
    }
    return theInstance;
  }

  /** Protected constructor ensures that instantiation is only possible via DatabaseReportTargetUtil.getInstance() */
  protected DatabaseReportTargetUtil() {
    super();
  }

  /**
   * Append a file as attachment to the container of the descriptor
   *
   * @param attachmentDescr description of the attachment and its connected object
   */
  public FutureBoolean appendAttachment(AttachmentDescriptor attachmentDescr) {

    // without a container nothing can be written yet, so hand back a pending future
    if (attachmentDescr.getContainer() == null) {
      // Stored on the descriptor so a later call can complete this same future through returnFor.
      FutureBoolean future = new FutureBoolean();
      attachmentDescr.setFutureBoolean(future);
      return future;
    }

    String filename = attachmentDescr.getFilename();

    if (isFilenameEmpty(filename)) {
      return returnFor(attachmentDescr, false);
    }

    File attachment = null;
    try {

      // No file handle means nothing is written and the file is kept.
      attachment = ReportUtils.getFileHandle(filename, attachmentDescr.getAlternativePath(), log);
      if (attachment == null) {
        return returnFor(attachmentDescr, false);
      }
      writeAttachment(attachment, attachmentDescr);

    } catch (Throwable e) {
      error("Error saving report data", e); //$NON-NLS-1$
      // the file was not stored, so it must be kept
      attachment = null;

    } finally {
      // After a caught write error the handle is cleared, so only a file flagged for deletion
      // that was written is reported deletable.
      if (attachment != null) {
        if (attachmentDescr.getDeleteFile()) {
          return returnFor(attachmentDescr, true);
        }

      }
    }

    // The file was found but is not flagged for deletion.
    return returnFor(attachmentDescr, false);
  }

  /**
   * If the {@link FutureBoolean} of the attachment descriptor is set, trigger it.
   *
   * @param attachmentDescr
   * @param deleteFile
   * @return {@link ITarget#DELETE_IMMEDIATELY} or {@link ITarget#DO_NOT_DELETE}
   */
  private static FutureBoolean returnFor(AttachmentDescriptor attachmentDescr, boolean deleteFile) {
    // When a future is present, the result goes through it and that same future is returned.
    // Otherwise one of the two constants is returned.
    FutureBoolean future = attachmentDescr.getFutureBoolean();
    if (future != null) {
      future.trigger(deleteFile);
      return future;
    }
    return deleteFile ? ITarget.DELETE_IMMEDIATELY : ITarget.DO_NOT_DELETE;
  }

  /**
   * Write a file to the database
   *
   * @param attachment the attachment that should be saved to the database
   * @param attachmentDescr description of the attachment and its connected object
   */
  private void writeAttachment(File attachment, AttachmentDescriptor attachmentDescr) {
    // try to zip the attachment data first ,the later operations are performed on the zip file
    File zipFile = null;
    try {

      // this operation can be time -consuming when a big file is compressed
      CompressData.doCompressFile(attachment.getPath(), attachment.getPath() + ".gz"); //$NON-NLS-1$
      zipFile = new File(attachment.getPath() + ".gz");//$NON-NLS-1$

      try (FileInputStream fileInput = new FileInputStream(zipFile)) {

        BlobImpl blob = new BlobImpl(fileInput, (int) zipFile.length());
        // The blob holds gzip data, but the record is named after the uncompressed file.
        this.saveAttachment(attachment, attachmentDescr, blob);

      } catch (IOException io) {
        this.error("Unable to read from the attachment stream to the database", io); //$NON-NLS-1$
      }
    } catch (IOException e) {
      this.error("Error saving attachment data to the database. " + e.getMessage(), e); //$NON-NLS-1$
    } finally {
      if (zipFile != null) {
        // deletes the compressed copy of the attachment
        // the original attachment file is not affected!
        try {
          zipFile.delete();
        } catch (RuntimeException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Save an {@link Attachment} to the database
   *
   * @param attachment the file whose content will be persisted in the database
   * @param attachmentDescr description of the attachment
   * @param blob the compressed file content
   */
  protected void saveAttachment(File attachment, AttachmentDescriptor attachmentDescr, BlobImpl blob) {

    ReportModelEntity entity = attachmentDescr.getContainer();

    DbSession session = null;
    boolean isNewSession = false;

    try {
      // reuse the entity's session if it is valid for this thread,
      // otherwise open an own session with its own transaction
      if (entity.getDbSession().isSessionValidForCurrentThread()) {
        session = entity.getDbSession();
      } else {
        session = entity.getDbConnection().createSession();
        // Auto close is off so the finally block closes the session after commit.
        session.setAutoCloseAtCommit(false);
        session.beginTransaction();
        isNewSession = true;
      }

      if (attachmentDescr.isOverwrite()) {
        overwriteAttachment(entity, attachment.getName(), attachmentDescr, blob, session);
      } else {
        createAttachment(entity, attachment.getName(), attachmentDescr, blob, session);
      }

      if (isNewSession) {
        session.commitTransaction();
      }
      // when session is from outside, commit not possible, but we need a flush.
      else {
        session.flush();
      }
    } finally {
      // Only sessions opened here are closed; a caller's session stays open.
      if (session != null && isNewSession) {
        session.close();
      }
    }
  }

  /**
   * The parent must be a Report, Test or Subtest. Any other type throws before anything is saved.
   */
  private static Attachment createAttachment(ReportModelEntity parent, String name,
      AttachmentDescriptor attachmentDescr, BlobImpl blob, DbSession session) {
    Attachment attachmentDB = new Attachment();
    attachmentDB.setName(name);
    attachmentDB.setDescription(attachmentDescr.getDescription());
    attachmentDB.setUuid(attachmentDescr.getUuid());
    attachmentDB.setAttachData(blob);

    if (parent instanceof Report) {
      attachmentDB.setReport((Report) parent);
    } else if (parent instanceof Test) {
      attachmentDB.setTest((Test) parent);
    } else if (parent instanceof Subtest) {
      attachmentDB.setSubtest((Subtest) parent);
    } else {
      throw new IllegalArgumentException("Entity " + parent.getClass().getName() + " is not applicable to contain an attachment");// NOI18N
    }

    session.save(attachmentDB);
    return attachmentDB;
  }

  private static Attachment overwriteAttachment(ReportModelEntity parent, String name,
      AttachmentDescriptor attachmentDescr, BlobImpl blob, DbSession session) {
    // The lookup is by file name on the parent reloaded into this session. An update in place has
    // no explicit save and depends on the commit or flush in saveAttachment.
    Attachment attachmentDB = DataModelFinder.findAttachment(parent.reload(session), name);

    if (attachmentDB != null) {
      attachmentDB.setDescription(attachmentDescr.getDescription());
      attachmentDB.setUuid(attachmentDescr.getUuid());
      attachmentDB.setAttachData(blob);

    } else { // the given attachment seems to not yet exist, so create a new one.
      attachmentDB = createAttachment(parent, name, attachmentDescr, blob, session);
    }
    return attachmentDB;
  }

  /**
   * Checks whether the filename argument is empty.
   *
   * @param filename
   * @return true iff the filename is empty
   */
  public boolean isFilenameEmpty(String filename) {
    // Trimmed first, so a name of only whitespace counts as empty.
    if (filename.trim().isEmpty()) {
      String message = "Unable to attach file. Given filename is empty.";
      // The exception is only created to carry a stack trace into the log.
      error(message, new Exception(message).fillInStackTrace());
      return true;
    }
    return false;

  }

  /**
   * Get or create category
   *
   * @param category
   * @param parent
   * @return {@link Metadata}
   */
  public Metadata getOrCreateMetadata(String category, IEntity parent) {

    // The cast requires parent to be a ReportModelEntity.
    Metadata metadataCategory = DataModelFinder.findMetadata((ReportModelEntity) parent, category);
    if (metadataCategory == null) {
      metadataCategory = new Metadata();
      metadataCategory.setExport(true);
      metadataCategory.setCategory(category);
      parent.getDbSession().save(metadataCategory);
      // For a parent of any other type, the category is saved but not linked to it.
      if (parent instanceof Metadata) {
        ((Metadata) parent).addMetadata(metadataCategory);
      } else if (parent instanceof Report) {
        ((Report) parent).addMetadata(metadataCategory);
      } else if (parent instanceof Test) {
        ((Test) parent).addMetadata(metadataCategory);
      } else if (parent instanceof Measurement) {
        ((Measurement) parent).getMetadatas().add(metadataCategory);
        // Both sides of the measurement relation are set by hand.
        metadataCategory.setMeasurement((Measurement) parent);
      }
    }

    return metadataCategory;
  }

  /**
   * Create a category and the item within that category.
   *
   * @param parent
   * @param label
   * @param value
   * @param categories
   * @param serialize
   */
  public void createMetadataItem(ReportModelEntity parent, String label, String value, String[] categories,
      int serialize) {

    // Always uses its own session, committed and closed here, independent of the parent's session.
    DbSession session = parent.getDbConnection().createSession();
    session.setAutoCloseAtCommit(false);

    try {
      session.beginTransaction();

      Metadataitem itemDB = new Metadataitem();

      // the label is not limited automatically, so cut it to 254 chars
      String lbl = label;
      // The label is cut to its first 254 characters, e.g. 300 characters become 254.
      if (lbl.length() > 254) {
        lbl = lbl.substring(0, 254);
      }

      itemDB.setLabel(lbl);
      itemDB.setValue(value);
      itemDB.setSerialize(serialize);

      // Reloads the parent so categories and item are attached within this session's transaction.
      IEntity entity = parent.reload(session);

      // Each category nests in the previous one; {"A", "B"} puts the item into B inside A under
      // the parent. With an empty array the item goes to the parent itself, so the cast below then
      // needs the parent to be a Metadata.
      for (String cat : categories) {
        entity = getOrCreateMetadata(cat, entity);
      }

      ((Metadata) entity).addMetadataitem(itemDB);

      session.save(itemDB);

      session.commitTransaction();
    } catch (Throwable e) {

      // Errors are logged, not rethrown, and the transaction is not committed.
      error("Error saving report data", e); //$NON-NLS-1$

    } finally {
      // Needed on every path because auto close at commit is off.
      session.close();
    }
  }

}
