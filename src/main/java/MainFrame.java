/*
 * Builds the main window of an image tool that removes horizontal staff lines, and routes its menu
 * and button actions to an ImagePanel. The constructor gets an image path from its argument or
 * from an open dialog, and exits the program if that dialog is not approved. It then creates the
 * panel, the two settings windows, the menus, the button row and a read-only text area. Every menu
 * item and button reports to actionPerformed, which picks a private handler by event source. The
 * shared field image_file_name is the file that restoreImage reloads and that save_as uses to
 * suggest a name; setNewFilePath changes it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MainFrame extends JFrame implements ActionListener
{
   /**
    * Path of the current image file; restoreImage reloads from it and save_as derives the
    * suggested output name from it. It changes only in the constructor and in setNewFilePath.
    */
   private String image_file_name;
   /**
    * Panel that holds the image and is asked to load, rotate, remove lines and save; it is created
    * only once a path is known and is given this frame.
    */
   private ImagePanel image_processor;
   private Container content_pane;
   private JTextArea text_area;
   private JScrollPane text_scroll_pane;
   private JScrollPane image_scroll_pane;
   /**
    * Separate choosers for loading and saving, so each keeps its own current directory; both start
    * in the working directory.
    */
   private JFileChooser load_file_chooser;
   private JFileChooser save_file_chooser;
   /**
    * Settings window passed whole to the panel when removing lines or showing selected pixels.
    */
   private HorizontalLineRemovalSettingsDialogBox staff_line_removal_dialog_box;
   /**
    * Window with the rotation amount; its Rotate button calls back into rotate().
    */
   private RotateDialogBox rotate_dialog_box;

   private JMenuBar menu_bar;
   private JMenu file_menu;
   private JMenu process_image_menu;
   private JMenu settings_menu;

   private JMenuItem load_menu_item;
   private JMenuItem save_as_menu_item;
   private JMenuItem quit_menu_item;
   private JMenuItem restore_menu_item;   
   private JMenuItem rotate_menu_item;
   private JMenuItem remove_staff_lines_menu_item;   
   private JMenuItem staff_lines_settings_menu_item;  

   private JPanel button_panel;
   private JButton load_button;
   private JButton restore_button;
   private JButton staff_lines_settings_button;   
   private JButton remove_staff_lines_button;
   private JButton save_as_button;


