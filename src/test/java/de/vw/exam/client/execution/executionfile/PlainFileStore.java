/*
 * Implements just enough of FileStore over a java.io.File for the parser to read, write and check
 * a file. fetchInfo supplies the name, existence and modification time, and the streams are plain
 * file streams. Each child or parent is a new wrapper around a new File.
 */
package de.vw.exam.client.execution.executionfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * A local file as {@link IFileStore} for tests outside the platform (EFS's own local file system
 * needs a running platform).
 */
class PlainFileStore extends FileStore {

    private final File file;

    PlainFileStore(final File file) {
        this.file = file;
    }

    @Override
    public String[] childNames(final int options, final IProgressMonitor monitor) {
        // File.list gives null when the file is not a folder or cannot be read.
        return this.file.list();
    }

    @Override
    public IFileInfo fetchInfo(final int options, final IProgressMonitor monitor) {
        // Only existence and modification time are filled in; every other attribute keeps
        // FileInfo's default.
        final FileInfo info = new FileInfo(this.file.getName());
        info.setExists(this.file.exists());
        // File.lastModified gives 0 for a missing file.
        info.setLastModified(this.file.lastModified());
        return info;
    }

    @Override
    public IFileStore getChild(final String name) {
        return new PlainFileStore(new File(this.file, name));
    }

    @Override
    public String getName() {
        return this.file.getName();
    }

    @Override
    public IFileStore getParent() {
        return new PlainFileStore(this.file.getParentFile());
    }

    @Override
    public InputStream openInputStream(final int options, final IProgressMonitor monitor) throws CoreException {
        try {
            return new FileInputStream(this.file);
        } catch (final IOException e) {
            // java.io failures are turned into CoreException, the error type the store's interface
            // declares.
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    @Override
    public OutputStream openOutputStream(final int options, final IProgressMonitor monitor) throws CoreException {
        try {
            // Creates the file or truncates an existing one; its folder must already exist.
            return new FileOutputStream(this.file);
        } catch (final IOException e) {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    @Override
    public URI toURI() {
        return this.file.toURI();
    }
}
