/*
 * Reuses the InputDialog's two labels, two fields and two buttons as a modal converter form,
 * adding a Traditional/Simplified radio pair above them and relabelling the controls for
 * conversion.
 */
package DorsaRo;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Frame;

public final class ChineseCodeConverterDialog extends InputDialog
{
    private CheckboxGroup encodingGroup;
    Checkbox traditionalBox;
    private Checkbox simplifiedBox;
    
    public ChineseCodeConverterDialog(final Frame frame) {
        super(frame);
        // Sharing one CheckboxGroup makes the two boxes mutually exclusive; Traditional starts
        // selected.
        this.encodingGroup = new CheckboxGroup();
        this.traditionalBox = new Checkbox("Traditional \u7e41\u9ad4", this.encodingGroup, true);
        this.simplifiedBox = new Checkbox("Simplified \u7b80\u4f53", this.encodingGroup, false);
        this.traditionalBox.setBounds(5, 10, 150, 20);
        this.simplifiedBox.setBounds(170, 10, 150, 20);
        this.panel.add(this.traditionalBox);
        this.panel.add(this.simplifiedBox);
        // Components are placed by explicit bounds; the second field is 30 pixels wider than the
        // first.
        this.firstLabel.setBounds(20, 34, 120, 20);
        this.firstLabel.setText(Resources.zhConvTitle);
        this.secondLabel.setBounds(20, 70, 120, 20);
        this.secondLabel.setText("TBASIC String");
        this.firstField.setBounds(150, 34, 150, 20);
        this.secondField.setBounds(150, 70, 180, 20);
        // OK becomes "Convert" and Cancel reads as Close.
        this.okButton.setLabel("Convert");
        this.cancelButton.setLabel(Resources.closeButtonLabel);
        this.setModal(true);
        this.panel.setBackground(Color.LIGHT_GRAY);
        this.setTitle("Chinese LCD Code Converter");
    }
}
