package de.vw.exam.client.execution.testrunner.testrun.logging;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCategoryLoglevel;
import de.vw.exam.client.execution.testrunner.api.util.StringUtils;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.TestRunConsole;
import de.vw.exam.client.execution.testrunner.testrun.overview.TestrunOverviewWriter;
import de.vw.exam.client.execution.testrunner.util.ThreadNameTranslator;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.HtmlUtil;
import de.vw.exam.client.utilities.util.util.Util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

/**
 * Class to write messages to log file and to console
 *
 */
public class TestrunLogging {

    /**
     * Path to template file.
     */
    private static final String TEMPLATE_PATH = "/template/log_template.html";
    
	/**
	 *pattern to recognize links to exceptions 
	 */
	private static final String LINK_PATTERN = "(.*)((Uml |File) \".*\", line [0-9]*, in .*)";

	private static Pattern linkPattern = Pattern.compile(LINK_PATTERN);
	
    /** Console in eclipse IDE */
    private TestRunConsole console;

    /** Output wirter to filesystem */
    private BufferedWriter logfile;

    /**
     * The testcase specific testrun logfile.
     */
    private BufferedWriter testCaseLogFile;

    /**
     * Holds the active category and level for logging
     */
    private final TestCategoryLoglevel logLevel;

    /** Holds the used dataformat parser */
    private DateFormat fmt;
    
    /** 
     * Synchronizer
     * This object is used to synchronize different threads which want to 
     * write information to the testrun logfile.  
     */
    private TestrunLoggingSynchronizer synchronizer;
    
    
    /** 
     * Current log level of the entry.
     */
    private int logEntryLevel;
   
    /**
     * Template for the logfile
     */
    private String template;
    
    /**
     * Holds the active loglevels fot the LIB-CTRL category
     */
    private ArrayList<String> levelsLibCtrl;
    
    /**
     * Holds the active loglevels fot the TEST-CTRL category
     */
    private ArrayList<String> levelsTestCtrl;
    
    /**
     * Holds the active loglevels fot the TEST-LOGIC category
     */
    private ArrayList<String> levelTestLogic;

    /**
     * Holds the active log sources of the testrun
     */
    private ArrayList<String> sources;
    
    /**
     * Lock for the synchronized thread
     */
    private final Object logfileSync = new Object();
    
    /**
     * Holds the log levels occurring in the current log file. 
     */
    private BitSet logLevelsOccurringInCurrentLogFile;

    /**
     * Constructor.
     * Loads the logfile template.
     */
    public TestrunLogging() {

        // Every formatted date has the same 24 characters, including the trailing space. The
        // padding arithmetic in writeMessage relies on that fixed width.
        fmt = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss'.'SSS' '");
        
        synchronizer = new TestrunLoggingSynchronizer();

        logEntryLevel = 0;
        // initialize collecting LIB-CTRL loglevels
        levelsLibCtrl = new ArrayList<String>();
        // initialize collecting TEST-CTRL loglevels
        levelsTestCtrl = new ArrayList<String>();
        // initialize collecting TEST-LOGIC loglevels
        levelTestLogic = new ArrayList<String>();
        // initialize collecting log sources
        sources = new ArrayList<String>();
        
        // One bit per LogLevelEnum constant, indexed by ordinal. It records which levels were
        // written to the current run logfile.
        logLevelsOccurringInCurrentLogFile = new BitSet(LogLevelEnum.values().length);
        
        // load template
        loadTemplateResources();

        // Assigned last because the field is final and the constructor has no other exit.
        logLevel = new TestCategoryLoglevel();
    }
    
    /**
     * Returns the template header
     * @return template as String
     */
    private String getTemplateHeader() {
        // Precondition: template is loaded and contains both markers, with the end marker after
        // the start marker. The end marker is searched from start, and the markers themselves are
        // excluded from the result.
        final int start = template.indexOf("<!--<template header>-->") + "<!--<template header>-->".length();
        final int end = template.indexOf("<!--</template header>-->", start);

        return template.substring(start, end);
    }
    
