/*
 * Drives the program from JUnit through its real Swing windows. It builds small images in memory
 * and writes them as PNG, starts the program on one, finds components by type and text in the
 * window tree, and reads back what the image panel paints. Every interaction goes through act,
 * which runs the action on the event thread while a daemon thread hands each newly shown JDialog
 * to the next reply, also on the event thread. A modal dialog keeps dispatching events, so a reply
 * can run while the action is still blocked inside the dialog. closeAll disposes every window
 * between tests.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts ScoreReader on an image, finds its windows' components by their text,
 * clicks them on the event thread and answers the modal dialogs from a helper thread.
 */
class Gui {
    /**
     * Plain 24-bit RGB values with no alpha, to be compared against pixels masked with 0xFFFFFF.
     */
    static final int WHITE = 0xFFFFFF, RED = 0xFF0000, BLACK = 0x000000, GREEN = 0x00FF00,
                     BLUE = 0x0000FF, ORANGE = 0xFFC800;

    // White, 60x40, with 2-pixel red staff lines at rows 10, 20 and 30 and a black note head
    // on the middle line with its stem.
    static BufferedImage score() {
        BufferedImage image = blank(60, 40);
        // Each line is 2 rows high, so rows 10-11, 20-21 and 30-31 are red across the full width.
        for(int y=10;y<=30;y+=10) fill(image, Color.red, 0, y, 60, 2);
        // The head covers x 20-25 and y 18-23, so it paints over red rows 20-21 under it and
        // leaves no red pixel inside the head.
        fill(image, Color.black, 20, 18, 6, 6);
        // The stem runs at x 25 from row 5 to row 17, ending just above the head at row 18.
        fill(image, Color.black, 25, 5, 1, 13);
        return image;
    }

    static BufferedImage blank(int width, int height) {
        // A new TYPE_INT_RGB image starts with every pixel black, so it is painted white before
        // anything is drawn on it.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        fill(image, Color.white, 0, 0, width, height);
        return image;
    }

    static void fill(BufferedImage image, Color colour, int x, int y, int width, int height) {
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(x, y, width, height);
        // Each fill takes its own Graphics and releases it here, so calls can be made in any
        // order.
        g.dispose();
    }

    static File write(BufferedImage image, File dir, String name) throws Exception {
        File file = new File(dir, name);
        // PNG is lossless, so the colours drawn here reach the program unchanged and exact pixel
        // checks hold.
        ImageIO.write(image, "png", file);
        return file;
    }

    // Starts the program as its command line does.
    static MainFrame start(String path) throws Exception {
        // main runs on the event thread with no replies, so a dialog opened at start would stall
        // act until its timeout.
        act(() -> ScoreReader.main(new String[] {path}));
        return (MainFrame) window("ScoreReader");
    }

    // Runs the action on the event thread while a helper thread answers each modal dialog it
    // opens, in order, and waits until both are done.
    @SafeVarargs
    static void act(Runnable action, Consumer<JDialog>... replies) throws Exception {
        Thread answerer = new Thread(() -> {
            List<Window> answered = new ArrayList<>();
            for(Consumer<JDialog> reply : replies) {
                JDialog dialog = null;
                // Polls every 50 ms until a showing dialog not yet answered appears; if several
                // qualify, the last one in getWindows order wins.
                while(dialog == null) {
                    for(Window window : Window.getWindows()) {
                        if(window instanceof JDialog && window.isShowing() && !answered.contains(window)) {
                            dialog = (JDialog) window;
                        }
                    }
                    pause();
                }
                // Remembering the dialog stops a still-closing dialog from being handed to the
                // next reply as well.
                answered.add(dialog);
                JDialog shown = dialog;
                onEventThread(() -> reply.accept(shown));
            }
        });
        // A daemon thread cannot keep the JVM alive if an expected dialog never appears.
        answerer.setDaemon(true);
        answerer.start();
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater rather than invokeAndWait lets this test thread time out instead of hanging
        // on a blocked action.
        SwingUtilities.invokeLater(() -> {
            try { action.run(); } finally { done.countDown(); }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS), "the action did not finish");
        // Once the action is done, the answerer gets up to 5 more seconds for any remaining
        // replies.
        answerer.join(5000);
        // Read before the interrupt, because the interrupt makes pause throw and ends the thread.
        boolean still_waiting = answerer.isAlive();
        answerer.interrupt();
        assertFalse(still_waiting, "an expected dialog did not come up");
    }

