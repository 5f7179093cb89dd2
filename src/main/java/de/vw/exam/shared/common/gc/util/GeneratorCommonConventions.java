/*
 * Keeps in one place how a model element's UUID becomes a Python module name and a file path under
 * the code path, and which encoding the Python side uses. The generator, the synchronisation and
 * the runners each call these static methods, so their names agree.
 */
package de.vw.exam.shared.common.gc.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conventions shared by the code generator, the code synchronisation, the test runner and the
 * pRunner for the generated Python code ("pCode").
 * <p>
 * <b>Module names.</b> Every model element (test case, system configuration, interface,
 * implementation, ...) is identified by a UUID of 32 hexadecimal digits. Its Python module name is
 * {@code "_" + uuid}, e.g. {@code 0a1b2c3d4e5f60718293a4b5c6d7e8f9 -> _0a1b2c3d4e5f60718293a4b5c6d7e8f9};
 * the underscore makes a UUID that starts with a digit a valid module name. The inverse drops the
 * leading underscore.
 * <p>
 * <b>Files.</b> The code of one model configuration lies in the folder named by the module name
 * of its UUID directly under the code path: {@code <code path>/_<configuration>/}. It holds one
 * {@code <module name>.py} per generated element and the configuration's own files (e.g. the list
 * of its system configurations). The pRunner puts that folder on the Python path and imports a
 * test case by its module name.
 * <p>
 * <b>Encoding.</b> Generated sources and the pRunner's console output are UTF-8.
 */
public final class GeneratorCommonConventions {

    private GeneratorCommonConventions() {
    }

    /**
     * @param uuid an element's UUID
     * @return its Python module name: "_" + uuid
     */
    public static String uuidToPythonModuleName(final String uuid) {
        // No check is made on the input; a null uuid gives "_null" through Java string
        // concatenation.
        return "_" + uuid; //$NON-NLS-1$
    }

    /**
     * Inverse of {@link #uuidToPythonModuleName(String)}.
     * @param moduleName a module name
     * @return the element's UUID
     */
    public static String pythonModuleNameToUuid(final String moduleName) {
        // Drops the first character whatever it is, so "_ab" gives "ab"; an empty name throws
        // StringIndexOutOfBoundsException.
        return moduleName.substring(1);
    }

    /**
     * @param uuid a model configuration's UUID
     * @param fileName a file of that configuration
     * @return the file's path relative to the code path: {@code _<configuration>/<fileName>}
     */
    public static String uuidToCodeFilePath(final String uuid, final String fileName) {
        // Always joins with '/', not the platform separator: uuid "ab" and "x.py" give "_ab/x.py".
        return uuidToPythonModuleName(uuid) + "/" + fileName; //$NON-NLS-1$
    }

    /**
     * @param fullName a scoped name such as "Pkg.Foo" or "XP1\SC1"
     * @return its last segment, "Foo" or "SC1"
     */
    public static String getNameFromFullName(final String fullName) {
        // The later of the two separators wins: for "A.B\C" the '.' is at 1 and the '\' is at 3,
        // so the result is "C". With neither present, both indexes are -1 and the whole string is
        // returned.
        final int sep = Math.max(fullName.lastIndexOf('.'), fullName.lastIndexOf('\\'));
        return fullName.substring(sep + 1);
    }

    /**
     * @return the encoding of generated Python sources and of the pRunner's console
     */
    public static Charset getPythonSourceEncoding() {
        return StandardCharsets.UTF_8;
    }
}