    /**
     * Returns the template data
     * @return template as String
     */
    private String getTemplateData() {
        // Same marker rule as the header. This is called once per log entry, and each call returns
        // a fresh copy to fill.
        final int start = template.indexOf("<!--<template data>-->") + "<!--<template data>-->".length();
        final int end = template.indexOf("<!--</template data>-->", start);

        return template.substring(start, end);
    }
    /**
     * Returns the template footer
     * @return template as String
     */
    private String getTemplateFooter() {
        final int start = template.indexOf("<!--<template footer>-->") + "<!--<template footer>-->".length();
        final int end = template.indexOf("<!--</template footer>-->", start);

        return template.substring(start, end);
    }
    

    /**
     * Loads the logfile template from the internal resource. 
     * If the template cannot be loaded, an error is logged.
     */
    private void loadTemplateResources() {
        // If the resource is missing, the stream is null and the Scanner constructor throws. The
        // catch below then leaves template null.
        try (InputStream is = getClass().getResourceAsStream(TEMPLATE_PATH);
             Scanner scanner = new Scanner(is)) {
            // The "\\Z" delimiter makes the whole resource a single token. An empty resource makes
            // next() throw, which is also caught below.
            template = scanner.useDelimiter("\\Z").next();
        }
        catch (Exception e) {
            Log.logger(this).error("Testrunner logfile template not found", e);
        }
    }
    
    /**
     * Getter for logLevel.
     * @return logLevel as TestCategoryLoglevel
     */
    public TestCategoryLoglevel getLogLevel() {
        return this.logLevel;
    }

	/**
	 * Setter for logLevel.
	 * @param eCategory The category which should be configured.
	 * @param eLogLevel The loglevel which is set for the category.
	 */
	 public void setLogLevel(LogCategoryEnum eCategory, LogLevelEnum eLogLevel) {
	     // Categories other than the three below leave logLevel unchanged.
	     switch (eCategory) {
	         case TEST_CTRL:
	        	 this.logLevel.setLogLevelTestCTRL(eLogLevel);
	         	break;
	         case TEST_LOGIC:
	        	 this.logLevel.setLogLevelTestLogic(eLogLevel);
	        	 break;
	         case LIB_CTRL:
	        	 this.logLevel.setLogLevelLibCTRL(eLogLevel);
	        	 break;
	         default:
	        	 break;
	     }
	 }

	/**
	 * Writes a TEST-CTRL MESSAGE_INFO message
	 * @param message to write
	 */
	public void writeTestCtrl(String message) {
	   	   writeMessage(message,
   			        LogCategoryEnum.TEST_CTRL,
   			        "EXAM",
   			        LogLevelEnum.INFO);
	}
	
	/**
     * Writes a TEST-CTRL MESSAGE_ERROR message
	 * @param message to write
     */
    public void writeTestCtrlError(final String message) {
		   writeMessage(message,
	   			        LogCategoryEnum.TEST_CTRL,
	   			        "EXAM",
	   			        LogLevelEnum.ERROR);
    }

    /**
     * Writes a message to console and logfile 
     * @param message to write
	 * @param eLogCategory category where the message should appear
	 * @param source of a log message 
	 * @param eLogLevel loglevel of the message
     */
	public void writeMessage(final String message,
			                 final LogCategoryEnum eLogCategory,
			                 final String source,
			                 final LogLevelEnum eLogLevel) {
		
		String m = message;
		String threadId = "Testrunner";
		// The text after the last "#tid#" is the thread id. An index of 0 is not treated as a
		// suffix, so the whole message is kept. For example, "done#tid#7" gives the message "done"
		// and the translated id of "7".
		int i = message.lastIndexOf("#tid#");
		if (i > 0) {
			m = message.substring(0, i);
			threadId = message.substring(i + "#tid#".length());
			threadId = ThreadNameTranslator.translate(threadId);
		}
		writeMessage(m, eLogCategory, source, eLogLevel, threadId);
	}

