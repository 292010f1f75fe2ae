/*
 * Declares the game's image assets as static final fields. Each asset is built from a
 * StreamSource, FileType.NORMAL and a relative path. Every path except one joins a directory
 * prefix ending in File.separator with a file name, so the nesting under img is written once per
 * directory. Java runs these initializers top to bottom when the class is first initialized, which
 * is why each loader and directory string sits above its first use. All 555 asset fields but
 * ciLogo read through primaryLoader; ciLogo alone uses fallbackLoader with a bare file name.
 */
package app.images;

import app.gltext.AssetStreamSource;
import app.gltext.BitmapRes;
import app.gltext.BitmapRes.FileType;
import app.gltext.BitmapRes.StreamSource;
import app.gltext.DrawableStreamSource;
import java.io.File;

/**
 * Declared abstract, so it cannot be created with new, and every member is static. Touching any
 * static member runs class initialization once, and that single pass runs all 555 asset
 * constructors plus the two loader constructors. The JVM holds its class-init lock during that
 * pass, so concurrent first users see the fields only after they are fully built. If any
 * constructor throws, the first access fails with ExceptionInInitializerError, and every later
 * access fails with NoClassDefFoundError.
 */
public abstract class GameImages {
    /**
     * The source for 554 of the 555 asset fields; only ciLogo uses another. StreamSource and
     * FileType are nested types of BitmapRes, imported directly so the short names work here. This
     * field must stay above every initializer that names it: a simple-name forward reference in a
     * static initializer is a compile error. Reaching it as GameImages.primaryLoader before this
     * point runs would yield null.
     */
    public static final StreamSource primaryLoader = new AssetStreamSource();
    /**
     * Private, and named by exactly one initializer in this class, ciLogo's. It is still built
     * during class initialization, right after primaryLoader and before any asset, because static
     * initializers run in text order.
     */
    private static final StreamSource fallbackLoader = new DrawableStreamSource();
    
    /**
     * The root prefix for every path except ciLogo's. File.separator is read at run time, so this
     * is not a compile-time constant: it becomes "img/" where the separator is a slash and "img\"
     * on Windows. Because it is not a constant, other classes that read it do not inline it, and
     * the read itself initializes GameImages and builds every asset. The two subdirectory prefixes
     * further down are concatenated from it, so changing the root here moves all three groups at
     * once.
     */
    public static final String imageDirectory = "img" + File.separator;
    /**
     * Eleven root-level assets follow, all .png, all through primaryLoader with FileType.NORMAL.
     * Ten of them use a type other than BitmapRes. None of those ten types is imported, so each
     * resolves to a type in this app.images package, and what each does with its three arguments
     * is defined there. Worked path: "img/" + "dialog.png" gives "img/dialog.png". This is the
     * first asset constructed.
     */
    public static final SpriteAtlas dialogImage = new SpriteAtlas(primaryLoader, FileType.NORMAL, imageDirectory + "dialog.png");
    /**
     * The one root asset held as a plain BitmapRes, imported from app.gltext like the loaders. Its
     * declared type limits callers to BitmapRes members. Changing it to a wrapper type would
     * change the field type every caller compiles against.
     */
    public static final BitmapRes effectImage = new BitmapRes(primaryLoader, FileType.NORMAL, imageDirectory + "effect.png");
    /**
     * Built third, after dialogImage and effectImage, because static fields are assigned in text
     * order. Any constructor in this group that reads or changes state shared with an earlier one
     * sees that order. On a slash platform the path is img/game.png.
     */
    public static final SpriteSheet gameImage = new SpriteSheet(primaryLoader, FileType.NORMAL, imageDirectory + "game.png");
    /**
     * CardLayout here is the type from this package, not the java.awt class of the same simple
     * name, because nothing from java.awt is imported. A single-type import of java.awt.CardLayout
     * would shadow the package type, and this three-argument constructor call would then have to
     * match that class instead.
     */
    public static final CardLayout informationImage = new CardLayout(primaryLoader, FileType.NORMAL, imageDirectory + "information.png");
    /**
     * Resolves to img/map.png. The field is final, so no code can reassign the reference fixed
     * here. Only the state inside the MapImage object can change, and that class governs it.
     */
    public static final MapImage mapImage = new MapImage(primaryLoader, FileType.NORMAL, imageDirectory + "map.png");
    /**
     * On Windows the same concatenation yields img\particles.png, because File.separator is a
     * backslash there. The loader receives the running platform's separator, never a fixed
     * character.
     */
    public static final ParticlesImage particlesImage = new ParticlesImage(primaryLoader, FileType.NORMAL, imageDirectory + "particles.png");
    /**
     * Paths are relative strings. The base they are resolved against is chosen inside
     * primaryLoader, so this class fixes only the part of each path below that base.
     */
    public static final RouletteImage rouletteImage = new RouletteImage(primaryLoader, FileType.NORMAL, imageDirectory + "roulette.png");
    /**
     * Stored at the root as img/world_tmb.png, not under worldDirectory. worldDirectory is
     * declared further down and could not be named here anyway, since a static field cannot be
     * referenced by simple name before its declaration. Unlike its neighbours, the field name ends
     * in Thumbnail rather than Image, and callers must use it as spelled.
     */
    public static final WorldThumbnailImage worldThumbnail = new WorldThumbnailImage(primaryLoader, FileType.NORMAL, imageDirectory + "world_tmb.png");
    /**
     * The first of three board_ files. Each gets a different type (Board here, Background and
     * BoardZigzagImage next), though all three take the same kind of arguments.
     */
    public static final Board boardBaseImage = new Board(primaryLoader, FileType.NORMAL, imageDirectory + "board_base.png");
    /**
     * The only Background in this class. The files under backgroundDirectory further down are held
     * as plain BitmapRes, so this type name and that directory name do not line up.
     */
    public static final Background boardFrameImage = new Background(primaryLoader, FileType.NORMAL, imageDirectory + "board_frame.png");
    /**
     * The last root asset and the eleventh constructed. Every path in this group ends in .png,
     * while the later groups are mostly .jpg; both formats go through the same constructor
     * signature.
     */
    public static final BoardZigzagImage boardZigzagImage = new BoardZigzagImage(primaryLoader, FileType.NORMAL, imageDirectory + "board_zigzag.png");
    
