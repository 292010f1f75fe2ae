/*
 * Describes one image file by where it is read from, how it is encoded and its name, and owns the
 * GL texture made from it. Callers read its pixel size with readSize, upload it with load on the
 * GL thread and free it with unload. textureId is 0 whenever no texture is held, so a repeated
 * load or unload does nothing.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.ETC1Util;

import com.talderix.firebase.CrashlyticsLogger;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class BitmapRes {
	private int textureId = 0;
	private final StreamSource streamSource;
	private final FileType fileType;
	private final String fileName;

	/**
	 * Shared options that make decodeStream read only the header, filling outWidth and outHeight
	 * without building a bitmap.
	 */
	private static final BitmapFactory.Options BOUNDS_OPTIONS = new BitmapFactory.Options();
	static {
	    BOUNDS_OPTIONS.inJustDecodeBounds = true;
	}

	public BitmapRes(StreamSource streamSource, FileType fileType, String fileName) {
		this.streamSource = streamSource;
		this.fileType = fileType;
		this.fileName = fileName;
	}
	
	/**
	 * Compared by source kind, file type and name rather than by identity; other must not be null.
	 */
	public boolean sameAs(BitmapRes other) {
		return other.streamSource.matches(streamSource) && other.fileType == fileType && other.fileName.equals(fileName);
	}

	public String getFileName() {
		return fileName;
	}

	Point readSize(Context context) throws IOException {
		InputStream is = null;
		int width = 0;
		int height = 0;
		try {
			is = streamSource.open2(context, fileName);
			switch (fileType) {
				case NORMAL: {
					BitmapFactory.decodeStream(is, null, BOUNDS_OPTIONS);
					width = BOUNDS_OPTIONS.outWidth;
					height = BOUNDS_OPTIONS.outHeight;
					break;
				}
				// A PKM file is read in full as an ETC1 texture only to take its width and height.
				case PKM: {
					ETC1Util.ETC1Texture texture = ETC1Util.createTexture(is);
					width = texture.getWidth();
					height = texture.getHeight();
					break;
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final Exception e) {
					e.printStackTrace();
					// eat
				}
			}
		}
		return new Point(width, height);
	}
	void unload(GL10 gl) {
		if(textureId == 0) return;

		GlRenderHelper.deleteTexture(gl, textureId);
		textureId = 0;
	}

	
	/**
	 * Returns at once if a texture already exists. On an IOException, NullPointerException or
	 * IllegalArgumentException, the error is reported wrapped in an IOException naming the file,
	 * and textureId stays 0, so a later call tries the load again.
	 */
	void load(Context context, GL10 gl) {
		if(textureId != 0) return;

		InputStream is = null;
		try {
			is = streamSource.open2(context, fileName);
			switch(fileType) {
			case NORMAL:
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				textureId = GlRenderHelper.loadBitmapTexture(gl, bitmap);
				break;
			case PKM:
				textureId = GlRenderHelper.loadEtc1Texture(gl, is);
			}
		} catch (final IOException e) {
			CrashlyticsLogger.error(new IOException("Bitmapres.setTextureID FileName : " + fileName, e));
		} catch (final NullPointerException e) {
			CrashlyticsLogger.error(new IOException("Bitmapres.setTextureID FileName : " + fileName, e));
		} catch (final IllegalArgumentException e) {
			CrashlyticsLogger.error(new IOException("Bitmapres.setTextureID FileName : " + fileName , e));
		} finally {
			if (is != null) {
				try {
					is.close();

				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getTextureId() {
		return textureId;
	}

	public enum FileType {
		PKM, NORMAL
	}

	public interface StreamSource {
		InputStream open2(Context context, String fileName) throws IOException;
		boolean matches(StreamSource streamSource);
	}
}
