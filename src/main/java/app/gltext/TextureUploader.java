/*
 * Declares the two texture upload calls; each one takes a CountDownLatch that a waiting caller can
 * block on.
 */
package app.gltext;

import java.util.concurrent.CountDownLatch;

public interface TextureUploader {
	public void uploadTexture(BitmapRes bitmap, CountDownLatch latch);
	public void uploadTextureRegion(GlView context, int textureId, BitmapRes bitmap, boolean linear, CountDownLatch latch);
}
