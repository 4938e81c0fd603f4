package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the JPEG encoder the JDK dropped after Java 6: writes the image as JPEG through
 * javax.imageio.
 */
public class JPEGImageEncoder {

	private final OutputStream dest;

	JPEGImageEncoder(OutputStream dest) {
		this.dest = dest;
	}

	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpg", dest))
			throw new IOException("no JPEG writer");
	}
}
