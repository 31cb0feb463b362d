/*
 * Shows PLC data in a fixed-size window that one MonitorCanvas fills, across four screens selected
 * by mode 0 to 3. Screens 1 to 3 page through dmPage (0-24), stringPage (0-3) and bitPage (0-1).
 * Each navigation method changes mode or a page and marks the canvas for erasing. When the shared
 * TL50.plcState.mode equals 2, it also asks owner.programTransfer to read that screen's data.
 * setVisible binds the data model on first show and starts or stops polling. editVariable parses a
 * typed assignment with the compiler's emitter, stores the value locally, and sends a write
 * command when mode is 2.
 */
package DorsaRo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

//--------------------------------------------------------------------------------
//-- Monitor Page Main Class
//--------------------------------------------------------------------------------
public final class LadderFrame extends Frame {

    // Creator class.
    TL50  owner;

    // Data display mode.
    int         mode = 0;

    // Helper classes.
    private DialogKeyHandler     keyListener = new DialogKeyHandler(this);
    /**
     * Both handlers are built in field initializers and receive this before the constructor body
     * has assigned owner.
     */
    private ToolbarMouseAdapter mouseHandler = new ToolbarMouseAdapter(this);

    // Days of week for clock display.
    final String[] dayNames = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    // Variable.
    DisplayModel dataSource;

    // Bit class names.
    public String[] bitNames = new String[]
    {
        "Input", "Output", "Relay", "R2", "TimerBit", "CtrBit", "emInt", "emEvent", "emLInt", "DM"
    };

    // Data type code of each bit class.
    public int[] bitTypes =  new int[]{1, 2, 3,   3,     4,    5,     15,     17,    16,     0};



    // Initialed?
    private boolean laidOut = false;

    // Navigation data.
    int         dmPage;         // Page of DM registers.
    /**
     * The page bounds are fixed by end() and moveNext(): stringPage runs 0 to 3 and bitPage runs 0
     * to 1.
     */
    int         stringPage;
    int         bitPage;
    boolean     hexDisplay = false;

    // GUI controls.
    MonitorCanvas    canvas = new MonitorCanvas(this);     // Main screen renderer.

