/*
 * Shows an image scaled by a size mode and lets the mouse paint red strokes into a separate ARGB
 * hints layer. Presses and drags map the screen point back to image pixels through getScale, draw
 * into the layer, then repaint. paintComponent draws the image, then an optional yellow horizon
 * row, then the layer at half opacity when it is shown. createAlpha needs an image already set,
 * and strokes only land after showAlpha. In fit mode the preferred size is zero and the component
 * tracks the viewport, so the scroll pane stretches it to the view.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Scrollable;

/**
 * The picture in the main window. It shows an image at one of four sizes (0 = 1:1, 1 = fit the
 * view, 2 = double, 3 = half), an optional horizon line, and the user's hints layer, which can be
 * drawn on with the mouse while it is shown.
 */
public class ImageComponent extends JComponent implements Scrollable
{
    private static final long serialVersionUID = 1L;

    private BufferedImage image = null;
    /**
     * Sized from the image as it is when createAlpha runs; a new ARGB image starts fully
     * transparent.
     */
    private BufferedImage alpha = null;
    private boolean alphaShown = false;
    private boolean showHorizon = false;
    /**
     * Stays -1 until setHorizon is called, and paintComponent skips the line for any negative row.
     */
    private int horizon = -1;
    /**
     * Defaults to 1, fit to the view.
     */
    private int mode = 1;
    /**
     * End of the current stroke in image coordinates; null means the next hint point starts a new
     * stroke.
     */
    private Point last = null;

    public ImageComponent (BufferedImage image)
    {
        this.image = image;
        MouseAdapter draw = new MouseAdapter() {
            public void mousePressed (MouseEvent e)
            {
                // Cleared on each press so a new stroke does not join onto the end of the previous
                // one.
                last = null;
                paintHint(e.getPoint());
            }

            public void mouseDragged (MouseEvent e)
            {
                paintHint(e.getPoint());
            }
        };
        addMouseListener(draw);
        addMouseMotionListener(draw);
    }

    public ImageComponent setImage (BufferedImage image)
    {
        this.image = image;
        revalidate();
        repaint();
        return this;
    }

    public ImageComponent setShowHorizon (boolean show)
    {
        this.showHorizon = show;
        repaint();
        return this;
    }

    public void setHorizon (int row)
    {
        this.horizon = row;
        repaint();
    }

    public void setMode (int mode)
    {
        this.mode = mode;
        revalidate();
        repaint();
    }

    public void createAlpha ()
    {
        // image must be set; a null image throws here.
        alpha = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    public boolean hasAlpha ()
    {
        return alpha != null;
    }

    public BufferedImage getAlpha ()
    {
        return alpha;
    }

    public void removeAlpha ()
    {
        // Hiding as well, so the view stops drawing a layer that no longer exists until
        // createAlpha and showAlpha are called again.
        alpha = null;
        alphaShown = false;
        repaint();
    }

    public ImageComponent showAlpha ()
    {
        alphaShown = true;
        repaint();
        return this;
    }

    public ImageComponent hideAlpha ()
    {
        alphaShown = false;
        repaint();
        return this;
    }

    /**
     * The screen size of one image pixel.
     */
    private double getScale ()
    {
        if (mode == 0) return 1.0;
        if (mode == 2) return 2.0;
        if (mode == 3) return 0.5;
        // Fit mode takes the smaller ratio so the whole image fits with its aspect kept: a 320x200
        // image in an 800x400 view gets min(2.5, 2.0) = 2.0.
        return Math.min((double)getWidth() / image.getWidth(), (double)getHeight() / image.getHeight());
    }

    private void paintHint (Point p)
    {
        if (!alphaShown || alpha == null || image == null) return;
        double scale = getScale();
        // Dividing by the scale maps the screen point to an image pixel: at half size (scale 0.5)
        // the screen point (50, 30) lands on (100, 60); the casts truncate.
        Point q = new Point((int)(p.x / scale), (int)(p.y / scale));
        Graphics2D g = alpha.createGraphics();
        g.setColor(Color.red);
        // The pen grows with the image: 320 wide gives 320/64 = 5, while 200 wide gives 3, raised
        // to the minimum of 4.
        g.setStroke(new BasicStroke(Math.max(4, alpha.getWidth() / 64), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The first point of a stroke draws a zero-length line, which the round caps turn into a
        // dot.
        g.drawLine(last == null ? q.x : last.x, last == null ? q.y : last.y, q.x, q.y);
        g.dispose();
        last = q;
        repaint();
    }

    protected void paintComponent (Graphics g)
    {
        if (image == null) return;
        double scale = getScale();
        // The scaled width also bounds the horizon line below.
        int w = (int)(image.getWidth() * scale);
        int h = (int)(image.getHeight() * scale);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.drawImage(image, 0, 0, w, h, null);
        if (showHorizon && horizon >= 0)
        {
            g2.setColor(Color.yellow);
            g2.drawLine(0, (int)(horizon * scale), w, (int)(horizon * scale));
        }
        if (alphaShown && alpha != null)
        {
            // Half opacity lets the picture show through the red hints.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2.drawImage(alpha, 0, 0, (int)(alpha.getWidth() * scale), (int)(alpha.getHeight() * scale), null);
        }
        g2.dispose();
    }

    public Dimension getPreferredSize ()
    {
        // Fit mode reports 0x0 because the viewport sets the size there, as the tracking methods
        // below say.
        if (image == null || mode == 1) return new Dimension(0, 0);
        double scale = getScale();
        return new Dimension((int)(image.getWidth() * scale), (int)(image.getHeight() * scale));
    }

    /**
     * The view keeps one size whatever the image, so the window does not change as the image does.
     */
    public Dimension getPreferredScrollableViewportSize ()
    {
        return new Dimension(640, 400);
    }

    public int getScrollableUnitIncrement (Rectangle visibleRect, int orientation, int direction)
    {
        return 16;
    }

    public int getScrollableBlockIncrement (Rectangle visibleRect, int orientation, int direction)
    {
        return 128;
    }

    public boolean getScrollableTracksViewportWidth ()
    {
        // True only in fit mode, so the scroll pane gives the component exactly the viewport's
        // size and shows no scroll bars.
        return mode == 1;
    }

    public boolean getScrollableTracksViewportHeight ()
    {
        return mode == 1;
    }
}
