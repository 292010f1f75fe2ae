package app.gltext;

import android.text.Layout;
import android.text.TextPaint;

import java.util.Arrays;

/**
 * Line wrapping for a text box of a given pixel width. It shares static buffers, so calls must not
 * run at the same time on different threads.
 */
public abstract class TextWrapper {

	public static final String NEWLINE = Character.valueOf('\n').toString();

	private static final char[] CLOSING_PUNCTUATION = {
			')', '）', ']', '｝', '〉', '》', '」', '』', '】', '〟',
			'’', '”', '≫',
			'ー',
			'ァ', 'ィ', 'ゥ', 'ェ', 'ォ', 'ッ', 'ャ', 'ュ', 'ョ', 'ヮ', 'ヵ', 'ヶ',
			'ぁ', 'ぃ', 'ぅ', 'ぇ', 'ぉ', 'っ', 'ゃ', 'ゅ', 'ょ',
			'－', '-', '～', '?', '？', '!', '！', '･', '・',
			'‥', '…', ':', ';', '：', '；'
	};
	static { Arrays.sort(CLOSING_PUNCTUATION); }

	private static final char[] SENTENCE_ENDS = {
			'。', '.', '、', ','
	};
	static { Arrays.sort(SENTENCE_ENDS); }

	private static final char[] OPENING_PUNCTUATION = {
			'（', '(', '[', '｛', '《', '〈', '「', '『', '【', '〝',  '‘', '“', '≪'
	};
	static { Arrays.sort(OPENING_PUNCTUATION); }

	private static boolean periodAtLineEnd = true;

	/**
	 * The returned CharSequence is this shared buffer, so the next wrap call overwrites any
	 * earlier result.
	 */
	private static final StringBuilder buffer = new StringBuilder();
	private static final StringBuilder wordBuffer = new StringBuilder();

	private static CharSequence wrapLatin(String text, TextPaint paint, float boxPixelWidth) {
		buffer.setLength(0);				// 줄 단위를 담을 임시 메모리
		wordBuffer.setLength(0);		// 단어 단위를 담을 임시 메모리
		int length = text.length();
		int index = 0;
		while(index < length) {
			char ch = text.charAt(index);

			// ＜단어 분석＞
			if(ch == ' ') {
				// 한 단어가 완성됬으므로 단어 길이를 체크
				wordBuffer.setLength(0);
				wordBuffer.append(buffer.toString()).append(' ');
				for(int next = index + 1; next < length; next++) {
					ch = text.charAt(next);
					// A word also ends at the last character, but that character is never added to
					// the word, so it is left out of the width check.
					if(ch != ' ' && next < (length - 1)) {
						// 한 단어를 계속해서 만들어 간다
						wordBuffer.append(ch);
					} else {
						// 단어의 길이를 확인한다
						if(Layout.getDesiredWidth(wordBuffer.toString(), paint) > boxPixelWidth) {
							// 넘어간 경우, 다음 단어부터 다음줄에 넣는다
							buffer.append('\n');
							break;
						} else {
							// 아직 여유가 있는 경우, 같은 줄에 넣는다
							buffer.setLength(0);
							buffer.append(wordBuffer.toString());
							// This resumes just before the space that ended the word, so the outer
							// index++ lands on that space.
							index = next - 1;
							break;
						}
					}
				}
			} else {
				buffer.append(ch);
			}

			index++;
		}
		return buffer;
	}

	private static CharSequence wrapCjk(String text, TextPaint paint, float boxPixelWidth) {
		// 결과값 임시 저장 공간
		buffer.setLength(0);

		int lineBreak = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			String temp = text.substring(lineBreak, i + 1);

			char ch = text.charAt(i);
			if(ch == '\n') {
				// 줄 바꿈이 있는 경우 즉시 처리
				buffer.append(text.substring(lineBreak, i)).append('\n');
				lineBreak = i + 1;
			} else {
				// 해당글자까지 입력하면 폭을 넘는지 검사한다
				if(Layout.getDesiredWidth(temp, paint) > boxPixelWidth) {
						// 규칙 하나 - 닫는기호가 줄의 맨 앞에 오지 않도록 앞 글자와 함께 다음 줄로 넘긴다
						int adjust = 0;
						// The line overflowed at a closing mark, so stepping back one char moves
						// the mark and the char before it to the next line.
						if(Arrays.binarySearch(CLOSING_PUNCTUATION, ch) >= 0) {
							i--;
							adjust = 1;
						}
						// 규칙 두개 - periodAtLineEnd가 꺼져 있으면 문장이 끝나는 기호도 앞 글자와 함께 다음 줄로 넘긴다
						if(!periodAtLineEnd) {
							if(adjust == 0 && Arrays.binarySearch(SENTENCE_ENDS, ch) >= 0) {
								i--;
								adjust = 1;
							}
						}
						// 규칙 세개 - "여는기호"가 윗줄의 끝에 남지 않도록 다음 줄로 넘긴다
						if(adjust == 0 && i > 0) {
							char prev = text.charAt(i - 1);
							if(Arrays.binarySearch(OPENING_PUNCTUATION, prev) >= 0) {
								i--;
								adjust = 1;
							}
						}
						// 규칙 네개 - 문장이 끝나는 기호는 폭을 넘더라도 윗줄의 맨 끝에 붙인다
						int adjust2 = 0;
						if(periodAtLineEnd) {
							// A sentence end that overflows stays on this line (adjust2 = 1), so
							// the line may go a little past the box width.
							if(adjust == 0 && Arrays.binarySearch(SENTENCE_ENDS, ch) >= 0) {
								adjust2 = 1;
							}
						}
						// 규식 적용
						buffer.append(text.substring(lineBreak, i + adjust2)).append('\n');
						lineBreak = i + adjust2;
						// A newline right after the break point is skipped, so the forced break
						// and the explicit newline do not make an empty line.
						if (lineBreak < text.length() && text.charAt(lineBreak) == '\n') {
							i++;
							lineBreak++;
						}
				}
			}
		}

		// Empty text or text ending in a newline adds no trailing remainder.
		final String lastLine = text.substring(lineBreak);
		if (lastLine.length() > 0) {
			buffer.append(text.substring(lineBreak));
		}

		return buffer;
	}

	/**
	 * Only Japanese and Chinese use the per-character rules. Every other language, Korean
	 * included, wraps at spaces.
	 */
	public static CharSequence wrap(Language lang, String text, TextPaint paint, float boxPixelWidth) {
		if(lang == Language.ja || lang == Language.zh_CN || lang == Language.zh_TW) {
		    return wrapCjk(text, paint, boxPixelWidth);
		} else {
			return wrapLatin(text, paint, boxPixelWidth);
		}
	}
}