    // Display fonts.
    Font fixedFont =  new Font(Resources.monospacedFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    Font   sansFont =   new Font(Resources.sansSerifFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    
    
    // Column positions.
     final int[]      columnX = new int[]{  0 ,     52,   120,   180,   230,   376,    432};
    
    
    // Formula navigation.
    int selectedDm=-1;

    // Registers data dialog.
    private NumberInputDialog inputDialog;



    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    public LadderFrame(TL50 owner)
    {
        // Window and dialog creators.
        this.owner = owner;

        // Application does not use the default layout manager.
        this.setLayout(null);

        // Set frame bounds.
        this.setBounds(190, 0, 488, 264);
        // The frame size set here is the content size; addNotify later enlarges the frame by the
        // window insets.
        this.setResizable(false);

        //------------------------------------------------------------------------
        // Screen controls
        //------------------------------------------------------------------------

        // Main editing canvas.
        this.add(canvas);
        canvas.setBackground(Colors.paleMint);
        canvas.setBounds(0, 0, 488, 264);
        // The key handler is added to both the canvas and the frame, so the same handler runs
        // whichever of them has focus.
        canvas.addKeyListener(keyListener);
        canvas.addMouseListener(mouseHandler);

        // Command listener.
        this.addKeyListener(keyListener);

        // Set Close action.
        this.addWindowListener(new WindowCloser(this));
    }
    
    // Display frame.
    public final void setVisible(boolean visible)
    {
        if (visible)
        {
            // Source data.
            if (dataSource == null)
            {
                // The model is taken from owner.executor only on the first show and reused
                // afterwards.
                dataSource = owner.executor.model;
            }

            // Display data
            canvas.eraseBackground = true;
            canvas.repaint();
        }
        
        // Start/stop polling.
        if (visible)
        {
        	// Polling starts only if plcState.mode is 2 when the frame is shown, but hiding always
        	// stops it.
        	if(TL50.plcState.mode == 2)
           		owner.programTransfer.setPolling(true);
        }
        else
        {
            owner.programTransfer.setPolling(false);
        }
        
        // Resume normal activity.
        super.setVisible(visible);
    }

    
    
   
    
    //--------------------------------------------------------------------------------------------
    //-- Resize Form to Make Screen Area As Advertised
    //--------------------------------------------------------------------------------------------
    public final void addNotify()
    {
        // The size is read before super.addNotify, because insets are only known once the native
        // peer exists.
        Dimension dim = this.getSize();

        super.addNotify();

        // laidOut makes the inset adjustment happen once, even if addNotify runs again.
        if (laidOut)
            return;

        Insets ins = this.getInsets();
        // For example, insets of 4 left, 4 right, 23 top and 4 bottom turn 488x264 into 496x291.
        this.setSize(ins.left + ins.right + dim.width, ins.top + ins.bottom + dim.height);

        Component[] components = this.getComponents();
        for (int idx=0; idx<components.length; ++idx)
        {
            Point pt = components[idx].getLocation();
            // Each child is shifted by the top-left inset, so the canvas at (0,0) moves just
            // inside the window border.
            pt.translate(ins.left, ins.top);
            components[idx].setLocation(pt);
        }
        laidOut = true;
    }



    
    //--------------------------------------------------------------------------------------------
    //-- Get Registers Data from PLC
    //--------------------------------------------------------------------------------------------
    private void syncDmPage()
    {
        // Read registers when connected.
        if(TL50.plcState.mode == 2)
        {
            owner.programTransfer.readDataBlocks();
            canvas.enableErase();
        }
    }



    //--------------------------------------------------------------------------------------------
    //-- Get Labels from PLC
    //--------------------------------------------------------------------------------------------
    private void syncStringPage()
    {
        // Read address labels.
        if(TL50.plcState.mode == 2)
        {
            owner.programTransfer.readLabels();
            canvas.enableErase();
        }
    }



    //--------------------------------------------------------------------------------------------
    //-- Get Third Page Data from PLC
    //--------------------------------------------------------------------------------------------
    private void syncBitPage()
    {
        // Page in use?
        if (bitPage != 1)
            return;
        
        // Read registers when connected.
        if(TL50.plcState.mode == 2)
        {
            // Only bitPage 1 triggers a read; page 0 never fetches from the PLC.
            owner.programTransfer.readRegisters();
            canvas.enableErase();
        }
    }

    
    
    //--------------------------------------------------------------------------------------------
    //-- Goto User-Input DM Index
    //--------------------------------------------------------------------------------------------
    final void jumpToDm()
    {
        // The jump dialog is owned by TL50.monitorFrame rather than this frame.
        NumberInputDialog jumpDialog = new NumberInputDialog(TL50.monitorFrame, "Jump To DM[x]", true);
        jumpDialog.promptLabel.setText("Jump To index #");
        jumpDialog.messageLabel.setText("Tip: Can also use <J> key");
        jumpDialog.setVisible(true);
        // When okEnabled is set after the dialog closes, nothing changes.
        if (jumpDialog.okEnabled)
            return;

        // Find page.
        int page = (jumpDialog.getNumber() - 1) / 160;
        // There are 160 entries per page. Entries 1 to 160 map to page 0, 161 maps to page 1, and
        // 4000 maps to page 24. 4001 gives page 25 and is rejected.
        if (page < 0 || page >= 25)
            return;

        // Navigate to page and cursor location.
        selectedDm = jumpDialog.getNumber() - 1;
        // selectedDm is zero-based, while the number typed is one-based. mode is not changed here.
        dmPage = page;
        syncDmPage();
        canvas.enableErase();
    }
    
    
    
    //--------------------------------------------------------------------------------------------
    //-- Goto Table[0]
    //--------------------------------------------------------------------------------------------
    final void home()
    {
        // Only the current screen's page is reset; mode 0 has no page.
        if (mode == 1)
        {
            dmPage = 0;
        }
        else if (mode == 2)
        {
            stringPage = 0;
        }
        else if (mode == 3)
        {
            bitPage = 0;
        }
        canvas.enableErase();
    }
    
    

    //--------------------------------------------------------------------------------------------
    //-- Goto Table[Max]
    //--------------------------------------------------------------------------------------------
    final void end()
    {
        if (mode == 1)
        {
            // These last-page values match the upper bounds checked in moveNext.
            dmPage = 24;
        }
        else if (mode == 2)
        {
            stringPage = 3;
        }
        else if (mode == 3)
        {
            bitPage = 1;
        }
        canvas.enableErase();
    }
    
    

    //--------------------------------------------------------------------------------------------
    //-- Goto Previous Table Index
    //--------------------------------------------------------------------------------------------
    final void movePrev()
    {
        if (mode == 1)
        {
            // Paging does not wrap around. The PLC read runs only when the page actually changes,
            // but the canvas is marked for erasing either way.
            if (dmPage > 0)
            {
                --dmPage;
                syncDmPage();
            }
        }
        else if (mode == 2)
        {
            if (stringPage > 0)
            {
                --stringPage;
                syncStringPage();
            }
        }
        else if (mode == 3)
        {
            if (bitPage > 0)
            {
                --bitPage;
                syncBitPage();
            }
        }

        canvas.enableErase();
    }



    //--------------------------------------------------------------------------------------------
    //-- Show Next Table Index
    //--------------------------------------------------------------------------------------------
    final void moveNext()
    {
        if (mode == 1)
        {
            // Upper bounds are 24 for DM pages, 3 for string pages and 1 for bit pages.
            if (dmPage < 24)
            {
                ++dmPage;
                syncDmPage();
            }
        }
        else if (mode == 2)
        {
            if (stringPage < 3)
            {
                ++stringPage;
                syncStringPage();
            }
        }
        else if (mode == 3)
        {
            if (bitPage < 1)
            {
                ++bitPage;
                syncBitPage();
            }
        }

        canvas.enableErase();
    }



    //--------------------------------------------------------------------------------------------
    //-- Toggle Display Flag
    //--------------------------------------------------------------------------------------------
    final void toggleHexDisplay()
    {
        hexDisplay = !hexDisplay;
        canvas.enableErase();
    }
    
    

    //--------------------------------------------------------------------------------------------
    //-- Edit a Variable
    //--------------------------------------------------------------------------------------------
    final void editVariable()
    {
    	LadderFrame dialog = this;
        // Prevent unauthorized changes.
        if ((TL50.plcState.mode == 2) && (dialog.owner.accessLevel > 2))
        {
            // When plcState.mode is 2 and the owner's accessLevel is above 2, an error dialog is
            // shown and nothing is edited.
            MessageDialog2 errorDialog = new MessageDialog2(dialog, true,
                    Resources.accessViolationTitle,
                    Resources.accessLevelMessage,
                    Resources.editVariableNotPermittedMessage, "");
            // The dialog is built modal and then switched to non-modal, so setVisible returns
            // right away.
            errorDialog.setModal(false);
            errorDialog.setVisible(true);
            return;
        }
        
        // Create data dialog.
        if (dialog.inputDialog == null)
        {
            // The input dialog is created once and reused, keeping its widened layout for later
            // calls.
            dialog.inputDialog = new NumberInputDialog(dialog, Resources.editVariablesTitle, true);
            dialog.inputDialog.setSize(250, dialog.inputDialog.getSize().height);
            dialog.inputDialog.inputField.setBounds(20, 24, 210, 24);
            dialog.inputDialog.messageLabel.setSize(210, 24);
        }
        dialog.inputDialog.messageLabel.setText("E.g. DM[10]=1234 or A$=\"Hello\"");
        
        // Prompt user and validate input.
        while (true)
        {
            // Prompt user.
            dialog.inputDialog.setVisible(true);
            // The loop ends with no change on empty text or when okEnabled is set. Each break
            // below leaves only the switch, so after a parse error the prompt is shown again.
            if (dialog.inputDialog.text.equals("") || dialog.inputDialog.okEnabled)
                break;

            // Add EOL to input.
            String line = dialog.inputDialog.text;
            // The appended '\0' gives the src[pos] checks below a final character to read after
            // the typed text, instead of ending at the array's last element.
            line = line + '\0';

            // Load code into buffer.
            CodeEmitter buffer = dialog.owner.compiler.emitter;     // Scratch buffer.
            // The compiler's emitter is reused as a scratch scanner, so its src and position are
            // replaced by this input.
            buffer.src = line.toCharArray();
            buffer.advance(0);

            // Classify input.
            int token = buffer.classifyToken();

            // Value is saved here.
            IntHolder value = new IntHolder();

            // Tokens 1, 3 and 4 are handled. Any other token falls out of the switch without a
            // beep, and the dialog reopens.
            switch (token)
            {
                // Integer variable (A-Z).
                case 1:
                {
                    // Save varible name index.
                    int varIndex = Character.toUpperCase(buffer.src[buffer.pos]) - 'A';
                    // This skips the single-letter name. For example, "b = 5" gives varIndex 1.
                    buffer.advance(1);

                    // Expect '='.
                    buffer.skipWhitespace();
                    if (buffer.src[buffer.pos] != '=')
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }

                    // Get number.
                    buffer.advance(1);
                    buffer.skipWhitespace();
                    // parseNumber stores the parsed number in value.value and returns false when
                    // no number is found.
                    if (!buffer.parseNumber(value))
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }

                    // Numeric value
                    TL50.plcState.intVariables[varIndex] = value.value;
                    
                    // Send value to PLC session.
                    if(TL50.plcState.mode == 2)
                    {
                        // The command is "WVI" plus the letter, then the value through toHex8. For
                        // example, B=5 sends "WVIB" followed by toHex8(5).
                        String command = "WVI" + (char) (varIndex + 'A') + PlcConnection.toHex8(value.value);
                        dialog.owner.programTransfer.comm.sendCommand(command);
                    }
                    
                    // A successful assignment returns at once, which also ends the prompt loop.
                    return;
                }

                // Indexed variable, e.g. DM[n].
                case 3:
                {
                    // Probe all types for match.
                    for (int idx=0; idx<buffer.varTypes.length; ++idx)
                    {
                        // Match name.
                        if (!buffer.matchKeyword(buffer.varTypes[idx]))
                            continue;

                        // Expect '['
                        buffer.skipWhitespace();
                        // A syntax failure breaks out of the type loop without trying further
                        // types, and ends at the beep below.
                        if (buffer.src[buffer.pos] != '[')
                            break;
                        buffer.advance(1);

                        // Expect number.
                        buffer.skipWhitespace();
                        if (!buffer.parseNumber(value))
                            break;

                        // Validate index range within pane.
                        int index = value.value, end = dialog.owner.executor.model.values[idx].length;
                        // For type indexes 1 to 5, only the first half of the value array is
                        // addressable. A length of 64 allows indexes 1 to 32.
                        if (idx > 0 && idx < 6)
                        {
                            end /= 2;
                        }

                        // Indexes are one-based in the text and stored at index - 1.
                        if (index < 1 || index > end)
                            break;

                        // Expect ']'.
                        if (buffer.src[buffer.pos] != ']')
                            break;
                        buffer.advance(1);

                        // Expect '='.
                        buffer.skipWhitespace();
                        if (buffer.src[buffer.pos] != '=')
                            break;

                        // Get number.
                        buffer.advance(1);
                        buffer.skipWhitespace();
                        if (!buffer.parseNumber(value))
                            break;

                        // Commit data.
                        dialog.owner.executor.model.setValue(idx, index - 1, value.value);

                        // Send new value to PLC.
                        if(TL50.plcState.mode == 2)
                        {
                            String command;
                            // The command format depends on the type index. Type 10 sends the
                            // index in decimal and the value through toHex8. Type 0 sends both
                            // through toHex4. Type 16 uses "WVS10", a toHex2 index and a toHex8
                            // value. The rest send the type and index through toHex2 and the value
                            // through toHex4. The index sent is the one-based number as typed.
                            if (idx == 10)
                                command = "WVH" + index + PlcConnection.toHex8(value.value);
                            else if (idx == 0)
                                command = "WVD" + PlcConnection.toHex4(index) + PlcConnection.toHex4(value.value);
                            else if (idx == 16)
                                command = "WVS10" + PlcConnection.toHex2(index) + PlcConnection.toHex8(value.value);
                            else
                                command = "WVS" + PlcConnection.toHex2(idx) + PlcConnection.toHex2(index)
                                        + PlcConnection.toHex4(value.value);
                            dialog.owner.programTransfer.comm.sendCommand(command);
                        }
                        
                        return;
                    }

                    // No match.
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }

                // String variable (A$-Z$).
                case 4:
                {
                    // Save varible index.
                    int varIndex = Character.toUpperCase(buffer.src[buffer.pos]) - 'A';
                    // This skips the letter and the '$'. For example, "c$" gives varIndex 2.
                    buffer.advance(2);

                    // Expect '='.
                    buffer.skipWhitespace();
                    if (buffer.src[buffer.pos] != '=')
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }
                    
                    // Expect double-quote.
                    buffer.advance(1);
                    buffer.skipWhitespace();
                    String strText = buffer.readQuotedString(value, false);
                    // readQuotedString reports failure by leaving -1 in value.value, which is
                    // checked here.
                    if (value.value == -1)
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }
                    
                    // Commit string to memory.
                    TL50.plcState.names[varIndex] = strText;
                    
                    // Send string to PLC session.
                    if(TL50.plcState.mode == 2)
                    {
                        // The string is sent as-is after "WV$" and the variable letter.
                        String command = "WV$" + (char) (varIndex + 'A') + strText;
                        dialog.owner.programTransfer.comm.sendCommand(command);
                    }
                    
                    return;
                }
            }

        }

    }



    //--------------------------------------------------------------------------------------------
    //-- Goto Earlier Screen
    //--------------------------------------------------------------------------------------------
    final void prevMode()
    {
        // Move left.
        if (mode > 0)
        {
            // mode stops at 0 without wrapping, and mode 0 has no data to read.
            --mode;
            canvas.enableErase();
        }
        else
        {
            return;
        }


        // Refresh the new page.
        if (mode == 1)
        {
            syncDmPage();
        }
        else if (mode == 2)
        {
            syncStringPage();
        }
        else if (mode == 3)
        {
            syncBitPage();
        }
    }



    //--------------------------------------------------------------------------------------------
    //-- Goto Next Screen
    //--------------------------------------------------------------------------------------------
    final void nextMode()
    {
        // Move right.
        if (mode < 3)
        {
            // mode stops at 3, the bit screen. Entering it reads data only if bitPage is 1.
            ++mode;
            canvas.enableErase();
        }
        else
        {
            return;
        }


        // Refresh the new page.
        if (mode == 1)
        {
            syncDmPage();
        }
        else if (mode == 2)
        {
            syncStringPage();
        }
        else if (mode == 3)
        {
            syncBitPage();
        }
    }
}
