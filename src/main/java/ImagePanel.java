/*
 * Loads an image file into a Swing panel, paints it, rotates it, saves it as JPG, and finds and
 * removes thin horizontal lines. Line detection runs up to five boolean filters in a fixed order,
 * and each filter tests only the pixels the previous one passed. The final map is either painted
 * over with the average colour of neighbouring pixels or shown by tinting each filter's map. Every
 * method shares the fields image, image_width and image_height, which refreshImage sets; rotate
 * keeps the same size, so the cached dimensions stay valid. The parent window is told the current
 * file path after each load and save.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ImagePanel class. Holds image being operated on. Makes changes to image.
 * 
 */

public class ImagePanel extends JPanel {
    /**
     * Told the path of the file now shown, after each load and each save.
     */
    private MainFrame parent_window;    //reference to MainFrame

    /**
     * Built as TYPE_INT_RGB on load, and rotate keeps that type, so pixels are read and written
     * through its colour model and raster.
     */
    private BufferedImage image;        //image being operated on
    /**
     * Cached by refreshImage only; every pixel map in this class is sized
     * [image_width][image_height] and indexed [x][y].
     */
    private int image_width;            //width of image
    private int image_height;           //height of image

/**
 * ImagePanel constructor. Loads the image at the given path.
 */
    public ImagePanel(String image_file_path, MainFrame parent_window) {
        // Must be set before refreshImage runs, because refreshImage reports the loaded path
        // through parent_window.
        this.parent_window = parent_window;
        refreshImage(image_file_path);
    }

/**
 * refreshImage method. Loads image file from the given path, falling back
 * to example.jpg.
 */
    public void refreshImage(String image_file_path) {
        try {
            // createImage returns at once and loads in the background, so the MediaTracker wait is
            // needed before the size is known. A file that cannot be read can leave the width at
            // -1, which makes the BufferedImage constructor throw and sends control to the
            // fallback below.
            Image new_image = getToolkit().createImage(image_file_path);
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(new_image,0);
            tracker.waitForAll();
            // Copies the loaded picture into a TYPE_INT_RGB buffer so all later pixel access goes
            // through one known raster layout; any transparency is dropped here.
            image = new BufferedImage(new_image.getWidth(this),
                                      new_image.getHeight(this),
                                      BufferedImage.TYPE_INT_RGB);
            image.createGraphics().drawImage(new_image,0,0,this);
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(null,
                              "Could not open image file specified.\n" +
                              "Opening example.jpg instead.",
                              "ERROR",JOptionPane.ERROR_MESSAGE);
            // The fallback repeats the same load, wait and copy steps for example.jpg.
            Image new_image = getToolkit().createImage("example.jpg");
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(new_image,0);
            try {
                tracker.waitForAll();
                image = new BufferedImage(new_image.getWidth(this),
                                          new_image.getHeight(this),
                                          BufferedImage.TYPE_INT_RGB);
                image.createGraphics().drawImage(new_image,0,0,this);
                // The path is replaced so the parent window shows the file actually displayed, not
                // the one that failed.
                image_file_path = "example.jpg";
            }
            catch(Exception ex) {
                JOptionPane.showMessageDialog(null,
                                              "Could not open default " +
                                              "example image file specified.\n"+
                                              "Quitting application.",
                                              "ERROR",
                                              JOptionPane.ERROR_MESSAGE);
                // Everything after this point needs a loaded image, so the application stops if
                // neither file can be opened.
                System.exit(0);
            }
        }
        // These cached sizes bound every pixel loop and map allocation in the other methods, so
        // they must be refreshed on each load.
        image_width = image.getWidth();
        image_height = image.getHeight();
        // Lets an enclosing layout size the panel to the whole image.
        setPreferredSize(new Dimension(image_width,image_height));
        parent_window.setNewFilePath(image_file_path);
        repaint();
    }

/**
 * saveImage method. Saves image as JPG to the given file.
 */
    public void saveImage(File image_file) throws Exception {
        // Any exception from writing reaches the caller, and in that case the parent window's path
        // is not changed.
        ImageIO.write(image,"JPG",image_file);
        parent_window.setNewFilePath(image_file.getPath());
    }

/**
 * rotate method. Rotates image.
 */
    public void rotate(RotateDialogBox rotate_dialog_box) {
        // Rotates about the image centre, with the degrees from the dialog turned into radians.
        // The centre uses integer division, so a 101-pixel-wide image turns about x = 50.
        AffineTransform new_image_transform =
            AffineTransform.getRotateInstance(Math.toRadians(
                                              rotate_dialog_box.getRotationAmount()),
                                              image_width/2,image_height/2);
        AffineTransformOp new_image_transform_op =
            new AffineTransformOp(new_image_transform,AffineTransformOp.TYPE_BILINEAR);
        // The destination has the source's size, so corners that turn outside it are cut off and
        // areas that nothing lands on keep the new buffer's initial black.
        BufferedImage new_image =
            new BufferedImage(image_width,image_height,image.getType());
        new_image_transform_op.filter(image,new_image);
        // Only the buffer is replaced; width and height stay the same, so the cached sizes still
        // hold.
        image = new_image;
        repaint();
    }

/**
 * removeHorizontalLines method. Performs line detection + removal.
 */
    public void removeHorizontalLines(HorizontalLineRemovalSettingsDialogBox settings) {
        try {
            // Slot 5 of the returned array holds the map left after all enabled filters. If no
            // filter is enabled it is all true, meld then finds no unselected neighbour, and the
            // image is left unchanged.
            boolean [][][] maps_of_pixels_passing_selected_thresholds = 
                getMapsPassingSelectedThresholds(settings);
            boolean [][] pixels_passing_selected_thresholds =
                maps_of_pixels_passing_selected_thresholds[5];
            // Changes the image buffer in place; nothing is kept that would allow an undo.
            meldSelectedPixels(pixels_passing_selected_thresholds);
            repaint();
        }
        catch(Exception e) {
            // Threshold validation throws before any pixel is changed, so a bad setting shows its
            // message here and leaves the image unchanged.
            JOptionPane.showMessageDialog(null,
                                          e.getMessage(),
                                          "ERROR",JOptionPane.ERROR_MESSAGE);
        }
    }

/**
 * showSelectedPixels method. Forms image which has pixels highlighted which
 * have passed threshold tests carried out during line detection.
 */
    public void showSelectedPixels(HorizontalLineRemovalSettingsDialogBox settings) {
        try {
            // Five is the number of filters and so the most maps that can be drawn.
            if((settings.getLayersToDisplay()<1) ||
               (settings.getLayersToDisplay()>5)) {
                throw new Exception("Max layers to display is "+
                                    settings.getLayersToDisplay()+".\n"+
                                    "It should be between 1 and 5.");
            }
            else {
                boolean [][][] maps_of_pixels_passing_selected_thresholds =
                    getMapsPassingSelectedThresholds(settings);
                // Maps are tinted from this list in order, so the last map drawn is always green.
                Color [] layer_colours = new Color[5];
                layer_colours[0] = Color.cyan;
                layer_colours[1] = Color.magenta;
                layer_colours[2] = Color.blue;
                layer_colours[3] = Color.orange;
                layer_colours[4] = Color.green;
                int potential_layers_to_display = 0;
                // Counts only the enabled per-filter maps in slots 0 to 4; slot 5, the final map,
                // is left out by stopping at length-1.
                for(int i=0;i<
                       maps_of_pixels_passing_selected_thresholds.length-1;i++) {
                    if(maps_of_pixels_passing_selected_thresholds[i]!=null) {
                        potential_layers_to_display++;
                    }
                }
                int layers_to_display = settings.getLayersToDisplay();
                // A negative value is how many enabled maps to skip from the start. For example,
                // with 5 enabled and 2 requested it is -3, and c starts at 3, so only maps 3 and 4
                // are drawn, in orange and green.
                int layers = layers_to_display - potential_layers_to_display;
                // Starting colour index, chosen so that the colours used always end at the last
                // entry.
                int c = layer_colours.length - layers_to_display;
                if(layers_to_display>potential_layers_to_display) {
                    // When more layers are asked for than are enabled, every enabled map is drawn,
                    // starting at this index so that the last is still green. Asking for 4 or 5
                    // with 3 enabled starts at 2 and gives blue, orange and green.
                    c = layer_colours.length - potential_layers_to_display;
                }
                // Each filter's map is a subset of the one before, because it tests only the
                // pixels that map passed. Drawing earlier maps first lets each narrower map
                // overwrite part of the one before, so the tightest selection shows on top.
                for(int i=0;i<
                       maps_of_pixels_passing_selected_thresholds.length-1;i++) {
                    if(maps_of_pixels_passing_selected_thresholds[i]!=null) {
                        if(layers>=0) {
                            // colourPixels writes into the image buffer itself, so the tint stays
                            // in the image and is saved with it until the file is reloaded.
                            colourPixels(
                                    maps_of_pixels_passing_selected_thresholds[i],
                                                 layer_colours[c]);
                            c++;
                        }
                        else {
                            // Counts up toward zero through the maps being skipped.
                            layers++;
                        }
                    }
                }
                repaint();
            }
        }
        catch(Exception e) {
            // Reports both the layer range error and any threshold error from the detection step.
            JOptionPane.showMessageDialog(null,
                                          e.getMessage(),
                                          "ERROR",JOptionPane.ERROR_MESSAGE);
        }
    }

/**
 * paintComponent method. Draws image onto panel.
 */
    public void paintComponent(Graphics g) {
        // Lets the panel clear its background before the image is drawn over it.
        super.paintComponent(g);
        // No image observer is needed because a BufferedImage is complete when drawn.
        g.drawImage(image,0,0,null);
    }

/**
 * getMapsPassingSelectedThresholds method.  Performs line detection.
 */
    private boolean[][][] getMapsPassingSelectedThresholds(HorizontalLineRemovalSettingsDialogBox settings) throws Exception {
        // Every pixel starts as a candidate, so the first enabled filter tests the whole image.
        boolean [][] pixels_to_test = new boolean[image_width][image_height];
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                pixels_to_test[x][y] = true;
            }
        }
        // Slots 0 to 4 hold each filter's own output, or null when that filter is off. Slot 5
        // holds whatever pixels_to_test ends as.
        boolean [][] maps_of_pixels_passing_selected_thresholds[] = new boolean[6][][];
        boolean [][] absolute_channel_value_pixels = null;
        // Filter flags are read by position: absolute colour, relative colour, brightness,
        // vertical run length, horizontal run length. Each enabled filter takes the previous
        // result as input, so the run lengths are measured only on pixels that passed the colour
        // tests.
        if(settings.getFiltersToUse()[0]) {
            absolute_channel_value_pixels =
                findAbsoluteChannelValuePixels(settings.getLowRedThreshold(),
                                               settings.getHighRedThreshold(),
                                               settings.getLowGreenThreshold(),
                                               settings.getHighGreenThreshold(),
                                               settings.getLowBlueThreshold(),
                                               settings.getHighBlueThreshold(),
                                               pixels_to_test);
            pixels_to_test = absolute_channel_value_pixels;
        }
        boolean [][] relative_channel_value_pixels = null;
        if(settings.getFiltersToUse()[1]) {
            relative_channel_value_pixels =
                findRelativeChannelValuePixels(settings.getMinRedPercentageThreshold(),
                                               settings.getMaxRedPercentageThreshold(),
                                               settings.getMinGreenPercentageThreshold(),
                                               settings.getMaxGreenPercentageThreshold(),
                                               settings.getMinBluePercentageThreshold(),
                                               settings.getMaxBluePercentageThreshold(),
                                               pixels_to_test);
            pixels_to_test = relative_channel_value_pixels;
        }
        boolean [][] pixels_passing_brightness_threshold_tests = null;
        if(settings.getFiltersToUse()[2]) {
            pixels_passing_brightness_threshold_tests =
                findBrightnessPixels(settings.getMinBrightnessThreshold(),
                                     settings.getMaxBrightnessThreshold(),
                                     pixels_to_test);
            pixels_to_test = pixels_passing_brightness_threshold_tests;
        }
        boolean [][] vertical_run_length_map = null;
        if(settings.getFiltersToUse()[3]) {
            vertical_run_length_map =
                findVerticalRunLengthMap(pixels_to_test,
                                         settings.getVerticalRunLengthThreshold());
            // Only short vertical runs pass on to the horizontal test, so the final selection
            // keeps pixels that are both thin and long.
            pixels_to_test = vertical_run_length_map;
        }
        boolean [][] horizontal_run_length_map = null;
        if(settings.getFiltersToUse()[4]) {
            horizontal_run_length_map =
                findHorizontalRunLengthMap(pixels_to_test,
                                           settings.getHorizontalRunLengthThreshold());
            pixels_to_test = horizontal_run_length_map;
        }
        maps_of_pixels_passing_selected_thresholds[0] = absolute_channel_value_pixels;
        maps_of_pixels_passing_selected_thresholds[1] = relative_channel_value_pixels;
        maps_of_pixels_passing_selected_thresholds[2] = pixels_passing_brightness_threshold_tests;
        maps_of_pixels_passing_selected_thresholds[3] = vertical_run_length_map;
        maps_of_pixels_passing_selected_thresholds[4] = horizontal_run_length_map;
        // Always non-null: the last enabled filter's map, or the all-true start map when none is
        // on.
        maps_of_pixels_passing_selected_thresholds[5] = pixels_to_test;
        return maps_of_pixels_passing_selected_thresholds;
    }

