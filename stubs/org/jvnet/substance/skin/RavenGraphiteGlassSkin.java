// Stand-in for the Substance look and feel's skin of this name: it carries nothing.
package org.jvnet.substance.skin;

public class RavenGraphiteGlassSkin
{
}