    /**
     * Writes a message to TestrunConsole.
     * @param message              message which should appear in the console.
     * @param eLogCategory         category where the message should appear.
     * @param source               Source of the log message.
     * @param eLogLevel        level of the log message.
     * @param threadName Name of the thread which created the log message. 
     */
    public void writeMessage(String message,
			                 final LogCategoryEnum eLogCategory,
			                 final String source,
			                 final LogLevelEnum eLogLevel,
			                 final String threadName) {

        // .. if logging for this level is disabled then do nothing
        if (!logLevel.includesLogLevel(eLogCategory, eLogLevel)) {
            // Filtered messages reach neither the logfile nor the console.
            return;
        }
        
        // .. if the message starts with #cid# its only for
        //    internal purposes and should not displayed in the
        //    console.
        if (message.startsWith("#cid#")) {
            // Because this return comes before writeLogEntry, such messages are also kept out of
            // the logfile.
            return;
        }

        // Prepare message to look good
        final String date = fmt.format(new Date());
        
        String m = message;
        String threadId = threadName;

            // The logfile gets the original HTML-escaped message, and only the console gets the
            // cleaned copy. The file is written first, so it still gets the entry even if printing
            // fails later. The console must have been set by initConsole.
            writeLogEntry(date, eLogCategory.name(), eLogLevel.name(), source, message, threadId); 
            
            // calculate offset for messages
            String placeholder = " ";
            
            // get size of Date + " "
            int lengthOfPlaceholder = date.length() + 1;
            
            // get size of Category + " "
            lengthOfPlaceholder += 1;
            
            // Each enabled 10-wide column adds its width. The +1 for its trailing space is covered
            // by the final +1 below.
            if (Preferences.writeCategory()) {
                lengthOfPlaceholder += 10;
            }
            
            if (Preferences.writeThreadId()) {
                lengthOfPlaceholder += 10;
            }
        
            // Example with both columns on and a source width of 20: 25 + 1 + 10 + 10 + 20 = 66,
            // so the placeholder is sized 67. This matches the 24 + 11 + 11 + 21 prefix built in
            // addDataToPrintMessage, so continuation lines align under the message.
            lengthOfPlaceholder += Preferences.sourceWidth();
    
            // Get needed placeholder
            placeholder = StringUtils.formatStringToLength(placeholder,
                    							           lengthOfPlaceholder + 1);
            
            // remove unneeded tags from message
            // fix line break
            m = m.replaceAll("\\A[\0- ]+|[\0- ]+\\z|<html>|<table>|</table>|<tr>|<td>|</td>|#MESSAGE_END#|<table cellpadding=\"2\" class=\"border\"; >|<table class=\"exception\">", "");
            // "&amp;" is decoded last so "&amp;lt;" becomes "&lt;" rather than "<".
            m = m.replace("&quot;", "\"")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&nbsp;", " ")
            .replace("&auml;", "ä")
            .replace("&Auml;", "Ä")
            .replace("&ouml;", "ö")
            .replace("&Ouml;", "Ö")
            .replace("&uuml;", "ü")
            .replace("&Uuml;", "Ü")
            .replace("&szlig;", "ß")
            .replace("&nbsp2;", " ")
            .replace("&amp;","&");
            
            // Every line break gets the placeholder indent, so wrapped lines start at the message
            // column.
            m = m.replaceAll("<br>|</br>|</tr>|\n", "\n" + placeholder);
            
            String printMessage = date + addDataToPrintMessage(m, eLogCategory.toString(), threadId, source);
            console.printMessage(printMessage, eLogCategory, eLogLevel);
    }