    @SafeVarargs
    static void click(Container root, Class<? extends AbstractButton> type, String text,
                      Consumer<JDialog>... replies) throws Exception {
        // The button is looked up before anything runs; if none matches, the bound method
        // reference throws NullPointerException here.
        act(find(root, type, text)::doClick, replies);
    }

    // The first component of the type whose text is the given one (any, for null), menu items
    // included.
    static <T extends Component> T find(Component root, Class<T> type, String text) {
        // Only buttons (menu items and check boxes included) and labels carry text; any other
        // component matches only when text is null.
        String own_text = root instanceof AbstractButton ? ((AbstractButton) root).getText()
                        : root instanceof JLabel ? ((JLabel) root).getText() : null;
        // Depth-first with the root checked first, so the first match in tree order is returned.
        if(type.isInstance(root) && (text == null || text.equals(own_text))) return type.cast(root);
        List<Component> children = new ArrayList<>();
        if(root instanceof Container) children.addAll(List.of(((Container) root).getComponents()));
        // A JMenu keeps its items in its popup rather than among its own components, so they are
        // added here.
        if(root instanceof JMenu) children.addAll(List.of(((JMenu) root).getMenuComponents()));
        for(Component child : children) {
            T found = find(child, type, text);
            if(found != null) return found;
        }
        return null;
    }

    // The text area beside a label in a settings window.
    static JTextArea field(Container root, String label) {
        JLabel label_component = find(root, JLabel.class, label);
        Container row = label_component.getParent();
        // The text area must be the component right after its label in the same row container.
        return (JTextArea) row.getComponent(List.of(row.getComponents()).indexOf(label_component) + 1);
    }

    static Window window(String title) {
        for(Window window : Window.getWindows()) {
            // Only frames are checked, so a dialog never matches a title.
            String window_title = window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : null;
            if(window.isShowing() && title.equals(window_title)) return window;
        }
        return null;
    }

    static String status(MainFrame frame) {
        // The status is taken to be the first JTextArea in the frame's tree.
        return find(frame, JTextArea.class, null).getText();
    }

    // The image as the panel paints it.
    static BufferedImage shown(MainFrame frame) throws Exception {
        ImagePanel panel = find(frame, ImagePanel.class, null);
        // The canvas takes the panel's preferred size, which is 60x40 for the score image.
        Dimension size = panel.getPreferredSize();
        BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        onEventThread(() -> {
            Graphics2D g = picture.createGraphics();
            panel.paint(g);
            g.dispose();
        });
        return picture;
    }

    static int pixel(MainFrame frame, int x, int y) throws Exception {
        // Masks off the alpha byte so results compare equal to the colour constants.
        return shown(frame).getRGB(x, y) & 0xFFFFFF;
    }

    // Runs the action, answers the message box it opens with OK and returns its message.
    static String messageOf(Runnable action) throws Exception {
        // A one-element array lets the reply, which runs on another thread, hand the message back.
        String[] message = new String[1];
        act(action, dialog -> {
            message[0] = String.valueOf(find(dialog, JOptionPane.class, null).getMessage());
            // Setting a value on the option pane closes its dialog and releases the blocked
            // action.
            press(dialog, JOptionPane.OK_OPTION);
        });
        return message[0];
    }

    static void press(JDialog dialog, int option) {
        find(dialog, JOptionPane.class, null).setValue(option);
    }

    static JFileChooser chooser(JDialog dialog) {
        return find(dialog, JFileChooser.class, null);
    }

    static void choose(JDialog dialog, File file) {
        chooser(dialog).setSelectedFile(file);
        // Approving ends the file dialog as if the user had pressed its approve button.
        chooser(dialog).approveSelection();
    }

    static void closeAll() throws Exception {
        act(() -> {
            // Runs on the event thread and disposes hidden windows too, so none carries over into
            // the next test.
            for(Window window : Window.getWindows()) window.dispose();
        });
    }

    private static void onEventThread(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
        }
        catch(Exception e) {
            // Checked exceptions from invokeAndWait are rethrown unchecked, so callers and lambdas
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        }
        catch(InterruptedException e) {
            // The interrupt sent from act lands here and ends the answerer's polling loop.
            throw new RuntimeException(e);
        }
    }
}
