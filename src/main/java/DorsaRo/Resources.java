/*
 * Keeps every user-visible text of the application as mutable static strings with English
 * defaults, along with font names and a font size offset, and can replace them from a UTF-16
 * language file of tab-separated key/value lines. Loading starts at loadLocalStrings, which reads
 * fileBaseDirectory plus languageFileName, or at loadRemoteStrings, which resolves
 * languageFileName against an applet's code base. Both hand off to loadStrings, which maps each
 * recognized key to one field, expands escape codes in help texts, and then calls
 * applyLanguageInfo to fill in language and translator details from the file name. All state is
 * static and shared by the whole program, so languageFileName, and fileBaseDirectory for the local
 * path, must be set before a load call. Several strings are concatenated from private parts at
 * class initialization and are not rebuilt when those parts are reassigned later.
 */
package DorsaRo;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Package-private final class with only static members, so callers read and write these fields
 * directly through the class name and never create an instance. Each field starts with its English
 * default and changes only when loadStrings finds the matching key, so a missing or partial
 * language file leaves the defaults in place.
 */
final class Resources	{
	/**
	 * Seven names at indexes 0 to 6. loadStrings has no key for this array, so it stays in English
	 * whatever language file is loaded.
	 */
	public static String [] instructionTypeNames = {
		"Input","Output","Relay","Timer","Counter","CusFn","Program"};
	/**
	 * loadStrings has no key for this prefix, nor for untitledFileName, blankText, spaceText and
	 * serverConnectionOk below, so these keep their defaults for every language.
	 */
	public static String versionPrefix = "i-DorsaRo Version 6.24 - ";
	public static String untitledFileName = "Untitled";
	public static String blankText = "";
	public static String spaceText = " ";
	public static String serverConnectionOk = "ServerConnection OK";
	/**
	 * Loaded from the key "encrytorTitle", spelled exactly like that. The file key and the field
	 * name differ here, as they do for most entries.
	 */
	public static String fileEncryptionTitle = "Password Protection of DorsaRo File";
	/**
	 * The padding spaces before the final period survive a reload only if the file value has them
	 * too. Trimming removes trailing whitespace at line end, but this value ends with a period, so
	 * its inner spaces are kept.
	 */
	public static String f1HelpMessage = "Press F1 for context-sensitive Helps                        .";
	public static String  httpProxyPrompt = "Enter HTTP Proxy's IP Address:port";
	public static String  useHttpProxyOption = "Use Http Proxy Server";
	//font names
	public static String sansSerifFontName = "SansSerif";
	public static String monospacedFontName = "Monospaced";
	public static String dialogFontName = "Dialog";
	public static String menuFontName = "Dialog";	
	public static String functionMenuFontName = "Monospaced";
	public static String menuItemFontName = "monospaced";
	public static String labelFontName = "Arial";
	public static String labelNarrowFontName = "Arial Narrow";
	public static String commentFontName = "Monospaced";
	public static String fileMenuLabel = "File";
	public static String newMenuLabel = "New";
	/**
	 * Loaded from "openServerMenuItemLabel". The menu labels below are likewise keyed by names
	 * ending in "MenuItemLabel" or similar, not by these field names, so renaming a field never
	 * changes which file key fills it.
	 */
	public static String openServerMenuLabel = "Open    (TLServer 3)";
	public static String openLocalMenuLabel = "Open    (Local Drive)";
	public static String saveMenuLabel = "Save";
	/**
	 * Filled from the key "saveAsMenuItemLabel", which carries no "Server" in its name, while
	 * saveAsLocalMenuLabel comes from "saveAsLocalMenuItemLabel".
	 */
	public static String saveAsServerMenuLabel = "Save As (TLServer 3)";
	public static String saveAsLocalMenuLabel = "Save As (Local Drive)";
	public static String protectMenuLabel = "View Protect";
	public static String unprotectMenuLabel = "Un-Protect";
	public static String writeCompiledCodeMenuLabel = "Write Compiled Code to Disk";
	public static String printMenuLabel = "Print";
	public static String exitMenuLabel = "Exit";
	public static String editMenuLabel = "Edit";
	public static String abortEditMenuLabel = "Abort Edit Circuit";
	public static String undoMenuLabel = "Undo";
	public static String cutMenuLabel = "Cut Circuit";
	public static String copyMenuLabel = "Copy Circuit";
	public static String pasteMenuLabel = "Paste Circuit";
	public static String findMenuLabel = "Find";
	public static String gotoMenuLabel = "Goto";
	/**
	 * The shortcut key text and the run of spaces before it are part of the string itself, padding
	 * the label to a width that lines up the key names. A translated value replaces the whole
	 * string, so it must supply its own padding and shortcut text.
	 */
	public static String ioTableMenuLabel = "I/O Table                   F2";	
	public static String viewIoTypeMenuLabel = "View I/O Type on Ladder     F3";	
	public static String editCusFnMenuLabel = "Edit Custom Function        F7";
	public static String clearCusFnMenuLabel = "Clear Custom Function";
	public static String controllerMenuLabel = "Controller";
	public static String selectControllerMenuLabel = "Select Controller";	
	public static String connectServerMenuLabel = "Connect to Server";
	public static String disconnectServerMenuLabel = "Disconnect from Server";
	public static String onLineMonitoringMenuLabel = "On-Line Monitoring";
	public static String programTransferMenuLabel = "Program Transfer to PLC   ";
	public static String openMatchingSourceMenuLabel = "Open Matching Source File ";
	public static String getPlcInfoMenuLabel = "Get PLC's Hardware Info";
	public static String setRtcMenuLabel = "Set PLC's Real Time Clock";
	public static String simulateMenuLabel = "Simulate";
	/**
	 * The key names embedded in these run and reset labels are plain text only. Nothing here binds
	 * a key to an action, so translating the text cannot change the shortcut.
	 */
	public static String runAllResetMenuLabel = "Run (All I/O Reset)     Ctrl+F9";	
	public static String runResetMenuLabel = "Run (reset except i/p)  Ctrl+F8";	
	public static String continueRunMenuLabel = "Continue Run (no reset)      F9";	
	public static String compileOnlyMenuLabel = "Compile Only                 F8";	
	public static String resetAllIoMenuLabel = "Reset All I/Os           Ctrl+R";	
	public static String insertCommentMenuLabel = "Insert Comment";
	public static String insertCircuitMenuLabel = "Insert Circuit";
	public static String moveCircuitMenuLabel = "Move Circuit";
	public static String appendCircuitMenuLabel = "Append Circuit";
	public static String deleteCircuitMenuLabel = "Delete Circuit";
	public static String circuitMenuLabel = "Circuit";
	public static String helpMenuLabel = "Help";	
	public static String aboutMenuLabel = "About...";
	public static String contentMenuLabel = "Content";
	public static String keywordMenuLabel = "TBASIC Keywords";
	public static String upgradeMenuLabel = "DorsaRo Upgrade";
	public static String zhConvMenuLabel = "Chinese LCD Code Converter";
	public static String zhConvTitle = "Chinese String";
	public static String getServerFileMessage = "Getting files from Server. Please wait....";
	public static String unsuccessfulConnectionMessage = "Unsuccessful Connection!";
	/**
	 * The default ends with a space. A value loaded from the file cannot keep a trailing space,
	 * because loadStrings trims each whole line before splitting it at the tab.
	 */
	public static String checkServerMessage = "1. Check if TLServer is running at ";
	public static String firewallMessage1 = "2. Your corporate Firewall may disallow direct internet socket";
	/**
	 * Leading spaces inside a value survive loading: only the whole line is trimmed, so anything
	 * after the tab, including leading blanks, is kept. For example "firewallUser2", a tab, then "
	 * text" keeps its three spaces.
	 */
	public static String firewallMessage2 = "   If so Please Select \"Use HTTP Proxy Server\" and Retry";
	public static String serverDisconnectedMessage = "Server Disconnected!";
	public static String dataChannelClosedMessage = "Data Channel Closed by User.";
	public static String onLineMonitoringTitle = " On-Line Monitoring ";
	public static String gotoCircuitTitle = "Goto Circuit";
	public static String circuitNoLabel = "Circuit #";
	public static String clearCusFnsTitle = "Clear Custom Functions";
	public static String fromFunctionLabel = "From Function #";
	/**
	 * The extra space after "To" is inside the string. Like every default here, it is replaced as
	 * a whole when the key "toFunctionNoLabel" appears in the file.
	 */
	public static String toFunctionLabel = "To  Function #"; 
	public static String clearCusFnsConfirm = "Confirm Clear CusFns? (Can't Undo!)";
	public static String findPopupTitle = "Find";
	public static String findLadderTitle = "Find Ladder Element";
	public static String findTextTitle = "Find Text in CusFn";
	public static String continueSearchMessage = "Continue to Search";
	public static String compilationTitle = "Compilation";
	public static String compilationFailureMessage = "Compilation Failure!!";
	public static String successMessage = "Success !";
	public static String totalCircuitsLabel = "Total Number of circuits";
	public static String ladderWordsLabel = "Ladder Diagram (words)";
	public static String cusFnWordsLabel = "Custom Function (words)";
	public static String totalCodeSizeLabel = "Total code Size";
	public static String checksumLabel = "Checksum = ";
	public static String failedAtCircuitLabel = "Failed at Circuit # ";
	public static String okButtonLabel = "OK";
	public static String yesButtonLabel = "Yes";
	public static String noButtonLabel = "No";
	public static String closeButtonLabel = "Close";
	
	
	public static String nextButtonLabel = "Next";
	public static String previousButtonLabel = "Previous";
	public static String pgUpButtonLabel = "PgUp";
	public static String pgDnButtonLabel = "PgDn";
	public static String hexButtonLabel = "Hex";
	public static String editButtonLabel = "Edit";
	public static String abortButtonLabel = "Abort";
	public static String cancelButtonLabel = "Cancel";
	public static String continueButtonLabel = "Continue";
	public static String openButtonLabel	=	"Open";
	public static String saveButtonLabel = "Save";
	public static String deleteButtonLabel	=	"Delete";
	public static String mkdirButtonLabel	=	"MkDir";
	public static String detectIdButtonLabel	=	"Detect ID";
	public static	String moreHelpButtonLabel = "More Helps";
	public static String programTransferMessage = "Transfer Program to PLC";
	public static String transferOverwriteQuestion = "Transfer and Overwrite PLC's program?";
	public static String programTransferProgress = "Program Transfer in progress..";
	public static String savingProgramMessage = "Saving Program in EEPROM..";
	public static String sendingFileDetails = "Sending File Details...";
	public static String sendingCusFnAddress = "Sending CusFn Addr - Fn #";
	public static String sendingCounterSv = "Sending SV for Counter #";
	public static String sendingTimerSv = "Sending SV for Timer #";
	public static String sendingProgramWord = "Sending Program Word #";
	public static String programTransferCompleted = "Program Transfer Completed!";
	public static String resetPlcQuestion = "Reset PLC?";
	public static String unavailableLabel = "Unavailable";
	public static String selectFunctionMessage = "Select a Function";
	public static String customFunctionTitle = "Custom Function";
	/**
	 * This string has a space on both sides. After a reload from the key "cusFnErrorLabel", the
	 * leading space can survive but the trailing one is lost to line trimming.
	 */
	public static String errorLabel = " Error: ";
	public static String localFileDeniedMessage = "Local File Access Denied by your Browser";
	public static String needAppMessage = "This function is available in DorsaRo Application";
	public static String changeSecurityMessage = "or change the Browser's Security Settings (IE5) to ";
	public static String permitLocalFileMessage = "permit DorsaRo Applet to access your local files";
	public static String loadingLocalFileMessage = "Loading Local File";
	public static String fileNotFoundMessage = "File Not Found!";
	public static String notFoundInFolderMessage = "Not Found in the folder";
	public static String fileModifiedMessage = "File has been modified";
	public static String onLineMonitoringWindowTitle = "On-Line Monitoring";
	public static String programSimulatorTitle = " Programmable Logic Simulator";	
	public static String pauseButtonLabel = "Pause";
	public static String resetButtonLabel = "Reset";	
	public static String viewButtonLabel = "View";
	public static String selectButtonLabel = "Select";
	public static String ioControlAlertTitle = "I/O Control not Enabled";
	public static String ioControlAlertLine1 = "Click the Control[  ] checkbox";
	public static String ioControlAlertLine2 = "to enable I/O Control";
	public static String ioLabelsTitle = "I/O Labels";
	
