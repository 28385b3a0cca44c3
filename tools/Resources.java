// Writes every resource the game loads into src/main/resources. Run from the repo root:
//   java tools/Resources.java
// Images are flat-colour placeholders (8-bit indexed PNG, filter 0, one IDAT of stored deflate blocks
// split like BowlingScreen.buildFrameImage expects); fonts are real glyph strips; sounds are plain tones.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;

/**
 * Builds each placeholder resource in memory and writes it under OUT. Every generator runs once
 * from main, and a rerun overwrites the files it wrote before.
 */
public class Resources {
    /**
     * The path is relative, so the files land in the resource folder only when the tool runs from
     * the repository root.
     */
    static final Path OUT = Paths.get("src/main/resources");

    // name w h colour [t = has tRNS]. Colours: RRGGBB. Sizes follow where the code draws each image.
    static final String IMAGES = """
        iplay 120 60 E03030|developer 144 100 D0E0FF|splash 240 320 203860|title 48 30 1E4FA0
        background 240 320 28446E|lanewall 40 56 4A2E18|pindeck 240 264 D8A868|lane 296 264 C8985A
        pinsmall 5 12 FFFFFF t|pintop 20 44 F4F4F4 t|pinWobble01 20 44 E0E0FF t|pin_wobble02 20 44 FFE0E0 t
        pin_wobble03 20 44 E0FFE0 t|pinfall1 24 44 F0F0F0 t|pinfall2 30 42 E4E4E4 t|pinfall3 36 38 D8D8D8 t
        pinfall4 40 32 CCCCCC t|pinfall5 44 26 C0C0C0 t|pinfall6 44 20 B4B4B4 t|ball_black 64 64 101010 t
        scrdark 34 44 1C2A4A|scrlite 34 44 3A5A9A|scr10d 46 44 1C2A4A|scr10l 46 44 3A5A9A|scrttl 26 44 2A2A2A
        pinarray 40 42 303030|pinon 5 9 FFFFFF t|pinoff 5 9 606060 t|arrow_left 16 16 30A030 t
        arrow_left_on 16 16 A0FFA0 t|arrow_right 16 16 30A030 t|arrow_right_on 16 16 A0FFA0 t
        diamond_125 10 10 FFE040 t|diamond_100 8 8 FFE040 t|diamond_75 6 6 FFE040 t|diamond_50 4 4 FFE040 t
        diamond_25 2 2 FFE040 t|menu_type_left_arrow 12 16 FFFFFF t|menu_type_right_arrow 12 16 FFFFFF t
        trophy 60 76 C08040 t|avatar_arrow2_left 12 20 FFFFFF t|avatar_arrow2_right 12 20 FFFFFF t
        avatar_arrow_left_highlight 16 24 FFE040 t|avatar_arrow_right_highlight 16 24 FFE040 t
        avatar_arrow_left_small_highlight 10 14 FFE040 t|avatar_arrow_right_small_highlight 10 14 FFE040 t
        menu_scroll_up 12 8 FFFFFF t|menu_scroll_down 12 8 FFFFFF t|menu_scroll_indicator 6 16 FFFFFF t
        scorecard_arrow 8 12 FFFFFF t|scorecard_arrow_right 8 12 FFFFFF t|power_meter 124 16 303030
        spinmeter 100 16 303030|avatar 80 8 404040 t|fx_strike 200 40 FFD020 t
        fx_spare 200 40 40C0FF t|fx_miss 200 40 909090 t|fx_gutter 200 40 8A5A2A t|fx_turkey 200 40 FF7020 t
        fx_cloud 80 36 A0A0B0 t|fx_note 36 36 FF80C0 t|fx_confetti 100 30 F040F0 t|fx_balloon 30 40 FF3030 t
        fx_sparkle 16 16 FFFFA0 t""";

