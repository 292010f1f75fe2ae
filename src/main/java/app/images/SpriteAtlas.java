/*
 * Describes named rectangular regions of one bitmap resource as TextureRegion values and forwards
 * its loading arguments unchanged to BitmapRes. Every region is built with five arguments, the
 * last always 2048. Within each group, the first two arguments of neighbouring entries differ by
 * the third or fourth argument. Fifteen private static slots are shared by all instances and are
 * read only to build the three CornerSet fields, five slots each. Every other region is a public
 * final field created per instance, and several of them reuse or subdivide the same area.
 */
package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;
import app.ui.BorderedFrame;

public class SpriteAtlas extends BitmapRes {
    /**
     * Slots 1–5 form one band, each first argument being the previous one plus the previous third:
     * 0+56=56, 56+44=100, 100+112=212, 212+44=256, ending at 256+56=312. Being static, they exist
     * from class initialization, before any instance field reads them.
     */
    private static final TextureRegion glyphSlot1 = new TextureRegion(0, 480, 56, 224, 2048);
    private static final TextureRegion glyphSlot2 = new TextureRegion(56, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot3 = new TextureRegion(100, 480, 112, 224, 2048);
    private static final TextureRegion glyphSlot4 = new TextureRegion(212, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot5 = new TextureRegion(256, 480, 56, 224, 2048);
    /**
     * Slots 6–10 repeat the widths of slots 1–5 from 320, eight past 312, and slots 11–15 repeat
     * them from 640, so matching slots sit 320 apart (56, 376, 696).
     */
    private static final TextureRegion glyphSlot6 = new TextureRegion(320, 480, 56, 224, 2048);
    private static final TextureRegion glyphSlot7 = new TextureRegion(376, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot8 = new TextureRegion(420, 480, 112, 224, 2048);
    private static final TextureRegion glyphSlot9 = new TextureRegion(532, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot10 = new TextureRegion(576, 480, 56, 224, 2048);
    private static final TextureRegion glyphSlot11 = new TextureRegion(640, 480, 56, 224, 2048);
    private static final TextureRegion glyphSlot12 = new TextureRegion(696, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot13 = new TextureRegion(740, 480, 112, 224, 2048);
    private static final TextureRegion glyphSlot14 = new TextureRegion(852, 480, 44, 224, 2048);
    private static final TextureRegion glyphSlot15 = new TextureRegion(896, 480, 56, 224, 2048);
    /**
     * Banners, mid panels and narrow strips form columns at 0, 600=0+600 and 1000=600+400, with
     * rows 0, 120, 240, 360 matching the fourth argument 120; the last row ends at 480, where the
     * glyph slots begin.
     */
    public final TextureRegion wideBanner1 = new TextureRegion(0, 0, 600, 120, 2048);
    public final TextureRegion wideBanner2 = new TextureRegion(0, 120, 600, 120, 2048);
    public final TextureRegion wideBanner3 = new TextureRegion(0, 240, 600, 120, 2048);
    public final TextureRegion wideBanner4 = new TextureRegion(0, 360, 600, 120, 2048);
    public final TextureRegion midPanel1 = new TextureRegion(600, 0, 400, 120, 2048);
    public final TextureRegion midPanel2 = new TextureRegion(600, 120, 400, 120, 2048);
    public final TextureRegion midPanel3 = new TextureRegion(600, 240, 400, 120, 2048);
    public final TextureRegion midPanel4 = new TextureRegion(600, 360, 400, 120, 2048);
    public final TextureRegion narrowStrip1 = new TextureRegion(1000, 0, 300, 120, 2048);
    public final TextureRegion narrowStrip2 = new TextureRegion(1000, 120, 300, 120, 2048);
    public final TextureRegion narrowStrip3 = new TextureRegion(1000, 240, 300, 120, 2048);
    public final TextureRegion narrowStrip4 = new TextureRegion(1000, 360, 300, 120, 2048);
    /**
     * Tiles 1–21 use columns 1300, 1444 and 1588, each 144 apart, with rows at multiples of 144 up
     * to 864; declaration order does not follow the grid, e.g. tile7 goes back to column 1300 at
     * row 432.
     */
    public final TextureRegion tile1 = new TextureRegion(1300, 0, 144, 144, 2048);
    public final TextureRegion tile2 = new TextureRegion(1300, 144, 144, 144, 2048);
    public final TextureRegion tile3 = new TextureRegion(1300, 288, 144, 144, 2048);
    public final TextureRegion tile4 = new TextureRegion(1444, 0, 144, 144, 2048);
    public final TextureRegion tile5 = new TextureRegion(1444, 144, 144, 144, 2048);
    public final TextureRegion tile6 = new TextureRegion(1444, 288, 144, 144, 2048);
    public final TextureRegion tile7 = new TextureRegion(1300, 432, 144, 144, 2048);
    public final TextureRegion tile8 = new TextureRegion(1444, 432, 144, 144, 2048);
    public final TextureRegion tile9 = new TextureRegion(1300, 576, 144, 144, 2048);
    public final TextureRegion tile10 = new TextureRegion(1444, 576, 144, 144, 2048);
    public final TextureRegion tile11 = new TextureRegion(1300, 720, 144, 144, 2048);
    public final TextureRegion tile12 = new TextureRegion(1444, 720, 144, 144, 2048);
    public final TextureRegion tile13 = new TextureRegion(1300, 864, 144, 144, 2048);
    public final TextureRegion tile14 = new TextureRegion(1588, 0, 144, 144, 2048);
    public final TextureRegion tile15 = new TextureRegion(1588, 144, 144, 144, 2048);
    public final TextureRegion tile16 = new TextureRegion(1588, 288, 144, 144, 2048);
    public final TextureRegion tile17 = new TextureRegion(1588, 432, 144, 144, 2048);
    public final TextureRegion tile18 = new TextureRegion(1588, 576, 144, 144, 2048);
    public final TextureRegion tile19 = new TextureRegion(1588, 720, 144, 144, 2048);
    public final TextureRegion tile20 = new TextureRegion(1588, 864, 144, 144, 2048);
    public final TextureRegion tile21 = new TextureRegion(1444, 864, 144, 144, 2048);
    public final TextureRegion tile22 = new TextureRegion(1248, 1008, 144, 144, 2048);
    public final TextureRegion tile23 = new TextureRegion(1392, 1008, 144, 144, 2048);
    /**
     * tile24 starts at the same 1392,1008 as tile23 but passes -144 as third argument; tile25
     * starts at 1536=1392+144, also with -144.
     */
    public final TextureRegion tile24 = new TextureRegion(1392, 1008, -144, 144, 2048);
    public final TextureRegion tile25 = new TextureRegion(1536, 1008, -144, 144, 2048);
    public final TextureRegion tile26 = new TextureRegion(1012, 500, 144, 144, 2048);
    public final TextureRegion tile27 = new TextureRegion(1156, 500, 144, 144, 2048);
    public final TextureRegion tile28 = new TextureRegion(0, 1810, 144, 144, 2048);
    public final TextureRegion tile29 = new TextureRegion(144, 1810, 144, 144, 2048);
    public final TextureRegion tile30 = new TextureRegion(288, 1810, 144, 144, 2048);
    public final TextureRegion panel5 = new TextureRegion(780, 935, 206, 148, 2048);
    public final TextureRegion panel6 = new TextureRegion(780, 1083, 206, 148, 2048);
    /**
     * The squares lie on a 256 grid with columns 1280, 1536, 1792; squares 1 and 2 sit on row
     * 1024, the rest on rows 1280–1792, and both the last column and last row end at
     * 1792+256=2048.
     */
    public final TextureRegion square1 = new TextureRegion(1536, 1024, 256, 256, 2048);
    public final TextureRegion square2 = new TextureRegion(1792, 1024, 256, 256, 2048);
    public final TextureRegion square3 = new TextureRegion(1280, 1280, 256, 256, 2048);
    public final TextureRegion square4 = new TextureRegion(1536, 1280, 256, 256, 2048);
    public final TextureRegion square5 = new TextureRegion(1792, 1280, 256, 256, 2048);
    public final TextureRegion square6 = new TextureRegion(1792, 1536, 256, 256, 2048);
    public final TextureRegion square7 = new TextureRegion(1280, 1536, 256, 256, 2048);
    public final TextureRegion square8 = new TextureRegion(1536, 1536, 256, 256, 2048);
    public final TextureRegion square9 = new TextureRegion(1280, 1792, 256, 256, 2048);
    public final TextureRegion square10 = new TextureRegion(1536, 1792, 256, 256, 2048);
    public final TextureRegion square11 = new TextureRegion(1792, 1792, 256, 256, 2048);
    /**
     * Buttons and icons share row 1810: button2 starts at 446+220=666, icon1 at 666+220=886, and
     * icons 4 and 5 sit under icons 3 and 2 at 1810+118=1928.
     */
    public final TextureRegion button1 = new TextureRegion(446, 1810, 220, 220, 2048);
    public final TextureRegion button2 = new TextureRegion(666, 1810, 220, 220, 2048);
    public final TextureRegion icon1 = new TextureRegion(886, 1810, 118, 118, 2048);
    public final TextureRegion icon2 = new TextureRegion(1004, 1810, 118, 118, 2048);
    public final TextureRegion icon3 = new TextureRegion(1122, 1810, 118, 118, 2048);
    public final TextureRegion icon4 = new TextureRegion(1122, 1928, 118, 118, 2048);
    public final TextureRegion icon5 = new TextureRegion(1004, 1928, 118, 118, 2048);
    public final TextureRegion slim1 = new TextureRegion(960, 490, 40, 112, 2048);
    public final TextureRegion slim2 = new TextureRegion(960, 602, 40, 112, 2048);
    public final TextureRegion tall1 = new TextureRegion(1240, 644, 54, 140, 2048);
    public final TextureRegion tall2 = new TextureRegion(1240, 784, 54, 140, 2048);
    /**
     * Blocks form a 3-by-2 grid of 256 steps from 0,720; wide1 starts right below at 976+256=1232
     * and reaches 1602, just above row 1610.
     */
    public final TextureRegion block1 = new TextureRegion(0, 720, 256, 256, 2048);
    public final TextureRegion block2 = new TextureRegion(256, 720, 256, 256, 2048);
    public final TextureRegion block3 = new TextureRegion(512, 720, 256, 256, 2048);
    public final TextureRegion block4 = new TextureRegion(0, 976, 256, 256, 2048);
    public final TextureRegion block5 = new TextureRegion(256, 976, 256, 256, 2048);
    public final TextureRegion block6 = new TextureRegion(512, 976, 256, 256, 2048);
    public final TextureRegion wide1 = new TextureRegion(0, 1232, 1276, 370, 2048);
    public final TextureRegion small1 = new TextureRegion(1200, 1610, 76, 110, 2048);
    /**
     * These tiles step 200 while the third argument is 192, leaving 8 between neighbours; tile36
     * ends at 1192, before small1 at 1200.
     */
    public final TextureRegion tile31 = new TextureRegion(0, 1610, 192, 192, 2048);
    public final TextureRegion tile32 = new TextureRegion(200, 1610, 192, 192, 2048);
    public final TextureRegion tile33 = new TextureRegion(400, 1610, 192, 192, 2048);
    public final TextureRegion tile34 = new TextureRegion(600, 1610, 192, 192, 2048);
    public final TextureRegion tile35 = new TextureRegion(800, 1610, 192, 192, 2048);
    public final TextureRegion tile36 = new TextureRegion(1000, 1610, 192, 192, 2048);
    /**
     * digit1–3 split a 128-high band at 1152 into widths 32, 64, 32 (1309=1277+32, 1373=1309+64).
     * Groups A, B, C keep those columns but cut rows 1152–1184, 1184–1248, 1248–1280, heights
     * 32+64+32=128, so each lies inside its digit1–3 area.
     */
    public final TextureRegion digit1 = new TextureRegion(1277, 1152, 32, 128, 2048);
    public final TextureRegion digit2 = new TextureRegion(1309, 1152, 64, 128, 2048);
    public final TextureRegion digit3 = new TextureRegion(1373, 1152, 32, 128, 2048);
    public final TextureRegion digitA1 = new TextureRegion(1277, 1152, 32, 32, 2048);
    public final TextureRegion digitA2 = new TextureRegion(1309, 1152, 64, 32, 2048);
    public final TextureRegion digitA3 = new TextureRegion(1373, 1152, 32, 32, 2048);
    public final TextureRegion digitB1 = new TextureRegion(1277, 1184, 32, 64, 2048);
    public final TextureRegion digitB2 = new TextureRegion(1309, 1184, 64, 64, 2048);
    public final TextureRegion digitB3 = new TextureRegion(1373, 1184, 32, 64, 2048);
    public final TextureRegion digitC1 = new TextureRegion(1277, 1248, 32, 32, 2048);
    public final TextureRegion digitC2 = new TextureRegion(1309, 1248, 64, 32, 2048);
    public final TextureRegion digitC3 = new TextureRegion(1373, 1248, 32, 32, 2048);
    /**
     * Groups D–G repeat that layout from 1405, which is 1373+32 where digit3 ends.
     */
    public final TextureRegion digitD1 = new TextureRegion(1405, 1152, 32, 128, 2048);
    public final TextureRegion digitD2 = new TextureRegion(1437, 1152, 64, 128, 2048);
    public final TextureRegion digitD3 = new TextureRegion(1501, 1152, 32, 128, 2048);
    public final TextureRegion digitE1 = new TextureRegion(1405, 1152, 32, 32, 2048);
    public final TextureRegion digitE2 = new TextureRegion(1437, 1152, 64, 32, 2048);
    public final TextureRegion digitE3 = new TextureRegion(1501, 1152, 32, 32, 2048);
    public final TextureRegion digitF1 = new TextureRegion(1405, 1184, 32, 64, 2048);
    public final TextureRegion digitF2 = new TextureRegion(1437, 1184, 64, 64, 2048);
    public final TextureRegion digitF3 = new TextureRegion(1501, 1184, 32, 64, 2048);
    public final TextureRegion digitG1 = new TextureRegion(1405, 1248, 32, 32, 2048);
    public final TextureRegion digitG2 = new TextureRegion(1437, 1248, 64, 32, 2048);
    public final TextureRegion digitG3 = new TextureRegion(1501, 1248, 32, 32, 2048);
    /**
     * Panel sides overlap the glyph band: panelSide1 spans 0–88 across slots 1 and 2, from 528
     * down to the band's end at 704; sides 4–6 shift offsets 0, 56, 224 by 640.
     */
    public final TextureRegion panelSide1 = new TextureRegion(0, 528, 88, 176, 2048);
    public final TextureRegion panelSide2 = new TextureRegion(56, 528, 44, 176, 2048);
    public final TextureRegion panelSide3 = new TextureRegion(224, 528, 88, 176, 2048);
    public final TextureRegion panelSide4 = new TextureRegion(640, 528, 88, 176, 2048);
    public final TextureRegion panelSide5 = new TextureRegion(696, 528, 44, 176, 2048);
    public final TextureRegion panelSide6 = new TextureRegion(864, 528, 88, 176, 2048);
    /**
     * Thin bars and small squares cut the first three panel-side columns into rows 528–572,
     * 572–660, 660–704, heights 44+88+44=176.
     */
    public final TextureRegion thinBar1 = new TextureRegion(0, 528, 88, 44, 2048);
    public final TextureRegion thinBar2 = new TextureRegion(56, 528, 44, 44, 2048);
    public final TextureRegion thinBar3 = new TextureRegion(224, 528, 88, 44, 2048);
    public final TextureRegion squareSmall1 = new TextureRegion(0, 572, 88, 88, 2048);
    public final TextureRegion squareSmall2 = new TextureRegion(56, 572, 44, 88, 2048);
    public final TextureRegion squareSmall3 = new TextureRegion(224, 572, 88, 88, 2048);
    public final TextureRegion thinBar4 = new TextureRegion(0, 660, 88, 44, 2048);
    public final TextureRegion thinBar5 = new TextureRegion(56, 660, 44, 44, 2048);
    public final TextureRegion thinBar6 = new TextureRegion(224, 660, 88, 44, 2048);
    /**
     * Each set takes five consecutive slots: A covers 0–312, B 320–632, C 640–952, and every
     * instance's sets hold the same static regions.
     */
    public final BorderedFrame.CornerSet menuSetA = new BorderedFrame.CornerSet(SpriteAtlas.glyphSlot1, SpriteAtlas.glyphSlot2, SpriteAtlas.glyphSlot3, SpriteAtlas.glyphSlot4, SpriteAtlas.glyphSlot5);
    public final BorderedFrame.CornerSet menuSetB = new BorderedFrame.CornerSet(SpriteAtlas.glyphSlot6, SpriteAtlas.glyphSlot7, SpriteAtlas.glyphSlot8, SpriteAtlas.glyphSlot9, SpriteAtlas.glyphSlot10);
    public final BorderedFrame.CornerSet menuSetC = new BorderedFrame.CornerSet(SpriteAtlas.glyphSlot11, SpriteAtlas.glyphSlot12, SpriteAtlas.glyphSlot13, SpriteAtlas.glyphSlot14, SpriteAtlas.glyphSlot15);

    /**
     * Region fields are assigned only after this super call returns, so code run inside the
     * BitmapRes constructor sees them as null.
     */
    public SpriteAtlas(BitmapRes.StreamSource source, BitmapRes.FileType fileType, String name) { super(source, fileType, name); }
}
