/*
 * Supplies BitmapRes streams by opening the named file from the application's assets, and treats
 * any two instances as the same source.
 */
package app.gltext;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamSource implements BitmapRes.StreamSource {
	@Override
	public InputStream open2(Context context, String fileName) throws IOException {
		return context.getResources().getAssets().open(fileName);
	}

	@Override
	public boolean matches(BitmapRes.StreamSource streamSource) {
		return streamSource instanceof AssetStreamSource;
	}
}
