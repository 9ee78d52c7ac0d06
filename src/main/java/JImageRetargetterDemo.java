/*
 * Builds a Swing window that resizes a picture by seam carving. A loaded picture is pre-processed
 * on a worker thread into edge, hint and energy maps. A second worker thread then numbers the
 * seams into a plot image, and the slider or spinner removes or doubles the lowest-numbered seams
 * to change the width or the height. Every control is found again by the name it gets in
 * StandAlone, and actionPerformed and stateChanged dispatch on those names. The image fields are
 * shared state: preProcess fills imageEdge, imageHints and imageEnergy and then calls
 * computeSeams, which fills imagePlot, resize_limit and resize_scale, and the retarget methods
 * read imageSource and imagePlot to build imageOutput.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import com.jhlabs.image.SmartBlurFilter;

public class JImageRetargetterDemo
implements ActionListener, ChangeListener, HyperlinkListener {
    /**
     * Builds and shows the window. All further work runs from listener callbacks and from the
     * worker threads they start.
     */
    public static void main (String args[])
    {
        new JImageRetargetterDemo().StandAlone();
    }

    /**
     * Window whose content pane is searched by component name throughout. It is set once in
     * StandAlone, so no handler may run before that.
     */
    private JFrame frame = null;
    /**
     * Chooser created on first use and shared by load and save. Its filter and accessory are
     * replaced before each dialog, because the two dialogs need different ones.
     */
    private JFileChooser fc = null;
    /**
     * Picture as loaded, always redrawn to TYPE_INT_RGB. Every derived map and every output is
     * computed from it. Null means nothing is loaded, and many handlers test for that first.
     */
    private BufferedImage imageSource = null;
    /**
     * Edge map from pre-processing at analysis size. computeSeams also uses its size for the blank
     * seam plot it creates.
     */
    private BufferedImage imageEdge = null;
    /**
     * Energy map built from the edge map. computeSeams runs preProcess instead of analysing when
     * this is null.
     */
    private BufferedImage imageEnergy = null;
    /**
     * Seam plot: each pixel holds, packed into its three colour bytes, the number of the seam
     * through it, with 0 for no seam. Pre-processing briefly reuses it as a colour copy of the
     * source for protection sampling.
     */
    private BufferedImage imagePlot = null;
    /**
     * Picture currently shown and saved: a resized copy of the source, a plain copy, or the
     * diagnostic overlay left by analysis.
     */
    private BufferedImage imageOutput = null;
    /**
     * Protection map, white where a pixel matched a protection rule or a manual hint. It is added
     * to the edge map before the energy pass.
     */
    private BufferedImage imageHints = null;
    /**
     * Gray copy of the drawn hint layer, taken when pre-processing or hinted-seam removal starts.
     */
    private BufferedImage imageHintSrc = null;
    /**
     * User preference root that holds the first-run time and the save and export count used by
     * demo.
     */
    private java.util.prefs.Preferences pref = null;

    /**
     * Kept so that a new pre-processing run can stop the previous one before it starts writing the
     * shared image fields.
     */
    private java.lang.Thread thread_PreProcess = null;
    /**
     * Kept so that a new seam analysis can stop the one still running.
     */
    private java.lang.Thread thread_ComputeSeams = null;

    /**
     * Largest seam count the slider and spinner may use. The value 99999 means no limit and is
     * shown as "Limit: -".
     */
    private int maxSeam = 99999;
    /**
     * Number of seams from the last analysis, lowered by one for each seam destroyed. It bounds
     * the spinner and sets how far the slider ends reach.
     */
    private int resize_limit = 0;
    /**
     * Source pixels per analysis pixel along the resize axis, so each seam changes the output by
     * this many pixels. A 2000-pixel-wide source analysed at 500 gives 4.
     */
    private int resize_scale = 1;
    /**
     * Chooses the axis that analysis and resizing work on. Changing it re-runs pre-processing.
     */
    private int activity = 0; // 0=x 1=y

    private int seamComputationMethod = 0; // 0=turbo; 1=accurate;

    /**
     * When "Limit Data Dimensions" is ticked, pre-processing halves both sides until neither side
     * exceeds this. Images already within it get that box unticked and disabled on load.
     */
    private int preProcessRescaleLimit = 768;

    /**
     * Copy of the "Highlight Dropped Seam" check. The reduce methods read it to invert the pixel
     * that follows the highest dropped seam.
     */
    private boolean seamHilite = false;

    /**
     * Values for activity and seamComputationMethod.
     */
    private static final int ACTIVITY_CHANGEX		= 0;
    private static final int ACTIVITY_CHANGEY		= 1;
    private static final int SEAMCOMPUTATION_FAST   = 0;
    private static final int SEAMCOMPUTATION_ACCURATE   = 1;

    /**
     * Builds the menu bar, help pane, image view, progress bar, slider row and five option panels,
     * shows the frame, and runs the usage check. Each control gets the name the listeners dispatch
     * on. A new control therefore needs a unique name and a branch in actionPerformed or
     * stateChanged.
     */
    public void StandAlone()
    {
        // Each group allows one selection: width or height, preview size, or view.
        ButtonGroup grpContext = new ButtonGroup();
        ButtonGroup grpScale = new ButtonGroup();
        ButtonGroup grpImages = new ButtonGroup();
        javax.swing.JMenuItem seamhilite = null;
        // Window decoration must be requested before the frame is created. setupLAF must run
        // before any component is built, or the components would not use the skin.
        JFrame.setDefaultLookAndFeelDecorated(true);
        setupLAF();

        frame = new JFrame("Examplar's Image Retargetter");
        // Icons and help pages are class-path resources loaded through the class loader.
        frame.setIconImage(new ImageIcon (this.getClass().getClassLoader().getResource("icons/program.gif")).getImage());
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        frame.setContentPane(panel);

        // Panel titles use the panel font in bold at one and a half times its size, so 12 point
        // becomes 18.
        java.awt.Font largeFont = new java.awt.Font(
                panel.getFont().getName(),
                java.awt.Font.BOLD,
                (int)(panel.getFont().getSize()*1.5f)
        );

        JEditorPane jep = new JEditorPane();
        // The pane is read-only before its page loads: making it so later rebuilds its views while
        // the page is still loading on its own thread.
        jep.setEditable(false);
        try
        {
            // A page that fails to load with an IOException is ignored, and the pane stays empty.
            jep.setPage(this.getClass().getClassLoader().getResource("help/welcome.html"));
        } catch (IOException e) { }
        jep.setName("help");
        jep.setBorder(null);
        // The help pane is held at 240 by 240 on the east side, and its scroll pane shows longer
        // pages.
        jep.setPreferredSize(new Dimension(240,240));
        jep.setMaximumSize(jep.getPreferredSize());
        jep.setMinimumSize(jep.getPreferredSize());
        jep.setSize(jep.getPreferredSize());
        // Links in the help pages go to hyperlinkUpdate.
        jep.addHyperlinkListener(this);
        panel.add(new JScrollPane(jep), BorderLayout.EAST);

        JPanel subpanel = new JPanel();
        panel.add(subpanel, BorderLayout.CENTER);

        // The image view starts empty. Loading and the view menu give it a picture, and it also
        // carries the drawable hint layer used by the hint features.
        ImageComponent imagecomponent = new ImageComponent(null);
        imagecomponent.setName("imagecomponent");

        JScrollPane scrollimage = new JScrollPane(imagecomponent);
        scrollimage.setBackground(Color.black);
        scrollimage.setName("scrollimage");


        JMenuBar jmb = new JMenuBar();

        JMenu menu_file = new JMenu(" File ");
        jmb.add(menu_file);

        JMenuItem b_load = new JMenuItem("Load Image", new ImageIcon (this.getClass().getClassLoader().getResource("icons/open.gif")));
        b_load.setName("b_load");
        // Menu shortcuts are Ctrl+O to load, Ctrl+S to save, Ctrl+E to export and Alt+F4 to exit.
        b_load.setAccelerator(KeyStroke.getKeyStroke("control O"));
        b_load.addActionListener(this);
        menu_file.add(b_load);

        JMenuItem b_save = new JMenuItem("Save Image", new ImageIcon (this.getClass().getClassLoader().getResource("icons/save.gif")));
        b_save.setName("b_save");
        b_save.setAccelerator(KeyStroke.getKeyStroke("control S"));
        b_save.addActionListener(this);
        menu_file.add(b_save);

        JMenuItem b_export = new JMenuItem("Export for the Web", new ImageIcon (this.getClass().getClassLoader().getResource("icons/export.gif")));
        b_export.setName("b_export");
        b_export.setAccelerator(KeyStroke.getKeyStroke("control E"));
        b_export.addActionListener(this);
        menu_file.add(b_export);

        JMenuItem b_exit = new JMenuItem("Exit");
        b_exit.setName("b_exit");
        b_exit.setAccelerator(KeyStroke.getKeyStroke("alt F4"));
        b_exit.addActionListener(this);
        menu_file.add(b_exit);

        JMenu menu_view = new JMenu(" View ");
        jmb.add(menu_view);

        // The trailing spaces in the submenu titles make the menu wider.
        JMenu menu_view_size = new JMenu("Size                ");
        menu_view_size.setIcon(new ImageIcon (this.getClass().getClassLoader().getResource("icons/zoom.gif")));
        menu_view.add(menu_view_size);

        // The four size items set ImageComponent modes 0 to 3 in menu order, in actionPerformed.
        // "Make it fit" starts selected.
        JMenuItem menu_preview_original = new JRadioButtonMenuItem("1:1 Original");
        menu_preview_original.setName("radio_preview_original");
        menu_preview_original.setAccelerator(KeyStroke.getKeyStroke("ctrl 1"));
        menu_preview_original.addActionListener(this);
        grpScale.add(menu_preview_original);
        menu_view_size.add(menu_preview_original);

        JMenuItem menu_preview_fit = new JRadioButtonMenuItem("Make it fit", true);
        menu_preview_fit.setName("radio_preview_fit");
        menu_preview_fit.setAccelerator(KeyStroke.getKeyStroke("ctrl 2"));
        menu_preview_fit.addActionListener(this);
        grpScale.add(menu_preview_fit);
        menu_view_size.add(menu_preview_fit);

        JMenuItem menu_preview_double = new JRadioButtonMenuItem("Double Size");
        menu_preview_double.setName("radio_preview_double");
        menu_preview_double.setAccelerator(KeyStroke.getKeyStroke("ctrl 3"));
        menu_preview_double.addActionListener(this);
        grpScale.add(menu_preview_double);
        menu_view_size.add(menu_preview_double);

        JMenuItem menu_preview_half = new JRadioButtonMenuItem("Half Size");
        menu_preview_half.setName("radio_preview_half");
        menu_preview_half.setAccelerator(KeyStroke.getKeyStroke("ctrl 4"));
        menu_preview_half.addActionListener(this);
        grpScale.add(menu_preview_half);
        menu_view_size.add(menu_preview_half);

        JMenu menu_view_mode = new JMenu("Mode                ");
        menu_view_mode.setIcon(new ImageIcon (this.getClass().getClassLoader().getResource("icons/mode.gif")));
        menu_view.add(menu_view_mode);

        // The view items switch the display between the source and the diagnostic maps.
        // setViewRadioStates enables each one only while its image exists.
        JMenuItem radio_image_original = new JRadioButtonMenuItem("Main Image", true);
        radio_image_original.setName("radio_image_original");
        radio_image_original.addActionListener(this);
        radio_image_original.setAccelerator(KeyStroke.getKeyStroke("alt 1"));
        grpImages.add(radio_image_original);
        menu_view_mode.add(radio_image_original);

        JMenuItem radio_image_edge = new JRadioButtonMenuItem("Edge Diags", false);
        radio_image_edge.setName("radio_image_edge");
        radio_image_edge.setAccelerator(KeyStroke.getKeyStroke("alt 2"));
        radio_image_edge.addActionListener(this);
        grpImages.add(radio_image_edge);
        menu_view_mode.add(radio_image_edge);

        JMenuItem radio_image_energy = new JRadioButtonMenuItem("Energy Diags", false);
        radio_image_energy.setName("radio_image_energy");
        radio_image_energy.setAccelerator(KeyStroke.getKeyStroke("alt 3"));
        radio_image_energy.addActionListener(this);
        grpImages.add(radio_image_energy);
        menu_view_mode.add(radio_image_energy);

        JMenuItem radio_image_seams = new JRadioButtonMenuItem("Seam Diags", false);
        radio_image_seams.setName("radio_image_seams");
        radio_image_seams.setAccelerator(KeyStroke.getKeyStroke("alt 4"));
        radio_image_seams.addActionListener(this);
        grpImages.add(radio_image_seams);
        menu_view_mode.add(radio_image_seams);

        JMenuItem radio_image_hints = new JRadioButtonMenuItem("Protection Diags", false);
        radio_image_hints.setName("radio_image_hints");
        radio_image_hints.setAccelerator(KeyStroke.getKeyStroke("alt 5"));
        radio_image_hints.addActionListener(this);
        grpImages.add(radio_image_hints);
        menu_view_mode.add(radio_image_hints);

        // Check item outside the radio group. actionPerformed copies its state into seamHilite and
        // shows the source again.
        seamhilite = new JCheckBoxMenuItem("Highlight Dropped Seam", false);
        seamhilite.setName("check_seam_hilite");
        seamhilite.setAccelerator(KeyStroke.getKeyStroke("alt 6"));
        seamhilite.addActionListener(this);
        menu_view_mode.add(seamhilite);

        JMenu menu_help = new JMenu(" Help ");
        jmb.add(menu_help);

        JMenuItem b_help = new JMenuItem("Help Index", new ImageIcon (this.getClass().getClassLoader().getResource("icons/help.gif")));
        b_help.setName("b_help");
        b_help.setAccelerator(KeyStroke.getKeyStroke("alt F1"));
        b_help.addActionListener(this);
        menu_help.add(b_help);

        JMenuItem b_about = new JMenuItem("About");
        b_about.setName("b_about");
        b_about.addActionListener(this);
        menu_help.add(b_about);

        panel.add(jmb, BorderLayout.NORTH);
        subpanel.add(scrollimage);

        // Progress bar shared by the worker threads, which set its text, maximum and value as they
        // go.
        JProgressBar progress = new JProgressBar();
        progress.setStringPainted(true);
        progress.setString("Ready");
        progress.setName("progress");
        subpanel.add(progress);

        JPanel slidegroup_p = new JPanel();
        slidegroup_p.setName("p_slidegroup");
        slidegroup_p.setLayout(new BoxLayout(slidegroup_p, BoxLayout.X_AXIS));
        slidegroup_p.setBorder(new javax.swing.border.EmptyBorder(4,4,4,4));
        subpanel.add(slidegroup_p);

        // Slider from 0 to 2000 where 1000 means the unchanged size. Lower positions remove seams
        // and higher ones add them, scaled so each end reaches resize_limit seams. It stays
        // disabled until seam analysis finishes.
        JSlider slide_master = new JSlider(JSlider.HORIZONTAL, 0, 2000, 1000);
        slide_master.setName("slide_master");
        slide_master.setMajorTickSpacing(500);
        slide_master.setMinorTickSpacing(250);
        slide_master.setPaintTicks(true);
        slide_master.setEnabled(false);
        slide_master.addChangeListener(this);
        slidegroup_p.add(slide_master);

        // Reset rebuilds the output from the source and centres the slider and the spinner.
        JButton b_slide_original = new JButton("Reset");
        b_slide_original.setName("b_slide_original");
        b_slide_original.setMnemonic(KeyEvent.VK_R);
        b_slide_original.addActionListener(this);
        slidegroup_p.add(b_slide_original);

        JPanel optiongroup_p = new JPanel();
        optiongroup_p.setName("p_options");

        JPanel colorgroup_p = new JPanel();
        colorgroup_p.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), new javax.swing.border.EmptyBorder(4,4,4,4)));
        colorgroup_p.setLayout(new SpringLayout());
        optiongroup_p.add(colorgroup_p);

        // A blank label fills the first cell, so the title sits in the right column of the
        // two-column grid.
        colorgroup_p.add(new JLabel(" "));
        JLabel label_colorgroup = new JLabel(" Pre-Process");
        label_colorgroup.setFont(largeFont);
        colorgroup_p.add(label_colorgroup);

        JLabel lbl1 = new JLabel("Step 1");
        colorgroup_p.add(lbl1);
        java.util.Vector vc = new java.util.Vector();
        vc.addElement("RGB");
        vc.addElement("HSL");
        vc.addElement("Hue");
        vc.addElement("Saturation");
        vc.addElement("Lightness");
        vc.addElement("Reduced RGB");
        vc.addElement("Minimum RGB");
        // preProcess matches colour modes by their displayed text, so renaming an entry means
        // renaming it there too.
        JComboBox combo_color_colormode = new JComboBox(vc);
        combo_color_colormode.setToolTipText("Color processing mode");
        combo_color_colormode.setName("combo_pre_colormode");
        combo_color_colormode.setSelectedIndex(0);
        combo_color_colormode.addActionListener(this);
        combo_color_colormode.setMaximumSize(combo_color_colormode.getPreferredSize());
        colorgroup_p.add(combo_color_colormode);

        JLabel lbl2 = new JLabel("Step 2");
        colorgroup_p.add(lbl2);
        JCheckBox cbox_color_texturereduction = new JCheckBox("Edge-Preserving Smooth");
        cbox_color_texturereduction.setName("check_pre_texturereduction");
        cbox_color_texturereduction.addActionListener(this);
        colorgroup_p.add(cbox_color_texturereduction);

        JLabel lbl3 = new JLabel("Step 3");
        colorgroup_p.add(lbl3);
        JCheckBox cbox_pre_edgeenhancer = new JCheckBox("Edge Enhancer");
        cbox_pre_edgeenhancer.setName("check_pre_edgeenhancer");
        cbox_pre_edgeenhancer.addActionListener(this);
        colorgroup_p.add(cbox_pre_edgeenhancer);

        JLabel lbl4 = new JLabel("Step 4");
        colorgroup_p.add(lbl4);
        java.util.Vector vc2 = new java.util.Vector();
        vc2.addElement("Directional");
        vc2.addElement("Large Directional");
        vc2.addElement("Omni-Directional");
        vc2.addElement("Large Omni-Directional");
        vc2.addElement("Laplacian-of-Gaussian");
        vc2.addElement("Segmentation + Gaussian");
        JComboBox combo_pre_detectionmode = new JComboBox(vc2);
        combo_pre_detectionmode.setToolTipText("Edge-detection mode");
        combo_pre_detectionmode.setName("combo_pre_detectionmode");
        // Index 5 preselects "Segmentation + Gaussian". preProcess and objectRemoval match these
        // entries by text as well.
        combo_pre_detectionmode.setSelectedIndex(5);
        combo_pre_detectionmode.addActionListener(this);
        combo_pre_detectionmode.setMaximumSize(combo_pre_detectionmode.getPreferredSize());
        colorgroup_p.add(combo_pre_detectionmode);

        JLabel lbl5 = new JLabel("Step 5");
        colorgroup_p.add(lbl5);
        JCheckBox cbox_pre_postblur = new JCheckBox("Post-Blur", false);
        cbox_pre_postblur.setMnemonic(KeyEvent.VK_P);
        cbox_pre_postblur.setName("check_pre_postblur");
        cbox_pre_postblur.addActionListener(this);
        colorgroup_p.add(cbox_pre_postblur);

        // Six rows of two: the blank and title cells, then a label and a control for each of the
        // five steps. The row and column counts must match the components added.
        SpringUtilities.makeCompactGrid(colorgroup_p,
            6, 2,
            4, 2, //initX, initY
            4, 2); //xPad, yPad

        JPanel protectiongroup_p = new JPanel();
        protectiongroup_p.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), new javax.swing.border.EmptyBorder(4,4,4,4)));
        protectiongroup_p.setLayout(new SpringLayout());
        optiongroup_p.add(protectiongroup_p);

        JLabel label_protectiongroup = new JLabel(" Protection");
        label_protectiongroup.setFont(largeFont);
        protectiongroup_p.add(label_protectiongroup);

        // Protection of manual hints starts disabled and is enabled once hints have been drawn.
        JCheckBox cbox_hints_protect = new JCheckBox("Protect Manual Hints", false);
        cbox_hints_protect.setEnabled(false);
        cbox_hints_protect.setName("check_hints_protect");
        cbox_hints_protect.addActionListener(this);
        protectiongroup_p.add(cbox_hints_protect);

        JCheckBox cbox_hints_skintones = new JCheckBox("Protect Skin Tones", false);
        cbox_hints_skintones.setName("check_hints_skintones");
        cbox_hints_skintones.addActionListener(this);
        protectiongroup_p.add(cbox_hints_skintones);

        JCheckBox cbox_hints_dark = new JCheckBox("Protect Dark Areas", false);
        cbox_hints_dark.setName("check_hints_dark");
        cbox_hints_dark.addActionListener(this);
        protectiongroup_p.add(cbox_hints_dark);

        JCheckBox cbox_hints_light = new JCheckBox("Protect Light Areas", false);
        cbox_hints_light.setName("check_hints_light");
        cbox_hints_light.addActionListener(this);
        protectiongroup_p.add(cbox_hints_light);

        JCheckBox cbox_hints_horizon = new JCheckBox("Horizon Compensation", false);
        cbox_hints_horizon.setMnemonic(KeyEvent.VK_Z);
        cbox_hints_horizon.setName("check_hints_horizon");
        cbox_hints_horizon.addActionListener(this);
        protectiongroup_p.add(cbox_hints_horizon);

        // Six rows of one: the title and the five protection boxes.
        SpringUtilities.makeCompactGrid(protectiongroup_p,
            6, 1,
            4, 2, //initX, initY
            4, 2); //xPad, yPad

        JPanel analysisgroup_p = new JPanel();
        analysisgroup_p.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), new javax.swing.border.EmptyBorder(4,4,4,4)));
        analysisgroup_p.setLayout(new SpringLayout());
        optiongroup_p.add(analysisgroup_p);

        JLabel label_analysisgroup = new JLabel(" Analysis");
        label_analysisgroup.setFont(largeFont);
        analysisgroup_p.add(label_analysisgroup);

        // Turbo starts ticked, which matches the initial seamComputationMethod of 0.
        JCheckBox cbox_method_turbo = new JCheckBox("Turbo Seam Analysis", true);
        cbox_method_turbo.setMnemonic(KeyEvent.VK_T);
        cbox_method_turbo.setName("check_method_turbo");
        cbox_method_turbo.addActionListener(this);
        analysisgroup_p.add(cbox_method_turbo);

        // Starts ticked, but each load sets it again from the picture's size.
        JCheckBox cbox_pre_datalimit = new JCheckBox("Limit Data Dimensions", true);
        cbox_pre_datalimit.setMnemonic(KeyEvent.VK_L);
        cbox_pre_datalimit.setName("check_pre_datalimit");
        cbox_pre_datalimit.addActionListener(this);
        analysisgroup_p.add(cbox_pre_datalimit);

        JCheckBox cbox_hints_draw = new JCheckBox("Show/Draw Hints", false);
        cbox_hints_draw.setMnemonic(KeyEvent.VK_H);
        cbox_hints_draw.setName("check_hints_draw");
        cbox_hints_draw.addActionListener(this);
        analysisgroup_p.add(cbox_hints_draw);

        // Update Analysis starts disabled. Drawing hints or ticking the protect box enables it.
        JButton b_analyse = new JButton("Update Analysis");
        b_analyse.setMnemonic(KeyEvent.VK_U);
        b_analyse.setEnabled(false);
        b_analyse.setName("b_analyse");
        b_analyse.addActionListener(this);
        analysisgroup_p.add(b_analyse);

        JButton b_hintseams = new JButton("Destroy Hinted Seams");
        b_hintseams.setEnabled(true);
        b_hintseams.setName("b_hintseams");
        b_hintseams.addActionListener(this);
        analysisgroup_p.add(b_hintseams);
        // The title, three check boxes and two buttons make the six rows.
        SpringUtilities.makeCompactGrid(analysisgroup_p,
            6, 1,
            4, 2, //initX, initY
            4, 2); //xPad, yPad

        JPanel actiongroup_p = new JPanel();
        actiongroup_p.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), new javax.swing.border.EmptyBorder(4,4,4,4)));
        actiongroup_p.setLayout(new SpringLayout());
        optiongroup_p.add(actiongroup_p);

        JLabel label_actiongroup = new JLabel(" Action");
        label_actiongroup.setFont(largeFont);
        actiongroup_p.add(label_actiongroup);

        JRadioButton radio_mode_changex = new JRadioButton("Change Width", true);
        radio_mode_changex.setName("radio_mode_changex");
        radio_mode_changex.addActionListener(this);
        grpContext.add(radio_mode_changex);
        actiongroup_p.add(radio_mode_changex);

        JRadioButton radio_mode_changey = new JRadioButton("Change Height");
        radio_mode_changey.setName("radio_mode_changey");
        radio_mode_changey.addActionListener(this);
        grpContext.add(radio_mode_changey);
        actiongroup_p.add(radio_mode_changey);

        // Three blank labels pad this panel to the six rows the other panels use.
        actiongroup_p.add(new JLabel(" "));
        actiongroup_p.add(new JLabel(" "));
        actiongroup_p.add(new JLabel(" "));

        SpringUtilities.makeCompactGrid(actiongroup_p,
            6, 1,
            4, 2, //initX, initY
            4, 2); //xPad, yPad

        JPanel limitgroup_p = new JPanel();
        limitgroup_p.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED), new javax.swing.border.EmptyBorder(4,4,4,4)));
        limitgroup_p.setLayout(new SpringLayout());
        optiongroup_p.add(limitgroup_p);

        JLabel label_limitgroup = new JLabel(" Limits");
        label_limitgroup.setFont(largeFont);
        limitgroup_p.add(label_limitgroup);

        JLabel label_seam_limit_current = new JLabel("Current Seam:");
        limitgroup_p.add(label_seam_limit_current);

        // Signed seam count: negative removes seams and positive adds them. stateChanged clamps
        // the value and moves the slider to match.
        JSpinner spin_seam_current = new JSpinner();
        spin_seam_current.setName("spin_seam_current");
        spin_seam_current.setOpaque(true);
        spin_seam_current.setMaximumSize(spin_seam_current.getMinimumSize());
        spin_seam_current.setPreferredSize(spin_seam_current.getMinimumSize());
        spin_seam_current.setSize(spin_seam_current.getMinimumSize());
        spin_seam_current.addChangeListener(this);
        limitgroup_p.add(spin_seam_current);

        JButton b_destroyseam = new JButton("  Destroy Seam  ");
        b_destroyseam.setName("b_destroyseam");
        b_destroyseam.setMnemonic(KeyEvent.VK_D);
        b_destroyseam.addActionListener(this);
        b_destroyseam.setMaximumSize(b_destroyseam.getMinimumSize());
        b_destroyseam.setPreferredSize(b_destroyseam.getMinimumSize());
        b_destroyseam.setSize(b_destroyseam.getMinimumSize());
        limitgroup_p.add(b_destroyseam);

        // Text field drawn without background or border, so it reads as a label. "Limit: -" means
        // maxSeam holds its no-limit value.
        JTextField label_seam_limit = new JTextField("Limit: -");
        label_seam_limit.setName("label_seam_limit");
        label_seam_limit.setOpaque(false);
        label_seam_limit.setBorder(new javax.swing.border.EmptyBorder(4,0,4,0));
        label_seam_limit.setMaximumSize(label_seam_limit.getMinimumSize());
        label_seam_limit.setPreferredSize(label_seam_limit.getMinimumSize());
        label_seam_limit.setSize(label_seam_limit.getMinimumSize());
        limitgroup_p.add(label_seam_limit);

        JButton b_setlimit = new JButton("  Set Limit  ");
        b_setlimit.setName("b_setlimit");
        b_setlimit.setMnemonic(KeyEvent.VK_S);
        b_setlimit.addActionListener(this);
        b_setlimit.setMaximumSize(b_setlimit.getMinimumSize());
        b_setlimit.setPreferredSize(b_setlimit.getMinimumSize());
        b_setlimit.setSize(b_setlimit.getMinimumSize());
        limitgroup_p.add(b_setlimit);

        JButton b_clearlimit = new JButton("  Clear Limit  ");
        b_clearlimit.setName("b_clearlimit");
        b_clearlimit.setMnemonic(KeyEvent.VK_C);
        b_clearlimit.addActionListener(this);
        b_clearlimit.setMaximumSize(b_clearlimit.getMinimumSize());
        b_clearlimit.setPreferredSize(b_clearlimit.getMinimumSize());
        b_clearlimit.setSize(b_clearlimit.getMinimumSize());
        limitgroup_p.add(b_clearlimit);

        // Seven rows: title, spinner label, spinner, destroy button, limit text, and the two limit
        // buttons.
        SpringUtilities.makeCompactGrid(limitgroup_p,
            7, 1,
            4, 2, //initX, initY
            4, 2); //xPad, yPad

        // The five option panels sit side by side in one row.
        optiongroup_p.setLayout(new SpringLayout());
        SpringUtilities.makeCompactGrid(optiongroup_p,
            1, 5,
            12, 4, //initX, initY
            12, 4); //xPad, yPad

        subpanel.add(optiongroup_p);
        // The content column stacks the image, the progress bar, the slider row and the options.
        // The grid is built after all four are added, because it lays out the components already
        // present.
        subpanel.setLayout(new SpringLayout());
        SpringUtilities.makeCompactGrid(subpanel,
            4, 1,
            0, 0, //initX, initY
            0, 0); //xPad, yPad


        // With no picture yet, every view item is disabled here.
        setViewRadioStates();

        frame.pack();
        frame.setVisible(true);

        // An increment of 0 only tests the stored time and count, so starting the program is not
        // counted.
        demo(0); // handle expiration
    }

    public void hyperlinkUpdate (HyperlinkEvent evt)
    {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            JEditorPane pane = (JEditorPane) evt.getSource();
            if (evt instanceof HTMLFrameHyperlinkEvent)
            {
                HTMLFrameHyperlinkEvent  htmlEvent = (HTMLFrameHyperlinkEvent)evt;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(htmlEvent);
            } else
            {
                String href = evt.getURL().toExternalForm();
                if (href.startsWith("http://"))
                {
                    try
                    {
                        // A failure to start the handler is ignored.
                        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + href);
                    } catch (IOException ex) {}
                } else
                {
                    try
                    {
                        setHelpDoc(evt.getURL());
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Dispatches every button, menu item, check box, radio button and combo box by the name set in
     * StandAlone, so each source must have a name. Most option changes re-run preProcess, which
     * restarts seam analysis when it ends. The slider stays disabled until the new seams exist.
     */
    public void actionPerformed (ActionEvent evt)
    {
        Component c = (Component) evt.getSource();
        String name = c.getName();
        if (name.equals("b_exit"))
        {
            System.exit(0);
        } else if (name.equals("b_load"))
        {
            // Slider and spinner return to the middle before a new picture replaces the old one.
            resetSlider();
            if (this.fc == null) this.fc = newFileChooser();
            this.fc.setFileFilter(new ImageFileFilter());
            // Save swaps the filter and removes the accessory, so the open dialog sets both again
            // every time.
            this.fc.setAccessory(new JFCImageAccessory(this.fc));

            if (this.fc.showOpenDialog(SwingStatic.getContentPane(c)) == JFileChooser.APPROVE_OPTION)
            {
                ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_protect")).setSelected(false);
                ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_protect")).setEnabled(false);
                ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_draw")).setSelected(false);
                // A new picture starts with hints off and Update Analysis disabled. All derived
                // maps are dropped so the view menu cannot show maps of the previous picture.
                SwingStatic.getComponentByName(frame, "b_analyse").setEnabled(false);

                imageEdge = null;
                imageEnergy = null;
                imagePlot = null;
                imageHints = null;
                imageHintSrc = null;

                ImageComponent c1 = (ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent");
                // A drawn hint layer belongs to the previous picture and is removed.
                c1.removeAlpha();

                try
                {
                    BufferedImage loadImage = javax.imageio.ImageIO.read(this.fc.getSelectedFile());
                    // No reader for the file gives null, which is reported like a read error.
                    if (loadImage == null) throw new IOException();
                    // Other image types are redrawn into a TYPE_INT_RGB copy with exactly three
                    // bands. The raster loops read pixels into three-element arrays and treat
                    // three bands as one packed seam number.
                    if (loadImage.getType() != BufferedImage.TYPE_INT_RGB)
                    {
                        BufferedImage newImage = new BufferedImage(loadImage.getWidth(), loadImage.getHeight(), BufferedImage.TYPE_INT_RGB);
                        java.awt.Graphics2D g = newImage.createGraphics();
                        g.drawImage(loadImage,0,0,null);
                        g.dispose();
                        loadImage = newImage;
                        newImage = null;
                        g = null;
                    }
                    this.imageSource = loadImage;

                    if (this.imageHints != null)
                    {
                        if (
                            this.imageHints.getWidth() != this.imageSource.getWidth() ||
                            this.imageHints.getHeight() != this.imageSource.getHeight()
                        )
                        {
                            this.imageHints = null;
                        }
                    }

                    ((JRadioButtonMenuItem)SwingStatic.getComponentByName(SwingStatic.getContentPane(frame),"radio_image_original")).setSelected(true);
                    // Shows the new picture as loaded, without diagnostics or horizon marker,
                    // until analysis replaces it with the overlay.
                    c1.setImage(loadImage);
                    c1.setShowHorizon(false);

                    // A picture within preProcessRescaleLimit on both sides would never be halved,
                    // so the box is unticked and disabled. A larger one gets it ticked and
                    // enabled. With the limit of 768, a 1024 by 600 picture gets it ticked and 640
                    // by 480 does not.
                    if (
                        (this.imageSource.getWidth() <= preProcessRescaleLimit) &&
                        (this.imageSource.getHeight() <= preProcessRescaleLimit)
                    )
                    {
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).setEnabled(false);
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).setSelected(false);
                    } else
                    {
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).setEnabled(true);
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).setSelected(true);
                    }

                    // The analysis starts after the data-limit option is set for this image.
                    preProcess();
                    // The slider stays disabled until the new seam analysis finishes and enables
                    // it.
                    enableAnalysis();
                    disableSlider();

                    setHelpText("Loaded image:<br><b>"+this.fc.getSelectedFile().getName()+"</b>");
                } catch (IOException e)
                {
                    JOptionPane.showMessageDialog(SwingStatic.getContentPane(c), "Could not load the Image");
                }
            }
        } else if (name.equals("b_save"))
        {
            // Saving writes imageOutput, which exists only after analysis or a reset. Without it
            // the user is asked to load a picture.
            if (imageOutput == null)
            {
                error("Load an image first!");
                return;
            }
            if (this.fc == null) this.fc = newFileChooser();
            // The output is always written as PNG, whatever extension the chosen file name has.
            this.fc.setFileFilter(new PNGFileFilter());
            this.fc.setAccessory(null);
            if (this.fc.showSaveDialog(SwingStatic.getContentPane(c)) == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    javax.imageio.ImageIO.write(imageOutput, "PNG", this.fc.getSelectedFile());
                    // Each successful save counts towards the usage limit checked by demo.
                    demo(1); // handle expiration
                } catch (IOException e)
                {
                    JOptionPane.showMessageDialog(frame,"<html><big>Error saving file</big><br>"+e.getMessage()+"</html>");
                }

            }
        } else if (name.equals("b_export"))
        {
            if (imageSource == null)
            {
                JOptionPane.showMessageDialog(frame, "Load an image first!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Only a No answer stops the export. Closing the dialog returns a different value, so
            // the export continues.
            if (((JCheckBox) SwingStatic.getComponentByName(frame, "check_method_turbo")).isSelected())
            {
                if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(frame, "<html>Your current seams have been generated in <b>Turbo Mode</b>.<br> You may get better results for your final export by turning this off.<br>Do you want to continue with the Export anyway?", "Are you sure?", JOptionPane.YES_NO_OPTION))
                {
                    return;
                }
            }

            boolean ok = false;
            String exportName = null;
            java.io.File exportDir = null;

            // Asks until a folder name is usable. Cancel returns. A name containing the path
            // separator is refused. The folder must be newly created under the working directory,
            // so an existing name is refused and asked again.
            do {
                ok = true;
                exportName = JOptionPane.showInputDialog(frame, "Provide a name for the folder which will be created for your export", null);
                if (exportName == null) return;

                if (exportName.indexOf(java.io.File.separator) != -1) ok = false;
                else
                {
                    java.io.File exportRoot = new java.io.File(".").getAbsoluteFile();
                    exportDir = new java.io.File(exportRoot, exportName);
                    if (!exportDir.mkdir()) ok = false;
                }

                if (!ok)
                {
                    JOptionPane.showMessageDialog(frame, "The export could not be created with that name", "Try again!", JOptionPane.ERROR_MESSAGE);
                }
            } while(!ok);

            try
            {
                // The export folder gets the source as JPEG, the seam plot as PNG, a class file
                // copied from the resource res/applet.dat, and an HTML fragment. All are named
                // after the folder.
                javax.imageio.ImageIO.write(imageSource, "JPEG", new File(exportDir, exportName+".jpg"));
                // The current seam limit goes to the threshold step along with the seam plot,
                // before uniqueRowValuesArrayImage builds the PNG.
                BufferedImage imgExport = ImageTools.uniqueRowValuesArrayImage(ImageTools.thresholdImageArray(imagePlot, this.maxSeam));
                javax.imageio.ImageIO.write(imgExport, "PNG", new File(exportDir, exportName+".png"));

                // try-with-resources closes both streams even when the copy fails. Bytes are
                // copied in 16 KB blocks until read returns -1.
                try (
                    java.io.BufferedOutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(new java.io.File(exportDir, "DynamicScaleImage.class")));
                    java.io.BufferedInputStream in = new java.io.BufferedInputStream(getClass().getClassLoader().getResource("res/applet.dat").openStream())
                )
                {
                    byte[] buffer = new byte[16384];
                    int count;
                    while ((count = in.read(buffer, 0, buffer.length)) != -1)
                        out.write(buffer, 0, count);
                }

                // The fragment fixes the side that is not resized to the current output size. In
                // width mode the box is full width and as tall as imageOutput; height mode swaps
                // this. For an export named beach in width mode with a 480-pixel output, it writes
                // id dsi_beach with width:100%;height:480px.
                java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.FileWriter(new java.io.File(exportDir, exportName+".html")));
                pw.println("<DIV id=\"dsi_"+exportName+"\" ");
                if (activity == ACTIVITY_CHANGEX)
                    pw.println("style=\"width:100%;height:"+imageOutput.getHeight()+"px\">");
                else
                    pw.println("style=\"height:100%;width:"+imageOutput.getWidth()+"px\">");
                pw.println("<APPLET ");
                pw.println("CODE=\"DynamicScaleImage.class\" ");
                pw.println("CODEBASE=\".\" ");
                pw.println("width=\"100%\" ");
                pw.println("height=\"100%\">");
                pw.println("<PARAM name=\"imagename\" value=\""+exportName+"\">");
                pw.println("<PARAM name=\"mode\" value=\""+((activity == ACTIVITY_CHANGEX)?"width":"height")+"\">");
                // The seam count, scale and mode written as parameters are those of the last
                // analysis, less any seams destroyed since.
                pw.println("<PARAM name=\"resize_limit\" value=\""+resize_limit+"\">");
                pw.println("<PARAM name=\"resize_scale\" value=\""+resize_scale+"\">");
                pw.println("<PARAM name=\"backfill\" value=\"000000\">");

                // Inside the applet tag the img shows the JPEG wherever the applet is not run,
                // sized the same way as the box.
                if (activity == ACTIVITY_CHANGEX)
                    pw.println("<img src=\""+exportName+".jpg\" width=\"100%\" height=\""+imageOutput.getHeight()+"\">");
                else
                    pw.println("<img src=\""+exportName+".jpg\" height=\"100%\" width=\""+imageOutput.getWidth()+"\">");

                pw.println("</APPLET></DIV>");
                pw.close();


                JOptionPane.showMessageDialog(frame, "The DynamicScaledImage has been exported", "Done", JOptionPane.INFORMATION_MESSAGE);
                // A successful export counts towards the usage limit, like a save.
                demo(1); // handle expiration
            } catch (IOException e)
            {
                JOptionPane.showMessageDialog(frame, "There was an error creating the export files", "Error", JOptionPane.ERROR_MESSAGE);
            }

        } else if (name.equals("b_clearlimit"))
        {
            // Clearing restores the no-limit value.
            this.maxSeam = 99999;
            ((JTextField)SwingStatic.getComponentByName(frame.getContentPane(),"label_seam_limit")).setText("Limit: -");
        } else if (name.equals("b_setlimit"))
        {
            // Set Limit toggles. With no limit, it takes the seam count at the slider's position;
            // otherwise it clears the limit. With resize_limit 200 and the slider at 1500, the
            // limit becomes (int)(0.2 * 500) = 100. The same distance below the middle gives the
            // same limit, and the middle leaves no limit.
            if (this.maxSeam == 99999)
            {
                JSlider sl = (JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master");
                if (sl.getValue() > 1000)
                {
                    this.maxSeam = (int)(this.resize_limit / 1000.0f * (sl.getValue()-1000));
                    ((JTextField)SwingStatic.getComponentByName(frame.getContentPane(),"label_seam_limit")).setText("Limit: "+this.maxSeam);
                } else if (sl.getValue() < 1000)
                {
                    this.maxSeam = (int)(this.resize_limit / 1000.0f * (1000-sl.getValue()));
                    ((JTextField)SwingStatic.getComponentByName(frame.getContentPane(),"label_seam_limit")).setText("Limit: "+this.maxSeam);
                } else
                {
                    this.maxSeam = 99999;
                    ((JTextField)SwingStatic.getComponentByName(frame.getContentPane(),"label_seam_limit")).setText("Limit: -");
                }
            } else
            {
                this.maxSeam = 99999;
                ((JTextField)SwingStatic.getComponentByName(frame.getContentPane(),"label_seam_limit")).setText("Limit: -");
            }
        } else if (name.equals("b_destroyseam"))
        {
            // Removes from the plot the seam numbered at the slider's position and lowers
            // resize_limit by one. With the slider in the middle there is no seam, so nothing
            // changes. The shown picture is not rebuilt here.
            int seam = 0;
            JSlider sl = (JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master");
            if (sl.getValue() > 1000)
            {
                seam = (int)(this.resize_limit / 1000.0f * (sl.getValue()-1000));
            } else if (sl.getValue() < 1000)
            {
                seam = (int)(this.resize_limit / 1000.0f * (1000-sl.getValue()));
            } else
            {
                return;
            }
            this.imagePlot = ImageTools.cutImageArrayValue(this.imagePlot, seam);
            this.resize_limit--;
        } else if (name.equals("b_help"))
        {
            setHelpDoc(this.getClass().getClassLoader().getResource("help/index.html"));
        } else if (name.equals("b_about"))
        {
            setHelpDoc(this.getClass().getClassLoader().getResource("help/about.html"));
        } else if (name.equals("b_analyse"))
        {
            // Pre-processing starts the seam search itself once it has finished.
            preProcess();
        } else if (name.equals("b_hintcut"))
        {
            // no action
        } else if (name.equals("b_hintseams"))
        {
            // Removes every seam that crosses the drawn hints, on its own thread.
            seamRemoval();
        } else if (name.equals("b_slide_original"))
        {
            // retargetReset runs before resetSlider so the output is a fresh copy of the source
            // and both controls end up centred.
            retargetReset();
            resetSlider();
        } else if (name.equals("b_analysis"))
        {
            computeSeams();
        } else if (name.equals("check_pre_datalimit"))
        {
            // Every pre-processing option re-runs the whole pipeline from the source, because each
            // step feeds the ones after it.
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_pre_colorreduction"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("combo_pre_colormode"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_pre_edgeenhancer"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_pre_texturereduction"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("combo_pre_detectionmode"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_pre_postblur"))
        {
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_hints_cut"))
        {
            enableAnalysis();
            preProcess();

        } else if (name.equals("check_hints_draw"))
        {
            // Hints can only be drawn over a loaded picture, so the tick is undone when none
            // exists.
            if (imageSource == null)
            {
                JOptionPane.showMessageDialog(frame, "Load an image first!", "Error", JOptionPane.ERROR_MESSAGE);
                ((JCheckBox)SwingStatic.getComponentByName(frame, "check_hints_draw")).setSelected(false);
                return;
            }

            boolean drawMode = ((JCheckBox)SwingStatic.getComponentByName(frame, "check_hints_draw")).isSelected();
            ImageComponent imageComponent = (ImageComponent) SwingStatic.getComponentByName(frame, "imagecomponent");

            if (!drawMode)
            {
                // Turning drawing off first returns to the unmodified picture, then asks whether
                // to keep the hints. Kept hints stay usable by the protect box, which is enabled
                // here.
                resetSlider();
                retargetReset();
                JCheckBox protectBox = (JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_protect");
                protectBox.setEnabled(true);
                // "Yes" discards the hints. Otherwise they are only hidden and can be shown again.
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame, ("Delete Hints?"), "Delete the hints?", JOptionPane.YES_NO_OPTION))
                {
                    imageComponent.removeAlpha();
                    setHelpText("<html>Manual Hints deleted</html>");
                    protectBox.setSelected(false);
                    protectBox.setEnabled(false);
                } else
                {
                    imageComponent.hideAlpha();
                    setHelpText("");
                }
                SwingStatic.getComponentByName(frame, "b_analyse").setEnabled(false);
            } else
            {
                // Hints are drawn on the original picture. Going back to it unticks the box, so it
                // is ticked again.
                resetSlider();
                retargetReset();
                ((JCheckBox)SwingStatic.getComponentByName(frame, "check_hints_draw")).setSelected(true);
                // The hint layer is created only the first time, so hints hidden earlier come back
                // unchanged.
                if (!imageComponent.hasAlpha())
                {
                    imageComponent.createAlpha();
                    setHelpText("<html><b>Hint drawing enabled</b><br><br>Please draw your hints onto the image. Any areas you highlight will be protected from seam carving if you also select <b>Protect Manual Hints</b>.</html>");
                } else
                {
                    setHelpText("<html><b>Hint drawing enabled</b><br><br>Please draw your hints onto the image.</html>");
                }
                imageComponent.showAlpha();
                ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_protect")).setEnabled(true);
                // Update Analysis is enabled so the drawn hints can be analysed.
                SwingStatic.getComponentByName(frame, "b_analyse").setEnabled(true);
            }
        } else if (name.equals("check_hints_protect"))
        {
            // Re-runs pre-processing with or without the drawn hints. Update Analysis stays
            // enabled only while the box is ticked.
            resetSlider();
            retargetReset();
            JCheckBox c2 = (JCheckBox)c;
            SwingStatic.getComponentByName(frame, "b_analyse").setEnabled(c2.isSelected());
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_hints_skintones"))
        {
            // Each protection rule changes the hint map, so the map is dropped before
            // pre-processing rebuilds it.
            this.imageHints = null;
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_hints_dark"))
        {
            this.imageHints = null;
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_hints_light"))
        {
            this.imageHints = null;
            enableAnalysis();
            preProcess();
        } else if (name.equals("check_hints_horizon"))
        {
            // Horizon compensation changes only the edge map, so the hint map is kept.
            enableAnalysis();
            preProcess();
        } else if (name.equals("radio_mode_changex"))
        {
            // Switching axis centres the controls and re-analyses only if the axis really changed.
            // Clicking the button already selected does nothing more.
            resetSlider();
            if (activity != ACTIVITY_CHANGEX)
            {
                activity = ACTIVITY_CHANGEX;
                preProcess();
                enableAnalysis();
            }
        } else if (name.equals("radio_mode_changey"))
        {
            resetSlider();
            if (activity != ACTIVITY_CHANGEY)
            {
                activity = ACTIVITY_CHANGEY;
                preProcess();
                enableAnalysis();
            }
        } else if (name.equals("radio_image_original"))
        {
            // Views whose image does not exist yet do nothing. setViewRadioStates keeps those
            // items disabled as well.
            if (imageSource != null)
            {
                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent")).setImage(imageSource).setShowHorizon(false);
                if (((JCheckBox) SwingStatic.getComponentByName(SwingStatic.getContentPane(c), "check_hints_draw")).isSelected())
                    ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent")).showAlpha();
            }
        } else if (name.equals("radio_image_edge"))
        {
            // Shows a gray, histogram-stretched copy of the edge map with the horizon marker. The
            // hint layer is hidden, since hints belong over the source only.
            if (imageEdge != null)
            {
                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
                    .setImage(ImageTools.getHistogramMaximized256toVAImage(ImageTools.imageToGray(imageEdge)))
                    .setShowHorizon(true).hideAlpha();
            }
        } else if (name.equals("radio_image_energy"))
        {
            // Shows the normalised energy map with the horizon marker, with the hint layer hidden.
            if (imageEnergy != null)
            {
                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
                    .setImage(ImageTools.getNormalizedArrayImage(imageEnergy))
                    .setShowHorizon(true).hideAlpha();
            }
        } else if (name.equals("radio_image_seams"))
        {
            // Shows the normalised seam plot without the horizon marker. Lower seam numbers, which
            // are used first, come out fainter.
            if (imagePlot != null)
            {
                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
                    .setImage(ImageTools.getNormalizedArrayImage(imagePlot))
                    .setShowHorizon(false).hideAlpha();
            }
        } else if (name.equals("radio_image_hints"))
        {
            // Shows the normalised protection map, which exists only after a pre-processing run
            // with a protection option on.
            if (imageHints != null)
            {
                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
                    .setImage(ImageTools.getNormalizedArrayImage(imageHints))
                    .setShowHorizon(true).hideAlpha();
            }
        } else if (name.equals("radio_preview_original"))
        {
            ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
            .setMode(0);
        } else if (name.equals("radio_preview_fit"))
        {
            ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
            .setMode(1);
        } else if (name.equals("radio_preview_double"))
        {
            ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
            .setMode(2);
        } else if (name.equals("radio_preview_half"))
        {
            ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent"))
            .setMode(3);
        } else if (name.equals("check_seam_hilite"))
        {
            // The new highlight setting applies to the next resize. The view returns to the source
            // so an output made with the old setting is not left on screen.
            seamHilite = ((JCheckBoxMenuItem)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"check_seam_hilite")).isSelected();
            if (imageSource != null)
            {
                ((ImageComponent) SwingStatic.getComponentByName(SwingStatic.getContentPane(c), "imagecomponent")).setImage(imageSource).setShowHorizon(false);
                if (((JCheckBox) SwingStatic.getComponentByName(SwingStatic.getContentPane(c), "check_hints_draw")).isSelected())
                    ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent")).showAlpha();

                ((ImageComponent)SwingStatic.getComponentByName(SwingStatic.getContentPane(c),"imagecomponent")).repaint();
            }
        } else if (name.equals("check_method_turbo"))
        {
            // Changing the method keeps the pre-processed maps and only recomputes the seams.
            if (((JCheckBox)c).isSelected())
            {
                seamComputationMethod = SEAMCOMPUTATION_FAST;
            } else
            {
                seamComputationMethod = SEAMCOMPUTATION_ACCURATE;
            }
            computeSeams();
        }
    }

    /**
     * Handles the spinner and the slider, the only controls with this change listener. Spinner
     * values beyond plus or minus the smaller of maxSeam and resize_limit are clamped. Values in
     * range move the slider with its listener removed, so the resize below does not run a second
     * time through the slider branch.
     */
    public void stateChanged(ChangeEvent ce)
    {
        if (((Component)ce.getSource()).getName().equals("spin_seam_current"))
        {
            JSpinner spin = (JSpinner)SwingStatic.getComponentByName(frame.getContentPane(),"spin_seam_current");
            JSlider sl = (JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master");
            int value = ((Integer)spin.getValue()).intValue();
            // With resize_limit 200 and no limit, typing 250 is set back to 200. The listener is
            // removed around setValue, because the change would otherwise come straight back into
            // this method.
            if (value > Math.min(this.maxSeam, this.resize_limit))
            {
                spin.removeChangeListener(this);
                spin.setValue(Math.min(this.maxSeam, this.resize_limit));
                spin.addChangeListener(this);
                return;
            } else if (value < -Math.min(this.maxSeam, this.resize_limit))
            {
                spin.removeChangeListener(this);
                spin.setValue(-Math.min(this.maxSeam, this.resize_limit));
                spin.addChangeListener(this);
                return;
            } else
            {

                sl.removeChangeListener(this);
                if (value == 0)
                {
                    // Zero shows an untouched copy of the source.
                    sl.setValue(1000);
                    imageOutput = ImageTools.copyImage(imageSource);
                    ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput);
                } else if (value < 0)
                {
                    // Turns the count into a slider position and back, so the resize rounds the
                    // same way as dragging. With resize_limit 200, a spinner value of -50 gives
                    // slider 750 and a reduction of (int)(0.2 * 250) = 50 seams.
                    sl.setValue(1000-(int)((float)-value / this.resize_limit * 1000.0f));
                    if (activity == ACTIVITY_CHANGEX)
                    {
                        retargetReduceX(Math.min((int)(this.resize_limit / 1000.0f * (1000-sl.getValue())), this.maxSeam));
                    } else
                    {
                        retargetReduceY(Math.min((int)(this.resize_limit / 1000.0f * (1000-sl.getValue())), this.maxSeam));
                    }
                } else
                {
                    // Same conversion for growth. With resize_limit 200, a value of 40 gives
                    // slider 1200 and 40 added seams.
                    sl.setValue(1000+(int)((float)value / this.resize_limit * 1000.0f));
                    if (activity == ACTIVITY_CHANGEX)
                    {
                        retargetIncreaseX(Math.min((int)(this.resize_limit / 1000.0f * (sl.getValue()-1000)), this.maxSeam));
                    } else
                    {
                        retargetIncreaseY(Math.min((int)(this.resize_limit / 1000.0f * (sl.getValue()-1000)), this.maxSeam));
                    }
                }
                sl.addChangeListener(this);
            }
        } else
        {
            // Slider moves resize along the current axis.
            if (activity == ACTIVITY_CHANGEX)
            {
                retargetX();
            } else
            {
                retargetY();
            }
        }
    }

    /**
     * The slider and the view items change together, because both depend on the maps that analysis
     * just produced or dropped.
     */
    private void enableSlider()
    {
        ((JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master")).setEnabled(true);
        setViewRadioStates();
    }

    private void disableSlider()
    {
        ((JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master")).setEnabled(false);
        setViewRadioStates();
    }

    /**
     * Enabling and disabling analysis only refresh the view item states.
     */
    private void enableAnalysis()
    {
        setViewRadioStates();
    }

    private void disableAnalysis()
    {
        setViewRadioStates();
    }

    /**
     * Centres the spinner silently first. The slider change, if its value really changes, fires
     * stateChanged and resizes back to the source.
     */
    private void resetSlider()
    {
        setSpinner(0);
        ((JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master")).setValue(1000);
    }

    /**
     * Sets the spinner without running stateChanged, so code that already knows the count does not
     * start a second resize.
     */
    private void setSpinner(int a)
    {
        JSpinner spin = (JSpinner)SwingStatic.getComponentByName(frame.getContentPane(),"spin_seam_current");
        spin.removeChangeListener(this);
        spin.setValue(a);
        spin.addChangeListener(this);
    }

    /**
     * Each view item is enabled exactly when its image field is non-null.
     */
    private void setViewRadioStates()
    {
        boolean bOrig = false;
        boolean bEdge = false;
        boolean bEnergy = false;
        boolean bSeams = false;
        boolean bHints = false;
        if (imageSource != null) bOrig = true;
        if (imageEdge != null) bEdge = true;
        if (imageEnergy != null) bEnergy = true;
        if (imagePlot != null) bSeams = true;
        if (imageHints != null) bHints = true;
        ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_original")).setEnabled(bOrig);
        ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_edge")).setEnabled(bEdge);
        ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_energy")).setEnabled(bEnergy);
        ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_seams")).setEnabled(bSeams);
        ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_hints")).setEnabled(bHints);
    }

    /**
     * Centring the slider may resize through stateChanged. The output is then replaced with a
     * fresh copy of the source and the spinner is zeroed. With no picture loaded, only the slider
     * moves.
     */
    private void retargetReset()
    {
        JSlider slide_master = ((JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master"));
        slide_master.setValue(1000);

        if (imageSource != null)
        {
            imageOutput = ImageTools.copyImage(imageSource);
            ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput);
            setSpinner(0);
        }
    }

    /**
     * Turns the slider position into a seam count along the width and resizes. The hint layer is
     * hidden and the draw box unticked, because the view now shows a resized picture rather than
     * the source the hints were drawn on. maxSeam caps the count in both directions. With
     * resize_limit 200 and the slider at 750, (int)(0.2 * 250) = 50 seams are removed and the
     * spinner shows -50.
     */
    private void retargetX()
    {
        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).hideAlpha();
        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_draw")).setSelected(false);
        JSlider sl = (JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master");
        int seam = 0;
        if (sl.getValue() < 1000)
        {
            seam = Math.min((int)(this.resize_limit / 1000.0f * (1000-sl.getValue())), this.maxSeam);
            setSpinner(-seam);
            retargetReduceX(seam);
        } else if (sl.getValue() > 1000)
        {
            seam = Math.min((int)(this.resize_limit / 1000.0f * (sl.getValue()-1000)), this.maxSeam);
            setSpinner(seam);
            retargetIncreaseX(seam);
        } else
        {
            setSpinner(0);
            // In the middle position the output is an untouched copy of the source.
            imageOutput = ImageTools.copyImage(imageSource);
            ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput);
        }
    }

    /**
     * Same as retargetX but along the height, using the height resize methods.
     */
    private void retargetY()
    {
        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).hideAlpha();
        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_draw")).setSelected(false);
        JSlider sl = (JSlider)SwingStatic.getComponentByName(frame.getContentPane(),"slide_master");
        int seam = 0;
        if (sl.getValue() < 1000)
        {
            seam = Math.min((int)(this.resize_limit / 1000.0f * (1000-sl.getValue())), this.maxSeam);
            setSpinner(-seam);
            retargetReduceY(seam);
        } else if (sl.getValue() > 1000)
        {
            seam = Math.min((int)(this.resize_limit / 1000.0f * (sl.getValue()-1000)), this.maxSeam);
            setSpinner(seam);
            retargetIncreaseY(seam);
        } else
        {
            setSpinner(0);
            imageOutput = ImageTools.copyImage(imageSource);
            ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput);
        }

    }

    /**
     * Builds an output narrower by seam times resize_scale. It walks each source row left to
     * right, keeps some pixels shifted left by the number dropped so far in the row, and drops the
     * rest. Dropped pixels are blended into the next kept pixel, so their colour still shows in
     * the result.
     */
    private void retargetReduceX (int seam)
    {
        int[] pixel = new int[3];
        int num[] = new int[3]; num[0] = 0; num[1] = 0; num[2] = 0;

        // Assumes each row drops exactly seam*resize_scale pixels. The width check below skips any
        // write that would fall past the right edge.
        imageOutput = new BufferedImage(imageSource.getWidth()-(seam*resize_scale), imageSource.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster rSource = imageSource.getRaster();
        WritableRaster rPlot = imagePlot.getRaster();
        WritableRaster rOutput = imageOutput.getRaster();

        for (int y = -1; ++y < imageSource.getHeight(); )
        {
            // num starts as the row's first pixel. After that it holds the last kept pixel plus
            // the sum of the pixels dropped since.
            rSource.getPixel(0, y, num);
            int merged = -1; // dropped pixels blended into the next kept pixel
            // Columns shift left by the number of pixels dropped so far in this row.
            int offsetX = 0;
            int recolor = 0;
            for (int x = -1; ++x < imageSource.getWidth(); )
            {
                rPlot.getPixel(x, y, pixel);
                // Rebuilds the seam number from the three bytes. Bytes 0, 1 and 4 give 256 + 4 =
                // 260.
                pixel[0] = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                // Meeting the highest seam in use arms the highlight for the next kept pixel.
                if (pixel[0] == seam) recolor = 1;
                // Pixels on no seam (0) or on a seam numbered above the count stay. Lower numbers
                // go first, so a count of 30 drops seams 1 to 30.
                if (pixel[0] > seam || pixel[0] == 0)
                {
                    rSource.getPixel(x, y, pixel);
                    if (merged > 0)
                    {
                        // Averages the current pixel, the last kept pixel and the merged dropped
                        // ones. With last kept 100, one dropped 40 and current 70, num is 140 and
                        // the result is (70 + 140) / 3 = 70.
                        pixel[0] = (pixel[0] + num[0]) / (merged + 2);
                        pixel[1] = (pixel[1] + num[1]) / (merged + 2);
                        pixel[2] = (pixel[2] + num[2]) / (merged + 2);
                    }
                    if (x-offsetX >= 0 && x-offsetX < imageOutput.getWidth())
                    {
                        // With highlighting on, the kept pixel after the highest seam is drawn in
                        // inverted colours. The inversion is applied after blending.
                        if (seamHilite && merged != 0 && recolor == 1)
                        {
                            pixel[0] = 255 - pixel[0];
                            pixel[1] = 255 - pixel[1];
                            pixel[2] = 255 - pixel[2];
                            recolor = 0;
                        }
                        // Resetting merged and copying the written pixel into num starts the next
                        // blend from this kept pixel.
                        merged = 0;
                        rOutput.setPixel(x-offsetX, y, pixel);
                        num[0] = pixel[0];
                        num[1] = pixel[1];
                        num[2] = pixel[2];
                    }
                } else
                {
                    rSource.getPixel(x, y, pixel);
                    // A dropped pixel adds to the blend sum and moves every later output column of
                    // the row one step left.
                    num[0] += pixel[0];
                    num[1] += pixel[1];
                    num[2] += pixel[2];
                    offsetX++;
                    merged++;
                }
            }
        }

        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(false);
    }

    /**
     * Widens the picture by seam times resize_scale. Pixels off the chosen seams are copied,
     * shifted right by the number of seam pixels met so far in the row. Each pixel on a seam
     * numbered 1 to seam is written twice, first the value held in previous and then the pixel
     * itself.
     */
    private void retargetIncreaseX (int seam)
    {
        int[] pixel = new int[3];
        int num[] = new int[3]; num[0] = 0; num[1] = 0; num[2] = 0;
        int previous[] = new int[3]; previous[0] = 0; previous[1] = 0; previous[2] = 0;

        // Assumes each row holds seam*resize_scale chosen seam pixels. Writes past the right edge
        // are skipped.
        imageOutput = new BufferedImage(imageSource.getWidth()+(seam*resize_scale), imageSource.getHeight(), BufferedImage.TYPE_INT_RGB);
        WritableRaster rSource = imageSource.getRaster();
        WritableRaster rPlot = imagePlot.getRaster();
        WritableRaster rOutput = imageOutput.getRaster();

        for (int y = -1; ++y < imageSource.getHeight(); )
        {
            // Each inserted pixel shifts the rest of the row one column right.
            int offsetX = 0;
            for (int x = -1; ++x < imageSource.getWidth(); )
            {
                rPlot.getPixel(x, y, pixel);
                // Same packed seam number as in the reduce method. 0 means no seam, and such
                // pixels are always copied unchanged.
                pixel[0] = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                if (pixel[0] > seam || pixel[0] == 0)
                {
                    rSource.getPixel(x, y, pixel);
                    if (x+offsetX >= 0 && x+offsetX < imageOutput.getWidth())
                    {
                        rOutput.setPixel(x+offsetX, y, pixel);
                        previous = num;
                        num = pixel;
                    }
                } else
                {
                    rSource.getPixel(x, y, pixel);
                    // This blend of the seam pixel with the previous pixel is stored in num, but
                    // the two writes below use previous and the pixel itself.
                    num[0] = (pixel[0] + previous[0]) / 2;
                    num[1] = (pixel[1] + previous[1]) / 2;
                    num[2] = (pixel[2] + previous[2]) / 2;

                    if (x+offsetX >= 0 && x+offsetX < imageOutput.getWidth())
                        rOutput.setPixel(x+offsetX, y, previous);
                    // The shift grows by one for each inserted pixel.
                    offsetX++;

                    if (x+offsetX >= 0 && x+offsetX < imageOutput.getWidth())
                    {
                        rOutput.setPixel(x+offsetX, y, pixel);
                        previous = pixel;
                        num = pixel;
                    }
                }
            }
        }
        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(false);
    }

    /**
     * Same as retargetReduceX with rows and columns swapped. Each column is walked top to bottom,
     * and pixels move up past the dropped ones.
     */
    private void retargetReduceY (int seam)
    {
        int[] pixel = new int[3];
        int num[] = new int[3]; num[0] = 0; num[1] = 0; num[2] = 0;

        imageOutput = new BufferedImage(imageSource.getWidth(), imageSource.getHeight()-(seam*resize_scale), BufferedImage.TYPE_INT_RGB);
        WritableRaster rSource = imageSource.getRaster();
        WritableRaster rPlot = imagePlot.getRaster();
        WritableRaster rOutput = imageOutput.getRaster();

        for (int x = -1; ++x < imageSource.getWidth(); )
        {
            // num is seeded from the column's top pixel.
            rSource.getPixel(x, 0, num);
            int merged = -1; // dropped pixels blended into the next kept pixel
            int offsetY = 0;
            int recolor = 0;

            for (int y = -1; ++y < imageSource.getHeight(); )
            {
                rPlot.getPixel(x, y, pixel);
                pixel[0] = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                // Same highlight and blend rules as the width reduction.
                if (pixel[0] == seam) recolor = 1;
                if (pixel[0] > seam || pixel[0] == 0)
                {
                    rSource.getPixel(x, y, pixel);
                    if (merged > 0)
                    {
                        pixel[0] = (pixel[0] + num[0]) / (merged + 2);
                        pixel[1] = (pixel[1] + num[1]) / (merged + 2);
                        pixel[2] = (pixel[2] + num[2]) / (merged + 2);
                    }
                    if (y-offsetY >= 0 && y-offsetY < imageOutput.getHeight())
                    {
                        if (seamHilite && merged != 0 && recolor == 1)
                        {
                            pixel[0] = 255 - pixel[0];
                            pixel[1] = 255 - pixel[1];
                            pixel[2] = 255 - pixel[2];
                            recolor = 0;
                        }
                        merged = 0;
                        rOutput.setPixel(x, y-offsetY, pixel);
                        num[0] = pixel[0];
                        num[1] = pixel[1];
                        num[2] = pixel[2];
                    }
                } else
                {
                    rSource.getPixel(x, y, pixel);
                    num[0] += pixel[0];
                    num[1] += pixel[1];
                    num[2] += pixel[2];
                    offsetY++;
                    merged++;
                }
            }
        }
        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(false);
    }

    /**
     * Same as retargetIncreaseX down each column. Each doubled seam pixel pushes the rest of the
     * column one row lower.
     */
    private void retargetIncreaseY (int seam)
    {
        int[] pixel = new int[3];
        int num[] = new int[3]; num[0] = 0; num[1] = 0; num[2] = 0;
        int previous[] = new int[3]; previous[0] = 0; previous[1] = 0; previous[2] = 0;

        imageOutput = new BufferedImage(imageSource.getWidth(), imageSource.getHeight()+(seam*resize_scale), BufferedImage.TYPE_INT_RGB);
        WritableRaster rSource = imageSource.getRaster();
        WritableRaster rPlot = imagePlot.getRaster();
        WritableRaster rOutput = imageOutput.getRaster();

        for (int x = -1; ++x < imageSource.getWidth(); )
        {
            int offsetY = 0;
            for (int y = -1; ++y < imageSource.getHeight(); )
            {
                rPlot.getPixel(x, y, pixel);
                pixel[0] = (pixel[0] << 16) + (pixel[1] << 8) + pixel[2];
                if (pixel[0] > seam || pixel[0] == 0)
                {
                    rSource.getPixel(x, y, pixel);
                    if (y+offsetY >= 0 && y+offsetY < imageOutput.getHeight())
                    {
                        rOutput.setPixel(x, y+offsetY, pixel);
                        previous = num;
                        num = pixel;
                    }
                } else
                {
                    rSource.getPixel(x, y, pixel);
                    num[0] = (pixel[0] + previous[0]) / 2;
                    num[1] = (pixel[1] + previous[1]) / 2;
                    num[2] = (pixel[2] + previous[2]) / 2;

                    if (y+offsetY >= 0 && y+offsetY < imageOutput.getHeight())
                        rOutput.setPixel(x, y+offsetY, previous);
                    offsetY++;

                    if (y+offsetY >= 0 && y+offsetY < imageOutput.getHeight())
                    {
                        rOutput.setPixel(x, y+offsetY, pixel);
                        previous = pixel;
                        num = pixel;
                    }
                }
            }
        }
        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(false);

    }

    /**
     * Creates a chooser that opens in the working directory. It turns off the
     * FileChooser.useShellFolder client property before every UI install, so a later look-and-feel
     * change cannot bring the shell folder back. The subclass declares serialVersionUID because
     * JFileChooser is serialisable.
     */
    private JFileChooser newFileChooser()
    {
        JFileChooser jfc = new JFileChooser() {
            private static final long serialVersionUID = 1541813407103968847L;
            public void updateUI()
            {
                putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
                super.updateUI();
            }
        };
        jfc.setCurrentDirectory(new File(".").getAbsoluteFile());
        return jfc;
    }

    /**
     * Stops a pre-processing thread that is still running, so it no longer writes the shared image
     * fields while a new run starts.
     */
    private void killPreProcess()
    {
        if (thread_PreProcess != null)
        {
            if (thread_PreProcess.isAlive())
            {
                thread_PreProcess.stop();
            }
        }
    }

    /**
     * Stops a seam analysis that is still running before a new one starts or pre-processing
     * restarts.
     */
    private void killComputeSeams()
    {
        if (thread_ComputeSeams != null)
        {
            if (thread_ComputeSeams.isAlive())
            {
                thread_ComputeSeams.stop();
            }
        }
    }

    /**
     * Removes every seam that a drawn hint pixel touches. It needs a loaded picture, a finished
     * seam plot and a drawn hint layer. On its own thread it marks the seam number under each
     * non-black hint pixel, cuts the marked seams, and reports the new size range.
     */
    private void seamRemoval()
    {
        if (imageSource == null)
        {
            error("Load an image first!");
            return;
        }

        ImageComponent imageComponent = (ImageComponent) SwingStatic.getComponentByName(frame, "imagecomponent");
        if (imageComponent.hasAlpha())
        {
            imageHintSrc = ImageTools.alphaToGray(imageComponent.getAlpha());

            java.lang.Thread seamRemovalTask = new Thread() {
                public void run()
                {
                    int[] pixel_a = new int[3];
                    int[] pixel_b = new int[3];
                    WritableRaster rSrc = imageHintSrc.getRaster();
                    WritableRaster rEnd = imagePlot.getRaster();
                    JProgressBar progress = (JProgressBar)SwingStatic.getComponentByName(frame, "progress");

                    progress.setString("Destroying hinted seams...");
                    progress.setMaximum(imagePlot.getHeight());
                    // One slot for each seam number from 0 to resize_limit, so every plot value
                    // must lie in that range, as it does for the current analysis.
                    int[] rseams = new int[resize_limit+1];
                    int removed = 0;

                    for (int y = -1; ++y < imageHintSrc.getHeight(); )
                    {
                        progress.setValue(y);
                        for (int x = -1; ++x < imageHintSrc.getWidth(); )
                        {
                            rSrc.getPixel(x, y, pixel_a);
                            // Any non-black hint pixel marks the seam under it. Pixels on no seam
                            // mark slot 0.
                            if (pixel_a[0]+pixel_a[1]+pixel_a[2] != 0)
                            {
                                rEnd.getPixel(x, y, pixel_b);
                                rseams[(pixel_b[0] << 16) + (pixel_b[1] << 8) + pixel_b[2]] = 1;
                            }
                        }
                    }

                    // Any seam limit is cleared, because resize_limit is about to shrink.
                    maxSeam = 99999;

                    progress.setMaximum(rseams.length);
                    progress.setValue(rseams.length);

                    // Marked seams are cut from the highest number down. Each cut reduces
                    // resize_limit by one. Slot 0 marks hint pixels on no seam and is not cut.
                    for (int i = rseams.length; --i > 0; )
                    {
                        progress.setValue(i);
                        if (rseams[i] != 0)
                        {
                            imagePlot = ImageTools.cutImageArrayValue(imagePlot, i);
                            resize_limit--;
                            removed++;
                        }
                    }

                    // With the cuts done, the controls are centred and the output rebuilt from the
                    // source.
                    resetSlider();
                    retargetReset();
                    progress.setString("Ready");
                    progress.setValue(0);
                    String t1 = "<b>Ready to resize image</b><br><br>";
                    t1 += "Original size: <b>"+imageSource.getWidth()+"</b>x<b>"+imageSource.getHeight()+"</b><br><br>";
                    // The seams change the width in width mode and the height in height mode.
                    int dw = (activity == ACTIVITY_CHANGEX) ? resize_limit*resize_scale : 0;
                    int dh = (activity == ACTIVITY_CHANGEY) ? resize_limit*resize_scale : 0;
                    // With 120 seams left at scale 2 in width mode, a 1000 by 600 picture reports
                    // a range of 760 to 1240 by 600.
                    t1 += "Minimum size: <b>"+(imageSource.getWidth()-dw)+"</b>x<b>"+(imageSource.getHeight()-dh)+"</b><br><br>";
                    t1 += "Maximum size: <b>"+(imageSource.getWidth()+dw)+"</b>x<b>"+(imageSource.getHeight()+dh)+"</b><br><br>";
                    t1 += "Number of seams: <b>"+(resize_limit)+"</b><br><br>";
                    t1 += (removed)+" Seams Manually Removed";
                    setHelpText(t1);
                }
            };
            seamRemovalTask.start();
        } else
        {
            error("Draw your cut-out hints first!");
        }
    }

    /**
     * Erases the area covered by drawn hints. Working on arrays of the source, the hint layer and
     * an edge map, it keeps removing the weakest vertical seam through the hint box. It stops when
     * no seam is found or the remaining hint sum falls to the threshold, then shows the narrower
     * result and clears the hints. It runs on its own thread and needs a loaded picture and a hint
     * layer.
     */
    private void objectRemoval()
    {
        if (imageSource == null)
        {
            error("Load an image first!");
            return;

        }

        ImageComponent imageComponent = (ImageComponent) SwingStatic.getComponentByName(frame, "imagecomponent");
        if (imageComponent.hasAlpha())
        {
            imageHintSrc = ImageTools.alphaToGray(imageComponent.getAlpha());

            java.lang.Thread cutTask = new Thread() {
                public void run() {

                    // The detection mode chosen for analysis also picks the edge filter used here.
                    String preferredBlurMode = (String) ((JComboBox) SwingStatic.getComponentByName(frame.getContentPane(), "combo_pre_detectionmode")).getSelectedItem();
                    imageOutput = ImageTools.copyImage(imageSource);
                    imageOutput = ImageTools.imageToGray(imageOutput);
                    ((ImageComponent) SwingStatic.getComponentByName(frame.getContentPane(), "imagecomponent")).setImage(imageOutput).setShowHorizon(false).showAlpha();

                    JProgressBar progress = (JProgressBar) SwingStatic.getComponentByName(frame, "progress");
                    imageOutput = ImageTools.copyImage(imageSource);
                    int[][][] imageOut = ImageTools.getImageArray(imageOutput.getRaster());
                    int[][][] imageCutter = ImageTools.getImageArray(imageHintSrc.getRaster());

                    int toFindCount = ImageTools.getImageArraySum(imageCutter);
                    // Stop threshold is the pixel count shifted right by 11, that is divided by
                    // 2048. A 1024 by 768 picture gives 786432 / 2048 = 384.
                    int minDiff = (imageSource.getWidth() * imageSource.getHeight()) >> 11;

                    progress.setMaximum(toFindCount);
                    progress.setValue(toFindCount);
                    progress.setString("Removing object...");
                    setHelpText("<html>Removing object...</html>");

                    // This finds the bounding box of all non-black hint pixels.
                    int leftx = imageCutter[0].length;
                    int rightx = 0;
                    int topy = imageCutter.length;
                    int bottomy = 0;

                    for (int y = -1; ++y < imageCutter.length; )
                    {
                        for (int x = -1; ++x < imageCutter[0].length; )
                        {
                            if (imageCutter[y][x][0]+imageCutter[y][x][1]+imageCutter[y][x][2] > 0)
                            {
                                leftx = Math.min(leftx,x);
                                rightx = Math.max(rightx,x);
                                topy = Math.min(topy,y);
                                bottomy = Math.max(bottomy,y);
                            }
                        }
                    }

                    // The image is rebuilt from the array copy, and the edge filters below read
                    // it.
                    imageOutput = new BufferedImage(imageOut[0].length, imageOut.length, BufferedImage.TYPE_INT_RGB);
                    ImageTools.putImageArray(imageOutput.getRaster(), imageOut);

                    imageEdge = ImageTools.copyImage(imageOutput);
                    if (preferredBlurMode.equals("Directional")) {
                        if (activity == ACTIVITY_CHANGEX) {
                            imageEdge = ImageTools.getEdgeDetectorXConvolveFilter().filter(imageEdge, null);
                        } else {
                            imageEdge = ImageTools.getEdgeDetectorYConvolveFilter().filter(imageEdge, null);
                        }
                    } else if (preferredBlurMode.equals("Omni-Directional")) {
                        imageEdge = ImageTools.getEdgeDetectorConvolveFilter().filter(imageEdge, null);
                    } else if (preferredBlurMode.equals("Large Omni-Directional")) {
                        imageEdge = ImageTools.getLargeEdgeDetectorConvolveFilter().filter(imageEdge, null);
                    } else if (preferredBlurMode.equals("Large Directional")) {
                        if (activity == ACTIVITY_CHANGEX) {
                            imageEdge = ImageTools.getLargeEdgeDetectorXConvolveFilter().filter(imageEdge, null);
                        } else {
                            imageEdge = ImageTools.getLargeEdgeDetectorYConvolveFilter().filter(imageEdge, null);
                        }
                    } else if (preferredBlurMode.equals("Laplacian-of-Gaussian")) {
                        imageEdge = ImageTools.getLoGDetectorConvolveFilter().filter(imageEdge, null);

                    } else if (preferredBlurMode.equals("Segmentation + Gaussian")) {
                        SmartBlurFilter smartBlurFilter = new SmartBlurFilter();
                        smartBlurFilter.setHRadius(imageEdge.getWidth() >> 6);
                        smartBlurFilter.setVRadius(imageEdge.getHeight() >> 6);
                        smartBlurFilter.setThreshold(50);
                        imageEdge = smartBlurFilter.filter(imageEdge, null);
                        smartBlurFilter = null;

                        imageEdge = ImageTools.imageToHalfGray(imageEdge);
                        // Gray levels are halved until no more than 255 distinct values remain,
                        // and then segmentation runs.
                        while (ImageTools.countImageGrays(imageEdge) > 255) {
                            imageEdge = ImageTools.imageToHalfGray(imageEdge);
                        }
                        imageEdge = ImageTools.imageSegmentation(imageEdge);

                        imageEdge = ImageTools.getHistogramMaximizedGrayImage(imageEdge);
                    }

                    int[][][] imageEdgeArray = ImageTools.getImageArray(imageEdge.getRaster());

                    boolean hadValue = false;
                    int currentSeam = 0;
                    while (true)
                    {
                        // Each pass removes at most one seam and updates the picture, hint and
                        // edge arrays in place.
                        hadValue = removeWeakestSeam(imageEdgeArray, imageOut, imageCutter, leftx, topy, rightx, bottomy);

                        rightx--;

                        currentSeam = ImageTools.getImageArraySum(imageCutter);
                        progress.setValue(currentSeam);
                        if (!hadValue || currentSeam <= minDiff) break;
                    }
                    // If the loop ended because no seam was found, part of the hinted area is
                    // left, and the user is told.
                    if (!hadValue)
                    {
                        JOptionPane.showMessageDialog(frame, "The area could not be entirely removed", "Finished", JOptionPane.ERROR_MESSAGE);
                    }

                    imageHintSrc = null;
                    imageHints = null;

                    // The arrays now hold the result, which is copied into a new image of their
                    // current size.
                    imageOutput = new BufferedImage(imageOut[0].length, imageOut.length, BufferedImage.TYPE_INT_RGB);
                    ImageTools.putImageArray(imageOutput.getRaster(), imageOut);
                    ImageComponent imageComponent = (ImageComponent) SwingStatic.getComponentByName(frame, "imagecomponent");
                    imageComponent.setImage(imageOutput);
                    imageComponent.removeAlpha();

                    ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_protect")).setSelected(false);
                    ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_draw")).setSelected(false);
                    ((JCheckBox) SwingStatic.getComponentByName(frame, "check_hints_draw")).setEnabled(false);
                    ((JButton) SwingStatic.getComponentByName(frame, "b_analyse")).setEnabled(false);
                    progress.setValue(0);
                    progress.setString("");
                }
            };
            cutTask.start();
        } else
        {
            error("Draw your cut-out hints first!");
        }
    }

    /**
     * Finds and removes one vertical seam through the hint box. Hints are subtracted from the edge
     * array, its channel 2 is added into a new zero array, and the energy map is built on that.
     * Every cell in the box, and in a band widening by one column per row above and below it, is
     * marked in done. Returns true when a seam was found and taken out of all three arrays, false
     * otherwise.
     */
    private boolean removeWeakestSeam (int[][][] edgeArray, int[][][] imageArray, int[][][] hintArray, int x1, int y1, int x2, int y2)
    {
        ImageTools.subImage(edgeArray, hintArray);

        int[][][] edge = new int[edgeArray.length][edgeArray[0].length][3];
        ImageTools.addImageChannel(edge, edgeArray, 2);

        ImageTools.generateEnergyMapX(edge);
        ImageTools.indexFirstRow(edge);

        byte[][] done = new byte[edge.length][edge[0].length];
        int seam = 0;

        // The box runs from (x1, y1) to (x2, y2) inclusive, so x 10 to 20 and y 50 to 60 marks 11
        // by 11 cells.
        for (int x = x1-1; ++x <= x2; )
        {
            for (int y = y1-1; ++y <= y2; )
            {
                done[y][x] = 1;
            }
        }

        // widen the marked area by one pixel per row above and below the hint box
        int y = y1;
        int x = x1;
        int x3 = x2;
        while (--y >= 0)
        {
            for (int x4 = x-1; ++x4 <= x3; )
            {
                if (x4 >= 0 && x4 < done[0].length)
                done[y][x4] = 1;
            }
            x--;
            x3++;
        }

        // After this loop x and x3 hold the range reached at the bottom row. A box over columns 10
        // to 20 ending at row 60 of a 100-row image widens over 39 rows to columns -29 and 59, and
        // the search uses 0 to 59.
        y = y2;
        x = x1;
        x3 = x2;
        while (++y < done.length)
        {
            for (int x4 = x-1; ++x4 <= x3; )
            {
                if (x4 >= 0 && x4 < done[0].length)
                done[y][x4] = 1;
            }
            x--;
            x3++;
        }

        // The seam search is limited to that widened column range, clamped to the array.
        seam = ImageTools.findBestHintedVerticalSeam(edge, done, Math.max(0,x), Math.min(edge[0].length-1,x3));

        if (seam != -1)
        {
            ImageTools.removeVerticalSeam(edge, done, seam, imageArray, hintArray, edgeArray);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Rebuilds the analysis maps on a worker thread, which calls computeSeams when it ends.
     * Running workers are stopped first. The gray hint layer is captured only when hints exist and
     * the protect box is ticked. The slider and view items are disabled until the seams are ready.
     * With no picture loaded it does nothing.
     */
    private void preProcess()
    {
        if (imageSource == null) return;

        killComputeSeams();
        killPreProcess();

        setHelpText("Pre-processing image...");
        ImageComponent imageComponent = (ImageComponent)SwingStatic.getComponentByName(frame, "imagecomponent");
        imageHintSrc = null;
        if (imageComponent.hasAlpha())
            if (((JCheckBox)SwingStatic.getComponentByName(frame, "check_hints_protect")).isSelected())
                imageHintSrc = ImageTools.alphaToGray(imageComponent.getAlpha());

        disableAnalysis();
        disableSlider();

        thread_PreProcess = new Thread()
        {
            public void run()
            {
                JProgressBar progress = (JProgressBar)SwingStatic.getComponentByName(frame.getContentPane(),"progress");
                progress.setString("Pre-Processing...");
                // Progress runs over 26 steps. The detection stage and the protection stage each
                // advance it by a fixed share whichever branch runs.
                progress.setMaximum(26);
                int progressStep = 0;
                progress.setValue(progressStep++);

                int pixelA[] = new int[3];
                int pixelB[] = new int[3];
                int pixel[] = new int[3];

                int iw = imageSource.getWidth();
                int ih = imageSource.getHeight();

                if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(), "check_pre_datalimit")).isSelected())
                {
                    // Halves both sides together until neither exceeds preProcessRescaleLimit.
                    // 2000 by 1500 becomes 1000 by 750, then 500 by 375.
                    while ((iw > preProcessRescaleLimit) | (ih > preProcessRescaleLimit))
                    {
                        iw = iw / 2;
                        ih = ih / 2;
                    }
                }

                WritableRaster rSource = imageSource.getRaster(); // source image
                WritableRaster rOutput; // output image

                // imagePlot starts as a colour copy at analysis size, used for sampling protection
                // colours. computeSeams later replaces it with a blank plot.
                imageEdge = ImageTools.copyImage(imageSource);
                imagePlot = ImageTools.copyImage(imageSource);

                // Only the width is compared, because both sides are halved together.
                if (iw != imageSource.getWidth())
                {
                    imageEdge = ImageTools.rescaleImage(imageEdge, iw, ih);
                    imagePlot = ImageTools.rescaleImage(imagePlot, iw, ih);
                }
                rOutput = imageEdge.getRaster();

                progress.setValue(progressStep++);

                // w and h are the analysis size, which may be smaller than the source.
                int w = iw;
                int h = ih;

                String colormode = (String)((JComboBox)SwingStatic.getComponentByName(frame.getContentPane(),"combo_pre_colormode")).getSelectedItem();
                progress.setValue(progressStep++);
                // Colour modes are matched by the combo text, and RGB leaves the copy unchanged.
                if (colormode.equals("RGB"))
                {
                    // this is what the image starts in, its turned into RGB on load
                } else if (colormode.equals("HSL"))
                {
                    imageEdge = ImageTools.imageToHSL(imageEdge);
                } else if (colormode.equals("Hue"))
                {
                    imageEdge = ImageTools.imageToHHH(imageEdge);
                } else if (colormode.equals("Saturation"))
                {
                    imageEdge = ImageTools.imageToSSS(imageEdge);
                } else if (colormode.equals("Lightness"))
                {
                    imageEdge = ImageTools.imageToLLL(imageEdge);

                } else if (colormode.equals("Reduced RGB"))
                {
                    imageEdge = ImageTools.getReducedColorspaceImage(imageEdge);

                } else if (colormode.equals("Minimum RGB"))
                {
                    imageEdge = ImageTools.getEigenvalueDecomposedImage(imageEdge);

                }

                progress.setValue(progressStep++);
                if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_texturereduction")).isSelected())
                {
                    SmartBlurFilter smartBlurFilter = new SmartBlurFilter();
                    // The smoothing radius is one 128th of the analysis width, so a 512-pixel-wide
                    // image gives 4 and anything under 128 pixels gives 0.
                    smartBlurFilter.setHRadius(imageEdge.getWidth() / 128);
                    smartBlurFilter.setVRadius(imageEdge.getWidth() / 128);
                    smartBlurFilter.setThreshold(50);
                    imageEdge = smartBlurFilter.filter(imageEdge, null);
                    smartBlurFilter = null;
                }

                progress.setValue(progressStep++);
                if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_edgeenhancer")).isSelected())
                {
                    // The enhancer follows the resize axis: one kind for width changes, the other
                    // for height changes.
                    if (activity == ACTIVITY_CHANGEX)
                    {
                        imageEdge = ImageTools.getXEdgeEnhancerConvolveFilter().filter(imageEdge, null);
                    } else
                    {
                        imageEdge = ImageTools.getYEdgeEnhancerConvolveFilter().filter(imageEdge, null);
                    }
                }

                progress.setValue(progressStep++);
                progress.setValue(progressStep++);

                String preferredBlurMode = (String)((JComboBox)SwingStatic.getComponentByName(frame.getContentPane(),"combo_pre_detectionmode")).getSelectedItem();

                // The directional detectors follow the resize axis. Each single-filter mode
                // advances progress by ten, the same as the ten steps of the segmentation
                // pipeline.
                if (preferredBlurMode.equals("Directional"))
                {
                    if (activity == ACTIVITY_CHANGEX)
                    {
                        imageEdge = ImageTools.getEdgeDetectorXConvolveFilter().filter(imageEdge, null);
                    } else
                    {
                        imageEdge = ImageTools.getEdgeDetectorYConvolveFilter().filter(imageEdge, null);
                    }
                    progressStep = progressStep + 10;
                    progress.setValue(progressStep);
                } else if (preferredBlurMode.equals("Omni-Directional"))
                {
                    imageEdge = ImageTools.getEdgeDetectorConvolveFilter().filter(imageEdge, null);
                    progressStep = progressStep + 10;
                    progress.setValue(progressStep);
                } else if (preferredBlurMode.equals("Large Omni-Directional"))
                {
                    imageEdge = ImageTools.getLargeEdgeDetectorConvolveFilter().filter(imageEdge, null);
                    progressStep = progressStep + 10;
                    progress.setValue(progressStep);
                } else if (preferredBlurMode.equals("Large Directional"))
                {
                    if (activity == ACTIVITY_CHANGEX)
                    {
                        imageEdge = ImageTools.getLargeEdgeDetectorXConvolveFilter().filter(imageEdge, null);
                    } else
                    {
                        imageEdge = ImageTools.getLargeEdgeDetectorYConvolveFilter().filter(imageEdge, null);
                    }
                    progressStep = progressStep + 10;
                    progress.setValue(progressStep);
                } else if (preferredBlurMode.equals("Laplacian-of-Gaussian"))
                {
                    imageEdge = ImageTools.getLoGDetectorConvolveFilter().filter(imageEdge, null);
                    progressStep = progressStep + 10;
                    progress.setValue(progressStep);
                } else if (preferredBlurMode.equals("Segmentation + Gaussian"))
                {
                    progressStep++;
                    progress.setValue(progressStep);

                    // An omni-directional edge map of the unsmoothed picture is kept aside. The
                    // picture is then smoothed with radii of one 64th of each side, reduced in
                    // gray levels, segmented, stretched, edge-detected, stretched again, dilated
                    // and blurred. Finally the side map, passed through imageToHalfGray, is added.
                    BufferedImage imageEdge1 = ImageTools.copyImage(imageEdge);
                    BufferedImage imageEdgeOmni = ImageTools.getEdgeDetectorConvolveFilter().filter(imageEdge1, null);

                    SmartBlurFilter smartBlurFilter = new SmartBlurFilter();
                    smartBlurFilter.setHRadius(imageEdge.getWidth() >> 6);
                    smartBlurFilter.setVRadius(imageEdge.getHeight() >> 6);
                    smartBlurFilter.setThreshold(50);
                    imageEdge = smartBlurFilter.filter(imageEdge, null);
                    smartBlurFilter = null;

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.imageToHalfGray(imageEdge);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.imageSegmentation(imageEdge);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.getHistogramMaximizedGrayImage(imageEdge);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.getLargeEdgeDetectorConvolveFilter().filter(imageEdge, null);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.getHistogramMaximizedGrayImage(imageEdge);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.dilateImage(imageEdge);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.getLargeBlurConvolveFilter().filter(imageEdge, null);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdgeOmni = ImageTools.imageToHalfGray(imageEdgeOmni);

                    progressStep++;
                    progress.setValue(progressStep);

                    imageEdge = ImageTools.addImage(imageEdge, imageEdgeOmni);
                }

                // Protection is built when any of the four boxes is ticked. Otherwise progress
                // skips the six steps it would take.
                if (
                    ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_skintones")).isSelected()
                    || ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_dark")).isSelected()
                    || ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_light")).isSelected()
                    || ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_protect")).isSelected()
                )
                {
                    // Colours are tested on a histogram-stretched copy, so the thresholds below
                    // apply to stretched values.
                    imagePlot = ImageTools.getHistogramMaximizedColorImage(imagePlot);
                    WritableRaster rSourcePlot = imagePlot.getRaster();

                    // tone addition: sampling here
                    boolean sampleSkinTones = ((JCheckBox) SwingStatic.getComponentByName(frame.getContentPane(), "check_hints_skintones")).isSelected();
                    boolean sampleDarks = ((JCheckBox) SwingStatic.getComponentByName(frame.getContentPane(), "check_hints_dark")).isSelected();
                    boolean sampleLights = ((JCheckBox) SwingStatic.getComponentByName(frame.getContentPane(), "check_hints_light")).isSelected();

                    // Starts from the gray manual hints when they were captured, and otherwise
                    // from a black map at analysis size.
                    if (imageHintSrc != null) imageHints = ImageTools.copyImage(imageHintSrc);
                    else imageHints = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
                    WritableRaster rHints = imageHints.getRaster();

                    // A pixel matches the first rule when each channel lies strictly within 24 of
                    // the reference value in that test. Dark means all channels below 64, and
                    // light means all channels at least 192.
                    int toleranceR = 24;
                    int toleranceG = 24;
                    int toleranceB = 24;

                    for (int x = -1; ++x < iw; )
                    {
                        for (int y = -1; ++y < ih; )
                        {
                            rSourcePlot.getPixel(x, y, pixel);
                            if (sampleSkinTones)
                            {
                                if (
                                    (pixel[0] > 193 - toleranceR && pixel[0] < 193 + toleranceR)
                                    && (pixel[1] > 149 - toleranceG && pixel[1] < 149 + toleranceG)
                                    && (pixel[2] > 129 - toleranceB && pixel[2] < 129 + toleranceB)
                                )
                                {
                                    rHints.getPixel(x, y, pixelA);
                                    pixelB[0] = 255;
                                    pixelB[1] = 255;
                                    pixelB[2] = 255;
                                    // Taking the maximum with full white sets the hint pixel to
                                    // white. continue skips the remaining rules once a pixel is
                                    // marked.
                                    pixelB = ImageTools.maxRGB(pixelA, pixelB);
                                    rHints.setPixel(x, y, pixelB);
                                    continue;
                                }
                            }

                            if (sampleDarks)
                            {
                                if (
                                    (pixel[0] < 64)
                                    && (pixel[1] < 64)
                                    && (pixel[2] < 64)
                                )
                                {
                                    rHints.getPixel(x, y, pixelA);
                                    pixelB[0] = 255;
                                    pixelB[1] = 255;
                                    pixelB[2] = 255;
                                    pixelB = ImageTools.maxRGB(pixelA, pixelB);
                                    rHints.setPixel(x, y, pixelB);
                                    continue;
                                }
                            }

                            if (sampleLights)
                            {
                                if (
                                    (pixel[0] >= 192)
                                    && (pixel[1] >= 192)
                                    && (pixel[2] >= 192)
                                )
                                {
                                    rHints.getPixel(x, y, pixelA);
                                    pixelB[0] = 255;
                                    pixelB[1] = 255;
                                    pixelB[2] = 255;
                                    pixelB = ImageTools.maxRGB(pixelA, pixelB);
                                    rHints.setPixel(x, y, pixelB);
                                }
                            }
                        }
                    }

                    progress.setValue(progressStep++);

                    // Erosion shrinks the white regions before they are scaled.
                    imageHints = ImageTools.erodeImage(imageHints);

                    progress.setValue(progressStep++);
                    progress.setValue(progressStep++);
                    progress.setValue(progressStep++);

                    // Shifting down by 6 divides each value by 64, so white 255 becomes 3. The
                    // histogram stretch that follows spreads the remaining levels out again.
                    imageHints = ImageTools.bitshiftDownImage(imageHints, 6);

                    progress.setValue(progressStep++);

                    imageHints = ImageTools.getHistogramMaximizedGrayImage(imageHints);

                    progress.setValue(progressStep++);

                    // The colour copy has served its purpose and is replaced by a blank plot of
                    // the same size. Adding the hints raises edge values where protection applies.
                    imagePlot = new BufferedImage(imagePlot.getWidth(), imagePlot.getHeight(), BufferedImage.TYPE_INT_RGB);
                    imageEdge = ImageTools.addImage(imageEdge, imageHints);
                    rSourcePlot = null;
                    rOutput = imageEdge.getRaster();
                } else
                {
                    progressStep = progressStep + 6;
                    progress.setValue(progressStep);
                }

                if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_postblur")).isSelected())
                {
                    // The optional blur runs after protection, so it also softens the edges of the
                    // protected regions.
                    imageEdge = ImageTools.getBlurConvolveFilter().filter(imageEdge, null);
                }

                if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_hints_horizon")).isSelected())
                {
                    // The horizon row is found in the full-size source and scaled to the analysis
                    // height. Row 600 of a 1200-row source analysed at 600 rows becomes 300.
                    int horizon = ImageTools.findHorizon(rSource);
                    if (ih != imageSource.getHeight())
                    {
                        horizon = (horizon * ih / imageSource.getHeight());
                    }
                    // Only width mode with a horizon found alters the map. In every other case the
                    // view's marker is cleared with -1.
                    if (activity == ACTIVITY_CHANGEX && horizon > 0)
                    {
                        ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setHorizon(horizon);
                        WritableRaster rOutputA = imageEdge.getRaster();
                        // Rows within one sixteenth of the height on either side of the horizon
                        // are darkened, the nearest ones most. With 320 rows the band is 20 rows
                        // and each step closer subtracts 12 more. Rows 20 away lose 0 and the
                        // horizon row loses 240.
                        int hi = rOutputA.getHeight()/16;
                        hi = Math.max(1, hi);
                        int lev = 0;
                        int lev2 = 256/hi;
                        for (int hi2 = hi; hi2 >=0 ; hi2--, lev += lev2)
                        {
                            for (int w2 = -1; ++w2 < rOutputA.getWidth(); )
                            {
                                if (horizon+hi2 < rOutputA.getHeight())
                                {
                                    rOutputA.getPixel(w2, horizon+hi2, pixel);
                                    pixel[0] = Math.max(0, pixel[0] - lev);
                                    pixel[1] = Math.max(0, pixel[1] - lev);
                                    pixel[2] = Math.max(0, pixel[2] - lev);
                                    rOutputA.setPixel(w2, horizon+hi2, pixel);
                                }
                                if (horizon-hi2 >= 0)
                                {
                                    rOutputA.getPixel(w2, horizon-hi2, pixel);
                                    pixel[0] = Math.max(0, pixel[0] - lev);
                                    pixel[1] = Math.max(0, pixel[1] - lev);
                                    pixel[2] = Math.max(0, pixel[2] - lev);
                                    rOutputA.setPixel(w2, horizon-hi2, pixel);
                                }
                            }
                        }
                    } else ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setHorizon(-1);
                } else ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setHorizon(-1);

                progress.setValue(progressStep++);
                // The edge map is trimmed by one, stretched, and passed through imageToBlue before
                // the energy pass.
                imageEdge = ImageTools.getTrimmedImage(imageEdge, 1);
                imageEdge = ImageTools.getHistogramMaximizedColorImage(imageEdge);
                imageEdge = ImageTools.imageToBlue(imageEdge);

                rOutput = imageEdge.getRaster();

                progress.setValue(progressStep++);
                // The energy image takes the w by h analysis-size area of the final edge map.
                imageEnergy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                rSource = imageEnergy.getRaster();
                for (int x = -1; ++x < w; )
                {
                    for (int y = -1; ++y < h; )
                    {
                        rOutput.getPixel(x, y, pixelA);
                        rSource.setPixel(x, y, pixelA);
                    }
                }

                progress.setValue(progressStep++);
                // Width mode builds energy for vertical seams, and height mode for horizontal
                // ones.
                if (activity == ACTIVITY_CHANGEX)
                {
                    ImageTools.generateEnergyMapX(rSource);
                } else
                {
                    ImageTools.generateEnergyMapY(rSource);
                }
                progress.setValue(progressStep++);

                imageEnergy = ImageTools.getNormalizedArrayImage(imageEnergy);
                rSource = imageEnergy.getRaster();

                if (iw != imageSource.getWidth())
                {
                    ImageTools.rescaleImage(imageEnergy, imageSource.getWidth(), imageSource.getHeight());
                    ImageTools.rescaleImage(imageEdge, imageSource.getWidth(), imageSource.getHeight());
                    ImageTools.rescaleImage(imageHints, imageSource.getWidth(), imageSource.getHeight());
                }

                progress.setString("");
                progress.setValue(0);

                // Seam computation starts from this worker thread once all the maps are ready.
                computeSeams();

            }
        };
        thread_PreProcess.start();
    }

    /**
     * Numbers seams into a new black plot on a worker thread, with one thread body for each axis,
     * then shows the diagnostic overlay and enables the slider. Without an energy map it runs
     * preProcess instead, which calls back here when done. The accurate method adds seams one at a
     * time, each round taking the lowest-energy valid seam among unused start positions. The turbo
     * method leaves the numbering to ImageTools. Either way resize_limit becomes the number of
     * seams.
     */
    private void computeSeams()
    {
        killComputeSeams();

        if (imageEnergy == null)
        {
            preProcess();
            return;
        }

        setHelpText("Analysing image...");

        if (activity == ACTIVITY_CHANGEX)
        {
            thread_ComputeSeams = new Thread()
            {
                public void run()
                {
                    JProgressBar progress = (JProgressBar)SwingStatic.getComponentByName(frame.getContentPane(),"progress");
                    progress.setStringPainted(true);
                    progress.setString("Computing seams...");

                    WritableRaster rEnergy = imageEnergy.getRaster();

                    imagePlot = new BufferedImage(imageEdge.getWidth(), imageEdge.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = imagePlot.createGraphics();
                    g.setColor(new Color(0,0,0));
                    g.fillRect(0,0,imagePlot.getWidth(),imagePlot.getHeight());
                    g.dispose();
                    WritableRaster rEnd = imagePlot.getRaster();

                    // One start position per column of the first row. A start becomes -1 once its
                    // seam has been plotted.
                    int[] startPos = ImageTools.indexFirstRow(rEnd);
                    int[][][] data = ImageTools.getImageArray(rEnergy);
                    int[][][] out = ImageTools.getImageArray(rEnd);
                    int startValue = -1; // starting point
                    // Starting bound for the search. A seam replaces it only with a lower energy,
                    // and startValue stays -1 if none does.
                    int firstEnergy = 0x1000000; // edge value
                    Seam finalSeam = null;

                    if (seamComputationMethod != SEAMCOMPUTATION_FAST)
                    {
                        Seam seam;

                        for(int i = -1; ++i < startPos.length; )
                        {
                            seam = ImageTools.findFirstVerticalSeam(data, startPos[i]);
                            if (seam.energy < firstEnergy)
                            {
                                firstEnergy = seam.energy;
                                startValue = seam.start;
                            }
                        }

                        // Seam 1 is the lowest-energy first seam over all starts, and the loop
                        // below numbers the rest from 2.
                        ImageTools.plotFirstVerticalSeam(data, startValue, out);

                        int count = 2; // the seam we're on
                        // At most half the width is sought: a 512-wide map allows seams up to
                        // number 256, so resize_limit is at most 255.
                        int endCount = imageEdge.getWidth()/2;
                        int nextValue = -1;
                        int nextEnergy = 0x1000000;

                        progress.setMaximum(endCount);

                        for(int i = 2; i < endCount; i++)
                        {
                            progress.setValue(i);
                            nextValue = -1;
                            nextEnergy = 0x1000000;
                            finalSeam = new Seam(0,0);
                            for (int s = -1; ++s < startPos.length; )
                            {
                                startValue = startPos[s];
                                if (startValue == -1) continue;
                                // Candidate seams must avoid the seams already plotted in out, and
                                // only seams marked good compete.
                                seam = ImageTools.findVerticalSeam(data, startValue, out, count);
                                if (seam.good && seam.energy < nextEnergy)
                                {
                                    nextEnergy = seam.energy;
                                    nextValue = seam.start;
                                    finalSeam = new Seam(nextValue, nextEnergy);
                                }
                            }

                            if (nextValue != -1 && finalSeam.good)
                            {
                                // The chosen start is marked used so later rounds skip it, and its
                                // seam is plotted with the current number.
                                startPos[nextValue] = -1;
                                ImageTools.plotVerticalSeam(data, nextValue, out, count);
                                count++;
                            } else
                            {
                                // A round without a valid seam plots nothing and keeps count, so
                                // the next round tries again with the same number.
                                Seam.bad();
                            }
                        }
                        resize_limit = count-1;
                    } else
                    {
                        // Turbo mode plots all seams in one call, which returns the count.
                        resize_limit = ImageTools.plotVerticalSeams(data, out);
                    }

                    // The arrays are written back into the energy and plot rasters before the plot
                    // is post-processed.
                    ImageTools.putImageArray(rEnergy, data);
                    ImageTools.putImageArray(rEnd, out);
                    data = null;
                    out = null;
                    startPos = null;

                    imagePlot = ImageTools.imageRemovePure(imagePlot);

                    // A plot smaller than the source is scaled up, and resize_scale records the
                    // integer ratio. A source 2000 wide with a 500-wide plot gives 4, so each seam
                    // later removes or adds four pixels per row.
                    if (imagePlot.getWidth() < imageSource.getWidth())
                    {
                        resize_scale = imageSource.getWidth() / imagePlot.getWidth();
                        imagePlot = ImageTools.rescaleImage(imagePlot, imageSource.getWidth(), imageSource.getHeight());
                    } else resize_scale = 1;

                    progress.setString("Ready to resize");
                    progress.setValue(0);


                    ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_original")).setSelected(true);
                    imageOutput = ImageTools.copyImage(imageSource);
                    imageOutput = ImageTools.imageToHalfGray(imageOutput);
                    // The overlay puts the imageToHalfGray source under the edge, energy and seam
                    // maps in channels 0, 1 and 2. These are the red, green and blue highlights
                    // the help text describes.
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imageEdge), 0);
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imageEnergy), 1);
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imagePlot), 2);

                    ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(true);

                    // The overlay stays until the slider moves, because resetSlider changes
                    // nothing when the slider is already centred.
                    resetSlider();
                    enableSlider();
                    disableAnalysis();

                    String strmethod = "Best Accuracy";
                    // The last matching rule sets the label: both boxes give "Fastest", either box
                    // alone its own label, and neither "Best Accuracy".
                    if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_method_turbo")).isSelected())
                        strmethod = "Fast (Turbo Seams)";
                    if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).isSelected())
                        strmethod = "Fast (Data Size Limit)";
                    if (
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_method_turbo")).isSelected()
                        && ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).isSelected()
                    )
                        strmethod = "Fastest";

                    String t1 = "<b>Ready to resize image</b><br><br>";
                    t1 += "Original size: <b>"+imageSource.getWidth()+"</b>x<b>"+imageSource.getHeight()+"</b><br><br>";
                    // The sizes shown are widths. With resize_limit 100 at scale 2, a
                    // 1000-pixel-wide picture ranges from 800 to 1200.
                    t1 += "Minimum size: <b>"+(imageSource.getWidth()-(resize_limit*resize_scale))+"</b>x<b>"+imageSource.getHeight()+"</b><br><br>";
                    t1 += "Maximum size: <b>"+(imageSource.getWidth()+(resize_limit*resize_scale))+"</b>x<b>"+imageSource.getHeight()+"</b><br><br>";
                    t1 += "Number of seams: <b>"+(resize_limit)+"</b><br><br>";
                    t1 += "Approximation: <b>"+strmethod+"</b><br><br>";
                    t1 += "When analysis finishes, the program displays diagnostic information which may help you in selecting settings to get the best results. ";
                    t1 += "the image shows";
                    t1 += "RED highlighted areas where edges have been found; ";
                    t1 += "GREEN highlights show areas that the program will try to avoid changing and ";
                    t1 += "BLUE lines show the seams that will be carved out of "+"(or added) to the image when you resize it - the faintest blue lines will be used first, the brightest last.";
                    t1 += "<br><br>"; t1 += "Click the RESET button, select a VIEW from the menu or just start dragging the SLIDER to remove the diagnostics.<br><br>";
                    setHelpText(t1);
                }
            };
            thread_ComputeSeams.start();
        } else // changeY
        {
            // Height mode runs the same steps with horizontal seams, start positions in the first
            // column, and half the height as the bound.
            thread_ComputeSeams = new Thread()
            {
                public void run()
                {
                    Seam finalSeam = null;
                    JProgressBar progress = (JProgressBar)SwingStatic.getComponentByName(frame.getContentPane(),"progress");
                    progress.setStringPainted(true);
                    progress.setString("Computing seams...");

                    WritableRaster rEnergy = imageEnergy.getRaster();

                    imagePlot = new BufferedImage(imageEdge.getWidth(), imageEdge.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = imagePlot.createGraphics();
                    g.setColor(new Color(0,0,0));
                    g.fillRect(0,0,imagePlot.getWidth(),imagePlot.getHeight());
                    g.dispose();
                    WritableRaster rEnd = imagePlot.getRaster();

                    // One start position per row of the first column. A start becomes -1 once its
                    // seam has been plotted.
                    int[] startPos = ImageTools.indexFirstColumn(rEnd);
                    int[][][] data = ImageTools.getImageArray(rEnergy);
                    int[][][] out = ImageTools.getImageArray(rEnd);
                    int startValue = -1; // starting point

                    // defaults
                    int firstEnergy = 0x1000000; // edge value

                    if (seamComputationMethod != SEAMCOMPUTATION_FAST)
                    {
                        Seam seam;
                        for(int i = -1; ++i < startPos.length; )
                        {
                            seam = ImageTools.findFirstHorizontalSeam(data, startPos[i]);
                            if (seam.energy < firstEnergy)
                            {
                                firstEnergy = seam.energy;
                                startValue = seam.start;
                            }
                        }
                        ImageTools.plotFirstHorizontalSeam(data, startValue, out);

                        int count = 2; // the seam we're on
                        int endCount = imageEdge.getHeight()/2;
                        int nextValue = -1;
                        int nextEnergy = 0x1000000;

                        progress.setMaximum(endCount);

                        for(int i = 2; i < endCount; i++)
                        {
                            progress.setValue(i);
                            nextValue = -1;
                            nextEnergy = 0x1000000;
                            finalSeam = new Seam(0,0);
                            for (int s = -1; ++s < startPos.length; )
                            {
                                startValue = startPos[s];
                                if (startValue == -1) continue;
                                seam = ImageTools.findHorizontalSeam(data, startValue, out, count);
                                if (seam.good && seam.energy < nextEnergy)
                                {
                                    nextEnergy = seam.energy;
                                    nextValue = seam.start;
                                    finalSeam = new Seam(nextValue, nextEnergy);
                                }
                            }

                            if (nextValue != -1 && finalSeam.good)
                            {
                                startPos[nextValue] = -1;
                                ImageTools.plotHorizontalSeam(data, nextValue, out, count);
                                count++;
                            } else
                            {
                                Seam.bad();
                            }
                        }
                        // Seam numbers start at 1 and count is one past the last plotted, so the
                        // total is count - 1.
                        resize_limit = count-1;
                    } else
                    {
                        resize_limit = ImageTools.plotHorizontalSeams(data, out);
                    }

                    ImageTools.putImageArray(rEnergy, data);
                    ImageTools.putImageArray(rEnd, out);
                    data = null;
                    out = null;
                    startPos = null;

                    imagePlot = ImageTools.imageRemovePure(imagePlot);

                    // A plot shorter than the source is scaled up, and resize_scale records the
                    // ratio of heights.
                    if (imagePlot.getHeight() < imageSource.getHeight())
                    {
                        resize_scale = imageSource.getHeight() / imagePlot.getHeight();
                        imagePlot = ImageTools.rescaleImage(imagePlot, imageSource.getWidth(), imageSource.getHeight());
                    } else resize_scale = 1;

                    progress.setString("Ready to resize");
                    progress.setValue(0);

                    ((JRadioButtonMenuItem)SwingStatic.getComponentByName(frame.getContentPane(),"radio_image_original")).setSelected(true);
                    imageOutput = ImageTools.copyImage(imageSource);
                    // Height mode uses the full gray conversion under the maps and hides the
                    // horizon marker.
                    imageOutput = ImageTools.imageToGray(imageOutput);
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imageEdge), 0);
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imageEnergy), 1);
                    imageOutput = ImageTools.addImageChannel(imageOutput, ImageTools.getNormalizedArrayImage(imagePlot), 2);

                    ((ImageComponent)SwingStatic.getComponentByName(frame.getContentPane(),"imagecomponent")).setImage(imageOutput).setShowHorizon(false);

                    resetSlider();
                    enableSlider();
                    disableAnalysis();

                    String strmethod = "Best Accuracy";
                    if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_method_turbo")).isSelected())
                        strmethod = "Rough (Turbo Seams)";
                    if (((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).isSelected())
                        strmethod = "Rough (Data Size Limit)";
                    if (
                        ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_method_turbo")).isSelected()
                        && ((JCheckBox)SwingStatic.getComponentByName(frame.getContentPane(),"check_pre_datalimit")).isSelected()
                    )
                        strmethod = "Very Rough";

                    String t1 = "<b>Ready to resize image</b><br><br>";
                    t1 += "Original size: <b>"+imageSource.getWidth()+"</b>x<b>"+imageSource.getHeight()+"</b><br><br>";
                    // The sizes shown are heights, so only the second number of each size changes.
                    t1 += "Minimum size: <b>"+(imageSource.getWidth())+"</b>x<b>"+(imageSource.getHeight()-(resize_limit*resize_scale))+"</b><br><br>";
                    t1 += "Maximum size: <b>"+(imageSource.getWidth())+"</b>x<b>"+(imageSource.getHeight()+(resize_limit*resize_scale))+"</b><br><br>";
                    t1 += "Number of seams: <b>"+(resize_limit)+"</b><br><br>";
                    t1 += "Approximation: <b>"+strmethod+"</b><br><br>";
                    t1 += "When analysis finishes, the program displays diagnostic information which may help you in selecting settings to get the best results. ";
                    t1 += "the image shows";
                    t1 += "RED highlighted areas where edges have been found; ";
                    t1 += "GREEN highlights show areas that the program will try to avoid changing and ";
                    t1 += "BLUE lines show the seams that will be carved out of "+"(or added) to the image when you resize it - the faintest blue lines will be used first, the brightest last.";
                    t1 += "<br><br>"; t1 += "Click the RESET button, select a VIEW from the menu or just start dragging the SLIDER to remove the diagnostics.<br><br>";
                    setHelpText(t1);
                }
            };
            thread_ComputeSeams.start();
        }
    }

    /**
     * Installs the Substance look and feel with the Raven Graphite Glass skin. If that look and
     * feel is not supported, the message is printed and the default look stays.
     */
    public static final void setupLAF()
    {
        try
        {
            org.jvnet.substance.skin.RavenGraphiteGlassSkin skin = new org.jvnet.substance.skin.RavenGraphiteGlassSkin();
            org.jvnet.substance.SubstanceLookAndFeel laf = new org.jvnet.substance.SubstanceLookAndFeel();
            org.jvnet.substance.SubstanceLookAndFeel.setSkin(skin);
            UIManager.setLookAndFeel(laf);
        } catch (UnsupportedLookAndFeelException e) {System.out.println("ULAFE: "+e.getMessage());}
    }

    /**
     * Loads a URL into the help pane. A failed load is ignored and the pane keeps its current
     * page.
     */
    public final void setHelpDoc(java.net.URL url)
    {
        JEditorPane jep = (JEditorPane)SwingStatic.getComponentByName(frame.getContentPane(),"help");

        try
        {
            jep.setPage(url);
        } catch (IOException e) { }
    }

    /**
     * Wraps s in html and body tags, so callers pass body markup only.
     */
    public final void setHelpText(final String s)
    {
        // The analysis threads report here too. The pane's document is changed on the event
        // thread only, so it is never rebuilt while the pane lays it out.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                ((JEditorPane)SwingStatic.getComponentByName(frame.getContentPane(),"help")).setText("<html><body>"+s+"</body></html>");
            }
        });
    }

    /**
     * Shows s in a modal error dialog over the frame.
     */
    public final void error(String s)
    {
        JOptionPane.showMessageDialog(frame, s, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Usage check stored in the user preference root. The first call records the current time.
     * Later calls expire the program once ten days (10 * 86400000 ms) have passed, and otherwise
     * add inc to a stored count and expire it at 5. Startup passes 0, so only successful saves and
     * exports count. Once expired, Save and Export are disabled and a notice is shown.
     */
    private void demo (int inc)
    {
        boolean expired = false;
        pref = java.util.prefs.Preferences.userRoot();
        long dd = pref.getLong("jir/dd", -1);
        // A missing time reads as -1, which marks the first run.
        if (dd == -1)
        {
            pref.putLong("jir/dd", System.currentTimeMillis());
            dd = System.currentTimeMillis();
        } else if (System.currentTimeMillis() > dd + 10*86400000L)
        {
            expired = true;
        } else
        {
            // After four counted saves or exports, a fifth makes the count 5 and expires the
            // program.
            int dc = pref.getInt("jir/dc", 0) + inc;
            pref.putInt("jir/dc", dc);
            if (dc >=5) expired = true;
        }

        if (expired)
        {
           ((JMenuItem) SwingStatic.getComponentByName (this.frame, "b_save")).setEnabled(false);
           ((JMenuItem) SwingStatic.getComponentByName (this.frame, "b_export")).setEnabled(false);
           JOptionPane.showMessageDialog(frame, "<html>The demo has expired. Saving has been disabled.<br>If you like the program, please consider purchasing it.<br>See the Help or your Start Menu for a link.</html>", "Expired", JOptionPane.INFORMATION_MESSAGE);
        }

    }

}
