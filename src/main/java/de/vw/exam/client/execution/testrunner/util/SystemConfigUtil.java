package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.client.common.core.debug.VersionedPathResolver;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Utility class that helps to interpret System Configuration data.
 * 
 */
public final class SystemConfigUtil {
	private SystemConfigUtil() { }

	/**
	 * Matches a whole trimmed line such as dict['a'] = 'b'. Group 1 is the interface module name
	 * and group 2 the implementation module name; neither may contain whitespace.
	 */
	private final static Pattern IMPL_MAPPING_REGEX = 
			Pattern.compile("dict\\['(\\S+)'\\] = '(\\S+)'");

	/**
	 * Obtains the names of the system configurations
	 * 
	 * @param systemConfiguration
	 *            semicolon separated list of UUIDNames
	 * @return comma separated system configuration names
	 */
	public static String getSystemConfigurationText(String systemConfiguration) {
		// Null or empty input gives an empty result rather than an exception.
		if (StringUtil.isEmpty(systemConfiguration))
			return "";

		StringBuilder builder = new StringBuilder();
		// Each ';'-separated entry is read as "UUID Name", and only the token after the first
		// space is kept. For example, "u1 A;u2 B" gives "A, B".
		for (String sys : 
			systemConfiguration.split(";"))
			builder.append(", ").append(sys.split(" ")[1]);
		
		// Drops the ", " that was written before the first name.
		return builder.toString().substring(2);
	}

