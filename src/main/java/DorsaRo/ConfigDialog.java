/*
 * Shows a text area above OK and Abort buttons, placed by hand with no layout manager. Showing the
 * dialog first sizes the controls to the window. The first addNotify then grows the window by its
 * insets and shifts the children, so the content area keeps the size set earlier. Either button
 * hides the dialog and records the choice in aborted, which the caller reads once the modal show
 * returns.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

public final class ConfigDialog extends Dialog implements ActionListener {
   private Button okButton;
   private Button abortButton;
   private Panel panel;
   /**
    * Set to true by Abort or by any action command other than okButton, and to false by OK.
    */
   public boolean aborted;
   JTextArea textArea;
   /**
    * Set by the first addNotify, so the inset adjustment runs only once.
    */
   private boolean laidOut;

   private ConfigDialog(Frame owner) {
      super(owner);
      this.okButton = new Button("OK");
      this.abortButton = new Button("Abort");
      this.panel = new Panel();
      this.textArea = new JTextArea();
      this.laidOut = false;
      this.setFont(new Font(Resources.commentFontName, 0, 12 + Resources.fontIncrement));
      this.setLayout(null);
      this.setLocation(50, 80);
      this.setSize(100, 100);
      this.setVisible(false);
      this.okButton.setBounds(100, 120, 100, 20);
      this.okButton.setActionCommand("okButton");
      this.okButton.addActionListener(this);
      this.abortButton.setBounds(300, 120, 100, 20);
      this.abortButton.setActionCommand("abortButton");
      this.abortButton.addActionListener(this);
      this.panel.setLayout(null);
      this.panel.add(this.textArea);
      this.panel.add(this.okButton);
      this.panel.add(this.abortButton);
      this.add(this.panel);
      this.addWindowListener(new DialogCloseAdapter(this));
      EscapeKeyAdapter escapeHandler = new EscapeKeyAdapter(this);
      this.textArea.addKeyListener(escapeHandler);
      this.addComponentListener(new ResizeAdapter(this));
   }

   /**
    * Fills the content area with the panel and the text area, keeping the bottom 40 pixels for the
    * buttons, which sit 10 pixels above the bottom edge. For a 300 pixel high window with insets
    * 30 and 8 and 20 pixel buttons, the text area is 222 pixels high and the buttons start at y
    * 232.
    */
   public final void layoutControls() {
      Dimension size = this.getSize();
      Insets insets = this.getInsets();
      this.panel.setSize(size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
      this.textArea.setSize(size.width - insets.left - insets.right, size.height - insets.top - insets.bottom - 40);
      this.okButton.setLocation(100, size.height - insets.bottom - insets.top - this.okButton.getSize().height - 10);
      this.abortButton.setLocation(300, size.height - insets.bottom - insets.top - this.abortButton.getSize().height - 10);
   }

   private ConfigDialog(Frame owner, boolean modal) {
      this(owner);
      this.setModal(modal);
   }

   public ConfigDialog(Frame owner, String title, boolean modal) {
      this(owner, true);
      this.setTitle(title);
   }

   public final void actionPerformed(ActionEvent e) {
      if(e.getActionCommand().equals("okButton")) {
         this.aborted = false;
      } else {
         this.aborted = true;
      }

      this.setVisible(false);
   }

   public final void setVisible(boolean visible) {
      // This runs only before the first addNotify, ahead of super.setVisible, which creates the
      // peer, so the sizes use whatever insets are known at that point.
      if(visible && !this.laidOut) {
         this.getParent().getBounds();
         this.getBounds();
         this.layoutControls();
      }

      if(visible) {
         this.textArea.requestFocus();
      }

      super.setVisible(visible);
   }

   /**
    * The size is read before the peer exists. Once super.addNotify supplies the insets, the window
    * is grown so the content area keeps the earlier size: 100 by 100 with insets 30, 8, 8 and 8
    * becomes 116 by 138.
    */
   public final void addNotify() {
      Dimension size = this.getSize();
      super.addNotify();
      if(!this.laidOut) {
         Insets insets = this.getInsets();
         this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
         Component[] components = this.getComponents();

         // The children were placed relative to the window's corner, so each is moved by the left
         // and top insets to clear the border.
         for(int i = 0; i < components.length; ++i) {
            Point location;
            (location = components[i].getLocation()).translate(insets.left, insets.top);
            components[i].setLocation(location);
         }

         this.laidOut = true;
      }
   }
}