/**
 * findAbsoluteChannelValuePixels method. Tests pixels' absolute RGB values - 
 * location in red-green-blue space.
 */
    private boolean[][] findAbsoluteChannelValuePixels(int min_red,
                                                       int max_red,
                                                       int min_green,
                                                       int max_green,
                                                       int min_blue,
                                                       int max_blue,
                                                       boolean [][] pixels_to_test) throws Exception {
        // All three order checks run before the range checks, and only the first failure is
        // reported. Because low is at most high by this point, checking only the low end against 0
        // and the high end against 255 puts both bounds in range.
        if(min_red>max_red) {
            throw new Exception("The low absolute threshold "+
                                "for red detection "+
                                "must be lower than the high threshold.");
        }
        else if(min_green>max_green) {
            throw new Exception("The low absolute threshold "+
                                "for green detection "+
                                "must be lower than the high threshold.");
        }
        else if(min_blue>max_blue) {
            throw new Exception("The low absolute threshold "+
                                "for blue detection "+
                                "must be lower than the high threshold.");
        }
        else if((min_red<0)||(max_red>255)) {
            throw new Exception("Absolute thresholds for detecting red pixels "+
                                "must be between 0 and 255.\n"+
                                "Low and high thresholds are respectively at "+
                                min_red+" and "+max_red+".");
        }
        else if((min_green<0)||(max_green>255)) {
            throw new Exception("Absolute thresholds for detecting green pixels "+
                                "must be between 0 and 255.\n"+
                                "Low and high thresholds are respectively at "+
                                min_green+" and "+max_green+".");
        }
        else if((min_blue<0)||(max_blue>255)) {
            throw new Exception("Absolute thresholds for detecting blue pixels "+
                                "must be between 0 and 255.\n"+
                                "Low and high thresholds are respectively at "+
                                min_blue+" and "+max_blue+".");
        }
        ColorModel cm = image.getColorModel();
        WritableRaster raster = image.getRaster();
        // Java creates boolean arrays as all false, so the clearing loop only makes the starting
        // state explicit.
        boolean [][] detection_map = new boolean[image_width][image_height];
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                detection_map[x][y] = false;
            }
        }
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                // Pixels rejected by an earlier filter are never tested and stay false here.
                if(pixels_to_test[x][y]) {
                    int [] rgb = findPixelColourBrightnesses(x,y,cm,raster);
                    int red = rgb[0];
                    int green = rgb[1];
                    int blue = rgb[2];
                    // All six bounds are inclusive, so a pixel exactly at a threshold passes.
                    if(((red>=min_red)&&(red<=max_red))&&
                       ((green>=min_green)&&(green<=max_green))&&
                       ((blue>=min_blue)&&(blue<=max_blue))) {
                        detection_map[x][y] = true;
                    }
                }
            }
        }
        return detection_map;
    }

