/*
 * Starts the program. The first command-line argument, if any, becomes the image path and further
 * arguments are ignored; with none, the frame asks for a file.
 */
import javax.swing.JFrame;

//**************************************************************************
// Top-level class
//**************************************************************************

class ScoreReader
{

//------------------------------------------------------------------------------
// main
//------------------------------------------------------------------------------

   public static void main(String[] cmdline_arguments)
   {
      JFrame main_window;

      if (cmdline_arguments.length == 0)
         main_window = new MainFrame(null);

      else
         main_window = new MainFrame(cmdline_arguments[0]);

      // Packing sizes the window from its parts before it becomes visible.
      main_window.pack();
      main_window.show();
      
   }

} // class ScoreReader
// end ScoreReader.java