	public static String selectCusFnTitle = "Select CusFn ";
	public static String shiftIoTitle = "Shift I/O";
	public static String shiftIoDownLabel = "Shift I/O Down";
	public static String shiftIoUpLabel = "Shift I/O Up";
	public static String duplicateNameMessage = "Duplicate Name";
	public static String alreadyUsedMessage = "Already Used in";
	public static String editCommentsTitle = "Edit Comments";
	public static String exceedMaxWidthTitle = "Exceed Maximum Width";
	/**
	 * The limits of 13 and 20 elements in these messages are only text. Nothing in this class
	 * checks them, so a translation should keep the numbers as written.
	 */
	public static String exceedMaxWidthMessage	=	"Exceeded allowed width of 13 elements";
	public static String breakCircuitMessage	= "Please break it into 2 or more circuits";
	public static String exceedMaxDepthTitle = "Exceed Maximum Depth";
	public static String exceedMaxDepthMessage	=	"Exceeded allowed depth of 20 elements";
	public static String editLabelNameTitle = "Edit Label Name";
	public static String newNameLabel = "New Name:";
	public static String labelNameTooLongMessage = "Label name too long (Max=16 char)!";
	public static String contactChangedMessage = "The contact has been";
	public static String changedToNormallyOpen = "changed to Normally-Open";
	public static String changedToNormallyClosed = "changed to Normally-Closed";
	/**
	 * loadStrings has no key for this string, notSupportedMessage, indentText,
	 * dipSwitchPausedMessage, dipSwitchReleaseMessage, statementPrefix or variableLabel, so these
	 * always show their English defaults.
	 */
	public static String changedToRisingEdge	=	"changed to Rising Edge One-shot";
	public static String notSupportedMessage	=	"(not supported by E, H or M-series)";
	public static String warningTitle = "Warning";
	public static String selectSequencerMessage = "Select a Sequencer";
	public static String nonDiffCusFnWarning = "Warning: Non-Diff. CusFn";
	public static String cusFnEveryScanMessage = "CusFn Executed Every Ladder Scan!!";
	/**
	 * Empty by default and filled only when the file has a "NDCFwarningMesg2" line. Any text that
	 * uses it therefore shows nothing extra unless a language file supplies a value.
	 */
	public static String emptyCusFnMessage = "";
	public static String deleteLadderTitle = "Delete Ladder Circuits";
	public static String confirmDeleteCircuitsMessage = "Confirm Delete Circuits? (Can't Undo!!)";
	public static String fromCircuitLabel = "From Circuit #";
	public static String toCircuitLabel = "To Circuit #";
	public static String movingCircuitLabel = "Moving #";
	public static String pressEnterMessage = "..Press <Enter> at new location or <ESC> to abort";
	public static String cutLadderTitle = "Cut Ladder Circuits to Clipboard";
	public static String confirmCutMessage = "Confirm Cut Circuits? (Can't Undo!!)";
	public static String copyLadderTitle = "Copy Ladder Circuits";
	public static String confirmCopyMessage = "Confirm Copy the Circuits?";
	public static String findLabelTitle = "Find Label";
	public static String labelNamePromptLabel = "Label Name:";
	public static String f2SelectLabel = "(F2 key - select from I/O Table)";
	public static String continueSearchQuestion = "Continue Search?";
	public static String undoBufferEmptyMessage = "Undo Buffer Empty";
	public static String sourceFilenameLabel = "Source Filename:";
	public static String dateCreatedLabel = "Date Created:";
	public static String dateTransferredLabel = "Date Transferred:";
	public static String quitTitle = "Quitting DorsaRo";
	public static String quitMessage = "Do you really want to exit?";
	public static String saveCurrentFileMessage = "Do you want to Save Current File?";
	public static String setRtcTitle = "Set Target PLC's Real Time Clock";
	public static String setRtcLabel = "Set PLC's Clock";
	public static String transferPasswordTitle = "Transfer Protected by Password";
	public static String transferPasswordPrompt = "Enter Prog. Transfer password";
	public static String transferPasswordError = "Error! please re-enter password";
	public static String plcResponseErrorTitle = "Error in PLC's Reponse";
	public static String plcResponseErrorMessage1 = "PLC responds incorrectly to HostLink commands";
	public static String plcResponseErrorMessage2 = "1. Check if TLServer's COM port is working   ";
	public static String plcResponseErrorMessage3 = "2. Pause the PLC if it sends data out of COM port";
	public static String defineLabelTitle = "Define Label Name";
	public static String selectPlcIdPrompt = "Select PLC with ID # (00 to FF)";
	public static String printingTitle = "Printing DorsaRo File";
	public static String printControlPanelTitle = "Print Control Panel";
	public static String printButtonLabel = "Print";
	public static String pageSetupButtonLabel = "Page setup";
	public static String printPreviewButtonLabel = "Print Preview";
	public static String noControllerResponse = "No Response from Controller";
	public static String pleaseCheckMessage = "   Please check the following:";
	public static String onlyOnePlcMessage = "1. Only one PLC is connected to Server";
	public static String plcPowerMessage = "2. Power to the PLC has been turned ON";
	public static String noNodeResponse = "No Response from Node ";
	public static String plcConnectedMessage = " is connected to Server";
	/**
	 * The trailing run of spaces in this default, as in plcResponseErrorMessage2, is lost if the
	 * value is reloaded, because line trimming removes whitespace at the end of each file line.
	 */
	public static String checkIdMessage = "2. Check that the ID is correct          ";
	public static String networkProblemTitle = "Network Problem";
	public static String lostCommunicationMessage = "Lost communication with Server";
	public static String checkNetworkMessage = "Please Check your network connection";
	public static String makeSureServerMessage = "and make sure that TLServer is running.";
	public static String loginTitle = "Login To TLSever";
	public static String loginErrorMessage = "Log-in Error to ";
	public static String checkUsernameMessage = "Please check username/password and Retry";
	public static String speedLabel = "Speed:";
	public static String stepsMovedLabel = "Steps moved:";
	public static String positionLabel = "Position:";
	public static String forcedStopLabel = "Forced-stop";
	public static String completedLabel = "Completed!";
	public static String isSetLabel = " is Set";
	/**
	 * Private part shared by the four view titles below. The titles are concatenated once, when
	 * the class initializes, so a later file line "ViewVariable" changes only this prefix and not
	 * the titles. For example, a file with just that key still leaves viewDmTitle as "View
	 * Variables - DM[n]".
	 */
	private static String viewVariablesPrefix = "View Variables - ";
	/**
	 * Each derived title has its own key ("ViewSysVarWinTitle", "ViewDMWinTitle",
	 * "ViewStrWinTitle", "ViewIntVariable"). A translation must give the full title under that key
	 * rather than rely on the prefix.
	 */
	public static String viewSystemVariablesTitle = viewVariablesPrefix + "System Variables";
	public static String viewDmTitle = viewVariablesPrefix + "DM[n]";
	public static String viewStringsTitle = viewVariablesPrefix + "Strings";
	public static String viewIntegersTitle = viewVariablesPrefix + "Integers";
	public static String editVariablesTitle = "Edit Variables";
	public static String setPasswordTitle = "PLC has been Protected by SETPASSWORD";
	public static String setPasswordPrompt = "Enter Password to Verify ";
	public static String passwordErrorMessage = "Password Error! Please Retry";
	public static String openLocalButtonLabel = "Open (Local)";
	public static String openServerButtonLabel = "Open (TLServer)";
	public static String openServerFileMessage = "Open files stored at TLServer";
	public static String saveServerFileMessage = "Save file to TLServer";
	public static String getServerFilesMessage = "Getting files from TLServer. Please wait...";
	public static String savingToServerMessage = "Saving File to TLServer";
	public static String savingToLocalMessage = "Saving File to Local Drive";
	public static String fileIoErrorTitle = "File I/O Error";
	public static String unableToSaveMessage = "Unable to Save File";
	public static String fileWriteProtectedMessage = "File may be write-protected!";
	public static String memorizeCredentialsLabel = "Memorize Username & Password";
	public static String usernameLabel = "Username";
	public static String passwordLabel = " Password";
	public static String reEnterPasswordLabel = "Re-enter Password";
	public static String autoIdDetectMessage = "Auto ID Detection in progress. Please Wait.....";
	public static String changeHostMessage = "To change host or re-login, disconnect server first";
	public static String connectingToPlcMessage = "Trying to connect to PLC with ID=";
	public static String serverCredentialsTitle = "Server's Username/Password";
	public static String devicePasswordPrompt = "Enter the Device Password";
	public static String devicePasswordProtectedMessage = "Device is Password Protected";
	public static String deleteFilePrefix = "Delete DorsaRo ";
	public static String fileWord = "file";
	public static String directoryWord = "directory";
	public static String fileNameLabel = "Filename:";
	public static String currentDirLabel = "Current Dir:";
	public static String createDirTitle = "Create Directory";
	public static String newDirLabel = "New Directory:";
	public static String serverErrorTitle = "Server Error";
	public static String mkdirErrorMessage = "Problem creating directory: ";
	public static String unableToDeleteMessage = "Unable to delete ";
	public static String deleteFileWarningTitle = "Delete File Warning";
	public static String dirNotEmptyMessage = "(Directory not empty!)";
	public static String openFileErrorTitle = "Open File Error";
	public static String openFileErrorMessage = "Error Opening File: ";
	public static String invalidFileMessage = "File Not Found or it is not valid DorsaRo file";
	public static String badIdMessage = "Bad ID value. Please re-enter new ID value";
	/**
	 * Four spaces with no file key, so indentation built from it stays the same for every
	 * language.
	 */
	public static String indentText = "    ";
	//Access rights 
	public static String accessViolationTitle = "Access Level Violation";
	public static String accessLevelMessage = "Your Access Level (as defined in TLServer)";
	public static String programNotPermittedMessage = "does not permit programming operation";
	public static String ioNotPermittedMessage = "does not permit I/O controls";
	public static String operationNotPermittedMessage = "does not permit this operation";
	public static String clickPauseAgainMessage = "Click [Pause] button again to release it";
	public static String checksumFailedMessage = "PLC's program Failed Checksum Test (corrupted)";
	public static String retransferMessage = "Please re-transfer program to PLC";
	public static String pauseStatementMessage = "PAUSE Statement Encountered";
	public static String plcAlreadyPausedMessage = "PLC already paused by user!";
	public static String dipSwitchPausedMessage = "PLC paused by DIP SW #4";
	public static String dipSwitchReleaseMessage = "Turn OFF DIP Switch #4 to release it";
	public static String runTimeErrorMessage = "Run-Time Error in Fn #";
	// detail lines of the PLC status check (ProgramTransfer.checkStatus)
	public static String statementPrefix = "Statement #";
	public static String variableLabel = "Variable";
	public static String editVariableNotPermittedMessage = "does not permit Edit Variable";
	public static String enterPlcIdMessage = "Please enter PLC's ID";
	public static String writeCompiledCodeTitle = "Output File for Compiled Code";
	public static String passwordProtectedMessage = "are Password-Protected. ";
	public static String cutCopyDeleteNotAllowedMessage = "CUT, COPY, or DELETE operations are not allowed";
	public static String fourLineLcdTitle = "4 lines LCD Display";
	public static String yearLabel = "Year";
	public static String monthLabel = "Month";
	public static String dayLabel = "Day";
	public static String hourLabel = "Hour";
	public static String minuteLabel = "Min";
	public static String secondLabel = "Sec";
	//viewProtectDisclaimer
	public static String viewProtectDisclaimerTitle = "Disclaimer - View Protection Feature";
	/**
	 * The two halves of a range sentence, whose numbers are filled in elsewhere. The first ends
	 * and the second begins without the number, so each half carries its own spacing, and a
	 * trailing space is dropped if loaded from the file.
	 */
	public static String viewProtectRangeMessage1 = "Circuit #1 to #";
	public static String viewProtectRangeMessage2 = " and Function #";
	/**
	 * The three disclaimer lines load separately from "viewProtectDisclaimer1" to
	 * "viewProtectDisclaimer3". A translation may supply any subset, and any line it omits keeps
	 * its English default.
	 */
	public static String viewProtectDisclaimerLine1 = "By clicking the OK button, I confirm that I have read and understood";
	public static String viewProtectDisclaimerLine2 = "that Sample Automation Corp does not guarantee this View Protection feature to be";
	public static String viewProtectDisclaimerLine3 = "unbreakable, and that I am using it entirely at my own risk.";
	public static String viewProtectRangePrompt = "Enter range of elements to protect from viewing:";
	public static String viewProtectPasswordLength = "Password must have at least 4 chars.";
	public static String viewProtectPasswordMismatch = "Passwords do no match!";
	public static String viewProtectWrongPassword = "Wrong Password!!";
	public static String viewProtectLadderNoLabel = "Ladder Circuit #";
	public static String viewProtectCusFnNoLabel = "Custom Function #";
	public static String viewProtectRangeError	=	"Range Error! Please re-enter";
	public static String viewProtectedCusFnTitle = "Protected CF #";
	public static String viewProtectedCusFnMessage1 = "This Custom Function is password-protected from viewing";
	public static String viewProtectedCusFnMessage2 = "To access it, please select \"Unprotect\" from the \"File\" menu.";
	/**
	 * The first string ends with a space and the second starts with one, so text placed between
	 * them stays separated. Only the second can keep its edge space through loading, because its
	 * space is a leading one.
	 */
	public static String printProtectedMessage1 = "Note: Custom Functions # ";
	public static String printProtectedMessage2 = " are Pasword-Protected from Viewing";
	public static String unProtectTitle = "Unlocking Protection";
	//FunctionMenu labels
	public static String fnDecrementCounterLabel = "Decrement Rev. Counter";
	public static String fnResetCounterLabel = "Reset Counter";
	public static String fnIncrementCounterLabel = "Increment Rev. Counter ";
	public static String fnAdvanceSequencerLabel = "Advance Sequencer";
	public static String fnResetSequencerLabel = "Reset Sequencer";
	public static String fnSetSequencerStepLabel = "Set Sequencer to Step #N";
	public static String fnLatchLabel = "Latching Relay/Output";
	public static String fnClearLabel = "Clear Latched Relay";
	public static String fnInterlockBeginLabel = "Interlock Begin";
	public static String fnInterlockEndLabel = "Interlock End";
	public static String fnDiffUpLabel = "Differentiate Up";
	public static String fnDiffDownLabel = "Differentiate Down";
	public static String fnCusFnLabel = "Custom Function";
	public static String fnDiffUpCusFnLabel = "Diff. Up Custom Funcs";
	public static String fnMasterResetLabel = "Master Reset";
	//Compilation Message
	public static String totalProgramStepsMessage = "Total program steps=";
	public static String exceededPlcLimitMessage = "exceeded PLC limit";
	/**
	 * Begins with a double-quote character, written as an escaped quote in the Java literal. A
	 * file value holds a plain quote character, because no escape processing is done for this key.
	 */
	public static String notValidHereMessage = "\" not valid here!";
	public static String notCounterMessage = " is not a Counter!!";
	public static String notFunctionMessage = " is not a Function!!";
	public static String notSequencerMessage = " is not a Sequencer!!";
	public static String circuitCorruptedMessage = "Circuit data corrupted !!";
	public static String deleteBeforeContinueMessage = "Delete it before continuing..";
	public static String illegalCircuitMessage = "Illegal Circuit Expression!";
	public static String incompleteCircuitMessage = "Incomplete Circuit";
	public static String alreadyEnergizedMessage = "is already energized!";
	public static String clearedMoreThanOnceMessage = "is cleared by more than one circuit";
	public static String resetMoreThanOnceMessage = "is reset by more than one circuit";
	public static String cannotEnergizeMessage = "cannot be energized";
	public static String ilockWithoutIloffMessage = "Use of [ILock] without [ILoff]";
	public static String mayNotRunMessage = "Program may not execute properly";
	public static String singlePlcOnlyMessage = "(1 PLC Only)";
	public static String undefinedSymbolMessage = "Undefined symbol found";
	public static String compilerInternalErrorMessage = "Compiler internal error";
	public static String unbalancedParenthesisMessage = "\" ) \" found without matching \" ( \"";
	public static String syntaxErrorMessage = "Syntax error";
	public static String syntaxErrorMissingMessage = "Syntax error, missing";
	public static String integerExpectedMessage = "Integer expected";
	public static String valueOutOfRangeMessage = "Value is out-of-range";
	/**
	 * These GOTO messages end with "@", so the line label number that follows is written straight
	 * after it with no space.
	 */
	public static String duplicateLineLabelMessage = "Duplicate line label number @";
	public static String undefinedGotoMessage = "Undefined GOTO destination: @";
	public static String invalidGotoMessage = "Invalid GOTO label (must be 0-255)";
	public static String typeMismatchMessage = "Type mismatch (numerics/strings may not mix)";
	public static String stringTooLongMessage = "String is too long";
	public static String tooManyLineLabelsMessage = "Too many line label";
	public static String unknownKeywordMessage = "Unknown Keyword";
	public static String missingEndWhileMessage = "WHILE without ENDWHILE";
	public static String missingEndIfMessage = "IF without ENDIF";
	public static String missingNextMessage = "FOR without NEXT";
	public static String expectToKeywordMessage = "Expect keyword \"TO\"";
	public static String mustBeIntegerMessage = "Must be an integer data or integer function";
	public static String mustBeIntegerVarMessage = "Must be an integer variable only";
	public static String mustBeIntegerConstMessage = "Must be an integer constant only";
	public static String mustBeStringMessage = "Must be string data or string function";
	public static String mustBeStringVarMessage = "Must be a string variable only";
	public static String mustBeStringConstMessage = "Must be a string constant only";
	public static String incompleteExpressionMessage = "Incomplete Expression";
	public static String missingCloseQuoteMessage = "String constant missing closing \"";
	public static String mustBeAtoZMessage = "Must be Integer A to Z only";
	public static String undefinedIoLabelMessage = "Undefined I/O Label:";
	public static String oldPlcModelMessage = "Command not supported on old PLC model";
	public static String parenthesesNotAllowedMessage = "Parentheses are not allowed here";
	public static String commandNotAvailableMessage = "Command not available for PLC Firmware";
	public static String executedLabel = " Executed";
	