/**
 * findRelativeChannelValuePixels method. Tests pixels' relative RGB values -
 * position on a plane cutting the diagonal of red-green-blue space in two.
 */
    private boolean[][] findRelativeChannelValuePixels(double min_red_percentage,
                                                       double max_red_percentage,
                                                       double min_green_percentage,
                                                       double max_green_percentage,
                                                       double min_blue_percentage,
                                                       double max_blue_percentage,
                                                       boolean [][] pixels_to_test) throws Exception {
        // Same check order as the absolute test: first low not above high, then 0 to 100.
        if(min_red_percentage>max_red_percentage) {
            throw new Exception("The low relative threshold "+
                                "for red detection "+
                                "must be lower than the high threshold.");
        }
        else if(min_green_percentage>max_green_percentage) {
            throw new Exception("The low relative threshold "+
                                "for green detection "+
                                "must be lower than the high threshold.");
        }
        else if(min_blue_percentage>max_blue_percentage) {
            throw new Exception("The low relative threshold "+
                                "for blue detection "+
                                "must be lower than the high threshold.");
        }
        else if((min_red_percentage<0)||(max_red_percentage>100)) {
            throw new Exception("Relative thresholds for detecting red pixels "+
                                "must be between 0% and 100%.\n"+
                                "Low and high thresholds are respectively at "+
                                min_red_percentage+" and "+
                                max_red_percentage+".");
        }
        else if((min_green_percentage<0)||(max_green_percentage>100)) {
            throw new Exception("Relative thresholds for detecting green pixels "+
                                "must be between 0% and 100%.\n"+
                                "Low and high thresholds are respectively at "+
                                min_green_percentage+" and "+
                                max_green_percentage+".");
        }
        else if((min_blue_percentage<0)||(max_blue_percentage>100)) {
            throw new Exception("Relative thresholds for detecting blue pixels "+
                                "must be between 0% and 100%.\n"+
                                "Low and high thresholds are respectively at "+
                                min_blue_percentage+" and "+
                                max_blue_percentage+".");
        }
        ColorModel cm = image.getColorModel();
        WritableRaster raster = image.getRaster();
        boolean [][] detection_map = new boolean[image_width][image_height];
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                detection_map[x][y] = false;
            }
        }
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                if(pixels_to_test[x][y]) {
                    int [] rgb = findPixelColourBrightnesses(x,y,cm,raster);
                    double red = rgb[0];
                    double green = rgb[1];
                    double blue = rgb[2];
                    // Each channel's share of the channel sum, so the three shares add up to 100.
                    // For example, (200, 50, 0) gives 80, 20 and 0. A black pixel divides zero by
                    // zero, giving NaN, which fails every comparison, so black never passes this
                    // test.
                    double red_percentage = 100 * red/(red+green+blue);
                    double green_percentage = 100 * green/(red+green+blue);
                    double blue_percentage = 100 * blue/(red+green+blue);
                    if(((red_percentage>=min_red_percentage)&&(red_percentage<=max_red_percentage))&&
                       ((green_percentage>=min_green_percentage)&&(green_percentage<=max_green_percentage))&&
                       ((blue_percentage>=min_blue_percentage)&&(blue_percentage<=max_blue_percentage))) {
                        detection_map[x][y] = true;
                    }
                }
            }
        }
        return detection_map;
    }

