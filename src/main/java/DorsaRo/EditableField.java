package DorsaRo;

import java.awt.TextField;

//--------------------------------------------------------------------------------
//-- Event Enabled Text Field for Dialogs
//--------------------------------------------------------------------------------
final class EditableField extends TextField
{
    // Text last committed by Enter or by leaving the field.
    String committedText = Resources.blankText;

    // Event handler helpers.
    private TextCommitListener actionHandler = new TextCommitListener(this);
    /**
     * Field initializers run before the constructor body, so both helpers already hold this field
     * when the constructor registers them.
     */
    private FocusTextSync focusHandler = new FocusTextSync(this);
          
    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    public EditableField()
    {
        super();
        
        // Action listener.
        this.addActionListener(actionHandler);
        
        // Focus listener.
        this.addFocusListener(focusHandler);
    }

}