	/**
	 * Reads the fullscoped name of one model element.
	 * @param vcHelper VersionedPathResolver
	 * @param pathToFile File
	 * @return fullScopedName
	 * @throws IOException if the file cannot be read
	 */
	public static String getFullScopedName(VersionedPathResolver vcHelper,
			File pathToFile) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(
				pathToFile))) {
			// Uses a fresh cache, so nothing is shared between calls of this overload.
			Map<String, String> cache = new HashMap<String, String>();
			return getFullScopedName(vcHelper, reader, null, cache);
		}
	}

	/**
	 * Reads the fullscoped name of one model element.
	 * @param vcHelper VersionedPathResolver
	 * @param elemUuid element UUID
	 * @param cache Map with the uuids mapped to full scoped names
	 * @return String that represents the fullScopedName
	 * @throws IOException if the file cannot be read
	 */
	public static String getFullScopedName(VersionedPathResolver vcHelper,
			String elemUuid, Map<String, String> cache) throws IOException {
		// An element without a versioned path yields an empty name, not an exception.
		String relPath = vcHelper.getVersionedPath(elemUuid, null);
		String codePath = vcHelper.getCodepath();
		if (relPath == null)
			return "";

		try (BufferedReader reader = new BufferedReader(new FileReader(new File(
				codePath, relPath)))) {
			return getFullScopedName(vcHelper, reader, elemUuid, cache);
		}
	}

	/**
	 * Gets the full scoped name of a module.
	 * @param vcHelper VersionedPathResolver
	 * @param reader BufferedReader for the file with the code
	 * @param elemUuid previous element UUID
	 * @param cache Map with the uuids mapped to full scoped names
	 * @return String that represents the fullscoped name
	 * @throws IOException if the file cannot be read
	 */
	private static String getFullScopedName(VersionedPathResolver vcHelper,
			BufferedReader reader, String elemUuid,
			Map<String, String> cache) throws IOException {

		// Is the full scoped name of that element already in the cache?
		String cachedFullScopedName = cache.get(elemUuid);
		// Cache keys are whatever the caller passes as elemUuid: a UUID, a code file path, or a
		// module name from the recursion below.
		if (cachedFullScopedName != null)
			return cachedFullScopedName;

		// Extract the '#@@@' <uuid> line from the file, and the '#&&&' <displayname> line
		String localName = "";
		String outerUuid = "";
		// Stops at the first "#@@@" line. The last "#&&&" line seen before it wins. The reader is
		// left just after that line, and callers that share the reader rely on this position.
		while (true) {
			String line = reader.readLine();
			if (line == null)
				break;
			if(line.length() < 4)
				continue;
			else if (!outerUuid.isEmpty())
				continue;
			
			if(line.startsWith("#&&&")){
				// Skips the four-character "#&&&" marker and keeps the rest verbatim, so "#&&&Foo"
				// gives "Foo".
				localName = line.substring("&&&".length()+1);
				continue;
			}else if (line.startsWith("#@@@")){				
				outerUuid = line.substring("@@@".length()+1);
				break;
			}
		}

		// A file with no name line before its outer-UUID line (or at all) is treated as
		// unsynchronized code.
		if (localName.isEmpty()) {
			throw new IOException(
					"Error reading the name of the object from file module '"
							+ elemUuid + "'. "
							+ "Please make sure that the code is properly synchronized.");			
		}

		// Top-level elements return here, before the cache.put below, so they are re-read on every
		// lookup.
		if (outerUuid.isEmpty())
			return localName;

		// Get the relative path for entry of the outerUuid.
		String relPath = vcHelper.getVersionedPath(outerUuid, null);
		// If the outer element cannot be located, the name stays unqualified and is not cached.
		if (relPath == null)
			return localName;

		// Read the object information from the file.
		try (BufferedReader outerReader = new BufferedReader(new FileReader(new File(
				vcHelper.getCodepath(), relPath)))) {

			// Prefix the local name with the full name of the containing element
			String outerModulePrefix = GeneratorCommonConventions
					.uuidToPythonModuleName(outerUuid);
			// Qualifies the name with its container's full name, so outer "Pkg" and local "Foo"
			// give "Pkg.Foo". Nested containers recurse once per level.
			localName = getFullScopedName(vcHelper, outerReader,
					outerModulePrefix, cache)
					+ "." + localName;
		}
		cache.put(elemUuid, localName);
		return localName;
	}

	/**
	 * Parses one generated system configuration file.
	 * 
	 * @param sysConfigFileName
	 *            SystemConfig file name
	 * @param sysCfgUuid
	 *            sysConfig UUID
	 * @param data
	 *            SystemConfigDataItem
	 * @param vcHelper
	 *            a VersionedPathResolver
	 * @param cache
	 *            cache
	 * @throws IOException
	 *             if any operation on the file fails
	 */
	private static void parseGeneratedSystemConfigFile(
			String sysConfigFileName, String sysCfgUuid,
			SystemConfigDataItem data, VersionedPathResolver vcHelper,
			Map<String, String> cache) throws IOException {
		// Nothing to do if the full name of this sysConfig is already known.
		if (null != data.getFullNameFromUuid(sysCfgUuid))
			return;
		// The path is relative to the codepath.
		try (BufferedReader reader = new BufferedReader(new FileReader(
				new File(vcHelper.getCodepath(), sysConfigFileName)))) {
			// Reads the header lines from the same reader, so the loop below only sees lines after
			// the "#@@@" line. On a cache hit the reader is not advanced, and the loop scans the
			// whole file.
			String fullName = getFullScopedName(vcHelper, reader,
					sysConfigFileName, cache);
			
			List<String> superUUIDs = new ArrayList<String>();
			Map<String, String> interfaceUUIDs = new HashMap<String, String>();
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				// Trimming lets startsWith and the whole-line regex match indented lines.
				line = line.trim();
				if (line.isEmpty())
					continue;

				// "#+++" lines carry super UUIDs after the four-character marker.
				if (line.startsWith("#+++"))
					superUUIDs.add(
							line.substring(
									"+++".length()+1));

				// Both module names are converted back to UUIDs. A later mapping for the same
				// interface overwrites an earlier one from this file.
				Matcher matcher = IMPL_MAPPING_REGEX.matcher(line);
				if (matcher.matches()) {
					String interfaceUUID = GeneratorCommonConventions
							.pythonModuleNameToUuid(matcher.group(1));
					String implUuid = GeneratorCommonConventions
							.pythonModuleNameToUuid(matcher.group(2));
					interfaceUUIDs.put(interfaceUUID, implUuid);
				}
			}

			String name = GeneratorCommonConventions
					.getNameFromFullName(fullName);
			SysConfig sysConfig = new SysConfig(sysCfgUuid, name, fullName,
					interfaceUUIDs, superUUIDs);
			data.addSystemConfig(sysConfig);
		}
	}

	/**
	 * Reads the configuration files of all configurations needed by the
	 * ExamExchangeDataType.
	 * 
	 * @param codepath
	 *            Filesystem path to codepath
	 * @param data
	 *            ExamExchangeDataType
	 * @return A SystemConfigData instance.
	 * @throws IOException
	 *             if any operation on the file fails
	 */
	public static SystemConfigData readAllSystemConfigFiles(String codepath,
			ExamExchangeDataType data) throws IOException {

		// A single test suite takes precedence over a test campaign.
		List<TestSuiteType> testSuites = new ArrayList<TestSuiteType>();
		TestSuiteType ts = data.getTestSuite();

		if (ts != null)
			testSuites.add(ts);
		else
			testSuites = data.getTestCampaign().getTestSuite();

		// read SystemConfigurations
		SystemConfigData result = new SystemConfigData();
		for (TestSuiteType testSuite : testSuites) {

			String configUUID = testSuite.getConfigUUID();
			// A suite without a configuration UUID aborts the whole read with an unchecked
			// exception, not an IOException.
			if (configUUID == null)
				throw new IllegalArgumentException(
						"ModelConfiguration for TestSuite '"
								+ testSuite.getName() + "' is not set. " +
								"Please make sure your Execution File is up to date.");
			// Suites that share a configuration UUID cause only one read.
			if (result.containsKey(configUUID))
				continue;

			// Load the system configuration data for the current configuration.
			SystemConfigDataItem sc = readSystemConfigFiles(codepath, configUUID);

			result.put(configUUID, sc);
		}
		return result;
	}

	/**
	 * Reads the configuration data for one configuration UUID
	 * 
	 * @param codepath
	 *            File system path to code
	 * @param mdlConfigUuid
	 *            ModelConfiguration UUID
	 * @return SystemConfigDataItem
	 * @throws IOException
	 *             if we could not prepare the required information.
	 */
	public static SystemConfigDataItem readSystemConfigFiles(String codepath, String mdlConfigUuid) throws IOException {

		// add the values to the DataItem with information about the module configuration
		SystemConfigDataItem data = new SystemConfigDataItem(mdlConfigUuid);

		// Per-configuration failures are collected here instead of aborting, so the caller still
		// gets the configurations that could be read.
		List<IStatus> errors = new ArrayList<IStatus>();

		// Read the uuid list file of the model configuration
		String sysCfgListRelPath = GeneratorCommonConventions.uuidToCodeFilePath(
								mdlConfigUuid, Preferences.getSysConfigFileName());
		File sysCfgListFile = new File(codepath, sysCfgListRelPath);
		// A failure reading the list file is thrown, because it happens outside the per-UUID try
		// block.
		List<String> sysCfgUuids = VersionedPathResolver.readUuidListFile(sysCfgListFile);

		// Initialize the versioned path resolver.
		VersionedPathResolver vcHelper = new VersionedPathResolver(codepath, mdlConfigUuid);
		// The cache is shared by all system configurations of this model configuration, so common
		// outer elements are read only once.
		Map<String, String> cache = new HashMap<String, String>();

		for (String uuid : sysCfgUuids) {
			try {
				// Resolve the artifactUUID to a versioned path relative to the codepath.
				String sysCfgRelPath = vcHelper.getVersionedPath(uuid, null);
				// A missing version mapping is turned into an IOException so it is reported in the
				// same way as a read failure.
				if (sysCfgRelPath != null)
					parseGeneratedSystemConfigFile(sysCfgRelPath, uuid, data, vcHelper, cache);
				else
					throw new IOException("Could not find a version mapping for UUID '" + uuid + "'");
			} catch (IOException e) {
				String message = "SystemConfiguration with uuid '" + uuid + "' "
						+ "cannot be read. Element skipped. " + e.getMessage();
				IStatus status = new Status(IStatus.ERROR,
						"de.vw.exam.client.execution.testrunner", message, e);
				errors.add(status);
			}
		}

		// All failures are logged as one MultiStatus. The partially filled data is still returned.
		if (!errors.isEmpty()) {
			String message = "Errors occurred while reading SystemConfigurations. "
					+ "Please see nested messages for details.";

			MultiStatus ms = new MultiStatus("de.vw.exam.client.execution.testrunner",
					IStatus.ERROR, errors
							.toArray(new IStatus[errors.size()]), message,
					null);
			Log.logger(SystemConfigUtil.class).log(ms);
		}
		return data;
	}

	/**
	 * Checks the {@link ExamExchangeDataType} for conflicting interface
	 * assignments
	 * 
	 * @param mon
	 *            IProgressMonitor
	 * @return Text of conflicting assignment. null if everything is ok.
	 * @throws IOException
	 *             if any operation on the file fails
	 */
	public static String checkConflictingInterfaceAssignments(ExamExchangeDataType data, ByRef<SystemConfigData> systemConfigDataRef, String codePath,
			IProgressMonitor mon) throws IOException {

		List<TestSuiteType> testSuites = new ArrayList<TestSuiteType>();
		// No exchange data counts as no conflict.
		if (data == null)
			return null;
		TestSuiteType testSuite = data.getTestSuite();
		if (testSuite != null)
			testSuites.add(testSuite);
		else
			testSuites = data.getTestCampaign().getTestSuite();

		// The total is one unit per suite. Suites that check skips never report progress, and
		// done() in the finally block completes the task.
		if (mon != null)
			mon.beginTask("Checking SystemConfiguration...", testSuites.size());
		try {
			String codepath = CodepathProvider.getCodepath();
			// Reads the configurations only when the holder is empty and stores them there, so the
			// caller and later calls can reuse them.
			if (systemConfigDataRef.get() == null) {
				SystemConfigData systemConfigData = SystemConfigUtil.readAllSystemConfigFiles(codepath, data);
				systemConfigDataRef.set(systemConfigData);
			}
			return check(testSuites, systemConfigDataRef, codepath, mon);
		} finally {
			if (null != mon) {
				mon.done();
			}
		}
	}

	/**
	 * Checks the {@link ExamExchangeDataType} for conflicting interface
	 * assignments.
	 * 
	 * @param testSuites all TestSuites that should be checked.
	 * @param mon
	 *            IProgressMonitor
	 * @return The name of the first found conflict, or null if nothing could be found.
	 */
	private static String check(List<TestSuiteType> testSuites,
			ByRef<SystemConfigData> systemConfigDataRef, String codePath,
			IProgressMonitor mon) {
		for (TestSuiteType ts : testSuites) {
			String versionConfigUuid = ts.getConfigUUID();

			// Look up the system configuration data of the model configuration
			SystemConfigDataItem scItem = systemConfigDataRef.get().get(versionConfigUuid);
			// Suites whose configuration could not be read, or that select no system
			// configuration, are skipped without a check.
			if (scItem == null || ts.getSystemConfiguration() == null || ts.getSystemConfiguration().trim().isEmpty())
				continue;

			// Entries have the form "UUID Name"; only the UUID part is used for the lookup.
			String[] systemconfig = ts.getSystemConfiguration().split(";");

			// Translate each elements ModelConfigurationUUID name to full name.
			List<String> fullnameList = new ArrayList<String>();
			for (String uuidName : systemconfig) {
				String uuid = getUUIDFromUUIDName(uuidName);
				String fullName = scItem.getFullNameFromUuid(uuid);

				// Unknown UUIDs are skipped
				if (fullName != null)
					fullnameList.add(fullName);
			}

			String conflictingInterfaceFullName = getConflictingInterfaceAssignment(scItem, fullnameList, codePath);
			if (null != mon)
				mon.worked(1);
			
			// Only the first conflict is reported, and later suites are not checked.
			if (conflictingInterfaceFullName != null)
				return "Conflicting assignments for interface '"
						+ conflictingInterfaceFullName
						+ "'\nin TestSuite '" + ts.getFullScopedName() + "'. ";
		}
		return null;
	}

	/**
	 * Checks whether there is a conflicting interface assignment in the SystemConfigurations
	 * @param data SystemConfigDataItem 
	 * @param systemConfigFullNames List of system configuration full names
	 * @param codePath code path
	 * @return the full name of any conflicting interface, or null if nothing was found
	 */
	public static String getConflictingInterfaceAssignment(
			SystemConfigDataItem data, List<String> systemConfigFullNames, String codePath) {
		// Collect the implementation information for any interfaces 
		Map<String, String> interfaceMappings = data.getInterfacesFor(systemConfigFullNames);
			
		// Look for the first interface mapped to an empty value.
		Iterator<Map.Entry<String, String>> iterator = interfaceMappings.entrySet().iterator();
		Map.Entry<String, String> entry;
		// Returns null when no entry has an empty value. Which conflict counts as "first" depends
		// on the map's iteration order.
		do {
			if (!iterator.hasNext())
				return null;
			entry = iterator.next();
		} while (!entry.getValue().isEmpty()); 
		// entry now points to a conflicting interface. Reconstruct its name to display it to the user.
		return getInterfaceFullname(entry.getKey(),
				codePath, data.getModelConfigUUID(), data.getFullnameCache());			
	}

	/**
	 * Gets the fullname of an interface from its UUID.
	 * On errors the UUID is returned instead of throwing an exception.
	 * 
	 * @param interfaceUUID Interface UUID
	 * @param codePath code path
	 * @param modelConfigUUID ModelConfiguration UUID
	 * @return String - full scoped name of the interface, or its UUID on errors
	 * @param cache Map with the uuids mapped to full scoped names 
	 */
	private static String getInterfaceFullname(String interfaceUUID,
			String codePath, String modelConfigUUID, Map<String, String> cache) {
		try {
			VersionedPathResolver vcHelper = new VersionedPathResolver(codePath, modelConfigUUID);
			// An interface without a versioned path yields an empty name here, not its UUID. Only
			// an IOException leads to the UUID fallback.
			String interfaceFullName = getFullScopedName(vcHelper, interfaceUUID, cache);
			return interfaceFullName;
		} catch (IOException e) {
			Log.logger(SystemConfigUtil.class)
					.warn("Could not determine full scoped name for interface with uuid'" +
							interfaceUUID + "'. Reporting UUID instead."
							+ e.getMessage(), e);
			return interfaceUUID;
		}
	}
	
	/**
	 * Extracts the UUID Part from an UUIDName String.
	 * 
	 * @param uuidName
	 *            UUIDName = UUID + " " + Name
	 * @return String - UUID Part from an UUIDName
	 */
	public static String getUUIDFromUUIDName(String uuidName) {
		// Splits at the first space, so "abc Foo Bar" gives "abc". A string without a space is
		// returned whole.
		int sepPos = uuidName.indexOf(' ');
		return sepPos>=0 ? uuidName.substring(0, sepPos) : uuidName;
	}
	
	/**
	 * Extracts the Name part from an UUIDName String.
	 * 
	 * @param uuidName
	 *            UUIDName = UUID + " " + Name
	 * @return String - Name Part from an UUIDName
	 */
	public static String getNameFromUUIDName(String uuidName) {
		// Everything after the first space is kept, so "abc Foo Bar" gives "Foo Bar". A string
		// without a space is returned whole here as well.
		int sepPos = uuidName.indexOf(' ');
		return sepPos>=0 ? uuidName.substring(sepPos+1) : uuidName;
	}
	
	/**
	 * Forms an UUIDName from two parts.
	 * 
	 * @param uuid String 
	 * @param name String
	 * @return uuid + " " + name
	 */
	public static String getUUIDName(String uuid, String name) {
        // Presizes the builder to the exact result length, including the separating space.
        StringBuilder b = new StringBuilder(uuid.length() + name.length() + 1);
        b.append(uuid);
        b.append(' ');
        b.append(name);
        return b.toString();
	}

	/**
	 * Translates the Full Name to a uuidName representation
	 * 
	 * @param sysConfigFullName
	 *            SystemConfiguration Full Name
	 * @param data
	 *            SystemConfigData
	 * @return String SystemConfiguration UUIDName
	 */
	public static String translate(String sysConfigFullName,
			SystemConfigDataItem data) {
		SysConfig sysConfig = data.getSysConfigByFullName(sysConfigFullName);
		// The full name, not the short name, becomes the name part. An unknown full name gives
		// null.
		return sysConfig == null ? null : getUUIDName(
						sysConfig.getUuid(), sysConfig.getFullName());
	}
}