/**
 * findBrightnessPixels method. Tests pixels' position along axis drawn from
 * equal brightness between black and white to the black corner of the space.
 */
    private boolean[][] findBrightnessPixels(double min_brightness,
                                             double max_brightness,
                                             boolean [][] pixels_to_test) throws Exception {
        // Once low is known not to exceed high, checking low against 0 and high against 255 keeps
        // both in range.
        if(min_brightness>max_brightness) {
            throw new Exception("The low brightness threshold "+
                                "must be lower than the high threshold.");
        }
        else if((min_brightness<0)||(max_brightness>255)) {
            throw new Exception("Brightness thresholds must be between 0.0 and 255.0.\n"+
                                "Low and high thresholds are respectively at "+
                                min_brightness+" and "+max_brightness+".");
        }
        ColorModel cm = image.getColorModel();
        WritableRaster raster = image.getRaster();
        boolean [][] detection_map = new boolean[image_width][image_height];
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                detection_map[x][y] = false;
            }
        }
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                if(pixels_to_test[x][y]) {
                    int [] rgb = findPixelColourBrightnesses(x,y,cm,raster);
                    // Plain mean of the three channels. For example, (30, 60, 90) gives 60.0.
                    double pixel_brightness = (rgb[0]+rgb[1]+rgb[2])/3.0;
                    if((pixel_brightness>=min_brightness)&&
                       (pixel_brightness<=max_brightness)) {
                        detection_map[x][y] = true;
                    }
                }
            }
        }
        return detection_map;
    }