    /**
     * Add category, logging thread, source 
     * @param message
     * @param logCategory
     * @param threadId
     * @param source
     * @return message to display (with trimmed whitespaces)
     */
    private static String addDataToPrintMessage(final String message, 
                                                final String logCategory, 
                                                final String threadId,
                                                final String source  ) {

        // Only the initial capacity; the builder still grows if needed.
        final StringBuilder msg = new StringBuilder(1000);

        if (Preferences.writeCategory()) {
            StringUtils.appendStringToLength(msg, 
                                             logCategory.toString(), 
                                             10);
            msg.append(" ");
        }

        if (Preferences.writeThreadId()) {
            StringUtils.appendStringToLength(msg, threadId, 10);
            msg.append(" ");
        }

        // The source column and its space are omitted entirely when the width is 0.
        if (Preferences.sourceWidth() > 0) {
            StringUtils.appendStringToLength(msg, source, Preferences.sourceWidth());
            msg.append(" ");
        }

        msg.append(message);
        return msg.toString();
    }

    /**
     * Getter of TestRunLoggingSynchronizer.
     * @return the synchronizer
     */
    public TestrunLoggingSynchronizer getSynchronizer() {
        return synchronizer;
    }

    /**
     * Setter of the TestRunLoggingSynchronizer
     * @param synch the synchronizer to set
     */
    public void setSynchronizer(final TestrunLoggingSynchronizer synch) {
        this.synchronizer = synch;
    }

    /**
     * Write a link to the testrun overview report.
     */
    public void writeTestrunOverview() {
        // This writes to the console only. It bypasses the level filter and never reaches the
        // logfile.
        console.addFileLink(TestrunOverviewWriter.getFileName(), null);
        final String date = fmt.format(new Date());
        final String threadId = "Testrunner";
        final String message = "Open testrun overview: " + TestrunOverviewWriter.getFileName();
        final String printMessage = date + addDataToPrintMessage(message, LogCategoryEnum.TEST_CTRL.toString(),
                threadId, "EXAM");
        console.printMessage(printMessage, LogCategoryEnum.TEST_CTRL, LogLevelEnum.INFO);

    }

    /**
     * Write link to a test case report.
     * @param link
     */
    public void printReportLink(String link) {
        // The link is registered before its text is printed. Like the overview link, it bypasses
        // the level filter and the logfile.
        console.addReportLink(link);
        final String date = fmt.format(new Date());
        final String message = "Open Report: " + link;
        final String threadId = "Testrunner";
        final String printMessage = date + addDataToPrintMessage(message, LogCategoryEnum.TEST_CTRL.toString(),
                threadId, "EXAM");
        console.printMessage(printMessage, LogCategoryEnum.TEST_CTRL, LogLevelEnum.INFO);

    }

    /**
     * Initialize Console.
     * Set all necessary objects.
     * @param campaignName
     * @param startTime
     */
    public void initConsole(final String campaignName,
                            final Date startTime) {

        String type = null;

        if (Preferences.showExceptionLinksInConsole()) {
            // Only consoles of this type are counted below. With the preference off, the new
            // console has a null type and never takes part in the limit.
            type = "EXAM.TestrunConsole";
        }

        console = new TestRunConsole("TestRun: " + campaignName + " Started at: " + startTime.toString(), null, type);

        final IConsoleManager conMan = ConsolePlugin.getDefault().getConsoleManager();
        final IConsole[] existing = conMan.getConsoles();

        // ind is the first matching console in the manager's list, and i is the number of matches.
        int ind = -1;
        int i = 0;
        for (int j = 0; j < existing.length; j++) {
            final IConsole c = existing[j];
            if ("EXAM.TestrunConsole".equals(c.getType())) {
                if (ind == -1) {
                    ind = j;
                }
                i++;
            }
        }

        // With three or more matching consoles, the first one is removed before the new one is
        // added. For example, 3 existing leaves 2, plus the new one makes 3.
        if (i > 2) {
            conMan.removeConsoles(new IConsole[] { existing[ind] });
        }

        conMan.addConsoles(new IConsole[] { console });
        conMan.showConsoleView(console);
    }

