/*
 * Lays out a fixed-aspect reference area on the screen and draws everything in that area's
 * coordinates, mapping each point with screenX = offsetX + x * scaleFactor and screenY = offsetY +
 * scaledHeight - y * scaleFactor, so reference y grows in the opposite direction to screen y.
 * update() moves offsetX or offsetY along an eased path while a frame-in or frame-out runs,
 * applies any fling to the scroll position, and copies that position into scrollOffset, which the
 * clipped draw paths and hit tests read. Touch handling is split between scroll drags
 * (setTouchStart, onDrag, releaseFling) and per-item press, drag-out and click checks that need a
 * press first. Mirroring is driven by two flags: LayoutDirection.ltrLayout flips coordinates and
 * swaps LEFT/RIGHT alignment, while an item's dirty flag flips that item's own x.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.GlRenderHelper.DigitSet;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.NumberAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.TextureInfo;
import app.gltext.GlRenderHelper.VerticalAlign;

/**
 * Animated UI panel that slides in from a screen edge, handles touch on {@link AnimatedButton}
 * items, draws text/icons/sprites scaled from reference coordinates to the screen, supports
 * frame in/out animation, fling scrolling within horizontal or vertical scroll areas, and
 * layout mirroring.
 *
 * <p>Subclasses use the protected drawing helpers ({@link #drawItem}, {@link #drawText},
 * {@link #drawRegion}, {@link #drawLabel}, etc.) to draw their content.</p>
 */
public abstract class GlSlidePanel extends GlView {

	/**
	 * Edge a frame-in enters from or a frame-out leaves toward; update() reads it to choose which
	 * offset moves and in which direction.
	 */
	public enum Side {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM;

		/**
		 * Maps LEFT and RIGHT to each other and TOP to BOTTOM; the default branch covers BOTTOM,
		 * returning TOP.
		 */
		public Side opposite() {
			switch (this) {
			case LEFT:
				return RIGHT;
			case RIGHT:
				return LEFT;
			case TOP:
				return BOTTOM;
			default:
				return TOP;
			}
		}
	}

	/**
	 * Selects the scroll axis; onDrag, releaseFling, the clipped draws, the scroll-area hit test
	 * and the scroll bar all switch on it.
	 */
	public enum Orientation {
		HORIZONTAL,
		VIRTICAL
	}

	/**
	 * Set by releaseFling and cleared when the fling decays, hits a scroll bound, or a new touch
	 * or stopDrag arrives; while true each update() calls applyFling.
	 */
	private boolean flinging = false;

	/**
	 * NONE means no transition is running, so update() returns after the scroll step and draw()
	 * uses full progress.
	 */
	private enum Phase {
		NONE, FRAME_IN, FRAME_OUT
	}

	private Phase phase = Phase.NONE;
	/**
	 * Edge chosen by the last startFrameIn or startFrameOut call.
	 */
	private Side direction;
	/**
	 * When true, draw() keeps the overlay at full progress and draws it even if the view is not
	 * visible.
	 */
	private boolean reversed;
	/**
	 * Fraction frameCounter / frameDuration from the last update(); draw() eases it into the
	 * overlay alpha.
	 */
	private float progress;
	/**
	 * Counts update() calls in the current transition; started at 0, or at 1 when the duration is
	 * 1 or less.
	 */
	private int frameCounter;
	private int frameDuration;

	public interface DrawCallback {
		void onBegin(GlSlidePanel panel, boolean fadingIn, Object... params);

		void onEnd(GlSlidePanel panel, boolean fadingIn, Object... params);
	}

	public interface FrameListener {
		void onFinish();

		void onStart();
	}

	/**
	 * Multiplies the overlay alpha in draw(); with the 0.7 default and full progress the overlay
	 * reaches 0.7 of the inherited alpha.
	 */
	private float contentScale = 0.7f;

	private final int baseWidth;
	private final int baseHeight;
	/**
	 * True when the base area is taller than it is wide; set once in the constructors.
	 */
	protected final boolean wide;
	/**
	 * Mirror axis: a mirrored x becomes referenceWidth - x.
	 */
	protected final float referenceWidth;
	private final float scaledWidth;
	private final float scaledHeight;
	/**
	 * Screen position of the reference area's low-x edge; centered by the constructors, then
	 * rewritten every update() during a transition.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Screen pixels per reference unit, taken from the height so both axes use the same factor.
	 */
	private final float scaleFactor;

	private TouchListener listener;
	private FrameListener frameListener;
	/**
	 * When true, draw() fills an overlay twice the base height.
	 */
	private boolean doubled;
	/**
	 * Stays null until setOrientation; the switches in onDrag and the clipped draws dereference
	 * it, and a switch on a null enum throws NullPointerException, so set it before touch or
	 * clipped drawing.
	 */
	private Orientation orientation;
	private float touchStartX;
	private float touchStartY;
	/**
	 * Screen-pixel distance a touch must move along the scroll axis before onDrag treats it as a
	 * scroll; set to 1% of the base size by setOrientation.
	 */
	private float dragThreshold;
	private boolean dragging;
	/**
	 * Scroll amount in screen pixels, kept in 0..maxScroll by onDrag, applyFling and setScroll.
	 */
	private float scrollPosition;
	/**
	 * Upper scroll bound in screen pixels; 0 by default, which pins every scroll to 0 until
	 * setMaxScroll is called.
	 */
	private float maxScroll;
	/**
	 * Scroll-area bounds in screen pixels, measured from the panel's origin rather than the
	 * screen's; the vertical pair runs from the panel's reference-y 0 side.
	 */
	private float verticalStart;
	private float verticalEnd;
	private float horizontalStart;
	private float horizontalEnd;
	/**
	 * Per-frame copy of scrollPosition that drawing and hit tests use, refreshed at the start of
	 * each update() and by setScroll.
	 */
	private float scrollOffset;
	private float lastTouchX;
	private float lastTouchY;
	private float velocity;
	/**
	 * Touch point from the onDrag call before the latest one; releaseFling measures the last
	 * movement from here.
	 */
	private float prevX;
	private float prevY;
	/**
	 * System.nanoTime() of the last onDrag, used as the time base for fling velocity.
	 */
	private long lastTouchNanos;

	/**
	 * With fitHeight the scaled area takes scale times the base height and derives its width from
	 * the reference aspect; otherwise it takes scale times the base width. Example: base 1080 x
	 * 1920, reference 720 x 1280, scale 1, fitHeight false gives width 1080, height 1080 * 1280 /
	 * 720 = 1920, offsets 0 and scaleFactor 1.5. The panel starts invisible until a frame-in shows
	 * it.
	 */
	protected GlSlidePanel(Context context, int baseWidth, int baseHeight, float referenceWidth, float referenceHeight, float scale, boolean fitHeight, BitmapRes... resources) {
		super(context, resources);
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		wide = baseHeight > baseWidth;
		this.referenceWidth = referenceWidth;
		if (fitHeight) {
			scaledHeight = baseHeight * scale;
			scaledWidth = scaledHeight * referenceWidth / referenceHeight;
		} else {
			scaledWidth = baseWidth * scale;
			scaledHeight = scaledWidth * referenceHeight / referenceWidth;
		}
		// Centers the scaled area; a negative offset means it overflows the base in that
		// direction.
		offsetX = (baseWidth - scaledWidth) / 2f;
		offsetY = (baseHeight - scaledHeight) / 2f;
		scaleFactor = scaledHeight / referenceHeight;
		setVisible(false);
	}

	/**
	 * Chooses the fitting axis from the aspect ratios, so the scaled area never exceeds scale
	 * times either base dimension.
	 */
	protected GlSlidePanel(Context context, int baseWidth, int baseHeight, float referenceWidth, float referenceHeight, float scale, BitmapRes... resources) {
		super(context, resources);
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		wide = baseHeight > baseWidth;
		this.referenceWidth = referenceWidth;
		// Example: base 1920 x 1080 against reference 720 x 1280: 1.78 is not below 0.5625, so
		// height 1080 (scale 1), width 1080 * 720 / 1280 = 607.5, offsetX (1920 - 607.5) / 2 =
		// 656.25.
		final float width = baseWidth;
		final float height = baseHeight;
		// Fit the reference area inside the screen, keeping its aspect ratio
		if (width / height < referenceWidth / referenceHeight) {
			scaledWidth = scale * width;
			scaledHeight = scaledWidth * referenceHeight / referenceWidth;
		} else {
			scaledHeight = scale * height;
			scaledWidth = scaledHeight * referenceWidth / referenceHeight;
		}
		offsetX = (width - scaledWidth) / 2f;
		offsetY = (height - scaledHeight) / 2f;
		scaleFactor = scaledHeight / referenceHeight;
		setVisible(false);
	}

	/**
	 * Builds a TextCache with size and scale converted to screen pixels; alignOffset is passed
	 * unchanged.
	 */
	protected final TextCache createAlignedTextSprite(final String text, final float textSize, final Typeface typeface, final Language language, final LineAlign lineAlign, final float scale, final float alignOffset) {
		final LineAlign align;
		// When LayoutDirection.ltrLayout is true LEFT and RIGHT are swapped; other alignments pass
		// through.
		if (LayoutDirection.ltrLayout) {
			switch (lineAlign) {
			case LEFT:
				align = LineAlign.RIGHT;
				break;
			case RIGHT:
				align = LineAlign.LEFT;
				break;
			default:
				align = lineAlign;
			}
		} else {
			align = lineAlign;
		}
		return new TextCache(text, textSize * scaleFactor, typeface, language, align, scale * scaleFactor, alignOffset);
	}