/**
 * findVerticalRunLengthMap method. Tests length of subsequences of 
 * contiguous lines of pixels running down given image. Selects the 
 * 'runs' of pixels whose lengths are at most the given threshold.
 */
    private boolean[][] findVerticalRunLengthMap(boolean [][] pixels_to_test, int vertical_run_length_threshold) throws Exception {
        // A threshold of 0 passes the check but selects nothing, since every run has a length of
        // at least 1.
        if(vertical_run_length_threshold<0) {
            throw new Exception("Vertical run length threshold "+
                                "is set to "+vertical_run_length_threshold+".\n"+
                                "Vertical run length threshold must be positive.");
        }
        boolean [][] detection_map = new boolean[image_width][image_height];
        for(int x=0;x<image_width;x++) {
            for(int y=0;y<image_height;y++) {
                detection_map[x][y] = false;
            }
        }
        // Each column is walked top to bottom. At the first selected pixel, z scans down, counting
        // selected pixels until it meets an unselected pixel or the bottom row, and the run is
        // then marked if it is short enough. For example, a column of true, true, false, true with
        // threshold 2 marks rows 0 and 1, then row 3 through the bottom-row case.
        for(int x=0;x<image_width;x++) {
            int count = 0;
            for(int y=0;y<image_height;y++) {
                if(pixels_to_test[x][y]) {
                    for(int z=y;z<image_height;z++) {
                        if(pixels_to_test[x][z]) {
                            count++;
                        }
                        if((pixels_to_test[x][z]==false)||(z==image_height-1)) {
                            // At most the threshold keeps short vertical runs, which is how a line
                            // only a few pixels tall is told apart from a tall shape.
                            if(count<=vertical_run_length_threshold) {
                                for(int w=y;w<z;w++) {
                                    detection_map[x][w] = true;
                                }
                                // When the run reaches the bottom row, z itself is part of the
                                // run, but the loop above stops before it, so it is marked here.
                                if((z==image_height-1)&&(pixels_to_test[x][z])) {
                                    detection_map[x][z] = true;
                                }
                            }
                            count = 0;
                            // Moves y to the end of the run; the loop's own increment then steps
                            // past it, so no run is counted twice.
                            y = z;
                            // Pushes z past its bound to end the inner scan once the run is
                            // handled.
                            z = (image_height+1);
                        }
                    }
                }
            }
        }
        return detection_map;
    }

