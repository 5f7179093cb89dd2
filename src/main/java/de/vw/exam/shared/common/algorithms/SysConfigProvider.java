package de.vw.exam.shared.common.algorithms;

import java.util.List;
import java.util.Map;

/**
 * Gives the system configurations of one model configuration to {@link SysConfigInheritance}.
 */
public interface SysConfigProvider {

    /**
     * @param sysConfigUUID a system configuration
     * @return the UUIDs of the configurations it inherits from directly; may be null or empty
     */
    List<String> getParentSysConfigs(String sysConfigUUID);

    /**
     * @param sysConfigUUID a system configuration
     * @return its own interface UUID to implementation UUID assignments (not inherited ones)
     */
    Map<String, String> getAssignments(String sysConfigUUID);

    /**
     * @param sysConfigFullNames the selected system configurations by full name
     * @return their effective assignments, see {@link SysConfigInheritance}
     */
    Map<String, String> getInterfacesFor(List<String> sysConfigFullNames);
}