    /**
     * Close Console. Delete reference to local console.
     */
    public void closeConsole() {
        // After this, writeMessage, writeOpenMessage and the link methods need a new initConsole
        // call.
        this.console = null;
    }

    /**
     * Write a (testrun-)Console Message.
     * @param target
     * @param message
     */
    public void writeHtmlLink(String target, String message) {
        // Raw entry with no date, category, level or source columns. It goes only to the logfile
        // and skips the level filter. The message text is escaped before being embedded in the
        // anchor.
        writeRawLogEntryWithoutInfo(LogCategoryEnum.TEST_CTRL.name(), LogLevelEnum.INFO.name(),
                "EXAM", "TestCase: <a href=\"" + target + "\">" + HtmlUtil.escapeHtmlCharacters(message) + "</a>");
    }





//--------------------------FILE FUNCTIONS-----------------------------------
    
    /**
     * Write only one entry of the log file
     */
    public void writeLogEntry(final String date, 
                final String logCategorie, 
                final String loglevel, 
                final String source, 
                final String msg,
                final String thread) 
    {

        String message = msg;
        // Each segment between markers is handled separately. split drops trailing empty segments.
        final String[] spltMsg = message.split("#MESSAGE_END#");
        String finalStr = "";
        String sepStr;

        for (String element : spltMsg)
        {
            sepStr = element;
			
            sepStr = sepStr.replace("#MESSAGE_END#", "").replace("&nbsp2;", "");
            
			// The decoded copy is used only for link detection, so literal quotes can match the
			// pattern. Segments without a match are appended still escaped.
			String str = sepStr;
			str = str.replace("&quot;", "\"");
			str = str.replace("&amp;","&");
			str = str.replace("&lt;", "<");
			str = str.replace("&gt;", ">");
			str = str.replace("&nbsp;"," ");
            str = str.replace("</br>", "");
			// The pattern uses matches(), so the whole segment must match. "." does not cross line
			// breaks, so a segment containing a newline is never turned into a link.
			final Matcher m = linkPattern.matcher(str);
			if (m.matches()) {
			    // The link text is escaped again before being put into both the href and the
			    // anchor body.
			    String link = HtmlUtil.escapeHtmlCharacters(m.group(2));
				finalStr = 
				            finalStr 
				          + m.group(1) 
                          + "<a href=\"" 
                          + link 
                          + "\">" 
                          + link 
                          + "</a></br>";
			}
			else {

                finalStr += sepStr;
            }

            // Runs over the whole accumulated string on every pass, turning raw newlines into HTML
            // breaks.
            finalStr = finalStr.replace("\n", "</br>");

        }

        String sourceConverted = HtmlUtil.escapeHtmlCharacters(source);
        // Check for duplicate sources
        if (!sources.contains(sourceConverted)) {
            sources.add(sourceConverted);
        }

        // The id is the source's position in sources. It stays stable until writeOpenMessage
        // clears the list. For example, the first source gets "SI0".
        final int sourceId = sources.indexOf(sourceConverted);
        
        //Replace Template placeholder 
        String templateData = getTemplateData();
        
        // Uses the depth before this entry adjusts it. Starting at 0, the ENTERING line gets 0,
        // the lines inside get 1, the EXITING line gets 1, and the lines after get 0 again.
        templateData = templateData.replace("#LOG_DATA_LEVEL#", String.valueOf(logEntryLevel));
        templateData = templateData.replace("#LOG_DATE#", date);
        templateData = templateData.replace("#CLASS_LOG_CATEGORIE#", TestRunLoggingHtmlHelper.getCategoryClass(logCategorie));
        templateData = templateData.replace("#LOG_CATEGORIE#", logCategorie);
        templateData = templateData.replace("#CLASS_LOG_LEVEL#", TestRunLoggingHtmlHelper.getLoglevelClass(loglevel));
        templateData = templateData.replace("#LOG_LEVEL#", loglevel);
        templateData = templateData.replace("#LOG_SOURCE#", sourceConverted);
        templateData = templateData.replace("#LOG_SOURCE_ID#", "SI" + sourceId);
        templateData = templateData.replace("#LOG_THREAD#", thread);
        
        // The message is substituted last, so placeholder-like text inside it is not replaced by
        // the earlier steps.
        templateData = templateData.replace("#LOG_MESSAGE#", finalStr);
        //delete empty lines and string whitespaces
        templateData = templateData.replaceAll("\n","").trim() + "\n";

        writeLogMessage(templateData, loglevel);

        // Handle the debug depth
        if (msg.contains("&lt;&lt;&lt; ENTERING TEST FLOW &gt;&gt;&gt;") ||
            msg.contains("&lt;&lt;&lt; ENTERING METHOD &nbsp;&gt;&gt;&gt;")) {
            // The markers are matched in HTML-escaped form, so msg must still carry the original
            // entities.
            logEntryLevel++;
        } else if (msg.contains("&lt;&lt;&lt; EXITING TEST FLOW &gt;&gt;&gt;") ||
                   msg.contains("&lt;&lt;&lt; EXITING METHOD &nbsp;&gt;&gt;&gt;")) {
            logEntryLevel--;
        } else if (msg.contains("!!! exception-name:")) {
            // An exception line resets the nesting to the top level, whatever the current depth.
            logEntryLevel = 0;
        }
        
        // Append active loglevel to log categories
        if (logCategorie.equals("TEST_CTRL")) {            
            // Collects which levels occurred per category since writeOpenMessage, for the footer
            // arrays. The category names compared are enum names.
            if (!levelsTestCtrl.contains(loglevel)) {
                levelsTestCtrl.add(loglevel);
            }
        } else if (logCategorie.equals("TEST_LOGIC")) {
            if (!levelTestLogic.contains(loglevel)) {
                levelTestLogic.add(loglevel);
            }
        } else if (logCategorie.equals("LIB_CTRL")) {
            if (!levelsLibCtrl.contains(loglevel)) {
                levelsLibCtrl.add(loglevel);
            }
        }
        
        // Append source to sources
        if (!sources.contains(sourceConverted)) {
            sources.add(sourceConverted);
        }
    }
    
