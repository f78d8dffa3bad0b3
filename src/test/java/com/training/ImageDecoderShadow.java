package com.training;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The host's image decoder (robolectric.properties): Robolectric 4.18.1's legacy ImageDecoder
 * reads from a file descriptor only on SDK 30, and SDK 35 decodes every file or content uri
 * (ImageView.setImageURI) that way.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ImageDecoderShadow extends ShadowImageDecoder {

	@Implementation(minSdk = 31)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
	}
}