    public static void main(String[] args) throws IOException {
        // Set before any AWT class loads, so that fonts and BufferedImage work without a display.
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // Newlines become separators, so every entry is one "name w h colour [t]" record whether
        // it ends with '|' or with a line break. For example, "pinsmall 5 12 FFFFFF t" gives a
        // 5×12 white image with tRNS.
        for (String e : IMAGES.replace('\n', '|').split("\\|")) {
            String[] f = e.trim().split(" ");
            // Any fifth field turns transparency on, whatever it says.
            flat(f[0], num(f[1]), num(f[2]), Integer.parseInt(f[3], 16), f.length > 4);
        }
        for (int k = 1; k <= 8; k++) { // rolling-ball frames (palette-swapped, rescaled from raw bytes)
            flat("ball_F" + k, 16, 16, 0x202020, true);
            flat("ball_ov_F" + k, 32, 32, 0x202020, true);
        }
        // firework frames grow 8..48 px; winGame01 is the first
        for (int k = 0; k < 6; k++)
            flat(k == 0 ? "winGame01" : "firework000" + (k + 1), 8 * (k + 1), 8 * (k + 1), 0xFFFFFF, true);
        for (int k = 1; k <= 10; k++) // power gauge fills, green to red
            flat(String.format("power_meter_%02d", k), 12 * k, 12, mix(0x30E030, 0xFF2020, k / 10.0), true);
        for (int k = 1; k <= 6; k++) {
            flat("spinmeter_L" + k, 8 * k, 12, 0x40A0FF, true);
            flat("spinmeter_R" + k, 8 * k, 12, 0xFF9040, true);
        }

        // Bowler layers, named as GameSprite.avatarLayers builds them: <part>_<colour>_<style>. The
        // colour sets the placeholder's colour, the style its height.
        String[] faces = "oval round heart square long pear diamond oblong".split(" "), hair = "short flip bob spiky long curly".split(" ");
        String[] eyes = {"bright", "round", "narrow"}, brows = {"high_happy", "straight", "arched"}, lips = {"yeay", "smile", "grin"};
        // Eight hues evenly spaced round the colour wheel; the mask drops the alpha byte that
        // HSBtoRGB sets.
        for (int c = 0; c < 8; c++) flat(String.format("bodyPal_%02d", c), 70, 100, Color.HSBtoRGB(c / 8f, 0.6f, 0.8f) & 0xFFFFFF, true);
        for (int c = 0; c < 4; c++)
            for (int f = 0; f < faces.length; f++) flat("face_" + c + "_" + faces[f], 44, 48 + f, mix(0xF8D8B8, 0x5A3418, c / 3.0), true);
        for (int c = 0; c < 6; c++)
            for (int s = 0; s < 6; s++) {
                int rgb = mix(0x2A1A0A, 0xF0D060, c / 5.0);
                flat(String.format("hair_%02d_%s", c, hair[s]), 52, 12 + 3 * s, rgb, true);
                // The guard keeps s inside the three-element brows, eyes and lips arrays. Eyes
                // exist for colours 0 to 3 and lips for 0 to 2.
                if (s < 3) {
                    flat(String.format("brows_%02d_%s", c, brows[s]), 32, 3 + s, rgb, true);
                    if (c < 4) flat(String.format("eyes_%02d_%s", c, eyes[s]), 28, 6 + 2 * s, mix(0x3060C0, 0x40A040, c / 3.0), true);
                    if (c < 3) flat(String.format("lips_%02d_%s", c, lips[s]), 20, 5 + 2 * s, mix(0xD04050, 0x903040, c / 2.0), true);
                }
            }

        // Palettes: bare R,G,B bytes; entry 0 is the (transparent) key colour, entry 1 the colour.
        plte("trophy_bronze", 0xC07838); plte("trophy_silver", 0xC8CCD4); plte("trophy_gold", 0xF0C020);
        plte("award_blue", 0x3C78E0); plte("award_red", 0xD83838); plte("award_green", 0x38B048);
        plte("award_platinum", 0xE8F0FF);
        plte("fireworkRed", 0xFF4040); plte("fireworkGreen", 0x40FF60);
        plte("fireworkPurple", 0xC060FF); plte("fireworkYellow", 0xFFF040);
        String balls = "2050E0 D02020 20A040 8030C0 F08020 181818 F060B0 E0B020 20C0C0 806040 A0A0A0 60E060 E04080";
        String[] bc = balls.split(" ");
        // The thirteen colours become ballpal_00 to ballpal_12, in list order.
        for (int i = 0; i < bc.length; i++) plte(String.format("ballpal_%02d", i), Integer.parseInt(bc[i], 16));

        // Animation sets. Offsets are per image; frames are {firstImage, imageCount, ms}, 0 ms = hold.
        int[] pm = new int[22], pa = new int[33];
        // There are 11 images (background plus fills 1 to 10). Every fill sits at (2,2) and the
        // background at (0,0), and frame k is {0, k+1, 0}. For example, frame 3 draws images 0 to
        // 3, held.
        for (int k = 0; k <= 10; k++) { pm[2 * k] = k == 0 ? 0 : 2; pm[2 * k + 1] = k == 0 ? 0 : 2; pa[3 * k + 1] = k + 1; }
        uspac("power_meter", pm, pa); // frame k = background + fills 1..k stacked
        int[] sm = new int[26], right = new int[18], left = new int[18];
        sm[0] = -50; sm[1] = -16; // drawn at (screen centre, bottom - 2)
        for (int k = 1; k <= 6; k++) {
            // Left fills (images 1 to 6) sit at x = -8k, so their right edges meet at the centre.
            // Right fills (images 7 to 12) start at the centre.
            sm[2 * k] = -8 * k; sm[2 * k + 1] = -14; sm[2 * k + 12] = 0; sm[2 * k + 13] = -14;
            // Each spin frame shows one fill image, held: the right animation uses images 7 to 12
            // and the left uses 1 to 6.
            right[3 * k - 3] = 6 + k; right[3 * k - 2] = 1; left[3 * k - 3] = k; left[3 * k - 2] = 1;
        }
        // Animation 0 shows only the background, animation 1 the right fills, animation 2 the left
        // fills.
        uspac("spinmeter", sm, new int[]{0, 1, 0}, right, left);
        String[] wob = {"010123", "101023", "0123", "1023", "20123", "21023"};
        int[][] wa = new int[6][];
        for (int a = 0; a < 6; a++) {
            wa[a] = new int[wob[a].length() * 3];
            for (int i = 0; i < wob[a].length(); i++) {
                // Each digit is an image index shown for 60 ms, and the last frame is held. For
                // example, "0123" shows images 0, 1 and 2 briefly and then holds 3.
                wa[a][3 * i] = wob[a].charAt(i) - '0'; wa[a][3 * i + 1] = 1; wa[a][3 * i + 2] = i == wob[a].length() - 1 ? 0 : 60;
            }
        }
        // The offsets shift images 0, 1 and 2 sideways by -2, +2 and -1 px, and leave image 3 in
        // place.
        uspac("pinWobble01", new int[]{-2, 0, 2, 0, -1, 0, 0, 0}, wa);
        int[] fo = new int[12], fa = new int[18];
        for (int k = 0; k < 6; k++) { // drawn at (0..±119, 320 ± 159): centre the burst on screen
            // Half of each 8(k+1)-px image is subtracted, so every burst centres on (120, -160).
            // For example, image 0 (8 px) goes to (116, -164).
            fo[2 * k] = 120 - 4 * (k + 1); fo[2 * k + 1] = -160 - 4 * (k + 1); fa[3 * k] = k; fa[3 * k + 1] = 1; fa[3 * k + 2] = 100;
        }
        uspac("winGame01", fo, fa);
        // Avatar layers relative to the top-left of the 212-px figure box (head low enough for the portrait clip).
        uspac("avatarHappy", new int[]{15, 112, 28, 62, 36, 82, 40, 102, 24, 56, 34, 76, 10, 204}, new int[]{0, 7, 0});
        // Effect sets for GameSprite.loadSprite(164..181); drawn with origin at the screen's bottom-left.
        int[] slide = {0, 1, 80, 1, 1, 80, 2, 1, 0};
        uspac("fx_banner", new int[]{-200, -200, -90, -200, 20, -200}, slide);
        uspac("fx_pop", new int[]{20, -210, 20, -195, 20, -200}, slide);
        uspac("fx_drop", new int[]{20, -320, 20, -260, 20, -200}, slide);
        // Two frames of 300 ms each, 4 px apart vertically.
        uspac("fx_bob", new int[]{14, -276, 14, -272}, new int[]{0, 1, 300, 1, 1, 300});
        uspac("fx_award", new int[]{20, -230, 90, -200, 10, -120, 95, -90}, new int[]{0, 1, 150, 1, 1, 150, 2, 1, 150, 3, 1, 150});
        int[] to = new int[22];
        for (int k = 0; k < 6; k++) { // sparkles spiralling into the trophy, then around it
            double r = 70 - 10 * k, a = Math.PI + k * Math.PI / 3;
            // The radius shrinks by 10 and the angle turns 60° per image around (158, -213). For
            // example, k=0 gives (88, -213) and k=5 gives (168, -230).
            to[2 * k] = 158 + (int) (r * Math.cos(a)); to[2 * k + 1] = -213 + (int) (r * Math.sin(a));
        }
        int[] corners = {120, -251, 196, -251, 120, -175, 196, -175, 136, -243};
        // Five more pairs fill slots 6 to 10: four corners of a 76-px square and one point inside
        // it.
        System.arraycopy(corners, 0, to, 12, 10);
        // Images 0 to 5 come one at a time, then frames of five, four, three and two images
        // starting at 6 to 9, then image 10 is held.
        uspac("fx_trophy", to, new int[]{0, 1, 80, 1, 1, 80, 2, 1, 80, 3, 1, 80, 4, 1, 80, 5, 1, 80,
                6, 5, 120, 7, 4, 120, 8, 3, 120, 9, 2, 120, 10, 1, 0});

        // The last argument is the outline radius in pixels; 0 gives a strip with no outline
        // pixels.
        font("smallfontstrip_enfritdees", "DejaVuSans.ttf", 9, 0xFFFFFF, 1);
        font("extrasmallfontstrip_enfritdees", "DejaVuSans.ttf", 8, 0xFFFFFF, 0);
        font("menuheaderfont_enfritdees", "DejaVuSans-Bold.ttf", 12, 0xFFFFFF, 1);
        font("actionfont_enfritdees", "DejaVuSans-Bold.ttf", 18, 0xFFE000, 1);
        font("inGameFont", "DejaVuSans-Bold.ttf", 9, 0xFFFFFF, 1);

        midi();
        String[] wav = {"applause", "hit_and_roll", "some_pins", "one_pin", "awww"};
        // hz and ms line up with wav by index, and each tone lasts 8·ms samples.
        int[] hz = {880, 220, 660, 1320, 330}, ms = {450, 400, 300, 150, 450};
        for (int i = 0; i < wav.length; i++) tone(wav[i], hz[i], ms[i]);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // A count of the strings that follow, written as name and code pairs.
        d.writeShort(4);
        for (String s : new String[]{"English", "en", "Français", "fr"}) d.writeUTF(s);
        write("langs.utf8", b.toByteArray());
        texts("en", "text_en.utf8");
        texts("en", "text_.utf8"); // single-language fallback path
        texts("fr", "text_fr.utf8");
    }

