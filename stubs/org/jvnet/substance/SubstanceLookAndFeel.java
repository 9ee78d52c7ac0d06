// Stand-in for the Substance look and feel, whose API the program calls is not served: plain Metal
// under its name, so the program's setupLAF() runs.
package org.jvnet.substance;

import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jvnet.substance.skin.RavenGraphiteGlassSkin;

public class SubstanceLookAndFeel extends MetalLookAndFeel
{
    private static final long serialVersionUID = 1L;

    public SubstanceLookAndFeel ()
    {
    }

    /**
     * Skins have no effect in this stand-in.
     */
    public static void setSkin (RavenGraphiteGlassSkin skin)
    {
    }
}
