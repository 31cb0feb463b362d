package DorsaRo;

import java.awt.TextField;

//--------------------------------------------------------------------------------
//-- Event Enabled Text Field for Dialogs
//--------------------------------------------------------------------------------
final class EditableField extends TextField
{
    // Default text.
    String defaultText = Resources.blankText;

    // Event handler helpers.
    private TextCommitListener actionHandler = new TextCommitListener(this);
    private FocusTextSync listenerFocus = new FocusTextSync(this);
          
    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    public EditableField()
    {
        super();
        
        // Action listener.
        this.addActionListener(actionHandler);
        
        // Focus listener.
        this.addFocusListener(listenerFocus);
    }

}