    static int num(String s) { return Integer.parseInt(s); }

    static int mix(int a, int b, double t) {
        int r = 0;
        // Each 8-bit channel is blended on its own and rounded. For example, mix(0x30E030,
        // 0xFF2020, 0.5) gives 0x988028.
        for (int s = 0; s < 24; s += 8) r |= (int) Math.round(((a >> s) & 255) * (1 - t) + ((b >> s) & 255) * t) << s;
        return r;
    }

    static void write(String name, byte[] data) throws IOException { Files.write(OUT.resolve(name), data); }

    static void flat(String name, int w, int h, int rgb, boolean trans) throws IOException {
        byte[] px = new byte[w * h];
        // Every pixel uses palette entry 1, so entry 0 appears only as the tRNS key.
        Arrays.fill(px, (byte) 1);
        write(name + ".png", png(w, h, new int[]{0, rgb}, trans, px));
    }

    static void plte(String name, int rgb) throws IOException {
        // Entry 0 is black, as the key colour, and entry 1 is the colour.
        write(name + ".plte", new byte[]{0, 0, 0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
    }

    // Indexed 8-bit PNG; tRNS (if any) makes only entry 0 transparent.
    static byte[] png(int w, int h, int[] pal, boolean trans, byte[] px) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(c);
        // Bit depth 8, colour type 3 (indexed), then compression, filter and interlace all 0.
        d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 3, 0, 0, 0});
        chunk(o, "IHDR", c.toByteArray());
        byte[] p = new byte[pal.length * 3];
        for (int i = 0; i < pal.length; i++) { p[3 * i] = (byte) (pal[i] >> 16); p[3 * i + 1] = (byte) (pal[i] >> 8); p[3 * i + 2] = (byte) pal[i]; }
        chunk(o, "PLTE", p);
        // A single tRNS byte of 0 makes entry 0 fully transparent; entries past the tRNS length
        // stay opaque.
        if (trans) chunk(o, "tRNS", new byte[]{0});
        int stride = w + 1;
        byte[] raw = new byte[stride * h];
        // Byte 0 of each row is left at 0, which is the "none" filter type that every row needs in
        // front of it.
        for (int y = 0; y < h; y++) System.arraycopy(px, y * w, raw, y * stride + 1, w);
        // zlib stream of stored blocks; a new block starts before row r when r*stride+stride > limit,
        // limit = 32755 then += 32755-stride per split (the rule buildFrameImage skips headers by).
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // zlib header for deflate with a 32K window and no dictionary; 0x7801 is a multiple of 31,
        // as the check bits require.
        z.write(0x78); z.write(0x01);
        int limit = 32755, start = 0;
        // Worked example for a width of 240 (stride 241): the first split comes at row 135
        // (135·241+241 = 32776 > 32755). The limit then becomes 65269, and the next split comes at
        // row 270, leaving rows 270 to 319 for the last block.
        for (int r = 0; r <= h; r++) {
            // The extra pass at r == h flushes the remaining rows and sets BFINAL.
            boolean end = r == h;
            if (end || r * stride + stride > limit) {
                if (!end) limit += 32755 - stride;
                int len = (r - start) * stride;
                // BTYPE 00 means a stored block. LEN and NLEN follow little-endian, and write(int)
                // keeps only the low byte of each value.
                z.write(end ? 1 : 0); z.write(len); z.write(len >> 8); z.write(~len); z.write(~len >> 8);
                z.write(raw, start * stride, len);
                start = r;
            }
        }
        Adler32 a = new Adler32();
        a.update(raw);
        // The zlib trailer: Adler-32 of the uncompressed rows (filter bytes included), big-endian.
        new DataOutputStream(z).writeInt((int) a.getValue());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(o);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        // Chunk layout: data length, type, data, then a CRC over type and data only.
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    // .uspac: u16 nImages, (s16 offX, s16 offY)*, u16 nData, s16 data[]. data[0]=H=1, data[1]=T=3,
    // data[2]=N, N pairs (animId, offset), then per animation: n, n*(firstImage, imageCount, ms).
    static void uspac(String name, int[] offsets, int[]... anims) throws IOException {
        ArrayList<Integer> data = new ArrayList<>(List.of(1, 3, anims.length));
        // at starts just past the three-value header and the N pairs. Each animation then takes
        // its count plus its values, so every offset points at that animation's count.
        int at = 3 + 2 * anims.length;
        // For example, power_meter has one animation, so data begins 1, 3, 1, 0, 5, then 11 and
        // the 33 frame values.
        for (int i = 0; i < anims.length; i++) { data.add(i); data.add(at); at += 1 + anims[i].length; }
        for (int[] a : anims) { data.add(a.length / 3); for (int v : a) data.add(v); }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The image count comes from the offsets array, so it needs one pair per image of the set.
        d.writeShort(offsets.length / 2);
        for (int v : offsets) d.writeShort(v);
        // nData counts the header and pair values too, not just the frames.
        d.writeShort(data.size());
        for (int v : data) d.writeShort(v);
        write(name + ".uspac", b.toByteArray());
    }