/**
 * findHorizontalRunLengthMap method. Tests length of subsequences of 
 * contiguous lines of pixels running along given image. Selects the 
 * 'runs' of pixels whose lengths are at least the given threshold.
 */
    private boolean[][] findHorizontalRunLengthMap(boolean [][] pixels_to_test, int horizontal_run_length_threshold) throws Exception {
        if(horizontal_run_length_threshold<0) {
            throw new Exception("Horizontal run length threshold "+
                                "is set to "+horizontal_run_length_threshold+".\n"+
                                "Horizontal run length threshold must be positive.");
        }
        boolean [][] detection_map = new boolean[image_width][image_height];
        for(int x=0;x<image_width;x++) {
            for(int y=0;y<image_height;y++) {
                detection_map[x][y] = false;
            }
        }
        // Same run walk as the vertical filter, but along each row, and a run is kept when its
        // length is at least the threshold, so only long horizontal stretches pass.
        for(int y=0;y<image_height;y++) {
            int count = 0;
            for(int x=0;x<image_width;x++) {
                if(pixels_to_test[x][y]) {
                    for(int z=x;z<image_width;z++) {
                        if(pixels_to_test[z][y]) {
                            count++;
                        }
                        if((pixels_to_test[z][y]==false)||(z==image_width-1)) {
                            // A threshold of 0 keeps every run, so this filter then passes its
                            // input unchanged.
                            if(count>=horizontal_run_length_threshold) {
                                for(int w=x;w<z;w++) {
                                    detection_map[w][y] = true;
                                }
                                // Covers a run that reaches the right edge, whose last pixel the
                                // loop above does not mark.
                                if((z==image_width-1)&&(pixels_to_test[z][y])) {
                                    detection_map[z][y] = true;
                                }
                            }
                            count = 0;
                            // Jumps x to the run's end; the loop increment then moves past it.
                            x = z;
                            z = (image_width+1);
                        }
                    }
                }
            }
        }
        return detection_map;
    }

