import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Settings window for horizontal line removal. It is a plain frame, not a modal dialog, so the
 * parent keeps working while it is open. Each getter parses the current text at the moment it is
 * called, so edits take effect on the next call without any apply step.
 */
public class HorizontalLineRemovalSettingsDialogBox extends JFrame implements ActionListener
{
	/***** Class Variables *****/

	// GUI Objects
	private MainFrame parent_window;
	private Container content_pane;
	private JPanel settings_panel;// Applies the GUI elements in the proper pattern
	private JPanel button_panel;// Contains the buttons at the bottom of the screen
	private JTextArea red_detection_low_threshold_text_area;
	private JTextArea red_detection_high_threshold_text_area;
	private JTextArea green_detection_low_threshold_text_area;
	private JTextArea green_detection_high_threshold_text_area;
	private JTextArea blue_detection_low_threshold_text_area;
	private JTextArea blue_detection_high_threshold_text_area;
	private JTextArea red_min_percentage_threshold_text_area;
	private JTextArea red_max_percentage_threshold_text_area;
	private JTextArea green_min_percentage_threshold_text_area;
	private JTextArea green_max_percentage_threshold_text_area;
	private JTextArea blue_min_percentage_threshold_text_area;
	private JTextArea blue_max_percentage_threshold_text_area;
	private JTextArea low_brightness_threshold_text_area;
	private JTextArea high_brightness_threshold_text_area;
	private JTextArea vertical_run_length_threshold_text_area;// The maximum length for pixel runs to be shown/removed
	private JTextArea horizontal_run_length_threshold_text_area;// The minimum width for pixel runs to be shown/removed
	private JTextArea number_layers_to_display_text_area;
	private JCheckBox filter_by_colour_absolute_values_checkbox;// If pixels are to be included based on exact R, G and B values
	private JCheckBox filter_by_colour_fractions_checkbox;// If pixels are to be included based on percentages of colour fractions
	private JCheckBox filter_by_brightness_checkbox;// If pixels are to be included based on brightness range
	private JCheckBox filter_by_vertical_run_length_checkbox;// If pixels are to be removed based on maximum run length
	private JCheckBox filter_by_horizontal_run_length_checkbox;// If pixels are to be removed based on minimum run width
	private JButton done_button;
	private JButton restore_defaults_button;
	private JButton test_thresholds_button;

	/***** Class Methods *****/