	/**
	 * Stops the transition where it is: offsets keep their current values, visibility is untouched
	 * and neither onFrameInEnd nor onFrameOutEnd runs.
	 */
	public final void cancelTransition() {
		this.phase = Phase.NONE;
	}

	/**
	 * Takes a center and size in reference units and goes through drawCentered, so the tile is
	 * shifted by the scroll offset and clipped to the scroll area.
	 */
	protected final void drawTile(GL10 gl, float x, float y, float width, float height, int sheetRes, TextureRegion region, float r, float g, float b, float alpha) {
		drawCentered(gl, x, y, width, height, sheetRes, region.x, region.y, region.width, region.height, region.textureSize, r, g, b, alpha);
	}

	/**
	 * With frameIndex 0 every region is drawn at the same place in array order, later ones on top;
	 * any other value draws only regions[frameIndex - 1], so 2 draws regions[1], and an index
	 * above the array length throws ArrayIndexOutOfBoundsException.
	 */
	private void drawTiles(GL10 gl, float centerX, float centerY, float width, float height, int sheetRes, TextureRegion[] regions, int frameIndex, float r, float g, float b, float alpha) {
		if (frameIndex == 0) {
			for (TextureRegion region : regions) {
				drawTile(gl, centerX, centerY, width, height, sheetRes, region, r, g, b, alpha);
			}
		} else {
			drawTile(gl, centerX, centerY, width, height, sheetRes, regions[frameIndex - 1], r, g, b, alpha);
		}
	}

	/**
	 * Text sprite that keeps its own texture id and size, rebuilt lazily by drawLabel or
	 * drawAlignedLabel. Its constructors are private, so only code inside GlSlidePanel, such as
	 * createLabel and createAlignedLabel, creates instances, already scaled to screen pixels.
	 */
	public static class CachedText extends TextCache {

		/**
		 * Starts true so the first draw builds the texture; each draw path clears it with
		 * getAndSet(false), so one invalidation causes one rebuild.
		 */
		private final AtomicBoolean ready = new AtomicBoolean(true);
		/**
		 * Texture id from the last rebuild; the next rebuild passes it to deleteTexture before
		 * replacing it.
		 */
		private int textureId2;
		private int textWidth;
		private int textHeight;
		private int textOffset;
		private int textPadding;

		/**
		 * Only marks the texture as stale; the rebuild happens on the next draw, which has a GL10
		 * to work with.
		 */
		@Override
		public void invalidate() {
			ready.set(true);
		}

		private CachedText(String text, float textSize, Typeface typeface, Language language, LineAlign align, float scale, float alignOffset) {
			super(text, textSize, typeface, language, align, scale, alignOffset);
		}

		private CachedText(String text, float textSize, Typeface typeface) {
			super(text, textSize, typeface);
		}
	}

	/**
	 * Draws a CachedText horizontally placed by align and vertically centered on y. The alpha, g,
	 * b and t parameters reach drawClipped as its r, g, b and a arguments, and the quad goes
	 * through scroll clipping.
	 */
	protected final void drawLabel(GL10 gl, CachedText sprite, float x, float y, float scaleX, float scaleY, TextAlign align, float shadowScale, float alpha, float g, float b, float t) {
		// Reference point to screen pixels; the local scaledWidth and scaledHeight declared below
		// hide the fields only from their own declaration on, so this line still uses the field.
		float pixelX = offsetX + x * scaleFactor;
		float pixelY = offsetY + scaledHeight - y * scaleFactor;
		// Re-render the text texture after invalidation
		if (sprite.ready.getAndSet(false)) {
			GlRenderHelper.deleteTexture(gl, sprite.textureId2);
			final TextureInfo info = GlRenderHelper.createTextTexture(gl, sprite.text, sprite.textSize, sprite.typeface);
			// When no texture comes back nothing is drawn; ready is already false, so no new
			// attempt is made until invalidate() is called.
			if (info == null) {
				return;
			}
			sprite.textureId2 = info.textureId;
			sprite.textWidth = info.width;
			sprite.textHeight = info.height;
			sprite.textOffset = info.lineHeight;
			sprite.textPadding = info.paddedWidth;
		}
		// Texture pixel size times the caller's scale gives the on-screen quad size.
		final float scaledWidth = sprite.textWidth * scaleX;
		final float scaledHeight = sprite.textHeight * scaleY;
		float x1;
		switch (align) {
		case RIGHT:
			x1 = pixelX - scaledWidth;
			break;
		case CENTER:
			x1 = pixelX - scaledWidth / 2f;
			break;
		case LEFT:
			x1 = pixelX;
			break;
		default:
			x1 = 0;
		}
		// Placing the quad's first y at pixelY + half its height and the second one full height
		// lower centers the text vertically on pixelY.
		final float centerY = pixelY + scaledHeight / 2f;
		final float x2 = x1 + scaledWidth;
		final float y2 = centerY - scaledHeight;
		// The shadow is drawn first so the main text lands on top; it is shifted by lineHeight
		// times shadowScale on both axes, for example 40 * 0.05 = 2 pixels, and its first three
		// color values are scaled by 0.3.
		if (shadowScale != 0) {
			final float offset = sprite.textOffset * shadowScale;
			drawClipped(gl, x1 + offset, centerY - offset, x2 + offset, y2 - offset, sprite.textureId2, 0, 0, sprite.textWidth, sprite.textHeight, sprite.textPadding, alpha * 0.3f, g * 0.3f, b * 0.3f, t);
		}
		drawClipped(gl, x1, centerY, x2, y2, sprite.textureId2, 0, 0, sprite.textWidth, sprite.textHeight, sprite.textPadding, alpha, g, b, t);
	}

	/**
	 * Inverse of the x mapping: screen x 656.25 + 100 * 1.5 with offsetX 656.25 and scaleFactor
	 * 1.5 returns 100.
	 */
	protected final float toLocalX(float screenX) {
		return (screenX - offsetX) / scaleFactor;
	}

	/**
	 * Inverse of the y mapping, subtracting from the panel's high screen edge; it uses the current
	 * offsets, so results change while a transition moves the panel.
	 */
	protected final float toLocalY(float screenY) {
		return (offsetY + scaledHeight - screenY) / scaleFactor;
	}

	/**
	 * Size is converted to screen pixels once here; later draws use it unchanged.
	 */
	protected final CachedText createLabel(String text, float size, Typeface typefaceFlags) {
		return new CachedText(text, size * scaleFactor, typefaceFlags);
	}

	/**
	 * Same tile stacking rule as drawTiles, but the rectangle is mapped directly and drawn with
	 * drawTextureBounds, so it is neither shifted by scroll nor clipped.
	 */
	private void drawTileLayer(GL10 gl, float x, float y, float width, float height, int sheetRes, TextureRegion[] regions, int frameIndex, float r, float g, float b, float alpha) {
		float left = offsetX + (x - width / 2f) * scaleFactor;
		float top = offsetY + scaledHeight - (y - height / 2f) * scaleFactor;
		float right = left + width * scaleFactor;
		float bottom = top - height * scaleFactor;
		if (frameIndex == 0) {
			for (TextureRegion region : regions) {
				GlRenderHelper.drawTextureBounds(gl, left, top, right, bottom, sheetRes, region, r, g, b, alpha);
			}
		} else {
			GlRenderHelper.drawTextureBounds(gl, left, top, right, bottom, sheetRes, regions[frameIndex - 1], r, g, b, alpha);
		}
	}

	/**
	 * Size is converted to screen pixels at creation.
	 */
	protected final TextCache createTextSprite(String text, float textSize, Typeface typeface) {
		return new TextCache(text, textSize * scaleFactor, typeface);
	}