    /**
     * Write a raw log entry, used for console data.
     * @param logCategorie
     * @param loglevel
     * @param source
     * @param msg
     */
    private void writeRawLogEntryWithoutInfo(final String logCategorie, 
            final String loglevel, 
            final String source, 
            final String msg){
        String message = msg;
        // Same "#tid#" suffix rule as writeMessage: the last marker, ignored at index 0.
        int i = message.lastIndexOf("#tid#");
        String thread = "Testrunner";
        if (i > 0) {
        	thread = message.substring(i + "#tid#".length());
            message = message.substring(0, i);
        }
        String templateData = getTemplateData();
        
        String sourceConverted = HtmlUtil.escapeHtmlCharacters(source);
        // Check for duplicate sources
        if (!sources.contains(sourceConverted)) {
            sources.add(sourceConverted);
        }
        
        final int sourceId = sources.indexOf(sourceConverted);
        
        //Replace Template placeholder 
        
        templateData = templateData.replace("#LOG_DATA_LEVEL#", String.valueOf(logEntryLevel));
        // Date, category, level and source cells are left empty. The CSS classes and source id are
        // still filled for filtering.
        templateData = templateData.replace("#LOG_DATE#", "");
        templateData = templateData.replace("#CLASS_LOG_CATEGORIE#", TestRunLoggingHtmlHelper.getCategoryClass(logCategorie));
        templateData = templateData.replace("#LOG_CATEGORIE#", "");
        templateData = templateData.replace("#CLASS_LOG_LEVEL#", TestRunLoggingHtmlHelper.getLoglevelClass(loglevel));
        templateData = templateData.replace("#LOG_LEVEL#", "");
        templateData = templateData.replace("#LOG_SOURCE#", "");
        templateData = templateData.replace("#LOG_SOURCE_ID#", "SI" + sourceId);
        templateData = templateData.replace("#LOG_THREAD#", thread);
        
        // The message is inserted as given, with no link or line-break processing.
        templateData = templateData.replace("#LOG_MESSAGE#", message);
            //writes the message to the logfile
        writeLogMessage(templateData,"");
    }
    