//-------------------------------------------------------------------------------
// Constructor
//-------------------------------------------------------------------------------

   public MainFrame(String image_file_name)
   {
      setTitle("ScoreReader"); 


               // File chooser for loading images.
               // --------------------------------

      load_file_chooser = new JFileChooser();
      load_file_chooser.setCurrentDirectory(new File("."));


               // File chooser for saving images
               // ------------------------------

      save_file_chooser = new JFileChooser();
      save_file_chooser.setCurrentDirectory(new File("."));


               // Settings dialog boxes.
               // ------------------------------

      staff_line_removal_dialog_box = new HorizontalLineRemovalSettingsDialogBox(this);
      rotate_dialog_box = new RotateDialogBox(this);

               // Program close option.
               // ---------------------

      addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent event)
            {
               quit();
            }
         });


               // Text Area.
               // ----------

      text_area = new JTextArea();
      text_area.setLineWrap(false);
      // Three rows by 45 columns sets the preferred size that pack uses; the area is read-only and
      // shows the path after a save.
      text_area.setRows(3);
      text_area.setColumns(45);
      text_area.setEditable(false);
      text_scroll_pane = new JScrollPane(text_area);

               // Clear text area
               // ---------------

      text_area.setText("");


               // Retrieve existing image to work with or request it from user.
               // ------------------------------------------

      if (image_file_name != null)
         this.image_file_name = image_file_name;
      else
         {
            // Any result other than approval, including cancel, ends the program, because the
            // panel below cannot be built without a path.
            if (load_file_chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
               System.exit(0);
            else
               this.image_file_name = load_file_chooser.getSelectedFile().getPath();
         }
   
      // The panel receives this frame as well as the path.
      image_processor = new ImagePanel(
         this.image_file_name, this);

               // Add image panel as viewport to main window panel.
               // ------------------------------------------------

      image_scroll_pane = new JScrollPane();
      // The panel sits in a scroll pane viewport; loadNewImage revalidates this pane so it lays
      // out again after a new image.
      image_scroll_pane.setViewportView(image_processor);


               // Add menu items.
               // ---------------

      file_menu = new JMenu("File");

      load_menu_item = new JMenuItem("Load Image");
      file_menu.add(load_menu_item);
      load_menu_item.addActionListener(this);

      save_as_menu_item = new JMenuItem("Save As");
      file_menu.add(save_as_menu_item);
      save_as_menu_item.addActionListener(this);

      quit_menu_item = new JMenuItem("Quit");
      file_menu.add(quit_menu_item);
      quit_menu_item.addActionListener(this);

      process_image_menu = new JMenu("Process");

      restore_menu_item = new JMenuItem("Restore Image");
      process_image_menu.add(restore_menu_item);
      restore_menu_item.addActionListener(this);

      rotate_menu_item = new JMenuItem("Rotate");
      process_image_menu.add(rotate_menu_item);
      rotate_menu_item.addActionListener(this);

      remove_staff_lines_menu_item = new JMenuItem("Remove Staff Lines");
      process_image_menu.add(remove_staff_lines_menu_item);
      remove_staff_lines_menu_item.addActionListener(this);

      settings_menu = new JMenu("Settings");

      staff_lines_settings_menu_item = new JMenuItem("Horizontal Line Removal Settings");
      settings_menu.add(staff_lines_settings_menu_item);
      staff_lines_settings_menu_item.addActionListener(this);

      menu_bar = new JMenuBar();
      setJMenuBar(menu_bar);
      menu_bar.add(file_menu);
      menu_bar.add(process_image_menu);
      menu_bar.add(settings_menu);


               // Add button panel.
               // -----------------

      load_button = new JButton("Load Image");
      load_button.addActionListener(this);

      restore_button = new JButton("Restore Image");
      restore_button.addActionListener(this);

      staff_lines_settings_button = new JButton("Staff Line Settings");
      staff_lines_settings_button.addActionListener(this);

      remove_staff_lines_button = new JButton("Remove Staff Lines");
      remove_staff_lines_button.addActionListener(this);

      save_as_button = new JButton("Save As");
      save_as_button.addActionListener(this);

      button_panel = new JPanel();
      button_panel.add(load_button);
      button_panel.add(restore_button);
      button_panel.add(staff_lines_settings_button);
      button_panel.add(remove_staff_lines_button);
      button_panel.add(save_as_button);


               // Add image viewer and menu bar etc. to main window panel.
               // --------------------------------------------------------

      content_pane = getContentPane();   
   
      // Buttons go north, the image in the centre takes any extra space, and the text area sits
      // south.
      content_pane.add(button_panel, BorderLayout.NORTH);
      content_pane.add(image_scroll_pane, BorderLayout.CENTER);
      content_pane.add(text_scroll_pane, BorderLayout.SOUTH);


   } // MainFrame constructor.

//-------------------------------------------------------------------------------
// actionPerformed
//-------------------------------------------------------------------------------

   public void actionPerformed(ActionEvent event)
   {
      // Dispatches on the event's source object; each menu item and button maps to one branch, and
      // the first matching branch wins.
      if (event.getSource().equals(load_menu_item) ||
          event.getSource().equals(load_button))
         loadNewImage();

      else if (event.getSource().equals(save_as_menu_item) ||
               event.getSource().equals(save_as_button))
         save_as();

      else if (event.getSource().equals(quit_menu_item))
         quit();

      else if (event.getSource().equals(restore_menu_item))
         restoreImage();

      else if (event.getSource().equals(restore_menu_item) ||
               event.getSource().equals(restore_button))
      {
         // The restore menu item is taken by the branch above, so only restore_button reaches this
         // call; both paths end in restoreImage.
         restoreImage();
      }

      else if (event.getSource().equals(rotate_menu_item))
         rotate_dialog_box.show();

      else if (event.getSource().equals(remove_staff_lines_menu_item) ||
               event.getSource().equals(remove_staff_lines_button))
      {
         removeHorizontalLines();
      }

      else if (event.getSource().equals(staff_lines_settings_menu_item) ||
               event.getSource().equals(staff_lines_settings_button))
      {
         staff_line_removal_dialog_box.show();
      }

   } // actionPerformed

//********************************************************************************
// Member functions
//********************************************************************************

   public void rotate()
   {
      // Passes the rotation window itself to the panel; unlike removeHorizontalLines and
      // showSelectedPixels, no restoreImage runs first.
      image_processor.rotate(rotate_dialog_box);
   }

