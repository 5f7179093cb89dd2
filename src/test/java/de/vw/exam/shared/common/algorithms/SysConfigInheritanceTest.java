/*
 * Builds a SystemConfigDataItem from configurations that take interface assignments from their
 * parents, then checks the merged map getInterfacesFor returns for selected configurations and
 * whether SystemConfigUtil finds a conflict among them. Configurations are selected by the XP\
 * path the helper gives them, while parents are named by UUID. The conflict check reads generated
 * code files under a temporary code path to name the conflicting interface.
 */
package de.vw.exam.shared.common.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.vw.exam.client.execution.testrunner.util.SysConfig;
import de.vw.exam.client.execution.testrunner.util.SystemConfigDataItem;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Effective interface assignments as SystemConfigUtil's conflict check gets them from
 * SystemConfigDataItem.getInterfacesFor; "" marks a conflict.
 */
class SysConfigInheritanceTest {

    /**
     * The UUID also serves as the name and, after the XP\ prefix, as the path; parents are given
     * by UUID, as "base" for the child below.
     */
    private static SysConfig config(final String uuid, final Map<String, String> assignments, final String... parents) {
        return new SysConfig(uuid, uuid, "XP\\" + uuid, new HashMap<>(assignments), List.of(parents));
    }

    @Test
    void childOverridesInheritedAndUnrelatedConfigurationsConflict(@TempDir final Path codepath) throws IOException {
        // The id c0 also names the code folder _c0 that the conflict check reads further down.
        final SystemConfigDataItem data = new SystemConfigDataItem("c0");
        data.addSystemConfig(config("base", Map.of("a1", "implA1", "b1", "implB1", "c1", "implC1")));
        data.addSystemConfig(config("child", Map.of("a1", "implA2"), "base"));
        data.addSystemConfig(config("other", Map.of("b1", "implB2", "c1", "implC1")));

        // inherited c1, overridden a1
        assertEquals(Map.of("a1", "implA2", "b1", "implB1", "c1", "implC1"),
            data.getInterfacesFor(List.of("XP\\child")));
        // selecting a configuration with its own parent: the child's assignment wins
        assertEquals("implA2", data.getInterfacesFor(List.of("XP\\base", "XP\\child")).get("a1"));

        // b1 differs between unrelated configurations: the check names it by its generated code
        Files.createDirectories(codepath.resolve("_c0"));
        // The assertion below expects Pkg.IfB, which takes IfB from _b1.py, the file for interface
        // b1, and Pkg from _f0.py.
        Files.writeString(codepath.resolve("_c0/_b1.py"), "#&&&IfB\n#@@@f0\n");
        Files.writeString(codepath.resolve("_c0/_f0.py"), "#&&&Pkg\n");
        // child's b1 is implB1, inherited from base, while other's is implB2; c1 is implC1 in
        // both, so only b1 conflicts.
        assertEquals("Pkg.IfB", SystemConfigUtil.getConflictingInterfaceAssignment(data,
            List.of("XP\\child", "XP\\other"), codepath.toString()));
        // A single configuration with its inherited assignments has nothing to conflict with, so
        // the check gives null.
        assertNull(SystemConfigUtil.getConflictingInterfaceAssignment(data, List.of("XP\\child"), codepath.toString()));
    }

    @Test
    void parentsInheritingConflictingAssignmentsConflict() {
        final SystemConfigDataItem data = new SystemConfigDataItem("c0");
        data.addSystemConfig(config("p1", Map.of("if", "impl1")));
        data.addSystemConfig(config("p2", Map.of("if", "impl2")));
        // both inherits if from p1 (impl1) and from p2 (impl2); the values differ and neither
        // parent overrides the other, so the merged map marks if with "".
        data.addSystemConfig(config("both", Map.of(), "p1", "p2"));
        data.addSystemConfig(config("fixed", Map.of("if", "impl3"), "p1", "p2"));

        assertEquals(Map.of("if", ""), data.getInterfacesFor(List.of("XP\\both")));
        // The child's own assignment wins even though its parents conflict with each other.
        assertEquals(Map.of("if", "impl3"), data.getInterfacesFor(List.of("XP\\fixed")));
    }
}
