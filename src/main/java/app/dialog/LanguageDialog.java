/*
 * Scrolling panel that lets the player pick a locale from the LanguageOption list and saves the
 * choice when the panel closes. The constructor builds one label and one AnimatedButton per option
 * and stores them on the enum constants themselves, so every touch, draw and update loop walks
 * LanguageOption.values() to reach them. show() must run before touches are handled, since it
 * loads the saved option into initialLocale and selectedLocale. Taps only move selectedLocale;
 * dismiss() writes it to preferences only if it differs, and reports that flag to the DrawCallback
 * when the slide-out ends.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.StringRes;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;

public class LanguageDialog extends BorderedFrame {
	LanguageDialog(Context context, Typeface typeface, int width, int height) {
		super(context, width, height, 1280, 1920, 0.93f,
				GameImages.dialogImage, GameImages.gameImage);

		final SpriteAtlas patchImage = GameImages.dialogImage;
		final float standardSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140);

		// The interface language from resources decides how each option label is aligned and
		// wrapped in createAlignedLabel below.
		final Language language = Language.fromCode(getString(R.string.language));

		titleLabel = createTextSprite(
				getString(R.string.language_selection),
				standardSize,
				typeface);

		// Left x of the selection box in each row; the flag and label positions in draw() are
		// offsets from it.
		listLeft = 200;

		closeButton = new AnimatedButton(1180, 100,
				AnimatedButton.ScaleBy.HEIGHT, 200,
				new TextureRegion[] {
						patchImage.tile3,
						patchImage.tile7
				});
		closeButton.dirty = LayoutDirection.ltrLayout;

		float baseY = 360;

		// Rows are stacked 200 apart, with the first button centred at y 460 (100 + 360). After
		// the loop baseY is 360 + 200 × option count, which is the bottom edge of the last row and
		// is used for the scroll limit. Each pass overwrites the button and label on the shared
		// enum constant, so a newly built dialog replaces those of any earlier one.
		for (LanguageOption language_ : LanguageOption.values() ) {
			language_.label = createAlignedLabel(getString(language_.nameResId), standardSize * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);

			language_.button = new AnimatedButton(640, 100 + baseY,
					1040, 200);
			language_.button.dirty = LayoutDirection.ltrLayout;

			baseY += 200;
		}

		{
			// Content scrolls between y 360 and 1700. Max scroll is how far the list bottom passes
			// 1700: with 10 rows baseY would be 2360, giving a max scroll of 660.
			final float oct = 360;
			final float vEnd = 1700;
			setVerticalStart(oct);
			setVerticalEnd(vEnd);
			setMaxScroll(baseY - vEnd);
			setOrientation(GlSlidePanel.Orientation.VIRTICAL);
			setContentScale(0.5f);
		}
		setColor(BorderedFrame.FrameColor.BEIGE);
	}


	private final float listLeft;
	private final TextCache titleLabel;
	private final AnimatedButton closeButton;
	/**
	 * Set in dismiss() and read in onFrameOutEnd(), so the callback learns whether a new locale
	 * was saved.
	 */
	private boolean changed;
	/**
	 * Option loaded by show(). dismiss() compares selectedLocale to it by identity, which is
	 * enough because enum constants are unique.
	 */
	private LanguageOption initialLocale;
	private LanguageOption selectedLocale;

	/**
	 * Every locale the dialog offers, in display order. Each constant pairs a locale code with its
	 * Language, flag sprite and display-name string, and several constants can share one Language;
	 * for example, zh_HK and zh_TW both use Language.zh_TW. The mutable button and label fields
	 * are filled by the dialog constructor.
	 */
	public enum LanguageOption {
		ar_AE	("ar_AE", Language.ar, GameImages.gameImage.sprite0x1376w128, R.string.language_ar),
		ar_BH	("ar_BH", Language.ar, GameImages.gameImage.sprite640x1376w128, R.string.language_ar),
		ar_DZ	("ar_DZ", Language.ar, GameImages.gameImage.sprite128x1472w128, R.string.language_ar),
		ar_EG	("ar_EG", Language.ar, GameImages.gameImage.sprite384x1472w128, R.string.language_ar),
		ar_IQ	("ar_IQ", Language.ar, GameImages.gameImage.sprite1792x1472w128, R.string.language_ar),
		ar_JO	("ar_JO", Language.ar, GameImages.gameImage.sprite0x1568w128, R.string.language_ar),
		ar_KW	("ar_KW", Language.ar, GameImages.gameImage.sprite384x1568w128, R.string.language_ar),
		ar_LB	("ar_LB", Language.ar, GameImages.gameImage.sprite512x1568w128, R.string.language_ar),
		ar_LY	("ar_LY", Language.ar, GameImages.gameImage.sprite896x1568w128, R.string.language_ar),
		ar_MA	("ar_MA", Language.ar, GameImages.gameImage.sprite1024x1568w128, R.string.language_ar),
		ar_OM	("ar_OM", Language.ar, GameImages.gameImage.sprite1920x1568w128, R.string.language_ar),
		ar_QA	("ar_QA", Language.ar, GameImages.gameImage.sprite768x1664w128, R.string.language_ar),
		ar_SA	("ar_SA", Language.ar, GameImages.gameImage.sprite1024x1664w128, R.string.language_ar),
		ar_SD	("ar_SD", Language.ar, GameImages.gameImage.sprite1152x1664w128, R.string.language_ar),
		ar_SY	("ar_SY", Language.ar, GameImages.gameImage.sprite1536x1664w128, R.string.language_ar),
		ar_TN	("ar_TN", Language.ar, GameImages.gameImage.sprite1664x1664w128, R.string.language_ar),
		ar_YE	("ar_YE", Language.ar, GameImages.gameImage.sprite512x1760w128, R.string.language_ar),
		de_AT	("de_AT", Language.de, GameImages.gameImage.sprite256x1376w128, R.string.language_de),
		de_BE	("de_BE", Language.de, GameImages.gameImage.sprite512x1376w128, R.string.language_de),
		de_CH	("de_CH", Language.de, GameImages.gameImage.sprite1280x1376w128, R.string.language_de),
		de_DE	("de_DE", Language.de, GameImages.gameImage.sprite1920x1376w128, R.string.language_de),
		de_LI	("de_LI", Language.de, GameImages.gameImage.sprite640x1568w128, R.string.language_de),
		de_LU	("de_LU", Language.de, GameImages.gameImage.sprite768x1568w128, R.string.language_de),
		en_AU	("en_AU", Language.en, GameImages.gameImage.sprite384x1376w128, R.string.language_en),
		en_BW	("en_BW", Language.en, GameImages.gameImage.sprite1024x1376w128, R.string.language_en),
		en_CA	("en_CA", Language.en, GameImages.gameImage.sprite1152x1376w128, R.string.language_en),
		en_GB	("en_GB", Language.en, GameImages.gameImage.sprite768x1472w128, R.string.language_en),
		en_HK	("en_HK", Language.en, GameImages.gameImage.sprite1024x1472w128, R.string.language_en),
		en_IE	("en_IE", Language.en, GameImages.gameImage.sprite1536x1472w128, R.string.language_en),
		en_IN	("en_IN", Language.en, GameImages.gameImage.sprite1664x1472w128, R.string.language_en),
		en_MT	("en_MT", Language.en, GameImages.gameImage.sprite1152x1568w128, R.string.language_en),
		en_NZ	("en_NZ", Language.en, GameImages.gameImage.sprite1792x1568w128, R.string.language_en),
		en_PH	("en_PH", Language.en, GameImages.gameImage.sprite256x1664w128, R.string.language_en),
		en_SG	("en_SG", Language.en, GameImages.gameImage.sprite1280x1664w128, R.string.language_en),
		en_US	("en_US", Language.en, GameImages.gameImage.sprite128x1760w128, R.string.language_en),
		en_ZA	("en_ZA", Language.en, GameImages.gameImage.sprite640x1760w128, R.string.language_en),
		en_ZW	("en_ZW", Language.en, GameImages.gameImage.sprite768x1760w128, R.string.language_en),
		es_AR	("es_AR", Language.es, GameImages.gameImage.sprite128x1376w128, R.string.language_es),
		es_BO	("es_BO", Language.es, GameImages.gameImage.sprite768x1376w128, R.string.language_es),
		es_CL	("es_CL", Language.es, GameImages.gameImage.sprite1408x1376w128, R.string.language_es),
		es_CO	("es_CO", Language.es, GameImages.gameImage.sprite1664x1376w128, R.string.language_es),
		es_CR	("es_CR", Language.es, GameImages.gameImage.sprite1792x1376w128, R.string.language_es),
		es_DO	("es_DO", Language.es, GameImages.gameImage.sprite0x1472w128, R.string.language_es),
		es_EC	("es_EC", Language.es, GameImages.gameImage.sprite256x1472w128, R.string.language_es),
		es_ES	("es_ES", Language.es, GameImages.gameImage.sprite512x1472w128, R.string.language_es),
		es_GT	("es_GT", Language.es, GameImages.gameImage.sprite896x1472w128, R.string.language_es),
		es_HN	("es_HN", Language.es, GameImages.gameImage.sprite1152x1472w128, R.string.language_es),
		es_MX	("es_MX", Language.es, GameImages.gameImage.sprite1280x1568w128, R.string.language_es),
		es_NI	("es_NI", Language.es, GameImages.gameImage.sprite1536x1568w128, R.string.language_es),
		es_PA	("es_PA", Language.es, GameImages.gameImage.sprite0x1664w128, R.string.language_es),
		es_PE	("es_PE", Language.es, GameImages.gameImage.sprite128x1664w128, R.string.language_es),
		es_PR	("es_PR", Language.es, GameImages.gameImage.sprite384x1664w128, R.string.language_es),
		es_PY	("es_PY", Language.es, GameImages.gameImage.sprite640x1664w128, R.string.language_es),
		es_SV	("es_SV", Language.es, GameImages.gameImage.sprite1408x1664w128, R.string.language_es),
		es_US	("es_US", Language.es, GameImages.gameImage.sprite128x1760w128, R.string.language_es),
		es_UY	("es_UY", Language.es, GameImages.gameImage.sprite256x1760w128, R.string.language_es),
		es_VE	("es_VE", Language.es, GameImages.gameImage.sprite384x1760w128, R.string.language_es),
		fr_BE	("fr_BE", Language.fr, GameImages.gameImage.sprite512x1376w128, R.string.language_fr),
		fr_CA	("fr_CA", Language.fr, GameImages.gameImage.sprite1152x1376w128, R.string.language_fr),
		fr_CH	("fr_CH", Language.fr, GameImages.gameImage.sprite1280x1376w128, R.string.language_fr),
		fr_FR	("fr_FR", Language.fr, GameImages.gameImage.sprite640x1472w128, R.string.language_fr),
		fr_LU	("fr_LU", Language.fr, GameImages.gameImage.sprite768x1568w128, R.string.language_fr),
		hi_IN	("hi_IN", Language.hi, GameImages.gameImage.sprite1664x1472w128, R.string.language_hi),
		hu_HU	("hu_HU", Language.hu, GameImages.gameImage.sprite1280x1472w128, R.string.language_hu),
		in_ID	("in_ID", Language.in, GameImages.gameImage.sprite1408x1472w128, R.string.language_in),
		it_CH	("it_CH", Language.it, GameImages.gameImage.sprite1280x1376w128, R.string.language_it),
		it_IT	("it_IT", Language.it, GameImages.gameImage.sprite1920x1472w128, R.string.language_it),
		ja_JP	("ja_JP", Language.ja, GameImages.gameImage.sprite128x1568w128, R.string.language_ja),
		ko_KR	("ko_KR", Language.ko, GameImages.gameImage.sprite256x1568w128, R.string.language_ko),
		ms_MY	("ms_MY", Language.ms, GameImages.gameImage.sprite1408x1568w128, R.string.language_ms),
		nl_BE	("nl_BE", Language.nl, GameImages.gameImage.sprite512x1376w128, R.string.language_nl),
		nl_NL	("nl_NL", Language.nl, GameImages.gameImage.sprite1664x1568w128, R.string.language_nl),
		pt_BR	("pt_BR", Language.pt, GameImages.gameImage.sprite896x1376w128, R.string.language_pt),
		pt_PT	("pt_PT", Language.pt, GameImages.gameImage.sprite512x1664w128, R.string.language_pt),
		ru_RU	("ru_RU", Language.ru, GameImages.gameImage.sprite896x1664w128, R.string.language_ru),
		ru_UA	("ru_UA", Language.ru, GameImages.gameImage.sprite0x1760w128, R.string.language_ru),
		tr_TR	("tr_TR", Language.tr, GameImages.gameImage.sprite1792x1664w128, R.string.language_tr),
		zh_CN	("zh_CN", Language.zh_CN, GameImages.gameImage.sprite1536x1376w128, R.string.language_zh_CN),
		zh_HK	("zh_HK", Language.zh_TW, GameImages.gameImage.sprite1024x1472w128, R.string.language_zh_TW),
		zh_SG	("zh_SG", Language.zh_CN, GameImages.gameImage.sprite1280x1664w128, R.string.language_zh_CN),
		zh_TW	("zh_TW", Language.zh_TW, GameImages.gameImage.sprite1920x1664w128, R.string.language_zh_TW)
		;
		/**
		 * This code is what gets stored in preferences and matched by findByCode. Changing an
		 * existing code makes previously saved choices fall back to the language lookup in
		 * loadSaved.
		 */
		final String code;
		public final Language language;
		public final TextureRegion flag;
		private final int nameResId;
		private AnimatedButton button;
		private GlSlidePanel.CachedText label;

		LanguageOption(String code, Language language, TextureRegion flag, @StringRes int nameResId) {
			this.code = code;
			this.language = language;
			this.flag = flag;
			this.nameResId = nameResId;
		}

		/**
		 * Applying a choice here only persists its code; the value takes effect when it is read
		 * back through loadSaved.
		 */
		static void applyLocale(LanguageOption selectedLocale) {
			saveLocale(selectedLocale);
		}

		/**
		 * Linear scan that returns null for a code not in the enum, which loadSaved treats as no
		 * saved choice.
		 */
		private static LanguageOption findByCode(final String code) {
			for (LanguageOption value : values()) {
				if (value.code.equals(code)) {
					return value;
				}
			}
			return null;
		}

		/**
		 * Compares against Language.code rather than the option code, and returns the first match
		 * in declaration order. When several regions share a language, the earliest-declared one
		 * wins.
		 */
		private static LanguageOption findByLocaleName(final String localeName) {
			for (LanguageOption lang : values()) {
				if (lang.language.code.equals(localeName)) {
					return lang;
				}
			}
			return null;
		}

		/**
		 * Resolves the current option in three steps: the saved code, then the resource language
		 * string matched by language, then en_US. A stored code that no longer matches any
		 * constant falls through to the language match, and a resource language that no option has
		 * ends at en_US, so the result is never null. The context is used only for the resource
		 * string; preferences go through the App instance.
		 */
		public static LanguageOption loadSaved(Context context) {
			// 保存済みの言語コードを読み込む
			String localeCode = Pref.get(App.getInstanceOrThrow()).loadString(key, null);

			LanguageOption localeID = null;

			if (localeCode != null) {
				localeID = findByCode(localeCode);
			}

			if (localeID == null) {
				// 保存が無ければ、リソースの言語で探す
				String systemLocaleName = context.getString(R.string.language);

				LanguageOption defaultLocale = LanguageOption.findByLocaleName(systemLocaleName);
				localeID = defaultLocale;
			}

			if (localeID == null) {
				localeID = LanguageOption.en_US;
			}

			return localeID;
		}

		/**
		 * Preference key under which saveLocale stores the option code and loadSaved reads it
		 * back.
		 */
		private static final String key = "PrCW";

		private static void saveLocale(LanguageOption localeID) {
			Pref.get(App.getInstanceOrThrow()).saveString(key, localeID.code);
		}
	}

	/**
	 * Receives onChange(this, -1) when the close button is tapped or back is pressed; the dialog
	 * does not close itself in those cases.
	 */
	private LayoutDirection.Callback listener2;
	/**
	 * Must be set before the slide-out finishes, since onFrameOutEnd calls it directly.
	 */
	private GlSlidePanel.DrawCallback callback;

	public void setListener(LayoutDirection.Callback listener) {
		this.listener2 = listener;
	}

	public void setCallback(GlSlidePanel.DrawCallback callback) {
		this.callback = callback;
	}

	public void show() {
		initialLocale = LanguageOption.loadSaved(getContext());
		selectedLocale = initialLocale;
		closeButton.reset();
		// 選択中の項目が2項目分下に見える位置までスクロールする
		int i = -2;
		for (LanguageOption locale : LanguageOption.values()) {
			locale.button.reset();
			if (locale == selectedLocale) {
				setScroll(i * 200);
				break;
			}
			i++;
		}

		startFrameIn(GlSlidePanel.Side.TOP);
	}

	public void dismiss() {
		// Enum constants are compared by identity. A user who picks another row and then taps the
		// original again leaves changed false, and nothing is saved.
		changed = initialLocale != selectedLocale;
		if (changed) {
			LanguageOption.applyLocale(selectedLocale);
		}
		super.startFrameOut(GlSlidePanel.Side.TOP);
	}

	@Override
	public void onFrameOutEnd() {
		// changed was set in dismiss(), which starts the slide-out that ends here.
		callback.onEnd(this, changed);
	}

	@Override
	public boolean onTouchCancel(float x, float y) {
		// Cancels any scroll drag and un-presses whichever button is pressed, checking the close
		// button first and stopping at the first item released.
		if (!isAnimating()) {
			stopDrag();

			if (!releaseItem(closeButton)) {
				for (LanguageOption locale : LanguageOption.values()) {
					if (releaseItem(locale.button)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		// Touches are ignored while the frame slides in or out. Every handler still returns true,
		// so the event counts as handled either way.
		if (!isAnimating()) {
			setTouchStart(x, y);

			// The close button sits outside the scrolled list and uses pressItem, while rows use
			// the scroll-aware variant.
			if (!pressItem(closeButton, x, y)) {
				for (LanguageOption locale : LanguageOption.values()) {
					if (pressItemInScroll(locale.button, x, y)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			// Once the move counts as a scroll drag, any pressed button is released so that
			// lifting the finger after scrolling does not select a row.
			if (onDrag(x, y)) {
				if (!releaseItem(closeButton)) {
					for (LanguageOption language : LanguageOption.values()) {
						if (releaseItem(language.button)) {
							break;
						}
					}
				}
			}

			// A finger moving off a pressed button releases it; the close button is checked before
			// the rows.
			if (!dragItemOut(closeButton, x, y)) {
				for (LanguageOption locale : LanguageOption.values()) {
					if (dragItemOutOfScroll(locale.button, x, y)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			releaseFling(x, y);

			// Close does not dismiss directly; the listener decides, and -1 carries no row index.
			if (clickItem(closeButton, x, y)) {
				listener2.onChange(this, -1);
			} else {
				for (LanguageOption language : LanguageOption.values()) {
					if (clickItemInScroll(language.button, x, y)) {
						// Only the in-memory selection changes here; it is saved when dismiss()
						// runs.
						selectedLocale = language;
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);

		gl.glEnable(GL10.GL_BLEND);
		// A source factor of one treats the textures as having premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		final SpriteAtlas patchImage = GameImages.dialogImage;
		drawItem(gl, closeButton, patchImage.getTextureId(),
				0, 1, 1, 1, 1);

		drawTextCentered(gl, titleLabel,
				640, 260, GlRenderHelper.TextAlign.CENTER,
				0, 0.40625f, 0.359375f, 0.19921875f,
				1);

		// Every flag is drawn 144 high and as wide as the en_US flag's aspect ratio gives. One
		// width s therefore fits all rows, and every label starts at the same x.
		final float s = LanguageOption.en_US.flag.getWidthOverHeight() * 144.00002f;

		for (LanguageOption language : LanguageOption.values()) {
			// Each row is drawn in this order: background, then the flag centred at listLeft + 120
			// + s/2, then the label starting 60 past the flag's right edge, then the 120-wide box
			// at listLeft with tile10 drawn over it for the selected row. For example, with s =
			// 216 the flag is centred at 428 and the label starts at 596.
			drawTopBar(gl, 640, language.button.y, 1040, 200,
					patchImage.getTextureId(), 1);
			drawItemTile(gl, language.button,
					listLeft + 120.00001f + s/2, language.button.y, s, 144.00002f,
					GameImages.gameImage.getTextureId(), language.flag,
					1, 1, 1, 1);
			drawItemLabelOffset(gl, language.button, language.label,
					listLeft + 180.00002f + s, language.button.y, GlRenderHelper.TextAlign.LEFT, 0.03f,
					1, 1, 1, 1);

			drawItemTile(gl, language.button,
					listLeft, language.button.y, 120.00001f, 120.00001f,
					patchImage.getTextureId(), patchImage.tile9,
					1, 1, 1, 1);
			if (language == selectedLocale) {
				drawItemTile(gl, language.button,
						listLeft, language.button.y, 120.00001f, 120.00001f,
						patchImage.getTextureId(), patchImage.tile10,
						1, 1, 1, 1);
			}
		}

		drawScrollBarMirrored(gl, 1170, 10, 0.8f, 0, 0.8f, 0.5f);

		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void onPreUpdate() {
		// Each frame advances the press animation of every button, including rows scrolled out of
		// view.
		closeButton.advanceAnimation();
		for (LanguageOption language : LanguageOption.values()) {
			language.button.advanceAnimation();
		}
	}

	@Override
	public void onBackPressed() {
		if (!isAnimating()) {
			listener2.onChange(this, -1);
		}
	}

	@Override
	protected void release() {
		// Drops the cached text of the title and of every option label; the option labels are held
		// by the shared enum constants.
		titleLabel.invalidate();
		for (LanguageOption language : LanguageOption.values()) {
			language.label.invalidate();
		}
	}
}