	/**
	 * Default has a trailing space that a loaded "DeadLoopWarning" value cannot keep.
	 */
	public static String deadLoopWarningTitle	=	"Dead Loop Warning ";
	public static String loopCountWarningMessage = "Loop more than 100,000 counts";
	public static String likelyDeadLoopMessage = "Likely to be a dead loop";
	/**
	 * Same default text as runTimeErrorMessage, but read from a separate key, "runTimeErrInFn"
	 * rather than "runTimeErrMessage". A translation must set both for both to change.
	 */
	public static String runTimeErrorFnMessage = "Run-Time Error in Fn #";
	public static String programHaltedMessage = "Program has been Halted!";
	public static String hscDefExecutedMessage = "HSCDEF Executed in Fn #";
	public static String isTriggeredWhenLabel = " is triggered when";
	public static String highSpeedCounterLabel = "High Speed Counter #";
	public static String isDisabledLabel = " is disabled";
	public static String onRisingEdgeLabel = "on Rising Edge (OFF-to-ON)";
	public static String onFallingEdgeLabel = "on Falling Edge (ON-to-OFF)";
	/**
	 * Shared ending for the three messages below, which are joined once at class initialization. A
	 * later "ExecutedInFn" value updates only this field; the three derived messages keep the
	 * English ending unless their own keys "HSCOFFExecuted", "INTRDEFExecuted" and
	 * "INTROFFExecuted" are present.
	 */
	public static String executedInFnLabel = " Executed in Fn #";
	public static String hscOffExecutedLabel = "HSCOFF" + executedInFnLabel;
	public static String intrDefExecutedLabel = "INTRDEF" + executedInFnLabel;
	public static String intrOffExecutedLabel = "INTROFF" + executedInFnLabel;
	public static String hasBeenDisabledLabel = " has been disabled";
	public static String isEnabledLabel = " is enabled";
	public static String pulseMeasurementLabel = "Pulse Measurement #";
	public static String programPausedMessage = "Breakpoint encounter. Program paused!";
	public static String communicationPortLabel = "Communication Port #";
	public static String pressEnterStringMessage = "Press Enter to accept String";
	public static String inputStringMessage = "String will be used in next Input$(n) call";
	
	//--Run-Time Error Messages--
	public static String divideByZeroMessage = "Divide by zero";
	public static String callStackOverflowMessage = "Call stack overflow! Circular CALL suspected";
	public static String forNextStepZeroMessage = "FOR-NEXT loop with STEP = 0";
	public static String setBitOutOfRangeMessage = "SET_BIT position out-of-range";
	public static String clrBitOutOfRangeMessage = "CLR_BIT position out-of-range";
	public static String testBitOutOfRangeMessage = "TEST_BIT position out-of-range";
	public static String stepSpeedOutOfRangeMessage = "STEPSPEED channel out-of-range";
	public static String illegalStepPulseRateMessage = "Illegal Pulse Rate for STEPMOVE";
	public static String illegalStepAccelerationMessage = "Illegal acceleration for STEPMOVE";
	/**
	 * Private suffixes, joined into the run-time error messages below when the class initializes.
	 * The keys "OUT_OF_RANGE0" and "OUT_OF_RANGE" reassign only these suffixes afterwards, so each
	 * joined message changes only through its own key, for example "ADC_OUTOFRANGE".
	 */
	private static String outOfRangeSuffix = " out-of-range";
	private static String channelOutOfRangeSuffix = " channel out-of-range";
	/**
	 * Built from a fixed command word plus the channel suffix, for example "STEPMOVE" + " channel
	 * out-of-range". The command words are not loaded from the file, so they stay the same in
	 * every translation unless the whole message is overridden.
	 */
	public static String stepMoveOutOfRangeMessage = "STEPMOVE"+ channelOutOfRangeSuffix;
	public static String stepStopOutOfRangeMessage = "STEPSTOP"+ channelOutOfRangeSuffix;
	public static String adcOutOfRangeMessage = "ADC"+ channelOutOfRangeSuffix;
	public static String dacOutOfRangeMessage = "DAC"+ channelOutOfRangeSuffix;
	/**
	 * Written out in full rather than built from the suffixes, because the text gives the allowed
	 * range itself. Its only file key is "LED_OUTOFRANGE".
	 */
	public static String ledOutOfRangeMessage = "LED Digit # within (1-12) Only";
	public static String pwmOutOfRangeMessage = "PWM"+ channelOutOfRangeSuffix;
	public static String lcdOutOfRangeMessage = "Out-of-range: LCD Line# 0-4, offset# 0-40 Only";
	public static String pmOutOfRangeMessage = "PM"+ channelOutOfRangeSuffix;
	public static String sysVarOutOfRangeMessage = "System Variable Index" + outOfRangeSuffix;
	public static String illegalMemoryMessage = "Illegal memory access";
	public static String illegalOpcodeMessage = "Illegal Opcode - Please Inform Manufacturer";
	public static String timerCounterOutOfRangeMessage = "Timer or Counter #" + outOfRangeSuffix;
	public static String dmIndexOutOfRangeMessage = "DM[ ] index" + outOfRangeSuffix;
	public static String stringVarIndexOutOfRangeMessage = "$$[ ] index" + outOfRangeSuffix;
	public static String variableOutOfRangeMessage = "Variable" + outOfRangeSuffix;
	public static String internetHelpTitle = "Internet DorsaRo Helps";
	/**
	 * Both about texts are fixed: loadStrings has no key for them. They already hold real tab and
	 * newline characters in the Java literal, so they need no escape expansion.
	 */
	public static String aboutInternetText =
		"\n" + 
		"\t\t    Internet DorsaRo Version 6.24 build 03\n" +
		"\t\t     (Includes EEPROM Manager)\n" +
		"\t\t          Copyright 2001-2009\n\n" +
		"\t\t Sample Automation Corp\n" + 
		"\t\t     http://www.vendor.example\n\n" +
		"\t\tUse <F1> for context-sensitive helps\n";

