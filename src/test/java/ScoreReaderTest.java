/*
 * End-to-end checks of the program's jobs: starting on an image, loading, falling back to an
 * example, saving, restoring, rotating, removing staff lines and the settings window. Each test
 * writes a small image to a temporary directory, starts the program on it and drives it through
 * Gui, answering file choosers and message boxes as they come up. Results are read from the
 * painted panel, the status text and the files on disk. Several jobs are reached both by a menu
 * item and by a button, and a few tests use both routes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// One test for each job of the program, driven through its menus, buttons and windows.
class ScoreReaderTest {
    /**
     * Each test gets its own directory, so saved and loaded files never overlap between tests.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window keeps the next test's title lookups from finding a stale
        // ScoreReader frame.
        Gui.closeAll();
    }

    @Test
    void startShowsTheImageAndItsPath() throws Exception {
        File score = Gui.write(Gui.score(), dir, "score.png");
        MainFrame frame = Gui.start(score.getPath());

        // The panel is sized to the image, 60x40 for the score.
        assertEquals(new Dimension(60, 40), Gui.find(frame, ImagePanel.class, null).getPreferredSize());
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));
        // (22,19) lies inside the note head drawn by Gui.score.
        assertEquals(Gui.BLACK, Gui.pixel(frame, 22, 19));
        assertEquals(score.getPath(), Gui.status(frame));
    }

    @Test
    void loadImageReplacesTheImage() throws Exception {
        File score = Gui.write(Gui.score(), dir, "score.png");
        File other = Gui.write(Gui.blank(30, 20), dir, "other.png");
        MainFrame frame = Gui.start(score.getPath());

        // The menu item and the button each open a file chooser; the reply picks the file to load.
        Gui.click(frame, JMenuItem.class, "Load Image", d -> Gui.choose(d, other));
        assertEquals(new Dimension(30, 20), Gui.find(frame, ImagePanel.class, null).getPreferredSize());
        assertEquals(other.getPath(), Gui.status(frame));

        Gui.click(frame, JButton.class, "Load Image", d -> Gui.choose(d, score));
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));
        assertEquals(score.getPath(), Gui.status(frame));
    }

    @Test
    void anUnreadableImageFallsBackToExample() throws Exception {
        File not_an_image = new File(dir, "notes.png");
        // A text file with a .png name, which ImageIO cannot decode.
        Files.writeString(not_an_image.toPath(), "not an image");
        // The error box opens while main is still running, so main goes through messageOf to get
        // the box answered.
        String message = Gui.messageOf(() -> ScoreReader.main(new String[] {not_an_image.getPath()}));
        MainFrame frame = (MainFrame) Gui.window("ScoreReader");

        assertEquals("Could not open image file specified.\nOpening example.jpg instead.", message);
        assertEquals("example.jpg", Gui.status(frame));
        // example.jpg is read from the working directory, the same place the program is expected
        // to find it.
        BufferedImage example = ImageIO.read(new File("example.jpg"));
        assertEquals(new Dimension(example.getWidth(), example.getHeight()),
                     Gui.find(frame, ImagePanel.class, null).getPreferredSize());
    }

    @Test
    void saveAsWritesTheProcessedImage() throws Exception {
        File score = Gui.write(Gui.score(), dir, "score.png");
        MainFrame frame = Gui.start(score.getPath());
        // The image is processed first, so the check below proves that the saved file holds the
        // processed pixels.
        Gui.click(frame, JButton.class, "Remove Staff Lines");
        String[] suggested = new String[1];

        Gui.click(frame, JMenuItem.class, "Save As", d -> {
            // The chooser opens with score.png renamed to score_proc.jpg already selected, and the
            // reply accepts it unchanged.
            suggested[0] = Gui.chooser(d).getSelectedFile().getName();
            Gui.chooser(d).approveSelection();
        });

        File saved = new File(dir, "score_proc.jpg");
        assertEquals("score_proc.jpg", suggested[0]);
        assertEquals(saved.getPath(), Gui.status(frame));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, whatever the chosen
        // name.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF), "not a JPEG");
        BufferedImage written = ImageIO.read(saved);
        assertEquals(60, written.getWidth());
        Color line = new Color(written.getRGB(5, 10));
        // JPEG is lossy, so the now-whitened staff line is checked with margins rather than as
        // exact white.
        assertTrue(line.getGreen() > 200 && line.getBlue() > 200, "staff line saved: " + line);

        File existing = new File(dir, "keep.jpg");
        Files.writeString(existing.toPath(), "keep");
        // Two replies are given: one picks an existing file, the other cancels the overwrite
        // prompt that follows.
        Gui.click(frame, JButton.class, "Save As",
                  d -> Gui.choose(d, existing),
                  d -> Gui.press(d, JOptionPane.CANCEL_OPTION));
        assertArrayEquals("keep".getBytes(), Files.readAllBytes(existing.toPath()));
        // A cancelled save leaves both the file and the status as they were.
        assertEquals(saved.getPath(), Gui.status(frame));
    }

    @Test
    void restoreImageUndoesProcessing() throws Exception {
        MainFrame frame = Gui.start(Gui.write(Gui.score(), dir, "score.png").getPath());

        Gui.click(frame, JButton.class, "Remove Staff Lines");
        assertEquals(Gui.WHITE, Gui.pixel(frame, 5, 10));
        // Restoring works from the menu item here and from the button below.
        Gui.click(frame, JMenuItem.class, "Restore Image");
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));

        Gui.click(frame, JButton.class, "Remove Staff Lines");
        Gui.click(frame, JButton.class, "Restore Image");
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));
    }

    @Test
    void rotateTurnsClockwiseAboutTheCentre() throws Exception {
        BufferedImage image = Gui.blank(40, 40);
        // The block spans x 28-31 and y 18-21, centred about 10 pixels right of the image centre
        // (20,20).
        Gui.fill(image, Color.black, 28, 18, 4, 4);
        MainFrame frame = Gui.start(Gui.write(image, dir, "block.png").getPath());

        Gui.click(frame, JMenuItem.class, "Rotate");
        Window rotation = Gui.window("Rotation Settings");
        Gui.find(rotation, JTextArea.class, null).setText("90");
        Gui.click(rotation, JButton.class, "Rotate");

        // The block right of the centre (20,20) turns to below it.
        assertEquals(Gui.WHITE, Gui.pixel(frame, 29, 19));
        // A clockwise quarter turn moves the offset (10,0) to (0,10), placing the block around
        // (20,30). A red level under 64 allows for smoothing at the block's edges.
        assertTrue(new Color(Gui.pixel(frame, 20, 29)).getRed() < 64);
        assertEquals(Gui.WHITE, Gui.pixel(frame, 20, 10));
    }

    @Test
    void removeStaffLinesPaintsTheLinesOver() throws Exception {
        MainFrame frame = Gui.start(Gui.write(Gui.score(), dir, "score.png").getPath());
        Gui.click(frame, JMenuItem.class, "Horizontal Line Removal Settings");
        Window settings = Gui.window("Horizontal Line Removal Settings");
        // The newline that Enter leaves in the box does not count.
        Gui.field(settings, "Max Vertical Run Length:").setText("5\n");

        // The settings window only stores the values; the removal itself is started from the main
        // frame.
        Gui.click(frame, JMenuItem.class, "Remove Staff Lines");
        BufferedImage result = Gui.shown(frame);
        for(int y=0;y<40;y++) {
            for(int x=0;x<60;x++) {
                Color colour = new Color(result.getRGB(x, y));
                // Anything strongly red with little green counts as staff line left behind.
                assertFalse(colour.getRed() > 150 && colour.getGreen() < 100, "red left at " + x + "," + y);
            }
        }
        assertEquals(Gui.WHITE, result.getRGB(5, 10) & 0xFFFFFF);
        // Row 31 is the second row of the lowest line, so both rows of a 2-row line are removed.
        assertEquals(Gui.WHITE, result.getRGB(40, 31) & 0xFFFFFF);
        assertEquals(Gui.BLACK, result.getRGB(22, 19) & 0xFFFFFF);
        // (25,6) lies on the stem, which is black and not red, so it survives.
        assertEquals(Gui.BLACK, result.getRGB(25, 6) & 0xFFFFFF);

        // 300 is above the default high of 255 as well, but the expected message is the order one.
        Gui.field(settings, "Min Absolute Red (0-255):").setText("300");
        String message = Gui.messageOf(Gui.find(frame, JButton.class, "Remove Staff Lines")::doClick);
        assertEquals("The low absolute threshold for red detection must be lower than the high threshold.",
                     message);
        // The message box stops the removal, so the staff line stays red.
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));

        // With no filter every pixel is selected and none has a colour to take: the run ends.
        for(String filter : new String[] {"Colour Absolute Values", "Colour Percentages",
                                          "Vertical Run Length", "Horizontal Run Length"}) {
            // Clicking toggles each box, so this leaves it unticked only if it was ticked before.
            Gui.click(settings, JCheckBox.class, filter);
        }
        // No reply is given here, so a message box would make act time out and fail the test.
        Gui.click(frame, JButton.class, "Remove Staff Lines");
        assertEquals(Gui.RED, Gui.pixel(frame, 5, 10));
    }

    @Test
    void settingsWindowTestsRestoresAndHides() throws Exception {
        MainFrame frame = Gui.start(Gui.write(Gui.score(), dir, "score.png").getPath());
        Gui.click(frame, JMenuItem.class, "Horizontal Line Removal Settings");
        Window settings = Gui.window("Horizontal Line Removal Settings");

        Gui.click(settings, JButton.class, "Test Thresholds");
        // With the default settings the staff line is marked green, while the background and the
        // note head keep their colours.
        assertEquals(Gui.GREEN, Gui.pixel(frame, 5, 10));
        assertEquals(Gui.WHITE, Gui.pixel(frame, 5, 5));
        assertEquals(Gui.BLACK, Gui.pixel(frame, 22, 19));

        JTextArea layers = Gui.field(settings, "Max Layers To Display (1-5):");
        // One layer above the 1-5 range.
        layers.setText("6");
        String message = Gui.messageOf(Gui.find(settings, JButton.class, "Test Thresholds")::doClick);
        assertEquals("Max layers to display is 6.\nIt should be between 1 and 5.", message);

        Gui.click(settings, JButton.class, "Restore Defaults");
        // Restore Defaults puts the layer count back to 1.
        assertEquals("1", layers.getText());

        Gui.click(settings, JButton.class, "Done");
        assertFalse(settings.isShowing());
        // The Staff Line Settings button must show the same window object that Done hid.
        Gui.click(frame, JButton.class, "Staff Line Settings");
        assertTrue(settings.isShowing());
    }
}