    /**
     * The private prefix for the background group: "img/background/" on a slash platform. It must
     * be declared before the first initializer that concatenates it, two entries down. Being
     * private, other classes can only rebuild it from the public imageDirectory.
     */
    private static final String backgroundDirectory = imageDirectory + "background" + File.separator;
    /**
     * The lone asset read through fallbackLoader, and the only path with no directory prefix.
     * "cilogo.png" is passed as is, so File.separator plays no part, and where the file is looked
     * up depends wholly on that loader. It sits among the background entries but does not use
     * backgroundDirectory.
     */
    public static final BitmapRes ciLogo = new BitmapRes(fallbackLoader, FileType.NORMAL, "cilogo.png");
    /**
     * The opening background as .png: img/background/bgopen.png on a slash platform. Its sibling
     * on the next entry uses .jpg, so the two variants are stored in different formats.
     */
    public static final BitmapRes bgOpenImage = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bgopen.png");
    /**
     * The same stem plus _arabic, but in .jpg. Both go through BitmapRes with FileType.NORMAL, so
     * one asset type carries both formats. Nothing here chooses between the two; each is a
     * separate field, and callers pick one.
     */
    public static final BitmapRes bgOpenArabicImage = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bgopen_arabic.jpg");
    /**
     * Fifteen numbered backgrounds, bg0001 to bg0015, with the four-digit padding repeated in both
     * the field name and the file name. Worked path: backgroundImage0007 gives "img/background/" +
     * "bg0007.jpg" = "img/background/bg0007.jpg". They are separate fields, not an array, so
     * picking one by number means naming the field or using reflection.
     */
    public static final BitmapRes backgroundImage0001 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0001.jpg");
    public static final BitmapRes backgroundImage0002 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0002.jpg");
    public static final BitmapRes backgroundImage0003 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0003.jpg");
    public static final BitmapRes backgroundImage0004 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0004.jpg");
    /**
     * The fifth numbered background. The field suffix and the file number match one for one, but
     * nothing in code ties them together. A mismatched pair would compile and silently point the
     * field at the other file.
     */
    public static final BitmapRes backgroundImage0005 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0005.jpg");
    public static final BitmapRes backgroundImage0006 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0006.jpg");
    public static final BitmapRes backgroundImage0007 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0007.jpg");
    public static final BitmapRes backgroundImage0008 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0008.jpg");
    /**
     * The ninth. The next entry moves from 0009 to 0010, and because both names are literal
     * strings, no formatting step exists that could drop the padding.
     */
    public static final BitmapRes backgroundImage0009 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0009.jpg");
    /**
     * The tenth. Removing any of these fields breaks callers that name it: source that is
     * recompiled fails to compile, and classes compiled earlier hit NoSuchFieldError when they
     * link against the field.
     */
    public static final BitmapRes backgroundImage0010 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0010.jpg");
    public static final BitmapRes backgroundImage0011 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0011.jpg");
    public static final BitmapRes backgroundImage0012 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0012.jpg");
    public static final BitmapRes backgroundImage0013 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0013.jpg");
    public static final BitmapRes backgroundImage0014 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0014.jpg");
    /**
     * The last numbered background: the fifteenth of its group and the 29th asset constructed
     * overall (11 root entries, 3 leading background entries, then 15 numbered ones).
     */
    public static final BitmapRes backgroundImage0015 = new BitmapRes(primaryLoader, FileType.NORMAL, backgroundDirectory + "bg0015.jpg");
    