	public static String aboutEducationalText =
		"\n" + 
		"\t\t   i-DorsaRo 6.24 (Educational Version) build 03\n" +
		"\t\t     (Includes EEPROM Manager)\n" +
		"\t\t          Copyright 2001-2009\n\n" +
		"\t\t  Sample Automation Corp\n" + 
		"\t\t     http://www.vendor.example\n\n" +
		"\t\tUse <F1> for context-sensitive helps\n";

	/**
	 * Help texts span several lines. A file line cannot hold a real newline, so their file values
	 * write backslash-n and backslash-t as two characters each, and loadStrings passes these
	 * values through expandEscapes before storing them.
	 */
	public static String systemHelpIntro =
		"Mouse:     (Browse mode)\n" +
		"  1. Click ladder circuit to select - Circuit #  shown on top\n" +
		"  2. Double-click ladder diagram to Edit it\n\n" +
		"Keys:\n" +
		"  1. <Space> - Edit Circuit\n" +
		"  2. <F2> - Open I/O Table for edit\n" +
		"  3. <F3> - Toggle show I/O types (i,o,r,t,c) on ladder\n" +
		"  4. <F5> - Refresh Display\n" +
		"  5. <F7> - Open Custom Function for Edit\n" +
		"  6. <F8> - Compile Program\n" +
		"  7. <Ctrl-F8> - Reset all except inputs and Simulate\n" +
		"  8. <Ctrl-F9> - Reset All I/Os and Simulate";

	public static String systemHelpIoWindow =
		"Mouse:    (Edit I/O)\n" +
		"  1. Click on label field to select\n" +
		"  2. Click on selected field again to edit\n" +
		"  3. Right-Click opens Shift I/O menu\n\n" +

		"Keys:\n" +
		"  1. <SpaceBar> - Edit Label\n" +
		"  2. <End> - Edit Set Value\n" +
		"  3.<Ins>  - Open Shift I/O menu\n" +
		"  4. <ESC>  - Close\n" +
		"  5. <left/right> - Change I/O table";

	public static String systemHelpIoSelect =
		"Mouse:    (Select I/O)\n" +
		"  1. Click on label field to select\n\n" +

		"Keys:\n" +
		"  1. <SpaceBar> - Edit Label\n" +
		"  2. <End> - Edit Set Value\n" +
		"  3. <ESC>  - Close\n" +
		"  4. <left/right> - Change I/O table";

	public static String systemHelpCircuitEditor =
		"Keyword Help: Highlight the keyword then press <F1>\n" + 
		"to get explanations of the keyword\n\n" + 
		"Buttons:      (Edit CusFn)\n" +
		"   >   - Next Custom Function\n" +
		"   <   - Previous Custom Function\n" +
		"   >>  - Next non-empty CusFn\n" +
		"   <<  - Previous non-empty CusFn\n\n" +
		"Keys:\n" +
		"  1.  <ESC>  - Close editor\n" +
		"  2.  <Ctrl-C> - Copy selected text\n" +
		"  3.  <Ctrl-X> - Cut selected text\n" +
		"  4.  <Ctrl-V> - Paste text from Clipboard";

	public static String systemHelpFullMon =
		"Mouse:  (If \"Control\" box is ticked)\n" +
		"  1. Left Click   - Momentarily turn ON when button down\n" +
		"  2. Right Click - Toggle I/O (Latch ON / Latch OFF)\n\n" +

		"Keys:\n" +
		"   <V> - View Variables\n" +
		"   <P> - Pause / Resume Simulator or Target PLC\n" +
		"   <Ctrl-I> - Select PLC ID\n" +
		"   <Ctrl-F8> - Keep INPUTS but reset all others\n" +
		"   <Ctrl-F9> or <Ctrl-R> - Reset all I/Os\n\n" +
		"ADC (1-8):\n" +
		"   - Analog Input values for Simulation\n" +
		"   - Value accepted when <Enter> or <Tab>\n\n";

	/**
	 * Stored separately from systemHelpFullMon, under the file key "SystemHelp_fullmonHelp2", so
	 * the two parts can be translated and expanded independently.
	 */
	public static String systemHelpFullMonButtons =
		"Buttons:\n" +
		"  [View] - Same as pressing <V> key\n" +
		"  [Pause] - Same as pressing <P> Key\n" +
		"  [Reset] - Same as pressing <Ctrl-R>\n" +
		"  [Select] - Choose PLC using ID\n" +
		"  [Control] - Allows I/O to be controlled by mouse-click";

	public static String systemHelpViewVariables =
		"Buttons:    (View Variables)\n" +
		"    [Hex] - Display numbers in Hexadecimal\n" +
		"    [Dec] - Display numbers in Decimal\n" +
		"    [Edit] - Modify variable value\n" +
		"    [Close] - Close View Variables Window\n" +
		"    [PgUp]/[PgDn] - Scroll to other pages within this screen\n" +
		"    [Left/Right] arrows - Scroll to other Screens\n\n" +
		"Keys:\n" +
		"    <H>,<D>,<E>,<C>,<PgUp>,<PgDn>,<left>,<right> keys\n" +
		"          correspond to their respective Buttons\n" +
		"    <ESC> - Close View Variables Window\n" +
		"    <J> - Jump to specific DM (DM window)";

	public static String systemHelpEditLadder =
		"Mouse:   (Editing Ladder)\n" +
		"   1. Left Click on circuit element to select it\n" +
		"   2. Left Click on an Icon to insert new element\n\n" + 
		"   3. Right Click on an element to edit its label\n" +
		"   4. Right Click on a {CusF} opens TBASIC Editor\n" +
		"   5. Right Click on an icon select Normally-closed\n\n" +
		"Keys:\n" +
		"   </> - Changes N.C <-> N.O.\n" +
		"   <E> - Edit Label\n" +
		"   <SHIFT> - Change Insert Position\n\n" +
		"   <1> - Insert N.O. contact in series\n" +
		"   <2> - Insert N.C. contact in series\n" +
		"   <3> - Insert N.O. contact in parallel\n" +
		"   <4> - Insert N.C. contact in parallel\n";
		
	/**
	 * Second half of the ladder-editing help, loaded from "SystemHelp_editLadderHelp2". Its number
	 * keys continue from the first half in systemHelpEditLadder.
	 */
	public static String systemHelpEditLadderKeys =
		"   <5> - Insert parallel N.O. branch\n" +
		"   <6> - Insert parallel N.C. branch\n" +
		"   <7> - Insert Coil\n" +
		"   <8> - Insert parallel Coil\n" +
		"   <9> - Insert Special Coil\n" +
		"   <0> - Insert parallel Special Coil\n" + 
		"   <F2>-<F9> - Same as Browse mode";

	/**
	 * Signed offset read with Integer.parseInt from the only key matched case-insensitively. A
	 * non-integer value throws, which ends the whole load at that line inside loadStrings' catch.
	 */
	public static int fontIncrement = 0;
	/**
	 * Bare file name, not a path. It is null until set elsewhere and must be set before either
	 * load method runs, since both the local path and the remote URL are built from it, and
	 * applyLanguageInfo compares it.
	 */
	public static String languageFileName;	//Filename of language strings
	/**
	 * Empty until applyLanguageInfo recognizes one of its three file names. For any other language
	 * file they keep their previous values.
	 */
	public static String translatorName = "", translatorUrl = "", languageName = "";
	/**
	 * Joined to languageFileName by plain string concatenation, so it must already end with a path
	 * separator. For example, "/home/app/" plus "es_language.txt" gives the local file read by
	 * loadLocalStrings.
	 */
	public static String fileBaseDirectory;
	/**
	 * Set only by loadRemoteStrings and read only by loadStrings(true), so the remote path depends
	 * on that call order.
	 */
	private static URL codeBaseUrl = null;

	/*******************************************
	*  Initialization from language file       *
	*******************************************/
	private static void applyLanguageInfo()	{
		//determine language by filename
		if (languageFileName.equalsIgnoreCase("ko_language.txt"))	{
			// Picks language and translator details by matching languageFileName exactly, ignoring
			// case but not allowing any path. For example "ES_LANGUAGE.TXT" selects Spanish, while
			// "fr_language.txt" matches no branch and leaves all three fields unchanged. It runs
			// only at the end of a loadStrings call that raised no exception.
			languageName = "Korean";
			translatorName = "Eastwind Localization (Korea)";
			translatorUrl = "http://www.translator-ko.example";
		} else	if (languageFileName.equalsIgnoreCase("zh_language.txt"))	{
			languageName = "Chinese";
			translatorName = "Sample Automation Corp";
			translatorUrl = "http://www.vendor.example";
		} else	if (languageFileName.equalsIgnoreCase("es_language.txt"))	{
			languageName = "Spanish";
			translatorName = "Jane Doe, Argentina";
			translatorUrl = "Example Translations, USA";
		}
	}

	/*******************************************
	*  Load System Strings from local folder   *
	*******************************************/
	static void	loadLocalStrings()	{
		// Local entry point: reads fileBaseDirectory + languageFileName. A missing or unreadable
		// file does not propagate, because loadStrings catches it, prints it and leaves the
		// defaults in place.
		loadStrings(false);			//local file
	}
	
	/****************************************
	* Get Language strings from code base   *
	****************************************/
	static void loadRemoteStrings(Applet applet)	{
		// Applet.getCodeBase returns the URL of the directory holding the applet code, which
		// serves as the base for resolving the language file name.
		codeBaseUrl = applet.getCodeBase();
		codeBaseUrl.getHost();
		codeBaseUrl.getPort();
		try {	
			// A relative name resolves against the code base directory, so "zh_language.txt" sits
			// beside the applet code; a full URL in languageFileName replaces the base entirely.
			// If construction throws, only a message is printed, codeBaseUrl stays the bare code
			// base, and loadStrings then reads from that URL instead.
			codeBaseUrl = new URL(codeBaseUrl,languageFileName);
		} catch (Exception ex)	{ System.out.println("URL Error"); }

		// Must come after codeBaseUrl is resolved above, because loadStrings(true) opens whatever
		// codeBaseUrl holds at this moment.
		loadStrings(true);	//remote file
	}
	