	/**
	 * Draws a quad given in screen coordinates, shifted by the scroll offset and clipped to the
	 * scroll area; the texture region is cut down accordingly.
	 */
	private void drawClipped(GL10 gl, float left, float top, float right, float bottom, int texture, int regionX, int regionY, int regionWidth, int regionHeight, int textureSize, float r, float g, float b, float a) {
		// Both clipping branches cut the texture region in proportion to the cut geometry.
		// Example: a quad from 100 to 300 with clip start 150, regionX 0 and regionWidth 64 gives
		// regionX 64 * 50 / 200 = 16, left 150 and regionWidth 64 * 150 / 200 = 48.
		switch (orientation) {
		case HORIZONTAL: {
			left += scrollOffset;
			right += scrollOffset;
			final float widthRange = right - left;
			// Scroll bounds are stored relative to the panel, so the current offsetX is added here
			// and the clip window moves with the panel during a transition.
			final float clipLeft = offsetX + horizontalStart;
			final float clipRight = offsetX + horizontalEnd;
			if (left < clipLeft) {
				regionX = (int) (regionX + regionWidth * (clipLeft - left) / widthRange);
				left = clipLeft;
			} else if (left > clipRight) {
				// A quad wholly beyond the clip window is skipped without drawing.
				return;
			}
			if (right > clipRight) {
				right = clipRight;
			} else if (right < clipLeft) {
				return;
			}
			// Uses the range taken before clipping, so the region shrinks by the same fraction as
			// the quad.
			regionWidth = (int) (regionWidth * (right - left) / widthRange);
			break;
		}
		case VIRTICAL: {
			top += scrollOffset;
			bottom += scrollOffset;
			final float heightRange = top - bottom;
			// Vertical bounds are measured from the panel's reference-y 0 edge, hence the
			// subtraction from offsetY + scaledHeight; verticalStart gives the higher screen
			// limit.
			final float clipTop = offsetY + scaledHeight - verticalStart;
			final float clipBottom = offsetY + scaledHeight - verticalEnd;
			// Only a cut at the start edge moves regionY; a cut at the far edge only shortens the
			// region.
			if (top > clipTop) {
				regionY = (int) (regionY + regionHeight * (top - clipTop) / heightRange);
				top = clipTop;
			} else if (top < clipBottom) {
				return;
			}
			if (bottom < clipBottom) {
				bottom = clipBottom;
			} else if (bottom > clipTop) {
				return;
			}
			regionHeight = (int) (regionHeight * (top - bottom) / heightRange);
			break;
		}
		// Reached only for a null-free orientation outside the two cases; the quad collapses to
		// zero size.
		default:
			left = 0;
			top = 0;
			right = 0;
			bottom = 0;
			break;
		}
		GlRenderHelper.drawTextureRegion(gl, left, top, right, bottom, texture, regionX, regionY, regionWidth, regionHeight, textureSize, r, g, b, a);
	}

	/**
	 * Mirrors the center when LayoutDirection.ltrLayout is true; the item dirty flag plays no part
	 * here.
	 */
	protected final void drawTileMirrored(GL10 gl, float x, float y, float width, float height, int sheetRes, TextureRegion region, float r, float g, float b, float alpha) {
		drawCentered(gl, LayoutDirection.ltrLayout ? referenceWidth - x : x, y, width, height, sheetRes, region.x, region.y, region.width, region.height, region.textureSize, r, g, b, alpha);
	}

	/**
	 * Converts a center and size to edges in reference units, where the smaller y is the top, then
	 * hands them to drawRectClipped for mapping and clipping.
	 */
	private void drawCentered(GL10 gl, float cx, float cy, float width, float height, int texture, int regionX, int regionY, int w, int h, int textureSize, float r, float g, float b, float alpha) {
		float left = cx - width / 2f;
		float top = cy - height / 2f;
		drawRectClipped(gl, left, top, left + width, top + height, texture, regionX, regionY, w, h, textureSize, r, g, b, alpha);
	}

	/**
	 * Maps center and size to screen pixels and leaves rotation to GlRenderHelper; no scroll
	 * offset or clipping applies.
	 */
	protected final void drawTexture(GL10 gl, float cx, float cy, float width, float height, float rotation, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		GlRenderHelper.drawRotatedTextureRegion(gl, offsetX + cx * scaleFactor, offsetY + scaledHeight - cy * scaleFactor, width * scaleFactor, height * scaleFactor, rotation, texture, region, r, g, b, alpha);
	}

	protected final void drawTextureMirrored(GL10 gl, float cx, float cy, float width, float height, float rotation, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		final float x = LayoutDirection.ltrLayout ? referenceWidth - cx : cx;
		GlRenderHelper.drawRotatedTextureRegion(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - cy * scaleFactor, width * scaleFactor, height * scaleFactor, rotation, texture, region, r, g, b, alpha);
	}

	/**
	 * Like drawTexture but takes explicit texture coordinates u1, v1, u2, v2 instead of a
	 * TextureRegion.
	 */
	protected final void drawRegion(GL10 gl, float cx, float cy, float width, float height, float rotation, int texture, float u1, float v1, float u2, float v2, float r, float g, float b, float alpha) {
		GlRenderHelper.drawRotatedTexture(gl, offsetX + cx * scaleFactor, offsetY + scaledHeight - cy * scaleFactor, width * scaleFactor, height * scaleFactor, rotation, texture, u1, v1, u2, v2, r, g, b, alpha);
	}

	/**
	 * Skips disabled items. Only the color values are multiplied by the item's scale times its
	 * alpha, for example 0.9 * 0.5 = 0.45; the alpha argument is left as given.
	 */
	protected final void drawItem(GL10 gl, AnimatedButton item, int texture, int index, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		float scale = item.getScale() * item.getAlpha();
		r *= scale;
		g *= scale;
		b *= scale;
		// An item with dirty set is drawn at its mirrored x; this is separate from
		// LayoutDirection.ltrLayout.
		final float x = item.dirty ? referenceWidth - item.x : item.x;
		drawTileLayer(gl, x, item.y, item.getWidth(), item.getHeight(), texture, item.getRegions(), index, r, g, b, alpha);
	}

	protected final void drawText(GL10 gl, TextCache text, float x, float y, float scaleX, float scaleY, TextAlign align, float shadowIntensity, float r, float g, float b, float a) {
		text.drawText(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - y * scaleFactor, scaleX, scaleY, shadowIntensity, align, r, g, b, a);
	}

	/**
	 * textX and textY are offsets from the item's center in the item's own units, stretched by its
	 * width and height ratios before being added.
	 */
	protected final void drawItemText(GL10 gl, TextCache text, AnimatedButton item, float textX, float textY, TextAlign align, float shadowIntensity, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		float scale = item.getScale() * item.getAlpha();
		r *= scale;
		g *= scale;
		b *= scale;
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		// Example: item x 200, textX 10, width ratio 1.2 puts the text at reference x 212.
		float x = (item.dirty ? referenceWidth - item.x : item.x) + textX * scaleX;
		float y = item.y + textY * scaleY;
		drawText(gl, text, x, y, scaleX, scaleY, align, shadowIntensity, r, g, b, alpha);
	}

