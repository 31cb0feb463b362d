/*
 * Handles key presses in the owner FieldEditor, and only F2 has an effect. F2 picks an operand
 * through pickOperand(1), stores it in owner.searchText, and copies it into the search dialog's
 * input field unless it equals owner.blank.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

//--------------------------------------------------------------------------------
//-- Text Find Event Handler
//--------------------------------------------------------------------------------
final class KeyHandler extends KeyAdapter
{
    // Creator class.
    private final FieldEditor owner;
    
    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    KeyHandler(FieldEditor owner)
    {
        super();
        
        // Save parent.
        this.owner = owner;
    }


    //--------------------------------------------------------------------------------
    //-- Handle Key Press
    //--------------------------------------------------------------------------------
    public final void keyPressed(KeyEvent e)
    {
        // Declarations.
        int key = e.getKeyCode();

        // Keys other than F2 fall through the switch with no effect.
        switch (key)
        {
            // Pick operand from edit field.
            case KeyEvent.VK_F2:
            {
                // Take the operand.
                owner.searchText = owner.pickOperand(1);

                // Copy it into the search field.
                if (!owner.searchText.equals(owner.blank))
                {
                    // owner.searchText is overwritten even when the result equals blank. In that
                    // case only this copy into the search field is skipped, so the field keeps its
                    // previous text.
                    owner.searchDialog.inputField.setText(owner.searchText);
                }
                break;
            }
        }

    }
}
