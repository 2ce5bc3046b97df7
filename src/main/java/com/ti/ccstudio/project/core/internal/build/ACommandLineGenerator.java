package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.build.temp.ManagedCommandLineGenerator;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.IGenericDelegate;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * This implementation provides an abstract base to provide support for command
 * line generation. It does not, however, act as a MBS command line generator
 * delegate.
 * <p>
 * This implementation also provides participant support (i.e. it can act as
 * a host for delegates) for command line generation. A call to
 * {@link #generateCommandLineInfo(ITool, String, String[], String, String, String, String[], String)}
 * , then, will result in a call to
 * {@link ICommandLineGenerationParticipant#processFlags(String[], ITool)} and
 * {@link ICommandLineGenerationParticipant#processInputResources(String[], ITool)}
 * , if participants are available.
 * </p>
 * 
 */
abstract class ACommandLineGenerator extends ManagedCommandLineGenerator
{

	protected static final String OPT_AT = "-@"; //$NON-NLS-1$

	protected static final String STR_NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	protected static final String STR_EMPTY = ""; //$NON-NLS-1$
	protected static final String STR_SPACE = " "; //$NON-NLS-1$
	protected static final String STR_UNDERSCORE = "_"; //$NON-NLS-1$
	protected static final String STR_TAB = "\t"; //$NON-NLS-1$
	protected static final String STR_AT = "@"; //$NON-NLS-1$

	protected static final String RGX__ANY = ".*"; //$NON-NLS-1$
	protected static final String RGX__MAKE_VAR = "\\$\\(.*\\)"; //$NON-NLS-1$

	private static final String FMT__SHELL = "$(shell {0} {1})";
	private static final String FMT__IF = "$(if $(strip {0}), {1})";

	private static final String PIPE_CLEAR = " > ";
	private static final String PIPE_APPEND = " >> ";

	private static final String CMD_ECHO = "echo";
	private static final String CMD_TYPE = "type";
	private static final String CMD_CAT = "cat";

	/**
	 * Computed once by getMaxCommandLength on first use and then shared by all instances for the
	 * rest of the session.
	 */
	private static Integer maxCommandLength = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ti.ccstudio.project.core.internal.build.temp.ManagedCommandLineGenerator#generateCommandLineInfo
	 * (org.eclipse.cdt.managedbuilder.core.ITool, java.lang.String,
	 * java.lang.String[], java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String[], java.lang.String)
	 */
	@Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
		String commandName, String[] flags, String outputFlag,
		String outputPrefix, String outputName, String[] inputResources,
		String commandLinePattern)
	{
		// The prefix is joined to the command name with no separator added, so any separator must
		// already be at the end of the returned string.
		String limitCommand = BuildSecurityPolicy.INSTANCE.limitPerFileResources();
		if (limitCommand != null)
		{
			commandName = limitCommand + commandName;
		}

		// If any flag equals "--canonicalize_options", participants are skipped for both flags and
		// input resources. This class's own processFlags and processInputResources still run.
		boolean isCanonicalizeCommandCall = false;
		if (flags != null)
		{
			for (String flag : flags)
			{
				if ("--canonicalize_options".equals(flag)) //$NON-NLS-1$
				{
					isCanonicalizeCommandCall = true;
					break;
				}
			}
		}

		// Call participant(s) if available
		if (flags != null)
		{
			// The subclass hook runs before the participants, so participants always see flags
			// that are already processed.
			flags = processFlags(flags, tool);

			if (!isCanonicalizeCommandCall)
			{
				// Participants are chained in delegate order, and each one receives the previous
				// one's result. A null return leaves the current array as it was; it does not
				// clear it.
				for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault()
					.getGenericDelegates())
				{
					ICommandLineGenerationParticipant participant = delegate.getCommandLineGenerationParticipant();
					if (participant == null)
					{
						continue;
					}

					String[] editedFlags = participant.processFlags(flags, tool);
					if (editedFlags == null)
					{
						continue;
					}

					flags = editedFlags;
				}
			}
		}

		// A null resource array skips all processing and reaches doGenerateCommandLineInfo as
		// null.
		if (inputResources != null)
		{
			inputResources = processInputResources(inputResources, tool);

			if (!isCanonicalizeCommandCall)
			{
				for (IGenericDelegate delegate : CommonProjectCorePlugin.getDefault()
					.getGenericDelegates())
				{
					ICommandLineGenerationParticipant participant = delegate.getCommandLineGenerationParticipant();
					if (participant == null)
					{
						continue;
					}

					String[] editedInputResources = participant.processInputResources(inputResources,
						tool);
					if (editedInputResources == null)
					{
						continue;
					}

					inputResources = editedInputResources;
				}
			}
		}

		return doGenerateCommandLineInfo(tool, commandName, flags, outputFlag,
			outputPrefix, outputName, inputResources, commandLinePattern);
	}

	/**
	 * This mimics the call to
	 * {@link #generateCommandLineInfo(ITool, String, String[], String, String, String, String[], String)}
	 * but receives the flags and input resources after they have been
	 * processed by this class and by the command line generation participants.
	 * <p>
	 * The default implementation simply delegates to the base
	 * {@link #generateCommandLineInfo(ITool, String, String[], String, String, String, String[], String)}
	 * </p>
	 */
	protected IManagedCommandLineInfo doGenerateCommandLineInfo(ITool tool,
		String commandName, String[] processedFlags, String outputFlag,
		String outputPrefix, String outputName,
		String[] processedInputResources, String commandLinePattern)
	{
		return super.generateCommandLineInfo(tool, commandName, processedFlags,
			outputFlag, outputPrefix, outputName, processedInputResources,
			commandLinePattern);
	}

	/**
	 * Return the processed list of command line flags. The default
	 * implementation returns the given flags unchanged.
	 */
	protected String[] processFlags(String[] flags, ITool tool)
	{
		return flags;
	}

	/**
	 * Return the processed list of input resources. The default
	 * implementation returns the given input resources unchanged.
	 */
	protected String[] processInputResources(String[] inputResources, ITool tool)
	{
		return inputResources;
	}

	/*
	 * Internal flag expanders
	 */
	/**
	 * Generates a set of UNEXPANDED echo commands to be directed to a resulting
	 * file, containing all the given flags.
	 * 
	 * @param strFlags
	 *            The flag commands.
	 * @param ipResultFile
	 *            The output resulting flag file.
	 * @param sbCmd
	 *            The command string to be expanded and which will contain the
	 *            generated flag lines.
	 */
	protected static void genFlagsToFile(String[] strFlags, IPath ipResultFile,
		StringBuilder sbCmd)
	{
		// Create byte-sized flag chunks
		StringBuilder sb = new StringBuilder();
		// A new chunk starts only after the current one passes the limit. A chunk therefore keeps
		// the flag that crossed the limit and can exceed it by that flag's length. For example,
		// with a limit of 8000, a chunk at 7990 plus a 20 character flag ends at 8010. If the last
		// flag crosses the limit, an empty trailing chunk is left; both loops below skip it.
		List<StringBuilder> iFlagLists = new LinkedList<StringBuilder>();
		iFlagLists.add(sb);

		// parse and write each flag group which in turn can contain multiple flags
		for (String currentFlagLine : strFlags)
		{
			for (String currentFlagInstance : ToolArgumentParser.preParseLine(currentFlagLine))
			{
				// Every flag is preceded by a space, so each chunk starts with one. genEchoToFile
				// trims it away.
				sb.append(STR_SPACE + currentFlagInstance);

				if (sb.length() > getMaxCommandLength())
				{
					sb = new StringBuilder();
					iFlagLists.add(sb);
				}
			}
		}

		for (StringBuilder sbFlagChunk : iFlagLists)
		{
			// If sbCmd is empty, the first chunk is written with ">" and truncates the file. Every
			// later chunk appends.
			genEchoToFile(sbFlagChunk.toString(), ipResultFile, sbCmd);
		}

		// Echo the flags?
		if (BuildVerbosityPolicy.INSTANCE.echoToolCommand())
		{
			// This runs after the file commands are generated, so inserting at position 0 cannot
			// change their ">" or ">>" choice. Doing it first would make the first echo append to
			// a stale file.
			sb = new StringBuilder();
			String strFlagPrefix = CommonProjectCoreMessages.commandLineGenerator_flags;
			for (StringBuilder sbFlagChunk : iFlagLists)
			{
				if (sbFlagChunk.length() == 0)
				{
					continue;
				}

				// escaped
				sb.append(STR_AT
					+ GnuMakefileGenerator.escapedEcho(strFlagPrefix + sbFlagChunk.toString())
					+ STR_TAB);

				// Only the first non-empty chunk gets the flags prefix; the following chunks use
				// the continuation text.
				strFlagPrefix = CommonProjectCoreMessages.commandLineGenerator_flagsContinued;
			}
			sbCmd.insert(0, sb);
		}
	}

	/**
	 * Generates an UNEXPANDED echo command that appends the result string to the
	 * given expression.
	 * 
	 * @param strCmdFmt
	 *            The string to-be-echoed. If null or blank string, nothing is
	 *            done.
	 * @param ipResultFile
	 *            The output resulting file.
	 * @param sbCmd
	 *            The command string to be expanded and which will contain the
	 *            generated flag lines.
	 */
	protected static void genEchoToFile(String strCmdFmt, IPath ipResultFile,
		StringBuilder sbCmd)
	{
		// Blank lines break command, so simply rule them out
		if (strCmdFmt == null || (strCmdFmt = strCmdFmt.trim()).length() == 0)
		{
			return;
		}

		// The file is truncated only when sbCmd is empty. Callers must pass an empty builder to
		// start a fresh file; any earlier content turns this into an append.
		String strPipeOp = (sbCmd.length() == 0) ? PIPE_CLEAR : PIPE_APPEND;
		// For example, "-O2 -g" gives "$(shell echo -O2 -g > <quoted result path>)".
		String strEcho = fShell(CMD_ECHO,
				strCmdFmt + strPipeOp + CTIProjectCoreUtils.quote(ipResultFile.toString()));

		// The match must cover the whole string, e.g. "$(FLAGS)". The echo is then wrapped as
		// "$(if $(strip $(FLAGS)), $(shell echo ...))", so it runs only when the variable expands
		// to something non-blank.
		if (strCmdFmt.matches(RGX__MAKE_VAR))
		{ // shell's echo does not really translate makefile variables
			strEcho = fIf(strCmdFmt, strEcho);
		}

		// Each command ends with a newline and a tab, so the next one begins on its own recipe
		// line.
		sbCmd.append(strEcho + STR_NEWLINE + STR_TAB);
	}

	/**
	 * Generates an UNEXPANDED file cat command that appends the contents of the
	 * given expression to the given file.
	 * <p>
	 * This method does not take into consideration command length restrictions.
	 * </p>
	 * 
	 * @param ipSourceFile
	 *            The input source file to append.
	 * @param ipResultFile
	 *            The output resulting file.
	 * @param sbCmd
	 *            The command string to be expanded and which will contain the
	 *            generated flag lines.
	 */
	protected static void genCatToFile(IPath ipSourceFile, IPath ipResultFile,
		StringBuilder sbCmd)
	{
		// The same truncate-or-append rule as genEchoToFile applies here.
		String strPipeOp = (sbCmd.length() == 0) ? PIPE_CLEAR : PIPE_APPEND;
		// Use "type" on Windows and "cat" elsewhere
		String strCat = (Platform.OS_WIN32.equals(Platform.getOS())) ? CMD_TYPE
				: CMD_CAT;
		strCat = fShell(strCat,
				CTIProjectCoreUtils.quote(ipSourceFile.toString()) + strPipeOp
						+ CTIProjectCoreUtils.quote(ipResultFile.toString()));
		sbCmd.append(strCat + STR_NEWLINE + STR_TAB);
	}

	/**
	 * Produces an shell functional expression defining the given command and
	 * arguments.
	 * 
	 * @param strCommand
	 *            The command name.
	 * @param strArguments
	 *            The command arguments.
	 * @return The output functional string.
	 */
	protected static String fShell(String strCommand, String strArguments)
	{
		// For example, fShell("echo", "x") gives "$(shell echo x)". The arguments are inserted as
		// they are.
		return MessageFormat.format(FMT__SHELL, strCommand, strArguments);
	}

	/**
	 * Produces an shell functional expression defining a conditional check on
	 * the given expression and the command to conditionally expand.
	 * 
	 * @param strExpression
	 *            The expression.
	 * @param strExecutable
	 *            The executable conditional expression.
	 * @return The output functional string.
	 */
	protected static String fIf(String strExpression, String strExecutable)
	{
		// For example, fIf("$(A)", "cmd") gives "$(if $(strip $(A)), cmd)".
		return MessageFormat.format(FMT__IF, strExpression, strExecutable);
	}

	/**
	 * Get the max command length field.
	 *
	 * <p>This method should return the max command length field.</p>
	 *
	 * @return int
	 */
	protected static int getMaxCommandLength() {
		
		// Lazy initialization only.
		if(maxCommandLength == null) {
			// On Windows, version 5.1 or newer gives 8000, and an older or unparseable os.version
			// gives 1800. Every other OS gets 100000. The value does not change after the first
			// call.
			if (Platform.OS_WIN32.equals(Platform.getOS())) {
				Version current = Version.parse(System.getProperty("os.version"));
				if(current != null && !current.isOlderThan(Version.parse("5.1"))) {
					maxCommandLength = 8000;
				} else {
					maxCommandLength = 1800;
				}
			} else {
				maxCommandLength = 100000;
			}
		}
		
		return maxCommandLength;
	}
}