	/**
	 * Two flips can apply: dirty mirrors the item center, and LayoutDirection.ltrLayout negates
	 * the local offset and swaps LEFT/RIGHT alignment, so the text stays on the same side of the
	 * item relative to reading order.
	 */
	protected final void drawItemTextMirrored(GL10 gl, TextCache text, AnimatedButton item, float textX, float textY, TextAlign align, float shadowIntensity, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float itemX = item.dirty ? referenceWidth - item.x : item.x;
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			textX = -textX;
			switch (align) {
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float y = item.y + textY * scaleY;
		float scale = item.getScale() * item.getAlpha();
		drawText(gl, text, itemX + textX * scaleX, y, scaleX, scaleY, finalAlign, shadowIntensity, r * scale, g * scale, b * scale, alpha);
	}

	/**
	 * Centers text on the item's position, scaled by its size ratios, with no extra offset.
	 */
	protected final void drawItemCenterText(GL10 gl, TextCache text, AnimatedButton item, TextAlign align, float shadowIntensity, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float x = item.dirty ? referenceWidth - item.x : item.x;
		float scale = item.getScale() * item.getAlpha();
		drawText(gl, text, x, item.y, item.getWidthRatio(), item.getHeightRatio(), align, shadowIntensity, r * scale, g * scale, b * scale, alpha);
	}

	/**
	 * Draws at scale 1 on both axes; align still chooses the horizontal anchor.
	 */
	protected final void drawTextCentered(GL10 gl, TextCache text, float x, float y, TextAlign align, float shadowIntensity, float r, float g, float b, float a) {
		drawText(gl, text, x, y, 1, 1, align, shadowIntensity, r, g, b, a);
	}

	/**
	 * When LayoutDirection.ltrLayout is true the x is mirrored across referenceWidth and
	 * LEFT/RIGHT alignment is swapped, so the text grows away from the mirrored anchor.
	 */
	protected final void drawTextMirrored(GL10 gl, TextCache text, float x, float y, TextAlign align, float shadowIntensity, float r, float g, float b, float a) {
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		drawText(gl, text, x, y, 1, 1, finalAlign, shadowIntensity, r, g, b, a);
	}

	/**
	 * Hands position and both alignments to TextCache.drawTextWrapped; unlike drawText, no x or y
	 * scale is applied here.
	 */
	protected final void drawTextAligned(GL10 gl, TextCache text, float x, float y, TextAlign align, VerticalAlign verticalAlign, float shadowIntensity, float r, float g, float b, float a) {
		text.drawTextWrapped(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - scaleFactor * y, shadowIntensity, align, verticalAlign, r, g, b, a);
	}

	protected final void drawTextAlignedMirrored(GL10 gl, TextCache text, float x, float y, TextAlign align, VerticalAlign verticalAlign, float shadowIntensity, float r, float g, float b, float a) {
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		text.drawTextWrapped(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - y * scaleFactor, shadowIntensity, finalAlign, verticalAlign, r, g, b, a);
	}

	/**
	 * Hook called at the start of every update(), inside its lock and before the scroll and
	 * transition steps.
	 */
	protected void onPreUpdate() {
	}

	/**
	 * Maps a center-sized rectangle to screen edges and draws it with drawTextureBounds, with no
	 * scroll shift or clipping.
	 */
	protected final void drawTileRect(GL10 gl, float cx, float cy, float width, float height, int texture, TextureRegion region, float r, float g, float b, float a) {
		float left = offsetX + (cx - width / 2f) * scaleFactor;
		float top = offsetY + scaledHeight - (cy - height / 2f) * scaleFactor;
		float right = left + width * scaleFactor;
		float bottom = top - height * scaleFactor;
		GlRenderHelper.drawTextureBounds(gl, left, top, right, bottom, texture, region, r, g, b, a);
	}

	/**
	 * Mirrors only the center; the rectangle's size is unchanged.
	 */
	protected final void drawTileRectMirrored(GL10 gl, float cx, float cy, float width, float height, int texture, TextureRegion region, float r, float g, float b, float a) {
		drawTileRect(gl, LayoutDirection.ltrLayout ? referenceWidth - cx : cx, cy, width, height, texture, region, r, g, b, a);
	}

	/**
	 * x and y are offsets from the item center scaled by the item's ratios, as are width and
	 * height; color is dimmed by scale times alpha.
	 */
	protected final void drawItemTileRect(GL10 gl, AnimatedButton item, float x, float y, float width, float height, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float itemX = item.dirty ? referenceWidth - item.x : item.x;
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float scale = item.getScale() * item.getAlpha();
		drawTileRect(gl, x * scaleX + itemX, y * scaleY + item.y, width * scaleX, height * scaleY, texture, region, r * scale, g * scale, b * scale, alpha);
	}

	/**
	 * Uses cx and cy as given in reference units, ignoring the item's position; only the size and
	 * color take the item's ratios and dimming.
	 */
	protected final void drawItemSizedTileRect(GL10 gl, AnimatedButton item, float cx, float cy, float width, float height, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float scale = item.getScale() * item.getAlpha();
		drawTileRect(gl, cx, cy, width * scaleX, height * scaleY, texture, region, r * scale, g * scale, b * scale, alpha);
	}

	/**
	 * dirty mirrors the item center while LayoutDirection.ltrLayout negates the local x offset.
	 */
	protected final void drawItemTileRectMirrored(GL10 gl, AnimatedButton item, float x, float y, float width, float height, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float itemX = item.dirty ? referenceWidth - item.x : item.x;
		// Negating the offset puts the tile on the other side of the item center.
		final float offset = LayoutDirection.ltrLayout ? -x : x;
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float itemY = item.y + y * scaleY;
		float scale = item.getScale() * item.getAlpha();
		drawTileRect(gl, itemX + offset * scaleX, itemY, width * scaleX, height * scaleY, texture, region, r * scale, g * scale, b * scale, alpha);
	}

	/**
	 * width and height are mapped as the right and bottom reference coordinates, not added to x
	 * and y: (10, 20, 110, 70) covers x 10..110 and y 20..70; drawn without scroll clipping.
	 */
	protected final void drawFilledRect(GL10 gl, float x, float y, float width, float height, int texture, int regionX, int regionY, int w, int h, int textureSize, float r, float g, float b, float a) {
		GlRenderHelper.drawTextureRegion(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - y * scaleFactor, offsetX + width * scaleFactor, offsetY + scaledHeight - height * scaleFactor, texture, regionX, regionY, w, h, textureSize, r, g, b, a);
	}

	/**
	 * Same edge convention as drawFilledRect, but the texture comes from a TextureRegion and
	 * drawTextureBounds.
	 */
	protected final void drawFilledRectClipped(GL10 gl, float x, float y, float width, float height, int texture, TextureRegion region, float r, float g, float b, float a) {
		GlRenderHelper.drawTextureBounds(gl, offsetX + x * scaleFactor, offsetY + scaledHeight - y * scaleFactor, offsetX + width * scaleFactor, offsetY + scaledHeight - height * scaleFactor, texture, region, r, g, b, a);
	}

	/**
	 * x and y are reference coordinates, not offsets from the item, and are mirrored across
	 * referenceWidth when LayoutDirection.ltrLayout is true; the item supplies only the enabled
	 * check, size ratios and dimming.
	 */
	protected final void drawItemLabel(GL10 gl, AnimatedButton item, CachedText sprite, float x, float y, TextAlign align, VerticalAlign verticalAlign, float shadowScale, float alpha, float g, float b, float t) {
		if (!item.isEnabled()) {
			return;
		}
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float scale = item.getScale() * item.getAlpha();
		// alpha, g and b are the values that end up as the red, green and blue components, so all
		// three are dimmed while t, the final alpha, is not.
		alpha *= scale;
		g *= scale;
		b *= scale;
		drawAlignedLabel(gl, sprite, x, y, scaleX, scaleY, finalAlign, verticalAlign, shadowScale, alpha, g, b, t);
	}

	/**
	 * Works like drawItemLabel but draws through drawLabel, which centers the text vertically on
	 * textY.
	 */
	protected final void drawItemLabelOffset(GL10 gl, AnimatedButton item, CachedText sprite, float textOffsetX, float textY, TextAlign align, float shadowScale, float alpha, float g, float b, float t) {
		if (!item.isEnabled()) {
			return;
		}
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			textOffsetX = referenceWidth - textOffsetX;
			switch (align) {
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		float scaleX = item.getWidthRatio();
		float scaleY = item.getHeightRatio();
		float scale = item.getScale() * item.getAlpha();
		alpha *= scale;
		g *= scale;
		b *= scale;
		drawLabel(gl, sprite, textOffsetX, textY, scaleX, scaleY, finalAlign, shadowScale, alpha, g, b, t);
	}

	/**
	 * Converts a reference length to screen pixels.
	 */
	protected final float scaleToScreen(float value) {
		return value * scaleFactor;
	}

	/**
	 * Sets the sprite's textSize, scaled to screen pixels.
	 */
	protected final void setTextSize(TextCache sprite, float value) {
		sprite.textSize = value * scaleFactor;
	}

	/**
	 * Sets the sprite's width field, which the wrapped label path uses as its wrap width.
	 */
	protected final void setWrapWidth(TextCache sprite, float value) {
		sprite.width = value * scaleFactor;
	}

	/**
	 * Measures with the sprite's screen-pixel size and wrap box, then divides by scaleFactor to
	 * return reference units.
	 */
	protected final float measureText(TextCache sprite) {
		return GlRenderHelper.measureTextHeight(sprite.text, sprite.textSize, sprite.typeface, sprite.style, sprite.width, sprite.height) / scaleFactor;
	}

	/**
	 * Draws a quad given in reference coordinates, shifted by the scroll offset and clipped to
	 * the scroll area; the texture region is cut down accordingly.
	 */
	protected final void drawRectClipped(GL10 gl, float left, float top, float right, float bottom, int texture, int regionX, int regionY, int regionWidth, int regionHeight, int textureSize, float r, float g, float b, float a) {
		float adjustedLeft;
		float adjustedTop;
		float adjustedRight;
		float adjustedBottom;
		switch (orientation) {
		case HORIZONTAL: {
			// Maps each edge and adds the scroll offset along x only; the y edges are only mapped.
			adjustedLeft = left * scaleFactor + offsetX + scrollOffset;
			adjustedTop = offsetY + scaledHeight - top * scaleFactor;
			final float shiftedRight = right * scaleFactor + offsetX + scrollOffset;
			adjustedBottom = offsetY + scaledHeight - scaleFactor * bottom;
			// Range before clipping; an input with right equal to left makes this zero and the
			// region arithmetic divides by it.
			final float widthRange = shiftedRight - adjustedLeft;
			final float minClip = horizontalStart + offsetX;
			final float maxClip = offsetX + horizontalEnd;
			// Same proportional cut as drawClipped: the start edge moves regionX, the far edge
			// only narrows the region.
			if (adjustedLeft < minClip) {
				regionX = (int) (regionX + regionWidth * (minClip - adjustedLeft) / widthRange);
				adjustedLeft = minClip;
			} else if (adjustedLeft > maxClip) {
				return;
			}
			if (shiftedRight > maxClip) {
				adjustedRight = maxClip;
			} else if (shiftedRight < minClip) {
				return;
			} else {
				adjustedRight = shiftedRight;
			}
			regionWidth = (int) (regionWidth * (adjustedRight - adjustedLeft) / widthRange);
			break;
		}
		case VIRTICAL: {
			adjustedLeft = left * scaleFactor + offsetX;
			// Adds the scroll offset to screen y, so a larger scroll moves content toward higher
			// screen y.
			adjustedTop = offsetY + scaledHeight - top * scaleFactor + scrollOffset;
			adjustedRight = offsetX + right * scaleFactor;
			final float shiftedBottom = offsetY + scaledHeight - scaleFactor * bottom + scrollOffset;
			final float heightRange = adjustedTop - shiftedBottom;
			// maxClip is the panel edge minus verticalStart and minClip the edge minus
			// verticalEnd, so verticalStart must be below verticalEnd for a non-empty window.
			final float maxClip = offsetY + scaledHeight - verticalStart;
			final float minClip = offsetY + scaledHeight - verticalEnd;
			if (adjustedTop > maxClip) {
				regionY = (int) (regionY + regionHeight * (adjustedTop - maxClip) / heightRange);
				adjustedTop = maxClip;
			} else if (adjustedTop < minClip) {
				return;
			}
			if (shiftedBottom < minClip) {
				adjustedBottom = minClip;
			} else if (shiftedBottom > maxClip) {
				return;
			} else {
				adjustedBottom = shiftedBottom;
			}
			regionHeight = (int) (regionHeight * (adjustedTop - adjustedBottom) / heightRange);
			break;
		}
		default:
			adjustedLeft = 0;
			adjustedTop = 0;
			adjustedRight = 0;
			adjustedBottom = 0;
			break;
		}
		// The default case leaves a zero-size quad at the origin for GlRenderHelper.
		GlRenderHelper.drawTextureRegion(gl, adjustedLeft, adjustedTop, adjustedRight, adjustedBottom, texture, regionX, regionY, regionWidth, regionHeight, textureSize, r, g, b, a);
	}

	protected final void drawRegionClipped(GL10 gl, float left, float top, float right, float bottom, int texture, TextureRegion region, float r, float g, float b, float a) {
		drawRectClipped(gl, left, top, right, bottom, texture, region.x, region.y, region.width, region.height, region.textureSize, r, g, b, a);
	}

	/**
	 * Before a drag starts, movement along the scroll axis is compared with the touch-down point;
	 * once it exceeds dragThreshold the call marks a drag but does not scroll yet. Later calls add
	 * the movement since the previous call, clamped to 0..maxScroll. Example: threshold 19.2 on a
	 * 1920-pixel base; a move of 25 starts the drag, a next move of +8 adds 8.
	 */
	public boolean onDrag(float x, float y) {
		if (!dragging) {
			float delta;
			switch (orientation) {
			case HORIZONTAL:
				delta = Math.abs(x - touchStartX);
				if (delta > dragThreshold) {
					dragging = true;
				}
				break;
			case VIRTICAL:
				delta = Math.abs(y - touchStartY);
				if (delta > dragThreshold) {
					dragging = true;
				}
			}
		} else {
			// Scrolling follows the finger: movement in the positive axis direction raises
			// scrollPosition.
			float newScroll;
			switch (orientation) {
			case HORIZONTAL:
				newScroll = scrollPosition + (x - lastTouchX);
				if (newScroll < 0) {
					scrollPosition = 0;
				} else if (newScroll > maxScroll) {
					scrollPosition = maxScroll;
				} else {
					scrollPosition = newScroll;
				}
				break;
			case VIRTICAL:
				newScroll = scrollPosition + (y - lastTouchY);
				if (newScroll < 0) {
					scrollPosition = 0;
				} else if (newScroll > maxScroll) {
					scrollPosition = maxScroll;
				} else {
					scrollPosition = newScroll;
				}
				break;
			}
		}
		// Every call shifts the touch history, so releaseFling sees the movement between the last
		// two onDrag calls plus the release.
		prevX = lastTouchX;
		prevY = lastTouchY;
		lastTouchX = x;
		lastTouchY = y;
		lastTouchNanos = System.nanoTime();
		return dragging;
	}

	/**
	 * Called once per update() while flinging: velocity decays by 10% each step and is added to
	 * the position. Example: 15 goes 13.5, 12.15, ... and falls below 5 after 11 steps, since
	 * 0.9^11 is about 0.31.
	 */
	private void applyFling() {
		// Decay is applied before the move, so the first step already uses 90% of the release
		// velocity.
		velocity *= 0.9f;
		final float newScroll = scrollPosition + velocity;
		if (newScroll < 0) {
			scrollPosition = 0;
			dragging = false;
			flinging = false;
		} else if (newScroll > maxScroll) {
			scrollPosition = maxScroll;
			dragging = false;
			flinging = false;
		} else {
			scrollPosition = newScroll;
		}
		// Runs even after a bound was hit, and both paths clear dragging, so the next touch must
		// pass dragThreshold again.
		if (Math.abs(velocity) < 5) {
			dragging = false;
			flinging = false;
		}
	}

	/**
	 * Does nothing unless onDrag had started a drag. Velocity is pixels per 10 ms between the
	 * previous touch point and the release, clamped to plus or minus 150 per update.
	 */
	public void releaseFling(float x, float y) {
		if (!dragging) {
			return;
		}
		float delta;
		switch (orientation) {
		case HORIZONTAL:
			// Measures from prevX, the touch before the last onDrag, so the sample covers the
			// final two movements.
			delta = x - prevX;
			break;
		case VIRTICAL:
			delta = y - prevY;
			break;
		default:
			delta = 0;
		}
		// Elapsed time runs from the last onDrag to this call, not from the prev point used in
		// delta.
		float pixelsPerNano = delta / (System.nanoTime() - lastTouchNanos);
		// 10,000,000 ns is 10 ms. Example: delta 30 over 20,000,000 ns gives 30 / 2e7 * 1e7 = 15.
		float flingVelocity = pixelsPerNano * 10_000_000;
		velocity = Math.abs(flingVelocity) < 150 ? flingVelocity : (flingVelocity > 0 ? 150 : -150);
		flinging = true;
	}

	/**
	 * Builds the item's screen rectangle from its center and reference size, mirroring x when
	 * dirty, and tests the touch point inclusive of the edges; scroll offset is not applied.
	 */
	private boolean isInsideItem(AnimatedButton item, float x, float y) {
		final float itemX = item.dirty ? referenceWidth - item.x : item.x;
		final float left = offsetX + (itemX - item.width / 2f) * scaleFactor;
		final float top = offsetY + scaledHeight - (item.y - item.height / 2f) * scaleFactor;
		final float right = left + item.width * scaleFactor;
		final float bottom = top - item.height * scaleFactor;
		return left <= x && x <= right && bottom <= y && y <= top;
	}

	/**
	 * Returns false whenever a scroll drag is in progress, which keeps a pressed item from
	 * receiving a click once scrolling begins. The touch must fall in the scroll window on the
	 * scroll axis only; the scroll offset is then removed so the point can be compared with the
	 * unscrolled item rectangle.
	 */
	private boolean isInsideScrollArea(AnimatedButton item, float x, float y) {
		if (dragging) {
			return false;
		}
		float start;
		float end;
		switch (orientation) {
		case HORIZONTAL:
			start = offsetX + horizontalStart;
			end = offsetX + horizontalEnd;
			if (x < start || end < x) {
				return false;
			}
			// Subtracting the offset undoes the shift drawRectClipped adds to drawn content.
			x -= scrollOffset;
			break;
		case VIRTICAL:
			// The lower screen bound comes from verticalEnd because reference y is flipped on
			// screen.
			start = offsetY + scaledHeight - verticalEnd;
			end = offsetY + scaledHeight - verticalStart;
			if (y < start || end < y) {
				return false;
			}
			y -= scrollOffset;
			break;
		}
		float itemX = item.dirty ? referenceWidth - item.x : item.x;
		float left = offsetX + (itemX - item.width / 2f) * scaleFactor;
		float top = offsetY + scaledHeight - (item.y - item.height / 2f) * scaleFactor;
		final float right = left + item.width * scaleFactor;
		final float bottom = top - item.height * scaleFactor;
		return left <= x && x <= right && bottom <= y && y <= top;
	}

	/**
	 * Fills a full-width overlay whose alpha follows the transition: it rises with the eased
	 * progress during frame-in, falls during frame-out, and is 0 when the view is not visible
	 * unless reversed is set.
	 */
	@Override
	protected void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		final float progress;
		// Uses the progress field written by update(), so the overlay lags motion by at most one
		// step.
		if (phase == Phase.NONE || reversed) {
			progress = 1;
		} else if (phase == Phase.FRAME_IN) {
			progress = Easing.OUT_SINE.ease(this.progress);
		} else {
			progress = Easing.OUT_SINE.ease(1 - this.progress);
		}
		// With doubled set the fill covers twice the base height, from 0 to 2 * baseHeight.
		final float h = doubled ? baseHeight * 2 : baseHeight;
		// Example: visible, frame-in at eased 0.5, contentScale 0.7 and inherited alpha 1 gives an
		// overlay alpha of 0.35.
		final float alpha = (isVisible() || reversed) ? progress : 0;
		GlRenderHelper.fillRect(gl, 0, h, baseWidth, 0, 0, 0, 0, alpha * contentScale * this.alpha);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Each step runs the hook, snapshots scroll, advances any fling, then moves the panel offset
	 * for the current transition. Synchronized together with the start methods, so a new
	 * transition cannot begin halfway through a step.
	 */
	@Override
	public final synchronized void update() {
		onPreUpdate();
		// Drawing reads scrollOffset, so scroll changes from touch input appear from the next step
		// on.
		scrollOffset = scrollPosition;
		if (flinging) {
			applyFling();
		}
		// Local copy of phase: the end check below may reset the field in this same call.
		final Phase current = phase;
		if (current == Phase.NONE) {
			return;
		}
		// Worked case for duration 25: frameCounter goes 0..25, so progress reaches exactly 1 on
		// the 26th call, which also ends the phase.
		progress = (float) frameCounter / frameDuration;
		switch (current) {
		case FRAME_IN: {
			// Each branch moves from fully off one edge at eased 0 to centered at eased 1. For
			// LEFT with base width 1080 and scaled width 600, offsetX runs from -600 to (1080 -
			// 600) / 2 = 240.
			final float eased = Easing.OUT_BACK.ease(progress);
			switch (direction) {
			case LEFT:
				offsetX = eased * ((baseWidth + scaledWidth) / 2f) - scaledWidth;
				break;
			case RIGHT:
				// At eased 0 offsetX is baseWidth, placing the panel just past the high-x edge; at
				// eased 1 it equals (baseWidth - scaledWidth) / 2.
				offsetX = eased * ((-baseWidth - scaledWidth) / 2f) + baseWidth;
				break;
			case TOP:
				offsetY = eased * ((-baseHeight - scaledHeight) / 2f) + baseHeight;
				break;
			case BOTTOM:
				offsetY = eased * ((baseHeight + scaledHeight) / 2f) - scaledHeight;
				break;
			default:
				break;
			}
			break;
		}
		case FRAME_OUT: {
			// Reverse of frame-in: every branch starts centered at eased 0 and ends fully off its
			// edge at eased 1, with IN_BACK easing.
			final float eased = Easing.IN_BACK.ease(progress);
			switch (direction) {
			case LEFT:
				// For LEFT the (1 - eased) factor runs the frame-in LEFT formula backward, ending
				// at -scaledWidth.
				offsetX = (1 - eased) * ((baseWidth + scaledWidth) / 2f) - scaledWidth;
				break;
			case RIGHT:
				// For RIGHT this ends at (baseWidth + scaledWidth) / 2 + (baseWidth - scaledWidth)
				// / 2 = baseWidth.
				offsetX = eased * ((baseWidth + scaledWidth) / 2f) + (baseWidth - scaledWidth) / 2f;
				break;
			case TOP:
				offsetY = eased * ((baseHeight + scaledHeight) / 2f) + (baseHeight - scaledHeight) / 2f;
				break;
			case BOTTOM:
				offsetY = (1 - eased) * ((baseHeight + scaledHeight) / 2f) - scaledHeight;
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// The counter is compared after this step's position was set, so the final position is the
		// one at progress 1. A frame-out hides the view before its end hook runs.
		if (++frameCounter > frameDuration) {
			if (phase == Phase.FRAME_OUT) {
				phase = Phase.NONE;
				setVisible(false);
				onFrameOutEnd();
			} else if (phase == Phase.FRAME_IN) {
				phase = Phase.NONE;
				onFrameInEnd();
			}
		}
	}

	/**
	 * Starts a press when the touch is inside an enabled, unlocked item; clickItem, dragItemOut
	 * and releaseItem all require the pressed flag this sets.
	 */
	public boolean pressItem(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && isInsideItem(item, x, y)) {
			item.animatePress();
			item.pressed = true;
			if (this.listener != null) {
				this.listener.onPress();
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears a press without a click, for example when the gesture is abandoned, and notifies the
	 * listener through cancel().
	 */
	public boolean releaseItem(AnimatedButton item) {
		if (item.isEnabled() && !item.isLocked() && item.pressed) {
			item.animateToRest();
			item.pressed = false;
			if (this.listener != null) {
				this.listener.cancel();
			}
			return true;
		}
		return false;
	}

	/**
	 * Fires once when a pressed item's touch moves outside its rectangle; the pressed flag is
	 * cleared, so a later clickItem for the same gesture returns false.
	 */
	public boolean dragItemOut(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && item.pressed && !isInsideItem(item, x, y)) {
			item.animateToRest();
			item.pressed = false;
			if (this.listener != null) {
				this.listener.onDragOut();
			}
			return true;
		}
		return false;
	}

	/**
	 * Click only when the touch ends inside the item that was pressed; the press state is cleared
	 * whether or not a listener is set.
	 */
	public boolean clickItem(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && item.pressed && isInsideItem(item, x, y)) {
			item.animateToRest();
			item.pressed = false;
			if (listener != null) {
				listener.onClick();
			}
			return true;
		}
		return false;
	}

	/**
	 * Scroll-area version of clickItem; returns false while dragging, since isInsideScrollArea
	 * does.
	 */
	public boolean clickItemInScroll(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && item.pressed && isInsideScrollArea(item, x, y)) {
			item.animateToRest();
			item.pressed = false;
			if (listener != null) {
				listener.onClick();
			}
			return true;
		}
		return false;
	}

	/**
	 * Scroll-area version of pressItem; a touch outside the scroll window or during a drag does
	 * not press.
	 */
	public boolean pressItemInScroll(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && isInsideScrollArea(item, x, y)) {
			item.animatePress();
			item.pressed = true;
			if (this.listener != null) {
				this.listener.onPress();
			}
			return true;
		}
		return false;
	}

	/**
	 * Because isInsideScrollArea returns false during a drag, a pressed item is released through
	 * this method as soon as a scroll drag starts, even if the finger is still on it.
	 */
	public boolean dragItemOutOfScroll(AnimatedButton item, float x, float y) {
		if (item.isEnabled() && !item.isLocked() && item.pressed && !isInsideScrollArea(item, x, y)) {
			item.animateToRest();
			item.pressed = false;
			if (this.listener != null) {
				this.listener.onDragOut();
			}
			return true;
		}
		return false;
	}

	/**
	 * Draws an integer at reference coordinates with an optional grey shadow offset by
	 * shadowOffset times the scaled height. The -0.45 argument is passed to GlRenderHelper unchanged.
	 */
	protected final void drawShadowedIcon(GL10 gl, float x, float y, float width, float height, DigitSet digitSet, int value, boolean padded, NumberAlign align, boolean negative, float shadowOffset, float r, float g, float b, float alpha) {
		x = offsetX + x * scaleFactor;
		y = offsetY + scaledHeight - y * scaleFactor;
		width *= scaleFactor;
		height *= scaleFactor;
		// The shadow is drawn first so the main digits cover it; it moves right and down in screen
		// pixels.
		if (shadowOffset != 0) {
			float scaledShadowOffset = height * shadowOffset;
			GlRenderHelper.drawIntNumber(gl, x + scaledShadowOffset, y - scaledShadowOffset, width, height, digitSet, value, -0.45f, padded, align, negative, 0.3f, 0.3f, 0.3f, alpha);
		}
		GlRenderHelper.drawIntNumber(gl, x, y, width, height, digitSet, value, -0.45f, padded, align, negative, r, g, b, alpha);
	}

	/**
	 * Item-relative number: offsets and size are stretched by the item's ratios and the color is
	 * dimmed by its scale times alpha; the item's dirty flag mirrors its center.
	 */
	protected final void drawItemIcon(GL10 gl, AnimatedButton item, float iconX, float iconY, float width, float height, DigitSet digitSet, int value, boolean padded, NumberAlign align, boolean negative, float shadowOffset, float r, float g, float b, float a) {
		if (!item.isEnabled()) {
			return;
		}
		float x = item.dirty ? referenceWidth - item.x : item.x;
		float scaleX = item.getWidthRatio();
		float y = item.y;
		float scaleY = item.getHeightRatio();
		y = y + iconY * scaleY;
		float scale = item.getScale() * item.getAlpha();
		r *= scale;
		g *= scale;
		b *= scale;
		drawShadowedIcon(gl, x + iconX * scaleX, y, width * scaleX, height * scaleY, digitSet, value, padded, align, negative, shadowOffset, r, g, b, a);
	}

	/**
	 * On top of the dirty mirroring, LayoutDirection.ltrLayout negates iconX and swaps LEFT/RIGHT
	 * number alignment.
	 */
	protected final void drawItemIconAt(GL10 gl, AnimatedButton item, float iconX, float iconY, float width, float height, DigitSet digitSet, int value, boolean padded, NumberAlign align, boolean negative, float shadowOffset, float r, float g, float b, float a) {
		if (!item.isEnabled()) {
			return;
		}
		final NumberAlign finalAlign;
		float x = item.dirty ? referenceWidth - item.x : item.x;
		if (LayoutDirection.ltrLayout) {
			iconX = -iconX;
			switch (align) {
			case LEFT:
				finalAlign = NumberAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = NumberAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		float scaleX = item.getWidthRatio();
		float y = item.y;
		float scaleY = item.getHeightRatio();
		y = y + iconY * scaleY;
		float scale = item.getScale() * item.getAlpha();
		r *= scale;
		g *= scale;
		b *= scale;
		drawShadowedIcon(gl, x + iconX * scaleX, y, width * scaleX, height * scaleY, digitSet, value, padded, finalAlign, negative, shadowOffset, r, g, b, a);
	}

	/**
	 * Mirrors x across referenceWidth and swaps LEFT/RIGHT alignment when
	 * LayoutDirection.ltrLayout is true, then draws like drawShadowedIcon with the same grey
	 * shadow.
	 */
	protected final void drawIconMirrored(
			GL10 gl,
			float x, float y,
			float width, float height,
			DigitSet set,
			int value,
			boolean padded,
			NumberAlign align,
			boolean negative,
			float shadowOffset,
			float r, float g, float b, float alpha
	) {
		final NumberAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case LEFT:
				finalAlign = NumberAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = NumberAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		final float screenX = offsetX + x * scaleFactor;
		final float screenY = offsetY + scaledHeight - y * scaleFactor;
		final float scaledW = width * scaleFactor;
		final float scaledH = height * scaleFactor;
		if (shadowOffset != 0) {
			final float shadowY = scaledH * shadowOffset;
			GlRenderHelper.drawIntNumber(gl, screenX + shadowY, screenY - shadowY, scaledW, scaledH, set, value, -0.45f, padded, finalAlign, negative, 0.3f, 0.3f, 0.3f, alpha);
		}
		GlRenderHelper.drawIntNumber(gl, screenX, screenY, scaledW, scaledH, set, value, -0.45f, padded, finalAlign, negative, r, g, b, alpha);
	}

	/**
	 * Draws a long value through GlRenderHelper.drawTimeText, with the same shadow rule as
	 * drawShadowedIcon.
	 */
	protected final void drawBadge(GL10 gl, float x, float y, float width, float height, DigitSet set, long value, NumberAlign align, float shadowOffset, float r, float g, float b, float alpha) {
		float screenX = offsetX + x * scaleFactor;
		// Uses the field scaledHeight: the local of that name is declared on a later line, and
		// from there on it means the badge's own scaled height.
		float screenY = offsetY + scaledHeight - y * scaleFactor;
		float scaledWidth = width * scaleFactor;
		float scaledHeight = height * scaleFactor;
		if (shadowOffset != 0) {
			final float scaledShadowOffset = scaledHeight * shadowOffset;
			GlRenderHelper.drawTimeText(gl, screenX + scaledShadowOffset, screenY - scaledShadowOffset, scaledWidth, scaledHeight, set, value, -0.38f, false, align, 0.3f, 0.3f, 0.3f, alpha);
		}
		GlRenderHelper.drawTimeText(gl, screenX, screenY, scaledWidth, scaledHeight, set, value, -0.38f, false, align, r, g, b, alpha);
	}

	/**
	 * Mirrored form of drawBadge, flipping x and number alignment when LayoutDirection.ltrLayout
	 * is true.
	 */
	protected final void drawBadgeMirrored(GL10 gl,
			float x, float y,
			float width, float height,
			DigitSet set,
			long value,
			NumberAlign align,
			float shadowOffset,
			float r, float g, float b, float alpha
	) {
		final NumberAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case LEFT:
				finalAlign = NumberAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = NumberAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		final float screenX = offsetX + x * scaleFactor;
		final float screenY = offsetY + scaledHeight - y * scaleFactor;
		final float scaledW = width * scaleFactor;
		final float scaledH = height * scaleFactor;
		if (shadowOffset != 0) {
			final float shadowY = scaledH * shadowOffset;
			GlRenderHelper.drawTimeText(gl, screenX + shadowY, screenY - shadowY, scaledW, scaledH, set, value, -0.38f, false, finalAlign, 0.3f, 0.3f, 0.3f, alpha);
		}
		GlRenderHelper.drawTimeText(gl, screenX, screenY, scaledW, scaledH, set, value, -0.38f, false, finalAlign, r, g, b, alpha);
	}

	/**
	 * Hook called from update() once a frame-in completes; not called on cancelTransition.
	 */
	protected void onFrameInEnd() {
	}

	/**
	 * Hook called from update() after a frame-out completes and the view is hidden.
	 */
	protected void onFrameOutEnd() {
	}

	/**
	 * Also sets the drag threshold to 1% of the base size on the scroll axis, for example 19.2
	 * pixels for a base height of 1920.
	 */
	protected final void setOrientation(Orientation value) {
		orientation = value;
		dragThreshold = 0.01f * (value == Orientation.VIRTICAL ? baseHeight : baseWidth);
	}

	/**
	 * Clamps against the current maxScroll, so call setMaxScroll first; with the default of 0
	 * every value becomes 0. Takes reference units and stores screen pixels, updating scrollOffset
	 * at once so the next draw sees it.
	 */
	protected final void setScroll(float value) {
		final float scaled = value * scaleFactor;
		scrollPosition = scaled < 0 ? 0 : scaled > maxScroll ? maxScroll : scaled;
		scrollOffset = scrollPosition;
	}

	/**
	 * Negative values become 0, which also hides the scroll bar.
	 */
	protected final void setMaxScroll(float value) {
		final float scaled = value * scaleFactor;
		maxScroll = scaled < 0 ? 0 : scaled;
	}

	/**
	 * These four bounds are converted to screen pixels but stay relative to the panel; offsets are
	 * added when they are used.
	 */
	protected final void setVerticalStart(float value) {
		verticalStart = value * scaleFactor;
	}

	protected final void setVerticalEnd(float value) {
		verticalEnd = value * scaleFactor;
	}

	protected final void setHorizontalStart(float value) {
		horizontalStart = value * scaleFactor;
	}

	protected final void setHorizontalEnd(float value) {
		horizontalEnd = value * scaleFactor;
	}

	/**
	 * Sets the overlay multiplier used by draw(); it does not scale drawn content.
	 */
	protected final void setContentScale(float scale) {
		this.contentScale = scale;
	}

	/**
	 * Draws at scale 1; the final four values go to drawAlignedLabel in its alpha, g, b, t order.
	 */
	protected final void drawLabelCentered(GL10 gl, CachedText sprite, float x, float y, TextAlign align, VerticalAlign verticalAlign, float shadowScale, float alpha, float r, float g, float b) {
		drawAlignedLabel(gl, sprite, x, y, 1, 1, align, verticalAlign, shadowScale, alpha, r, g, b);
	}

	/**
	 * Default frame-in of 25 steps.
	 */
	public final void startFrameIn(Side side) {
		startFrameInWithDuration(side, 25);
	}

	/**
	 * The default frame-out takes 25 update calls, with reversed false.
	 */
	public final void startFrameOut(Side side) {
		startFrameOutDefault(side, false);
	}

	/**
	 * Restarts from the beginning even if a transition is running. onStart is called before the
	 * view is made visible, and reversed is cleared.
	 */
	public final synchronized void startFrameInWithDuration(Side side, int duration) {
		phase = Phase.FRAME_IN;
		direction = side;
		// A duration of 1 or less starts the counter at 1 with a duration of 1, so progress is 1
		// on the first update() and the phase ends in that call.
		frameCounter = duration > 1 ? 0 : 1;
		frameDuration = duration < 1 ? 1 : duration;
		reversed = false;
		if (frameListener != null) {
			frameListener.onStart();
		}
		setVisible(true);
	}

	/**
	 * Frame-out of 25 steps with the caller's reversed flag.
	 */
	public final void startFrameOutDefault(Side side, boolean reversed) {
		startFrameOut(side, 25, reversed);
	}

	/**
	 * Unlike frame-in, this does not change visibility; the view stays visible until update()
	 * finishes the phase. The listener's onFinish is called when the frame-out starts.
	 */
	public final synchronized void startFrameOut(Side side, int duration, boolean reversed) {
		phase = Phase.FRAME_OUT;
		direction = side;
		frameCounter = duration > 1 ? 0 : 1;
		frameDuration = duration < 1 ? 1 : duration;
		this.reversed = reversed;
		if (this.frameListener != null) {
			this.frameListener.onFinish();
		}
	}

	/**
	 * Like drawLabel but builds a wrapped texture from the sprite's style, alignment and
	 * width/height box, and lets verticalAlign choose the vertical anchor.
	 */
	protected final void drawAlignedLabel(GL10 gl, CachedText sprite, float x, float y, float scaleX, float scaleY, TextAlign align, VerticalAlign verticalAlign, float shadowScale, float alpha, float g, float b, float t) {
		float pixelX = offsetX + x * scaleFactor;
		float pixelY = offsetY + scaledHeight - y * scaleFactor;
		// Re-render the text texture after invalidation
		if (sprite.ready.getAndSet(false)) {
			GlRenderHelper.deleteTexture(gl, sprite.textureId2);
			final TextureInfo info = GlRenderHelper.createWrappedTextTexture(gl, sprite.text, sprite.textSize, sprite.typeface, sprite.style, sprite.alignment, sprite.width, sprite.height);
			if (info == null) {
				return;
			}
			sprite.textureId2 = info.textureId;
			sprite.textWidth = info.width;
			sprite.textHeight = info.height;
			sprite.textOffset = info.lineHeight;
			sprite.textPadding = info.paddedWidth;
		}
		final float scaledWidth = sprite.textWidth * scaleX;
		final float scaledHeight = sprite.textHeight * scaleY;
		float x1;
		switch (align) {
		case RIGHT:
			x1 = pixelX - scaledWidth;
			break;
		case CENTER:
			x1 = pixelX - scaledWidth / 2f;
			break;
		case LEFT:
			x1 = pixelX;
			break;
		default:
			x1 = 0;
		}
		final float x2 = x1 + scaledWidth;
		final float y1;
		final float y2;
		// BOTTOM puts the quad's low reference edge at y, CENTER centers it on y, and TOP starts
		// it at y and runs a full height lower in screen terms.
		switch (verticalAlign) {
		case BOTTOM:
			y1 = pixelY + scaledHeight;
			y2 = y1 - scaledHeight;
			break;
		case CENTER:
			y1 = pixelY + scaledHeight / 2f;
			y2 = y1 - scaledHeight;
			break;
		case TOP:
			y1 = pixelY;
			y2 = y1 - scaledHeight;
			break;
		default:
			y1 = 0;
			y2 = y1 - scaledHeight;
		}
		if (shadowScale != 0) {
			final float offset = sprite.textOffset * shadowScale;
			drawClipped(gl, x1 + offset, y1 - offset, x2 + offset, y2 - offset, sprite.textureId2, 0, 0, sprite.textWidth, sprite.textHeight, sprite.textPadding, alpha * 0.3f, g * 0.3f, b * 0.3f, t);
		}
		drawClipped(gl, x1, y1, x2, y2, sprite.textureId2, 0, 0, sprite.textWidth, sprite.textHeight, sprite.textPadding, alpha, g, b, t);
	}

	/**
	 * Mirrors x and swaps LEFT/RIGHT when LayoutDirection.ltrLayout is true, then draws the
	 * wrapped label at scale 1.
	 */
	protected final void drawLabelMirrored(GL10 gl, CachedText sprite, float x, float y, TextAlign align, VerticalAlign verticalAlign, float shadowScale, float alpha, float g, float b, float t) {
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		drawAlignedLabel(gl, sprite, x, y, 1, 1, finalAlign, verticalAlign, shadowScale, alpha, g, b, t);
	}

	/**
	 * Mirrored form for the unwrapped, vertically centered drawLabel path.
	 */
	protected final void drawSimpleLabelMirrored(GL10 gl, CachedText sprite, float x, float y, TextAlign align, float shadowScale, float alpha, float g, float b, float t) {
		final TextAlign finalAlign;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - x;
			switch (align) {
			case LEFT:
				finalAlign = TextAlign.RIGHT;
				break;
			case RIGHT:
				finalAlign = TextAlign.LEFT;
				break;
			default:
				finalAlign = align;
			}
		} else {
			finalAlign = align;
		}
		drawLabel(gl, sprite, x, y, 1, 1, finalAlign, shadowScale, alpha, g, b, t);
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	public void setFrameListener(FrameListener frameListener) {
		this.frameListener = frameListener;
	}

	/**
	 * Only affects the overlay height in draw().
	 */
	protected final void setDoubled(boolean value) {
		doubled = value;
	}

	/**
	 * Ends any drag and fling; the scroll position stays where it is.
	 */
	public void stopDrag() {
		dragging = false;
		flinging = false;
	}

	/**
	 * Records the touch-down point that onDrag compares with, and stops a running fling so a new
	 * touch catches the content.
	 */
	public void setTouchStart(float x, float y) {
		touchStartX = x;
		touchStartY = y;
		flinging = false;
	}

	/**
	 * True from a start call until update() completes the phase or cancelTransition runs.
	 */
	public final boolean isAnimating() {
		return phase != Phase.NONE;
	}

	/**
	 * Same LEFT/RIGHT swap as createAlignedTextSprite, but returns a CachedText whose texture is
	 * built on first draw.
	 */
	protected final CachedText createAlignedLabel(String text, float size, Typeface typefaceFlags, Language language, LineAlign align, float scale, float alignOffset) {
		final LineAlign alignment;
		if (LayoutDirection.ltrLayout) {
			switch (align) {
			case RIGHT:
				alignment = LineAlign.LEFT;
				break;
			case LEFT:
				alignment = LineAlign.RIGHT;
				break;
			default:
				alignment = align;
			}
		} else {
			alignment = align;
		}
		return new CachedText(text, size * scaleFactor, typefaceFlags, language, alignment, scale * scaleFactor, alignOffset);
	}

	/**
	 * Item form of drawTiles: stacking follows frameIndex, and the tiles are scroll-shifted and
	 * clipped through drawTile.
	 */
	protected final void drawItemTilesAt(GL10 gl, AnimatedButton item, int texture, int frameIndex, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float x = item.dirty ? referenceWidth - item.x : item.x;
		float scale = item.getScale() * item.getAlpha();
		r *= scale;
		g *= scale;
		b *= scale;
		drawTiles(gl, x, item.y, item.getWidth(), item.getHeight(), texture, item.getRegions(), frameIndex, r, g, b, alpha);
	}

	/**
	 * rawX and y are absolute reference coordinates; the item supplies the enabled check, size
	 * ratios and dimming. Only LayoutDirection.ltrLayout mirrors here, not dirty.
	 */
	protected final void drawItemTile(GL10 gl, AnimatedButton item, float rawX, float y, float scaleX, float scaleY, int texture, TextureRegion region, float r, float g, float b, float alpha) {
		if (!item.isEnabled()) {
			return;
		}
		final float x;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - rawX;
		} else {
			x = rawX;
		}
		float s1 = item.getWidthRatio();
		float s2 = item.getHeightRatio();
		float baseAlpha = item.getScale() * item.getAlpha();
		r *= baseAlpha;
		g *= baseAlpha;
		b *= baseAlpha;
		drawTile(gl, x, y, scaleX * s1, scaleY * s2, texture, region, r, g, b, alpha);
	}

	/**
	 * Skips when there is nothing to scroll. Thumb length is visible * visible / (maxScroll +
	 * visible) and its offset scales scrollOffset by the same ratio. Example: visible 600,
	 * maxScroll 1200 gives ratio 1/3, thumb 200, and at scrollOffset 1200 an offset of 400, so the
	 * thumb ends at 600.
	 */
	protected final void drawScrollBar(GL10 gl, float rawX, float width, float r, float g, float b, float a) {
		if (maxScroll <= 0) {
			return;
		}
		float totalLength;
		float offset;
		if (orientation == Orientation.VIRTICAL) {
			totalLength = verticalEnd - verticalStart;
			offset = (totalLength / (maxScroll + totalLength)) * scrollOffset;
			totalLength *= totalLength / (maxScroll + totalLength);
		}
		else {
			totalLength = horizontalEnd - horizontalStart;
			offset = (totalLength / (maxScroll + totalLength)) * scrollOffset;
			totalLength *= totalLength / (maxScroll + totalLength);
		}
		final float left, top, right, bottom;
		switch (orientation) {
			case HORIZONTAL:
				left = horizontalStart + offset;
				// In HORIZONTAL, rawX places the line across the scroll direction and is mapped
				// like a reference y.
				top = offsetY + scaledHeight - rawX * scaleFactor;
				right = left + totalLength;
				bottom = top;
				break;
			case VIRTICAL:
				left = offsetX + rawX * scaleFactor;
				// The vertical thumb starts below the panel edge by verticalStart and moves down
				// by the offset.
				top = offsetY + scaledHeight - verticalStart - offset;
				right = left;
				bottom = top - totalLength;
				break;
			default:
				left = top = right = bottom = 0;
				break;
		}
		GlRenderHelper.drawLine(gl, left, top, right, bottom, width * scaleFactor, r, g, b, a);
	}

	/**
	 * Mirrors only the cross-axis position when LayoutDirection.ltrLayout is true.
	 */
	protected final void drawScrollBarMirrored(GL10 gl, float rawX, float width, float r, float g, float b, float a) {
		final float x;
		if (LayoutDirection.ltrLayout) {
			x = referenceWidth - rawX;
		} else {
			x = rawX;
		}
		drawScrollBar(gl, x, width, r, g, b, a);
	}

	/**
	 * Advances every active particle before any drawing, so each call is also one simulation step.
	 * Active, started particles are drawn with additive blending; the particle's origin fields
	 * serve as the texture coordinates and its scale as both width and height.
	 */
	protected final void drawParticles(GL10 gl, Particle[] particles, int texture, float alpha) {
		final int count = particles.length;
		for (Particle particle : particles) {
			if (particle.active) {
				particle.update();
			}
		}
		// SRC_ALPHA with ONE adds each particle's color to what is already drawn.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		for (Particle particle : particles) {
			if (particle.active && particle.started) {
				drawRegion(gl, particle.x, particle.y, particle.scale, particle.scale, particle.rotation, texture, particle.originX, particle.originY, particle.originWidth, particle.originHeight, particle.red, particle.green, particle.blue, particle.alpha * alpha);
			}
		}
		// Leaves the blend function at ONE, ONE_MINUS_SRC_ALPHA for whatever is drawn next in this
		// pass.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Same update and draw order as drawParticles, mirroring each particle's x across
	 * referenceWidth when LayoutDirection.ltrLayout is true.
	 */
	protected final void drawParticlesMirrored(GL10 gl, Particle[] particles, int texture, float alpha) {
		final int count = particles.length;
		for (Particle particle : particles) {
			if (particle.active) {
				particle.update();
			}
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		for (Particle particle : particles) {
			if (particle.active && particle.started) {
				float drawX = LayoutDirection.ltrLayout ? referenceWidth - particle.x : particle.x;
				drawRegion(gl, drawX, particle.y, particle.scale, particle.scale, particle.rotation, texture, particle.originX, particle.originY, particle.originWidth, particle.originHeight, particle.red, particle.green, particle.blue, particle.alpha * alpha);
			}
		}
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
}