    static final String CHARSET;
    static {
        StringBuilder s = new StringBuilder();
        for (char c = 32; c < 127; c++) s.append(c);
        s.append("¡«©°»¿");
        for (char c = 0xC0; c <= 0xFF; c++) s.append(c);
        // 95 ASCII, 6 punctuation marks, 64 Latin-1 letters and 9 more make 174 characters. Their
        // order fixes each glyph's place in the strip and in the width list.
        CHARSET = s.append("ŒœŸ‘’“”…€").toString();
    }

    // Glyph strip (index 0 transparent, 1 text, 2 outline) + .fnt: UTF charset, u8 width per char, u8 line height.
    static void font(String name, String file, int size, int rgb, int o) throws IOException {
        Font f;
        try {
            // The DejaVu folder is fixed; if that file is missing or unreadable, the logical
            // sans-serif font is used, with bold chosen from the file name.
            f = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + file)).deriveFont((float) size);
        } catch (FontFormatException | IOException e) {
            f = new Font(Font.SANS_SERIF, file.contains("Bold") ? Font.BOLD : Font.PLAIN, size);
        }
        // Each character gets its own scratch cell of 3·size squared, drawn pad = size px from the
        // cell's left edge, so ink left of the origin is still caught.
        int n = CHARSET.length(), pad = size, cw = 3 * size, ch = 3 * size;
        BufferedImage img = new BufferedImage(cw * n, ch, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        // With antialiasing off the gray pixels come out fully on or off, so the 127 threshold in
        // ink splits them cleanly.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setFont(f);
        g.setColor(Color.WHITE);
        FontMetrics fm = g.getFontMetrics();
        int base = 2 * size; // baseline inside each scratch cell
        int top = base - fm.getAscent(), bottom = base + fm.getDescent(); // [top, bottom) rows of the line
        int[] from = new int[n], to = new int[n];
        for (int i = 0; i < n; i++) {
            g.drawString(String.valueOf(CHARSET.charAt(i)), i * cw + pad, base);
            // The span starts as the advance width, so a blank glyph such as a space still keeps
            // its width.
            from[i] = pad; to[i] = pad + fm.charWidth(CHARSET.charAt(i));
            for (int x = 0; x < cw; x++)
                for (int y = 0; y < ch; y++)
                    if (ink(img, i * cw + x, y)) {
                        // Widening by o leaves room for the outline ring inside the cropped glyph.
                        from[i] = Math.min(from[i], x - o); to[i] = Math.max(to[i], x + o + 1);
                        // top and bottom are shared by all glyphs, so every glyph gets one common
                        // line height.
                        top = Math.min(top, y - o); bottom = Math.max(bottom, y + o + 1);
                    }
        }
        // Even when no ink reaches them, the line keeps the full ascent and descent plus the
        // outline.
        top = Math.min(top, base - fm.getAscent() - o);
        bottom = Math.max(bottom, base + fm.getDescent() + o);
        int lh = bottom - top, w = 0;
        // Glyphs are packed side by side with no gaps, in CHARSET order.
        for (int i = 0; i < n; i++) w += to[i] - from[i];
        byte[] px = new byte[w * lh];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF(CHARSET);
        int x0 = 0;
        for (int i = 0; i < n; i++) {
            int gw = to[i] - from[i];
            // One byte per glyph, so a width above 255 would keep only its low 8 bits.
            d.writeByte(gw);
            for (int x = 0; x < gw; x++)
                for (int y = 0; y < lh; y++) {
                    int sx = i * cw + from[i] + x, sy = top + y;
                    byte v = 0;
                    // A pixel is text (1) if inked. Otherwise it is outline (2) if any ink lies
                    // within o px, and transparent if not. With o = 0 only the pixel itself is
                    // tested.
                    if (ink(img, sx, sy)) v = 1;
                    else for (int dx = -o; dx <= o && v == 0; dx++)
                        for (int dy = -o; dy <= o; dy++)
                            if (ink(img, sx + dx, sy + dy)) { v = 2; break; }
                    // Rows span the whole strip width w, and x0 is this glyph's first column.
                    px[y * w + x0 + x] = v;
                }
            x0 += gw;
        }
        d.writeByte(lh);
        // Palette entry 2 is the near-black outline, and tRNS makes entry 0 transparent.
        write(name + ".png", png(w, lh, new int[]{0, rgb, 0x101010}, true, px));
        write(name + ".fnt", b.toByteArray());
    }

    static boolean ink(BufferedImage img, int x, int y) {
        // Points outside the image count as no ink, so neighbour lookups past the edges read as
        // empty. The low byte of a gray pixel is its level.
        return x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight() && (img.getRGB(x, y) & 255) > 127;
    }

    // Format-0 SMF: a short arpeggio, 96 ticks per quarter note.
    static void midi() throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // Program change on channel 0 to program 0, at delta time 0.
        t.write(new byte[]{0, (byte) 0xC0, 0}); // piano
        // Each note is on at delta 0 with velocity 100 and off after 96 ticks (a quarter note); 96
        // < 128 fits in a one-byte delta.
        for (int note : new int[]{60, 64, 67, 72, 67, 72}) t.write(new byte[]{0, (byte) 0x90, (byte) note, 100, 96, (byte) 0x80, (byte) note, 0});
        // End-of-track meta event, required as the track's last event.
        t.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Header length 6, format 0, one track, 96 ticks per quarter.
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        d.writeBytes("MTrk"); d.writeInt(t.size()); d.write(t.toByteArray());
        write("menu.mid", b.toByteArray());
    }

    // 8-bit unsigned mono PCM at 8000 Hz: a sine tone with a linear fade-out.
    static void tone(String name, int hz, int ms) throws IOException {
        // 8000 samples per second is 8 per ms; for example, 450 ms gives 3600 bytes.
        int n = 8 * ms;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // reverseBytes turns DataOutputStream's big-endian output into the little-endian fields
        // WAV uses; the RIFF size is the 36 header bytes after it plus the data.
        d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
        // The byte rate equals the sample rate for one channel of one byte per sample.
        d.writeInt(Integer.reverseBytes(8000)); d.writeInt(Integer.reverseBytes(8000));
        d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n));
        // The amplitude falls linearly from 90 to 0 around the 128 midpoint, so samples stay
        // within 38 to 218.
        for (int i = 0; i < n; i++) d.writeByte(128 + (int) (90.0 * (n - i) / n * Math.sin(2 * Math.PI * hz * i / 8000)));
        write(name + ".wav", b.toByteArray());
    }

    // tools/text_xx.txt: line i = text id i, the two characters \n stand for a line break.
    static void texts(String lang, String out) throws IOException {
        Path src = Paths.get("tools/text_" + lang + ".txt");
        // A missing source only skips that output, so the other files are still written.
        if (!Files.exists(src)) { System.out.println("skipped " + out + ": no " + src); return; }
        List<String> lines = Files.readAllLines(src, StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int n = lines.size();
        // Three ranges [0,165), [165,337), [337,n), each clipped to n and written as start and end
        // pairs after the count 3. For example, 200 lines give 0, 165, 165, 200, 200, 200.
        int[] bounds = {0, Math.min(165, n), Math.min(165, n), Math.min(337, n), Math.min(337, n), n};
        d.writeShort(3);
        for (int v : bounds) d.writeInt(v);
        // Drops any BOM and CR, and turns the two characters \n into a real line break before
        // writing.
        for (String s : lines) d.writeUTF(s.replace("\uFEFF", "").replace("\r", "").replace("\\n", "\n"));
        write(out, b.toByteArray());
    }
}
