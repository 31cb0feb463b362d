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

    // Number of fields.
    public int[] bitCounts =  new int[]{1, 2, 3,   3,     4,    5,     15,     17,    16,     0};



    // Initialed?
    private boolean shown = false;

    // Navigation data.
    int         pageIndex1;         // Page of DM registers.
    int         pageIndex2;
    int         pageIndex3;
    boolean     toggled = false;

    // GUI controls.
    MonitorCanvas    canvas = new MonitorCanvas(this);     // Main screen renderer.

    // Display fonts.
    Font smallFont =  new Font(Resources.monospacedFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    Font   monoFont =   new Font(Resources.sansSerifFontName, Font.PLAIN, 11 + Resources.fontIncrement);
    
    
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
        this.setResizable(false);

        //------------------------------------------------------------------------
        // Screen controls
        //------------------------------------------------------------------------

        // Main editing canvas.
        this.add(canvas);
        canvas.setBackground(Colors.paleMint);
        canvas.setBounds(0, 0, 488, 264);
        canvas.addKeyListener(keyListener);
        canvas.addMouseListener(mouseHandler);

        // Command listener.
        this.addKeyListener(keyListener);

        // Set Close action.
        this.addWindowListener(new WindowCloser(this));
    }
    
    // Display frame.
    public final void setVisible(boolean boolVisible)
    {
        if (boolVisible)
        {
            // Source data.
            if (dataSource == null)
            {
                dataSource = owner.executor.model;
            }

            // Display data
            canvas.eraseBackground = true;
            canvas.repaint();
        }
        
        // Start/stop polling.
        if (boolVisible)
        {
        	if(TL50.plcState.mode == 2)
           		owner.programTransfer.setPolling(true);
        }
        else
        {
            owner.programTransfer.setPolling(false);
        }
        
        // Resume normal activity.
        super.setVisible(boolVisible);
    }

    
    
   
    
    //--------------------------------------------------------------------------------------------
    //-- Resize Form to Make Screen Area As Advertised
    //--------------------------------------------------------------------------------------------
    public final void addNotify()
    {
        Dimension dim = this.getSize();

        super.addNotify();

        if (shown)
            return;

        Insets ins = this.getInsets();
        this.setSize(ins.left + ins.right + dim.width, ins.top + ins.bottom + dim.height);

        Component[] map = this.getComponents();
        for (int idx=0; idx<map.length; ++idx)
        {
            Point pt = map[idx].getLocation();
            pt.translate(ins.left, ins.top);
            map[idx].setLocation(pt);
        }
        shown = true;
    }



    
    //--------------------------------------------------------------------------------------------
    //-- Get Registers Data from PLC
    //--------------------------------------------------------------------------------------------
    private void syncPage1()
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
    private void syncPage2()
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
    private void syncPage3()
    {
        // Page in use?
        if (pageIndex3 != 1)
            return;
        
        // Read registers when connected.
        if(TL50.plcState.mode == 2)
        {
            owner.programTransfer.readRegisters();
            canvas.enableErase();
        }
    }

    
    
    //--------------------------------------------------------------------------------------------
    //-- Goto User-Input DM Index
    //--------------------------------------------------------------------------------------------
    final void jumpToDm()
    {
        NumberInputDialog jumpDialog = new NumberInputDialog(TL50.monitorFrame, "Jump To DM[x]", true);
        jumpDialog.promptLabel.setText("Jump To index #");
        jumpDialog.messageLabel.setText("Tip: Can also use <J> key");
        jumpDialog.setVisible(true);
        if (jumpDialog.okEnabled)
            return;

        // Find page.
        int page = (jumpDialog.getNumber() - 1) / 160;
        if (page < 0 || page >= 25)
            return;

        // Navigate to page and cursor location.
        selectedDm = jumpDialog.getNumber() - 1;
        pageIndex1 = page;
        syncPage1();
        canvas.enableErase();
    }
    
    
    
    //--------------------------------------------------------------------------------------------
    //-- Goto Table[0]
    //--------------------------------------------------------------------------------------------
    final void home()
    {
        if (mode == 1)
        {
            pageIndex1 = 0;
        }
        else if (mode == 2)
        {
            pageIndex2 = 0;
        }
        else if (mode == 3)
        {
            pageIndex3 = 0;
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
            pageIndex1 = 24;
        }
        else if (mode == 2)
        {
            pageIndex2 = 3;
        }
        else if (mode == 3)
        {
            pageIndex3 = 1;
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
            if (pageIndex1 > 0)
            {
                --pageIndex1;
                syncPage1();
            }
        }
        else if (mode == 2)
        {
            if (pageIndex2 > 0)
            {
                --pageIndex2;
                syncPage2();
            }
        }
        else if (mode == 3)
        {
            if (pageIndex3 > 0)
            {
                --pageIndex3;
                syncPage3();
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
            if (pageIndex1 < 24)
            {
                ++pageIndex1;
                syncPage1();
            }
        }
        else if (mode == 2)
        {
            if (pageIndex2 < 3)
            {
                ++pageIndex2;
                syncPage2();
            }
        }
        else if (mode == 3)
        {
            if (pageIndex3 < 1)
            {
                ++pageIndex3;
                syncPage3();
            }
        }

        canvas.enableErase();
    }



    //--------------------------------------------------------------------------------------------
    //-- Toggle Display Flag
    //--------------------------------------------------------------------------------------------
    final void toggleFlag()
    {
        toggled = !toggled;
        canvas.enableErase();
    }
    
    

    //--------------------------------------------------------------------------------------------
    //-- Edit a Variable
    //--------------------------------------------------------------------------------------------
    final void enterCommand()
    {
    	LadderFrame dialog = this;
        // Prevent unauthorized changes.
        if ((TL50.plcState.mode == 2) && (dialog.owner.accessLevel > 2))
        {
            MessageDialog2 errorDialog = new MessageDialog2(dialog, true,
                    Resources.accessViolationTitle,
                    Resources.accessLevelMessage,
                    Resources.editVariableNotPermittedMessage, "");
            errorDialog.setModal(false);
            errorDialog.setVisible(true);
            return;
        }
        
        // Create data dialog.
        if (dialog.inputDialog == null)
        {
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
            if (dialog.inputDialog.text.equals("") || dialog.inputDialog.okEnabled)
                break;

            // Add EOL to input.
            String line = dialog.inputDialog.text;
            line = line + '\0';

            // Load code into buffer.
            CodeEmitter buffer = dialog.owner.compiler.emitter;     // Scratch buffer.
            buffer.src = line.toCharArray();
            buffer.advance(0);

            // Classify input.
            int token = buffer.classifyToken();

            // Value is saved here.
            IntHolder value = new IntHolder();

            switch (token)
            {
                // Integer variable (A-Z).
                case 1:
                {
                    // Save varible name index.
                    int var0 = Character.toUpperCase(buffer.src[buffer.pos]) - 'A';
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
                    if (!buffer.parseNumber(value))
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }

                    // Numeric value
                    TL50.plcState.intSlotsA[var0] = value.value;
                    
                    // Send value to PLC session.
                    if(TL50.plcState.mode == 2)
                    {
                        String command = "WVI" + (char) (var0 + 'A') + PlcConnection.toHex8(value.value);
                        dialog.owner.programTransfer.comm.sendCommand(command);
                    }
                    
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
                        if (buffer.src[buffer.pos] != '[')
                            break;
                        buffer.advance(1);

                        // Expect number.
                        buffer.skipWhitespace();
                        if (!buffer.parseNumber(value))
                            break;

                        // Validate index range within pane.
                        int var1 = value.value, end = dialog.owner.executor.model.values[idx].length;
                        if (idx > 0 && idx < 6)
                        {
                            end /= 2;
                        }

                        if (var1 < 1 || var1 > end)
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
                        dialog.owner.executor.model.setValue(idx, var1 - 1, value.value);

                        // Send new value to PLC.
                        if(TL50.plcState.mode == 2)
                        {
                            String command;
                            if (idx == 10)
                                command = "WVH" + var1 + PlcConnection.toHex8(value.value);
                            else if (idx == 0)
                                command = "WVD" + PlcConnection.toHex4(var1) + PlcConnection.toHex4(value.value);
                            else if (idx == 16)
                                command = "WVS10" + PlcConnection.toHex2(var1) + PlcConnection.toHex8(value.value);
                            else
                                command = "WVS" + PlcConnection.toHex2(idx) + PlcConnection.toHex2(var1)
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
                    int var0 = Character.toUpperCase(buffer.src[buffer.pos]) - 'A';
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
                    if (value.value == -1)
                    {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }
                    
                    // Commit string to memory.
                    TL50.plcState.names[var0] = strText;
                    
                    // Send string to PLC session.
                    if(TL50.plcState.mode == 2)
                    {
                        String command = "WV$" + (char) (var0 + 'A') + strText;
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
            syncPage1();
        }
        else if (mode == 2)
        {
            syncPage2();
        }
        else if (mode == 3)
        {
            syncPage3();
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
            syncPage1();
        }
        else if (mode == 2)
        {
            syncPage2();
        }
        else if (mode == 3)
        {
            syncPage3();
        }
    }
}
