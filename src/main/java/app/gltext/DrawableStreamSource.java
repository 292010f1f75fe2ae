/*
 * Opens a drawable resource named after the file name without its extension, so "button.png"
 * resolves drawable "button", while a name whose last dot is at index 0 is looked up unchanged.
 */
package app.gltext;

import android.content.Context;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class DrawableStreamSource implements BitmapRes.StreamSource {
	@Override
	public InputStream open2(Context context, String fileName) throws FileNotFoundException {
		final int positionOfDot = fileName.lastIndexOf('.');
		if(positionOfDot > 0) {
			fileName = fileName.substring(0, positionOfDot);
		}

		final Resources resources = context.getResources();

		final int resId = resources.getIdentifier(fileName, "drawable", context.getPackageName());
		// getIdentifier returns 0 when the app package has no drawable of that name.
		if(resId == 0) {
			throw new FileNotFoundException();
		} else {
			return resources.openRawResource(resId);
		}
	}

	@Override
	public boolean matches(BitmapRes.StreamSource streamSource) {
		return streamSource instanceof DrawableStreamSource;
	}
}
