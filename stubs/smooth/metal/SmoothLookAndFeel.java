package smooth.metal;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the third-party "smooth" Metal look and feel that the logical plan editor
 * installs: the plain Swing Metal look and feel under that class name.
 */
public class SmoothLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	public String getName() {
		return "SmoothMetal";
	}

	public String getID() {
		return "SmoothMetal";
	}
}