    /**
     * Writes a message to the logfile. The logLevel is used to determine the Log Options for the final test run report. 
     * This method is synchronized, so it can be used in asynchron threads
     * @param message - message that should be printed into the logfile
     * @param loglevel - 
     */
    
    private void writeLogMessage(String message, String loglevel) {

        // The file write and the bitset update happen under one lock, so they cannot interleave
        // with another writer or with open and close.
        synchronized (logfileSync){
            
            writeLogMessageRaw(message);

            // An empty level, as used for raw entries, records nothing. An unknown name is logged,
            // not thrown.
            if (Util.isEmpty(loglevel) == false) {
                try {
                    final LogLevelEnum ll = LogLevelEnum.valueOf(loglevel);
                    this.logLevelsOccurringInCurrentLogFile.set(ll.ordinal());
                    
                }
                catch (IllegalArgumentException e) {
                    Log.logger(this).error(e, "Internal Error: Unknown log level \"", loglevel, "\".");
                }
            }

        }
    }

    /**
     * Writes a message to the logfile.
     * This method is synchronized, so it can be used in asynchron threads
     * @param message - message that should be printed into the logfile
     */
    private void writeLogMessage(String message) {

        synchronized (logfileSync){
            
            writeLogMessageRaw(message);

        }
    }

    /**
     * Write message to logfile.
     * @param message message to write
     *          
     */
    private void writeLogMessageRaw(String message) {
        // write message in testrun or testcase logfile
        try {
            // The test case file takes precedence. While it is open, the run logfile receives
            // nothing. With neither file open, the text is dropped.
            if (testCaseLogFile != null) {
                testCaseLogFile.write(message);
            } else if (logfile != null) {
                logfile.write(message);
            }
        }
        catch (IOException e) {
            // Write failures are logged and not passed to the caller.
            Log.logger(this).error("Can't write to logfile", e);
        }
    }

    /**
     * Open logfile of current testrun.
     * @param logfileName
     */
    public void openLogfile(final String logfileName) {
        logEntryLevel = 0;
        
        // The previous file gets its footer and is closed first. closeLogfile takes the lock
        // itself, so it is called outside the block below.
        if (logfile != null) {
            closeLogfile();
        }
            
        try {
            synchronized (logfileSync) {
                // FileWriter truncates an existing file. Only the run logfile resets the set of
                // occurring levels.
                logfile = new BufferedWriter(new FileWriter(logfileName));
                this.logLevelsOccurringInCurrentLogFile.clear();
            }
        }
        catch (IOException e) {
            Log.logger(this).error("Can't create or open logfile", e);
        }
    }

    /**
     * Open logfile for test case
     * @param logfileName - name to the logfile of the testcase
     */
    public void openTestCaseLogfile(final String logfileName) {
        logEntryLevel = 0;
        
        if (testCaseLogFile != null) {
            closeTestCaseLogfile();
        }
            
        try {
            synchronized (logfileSync) {
                // Opening a test case file keeps the collected levels, sources and bitset.
                testCaseLogFile = new BufferedWriter(new FileWriter(logfileName));
            }
        }
        catch (IOException e) {
            Log.logger(this).error("Can't create or open logfile", e);
        }
    }
    
    /**
     * Close the logfile of the testcase.
     */
    public void closeTestCaseLogfile() {
        logEntryLevel = 0;
        
        synchronized (logfileSync) {
            
            if (testCaseLogFile != null) {
                try {
                    // writetemplate footer
                    writeCloseMessage(testCaseLogFile);
                    // Closed only after the footer was written while the field still pointed here.
                    // If close throws, the field stays set.
                    testCaseLogFile.close();
                    testCaseLogFile = null;
                }
                catch (IOException e) {
                    Log.logger(this).error("Can't close logfile", e);
                }
            }
        }
    }