	// CONSTRUCTOR
	public HorizontalLineRemovalSettingsDialogBox(MainFrame parent_window) {
		super();

		// Save reference to parent
		this.parent_window = parent_window;

		// Configure the frame settings
		setTitle("Horizontal Line Removal Settings");

		// Set spacing around each object in the window and around the border of the window
		int horizontal_gap = 6;
		int vertical_gap = 11;

		// Configure the Content Pane
		content_pane = getContentPane();
		// These gaps also separate the settings grid from the button row at the bottom.
		content_pane.setLayout(new BorderLayout(horizontal_gap, vertical_gap));

		/*** Classes that contain all the GUI objects ***/

		// Initialize the Settings Panel
		settings_panel = new JPanel(new GridLayout(25, 2, horizontal_gap, vertical_gap));

		// Initialize the Button Panel
		button_panel = new JPanel(new FlowLayout());

		/*** Initialize GUI objects ***/

		// Initialize the Text Boxes
		final int text_area_columns = 7;
		// Each box is one row high and about seven characters wide. It still accepts multi-line
		// text, which then fails to parse.
		red_detection_low_threshold_text_area = new JTextArea(1, text_area_columns);
		red_detection_high_threshold_text_area = new JTextArea(1, text_area_columns);
		green_detection_low_threshold_text_area = new JTextArea(1, text_area_columns);
		green_detection_high_threshold_text_area = new JTextArea(1, text_area_columns);
		blue_detection_low_threshold_text_area = new JTextArea(1, text_area_columns);
		blue_detection_high_threshold_text_area = new JTextArea(1, text_area_columns);
		red_min_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		red_max_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		green_min_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		green_max_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		blue_min_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		blue_max_percentage_threshold_text_area = new JTextArea(1, text_area_columns);
		low_brightness_threshold_text_area = new JTextArea(1, text_area_columns);
		high_brightness_threshold_text_area = new JTextArea(1, text_area_columns);
		vertical_run_length_threshold_text_area = new JTextArea(1, text_area_columns);
		horizontal_run_length_threshold_text_area = new JTextArea(1, text_area_columns);
		number_layers_to_display_text_area = new JTextArea(1, text_area_columns);

		// Initialize the Check Boxes
		filter_by_colour_absolute_values_checkbox = new JCheckBox("Colour Absolute Values");
		filter_by_colour_fractions_checkbox = new JCheckBox("Colour Percentages");
		filter_by_brightness_checkbox = new JCheckBox("Brightness");
		filter_by_vertical_run_length_checkbox = new JCheckBox("Vertical Run Length");
		filter_by_horizontal_run_length_checkbox = new JCheckBox("Horizontal Run Length");

		// Set default values
		// restoreDefaultValues below writes to every text area and check box. It must stay after
		// all of them are created, or it throws NullPointerException.
		restoreDefaultValues();
		
		// Initialize the buttons and add them to the action listener
		// Done
		done_button = new JButton("Done");
		done_button.addActionListener(this);
		button_panel.add(done_button);
		
		// Restore Default Values
		restore_defaults_button = new JButton("Restore Defaults");
		restore_defaults_button.addActionListener(this);
		button_panel.add(restore_defaults_button);
		
		// Show Included Pixels
		test_thresholds_button = new JButton("Test Thresholds");
		test_thresholds_button.addActionListener(this);
		button_panel.add(test_thresholds_button);

		/*** Put all the pieces together ***/

		// Add the GUI assets to the Settings Panel
		settings_panel.add(new JLabel("Min Absolute Red (0-255):"));
		settings_panel.add(red_detection_low_threshold_text_area);
		settings_panel.add(new JLabel("Max Absolute Red (0-255):"));
		settings_panel.add(red_detection_high_threshold_text_area);
		settings_panel.add(new JLabel("Min Absolute Green (0-255):"));
		settings_panel.add(green_detection_low_threshold_text_area);
		settings_panel.add(new JLabel("Max Absolute Green (0-255):"));
		settings_panel.add(green_detection_high_threshold_text_area);
		settings_panel.add(new JLabel("Min Absolute Blue (0-255):"));
		settings_panel.add(blue_detection_low_threshold_text_area);
		settings_panel.add(new JLabel("Max Absolute Blue (0-255):"));
		settings_panel.add(blue_detection_high_threshold_text_area);
		// Empty labels fill whole grid cells. These two make a blank spacer row, and the ones
		// beside the check boxes keep every check box in the right-hand column.
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel("Min Red Percentage (0-100):"));
		settings_panel.add(red_min_percentage_threshold_text_area);
		settings_panel.add(new JLabel("Max Red Percentage (0-100):"));
		settings_panel.add(red_max_percentage_threshold_text_area);
		settings_panel.add(new JLabel("Min Green Percentage (0-100):"));
		settings_panel.add(green_min_percentage_threshold_text_area);
		settings_panel.add(new JLabel("Max Green Percentage (0-100):"));
		settings_panel.add(green_max_percentage_threshold_text_area);
		settings_panel.add(new JLabel("Min Blue Percentage (0-100):"));
		settings_panel.add(blue_min_percentage_threshold_text_area);
		settings_panel.add(new JLabel("Max Blue Percentage (0-100):"));
		settings_panel.add(blue_max_percentage_threshold_text_area);
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel("Min Brightness (0-255):"));
		settings_panel.add(low_brightness_threshold_text_area);
		settings_panel.add(new JLabel("Max Brightness (0-255):"));
		settings_panel.add(high_brightness_threshold_text_area);
		settings_panel.add(new JLabel("Max Vertical Run Length:"));
		settings_panel.add(vertical_run_length_threshold_text_area);
		settings_panel.add(new JLabel("Min Horizontal Run Length:"));
		settings_panel.add(horizontal_run_length_threshold_text_area);
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel(""));
		settings_panel.add(new JLabel("Filter Pixels By:"));
		settings_panel.add(filter_by_colour_absolute_values_checkbox);
		settings_panel.add(new JLabel(""));
		settings_panel.add(filter_by_colour_fractions_checkbox);
		settings_panel.add(new JLabel(""));
		settings_panel.add(filter_by_brightness_checkbox);
		settings_panel.add(new JLabel(""));
		settings_panel.add(filter_by_vertical_run_length_checkbox);
		settings_panel.add(new JLabel(""));
		settings_panel.add(filter_by_horizontal_run_length_checkbox);
		// The grid is fixed at 25 rows, and the 50 components added here fill it exactly in
		// label/field pairs. With the row count fixed, GridLayout adds columns instead of rows.
		// For example, 52 components would give ceil(52/25) = 3 columns and misalign every pair.
		// Change the row count whenever a pair is added or removed.
		settings_panel.add(new JLabel("Max Layers To Display (1-5):"));
		settings_panel.add(number_layers_to_display_text_area);

		// Add the Settings Panel and the Button Panel to the window
		content_pane.add(settings_panel, BorderLayout.CENTER);
		content_pane.add(button_panel, BorderLayout.SOUTH);

		// Add the Window Listener
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					// Closing the window goes through done(), so it only hides the frame the same
					// way the Done button does.
					done();
				}
			});

		// Adjust the size of the window based on all the added GUI objects
		pack();
	}

	// Handles presses of the dialog's buttons
	public void actionPerformed(ActionEvent event) {
		// Determine which button was triggered
		if(event.getSource().equals(done_button)) {
			done();
		}else if(event.getSource().equals(restore_defaults_button)) {
			restoreDefaultValues();
		}else if(event.getSource().equals(test_thresholds_button)) {
			// The dialog is left open so thresholds can be edited and tested again without
			// reopening it.
			parent_window.showSelectedPixels();
		}
	}
	
	/*** Getters for the maximum and minimum RGB values to be included in the colour noise removal calculations ***/

	// Red
	public int getLowRedThreshold()
	{
		// The text is trimmed as Double.parseDouble does, so spaces or a trailing newline from
		// pressing Enter in the text area are allowed; an empty box throws NumberFormatException.
		// No range check is applied, so the 0-255 in the label is not enforced.
		return Integer.parseInt(red_detection_low_threshold_text_area.getText().trim());
	}
	public int getHighRedThreshold()
	{
		return Integer.parseInt(red_detection_high_threshold_text_area.getText().trim());
	}

	// Green
	public int getLowGreenThreshold()
	{
		return Integer.parseInt(green_detection_low_threshold_text_area.getText().trim());
	}
	public int getHighGreenThreshold()
	{
		return Integer.parseInt(green_detection_high_threshold_text_area.getText().trim());
	}

	// Blue
	public int getLowBlueThreshold()
	{
		return Integer.parseInt(blue_detection_low_threshold_text_area.getText().trim());
	}
	public int getHighBlueThreshold()
	{
		return Integer.parseInt(blue_detection_high_threshold_text_area.getText().trim());
	}

	/*** Getters for the maximum and minimum colour percentages to be included in the colour noise removal calculations using the fractional colour method ***/

	// Red
	public double getMinRedPercentageThreshold()
	{
		// Double.parseDouble trims surrounding whitespace, so "40.0\n" parses. It also accepts
		// forms such as "1e2" or "NaN", and throws NumberFormatException on empty or other text.
		// The 0-100 range is not checked.
		return Double.parseDouble(red_min_percentage_threshold_text_area.getText());
	}
	public double getMaxRedPercentageThreshold()
	{
		return Double.parseDouble(red_max_percentage_threshold_text_area.getText());
	}

	// Green
	public double getMinGreenPercentageThreshold()
	{
		return Double.parseDouble(green_min_percentage_threshold_text_area.getText());
	}
	public double getMaxGreenPercentageThreshold()
	{
		return Double.parseDouble(green_max_percentage_threshold_text_area.getText());
	}

	// Blue
	public double getMinBluePercentageThreshold()
	{
		return Double.parseDouble(blue_min_percentage_threshold_text_area.getText());
	}
	public double getMaxBluePercentageThreshold()
	{
		return Double.parseDouble(blue_max_percentage_threshold_text_area.getText());
	}

	// Getters for the range of brightness calculations desired for pixels to be included in the line removal calculations
	public double getMinBrightnessThreshold() {
		return Double.parseDouble(low_brightness_threshold_text_area.getText());
	}
	public double getMaxBrightnessThreshold() {
		return Double.parseDouble(high_brightness_threshold_text_area.getText());
	}

	// Getter for the maximum height in pixels that a set of lines can have in order to be removed
	public int getVerticalRunLengthThreshold()
	{
		return Integer.parseInt(vertical_run_length_threshold_text_area.getText().trim());
	}

	// Getter for the minimum width in pixels that a line can have in order for it to not be removed
	public int getHorizontalRunLengthThreshold()
	{
		return Integer.parseInt(horizontal_run_length_threshold_text_area.getText().trim());
	}

	// Getter for which of the noise removal algorithms is to be used
	public boolean[] getFiltersToUse() {
		// Place the values in an array
		boolean[] filters_to_use = new boolean[5];

		// Start off with all of the boolean values being set to false
		for(int i = 0; i < filters_to_use.length; i++) {
			filters_to_use[i] = false;
		}

		// If the given line filter method is to be used, set the applicable boolean within the array to true
		// The indices are fixed: 0 absolute RGB, 1 colour percentages, 2 brightness, 3
		// vertical run length, 4 horizontal run length. Callers read them by position, so this
		// order must match theirs.
		if(filter_by_colour_absolute_values_checkbox.isSelected()) {
			filters_to_use[0] = true;
		}
		if(filter_by_colour_fractions_checkbox.isSelected()) {
			filters_to_use[1] = true;
		}
		if(filter_by_brightness_checkbox.isSelected()) {
			filters_to_use[2] = true;
		}
		if(filter_by_vertical_run_length_checkbox.isSelected()) {
			filters_to_use[3] = true;
		}
		if(filter_by_horizontal_run_length_checkbox.isSelected()) {
			filters_to_use[4] = true;
		}

		// Return the array to show which methods are supposed to be used
		return filters_to_use;
	}
	
	// Getter for the maximum number of layers to display
	public int getLayersToDisplay() {
		// The value is returned as typed, so the 1-5 range in the label is not checked.
		return Integer.parseInt(number_layers_to_display_text_area.getText().trim());
	}

	// Set default values for all the GUI objects
	private void restoreDefaultValues() {
		// Overwrites every field and check box, discarding any user edits. The brightness filter
		// starts unchecked, so its defaults only matter once it is enabled.
		// Colour and Brightness Values
		red_detection_low_threshold_text_area.setText("160");
		red_detection_high_threshold_text_area.setText("255");
		green_detection_low_threshold_text_area.setText("0");
		green_detection_high_threshold_text_area.setText("153");
		blue_detection_low_threshold_text_area.setText("0");
		blue_detection_high_threshold_text_area.setText("140");
		red_min_percentage_threshold_text_area.setText("40.0");
		red_max_percentage_threshold_text_area.setText("100.0");
		green_min_percentage_threshold_text_area.setText("0.0");
		green_max_percentage_threshold_text_area.setText("33.0");
		blue_min_percentage_threshold_text_area.setText("0.0");
		blue_max_percentage_threshold_text_area.setText("28.0");
		low_brightness_threshold_text_area.setText("97.0");
		high_brightness_threshold_text_area.setText("255.0");

		// Run Lengths
		vertical_run_length_threshold_text_area.setText("5");
		horizontal_run_length_threshold_text_area.setText("5");
		
		// Layers
		number_layers_to_display_text_area.setText("1");

		// Filters
		filter_by_colour_absolute_values_checkbox.setSelected(true);
		filter_by_colour_fractions_checkbox.setSelected(true);
		filter_by_brightness_checkbox.setSelected(false);
		filter_by_vertical_run_length_checkbox.setSelected(true);
		filter_by_horizontal_run_length_checkbox.setSelected(true);
	}

	// Hides the window when the Done button is pushed or the window is closed
	final void done()
	{
		// The frame is hidden, not disposed, so entered values survive and the getters keep
		// working while it is not visible.
		hide();
	}
}
