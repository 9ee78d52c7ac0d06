// Stand-in for the maker's DynamicScaleImage web applet, which File > Export for the Web copies
// beside the exported page: it shows <imagename>.jpg scaled to the applet's size over the
// backfill colour.
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class DynamicScaleImage extends Applet
{
    private static final long serialVersionUID = 1L;

    private Image image = null;

    public void init ()
    {
        setBackground(new Color(Integer.parseInt(getParameter("backfill"), 16)));
        image = getImage(getCodeBase(), getParameter("imagename") + ".jpg");
    }

    public void paint (Graphics g)
    {
        g.drawImage(image, 0, 0, getWidth(), getHeight(), getBackground(), this);
    }
}
