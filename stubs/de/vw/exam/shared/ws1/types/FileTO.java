package de.vw.exam.shared.ws1.types;

import javax.activation.DataHandler;

/**
 * Stand-in for the model server's file transfer object (see ExamServer): the content of a file the
 * server hands out, e.g. an execution file or a zip of execution files.
 */
public class FileTO {

    private final DataHandler fileContent;

    /**
     * @param fileContent the file's content
     */
    public FileTO(final DataHandler fileContent) {
        this.fileContent = fileContent;
    }

    public DataHandler getFileContent() {
        return this.fileContent;
    }
}