	/***********************************************
	* load language strings				           *
	***********************************************/
	private static void	loadStrings(boolean remote)	{
		String line;
		// count counts processed data lines. Blank lines, comment lines and the marker line are
		// not included, because each is skipped before the increment at the end of the loop. If
		// the third data line throws, for example on a bad fontIncrement, the error message shows
		// count=2.
		int count = 0,tabPos;
		try	{
			BufferedReader reader;
			if (remote)	{		//read from code base URL
				URLConnection connection = codeBaseUrl.openConnection();
				connection.setDoOutput(true);
				// The "UTF-16" charset reads a byte order mark to choose the byte order and
				// assumes big-endian when none is present. A language file saved in another
				// encoding therefore decodes into wrong characters that match no key.
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-16"));
			} else			//read from local file
				reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileBaseDirectory+languageFileName),"UTF-16"));
			
			count = 0;
			while ((line = reader.readLine())!=null)	{
				// Trimming drops whitespace at both ends of the whole line. This strips leading
				// indentation before the key and any trailing spaces of the value, while spaces
				// just after the tab are kept as part of the value.
				line = line.trim();
				// Lines skipped here never reach count++, so they neither count as strings nor
				// change any field.
				if (line.equals("")||line.startsWith("//"))	//blank or comment line?
					continue;
				// The length check comes first so that substring(0,19) is never called on a
				// shorter line, which would throw. The marker is compared case-insensitively, and
				// it and every line after it are ignored, so keys placed below it never load.
				if (line.length()>=19 && 
					line.substring(0,19).equalsIgnoreCase("#TLServer Language#"))	{	//stop at server language section
					break;
				}

				//process the line strings
				tabPos = line.indexOf('\t');	//find separator
				if (tabPos>=0)	{
					String label = line.substring(0,tabPos);
					String value = line.substring(tabPos+1);
					// The branches are tested in order and the first match wins. Because each file
					// line is handled on its own, a key that appears twice is set by the later
					// line. Apart from this key, keys match case-sensitively, so "FileMenuLabel"
					// would be ignored.
					if (label.equalsIgnoreCase("fontIncrement"))	{
						fontIncrement = Integer.parseInt(value);
					} else if (label.equals("encrytorTitle"))	{
							fileEncryptionTitle = value;
					} else if (label.equals("F1HelpMessage"))	{
							f1HelpMessage = value;
					} else if (label.equals("enterHttpProxy"))	{
							httpProxyPrompt = value;
					} else if (label.equals("useHttpProxyChoice"))	{
							useHttpProxyOption = value;	
					} else if (label.equals("sanSerifFontName"))	{
						sansSerifFontName = value;
					} else if (label.equals("monospacedFontName"))	{
						monospacedFontName = value;
					} else if (label.equals("dialogFontName"))	{
						dialogFontName = value;						
					} else if (label.equals("menuFontName"))	{
						menuFontName = value;
					} else if (label.equals("functionmenuFontName"))	{
						functionMenuFontName = value;
					} else if (label.equals("menuItemFontName")){
						menuItemFontName = value;
					} else if (label.equals("labelFontName"))	{
						labelFontName = value;
					} else if (label.equals("labelNarrowFontName"))	{
						labelNarrowFontName = value;
					} else if (label.equals("commentFontName"))	{
						commentFontName = value;
					} else if (label.equals("fileMenuLabel"))	{
						fileMenuLabel = value;
					} else if (label.equals("newMenuLabel"))	{
						newMenuLabel = value;
					} else if (label.equals("openServerMenuItemLabel"))	{
						openServerMenuLabel = value;
					} else if (label.equals("openLocalMenuItemLabel"))	{
						openLocalMenuLabel = value;
					} else if (label.equals("saveMenuItemLabel"))	{
						saveMenuLabel = value;
					} else if (label.equals("saveAsMenuItemLabel"))	{
						saveAsServerMenuLabel = value;
					} else if (label.equals("saveAsLocalMenuItemLabel"))	{
						saveAsLocalMenuLabel = value;
					} else if (label.equals("protectMenuItem"))	{
						protectMenuLabel = value;
					} else if (label.equals("unprotectMenuItem"))	{
						unprotectMenuLabel = value;
					} else if (label.equals("writeCompiledCodeMenuItem"))	{
						writeCompiledCodeMenuLabel = value;
					} else if (label.equals("printMenuItem"))	{
						printMenuLabel = value;
					} else if (label.equals("exitMenuItemLabel"))	{
						exitMenuLabel = value;
					} else if (label.equals("editMenuLabel"))	{
						editMenuLabel = value;					
					} else if (label.equals("abortMenuItemLabel"))	{
						abortEditMenuLabel = value;
					} else if (label.equals("undoMenuItemLabel"))	{
						undoMenuLabel = value;
					} else if (label.equals("cutMenuItemLabel"))	{
						cutMenuLabel = value;
					} else if (label.equals("copyMenuItemLabel"))	{
						copyMenuLabel = value;
					} else if (label.equals("pasteMenuItemLabel"))	{
						pasteMenuLabel = value;
					} else if (label.equals("findMenuItemLabel"))	{
						findMenuLabel = value;					
					} else if (label.equals("replaceMenuItemLabel"))	{
						//ignored
					} else if (label.equals("gotoMenuItemLabel"))	{
						gotoMenuLabel = value;
					} else if (label.equals("IOTableMenuItemLabel"))	{
						ioTableMenuLabel = value;
					} else if (label.equals("viewIOtypeMenuItemLabel"))	{
						viewIoTypeMenuLabel = value;
					} else if (label.equals("CusFEditorMenuItemLabel"))	{
						editCusFnMenuLabel = value;
					} else if (label.equals("clearCusFMenuItemLabel"))	{
						clearCusFnMenuLabel = value;
					} else if (label.equals("controllermenuLabel"))	{
						controllerMenuLabel = value;
					} else if (label.equals("selectMenuItemLabel"))	{
						selectControllerMenuLabel = value;
					} else if (label.equals("commsetup1Label"))	{
						//ignored
					} else if (label.equals("connectServerMenuItemLabel"))	{
						connectServerMenuLabel = value;
					} else if (label.equals("disconnectServerMenuItemLabel"))	{
						disconnectServerMenuLabel = value;
					} else if (label.equals("fullMonMenuItemLabel"))	{
						onLineMonitoringMenuLabel = value;
					} else if (label.equals("ProgTransferMenuItemLabel"))	{
						programTransferMenuLabel = value;
					} else if (label.equals("RetrieveFileMenuItemLabel"))	{
						openMatchingSourceMenuLabel = value;
					} else if (label.equals("getPLCInfoMenuItemLabel"))	{
						getPlcInfoMenuLabel = value;
					} else if (label.equals("setRTCMenuItemLabel"))	{
						setRtcMenuLabel = value;
					} else if (label.equals("simulateMenuLabel"))	{
						simulateMenuLabel = value;					
					} else if (label.equals("runAllResetMenuItemLabel"))	{
						runAllResetMenuLabel = value;
					} else if (label.equals("runResetMenuItemLabel"))	{
						runResetMenuLabel = value;
					} else if (label.equals("runContMenuItemLabel"))	{
						continueRunMenuLabel = value;
					} else if (label.equals("compileOnlyMenuItemLabel"))	{
						compileOnlyMenuLabel = value;
					} else if (label.equals("resetAllIOMenuItemLabel"))	{
						resetAllIoMenuLabel = value;
					} else if (label.equals("putCommentMenuItemLabel"))	{
						insertCommentMenuLabel = value;					
					} else if (label.equals("insertMenuItemLabel"))	{
						insertCircuitMenuLabel = value;
					} else if (label.equals("moveMenuItemLabel"))	{
						moveCircuitMenuLabel = value;
					} else if (label.equals("appendMenuItemLabel"))	{
						appendCircuitMenuLabel = value;
					} else if (label.equals("deleteMenuItemLabel"))	{
						deleteCircuitMenuLabel = value;
					} else if (label.equals("circuitMenuLabel"))	{
						circuitMenuLabel = value;					
					} else if (label.equals("helpmenuLabel"))	{
						helpMenuLabel = value;
					} else if (label.equals("aboutMenuItemLabel"))	{
						aboutMenuLabel = value;
					} else if (label.equals("contentMenuItemLabel"))	{
						contentMenuLabel = value;
					} else if (label.equals("keywordMenuItemLabel"))	{
						keywordMenuLabel = value;					
					} else if (label.equals("upgradeMenuItemLabel"))	{
						upgradeMenuLabel = value;
					} else if (label.equals("zhconvMenuItemLabel"))	{
						zhConvMenuLabel = value;
					} else if (label.equals("zhconvTitleText"))	{
						zhConvTitle = value;
					} else if (label.equals("getServerFileMesg"))	{
						getServerFileMessage = value;
					} else if (label.equals("unsuccesfulConnection"))	{
						unsuccessfulConnectionMessage = value;
					} else if (label.equals("plsCheckServer"))	{
						checkServerMessage = value;
					} else if (label.equals("firewallUser1"))	{
						firewallMessage1 = value;
					} else if (label.equals("firewallUser2"))	{
						firewallMessage2 = value;
					} else if (label.equals("serverDisconnected"))	{
						serverDisconnectedMessage = value;
					} else if (label.equals("dataChannelClose"))	{
						dataChannelClosedMessage = value;
					} else if (label.equals("onLineMonitoring"))	{
						onLineMonitoringTitle = value;					
					} else if (label.equals("gotoCircuitWindowTitle"))	{
						gotoCircuitTitle = value;
					} else if (label.equals("gotoCircuitLabelName"))	{
						circuitNoLabel = value;
					} else if (label.equals("clearCusFnWindowTitle"))	{
						clearCusFnsTitle = value;
					} else if (label.equals("fromFunctionNoLabel"))	{
						fromFunctionLabel = value;
					} else if (label.equals("toFunctionNoLabel"))	{
						toFunctionLabel = value;
					} else if (label.equals("clearCusFnConfirm"))	{
						clearCusFnsConfirm = value;					
					} else if (label.equals("findPopupMenuLabel"))	{
						findPopupTitle = value;
					} else if (label.equals("findladderMenuItemLabel"))	{
						findLadderTitle = value;
					} else if (label.equals("findtextMenuItemLabel"))	{
						findTextTitle = value;
					} else if (label.equals("textToFindLabel"))	{
						//ignored
					} else if (label.equals("continueSearchPromptLabel"))	{
						continueSearchMessage = value;
					} else if (label.equals("circuitNoDisplay"))	{
						//ignored
					} else if (label.equals("compilationWindowTitle"))	{
						compilationTitle = value;
					} else if (label.equals("compilationFailureMessage"))	{
						compilationFailureMessage = value;
					} else if (label.equals("sucessMessage"))	{
						successMessage = value;
					} else if (label.equals("totalNoCircuit"))	{
						totalCircuitsLabel = value;
					} else if (label.equals("ladderWords"))	{
						ladderWordsLabel = value;
					} else if (label.equals("cusfWords"))	{
						cusFnWordsLabel = value;					
					} else if (label.equals("totalCodeSize"))	{
						totalCodeSizeLabel = value;
					} else if (label.equals("checksumEquals"))	{
						checksumLabel = value;
					} else if (label.equals("FailAtCircuit"))	{
						failedAtCircuitLabel = value;
					} else if (label.equals("OKButtonLabel"))	{
						okButtonLabel = value;
					} else if (label.equals("YesButtonLabel"))	{
						yesButtonLabel = value;					
					} else if (label.equals("NoButtonLabel"))	{
						noButtonLabel = value;
					} else if (label.equals("closeButtonLabel"))	{
						closeButtonLabel = value;
					} else if (label.equals("nextButtonLabel"))	{
						nextButtonLabel = value;
					} else if (label.equals("previousButtonLabel"))	{
						previousButtonLabel = value;
					} else if (label.equals("pgUpButtonLabel"))	{
						pgUpButtonLabel = value;
					} else if (label.equals("pgDnButtonLabel"))	{
						pgDnButtonLabel = value;
					} else if (label.equals("hexButtonLabel"))	{
						hexButtonLabel = value;
					} else if (label.equals("editButtonLabel"))	{
						editButtonLabel = value;
					} else if (label.equals("abortButtonLabel"))	{
						abortButtonLabel = value;
					} else if (label.equals("cancelButtonLabel"))	{
						cancelButtonLabel = value;
					} else if (label.equals("continueButtonLabel"))	{
						continueButtonLabel = value;					
					} else if (label.equals("selectCFButtonLabel"))	{
						//ignored
					} else if (label.equals("editCusFButtonLabel"))	{
						//ignored
					} else if (label.equals("openButtonLabel"))	{
						openButtonLabel = value;
					} else if (label.equals("saveButtonLabel"))	{
						saveButtonLabel = value;
					} else if (label.equals("deleteButtonLabel"))	{
						deleteButtonLabel = value;
					} else if (label.equals("mkdirButtonLabel"))	{
						mkdirButtonLabel = value;
					} else if (label.equals("detectIDButtonLabel"))	{
						detectIdButtonLabel = value;					
					} else if (label.equals("moreHelpButtonLabel"))	{
						moreHelpButtonLabel = value;
					} else if (label.equals("progTransferMessage"))	{
						programTransferMessage = value;
					} else if (label.equals("transferOverwriteQuestion"))	{
						transferOverwriteQuestion = value;
					} else if (label.equals("progTransferWinTitle"))	{
						programTransferProgress = value;
					} else if (label.equals("saveProg"))	{
						savingProgramMessage = value;
					} else if (label.equals("sendFileDetails"))	{
						sendingFileDetails = value;					
					} else if (label.equals("sendCusFn"))	{
						sendingCusFnAddress = value;
					} else if (label.equals("sendCtrSV"))	{
						sendingCounterSv = value;
					} else if (label.equals("sendTimSV"))	{
						sendingTimerSv = value;
					} else if (label.equals("sendCode"))	{
						sendingProgramWord = value;
					} else if (label.equals("clearCode"))	{
						//ignored
					} else if (label.equals("transfercompleted"))	{
						programTransferCompleted = value;
					} else if (label.equals("progTransferResetPLC"))	{
						resetPlcQuestion = value;
					} else if (label.equals("unavailable"))	{
						unavailableLabel = value;
					} else if (label.equals("selectFunction"))	{
						selectFunctionMessage = value;
					} else if (label.equals("cusFnEditorTitle"))	{
						customFunctionTitle = value;
					} else if (label.equals("cusFnErrorLabel"))	{
						errorLabel = value;					
					} else if (label.equals("localFileDenied"))	{
						localFileDeniedMessage = value;
					} else if (label.equals("needJRE"))	{
						needAppMessage = value;
					} else if (label.equals("changeSecurity"))	{
						changeSecurityMessage = value;
					} else if (label.equals("permitLocalFile"))	{
						permitLocalFileMessage = value;
					} else if (label.equals("loadLocalFile"))	{
						loadingLocalFileMessage = value;
					} else if (label.equals("fileNotFound"))	{
						fileNotFoundMessage = value;					
					} else if (label.equals("notFoundInFolder"))	{
						notFoundInFolderMessage = value;
					} else if (label.equals("fileModifiedTitle"))	{
						fileModifiedMessage = value;
					} else if (label.equals("fullmonWindowTitle"))	{
						onLineMonitoringWindowTitle = value;					
					} else if (label.equals("progLogicSimTitle"))	{
						programSimulatorTitle = value;
					} else if (label.equals("pauseButtonLabel"))	{
						pauseButtonLabel = value;
					} else if (label.equals("resetButtonLabel"))	{
						resetButtonLabel = value;
					} else if (label.equals("viewButtonLabel"))	{
						viewButtonLabel = value;	
					} else if (label.equals("selectButtonLabel"))	{
						selectButtonLabel = value;
					} else if (label.equals("controlBoxAlertTitle"))	{
						ioControlAlertTitle = value;
					} else if (label.equals("controlBoxAlert1"))	{
						ioControlAlertLine1 = value;
					} else if (label.equals("controlBoxAlert2"))	{
						ioControlAlertLine2 = value;					
					} else if (label.equals("ioWinTitle"))	{
						ioLabelsTitle = value;
					} else if (label.equals("chooseCFWinTitle"))	{
						selectCusFnTitle = value;
					} else if (label.equals("shiftIOWinTitle"))	{
						shiftIoTitle = value;
					} else if (label.equals("shiftDown"))	{
						shiftIoDownLabel = value;					
					} else if (label.equals("shiftUp"))	{
						shiftIoUpLabel = value;
					} else if (label.equals("duplicateName"))	{
						duplicateNameMessage = value;
					} else if (label.equals("alreadyUsedIn"))	{
						alreadyUsedMessage = value;
					} else if (label.equals("editcomments"))	{
						editCommentsTitle = value;					
					} else if (label.equals("exceedMaxWidthWinTitle"))	{
						exceedMaxWidthTitle = value;
					} else if (label.equals("exceedAllowedWidth"))	{
						exceedMaxWidthMessage = value;
					} else if (label.equals("breakcircuitmesg"))	{
						breakCircuitMessage = value;
					} else if (label.equals("exceedMaxDepthWinTitle"))	{
						exceedMaxDepthTitle = value;
					} else if (label.equals("exceedAllowedDepth"))	{
						exceedMaxDepthMessage = value;					
					} else if (label.equals("editLabelNameTitle"))	{
						editLabelNameTitle = value;
					} else if (label.equals("newNameLabel"))	{
						newNameLabel = value;
					} else if (label.equals("labelNameTooLong"))	{
						labelNameTooLongMessage = value;
					} else if (label.equals("newLabelMessage"))	{
						//ignored
					} else if (label.equals("contactHasBeenChanged"))	{
						contactChangedMessage = value;					
					} else if (label.equals("changeToNOPEN"))	{
						changedToNormallyOpen = value;
					} else if (label.equals("changeToNCLOSED"))	{
						changedToNormallyClosed = value;
					} else if (label.equals("warningWinTitle"))	{
						warningTitle = value;					
					} else if (label.equals("selectSeq"))	{
						selectSequencerMessage = value;
					} else if (label.equals("warningNDCF"))	{
						nonDiffCusFnWarning = value;
					} else if (label.equals("NDCFwarningMesg"))	{
						cusFnEveryScanMessage = value;
					} else if (label.equals("NDCFwarningMesg2"))	{
						emptyCusFnMessage = value;					
					} else if (label.equals("deleteLadderWarning"))	{
						deleteLadderTitle = value;
					} else if (label.equals("confirmDelCircuit"))	{
						confirmDeleteCircuitsMessage = value;
					} else if (label.equals("fromCircuit"))	{
						fromCircuitLabel = value;					
					} else if (label.equals("toCircuit"))	{
						toCircuitLabel = value;
					} else if (label.equals("movingCircuitNo"))	{
						movingCircuitLabel = value;
					} else if (label.equals("pressEnterAtNewLoc"))	{
						pressEnterMessage = value;
					} else if (label.equals("cutLadderWarning"))	{
						cutLadderTitle = value;
					} else if (label.equals("confirmCutCircuit"))	{
						confirmCutMessage = value;
					} else if (label.equals("copyLadderWinTitle"))	{
						copyLadderTitle = value;					
					} else if (label.equals("confirmCopyCircuit"))	{
						confirmCopyMessage = value;
					} else if (label.equals("findLabel"))	{
						findLabelTitle = value;
					} else if (label.equals("labelNamePrompt"))	{
						labelNamePromptLabel = value;
					} else if (label.equals("F2SelectIO"))	{
						f2SelectLabel = value;
					} else if (label.equals("continueSearch"))	{
						continueSearchQuestion = value;					
					} else if (label.equals("undoBufferEmpty"))	{
						undoBufferEmptyMessage = value;
					} else if (label.equals("sourceFileDialogSourceName"))	{
						sourceFilenameLabel = value;
					} else if (label.equals("sourceFileDialogDateCreated"))	{
						dateCreatedLabel = value;
					} else if (label.equals("sourceFileDialogDateTranferred"))	{
						dateTransferredLabel = value;					
					} else if (label.equals("quitDialogTitle"))	{
						quitTitle = value;
					} else if (label.equals("quitDialogMessage1"))	{
						quitMessage = value;
					} else if (label.equals("saveCurrFileAlertTitle"))	{
						saveCurrentFileMessage = value;
					} else if (label.equals("setRTCDialogTitle"))	{
						setRtcTitle = value;					
					} else if (label.equals("setRTCLabel"))	{
						setRtcLabel = value;
					} else if (label.equals("commPasswordTitle"))	{
						transferPasswordTitle = value;
					} else if (label.equals("commPasswordReq"))	{
						transferPasswordPrompt = value;
					} else if (label.equals("commErrPasswordError"))	{
						transferPasswordError = value;					
					} else if (label.equals("commErrTitle"))	{
						plcResponseErrorTitle = value;
					} else if (label.equals("commErrMessage1"))	{
						plcResponseErrorMessage1 = value;
					} else if (label.equals("commErrMessage2"))	{
						plcResponseErrorMessage2 = value;					
					} else if (label.equals("commErrMessage3"))	{
						plcResponseErrorMessage3 = value;
					} else if (label.equals("defineLabelName"))	{
						defineLabelTitle = value;
					} else if (label.equals("selectPLCID00FF"))	{
						selectPlcIdPrompt = value;					
					} else if (label.equals("printDialogTitle"))	{
						printingTitle = value;
					} else if (label.equals("printControlPanel"))	{
						printControlPanelTitle = value;
					} else if (label.equals("printButtonLabel"))	{
						printButtonLabel = value;
					} else if (label.equals("printPageSetupButtonLabel"))	{
						pageSetupButtonLabel = value;
					} else if (label.equals("printPreviewButtonLabel"))	{
						printPreviewButtonLabel = value;
					} else if (label.equals("PLCNoResponse"))	{
						// Keys taken from older naming, such as "PLCNoResponse" and
						// "nodeNoResponse", each map to their own field. A value for one never
						// fills another, even when the default texts look alike.
						noControllerResponse = value;										
					} else if (label.equals("pleaseCheck"))	{
						pleaseCheckMessage = value;
					} else if (label.equals("onlyOnePLC"))	{
						onlyOnePlcMessage = value;
					} else if (label.equals("PLCPowerOn"))	{
						plcPowerMessage = value;					
					} else if (label.equals("confirmQuit"))	{
						//ignored
					} else if (label.equals("nodeNoResponse"))	{
						noNodeResponse = value;					
					} else if (label.equals("PLCIsConnected"))	{
						plcConnectedMessage = value;
					} else if (label.equals("checkIDCorrect"))	{
						checkIdMessage = value;					
					} else if (label.equals("networkProblem"))	{
						networkProblemTitle = value;
					} else if (label.equals("lostCommWithServer"))	{
						lostCommunicationMessage = value;
					} else if (label.equals("pleaseCheckNetwork"))	{
						checkNetworkMessage = value;					
					} else if (label.equals("makeSureTLServer"))	{
						makeSureServerMessage = value;
					} else if (label.equals("loginToTLSvr"))	{
						loginTitle = value;					
					} else if (label.equals("logInError"))	{
						loginErrorMessage = value;
					} else if (label.equals("pleaseCheckUserName"))	{
						checkUsernameMessage = value;					
					} else if (label.equals("checkTLServer"))	{
						//ignored
					} else if (label.equals("SvrIsActive"))	{
						//ignored
					} else if (label.equals("speedLabel"))	{
						speedLabel = value;
					} else if (label.equals("stepmoveLabel"))	{
						stepsMovedLabel = value;
					} else if (label.equals("positionLabel"))	{
						positionLabel = value;					
					} else if (label.equals("forcedStopLabel"))	{
						forcedStopLabel = value;
					} else if (label.equals("completedLabel"))	{
						completedLabel = value;
					} else if (label.equals("rlyIsSetLabel"))	{
						isSetLabel = value;					
					} else if (label.equals("ViewVariable"))	{
						// Reassigns only the private prefix; the four view titles were
						// concatenated at class initialization and are unaffected by this line.
						viewVariablesPrefix = value;
					} else if (label.equals("ViewSysVarWinTitle"))	{
						viewSystemVariablesTitle = value;
					} else if (label.equals("ViewDMWinTitle"))	{
						viewDmTitle = value;					
					} else if (label.equals("ViewStrWinTitle"))	{
						viewStringsTitle = value;
					} else if (label.equals("ViewIntVariable"))	{
						viewIntegersTitle = value;
					} else if (label.equals("editVariableTitle"))	{
						editVariablesTitle = value;					
					} else if (label.equals("setPassWordWinTitle"))	{
						setPasswordTitle = value;
					} else if (label.equals("setPassWordPromptMessage"))	{
						setPasswordPrompt = value;
					} else if (label.equals("passWordErrorMessage"))	{
						passwordErrorMessage = value;					
					} else if (label.equals("openLocalButtonLabel"))	{
						openLocalButtonLabel = value;
					} else if (label.equals("openTLSvrButtonLabel"))	{
						openServerButtonLabel = value;
					} else if (label.equals("openTLserverFile"))	{
						openServerFileMessage = value;					
					} else if (label.equals("saveTLServerFile"))	{
						saveServerFileMessage = value;
					} else if (label.equals("getTLserverFileMessage"))	{
						getServerFilesMessage = value;
					} else if (label.equals("saveFile2Server"))	{
						savingToServerMessage = value;					
					} else if (label.equals("saveFile2Local"))	{
						savingToLocalMessage = value;
					} else if (label.equals("fileIOErrorWinTitle"))	{
						fileIoErrorTitle = value;
					} else if (label.equals("unableToSave"))	{
						unableToSaveMessage = value;
					} else if (label.equals("fileIsWriteProtected"))	{
						fileWriteProtectedMessage = value;					
					} else if (label.equals("memorizeUsrPwd"))	{
						memorizeCredentialsLabel = value;
					} else if (label.equals("usernameLabel"))	{
						usernameLabel = value;
					} else if (label.equals("passwordLabel"))	{
						passwordLabel = value;
					} else if (label.equals("reEnterPasswordLabel"))	{
						reEnterPasswordLabel = value;					
					} else if (label.equals("autoIDDetect"))	{
						autoIdDetectMessage = value;
					} else if (label.equals("changeIPNote"))	{
						changeHostMessage = value;
					} else if (label.equals("connectingToPLC"))	{
						connectingToPlcMessage = value;					
					} else if (label.equals("openMatchFile"))	{
						//ignored
					} else if (label.equals("svrusernamePassword"))	{
						serverCredentialsTitle = value;
					} else if (label.equals("devicepassword"))	{
						devicePasswordPrompt = value;
					} else if (label.equals("passwordProtected"))	{
						devicePasswordProtectedMessage = value;					
					} else if (label.equals("deleteDorsaRo"))	{
						deleteFilePrefix = value;
					} else if (label.equals("fileMsg"))	{
						fileWord = value;
					} else if (label.equals("dirMsg"))	{
						directoryWord = value;					
					} else if (label.equals("fileNameLabel"))	{
						fileNameLabel = value;
					} else if (label.equals("currentDirLabel"))	{
						currentDirLabel = value;
					} else if (label.equals("createDirLabel"))	{
						createDirTitle = value;					
					} else if (label.equals("newDirLabel"))	{
						newDirLabel = value;
					} else if (label.equals("serverErrTitle"))	{
						serverErrorTitle = value;
					} else if (label.equals("mkdirProblemMsg"))	{
						mkdirErrorMessage = value;					
					} else if (label.equals("unableToDelMsg"))	{
						unableToDeleteMessage = value;
					} else if (label.equals("delFileWarning"))	{
						deleteFileWarningTitle = value;
					} else if (label.equals("dirNotEmptyMsg"))	{
						dirNotEmptyMessage = value;
					} else if (label.equals("openFileErrTitle"))	{
						openFileErrorTitle = value;
					} else if (label.equals("errOpenFileMsg"))	{
						openFileErrorMessage = value;
					} else if (label.equals("invalidFileMsg"))	{
						invalidFileMessage = value;
					} else if (label.equals("badID"))	{
						// The access-rights messages below are loaded through the same chain, each
						// from its own key, with no grouping logic beyond the order of the
						// branches.
						badIdMessage = value;
					//access rights and controls
					} else if (label.equals("accessViolationTitle"))	{
						accessViolationTitle = value;
					} else if (label.equals("accessLevelMsg1"))	{
						accessLevelMessage = value;
					} else if (label.equals("progNotpermitted"))	{
						programNotPermittedMessage = value;
					} else if (label.equals("controlNotpermitted"))	{
						ioNotPermittedMessage = value;
					} else if (label.equals("operationNotPermitted"))	{
						operationNotPermittedMessage = value;
					} else if (label.equals("clickPauseButtonMessage"))	{
						clickPauseAgainMessage = value;					
					} else if (label.equals("failedChecksum"))	{
						checksumFailedMessage = value;
					} else if (label.equals("retransferMessage"))	{
						retransferMessage = value;					
					} else if (label.equals("pauseEncountered"))	{
						pauseStatementMessage = value;
					} else if (label.equals("plcPausedByUser"))	{
						plcAlreadyPausedMessage = value;					
					} else if (label.equals("runTimeErrMessage"))	{
						runTimeErrorMessage = value;
					} else if (label.equals("editNotPermitted"))	{
						editVariableNotPermittedMessage = value;
					} else if (label.equals("enterIDmessage"))	{
						enterPlcIdMessage = value;
					} else if (label.equals("writeCompiledCodeTitle"))	{
						writeCompiledCodeTitle = value;
					} else if (label.equals("arePasswordProtected"))	{
						passwordProtectedMessage = value;
					} else if (label.equals("cutCopyDelNotAllowed"))	{
						cutCopyDeleteNotAllowedMessage = value;
					} else if (label.equals("fourlinesLCDDisplayTitle"))	{
						fourLineLcdTitle = value;
					} else if (label.equals("YearLabel"))	{
						yearLabel = value;						
					} else if (label.equals("MonthLabel"))	{
						monthLabel = value;
					} else if (label.equals("DayLabel"))	{
						dayLabel = value;
					} else if (label.equals("HourLabel"))	{
						hourLabel = value;
					} else if (label.equals("MinLabel"))	{
						minuteLabel = value;
					} else if (label.equals("SecLabel"))	{
						secondLabel = value;
					} else if (label.equals("viewProtectTitle"))	{
						viewProtectDisclaimerTitle = value;
					} else if (label.equals("viewProtectMessage1"))	{
						viewProtectRangeMessage1 = value;
					} else if (label.equals("viewProtectMessage2"))	{
						viewProtectRangeMessage2 = value;												
					} else if (label.equals("viewProtectDisclaimer1"))	{
						viewProtectDisclaimerLine1 = value;
					} else if (label.equals("viewProtectDisclaimer2"))	{
						viewProtectDisclaimerLine2 = value;					
					} else if (label.equals("viewProtectDisclaimer3"))	{
						viewProtectDisclaimerLine3 = value;
					} else if (label.equals("viewProtectRange"))	{
						viewProtectRangePrompt = value;
					} else if (label.equals("viewProtectPwdCount"))	{
						viewProtectPasswordLength = value;					
					} else if (label.equals("viewProtectPwdNotMatch"))	{
						viewProtectPasswordMismatch = value;
					} else if (label.equals("viewProtectWrongPwd"))	{
						viewProtectWrongPassword = value;
					} else if (label.equals("viewProtectLadderNo"))	{
						viewProtectLadderNoLabel = value;					
					} else if (label.equals("viewProtectCFNo"))	{
						viewProtectCusFnNoLabel = value;
					} else if (label.equals("viewProtectRangeError"))	{
						viewProtectRangeError = value;					
					//view-protected circuit messages
					} else if (label.equals("viewProtectedCFTitle"))	{
						viewProtectedCusFnTitle = value;
					} else if (label.equals("viewProtectedCFMessage1"))	{
						viewProtectedCusFnMessage1 = value;
					} else if (label.equals("viewProtectedCFMessage2"))	{
						viewProtectedCusFnMessage2 = value;
					} else if (label.equals("printProtectedMessage1"))	{
						printProtectedMessage1 = value;
					} else if (label.equals("printProtectedMessage2"))	{
						printProtectedMessage2 = value;
					} else if (label.equals("unProtectTitle"))	{
						unProtectTitle = value;
					//FunctionMenu labels
					} else if (label.equals("FnMenulbl_DNCtr"))	{
						fnDecrementCounterLabel = value;
					} else if (label.equals("FnMenulbl_RSCtr"))	{
						fnResetCounterLabel = value;
					} else if (label.equals("FnMenulbl_UpCtr"))	{
						fnIncrementCounterLabel = value;
					} else if (label.equals("FnMenulbl_AVseq"))	{
						fnAdvanceSequencerLabel = value;
					} else if (label.equals("FnMenulbl_RSseq"))	{
						fnResetSequencerLabel = value;
					} else if (label.equals("FnMenulbl_StepN"))	{
						fnSetSequencerStepLabel = value;
					} else if (label.equals("FnMenulbl_Latch"))	{
						fnLatchLabel = value;
					} else if (label.equals("FnMenulbl_Clear"))	{
						fnClearLabel = value;
					} else if (label.equals("FnMenulbl_ILock"))	{
						fnInterlockBeginLabel = value;
					} else if (label.equals("FnMenulbl_ILoff"))	{
						fnInterlockEndLabel = value;
					} else if (label.equals("FnMenulbl_dDIFU"))	{
						fnDiffUpLabel = value;
					} else if (label.equals("FnMenulbl_dDIFD"))	{
						fnDiffDownLabel = value;
					} else if (label.equals("FnMenulbl_CusFn"))	{
						fnCusFnLabel = value;
					} else if (label.equals("FnMenulbl_dCusF"))	{
						fnDiffUpCusFnLabel = value;
					} else if (label.equals("FnMenulbl_MaRST"))	{
						fnMasterResetLabel = value;						
					//Compilation error messages
					} else if (label.equals("exceedMaxStepMessage1"))	{
						totalProgramStepsMessage = value;
					} else if (label.equals("exceedMaxStepMessage2"))	{
						exceededPlcLimitMessage = value;
					} else if (label.equals("notValidHere"))	{
						notValidHereMessage = value;
					} else if (label.equals("isNotCounter"))	{
						notCounterMessage = value;
					} else if (label.equals("isNotFunction"))	{
						notFunctionMessage = value;
					} else if (label.equals("isNotSequencer"))	{
						notSequencerMessage = value;
					} else if (label.equals("circuitCorrupted"))	{
						circuitCorruptedMessage = value;
					} else if (label.equals("deleteBeforeContinue"))	{
						deleteBeforeContinueMessage = value;
					} else if (label.equals("illegalCircuit"))	{
						illegalCircuitMessage = value;
					} else if (label.equals("incompleteCircuit"))	{
						incompleteCircuitMessage = value;
					} else if (label.equals("isEnergized"))	{
						alreadyEnergizedMessage = value;
					} else if (label.equals("isClearMoreThanOnce"))	{
						clearedMoreThanOnceMessage = value;
					} else if (label.equals("isResetMoreThanOnce"))	{
						resetMoreThanOnceMessage = value;
					} else if (label.equals("cannotEnergized"))	{
						cannotEnergizeMessage = value;
					} else if (label.equals("ILockWithoutILoff"))	{
						ilockWithoutIloffMessage = value;
					} else if (label.equals("progMayNotRunProperly"))	{
						mayNotRunMessage = value;
					} else if (label.equals("singleMode"))	{
						singlePlcOnlyMessage = value;
					} else if (label.equals("undefinedSymbol"))	{
						undefinedSymbolMessage = value;
					} else if (label.equals("compilerInternalErr"))	{
						compilerInternalErrorMessage = value;
					} else if (label.equals("unbalancedBracket"))	{
						unbalancedParenthesisMessage = value;
					} else if (label.equals("syntaxErr"))	{
						syntaxErrorMessage = value;
					} else if (label.equals("syntaxErrMissing"))	{
						syntaxErrorMissingMessage = value;
					} else if (label.equals("expectInteger"))	{
						integerExpectedMessage = value;
					} else if (label.equals("valueOutOfRange"))	{
						valueOutOfRangeMessage = value;
					} else if (label.equals("duplicateLineLabel"))	{
						duplicateLineLabelMessage = value;
					} else if (label.equals("undefinedGotoLabel"))	{
						undefinedGotoMessage = value;
					} else if (label.equals("invalidGotoLabel"))	{
						invalidGotoMessage = value;
					} else if (label.equals("typemismatch"))	{
						typeMismatchMessage = value;
					} else if (label.equals("stringTooLong"))	{
						stringTooLongMessage = value;
					} else if (label.equals("tooManyLabel"))	{
						tooManyLineLabelsMessage = value;
					} else if (label.equals("unknownKeyword"))	{
						unknownKeywordMessage = value;
					} else if (label.equals("missingEndWhile"))	{
						missingEndWhileMessage = value;
					} else if (label.equals("missingEndIf"))	{
						missingEndIfMessage = value;
					} else if (label.equals("missingNext"))	{
						missingNextMessage = value;
					} else if (label.equals("expectKeywordTO"))	{
						expectToKeywordMessage = value;
					} else if (label.equals("mustBeInteger"))	{
						mustBeIntegerMessage = value;
					} else if (label.equals("mustBeIntegerVar"))	{
						mustBeIntegerVarMessage = value;
					} else if (label.equals("mustBeIntegerConst"))	{
						mustBeIntegerConstMessage = value;
					} else if (label.equals("mustBeString"))	{
						mustBeStringMessage = value;
					} else if (label.equals("mustBeStringVar"))	{
						mustBeStringVarMessage = value;
					} else if (label.equals("mustBeStringConst"))	{
						mustBeStringConstMessage = value;
					} else if (label.equals("IncompleteExpression "))	{
						incompleteExpressionMessage = value;
					} else if (label.equals("missingCloseStringQuote"))	{
						missingCloseQuoteMessage = value;
					} else if (label.equals("mustBeAtoZ"))	{
						mustBeAtoZMessage = value;
					} else if (label.equals("undefinedIOLabel"))	{
						undefinedIoLabelMessage = value;
					} else if (label.equals("oldPLCModel"))	{
						oldPlcModelMessage = value;
					} else if (label.equals("bracketNotAllowed"))	{
						parenthesesNotAllowedMessage = value;
					} else if (label.equals("commandNotSupported"))	{
						commandNotAvailableMessage = value;
					} else if (label.equals("executedMessage"))	{
						executedLabel = value;
					} else if (label.equals("DeadLoopWarning"))	{
						deadLoopWarningTitle = value;
					} else if (label.equals("loopMoreThan100K"))	{
						loopCountWarningMessage = value;
					} else if (label.equals("likelyDeadLoop"))	{
						likelyDeadLoopMessage = value;
					} else if (label.equals("runTimeErrInFn"))	{
						runTimeErrorFnMessage = value;
					} else if (label.equals("progHalted"))	{
						programHaltedMessage = value;
					} else if (label.equals("HSCDEFExecuted"))	{
						hscDefExecutedMessage = value;
					} else if (label.equals("isTriggeredWhen"))	{
						isTriggeredWhenLabel = value;
					} else if (label.equals("HighSpeedCounter"))	{
						highSpeedCounterLabel = value;
					} else if (label.equals("isDisabled"))	{
						isDisabledLabel = value;
					} else if (label.equals("onRisingEdge"))	{
						onRisingEdgeLabel = value;
					} else if (label.equals("onFallingEdge"))	{
						onFallingEdgeLabel = value;
					} else if (label.equals("ExecutedInFn"))	{
						// Reassigns the shared ending only; the three messages already joined from
						// it at class initialization keep their text unless their own keys appear.
						executedInFnLabel = value;
					} else if (label.equals("HSCOFFExecuted"))	{
						hscOffExecutedLabel = value;
					} else if (label.equals("INTRDEFExecuted"))	{
						intrDefExecutedLabel = value;
					} else if (label.equals("willTriggerFn"))	{
						//ignored
					} else if (label.equals("INTROFFExecuted"))	{
						intrOffExecutedLabel = value;
					} else if (label.equals("hasbeendisabled"))	{
						hasBeenDisabledLabel = value;
					} else if (label.equals("isEnabled"))	{
						isEnabledLabel = value;
					} else if (label.equals("pulsemeasurement"))	{
						pulseMeasurementLabel = value;
					} else if (label.equals("programPause"))	{
						programPausedMessage = value;
					} else if (label.equals("communicationPort"))	{
						communicationPortLabel = value;
					} else if (label.equals("pressEnter"))	{
						pressEnterStringMessage = value;
				} else if (label.equals("inputstrMsg"))	{
						inputStringMessage = value;
					} else if (label.equals("DIVIDE_BY_ZERO"))	{
						divideByZeroMessage = value;
					} else if (label.equals("CALL_STACK_OVERFLOW"))	{
						callStackOverflowMessage = value;
					} else if (label.equals("FOR_NEXT_STEPZERO"))	{
						forNextStepZeroMessage = value;
					} else if (label.equals("SETBIT_OUTOFRANGE"))	{
						setBitOutOfRangeMessage = value;
					} else if (label.equals("CLRBIT_OUTOFRANGE"))	{
						clrBitOutOfRangeMessage = value;
					} else if (label.equals("TESTBIT_OUTOFRANGE"))	{
						testBitOutOfRangeMessage = value;
					} else if (label.equals("STEPSPEED_OUTOFRANG"))	{
						stepSpeedOutOfRangeMessage = value;
					} else if (label.equals("ILLEGAL_PULSERATE"))	{
						illegalStepPulseRateMessage = value;
					} else if (label.equals("ILLEGAL_ACC"))	{
						illegalStepAccelerationMessage = value;
					} else if (label.equals("OUT_OF_RANGE0"))	{
						// Both suffix keys reassign only the private suffix fields. None of the
						// out-of-range messages built from them at class initialization changes
						// here.
						outOfRangeSuffix = value;
					} else if (label.equals("OUT_OF_RANGE"))	{
						channelOutOfRangeSuffix = value;
					} else if (label.equals("STEPMOVE_OUTOFRANGE"))	{
						stepMoveOutOfRangeMessage = value;
					} else if (label.equals("STEPSTOP_OUTOFRANGE"))	{
						stepStopOutOfRangeMessage = value;
					} else if (label.equals("ADC_OUTOFRANGE"))	{
						adcOutOfRangeMessage = value;
					} else if (label.equals("DAC_OUTOFRANGE"))	{
						dacOutOfRangeMessage = value;
					} else if (label.equals("LED_OUTOFRANGE"))	{
						ledOutOfRangeMessage = value;
					} else if (label.equals("PWM_OUTOFRANGE"))	{
						pwmOutOfRangeMessage = value;
					} else if (label.equals("LCD_OUTOFRANGE"))	{
						lcdOutOfRangeMessage = value;
					} else if (label.equals("PM_OUTOFRANGE"))	{
						pmOutOfRangeMessage = value;
					} else if (label.equals("SYSVAR_OUTOFRANGE"))	{
						sysVarOutOfRangeMessage = value;
					} else if (label.equals("ILLEGAL_MEMORY"))	{
						illegalMemoryMessage = value;
					} else if (label.equals("ILLEGAL_OPCODE"))	{
						illegalOpcodeMessage = value;
					} else if (label.equals("TIMCTR_OUTOFRANGE"))	{
						timerCounterOutOfRangeMessage = value;
					} else if (label.equals("DM_OUTOFRANGE"))	{
						dmIndexOutOfRangeMessage = value;
					} else if (label.equals("STRVARIDX_OUTOFRANGE"))	{
						stringVarIndexOutOfRangeMessage = value;
					} else if (label.equals("VARIABLE_OUTOFRANGE"))	{
						variableOutOfRangeMessage = value;
					} else if (label.equals("HelpWinTitle"))	{	//help strings, escapes expanded
						internetHelpTitle = expandEscapes(value);
					} else if (label.equals("SystemHelp_intro"))	{
						systemHelpIntro = expandEscapes(value);
					} else if (label.equals("SystemHelp_ioWinhelp"))	{
						systemHelpIoWindow = expandEscapes(value);					
					} else if (label.equals("SystemHelp_ioSelecthelp"))	{
						systemHelpIoSelect = expandEscapes(value);
					} else if (label.equals("SystemHelp_ceHelp"))	{
						systemHelpCircuitEditor = expandEscapes(value);
					} else if (label.equals("SystemHelp_fullmonHelp"))	{
						systemHelpFullMon = expandEscapes(value);
					} else if (label.equals("SystemHelp_fullmonHelp2"))	{
						systemHelpFullMonButtons = expandEscapes(value);					
					} else if (label.equals("SystemHelp_vvHelp"))	{
						systemHelpViewVariables = expandEscapes(value);
					} else if (label.equals("SystemHelp_editLadderHelp"))	{
						systemHelpEditLadder = expandEscapes(value);
					} else if (label.equals("SystemHelp_editLadderHelp2"))	{
						systemHelpEditLadderKeys = expandEscapes(value);
					}
				}	
				// Counted for every line that got past the blank, comment and marker checks,
				// whether or not its key was recognized or it contained a tab.
				count++;	
			//read next line
			}// while
			// Reached only when the loop ends normally, either at end of input or at the marker
			// line.
			reader.close();
			System.out.println("\nString counts = " + count);
			// Runs after all key/value lines are applied, so the language details come from the
			// file name even when the file matched no keys at all.
			applyLanguageInfo();
		} catch (Exception ex)	{
			// Any exception, whether I/O, number parsing or a null value, lands here. Fields
			// assigned before the failure keep their new values, later lines are not read, and
			// applyLanguageInfo is skipped, so a partial load mixes translated and English
			// strings.
			System.out.println("Error at LoadSystemString, count=" + count + "  " + ex);
		}
	}

	/**
	 * Turns each two-character sequence of a backslash followed by n or t into a real newline or
	 * tab, working in place on the string. Any other character after a backslash is left as it
	 * was, backslash included.
	 */
	private static String expandEscapes(String text)	{
	  //  This method processes "\n" and "\t" codes in language files
		char next;
		// The bound is recomputed each pass because every replacement shortens text by one. For
		// example "a\nb" (four characters, with a real backslash) becomes three characters at i=1,
		// and the loop then stops since i=2 is not below 2.
		for (int i = 0; i < text.length() - 1; i++)	{	// a backslash at the end is left as it is
			if (text.charAt(i)=='\\')	{	//escape char found
				// A backslash followed by another backslash is not an escape. In backslash,
				// backslash, n, the first pair is skipped and the second backslash pairs with the
				// n, giving one backslash followed by a newline.
				next = text.charAt(i+1);
				if (next=='n')	{
					// After the replacement i keeps pointing at the new single character, so the
					// next pass starts right after it. A resulting newline or tab is never
					// examined as part of a new escape.
					text = text.substring(0,i)+"\n"+text.substring(i+2);
				} else if (next=='t')	{
					text = text.substring(0,i)+"\t"+text.substring(i+2);
				}	
			}
		}
		// Returns the rewritten string. A string with no escapes comes back unchanged, and an
		// empty string skips the loop entirely.
		return text;
	}

}
