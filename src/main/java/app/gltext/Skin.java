/*
 * Splits a square texture, size units wide, into a four by four grid of tiles, each quarter units
 * on a side, with every region cut at multiples of quarter. TileSet holds the first two rows and
 * the first two tiles of the third row. Skin itself holds the last two tiles of the third row and
 * all four tiles of the bottom row.
 */
package app.gltext;

import java.util.Random;

public final class Skin extends BitmapRes {

	private final TileSet tileSet;

	private final TextureRegion tileMidMid;
	private final TextureRegion tileMidRight;
	private final TextureRegion tileBottomLeft;
	private final TextureRegion tileBottomMidLeft;
	private final TextureRegion tileBottomMid;
	private final TextureRegion tileBottomRight;
	private final int size;
	private final int quarter;

	public Skin(StreamSource streamSource, FileType fileType, String fileName, int size) {
		super(streamSource, fileType, fileName);
		this.size = size;
		// Integer division: size 256 gives quarter 64, but size 250 gives 62, which leaves the
		// last two units of each row and column outside every tile.
		this.quarter = size / 4;
		tileSet = new TileSet(size, quarter);
		// Third column of the third row; tileMidRight is the fourth column of the same row.
		tileMidMid = new TextureRegion(quarter * 2, quarter * 2, quarter, quarter, size);
		tileMidRight = new TextureRegion(quarter * 3, quarter * 2, quarter, quarter, size);
		tileBottomLeft = new TextureRegion(0, quarter * 3, quarter, quarter, size);
		tileBottomMidLeft = new TextureRegion(quarter, quarter * 3, quarter, quarter, size);
		tileBottomMid = new TextureRegion(quarter * 2, quarter * 3, quarter, quarter, size);
		tileBottomRight = new TextureRegion(quarter * 3, quarter * 3, quarter, quarter, size);
	}

	public int getSize() {
		return size;
	}

	public static final class TileSet {
		private final TextureRegion topLeft;
		private final TextureRegion topSecond;
		private final TextureRegion topThird;
		private final TextureRegion topRight;
		private final TextureRegion secondLeft;
		private final TextureRegion secondSecond;
		private final TextureRegion secondThird;
		private final TextureRegion secondRight;
		private final TextureRegion bottomLeft;
		private final TextureRegion bottomSecond;

		private final Random random = new Random(System.currentTimeMillis());

		public TileSet(int size, int quarter) {
			// Columns 0 to 3 of the first row, then of the second row, then the first two columns
			// of the third row.
			topLeft = new TextureRegion(0, 0, quarter, quarter, size);
			topSecond = new TextureRegion(quarter, 0, quarter, quarter, size);
			topThird = new TextureRegion(quarter * 2, 0, quarter, quarter, size);
			topRight = new TextureRegion(quarter * 3, 0, quarter, quarter, size);
			secondLeft = new TextureRegion(0, quarter, quarter, quarter, size);
			secondSecond = new TextureRegion(quarter, quarter, quarter, quarter, size);
			secondThird = new TextureRegion(quarter * 2, quarter, quarter, quarter, size);
			secondRight = new TextureRegion(quarter * 3, quarter, quarter, quarter, size);
			bottomLeft = new TextureRegion(0, quarter * 2, quarter, quarter, size);
			bottomSecond = new TextureRegion(quarter, quarter * 2, quarter, quarter, size);
		}
	}
}