    /**
     * The private prefix for all 526 world fields: "img/world/" on a slash platform, built as
     * "img/" + "world" + "/". It hangs directly off imageDirectory, not off backgroundDirectory.
     * It must stay above the first world initializer for the same forward-reference reason as the
     * loaders.
     */
    private static final String worldDirectory = imageDirectory + "world" + File.separator;
    /**
     * The world001 family: 64 fields named worldImage001_AA_BB, with AA and BB each running from
     * 01 to 08 and BB changing fastest. Each field name is "worldImage" plus the file stem after
     * "world", so worldImage001_03_05 pairs with img/world/world001_03_05.jpg. This first entry is
     * the 30th asset constructed.
     */
    public static final BitmapRes worldImage001_01_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_01.jpg");
    public static final BitmapRes worldImage001_01_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_02.jpg");
    public static final BitmapRes worldImage001_01_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_03.jpg");
    public static final BitmapRes worldImage001_01_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_04.jpg");
    public static final BitmapRes worldImage001_01_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_05.jpg");
    public static final BitmapRes worldImage001_01_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_06.jpg");
    public static final BitmapRes worldImage001_01_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_07.jpg");
    public static final BitmapRes worldImage001_01_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_01_08.jpg");
    /**
     * The second group of world001. An entry's position in this 8-by-8 family is (AA−1)×8 + BB;
     * here that is 1×8 + 1 = 9, and the formula holds for every entry of the family.
     */
    public static final BitmapRes worldImage001_02_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_01.jpg");
    public static final BitmapRes worldImage001_02_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_02.jpg");
    public static final BitmapRes worldImage001_02_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_03.jpg");
    public static final BitmapRes worldImage001_02_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_04.jpg");
    public static final BitmapRes worldImage001_02_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_05.jpg");
    public static final BitmapRes worldImage001_02_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_06.jpg");
    public static final BitmapRes worldImage001_02_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_07.jpg");
    public static final BitmapRes worldImage001_02_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_02_08.jpg");
    /**
     * The third group, at position (3−1)×8 + 1 = 17. Each initializer is its own new expression,
     * so every field gets a distinct object. Nothing here caches or shares instances between
     * fields, even if two paths were identical.
     */
    public static final BitmapRes worldImage001_03_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_01.jpg");
    public static final BitmapRes worldImage001_03_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_02.jpg");
    public static final BitmapRes worldImage001_03_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_03.jpg");
    public static final BitmapRes worldImage001_03_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_04.jpg");
    public static final BitmapRes worldImage001_03_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_05.jpg");
    public static final BitmapRes worldImage001_03_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_06.jpg");
    public static final BitmapRes worldImage001_03_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_07.jpg");
    public static final BitmapRes worldImage001_03_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_03_08.jpg");
    /**
     * The fourth group, the family's 25th entry. On Windows its path is
     * img\world\world001_04_01.jpg: the two separators come from imageDirectory and
     * worldDirectory, and none is written inside the file name itself.
     */
    public static final BitmapRes worldImage001_04_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_01.jpg");
    public static final BitmapRes worldImage001_04_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_02.jpg");
    public static final BitmapRes worldImage001_04_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_03.jpg");
    public static final BitmapRes worldImage001_04_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_04.jpg");
    public static final BitmapRes worldImage001_04_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_05.jpg");
    public static final BitmapRes worldImage001_04_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_06.jpg");
    public static final BitmapRes worldImage001_04_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_07.jpg");
    public static final BitmapRes worldImage001_04_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_04_08.jpg");
    /**
     * The fifth group, at entry 33. The field name and the file name are typed independently, and
     * a typo in either still compiles, so the _05_ in both is kept matched by hand.
     */
    public static final BitmapRes worldImage001_05_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_01.jpg");
    public static final BitmapRes worldImage001_05_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_02.jpg");
    public static final BitmapRes worldImage001_05_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_03.jpg");
    public static final BitmapRes worldImage001_05_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_04.jpg");
    public static final BitmapRes worldImage001_05_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_05.jpg");
    public static final BitmapRes worldImage001_05_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_06.jpg");
    public static final BitmapRes worldImage001_05_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_07.jpg");
    public static final BitmapRes worldImage001_05_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_05_08.jpg");
    /**
     * The sixth group: entry 41 of world001 and the 70th asset overall (29 before the family plus
     * 41). Each world path is concatenated at run time during class initialization, because
     * worldDirectory is not a compile-time constant.
     */
    public static final BitmapRes worldImage001_06_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_01.jpg");
    public static final BitmapRes worldImage001_06_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_02.jpg");
    public static final BitmapRes worldImage001_06_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_03.jpg");
    public static final BitmapRes worldImage001_06_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_04.jpg");
    public static final BitmapRes worldImage001_06_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_05.jpg");
    public static final BitmapRes worldImage001_06_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_06.jpg");
    public static final BitmapRes worldImage001_06_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_07.jpg");
    public static final BitmapRes worldImage001_06_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_06_08.jpg");
    /**
     * The seventh group, at entry 49. These are fields, not elements of a collection, so
     * reflection over GameImages' declared fields is the only way to enumerate them in code.
     * Class.getDeclaredFields does not promise to return them in this text order.
     */
    public static final BitmapRes worldImage001_07_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_01.jpg");
    public static final BitmapRes worldImage001_07_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_02.jpg");
    public static final BitmapRes worldImage001_07_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_03.jpg");
    public static final BitmapRes worldImage001_07_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_04.jpg");
    public static final BitmapRes worldImage001_07_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_05.jpg");
    public static final BitmapRes worldImage001_07_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_06.jpg");
    public static final BitmapRes worldImage001_07_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_07.jpg");
    public static final BitmapRes worldImage001_07_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_07_08.jpg");
    /**
     * The eighth and last group of world001, covering entries 57 to 64. Its constructors run after
     * every earlier field in this class is already assigned.
     */
    public static final BitmapRes worldImage001_08_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_01.jpg");
    public static final BitmapRes worldImage001_08_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_02.jpg");
    public static final BitmapRes worldImage001_08_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_03.jpg");
    public static final BitmapRes worldImage001_08_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_04.jpg");
    public static final BitmapRes worldImage001_08_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_05.jpg");
    public static final BitmapRes worldImage001_08_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_06.jpg");
    public static final BitmapRes worldImage001_08_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_07.jpg");
    /**
     * Closes world001 at entry 64 = 8×8 and asset 93. In the next two families the first index
     * runs to 11 and the second to 21, so bounds taken from world001 do not cover them.
     */
    public static final BitmapRes worldImage001_08_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world001_08_08.jpg");
    /**
     * world002: 231 fields in 11 groups (01–11) of 21 entries (01–21). An entry's position in the
     * family is (AA−1)×21 + BB, so worldImage002_07_15 is the 6×21 + 15 = 141st. This first entry
     * is the 94th asset constructed (29 + 64 + 1).
     */
    public static final BitmapRes worldImage002_01_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_01.jpg");
    public static final BitmapRes worldImage002_01_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_02.jpg");
    public static final BitmapRes worldImage002_01_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_03.jpg");
    public static final BitmapRes worldImage002_01_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_04.jpg");
    public static final BitmapRes worldImage002_01_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_05.jpg");
    public static final BitmapRes worldImage002_01_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_06.jpg");
    public static final BitmapRes worldImage002_01_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_07.jpg");
    public static final BitmapRes worldImage002_01_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_08.jpg");
    /**
     * The ninth entry in its group. The next entry is _10, the first with a nonzero tens digit.
     * File names keep the fixed shape world002_NN_NN.jpg throughout.
     */
    public static final BitmapRes worldImage002_01_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_09.jpg");
    /**
     * The tenth. In every field name the three numbers sit at fixed offsets after "worldImage":
     * for this field, characters 10 to 12 give "002", 14 to 15 give "01" and 17 to 18 give "10".
     * Any reflective parsing can rely on that layout as written here.
     */
    public static final BitmapRes worldImage002_01_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_10.jpg");
    public static final BitmapRes worldImage002_01_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_11.jpg");
    public static final BitmapRes worldImage002_01_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_12.jpg");
    public static final BitmapRes worldImage002_01_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_13.jpg");
    public static final BitmapRes worldImage002_01_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_14.jpg");
    public static final BitmapRes worldImage002_01_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_15.jpg");
    public static final BitmapRes worldImage002_01_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_16.jpg");
    public static final BitmapRes worldImage002_01_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_17.jpg");
    public static final BitmapRes worldImage002_01_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_18.jpg");
    public static final BitmapRes worldImage002_01_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_19.jpg");
    public static final BitmapRes worldImage002_01_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_20.jpg");
    /**
     * The last entry of group 01, at position 21. The next field starts group 02 at position 22.
     */
    public static final BitmapRes worldImage002_01_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_01_21.jpg");
    /**
     * Group 02, at position (2−1)×21 + 1 = 22, which is asset 115 overall (93 + 22).
     */
    public static final BitmapRes worldImage002_02_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_01.jpg");
    public static final BitmapRes worldImage002_02_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_02.jpg");
    public static final BitmapRes worldImage002_02_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_03.jpg");
    public static final BitmapRes worldImage002_02_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_04.jpg");
    public static final BitmapRes worldImage002_02_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_05.jpg");
    public static final BitmapRes worldImage002_02_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_06.jpg");
    public static final BitmapRes worldImage002_02_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_07.jpg");
    public static final BitmapRes worldImage002_02_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_08.jpg");
    public static final BitmapRes worldImage002_02_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_09.jpg");
    public static final BitmapRes worldImage002_02_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_10.jpg");
    public static final BitmapRes worldImage002_02_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_11.jpg");
    public static final BitmapRes worldImage002_02_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_12.jpg");
    public static final BitmapRes worldImage002_02_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_13.jpg");
    public static final BitmapRes worldImage002_02_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_14.jpg");
    public static final BitmapRes worldImage002_02_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_15.jpg");
    public static final BitmapRes worldImage002_02_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_16.jpg");
    public static final BitmapRes worldImage002_02_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_17.jpg");
    public static final BitmapRes worldImage002_02_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_18.jpg");
    public static final BitmapRes worldImage002_02_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_19.jpg");
    public static final BitmapRes worldImage002_02_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_20.jpg");
    public static final BitmapRes worldImage002_02_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_02_21.jpg");
    /**
     * Group 03 begins at position 43 (2×21 + 1), asset 136. Every field in this family goes
     * through primaryLoader, as the earlier groups do.
     */
    public static final BitmapRes worldImage002_03_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_01.jpg");
    public static final BitmapRes worldImage002_03_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_02.jpg");
    public static final BitmapRes worldImage002_03_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_03.jpg");
    public static final BitmapRes worldImage002_03_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_04.jpg");
    public static final BitmapRes worldImage002_03_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_05.jpg");
    public static final BitmapRes worldImage002_03_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_06.jpg");
    public static final BitmapRes worldImage002_03_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_07.jpg");
    public static final BitmapRes worldImage002_03_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_08.jpg");
    public static final BitmapRes worldImage002_03_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_09.jpg");
    public static final BitmapRes worldImage002_03_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_10.jpg");
    public static final BitmapRes worldImage002_03_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_11.jpg");
    public static final BitmapRes worldImage002_03_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_12.jpg");
    public static final BitmapRes worldImage002_03_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_13.jpg");
    public static final BitmapRes worldImage002_03_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_14.jpg");
    public static final BitmapRes worldImage002_03_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_15.jpg");
    public static final BitmapRes worldImage002_03_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_16.jpg");
    public static final BitmapRes worldImage002_03_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_17.jpg");
    public static final BitmapRes worldImage002_03_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_18.jpg");
    public static final BitmapRes worldImage002_03_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_19.jpg");
    public static final BitmapRes worldImage002_03_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_20.jpg");
    public static final BitmapRes worldImage002_03_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_03_21.jpg");
    /**
     * Group 04 begins at position 64 (3×21 + 1), asset 157. Each public static final field here is
     * read through GameImages at run time rather than copied into callers, because none of them is
     * a constant expression.
     */
    public static final BitmapRes worldImage002_04_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_01.jpg");
    public static final BitmapRes worldImage002_04_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_02.jpg");
    public static final BitmapRes worldImage002_04_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_03.jpg");
    public static final BitmapRes worldImage002_04_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_04.jpg");
    public static final BitmapRes worldImage002_04_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_05.jpg");
    public static final BitmapRes worldImage002_04_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_06.jpg");
    public static final BitmapRes worldImage002_04_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_07.jpg");
    public static final BitmapRes worldImage002_04_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_08.jpg");
    public static final BitmapRes worldImage002_04_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_09.jpg");
    public static final BitmapRes worldImage002_04_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_10.jpg");
    public static final BitmapRes worldImage002_04_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_11.jpg");
    public static final BitmapRes worldImage002_04_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_12.jpg");
    public static final BitmapRes worldImage002_04_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_13.jpg");
    public static final BitmapRes worldImage002_04_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_14.jpg");
    public static final BitmapRes worldImage002_04_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_15.jpg");
    public static final BitmapRes worldImage002_04_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_16.jpg");
    public static final BitmapRes worldImage002_04_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_17.jpg");
    public static final BitmapRes worldImage002_04_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_18.jpg");
    public static final BitmapRes worldImage002_04_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_19.jpg");
    public static final BitmapRes worldImage002_04_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_20.jpg");
    public static final BitmapRes worldImage002_04_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_04_21.jpg");
    /**
     * Group 05 begins at position 85 (4×21 + 1). It is the 178th asset constructed overall (93 +
     * 85).
     */
    public static final BitmapRes worldImage002_05_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_01.jpg");
    public static final BitmapRes worldImage002_05_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_02.jpg");
    public static final BitmapRes worldImage002_05_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_03.jpg");
    public static final BitmapRes worldImage002_05_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_04.jpg");
    public static final BitmapRes worldImage002_05_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_05.jpg");
    public static final BitmapRes worldImage002_05_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_06.jpg");
    public static final BitmapRes worldImage002_05_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_07.jpg");
    public static final BitmapRes worldImage002_05_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_08.jpg");
    public static final BitmapRes worldImage002_05_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_09.jpg");
    public static final BitmapRes worldImage002_05_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_10.jpg");
    public static final BitmapRes worldImage002_05_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_11.jpg");
    public static final BitmapRes worldImage002_05_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_12.jpg");
    public static final BitmapRes worldImage002_05_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_13.jpg");
    public static final BitmapRes worldImage002_05_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_14.jpg");
    public static final BitmapRes worldImage002_05_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_15.jpg");
    public static final BitmapRes worldImage002_05_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_16.jpg");
    public static final BitmapRes worldImage002_05_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_17.jpg");
    public static final BitmapRes worldImage002_05_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_18.jpg");
    public static final BitmapRes worldImage002_05_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_19.jpg");
    public static final BitmapRes worldImage002_05_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_20.jpg");
    public static final BitmapRes worldImage002_05_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_05_21.jpg");
    /**
     * Group 06 begins at position 106, asset 199. Every field up to and including this one is
     * already assigned by the time any later field's constructor runs.
     */
    public static final BitmapRes worldImage002_06_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_01.jpg");
    public static final BitmapRes worldImage002_06_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_02.jpg");
    public static final BitmapRes worldImage002_06_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_03.jpg");
    public static final BitmapRes worldImage002_06_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_04.jpg");
    public static final BitmapRes worldImage002_06_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_05.jpg");
    public static final BitmapRes worldImage002_06_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_06.jpg");
    public static final BitmapRes worldImage002_06_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_07.jpg");
    public static final BitmapRes worldImage002_06_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_08.jpg");
    public static final BitmapRes worldImage002_06_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_09.jpg");
    public static final BitmapRes worldImage002_06_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_10.jpg");
    public static final BitmapRes worldImage002_06_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_11.jpg");
    public static final BitmapRes worldImage002_06_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_12.jpg");
    public static final BitmapRes worldImage002_06_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_13.jpg");
    public static final BitmapRes worldImage002_06_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_14.jpg");
    public static final BitmapRes worldImage002_06_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_15.jpg");
    public static final BitmapRes worldImage002_06_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_16.jpg");
    public static final BitmapRes worldImage002_06_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_17.jpg");
    public static final BitmapRes worldImage002_06_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_18.jpg");
    public static final BitmapRes worldImage002_06_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_19.jpg");
    public static final BitmapRes worldImage002_06_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_20.jpg");
    public static final BitmapRes worldImage002_06_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_06_21.jpg");
    /**
     * Group 07 begins at position 127, asset 220. Its fifteenth entry, _07_15, sits at 127 + 14 =
     * 141, matching (7−1)×21 + 15.
     */
    public static final BitmapRes worldImage002_07_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_01.jpg");
    public static final BitmapRes worldImage002_07_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_02.jpg");
    public static final BitmapRes worldImage002_07_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_03.jpg");
    public static final BitmapRes worldImage002_07_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_04.jpg");
    public static final BitmapRes worldImage002_07_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_05.jpg");
    public static final BitmapRes worldImage002_07_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_06.jpg");
    public static final BitmapRes worldImage002_07_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_07.jpg");
    public static final BitmapRes worldImage002_07_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_08.jpg");
    public static final BitmapRes worldImage002_07_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_09.jpg");
    public static final BitmapRes worldImage002_07_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_10.jpg");
    public static final BitmapRes worldImage002_07_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_11.jpg");
    public static final BitmapRes worldImage002_07_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_12.jpg");
    public static final BitmapRes worldImage002_07_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_13.jpg");
    public static final BitmapRes worldImage002_07_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_14.jpg");
    public static final BitmapRes worldImage002_07_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_15.jpg");
    public static final BitmapRes worldImage002_07_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_16.jpg");
    public static final BitmapRes worldImage002_07_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_17.jpg");
    public static final BitmapRes worldImage002_07_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_18.jpg");
    public static final BitmapRes worldImage002_07_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_19.jpg");
    public static final BitmapRes worldImage002_07_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_20.jpg");
    public static final BitmapRes worldImage002_07_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_07_21.jpg");
    /**
     * Group 08 begins at position 148 (7×21 + 1), asset 241. Inserting a field anywhere in this
     * family shifts the construction order of everything after it but changes no path.
     */
    public static final BitmapRes worldImage002_08_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_01.jpg");
    public static final BitmapRes worldImage002_08_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_02.jpg");
    public static final BitmapRes worldImage002_08_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_03.jpg");
    public static final BitmapRes worldImage002_08_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_04.jpg");
    public static final BitmapRes worldImage002_08_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_05.jpg");
    public static final BitmapRes worldImage002_08_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_06.jpg");
    public static final BitmapRes worldImage002_08_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_07.jpg");
    public static final BitmapRes worldImage002_08_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_08.jpg");
    public static final BitmapRes worldImage002_08_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_09.jpg");
    public static final BitmapRes worldImage002_08_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_10.jpg");
    public static final BitmapRes worldImage002_08_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_11.jpg");
    public static final BitmapRes worldImage002_08_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_12.jpg");
    public static final BitmapRes worldImage002_08_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_13.jpg");
    public static final BitmapRes worldImage002_08_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_14.jpg");
    public static final BitmapRes worldImage002_08_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_15.jpg");
    public static final BitmapRes worldImage002_08_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_16.jpg");
    public static final BitmapRes worldImage002_08_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_17.jpg");
    public static final BitmapRes worldImage002_08_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_18.jpg");
    public static final BitmapRes worldImage002_08_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_19.jpg");
    public static final BitmapRes worldImage002_08_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_20.jpg");
    public static final BitmapRes worldImage002_08_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_08_21.jpg");
    /**
     * Group 09 begins at position 169 (8×21 + 1), asset 262. Duplicate paths would not be caught
     * here: two fields naming the same file would simply hold two separate objects.
     */
    public static final BitmapRes worldImage002_09_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_01.jpg");
    public static final BitmapRes worldImage002_09_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_02.jpg");
    public static final BitmapRes worldImage002_09_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_03.jpg");
    public static final BitmapRes worldImage002_09_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_04.jpg");
    public static final BitmapRes worldImage002_09_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_05.jpg");
    public static final BitmapRes worldImage002_09_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_06.jpg");
    public static final BitmapRes worldImage002_09_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_07.jpg");
    public static final BitmapRes worldImage002_09_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_08.jpg");
    public static final BitmapRes worldImage002_09_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_09.jpg");
    public static final BitmapRes worldImage002_09_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_10.jpg");
    public static final BitmapRes worldImage002_09_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_11.jpg");
    public static final BitmapRes worldImage002_09_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_12.jpg");
    public static final BitmapRes worldImage002_09_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_13.jpg");
    public static final BitmapRes worldImage002_09_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_14.jpg");
    public static final BitmapRes worldImage002_09_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_15.jpg");
    public static final BitmapRes worldImage002_09_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_16.jpg");
    public static final BitmapRes worldImage002_09_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_17.jpg");
    public static final BitmapRes worldImage002_09_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_18.jpg");
    public static final BitmapRes worldImage002_09_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_19.jpg");
    public static final BitmapRes worldImage002_09_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_20.jpg");
    public static final BitmapRes worldImage002_09_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_09_21.jpg");
    /**
     * Group 10 begins at position 190 (9×21 + 1), asset 283.
     */
    public static final BitmapRes worldImage002_10_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_01.jpg");
    public static final BitmapRes worldImage002_10_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_02.jpg");
    public static final BitmapRes worldImage002_10_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_03.jpg");
    public static final BitmapRes worldImage002_10_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_04.jpg");
    public static final BitmapRes worldImage002_10_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_05.jpg");
    public static final BitmapRes worldImage002_10_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_06.jpg");
    public static final BitmapRes worldImage002_10_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_07.jpg");
    public static final BitmapRes worldImage002_10_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_08.jpg");
    public static final BitmapRes worldImage002_10_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_09.jpg");
    public static final BitmapRes worldImage002_10_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_10.jpg");
    public static final BitmapRes worldImage002_10_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_11.jpg");
    public static final BitmapRes worldImage002_10_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_12.jpg");
    public static final BitmapRes worldImage002_10_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_13.jpg");
    public static final BitmapRes worldImage002_10_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_14.jpg");
    public static final BitmapRes worldImage002_10_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_15.jpg");
    public static final BitmapRes worldImage002_10_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_16.jpg");
    public static final BitmapRes worldImage002_10_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_17.jpg");
    public static final BitmapRes worldImage002_10_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_18.jpg");
    public static final BitmapRes worldImage002_10_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_19.jpg");
    public static final BitmapRes worldImage002_10_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_20.jpg");
    public static final BitmapRes worldImage002_10_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_10_21.jpg");
    /**
     * Group 11, the last of world002, begins at position 211 (10×21 + 1), asset 304, and runs to
     * 231.
     */
    public static final BitmapRes worldImage002_11_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_01.jpg");
    public static final BitmapRes worldImage002_11_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_02.jpg");
    public static final BitmapRes worldImage002_11_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_03.jpg");
    public static final BitmapRes worldImage002_11_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_04.jpg");
    public static final BitmapRes worldImage002_11_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_05.jpg");
    public static final BitmapRes worldImage002_11_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_06.jpg");
    public static final BitmapRes worldImage002_11_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_07.jpg");
    public static final BitmapRes worldImage002_11_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_08.jpg");
    public static final BitmapRes worldImage002_11_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_09.jpg");
    public static final BitmapRes worldImage002_11_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_10.jpg");
    public static final BitmapRes worldImage002_11_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_11.jpg");
    public static final BitmapRes worldImage002_11_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_12.jpg");
    public static final BitmapRes worldImage002_11_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_13.jpg");
    public static final BitmapRes worldImage002_11_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_14.jpg");
    public static final BitmapRes worldImage002_11_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_15.jpg");
    public static final BitmapRes worldImage002_11_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_16.jpg");
    public static final BitmapRes worldImage002_11_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_17.jpg");
    public static final BitmapRes worldImage002_11_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_18.jpg");
    public static final BitmapRes worldImage002_11_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_19.jpg");
    public static final BitmapRes worldImage002_11_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_20.jpg");
    /**
     * The last world002 entry: position 231 = 11×21, asset 324 overall. world003 follows on the
     * next entry with the same 11-by-21 layout.
     */
    public static final BitmapRes worldImage002_11_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world002_11_21.jpg");
    /**
     * world003: another 231 fields in the same 11-by-21 order as world002, so (AA−1)×21 + BB gives
     * the position here too. This first entry is asset 325 (29 + 64 + 231 + 1) and the 296th world
     * field.
     */
    public static final BitmapRes worldImage003_01_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_01.jpg");
    public static final BitmapRes worldImage003_01_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_02.jpg");
    public static final BitmapRes worldImage003_01_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_03.jpg");
    public static final BitmapRes worldImage003_01_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_04.jpg");
    public static final BitmapRes worldImage003_01_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_05.jpg");
    public static final BitmapRes worldImage003_01_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_06.jpg");
    public static final BitmapRes worldImage003_01_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_07.jpg");
    public static final BitmapRes worldImage003_01_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_08.jpg");
    /**
     * The ninth entry of group 01. As in world002, its field name and path differ from world002's
     * counterpart only in the 003 segment.
     */
    public static final BitmapRes worldImage003_01_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_09.jpg");
    public static final BitmapRes worldImage003_01_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_10.jpg");
    public static final BitmapRes worldImage003_01_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_11.jpg");
    public static final BitmapRes worldImage003_01_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_12.jpg");
    public static final BitmapRes worldImage003_01_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_13.jpg");
    public static final BitmapRes worldImage003_01_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_14.jpg");
    public static final BitmapRes worldImage003_01_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_15.jpg");
    public static final BitmapRes worldImage003_01_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_16.jpg");
    public static final BitmapRes worldImage003_01_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_17.jpg");
    public static final BitmapRes worldImage003_01_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_18.jpg");
    public static final BitmapRes worldImage003_01_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_19.jpg");
    public static final BitmapRes worldImage003_01_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_20.jpg");
    public static final BitmapRes worldImage003_01_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_01_21.jpg");
    /**
     * Group 02, at position 22, asset 346. world003's paths resolve under the same worldDirectory
     * as the other two families, so the three families share one directory and differ only by file
     * name.
     */
    public static final BitmapRes worldImage003_02_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_01.jpg");
    public static final BitmapRes worldImage003_02_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_02.jpg");
    public static final BitmapRes worldImage003_02_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_03.jpg");
    public static final BitmapRes worldImage003_02_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_04.jpg");
    public static final BitmapRes worldImage003_02_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_05.jpg");
    public static final BitmapRes worldImage003_02_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_06.jpg");
    public static final BitmapRes worldImage003_02_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_07.jpg");
    public static final BitmapRes worldImage003_02_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_08.jpg");
    public static final BitmapRes worldImage003_02_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_09.jpg");
    public static final BitmapRes worldImage003_02_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_10.jpg");
    public static final BitmapRes worldImage003_02_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_11.jpg");
    public static final BitmapRes worldImage003_02_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_12.jpg");
    public static final BitmapRes worldImage003_02_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_13.jpg");
    public static final BitmapRes worldImage003_02_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_14.jpg");
    public static final BitmapRes worldImage003_02_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_15.jpg");
    public static final BitmapRes worldImage003_02_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_16.jpg");
    public static final BitmapRes worldImage003_02_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_17.jpg");
    public static final BitmapRes worldImage003_02_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_18.jpg");
    public static final BitmapRes worldImage003_02_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_19.jpg");
    public static final BitmapRes worldImage003_02_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_20.jpg");
    public static final BitmapRes worldImage003_02_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_02_21.jpg");
    /**
     * Group 03, at position 43, asset 367.
     */
    public static final BitmapRes worldImage003_03_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_01.jpg");
    public static final BitmapRes worldImage003_03_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_02.jpg");
    public static final BitmapRes worldImage003_03_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_03.jpg");
    public static final BitmapRes worldImage003_03_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_04.jpg");
    public static final BitmapRes worldImage003_03_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_05.jpg");
    public static final BitmapRes worldImage003_03_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_06.jpg");
    public static final BitmapRes worldImage003_03_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_07.jpg");
    public static final BitmapRes worldImage003_03_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_08.jpg");
    public static final BitmapRes worldImage003_03_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_09.jpg");
    public static final BitmapRes worldImage003_03_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_10.jpg");
    public static final BitmapRes worldImage003_03_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_11.jpg");
    public static final BitmapRes worldImage003_03_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_12.jpg");
    public static final BitmapRes worldImage003_03_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_13.jpg");
    public static final BitmapRes worldImage003_03_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_14.jpg");
    public static final BitmapRes worldImage003_03_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_15.jpg");
    public static final BitmapRes worldImage003_03_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_16.jpg");
    public static final BitmapRes worldImage003_03_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_17.jpg");
    public static final BitmapRes worldImage003_03_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_18.jpg");
    public static final BitmapRes worldImage003_03_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_19.jpg");
    public static final BitmapRes worldImage003_03_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_20.jpg");
    public static final BitmapRes worldImage003_03_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_03_21.jpg");
    /**
     * Group 04, at position 64, asset 388. On a slash platform its path is
     * img/world/world003_04_01.jpg.
     */
    public static final BitmapRes worldImage003_04_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_01.jpg");
    public static final BitmapRes worldImage003_04_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_02.jpg");
    public static final BitmapRes worldImage003_04_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_03.jpg");
    public static final BitmapRes worldImage003_04_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_04.jpg");
    public static final BitmapRes worldImage003_04_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_05.jpg");
    public static final BitmapRes worldImage003_04_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_06.jpg");
    public static final BitmapRes worldImage003_04_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_07.jpg");
    public static final BitmapRes worldImage003_04_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_08.jpg");
    public static final BitmapRes worldImage003_04_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_09.jpg");
    public static final BitmapRes worldImage003_04_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_10.jpg");
    public static final BitmapRes worldImage003_04_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_11.jpg");
    public static final BitmapRes worldImage003_04_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_12.jpg");
    public static final BitmapRes worldImage003_04_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_13.jpg");
    public static final BitmapRes worldImage003_04_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_14.jpg");
    public static final BitmapRes worldImage003_04_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_15.jpg");
    public static final BitmapRes worldImage003_04_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_16.jpg");
    public static final BitmapRes worldImage003_04_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_17.jpg");
    public static final BitmapRes worldImage003_04_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_18.jpg");
    public static final BitmapRes worldImage003_04_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_19.jpg");
    public static final BitmapRes worldImage003_04_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_20.jpg");
    public static final BitmapRes worldImage003_04_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_04_21.jpg");
    /**
     * Group 05, at position 85, asset 409. In every group of this family the 21 entries run _01
     * through _21 without gaps.
     */
    public static final BitmapRes worldImage003_05_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_01.jpg");
    public static final BitmapRes worldImage003_05_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_02.jpg");
    public static final BitmapRes worldImage003_05_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_03.jpg");
    public static final BitmapRes worldImage003_05_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_04.jpg");
    public static final BitmapRes worldImage003_05_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_05.jpg");
    public static final BitmapRes worldImage003_05_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_06.jpg");
    public static final BitmapRes worldImage003_05_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_07.jpg");
    public static final BitmapRes worldImage003_05_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_08.jpg");
    public static final BitmapRes worldImage003_05_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_09.jpg");
    public static final BitmapRes worldImage003_05_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_10.jpg");
    public static final BitmapRes worldImage003_05_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_11.jpg");
    public static final BitmapRes worldImage003_05_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_12.jpg");
    public static final BitmapRes worldImage003_05_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_13.jpg");
    public static final BitmapRes worldImage003_05_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_14.jpg");
    public static final BitmapRes worldImage003_05_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_15.jpg");
    public static final BitmapRes worldImage003_05_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_16.jpg");
    public static final BitmapRes worldImage003_05_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_17.jpg");
    public static final BitmapRes worldImage003_05_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_18.jpg");
    public static final BitmapRes worldImage003_05_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_19.jpg");
    public static final BitmapRes worldImage003_05_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_20.jpg");
    public static final BitmapRes worldImage003_05_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_05_21.jpg");
    /**
     * Group 06, at position 106, asset 430.
     */
    public static final BitmapRes worldImage003_06_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_01.jpg");
    public static final BitmapRes worldImage003_06_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_02.jpg");
    public static final BitmapRes worldImage003_06_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_03.jpg");
    public static final BitmapRes worldImage003_06_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_04.jpg");
    public static final BitmapRes worldImage003_06_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_05.jpg");
    public static final BitmapRes worldImage003_06_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_06.jpg");
    public static final BitmapRes worldImage003_06_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_07.jpg");
    public static final BitmapRes worldImage003_06_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_08.jpg");
    public static final BitmapRes worldImage003_06_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_09.jpg");
    public static final BitmapRes worldImage003_06_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_10.jpg");
    public static final BitmapRes worldImage003_06_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_11.jpg");
    public static final BitmapRes worldImage003_06_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_12.jpg");
    public static final BitmapRes worldImage003_06_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_13.jpg");
    public static final BitmapRes worldImage003_06_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_14.jpg");
    public static final BitmapRes worldImage003_06_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_15.jpg");
    public static final BitmapRes worldImage003_06_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_16.jpg");
    public static final BitmapRes worldImage003_06_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_17.jpg");
    public static final BitmapRes worldImage003_06_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_18.jpg");
    public static final BitmapRes worldImage003_06_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_19.jpg");
    public static final BitmapRes worldImage003_06_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_20.jpg");
    public static final BitmapRes worldImage003_06_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_06_21.jpg");
    /**
     * Group 07, at position 127, asset 451. Its _15 entry is at 141, the same position _07_15
     * holds in world002.
     */
    public static final BitmapRes worldImage003_07_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_01.jpg");
    public static final BitmapRes worldImage003_07_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_02.jpg");
    public static final BitmapRes worldImage003_07_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_03.jpg");
    public static final BitmapRes worldImage003_07_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_04.jpg");
    public static final BitmapRes worldImage003_07_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_05.jpg");
    public static final BitmapRes worldImage003_07_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_06.jpg");
    public static final BitmapRes worldImage003_07_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_07.jpg");
    public static final BitmapRes worldImage003_07_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_08.jpg");
    public static final BitmapRes worldImage003_07_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_09.jpg");
    public static final BitmapRes worldImage003_07_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_10.jpg");
    public static final BitmapRes worldImage003_07_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_11.jpg");
    public static final BitmapRes worldImage003_07_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_12.jpg");
    public static final BitmapRes worldImage003_07_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_13.jpg");
    public static final BitmapRes worldImage003_07_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_14.jpg");
    public static final BitmapRes worldImage003_07_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_15.jpg");
    public static final BitmapRes worldImage003_07_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_16.jpg");
    public static final BitmapRes worldImage003_07_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_17.jpg");
    public static final BitmapRes worldImage003_07_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_18.jpg");
    public static final BitmapRes worldImage003_07_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_19.jpg");
    public static final BitmapRes worldImage003_07_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_20.jpg");
    public static final BitmapRes worldImage003_07_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_07_21.jpg");
    /**
     * Group 08, at position 148, asset 472.
     */
    public static final BitmapRes worldImage003_08_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_01.jpg");
    public static final BitmapRes worldImage003_08_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_02.jpg");
    public static final BitmapRes worldImage003_08_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_03.jpg");
    public static final BitmapRes worldImage003_08_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_04.jpg");
    public static final BitmapRes worldImage003_08_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_05.jpg");
    public static final BitmapRes worldImage003_08_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_06.jpg");
    public static final BitmapRes worldImage003_08_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_07.jpg");
    public static final BitmapRes worldImage003_08_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_08.jpg");
    public static final BitmapRes worldImage003_08_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_09.jpg");
    public static final BitmapRes worldImage003_08_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_10.jpg");
    public static final BitmapRes worldImage003_08_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_11.jpg");
    public static final BitmapRes worldImage003_08_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_12.jpg");
    public static final BitmapRes worldImage003_08_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_13.jpg");
    public static final BitmapRes worldImage003_08_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_14.jpg");
    public static final BitmapRes worldImage003_08_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_15.jpg");
    public static final BitmapRes worldImage003_08_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_16.jpg");
    public static final BitmapRes worldImage003_08_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_17.jpg");
    public static final BitmapRes worldImage003_08_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_18.jpg");
    public static final BitmapRes worldImage003_08_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_19.jpg");
    public static final BitmapRes worldImage003_08_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_20.jpg");
    public static final BitmapRes worldImage003_08_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_08_21.jpg");
    /**
     * Group 09, at position 169, asset 493.
     */
    public static final BitmapRes worldImage003_09_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_01.jpg");
    public static final BitmapRes worldImage003_09_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_02.jpg");
    public static final BitmapRes worldImage003_09_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_03.jpg");
    public static final BitmapRes worldImage003_09_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_04.jpg");
    public static final BitmapRes worldImage003_09_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_05.jpg");
    public static final BitmapRes worldImage003_09_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_06.jpg");
    public static final BitmapRes worldImage003_09_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_07.jpg");
    public static final BitmapRes worldImage003_09_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_08.jpg");
    public static final BitmapRes worldImage003_09_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_09.jpg");
    public static final BitmapRes worldImage003_09_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_10.jpg");
    public static final BitmapRes worldImage003_09_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_11.jpg");
    public static final BitmapRes worldImage003_09_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_12.jpg");
    public static final BitmapRes worldImage003_09_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_13.jpg");
    public static final BitmapRes worldImage003_09_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_14.jpg");
    public static final BitmapRes worldImage003_09_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_15.jpg");
    public static final BitmapRes worldImage003_09_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_16.jpg");
    public static final BitmapRes worldImage003_09_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_17.jpg");
    public static final BitmapRes worldImage003_09_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_18.jpg");
    public static final BitmapRes worldImage003_09_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_19.jpg");
    public static final BitmapRes worldImage003_09_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_20.jpg");
    public static final BitmapRes worldImage003_09_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_09_21.jpg");
    /**
     * Group 10, at position 190, asset 514.
     */
    public static final BitmapRes worldImage003_10_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_01.jpg");
    public static final BitmapRes worldImage003_10_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_02.jpg");
    public static final BitmapRes worldImage003_10_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_03.jpg");
    public static final BitmapRes worldImage003_10_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_04.jpg");
    public static final BitmapRes worldImage003_10_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_05.jpg");
    public static final BitmapRes worldImage003_10_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_06.jpg");
    public static final BitmapRes worldImage003_10_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_07.jpg");
    public static final BitmapRes worldImage003_10_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_08.jpg");
    public static final BitmapRes worldImage003_10_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_09.jpg");
    public static final BitmapRes worldImage003_10_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_10.jpg");
    public static final BitmapRes worldImage003_10_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_11.jpg");
    public static final BitmapRes worldImage003_10_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_12.jpg");
    public static final BitmapRes worldImage003_10_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_13.jpg");
    public static final BitmapRes worldImage003_10_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_14.jpg");
    public static final BitmapRes worldImage003_10_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_15.jpg");
    public static final BitmapRes worldImage003_10_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_16.jpg");
    public static final BitmapRes worldImage003_10_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_17.jpg");
    public static final BitmapRes worldImage003_10_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_18.jpg");
    public static final BitmapRes worldImage003_10_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_19.jpg");
    public static final BitmapRes worldImage003_10_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_20.jpg");
    public static final BitmapRes worldImage003_10_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_10_21.jpg");
    /**
     * Group 11, at position 211, asset 535. Its 21 entries are the last fields in the class.
     */
    public static final BitmapRes worldImage003_11_01 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_01.jpg");
    public static final BitmapRes worldImage003_11_02 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_02.jpg");
    public static final BitmapRes worldImage003_11_03 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_03.jpg");
    public static final BitmapRes worldImage003_11_04 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_04.jpg");
    public static final BitmapRes worldImage003_11_05 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_05.jpg");
    public static final BitmapRes worldImage003_11_06 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_06.jpg");
    public static final BitmapRes worldImage003_11_07 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_07.jpg");
    public static final BitmapRes worldImage003_11_08 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_08.jpg");
    public static final BitmapRes worldImage003_11_09 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_09.jpg");
    public static final BitmapRes worldImage003_11_10 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_10.jpg");
    public static final BitmapRes worldImage003_11_11 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_11.jpg");
    public static final BitmapRes worldImage003_11_12 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_12.jpg");
    public static final BitmapRes worldImage003_11_13 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_13.jpg");
    public static final BitmapRes worldImage003_11_14 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_14.jpg");
    public static final BitmapRes worldImage003_11_15 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_15.jpg");
    public static final BitmapRes worldImage003_11_16 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_16.jpg");
    public static final BitmapRes worldImage003_11_17 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_17.jpg");
    public static final BitmapRes worldImage003_11_18 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_18.jpg");
    public static final BitmapRes worldImage003_11_19 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_19.jpg");
    public static final BitmapRes worldImage003_11_20 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_20.jpg");
    /**
     * The final field: world003 position 231, world field 526, asset 555, and the last constructor
     * run during class initialization. Only when it completes does the first access to any
     * GameImages member return.
     */
    public static final BitmapRes worldImage003_11_21 = new BitmapRes(primaryLoader, FileType.NORMAL, worldDirectory + "world003_11_21.jpg");
}