    /*
     * Close logfile and write an end of a category.
     */
    public void closeLogfile() {
        logEntryLevel = 0;

        synchronized (logfileSync) {

            if (logfile != null) {
                try {
                    // writetemplate footer
                    writeCloseMessage(logfile);
                    // Same order as for the test case file: footer, close, then null.
                    logfile.close();
                    logfile = null;
                }
                catch (IOException e) {
                    Log.logger(this).error("Can't close logfile", e);
                }
            }
        }
    }
    
    /**
     * Write a end message to logfile.
     * @param writer
     */
    private void writeCloseMessage(final BufferedWriter writer){
        // The footer arrays list what was collected since the last writeOpenMessage.
        String templateData = getTemplateFooter();
        templateData = templateData.replace("#TEST_CTRL#", TestRunLoggingHtmlHelper.createJavaScriptArray(levelsTestCtrl));
        templateData = templateData.replace("#TEST_LOGIC#", TestRunLoggingHtmlHelper.createJavaScriptArray(levelTestLogic));
        templateData = templateData.replace("#LIB_CTRL#", TestRunLoggingHtmlHelper.createJavaScriptArray(levelsLibCtrl));
        templateData = templateData.replace("#SOURCE#", TestRunLoggingHtmlHelper.createJavaScriptArray(sources));
        
        writeLogMessage(templateData);
    }
   
    /**
     * Write a open/start message to logfile.
     * @param title
     */
    public void writeOpenMessage(final String title) {
        // The per-file collections are reset before the header, so the footer describes only this
        // file.
        levelsLibCtrl.clear();
        levelsTestCtrl.clear();
        levelTestLogic.clear();
        sources.clear();
        String templateData = getTemplateHeader().replace("#LOG_TITLE#", title);
                // Colours come from the console, so initConsole must have run before this.
                templateData = templateData.replace("#COLOR_TEST_CTRL_ERROR#", console.getTestCtrl().getErrorColor());
                templateData = templateData.replace("#COLOR_TEST_CTRL_WARNING#", console.getTestCtrl().getWarningColor());
                templateData = templateData.replace("#COLOR_TEST_CTRL_INFO#", console.getTestCtrl().getInfoColor());
                templateData = templateData.replace("#COLOR_TEST_CTRL_DEBUG#", console.getTestCtrl().getDebugColor());
                templateData = templateData.replace("#COLOR_TEST_CTRL_INTERNAL#", console.getTestCtrl().getInternalColor());
                templateData = templateData.replace("#COLOR_TEST_LOGIC_ERROR#", console.getTestLogic().getErrorColor());
                templateData = templateData.replace("#COLOR_TEST_LOGIC_WARNING#", console.getTestLogic().getWarningColor());
                templateData = templateData.replace("#COLOR_TEST_LOGIC_INFO#", console.getTestLogic().getInfoColor());
                templateData = templateData.replace("#COLOR_TEST_LOGIC_DEBUG#", console.getTestLogic().getDebugColor());
                templateData = templateData.replace("#COLOR_TEST_LOGIC_INTERNAL#", console.getTestLogic().getInternalColor());
                templateData = templateData.replace("#COLOR_LIB_CTRL_ERROR#", console.getLibCtrl().getErrorColor());
                templateData = templateData.replace("#COLOR_LIB_CTRL_WARNING#", console.getLibCtrl().getWarningColor());
                templateData = templateData.replace("#COLOR_LIB_CTRL_INFO#", console.getLibCtrl().getInfoColor());
                templateData = templateData.replace("#COLOR_LIB_CTRL_DEBUG#", console.getLibCtrl().getDebugColor());
                templateData = templateData.replace("#COLOR_LIB_CTRL_INTERNAL#", console.getLibCtrl().getInternalColor());
                
        writeLogMessage(templateData);
    }

}