//-------------------------------------------------------------------------------
// showSelectedPixels
//-------------------------------------------------------------------------------

   public void showSelectedPixels()
   {
      // Refreshes from image_file_name and clears the text area before handing the line-removal
      // settings window to the panel.
      restoreImage();
      image_processor.showSelectedPixels(
         staff_line_removal_dialog_box);
   }

//-------------------------------------------------------------------------------
// setNewFilePath
//-------------------------------------------------------------------------------

   public void setNewFilePath(String image_file_name)
   {
      // Changes the path that restoreImage and later save suggestions use, and shows it to the
      // user in the text area.
      this.image_file_name = image_file_name;
      text_area.setText(this.image_file_name);
   }

//-------------------------------------------------------------------------------
// loadNewImage
//-------------------------------------------------------------------------------

   private void loadNewImage()
   {
      // Cancelling leaves everything unchanged. On approval the panel refreshes from the chosen
      // path, but image_file_name is not changed here; setNewFilePath is the method that changes
      // it.
      if (load_file_chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
         image_processor.refreshImage(load_file_chooser.
            getSelectedFile().getPath());
         image_scroll_pane.revalidate();
      }
   } 

//-------------------------------------------------------------------------------
// function save_as()
//-------------------------------------------------------------------------------

   private void save_as()
   {
      // Example: 'scans/page1.png' gives 'scans/page1' and suggests 'scans/page1_proc.jpg'.
      // 'score.jpeg' has no dot four characters from the end, so removeExtension returns null, the
      // full name is kept and the suggestion is 'score.jpeg_proc.jpg'.
      String base_name = removeExtension(image_file_name);
      if (base_name == null) base_name = image_file_name;

      save_file_chooser.setSelectedFile(new File(
         base_name + "_proc" + ".jpg")); 

      if (save_file_chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
      {
         File selected_file = save_file_chooser.getSelectedFile();
         boolean store_file = true;

         // Overwriting an existing file needs confirmation; any answer but OK, including closing
         // the dialog, cancels the save.
         if (selected_file.exists())
         {
            int confirmed = JOptionPane.showConfirmDialog(this,
               "A file with the specified path already exists.\n" +
               "Do you wish to overwrite it?", "Warning",
               JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            if (confirmed != JOptionPane.OK_OPTION) store_file = false;
         }
         
         if (store_file)
         {
            try {
                  // The path switches to the new file only after saveImage returns, so a failed
                  // save leaves restoreImage pointing at the old file.
                  image_processor.saveImage(selected_file);
                  setNewFilePath(selected_file.getPath()); 
            }

            catch (Exception exception)
               {
                  // Any exception from saving or from updating the path is reported with its
                  // message and goes no further; the dialog is not tied to this frame.
                  JOptionPane.showMessageDialog(null, 
                     "Image could not be saved.\n" + exception.getMessage(),
                     "ERROR",
                     JOptionPane.ERROR_MESSAGE);                    
               }
          
         } // if 
      
      } // if 
   
   } // save_as

//-------------------------------------------------------------------------------
// quit
//-------------------------------------------------------------------------------

   final void quit()
   {
      // Ends the whole program at once; reached from the Quit menu item and from closing the
      // window.
      System.exit(0);
   }

//-------------------------------------------------------------------------------
// restoreImage
//-------------------------------------------------------------------------------

   private void restoreImage()
   {
      // Clearing the text area removes any path shown after a save.
      text_area.setText("");
      image_processor.refreshImage(image_file_name);
   }

//-------------------------------------------------------------------------------
// removeHorizontalLines
//-------------------------------------------------------------------------------

   private void removeHorizontalLines()
   {
      // Calls restoreImage first, so the panel is refreshed from image_file_name before the
      // settings window is passed to it.
      restoreImage();
      image_processor.removeHorizontalLines(
         staff_line_removal_dialog_box);
   }

//-------------------------------------------------------------------------------
// removeExtension
//-------------------------------------------------------------------------------

   // Strips a three-character extension; returns null if there is none.
   private String removeExtension(String file_path)
   {
      // Paths shorter than five characters count as having no extension: 'a.jpg' (five) passes
      // this check, 'a.jp' returns null.
      if (file_path.length() < 5)
         return(null);

      // Only a dot exactly four characters from the end counts, so 'x.tif' strips to 'x' but
      // 'page.gz' returns null.
      if (file_path.charAt(file_path.length()-4) != '.')
         return(null);

      return(file_path.substring(0, file_path.length()-4));
         
   } // removeExtension


} // MainFrame
// end MainFrame.java