/**
 * meldSelectedPixels method. Replaces pixels that have passed threshold 
 * tests during line detection with the average colour of the unselected
 * pixels adjacent to them.
 */
    private void meldSelectedPixels(boolean [][] pixels_passing_selected_thresholds) {
        // Fills selected pixels from the edges of each selected region inward. The map passed in
        // is changed: each pixel is cleared once it is filled, so later pixels in the same sweep
        // count it as an unselected neighbour. Because y is the inner loop, a vertical band of
        // selected pixels can fill from top to bottom in one sweep, with colour carried down from
        // the row above.
        ColorModel cm = image.getColorModel();
        WritableRaster raster = image.getRaster();
        boolean a_pixel_was_left_unfilled = true;
        boolean a_pixel_was_filled = true;
        // Sweeps repeat until no selected pixel is left or a sweep fills nothing, so the loop
        // always ends.
        while(a_pixel_was_left_unfilled && a_pixel_was_filled) {
            a_pixel_was_left_unfilled = false;
            a_pixel_was_filled = false;
            for(int x=0;x<image_width;x++) {
                for(int y=0;y<image_height;y++) {
                    if(pixels_passing_selected_thresholds[x][y]) {
                        // A null slot stands for a neighbour that lies outside the image or is
                        // still selected; only the others are averaged.
                        Color [] surrounding_colours = new Color[8];
                        for(int i=0;i<surrounding_colours.length;i++) {
                            surrounding_colours[i] = null;
                        }
                        if((y!=0)&&(!pixels_passing_selected_thresholds[x][y-1])) {
                            surrounding_colours[0] = getColour(x,y-1,cm,raster);
                        }
                        if((y!=image_height-1)&&(!pixels_passing_selected_thresholds[x][y+1])) {
                            surrounding_colours[1] = getColour(x,y+1,cm,raster);
                        }
                        if((x!=0)&&(!pixels_passing_selected_thresholds[x-1][y])) {
                            surrounding_colours[2] = getColour(x-1,y,cm,raster);
                        }
                        if((x!=image_width-1)&&(!pixels_passing_selected_thresholds[x+1][y])) {
                            surrounding_colours[3] = getColour(x+1,y,cm,raster);
                        }
                        if((y!=0)&&(x!=0)&&(!pixels_passing_selected_thresholds[x-1][y-1])) {
                            surrounding_colours[4] = getColour(x-1,y-1,cm,raster);
                        }
                        if((y!=0)&&(x!=image_width-1)&&(!pixels_passing_selected_thresholds[x+1][y-1])) {
                            surrounding_colours[5] = getColour(x+1,y-1,cm,raster);
                        }
                        if((y!=image_height-1)&&(x!=0)&&(!pixels_passing_selected_thresholds[x-1][y+1])) {
                            surrounding_colours[6] = getColour(x-1,y+1,cm,raster);
                        }
                        if((y!=image_height-1)&&(x!=image_width-1)&&(!pixels_passing_selected_thresholds[x+1][y+1])) {
                            surrounding_colours[7] = getColour(x+1,y+1,cm,raster);
                        }
                        int pixel_neighbours = 0;
                        int [] average_colour = new int[3];
                        for(int i=0;i<average_colour.length;i++) {
                            average_colour[i] = 0;
                        }
                        for(int i=0;i<surrounding_colours.length;i++) {
                            if(surrounding_colours[i]!=null) {
                                pixel_neighbours++;
                                average_colour[0] += surrounding_colours[i].getRed();
                                average_colour[1] += surrounding_colours[i].getGreen();
                                average_colour[2] += surrounding_colours[i].getBlue();
                            }
                        }
                        // Integer division truncates. For example, red values 10 and 11 average to
                        // 10.
                        if(pixel_neighbours!=0) {
                            for(int i=0;i<average_colour.length;i++) {
                                average_colour[i] /= pixel_neighbours;
                            }
                            // Written back through the colour model into the raster, so later
                            // getColour calls in this sweep read the new colour.
                            raster.setDataElements(x,y,cm.getDataElements(new Color(average_colour[0],average_colour[1],average_colour[2]).getRGB(),null));
                            pixels_passing_selected_thresholds[x][y] = false;
                            a_pixel_was_filled = true;
                        }
                        else {
                            // This pixel has no unselected pixel among its eight neighbours yet.
                            // It is left selected and another full sweep is run, by which time the
                            // pixels around it may have been filled. If a sweep fills nothing, every
                            // pixel is selected and none has a colour to take, so the image is left.
                            a_pixel_was_left_unfilled = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns red, green and blue as 0 to 255 values, in that order, for the threshold tests.
     */
    private int[] findPixelColourBrightnesses(int x, int y, ColorModel cm, WritableRaster raster) {
        Color pixelColour = getColour(x,y,cm,raster);
        int [] rgb = new int[3];
        rgb[0] = pixelColour.getRed();
        rgb[1] = pixelColour.getGreen();
        rgb[2] = pixelColour.getBlue();
        return rgb;
    }

    private Color getColour(int x, int y, ColorModel cm, WritableRaster raster) {
        // Reads the raw pixel elements and converts them to packed ARGB through the image's colour
        // model, so the caller need not know the raster layout.
        return new Color(cm.getRGB(raster.getDataElements(x,y,null)),true);
    }

/**
 * colourPixels method. Renders the pixels that we have selected as hot 
 * shades.
 */
    private void colourPixels(boolean [][] detection_map, Color desired_colour) {
        WritableRaster raster = image.getRaster();
        ColorModel cm = image.getColorModel();
        // The colour is converted to raster elements once and reused for every selected pixel.
        Object desired_colour_elements = cm.getDataElements(desired_colour.getRGB(),null);
        for(int y=0;y<image_height;y++) {
            for(int x=0;x<image_width;x++) {
                // Overwrites the image's own pixels; the original colours there are not kept.
                if(detection_map[x][y]) {
                    raster.setDataElements(x,y,desired_colour_elements);
                }
            }
        }
    }

} //end class
