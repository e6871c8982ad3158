/*
 * Checks the line-detection filters through the settings window. Each test writes an image, starts
 * the program on it, opens the removal settings with only the named filters ticked, clicks Test
 * Thresholds and reads the painted panel. Pixels that pass every ticked filter are expected in
 * green, pixels a filter rejects in red or in an intermediate layer colour, and background stays
 * white. A rejected setting is expected to produce a message box and to leave the image unpainted.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// The rules of the five filters and of the layer colours, seen through Test Thresholds.
class LineDetectionRulesTest {
    /**
     * JUnit supplies a fresh directory for each test, so the written image.png never clashes
     * between tests.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeWindows() throws Exception {
        // Windows are disposed after each test, so the title lookups in open find this test's
        // windows.
        Gui.closeAll();
    }

    /**
     * Set by open and read by each test afterwards.
     */
    private MainFrame frame;
    private Window settings;

    private void open(BufferedImage image, String... filters_to_use) throws Exception {
        frame = Gui.start(Gui.write(image, dir, "image.png").getPath());
        Gui.click(frame, JMenuItem.class, "Horizontal Line Removal Settings");
        settings = Gui.window("Horizontal Line Removal Settings");
        for(String filter : new String[] {"Colour Absolute Values", "Colour Percentages", "Brightness",
                                          "Vertical Run Length", "Horizontal Run Length"}) {
            // All five boxes are set, not just the named ones, so a filter that starts ticked is
            // cleared unless it is asked for.
            Gui.find(settings, JCheckBox.class, filter).setSelected(List.of(filters_to_use).contains(filter));
        }
    }

    /**
     * Each row holds a field label, the value to type and the expected message, split on '|'. The
     * literal \n is turned into a newline before comparing. The range messages also show defaults,
     * such as 255 for the red absolute maximum and 97.0 for the brightness minimum.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "Max Absolute Red (0-255):|100|The low absolute threshold for red detection must be lower than the high threshold.",
        "Min Absolute Green (0-255):|200|The low absolute threshold for green detection must be lower than the high threshold.",
        "Min Absolute Blue (0-255):|200|The low absolute threshold for blue detection must be lower than the high threshold.",
        "Min Absolute Red (0-255):|-1|Absolute thresholds for detecting red pixels must be between 0 and 255.\\nLow and high thresholds are respectively at -1 and 255.",
        "Max Absolute Green (0-255):|256|Absolute thresholds for detecting green pixels must be between 0 and 255.\\nLow and high thresholds are respectively at 0 and 256.",
        "Max Absolute Blue (0-255):|256|Absolute thresholds for detecting blue pixels must be between 0 and 255.\\nLow and high thresholds are respectively at 0 and 256.",
        "Min Red Percentage (0-100):|100.5|The low relative threshold for red detection must be lower than the high threshold.",
        "Min Green Percentage (0-100):|50.0|The low relative threshold for green detection must be lower than the high threshold.",
        "Min Blue Percentage (0-100):|50.0|The low relative threshold for blue detection must be lower than the high threshold.",
        "Max Red Percentage (0-100):|101.0|Relative thresholds for detecting red pixels must be between 0% and 100%.\\nLow and high thresholds are respectively at 40.0 and 101.0.",
        "Min Green Percentage (0-100):|-1.0|Relative thresholds for detecting green pixels must be between 0% and 100%.\\nLow and high thresholds are respectively at -1.0 and 33.0.",
        "Min Blue Percentage (0-100):|-1.0|Relative thresholds for detecting blue pixels must be between 0% and 100%.\\nLow and high thresholds are respectively at -1.0 and 28.0.",
        "Min Brightness (0-255):|255.5|The low brightness threshold must be lower than the high threshold.",
        "Max Brightness (0-255):|256.0|Brightness thresholds must be between 0.0 and 255.0.\\nLow and high thresholds are respectively at 97.0 and 256.0.",
        "Max Vertical Run Length:|-1|Vertical run length threshold is set to -1.\\nVertical run length threshold must be positive.",
        "Min Horizontal Run Length:|-1|Horizontal run length threshold is set to -1.\\nHorizontal run length threshold must be positive.",
    })
    void aSettingOutOfOrderOrRangeIsReported(String label, String value, String expected) throws Exception {
        // All five filters are ticked, so the field under test is checked whichever filter it
        // belongs to.
        open(Gui.score(), "Colour Absolute Values", "Colour Percentages", "Brightness",
             "Vertical Run Length", "Horizontal Run Length");
        Gui.field(settings, label).setText(value);
        // Min Green Percentage 50.0 is above the default high of 33.0 shown in the -1.0 row, so it
        // gives the order message; -1.0 gives the range message.
        String message = Gui.messageOf(Gui.find(settings, JButton.class, "Test Thresholds")::doClick);

        assertEquals(expected.replace("\\n", "\n"), message);
        // The staff line at (5,10) must still be red, because a rejected setting stops the test
        // run before anything is painted.
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));
    }

    @Test
    void verticalRunsUpToTheThresholdAreSelected() throws Exception {
        BufferedImage image = Gui.blank(12, 12);
        // Runs that touch the top or bottom edge are still counted as runs and must be selected.
        Gui.fill(image, Color.red, 2, 0, 1, 3);   // 3 long, from the top edge
        Gui.fill(image, Color.red, 4, 3, 1, 6);   // 6 long
        Gui.fill(image, Color.red, 6, 9, 1, 3);   // 3 long, to the bottom edge
        Gui.fill(image, Color.red, 8, 4, 1, 5);   // 5 long, as long as the threshold
        // Only the colour filter and the vertical run filter are ticked, so run length is the only
        // rule separating the four red columns.
        open(image, "Colour Absolute Values", "Vertical Run Length");

        Gui.click(settings, JButton.class, "Test Thresholds");

        BufferedImage result = Gui.shown(frame);
        for(int y=0;y<3;y++) assertEquals(Gui.GREEN, result.getRGB(2, y) & 0xFFFFFF);
        for(int y=3;y<9;y++) assertEquals(Gui.RED, result.getRGB(4, y) & 0xFFFFFF);
        for(int y=9;y<12;y++) assertEquals(Gui.GREEN, result.getRGB(6, y) & 0xFFFFFF);
        // A run of exactly 5 is selected, so the threshold is inclusive and only the 6-long run
        // stays red.
        for(int y=4;y<9;y++) assertEquals(Gui.GREEN, result.getRGB(8, y) & 0xFFFFFF);
        // The pixel just below the 5-long run stays white, so the marking does not spill past the
        // run.
        assertEquals(Gui.WHITE, result.getRGB(8, 9) & 0xFFFFFF);
    }

    @Test
    void horizontalRunsFromTheThresholdOnAreSelected() throws Exception {
        BufferedImage image = Gui.blank(20, 8);
        // Runs of 5 touch the left and right edges; the one ending at x 19 reaches the last column
        // of the 20-wide image.
        Gui.fill(image, Color.red, 0, 1, 5, 1);    // 5 long, from the left edge
        Gui.fill(image, Color.red, 6, 3, 4, 1);    // 4 long
        Gui.fill(image, Color.red, 15, 5, 5, 1);   // 5 long, to the right edge
        open(image, "Colour Absolute Values", "Horizontal Run Length");

        Gui.click(settings, JButton.class, "Test Thresholds");

        BufferedImage result = Gui.shown(frame);
        for(int x=0;x<5;x++) assertEquals(Gui.GREEN, result.getRGB(x, 1) & 0xFFFFFF);
        // The 4-long run is below the minimum and stays red, while the 5-long runs pass.
        for(int x=6;x<10;x++) assertEquals(Gui.RED, result.getRGB(x, 3) & 0xFFFFFF);
        for(int x=15;x<20;x++) assertEquals(Gui.GREEN, result.getRGB(x, 5) & 0xFFFFFF);
        // (5,1) sits just right of the left-edge run and must stay white.
        assertEquals(Gui.WHITE, result.getRGB(5, 1) & 0xFFFFFF);
    }

    @Test
    void moreLayersThanFiltersDrawsEveryFilterEndingInGreen() throws Exception {
        BufferedImage image = Gui.blank(30, 20);
        // Two rows high and 30 wide, so this band passes the vertical and horizontal run filters.
        Gui.fill(image, Color.red, 0, 2, 30, 2);    // passes all three filters
        // The block covers x 5-12 and y 6-19, a vertical run of 14.
        Gui.fill(image, Color.red, 5, 6, 8, 14);    // too tall for the vertical run length, wide enough for the horizontal
        Gui.fill(image, Color.red, 20, 10, 3, 2);   // too short for the horizontal run length
        open(image, "Colour Absolute Values", "Vertical Run Length", "Horizontal Run Length");
        // Four layers is more than the three ticked filters, so every filter gets a layer colour.
        Gui.field(settings, "Max Layers To Display (1-5):").setText("4");

        Gui.click(settings, JButton.class, "Test Thresholds");

        // The tall block passes the colour filter but fails the vertical one and is expected in
        // blue.
        assertEquals(Gui.BLUE, Gui.pixel(frame, 5, 10));
        // The short block passes the vertical filter but fails the horizontal one and is expected
        // in orange.
        assertEquals(Gui.ORANGE, Gui.pixel(frame, 21, 10));
        // (15,2) lies in the full-width band only, which passes all three filters and ends in
        // green.
        assertEquals(Gui.GREEN, Gui.pixel(frame, 15, 2));
    }
}
