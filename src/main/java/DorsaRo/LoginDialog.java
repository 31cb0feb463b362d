package DorsaRo;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;

//------------------------------------------------------------------------------------
//-- Program Login Dialog
//------------------------------------------------------------------------------------
public final class LoginDialog extends Dialog {

    // Set when the dialog is closed; cleared on submit.
    boolean hidden = true;

    // Creator class.
    TL50 mainWindow;

    // Font and key handler.
    private Font font = new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement);
    private DialogKeyListener2 keyHandler = new DialogKeyListener2(this);
    private boolean sized = false;
    
    // Components:
    // Main Panel.
    private Panel panel = new Panel();

    // -- Usercode
    TextField userField = new TextField();

    // -- User password.
    TextField passwordField = new TextField();
    
    // -- PLC ID.
    TextField idField = new TextField();
    
    // -- OK/Cancel buttons.
    Button okButton = new Button();
    Button cancelButton = new Button();
    
    // -- Server IP Address.
    TextField hostField = new TextField();

    // -- Labels.
    private Label userLabel = new Label();
    private Label idLabel = new Label();
    private Label hexLabel = new Label();
    private Label passwordLabel = new Label();

    // -- Detect ID Button.
    Button detectIdButton = new Button();

    // -- Message Label.
    Label messageLabel = new Label();

    // -- Proxy Checkbox.
    Checkbox proxyCheckbox    = new Checkbox();
    private Label ipLabel = new Label();
    Checkbox rememberCheckbox = new Checkbox();
    private Label rememberLabel = new Label();
    
    // -- Applet checkboxes.
    Checkbox serverCheckbox = new Checkbox();
    Checkbox localhostCheckbox = new Checkbox();
    private CheckboxGroup connectionGroup = new CheckboxGroup();



    boolean ready = true;

    // Credentials being edited.
    private boolean newEntry;



    // Busy flag.
    boolean busy = false;
    

    //--------------------------------------------------------------------------------
    //-- Password Encipherment Constants
    //--------------------------------------------------------------------------------
    
    private char[] cipherTable = new char[]
        {
            '?','?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?',
            '?','?','?','?','?','?','?','?',
            '?','?','?','?'
        };



    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    public LoginDialog(Frame owner)
    {
        // The dialog is modal: setVisible(true) blocks its caller until the dialog hides.
        super(owner, true);

        // Unused button instance.
        new Button();
        
        // Save caller.
        this.mainWindow = (TL50)owner;
        
        // Set system font.
        this.setFont(font);
        
        // Default layout manager.
        this.setLayout(null);

        // Set dialog size, color, title.
        this.setSize(395,220);
        this.setResizable(false);
        // The overridden setVisible reads mainWindow's location, so mainWindow must be assigned
        // first.
        this.setVisible(false);
        this.setTitle(Resources.loginTitle);

        // Set main panel size and color.
        panel.setLayout(null);
        this.add(panel);
        panel.setBackground(new Color(0xb6, 0xcb, 0xfe));
        panel.setBounds(0, 0, 395, 225);

        // User name.
        panel.add(userField);
        userField.setBounds(200, 73, 160, 24);

        // Server password.
        passwordField.setEchoChar('*');
        panel.add(passwordField);
        passwordField.setBounds(200, 106, 160, 24);
        
        // PLC ID Number.
        panel.add(idField);
        // The field is narrow because submit accepts at most 0xff, two hex digits.
        idField.setBounds(350, 12, 36, 24);
        
        // OK button.
        okButton.setLabel(Resources.okButtonLabel);
        panel.add(okButton);
        okButton.setBackground(Color.lightGray);
        okButton.setBounds(250, 165, 80, 24);
        
        // Cancel button.
        cancelButton.setLabel(Resources.cancelButtonLabel);
        panel.add(cancelButton);
        cancelButton.setBackground(Color.lightGray);
        cancelButton.setBounds(70, 165, 80, 24);
        
        // Server IP Address' name.
        hostField.setEditable(false);
        // The host field is read-only; setVisible reloads it from mainWindow.serverAddress on
        // every show.
        panel.add(hostField);
        hostField.setBounds(25, 20, 200, 24);

        // Labels.
        userLabel.setText(Resources.usernameLabel + ":");
        panel.add(userLabel);
        userLabel.setBounds(20, 78, 170, 18);
        userLabel.setAlignment(Label.RIGHT);

        idLabel.setText(Resources.singlePlcOnlyMessage);
        panel.add(idLabel);
        idLabel.setBounds(260, 36, 80, 18);

        hexLabel.setText("ID (Hex)");
        hexLabel.setFont(new Font(Resources.dialogFontName, Font.PLAIN, 12));
        panel.add(hexLabel);
        hexLabel.setBounds(345, 36, 60, 18);

        passwordLabel.setText(Resources.passwordLabel + ":");
        passwordLabel.setAlignment(Label.RIGHT);
        panel.add(passwordLabel);
        passwordLabel.setBounds(20, 110, 170, 18);
        
        // Detect ID button.
        detectIdButton.setLabel(Resources.detectIdButtonLabel);
        panel.add(detectIdButton);
        detectIdButton.setBackground(Color.lightGray);
        detectIdButton.setBounds(260, 12, 80, 24);
        
        // Message label.
        messageLabel.setAlignment(Label.CENTER);
        panel.add(messageLabel);
        messageLabel.setBackground(Color.blue);
        messageLabel.setForeground(Color.white);
        messageLabel.setBounds(35, 195, 330, 18);
        messageLabel.setVisible(false);
        
        // Proxy Checkbox.
        proxyCheckbox.setLabel(Resources.useHttpProxyOption);
        panel.add(proxyCheckbox);
        proxyCheckbox.setBounds(185, 48, 156, 24);
        proxyCheckbox.setForeground(Color.blue);

        ipLabel.setText("Server's IP Address:port");
        panel.add(ipLabel);
        ipLabel.setBounds(35, 2, 156, 18);

        // Remember password checkbox and label.
        rememberLabel.setText(Resources.memorizeCredentialsLabel);
        rememberLabel.setBounds(50, 130, 270, 40);
        panel.add(rememberLabel);

        panel.add(rememberCheckbox);
        rememberCheckbox.setBounds(25, 130, 20, 40);
        rememberCheckbox.setState(false);
        
        // Hidden when running as an applet.
        if (mainWindow.runningAsApplet)
        {
            rememberCheckbox.setVisible(false);
        }
        
        //------------------------------------------------------------------------
        // -- Applet-only
        //
        // Connection (Web) server options.
        //------------------------------------------------------------------------
        panel.add(serverCheckbox);
        serverCheckbox.setBounds(5, 20, 20, 20);
        // Both radios share one group, so selecting one clears the other. resetChoices can clear
        // both.
        serverCheckbox.setCheckboxGroup(connectionGroup);

        panel.add(localhostCheckbox);
        localhostCheckbox.setCheckboxGroup(connectionGroup);
        localhostCheckbox.setBounds(5, 50, 170, 20);
        localhostCheckbox.setFont(new Font(Resources.dialogFontName, Font.PLAIN, 12));
        localhostCheckbox.setLabel("localhost - 127.0.0.1:9080");

        // Applet uses the server field; application defaults to localhost.
        if (mainWindow.runningAsApplet)
        {
            localhostCheckbox.setVisible(false);
            // In an applet the server field is the only choice; otherwise localhost is
            // preselected.
            serverCheckbox.setState(true);
        }
        else
        {
            localhostCheckbox.setState(true);
        }    
        
        //------------------------------------------------------------------------
        // Initialize the text fields.
        //------------------------------------------------------------------------
        userField.setText("");
        passwordField.setText("");

        //------------------------------------------------------------------------
        // Attach event listeners.
        //------------------------------------------------------------------------

        // Button click listener.
        DialogActionListener2 actionListener = new DialogActionListener2(this);
        // One listener handles Enter in every text field and both buttons' clicks.
        cancelButton.addActionListener(actionListener);
        userField.addActionListener(actionListener);
        passwordField.addActionListener(actionListener);
        idField.addActionListener(actionListener);
        hostField.addActionListener(actionListener);
        okButton.addActionListener(actionListener);
        detectIdButton.addActionListener(actionListener);

        // Key listener.
        userField.addKeyListener(keyHandler);
        passwordField.addKeyListener(keyHandler);
        idField.addKeyListener(keyHandler);
        okButton.addKeyListener(keyHandler);
        hostField.addKeyListener(keyHandler);

        // Proxy change listener.
        ProxyOptionListener proxyListener = new ProxyOptionListener(this);
        // One item listener serves all four checkboxes, so it must tell them apart by source.
        proxyCheckbox.addItemListener(proxyListener);
        rememberCheckbox.addItemListener(proxyListener);
        serverCheckbox.addItemListener(proxyListener);
        localhostCheckbox.addItemListener(proxyListener);
       
        // Mouse listener.
        DialogMouseListener mouseListener = new DialogMouseListener(this);
        proxyCheckbox.addMouseListener(mouseListener);

        // Key listener.
        DialogKeyListener2 keyListener = new DialogKeyListener2(this);
        cancelButton.addKeyListener(keyListener);

        // Text change listener.
        TextChangeListener textListener = new TextChangeListener(this);
        hostField.addTextListener(textListener);
    }



    //--------------------------------------------------------------------------------
    //-- Normalize PLC ID Format
    //--------------------------------------------------------------------------------
    public final String getId()
    {
        // Reformat ID.
        idField.setText(idField.getText().trim().toUpperCase());

        // Return new ID string.
        return idField.getText();
    }
    
    

    //--------------------------------------------------------------------------------
    //-- Get Server Address
    //--------------------------------------------------------------------------------
    public final String getServer()
    {
   
        // Applet and application server address choices.
        if (!localhostCheckbox.getState())
            return hostField.getText().trim();
        else
            return "127.0.0.1:9080";
    }



    //--------------------------------------------------------------------------------
    //-- Set Dialog's User Name
    //--------------------------------------------------------------------------------
    public final void setUser(String strText)
    {
        userField.setText(strText);
    }



    //--------------------------------------------------------------------------------
    //-- Set Dialog's Server Password
    //--------------------------------------------------------------------------------
    public final void setPassword(String strText)
    {
        passwordField.setText(strText);
    }
    


    //--------------------------------------------------------------------------------
    //-- Set Dialog's Server Name
    //--------------------------------------------------------------------------------
    public final void setServer(String strText)
    {
        hostField.setText(strText);
    }



    //--------------------------------------------------------------------------------
    //-- Init Screen Area
    //--------------------------------------------------------------------------------
    public final void addNotify()
    {
        // The size is read before super.addNotify and treated as the client area. The flag stops a
        // second call from growing the dialog again.
        Dimension dim = this.getSize();
    
        super.addNotify();

        if (sized)
            return;

        Insets ins = this.getInsets();
        setSize(ins.left + ins.right + dim.width, ins.top + ins.bottom + dim.height);

        Component[] map = this.getComponents();
        for (int idx=0; idx<map.length; ++idx)
        {
            Point pt = map[idx].getLocation();
            // Components are shifted by the top-left insets so they sit inside the border.
            pt.translate(ins.left, ins.top);
            map[idx].setLocation(pt);
        }
        
        sized = true;
    }



    //--------------------------------------------------------------------------------
    //-- Close Login Screen.
    //--------------------------------------------------------------------------------
    final void close()
    {
        // hidden is set on every close, whichever path led here.
        hidden = true;

        // If connected to server, drop the link to the PLC.
        if (mainWindow.connection.isConnected())
        {
            // The PLC link is dropped only while the password field is editable; otherwise it is
            // kept.
            if (passwordField.isEditable())
            {
                mainWindow.connection.disconnect();
            }
        }
        
        messageLabel.setVisible(false);
        setVisible(false);
        mainWindow.requestFocus();
    }



    //--------------------------------------------------------------------------------
    //-- Instruct the Reader to Reenter Connection Password.
    //--------------------------------------------------------------------------------
    final void showHint()
    {
        messageLabel.setText(Resources.changeHostMessage);
        messageLabel.setVisible(true);
        okButton.requestFocus();
    }
    


    //--------------------------------------------------------------------------------
    //-- Open Password Dialog to New Entry.
    //--------------------------------------------------------------------------------
    public final void openNew()
    {
        // Title, clear ID, and disable detect button.
        setTitle(Resources.serverCredentialsTitle);
        // For a new entry the ID is cleared and locked, and submit stops after saving the server
        // address.
        idField.setEditable(false);
        idField.setText("");
        detectIdButton.setVisible(false);
        newEntry = true;
        
        // If a user name is given, focus the OK button.
        if (!userField.getText().equals(""))
        {
            // With a user name preset, focus starts on OK instead of the empty fields.
            okButton.requestFocus();
        }
        
        // Open main dialog.
        setVisible(true);
    }



    //--------------------------------------------------------------------------------
    //-- Open Password Dialog for Login.
    //--------------------------------------------------------------------------------
    public final void openEditable()
    {
        // Allow ID entry.
        idField.setEditable(true);
        
        // Not new; enable Detect ID button.
        newEntry = false;
        detectIdButton.setVisible(true);
        
        // Open main dialog.
        setVisible(true);
    }




    //--------------------------------------------------------------------------------
    //-- Open Credentials Dialog
    //--------------------------------------------------------------------------------
    public final void setVisible(boolean boolVisible)
    {
        // The dialog is placed 50 pixels right of and below the main window on every show and
        // hide.
        this.setLocation(mainWindow.getLocation().x + 50, mainWindow.getLocation().y + 50);
        
        if (boolVisible)
        {
            // Reloading on show discards unsubmitted host text.
            this.setServer(mainWindow.serverAddress);
        }
        super.setVisible(boolVisible);
    }



    //--------------------------------------------------------------------------------
    //-- Process Credentials Entry
    //--------------------------------------------------------------------------------
    final void submit()
    {
        // The host text is copied to serverAddress before any ID check, so it is kept even when
        // the ID is refused.
        hidden = false;
        boolean ok = true;
        
        // Remember the server address.
        mainWindow.serverAddress = hostField.getText();
        
        // Just one action is needed if entering new credentials.
        if (newEntry)
        {
            // New credentials skip ID checks and the PLC query.
            setVisible(false);
            return;
        }
        
        // PLC ID number cannot be blank.
        if (idField.getText().equals(""))
        {
            // A blank ID is refused without parsing.
            Toolkit.getDefaultToolkit().beep();
            messageLabel.setText(Resources.enterPlcIdMessage);
            messageLabel.setVisible(true);
            ok = false;
        }
            
        // Error messages so far?
        if (!ok)
            return;
        
        // Make sure the ID is legal
        int val = 0;
        try
        {
            // The ID is hex: "1f" gives 31, and "100" gives 256, which is refused. getId also
            // writes the trimmed upper-case text back into the field.
            val = Integer.parseInt(this.getId(), 16);
            if ((val < 0) || (val > 0xff))
            {
                showInvalidId();
                return;
            }
            
            // Transfer validated ID.
            mainWindow.connection.plcNumber = val;
        }
        
        catch (Exception e)
        {
            // Non-hex text throws NumberFormatException and gets the same message as an
            // out-of-range ID.
            showInvalidId();
            return;
        }
        
        // Transmit ID to server.
        messageLabel.setText(Resources.connectingToPlcMessage + this.getId());
        messageLabel.setVisible(true);
        // The message stays shown during the identity check. If the ID is refused, the dialog
        // stays open.
        boolean idAccepted = mainWindow.connection.checkPlcIdentity(mainWindow.connection.plcNumber);
        messageLabel.setVisible(false);

        // If ID was accepted, close login dialog.
        if (idAccepted)
            setVisible(false);
    }



    //--------------------------------------------------------------------------------
    //-- Report Invalid PLC ID
    //--------------------------------------------------------------------------------
    final void showInvalidId()
    {
        messageLabel.setText(Resources.badIdMessage);
        messageLabel.setVisible(true);
        Toolkit.getDefaultToolkit().beep();
    }



    //--------------------------------------------------------------------------------
    //-- Password Encipherment Algorithm
    //--------------------------------------------------------------------------------
    public final synchronized String encode(String str)
    {
        int idx0, idx1, idx2;
        int len = str.length();
        // The output is three blocks of len characters: table[i], table[i-1], table[i+1] for each
        // input character.
        char[] buff = new char[len * 3];

        for (idx0=0; idx0<len; ++idx0)
        {
            // Get character and normalize to cipherTable.
            idx1 = str.charAt(idx0) - 32;
            // Halving until idx1 < length - 1 keeps idx1 + 1 a valid index. 'A' (65) starts at 33.
            while (idx1 >= cipherTable.length-1)
            {
                idx1 = idx1 / 2;
            }
            // Keep the backward neighbour inside the table.
            if (idx1 < 1)
            {
                // Space and control characters give 0 or less. Clamping them to 1 keeps idx1 - 1
                // at 0 or above.
                idx1 = 1;
            }
            buff[idx0] = cipherTable[idx1];

            // Save scan backward.
            idx2 = idx0 + len;
            // The second block, at len + i, takes the entry before; the third, at 2·len + i, takes
            // the entry after.
            idx1 = idx1 - 1;
            buff[idx2] = cipherTable[idx1];

            // Save scan forward.
            idx2 = idx2 + len;
            idx1 = idx1 + 2;
            buff[idx2] = cipherTable[idx1];
        }
        
        // Return contents of buffer.
        return String.valueOf(buff);
    }

    // Radio state saved when the fields are locked for choosing the PLC ID; the
    // proxy listener turns the other radio back to it.
    boolean primaryEnabled;

    // Demo-login switches for the Cancel button; false keeps it a plain Cancel.
    boolean guestPending = false;
    boolean samplesMode = false;

    //--------------------------------------------------------------------------------
    //-- Clear Both Connection Radios
    //--------------------------------------------------------------------------------
    final void resetChoices()
    {
        // With both radios cleared, getServer returns the host field text.
        connectionGroup.setSelectedCheckbox(null);
    }


}
