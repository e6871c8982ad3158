/*
 * A small window where the user types a rotation in degrees and asks the main frame to apply it.
 * The Rotate button calls MainFrame.rotate, which hands this window to the image panel;
 * getRotationAmount parses the typed text when called. Done and the window's close box both only
 * hide the window, so the typed value survives until it is shown again.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class RotateDialogBox extends JFrame implements ActionListener
{
   /**
    * Frame whose rotate method the Rotate button invokes.
    */
   private MainFrame parent_window;
   private Container content_pane;
   private JPanel settings_panel;
   private JPanel button_panel;
   /**
    * One-row, four-column text area starting at "0.0"; its text is parsed on each
    * getRotationAmount call.
    */
   private JTextArea rotation_amount_text_area;
      
   private JButton done_button;
   private JButton rotate_button;
   

//-------------------------------------------------------------------------------
// Constructor
//-------------------------------------------------------------------------------

   public RotateDialogBox(MainFrame parent_window)
   {
      this.parent_window = parent_window;
      setTitle("Rotation Settings");

      int horiz_gap = 6;
      int vert_gap = 11;

               // setLayout
               // ---------

      content_pane = getContentPane();
      // Gaps of 6 pixels horizontally and 11 vertically separate the settings grid from the
      // buttons.
      content_pane.setLayout(new BorderLayout(horiz_gap, vert_gap));


               // Create settings panel.
               // ---------------------
   
      settings_panel = new JPanel(new GridLayout(
         1, 2, horiz_gap, vert_gap));
   
      button_panel = new JPanel(new FlowLayout());
      rotation_amount_text_area = new JTextArea("0.0", 1, 4);
   
      done_button = new JButton("Done");
      done_button.addActionListener(this);
      button_panel.add(done_button);
   
      rotate_button = new JButton("Rotate");
      rotate_button.addActionListener(this);
      button_panel.add(rotate_button);

      // The one-by-two grid puts the label and the text area side by side in equal-width cells.
      settings_panel.add(new JLabel("Degrees (+ve CW, -ve CCW):"));
      settings_panel.add(rotation_amount_text_area);

      content_pane.add(settings_panel, BorderLayout.CENTER);
      content_pane.add(button_panel, BorderLayout.SOUTH);

      addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent event)
            {
               done();
            }
         });

      // Sized once here from the preferred sizes of its parts.
      pack();

   } // RotateDialogBox constructor.

   
//-------------------------------------------------------------------------------
// actionPerformed
//-------------------------------------------------------------------------------

   public void actionPerformed(ActionEvent event)
   {
      // Rotate leaves the window open, so several rotations can be requested in turn.
      if (event.getSource().equals(done_button))
         done();

      else if (event.getSource().equals(rotate_button))
         parent_window.rotate();
   }

//-------------------------------------------------------------------------------
// Various functions
//-------------------------------------------------------------------------------

   public double getRotationAmount()
   {
      // Text such as "15" or " -2.5 " parses, since surrounding spaces are trimmed; empty or
      // non-numeric text throws NumberFormatException to the caller.
      return(Double.parseDouble(rotation_amount_text_area.getText()));
   }

   final void done()
   {
      // Hiding rather than disposing keeps the window and its entered value for the next showing.
      hide();
   }

} // class RotateDialogBox
// end RotateDialogBox.java
