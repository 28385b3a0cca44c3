package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameScreen
        extends GameCanvas
        implements GameCommandHandler,
        Runnable {

    /**
     * Serialises the whole persistent state into record store "b" as one record. The write order
     * here is the record layout, so a loader must read fields in exactly this sequence and type.
     * Returns true without writing when community mode holds a save lock, and false when saving is
     * disabled or any write or store step throws.
     */
    public final boolean saveGame(int currentStatus) {
        if(isCommunityMode() && saveLocked)
            return true;
        boolean flag = false;
        if(-1 <= 4 && saveEnabled) {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            try {
                dataoutputstream.writeBoolean(active);
                dataoutputstream.writeInt(gameMode);
                if(playerName == null)
                    showNotFound();
                // writeUTF throws on null, which the outer catch turns into a false result, so
                // playerName must be non-null by this point.
                dataoutputstream.writeUTF(playerName);
                if(recordBytes == null)
                    initRecordBytes();
                byte[] recordData = recordBytes;
                // the first byte is not stored
                for(int i1 = 0; i1 < 12; i1++) {
                    // Index 0 is skipped, so 11 of the 12 bytes are written; a reader must supply
                    // index 0 itself.
                    if(i1 != 0) {
                        dataoutputstream.writeByte(recordData[i1]);
                    }
                }

                dataoutputstream.writeBoolean(hintsEnabled);
                dataoutputstream.writeBoolean(fullscreen);
                // Missing arrays are created at their default sizes before writing, so the record
                // always has 7 ints of statistics, and the 26 unlock flags and 10 reward flags are
                // written when the arrays are newly made here.
                if(statistics == null)
                    statistics = new int[7];
                int ai[] = statistics;
                for(int k1 = 0; k1 < 7; k1++)
                    dataoutputstream.writeInt(ai[k1]);

                if(unlockFlags == null)
                    unlockFlags = new boolean[26];
                boolean aflag[] = unlockFlags;
                // The loop uses the array's real length, so an unlockFlags array of another size
                // changes the record length and shifts every later field.
                for(int i2 = 0; i2 < aflag.length; i2++)
                    dataoutputstream.writeBoolean(aflag[i2]);

                dataoutputstream.writeBoolean(canContinue);
                // profileName and the display name must be non-null char data here; a null makes
                // the save return false.
                dataoutputstream.writeUTF(new String(profileName));
                dataoutputstream.writeUTF(new String(getDisplayName()));
                dataoutputstream.writeInt(savedSelection);
                dataoutputstream.writeInt(BowlingScreen.winStreak);
                dataoutputstream.writeInt(selectedLevel);
                // With no profiles, two default sprites are created and saved. Each profile writes
                // two ints and then the full statValues and statHistory arrays, so the layout
                // depends on those array lengths.
                if(profiles == null) {
                    profiles = new GameSprite[2];
                    for(int j2 = 0; j2 < profiles.length; j2++)
                        profiles[j2] = new GameSprite(false, false);

                }
                for(int k2 = 0; k2 < profiles.length; k2++) {
                    GameSprite profile = profiles[k2];
                    dataoutputstream.writeInt(profile.primaryStat);
                    dataoutputstream.writeInt(profile.secondaryStat);
                    for(int i3 = 0; i3 < profile.statValues.length; i3++)
                        dataoutputstream.writeInt(profile.statValues[i3]);

                    for(int l3 = 0; l3 < profile.statHistory.length; l3++)
                        dataoutputstream.writeInt(profile.statHistory[l3]);

                }

                if(rewardFlags == null)
                    rewardFlags = new boolean[10];
                for(int j3 = 0; j3 < rewardFlags.length; j3++)
                    dataoutputstream.writeBoolean(rewardFlags[j3]);

                dataoutputstream.writeInt(progress);
                dataoutputstream.writeBoolean(extraOption);
                dataoutputstream.writeInt(trophyLevel);
                dataoutputstream.flush();
                byte abyte1[] = bytearrayoutputstream.toByteArray();
                // flag1 records only whether the record store step succeeded; serialisation
                // failures are caught by the outer handler instead.
                boolean flag1 = true;
                try {
                    try {
                        // The store is deleted before reopening, so the record is almost always
                        // added fresh; setRecord(1, ...) only runs if the delete failed and an
                        // earlier record is still there.
                        RecordStore.deleteRecordStore("b");
                    }
                    catch(Exception exception3) { }
                    RecordStore recordstore = RecordStore.openRecordStore("b", true);
                    try {
                        if(recordstore.getNumRecords() == 0)
                            recordstore.addRecord(abyte1, 0, abyte1.length);
                        else
                            recordstore.setRecord(1, abyte1, 0, abyte1.length);
                    }
                    finally {
                        recordstore.closeRecordStore();
                    }
                }
                catch(Exception exception1) {
                    flag1 = false;
                }
                flag = flag1;
            }
            catch(Exception exception5) {
                flag = false;
            }
            finally {
                try {
                    dataoutputstream.close();
                }
                catch(Exception exception6) { }
            }
        }
        return flag;
    }

    /**
     * Loads the resources for one loading stage. Stages other than 5 and 13 do nothing, and every
     * call returns true.
     */
    protected final boolean loadStage(int stage) {
        switch(stage) {
            default:
                break;
            case 5:
                loadLabels(2);
                GameSprite bank = instance.spriteBank;
                // The lane image is added only if it is absent, so it survives repeated loads. The
                // other images are added unconditionally on each call.
                if(bank.getImage(121) == null)
                    bank.addImage(121, "/lane.png");
                bank.addPng(123, "/diamond_125.png");
                bank.addPng(124, "/diamond_100.png");
                bank.addPng(125, "/diamond_75.png");
                bank.addPng(126, "/diamond_50.png");
                bank.addPng(127, "/diamond_25.png");
                bank.addImage(100, "/ball_F1.png");
                bank.addImage(101, "/ball_F2.png");
                bank.addImage(102, "/ball_F3.png");
                bank.addImage(103, "/ball_F4.png");
                bank.addImage(104, "/ball_F5.png");
                bank.addImage(105, "/ball_F6.png");
                bank.addImage(106, "/ball_F7.png");
                bank.addImage(107, "/ball_F8.png");
                bank.addPng(2, "/pintop.png");
                bank.addFile( 3, "/pinfall1.png");
                bank.addFile( 4, "/pinfall2.png");
                bank.addFile( 5, "/pinfall3.png");
                bank.addFile( 6, "/pinfall4.png");
                bank.addFile( 7, "/pinfall5.png");
                bank.addFile( 8, "/pinfall6.png");
                bank.addPng(131, "/scorecard_arrow_right.png");
                bank.addPng(130, "/scorecard_arrow.png");
                bank.addPng(18, "/scrdark.png");
                bank.addPng(20, "/scr10d.png");
                bank.addPng(22, "/scrttl.png");
                bank.addPng(19, "/scrlite.png");
                bank.addPng(21, "/scr10l.png");
                bank.addImage(108, "/ball_ov_F1.png");
                bank.addImage(109, "/ball_ov_F2.png");
                bank.addImage(110, "/ball_ov_F3.png");
                bank.addImage(111, "/ball_ov_F4.png");
                bank.addImage(112, "/ball_ov_F5.png");
                bank.addPng(31, "/background.png");
                bank.addImage(113, "/ball_ov_F6.png");
                bank.addImage(114, "/ball_ov_F7.png");
                bank.addImage(115, "/ball_ov_F8.png");
                break;

            case 13:
                String s7 = "/trophy_bronze.plte";
                switch(instance.trophyLevel) {
                    case 1:
                        s7 = "/trophy_silver.plte";
                        break;

                    case 2:
                        s7 = "/trophy_gold.plte";
                        break;
                }
                // When winStreak equals the difficulty scale, sprite 180 is used and frame 10 of
                // its part 2 is rebuilt with the trophy palette for trophyLevel: 0 or any other
                // value gives bronze, 1 silver, 2 gold. Otherwise sprite 178 or 179 is picked at
                // random.
                if(BowlingScreen.winStreak == getDifficultyScale()) {
                    ballSprite = GameSprite.create(180);
                    byte abyte22[] = BowlingScreen.insertChunk(getBytes(26), readResource(s7));
                    Image image = Image.createImage(abyte22, 0, abyte22.length);
                    ((GameSprite[])ballSprite.parts[2])[10].image = image;
                    footerSprite = new GameSprite(ballSprite, 0, true);
                } else {
                    ballSprite = GameSprite.create(Math.abs(random.nextInt() % 2) + 178);
                    footerSprite = new GameSprite(ballSprite, 0, 0, 0, 0, 0, true);
                }
                GameSprite fireworkBank = instance.spriteBank;
                // each firework frame is recoloured with the red, green, purple and yellow palettes
                byte abyte0[] = BowlingScreen.insertChunk(readResource("/winGame01.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(134, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(146, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(152, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(158, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0002.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(135, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(147, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(153, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(159, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0003.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(136, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(148, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(154, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(160, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0004.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(137, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(149, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(155, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(161, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0005.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(138, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(150, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(156, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(162, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0006.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(139, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(151, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(157, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(163, Image.createImage(abyte0, 0, abyte0.length));
                // The set must be registered under id 133 before createFirework runs, because that
                // method looks it up by this id.
                fireworkBank.sets.put(new Integer(133), GameSprite.loadSpriteSet("/winGame01.uspac", "/winGame01.png,/firework0002.png,/firework0003.png,/firework0004.png,/firework0005.png,/firework0006.png", (short[])null));
                fireworks = (new GameSprite[] {
                        instance.createFirework(), instance.createFirework(), instance.createFirework()
                });
                // The three fireworks start 0, 200 and 400 apart, so they do not burst together.
                for(int j_1 = 0; j_1 < fireworks.length; j_1++)
                    fireworks[j_1].setDelay(j_1 * 200);

                break;
        }
        return true;
    }

    /**
     * Builds one firework at a random position with a randomly chosen palette. It needs set 133
     * and the recoloured images from stage 13.
     */
    public final GameSprite createFirework() {
        GameSprite fireworkSet = spriteBank.findById(133);
        // 0 keeps the original colours, otherwise the first image id of a recoloured set
        int k_1 = Math.abs(random.nextInt() % 5);
        switch(k_1) {
            default:
                break;

            case 1:
                k_1 = 134;
                break;

            case 2:
                k_1 = 146;
                break;

            case 3:
                k_1 = 152;
                break;

            case 4:
                k_1 = 158;
                break;
        }
        GameSprite frames[] = (GameSprite[])fireworkSet.parts[2];
        GameSprite newFrames[] = new GameSprite[frames.length];
        // The colour blocks hold six frames each, so a recoloured firework works only while the
        // set has at most six frames.
        for(int l_1 = 0; l_1 < newFrames.length; l_1++)
            if(k_1 != 0)
                newFrames[l_1] = new GameSprite(spriteBank.getPart(l_1 + k_1));
            else
                newFrames[l_1] = frames[l_1];

        GameSprite animation = new GameSprite((short[])fireworkSet.parts[0], (int[])fireworkSet.parts[1], newFrames);
        // nextInt() % (width/2) can be negative, so the offset falls in about -width/2..width/2;
        // for a width of 240 that is -119..119. The same holds for height.
        return new GameSprite(animation, 0, 0, random.nextInt() % (getWidth() >> 1), random.nextInt() % (getHeight() >> 1), 0, true);
    }

    /**
     * Builds the menu or panel for screen id i1, with j1 passed through to the builders. Unknown
     * ids return null.
     */
    protected final GameSprite buildMenu(int i1, int j1) {
        switch(i1) {
            default:
                return null;

            // Screens 10 and 50 share one layout. Each row opens the screen id given as its last
            // argument, 11 to 16.
            case 10:
            case 50:
                buildScreen(i1, -2, lookupText(50, labelTexts, 0), -2, j1, cmdSelect, menuDecoration);
                addPendingText(i1, 0, lookupText(24, labelTexts, 0), null, 11);
                addPendingText(i1, 1, lookupText(25, labelTexts, 0), null, 12);
                addPendingText(i1, 2, lookupText(26, labelTexts, 0), null, 13);
                addPendingText(i1, 3, lookupText(27, labelTexts, 0), null, 14);
                addPendingText(i1, 4, lookupText(28, labelTexts, 0), null, 15);
                addPendingText(i1, 5, lookupText(29, labelTexts, 0), null, 16);
                return finishScreen();

            case 11:
                return createPanel(i1, -10, labelTexts, lookupText(17, labelTexts, 0), 0, 31, null, j1);

            case 12:
                return createPanel(i1, -10, labelTexts, lookupText(18, labelTexts, 0), 0, 32, null, j1);

            case 13:
                return createPanel(i1, -10, labelTexts, lookupText(19, labelTexts, 0), 0, 33, null, j1);

            case 14:
                return createPanel(i1, -10, labelTexts, lookupText(20, labelTexts, 0), 0, 34, null, j1);

            case 15:
                return createPanel(i1, -10, labelTexts, lookupText(21, labelTexts, 0), 0, 35, null, j1);

            case 16:
                // Missing application properties are replaced with placeholders so that
                // toCharArray never sees null.
                char achar[][] = new char[3][];
                String s9 = ((MIDlet)AppHost.app).getAppProperty("MIDlet-Name");
                if(s9 == null)
                    s9 = "??";
                achar[0] = s9.toCharArray();
                String s10 = ((MIDlet)AppHost.app).getAppProperty("MIDlet-Version");
                if(s10 == null)
                    s10 = "?.?.?";
                achar[1] = s10.toCharArray();
                String s11 = ((MIDlet)AppHost.app).getAppProperty("MIDlet-Vendor");
                if(s11 == null)
                    s11 = "??";
                achar[2] = s11.toCharArray();
                return createPanel(i1, -10, labelTexts, lookupText(22, labelTexts, 0), 0, 36, achar, j1);

            case 17:
                // Only row 0 is filled; row 1 stays null when passed to createPanel.
                char achar1[][] = new char[2][];
                achar1[0] = (char[])appName;
                return createPanel(i1, -10, labelTexts, lookupText(50, labelTexts, 0), 0, 65, achar1, j1);

            case 51:
                buildScreen(i1, -3, lookupText(6, labelTexts, 0), -1, j1, null, menuDecoration);
                addPendingText(i1, 0, new char[0], null, -1);
                return finishScreen();

            case 58:
                buildScreen(i1, -2, "ADJUST AI".toCharArray(), -1, j1, null, menuDecoration);
                addPendingText(i1, 0, new StringBuffer().append("Angle mean: ").append(GameSprite.aiSettings[0]).toString().toCharArray(), null, -1);
                addPendingText(i1, 1, new StringBuffer().append("Angle deviation: ").append(GameSprite.aiSettings[1]).toString().toCharArray(), null, -1);
                addPendingText(i1, 2, new StringBuffer().append("Position mean: ").append(fixedToString(GameSprite.aiSettings[2])).toString().toCharArray(), null, -1);
                addPendingText(i1, 3, new StringBuffer().append("Position deviation: ").append(fixedToString(GameSprite.aiSettings[3])).toString().toCharArray(), null, -1);
                StringBuffer _tmp = new StringBuffer().append("Power mean: ");
                int k1;
                // Power means below 219730 are shown as the rounded value of 384526 instead of the
                // stored setting. The stored setting itself is left unchanged.
                if(GameSprite.aiSettings[4] >= 219730) {
                    k1 = roundToUnit(GameSprite.aiSettings[4]);
                } else {
                    k1 = roundToUnit(384526);
                }
                addPendingText(i1, 4, _tmp.append(fixedToString(k1)).toString().toCharArray(), null, -1);
                addPendingText(i1, 5, new StringBuffer().append("Power deviation: ").append(fixedToString(GameSprite.aiSettings[5])).toString().toCharArray(), null, -1);
                addPendingText(i1, 6, new StringBuffer().append("Spin mean: ").append(fixedToString(GameSprite.aiSettings[6])).toString().toCharArray(), null, -1);
                addPendingText(i1, 7, new StringBuffer().append("Spin deviation: ").append(fixedToString(GameSprite.aiSettings[7])).toString().toCharArray(), null, -1);
                addPendingText(i1, 8, new StringBuffer().append("Shot copy: ").append(GameSprite.shotCopy).toString().toCharArray(), null, -1);
                return finishScreen();
        }
    }

    private Object lock;
    private static int tickCount;
    public static Vector eventQueue;
    public static GameScreen instance;
    public static boolean paused;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean hintsEnabled;
    public static boolean fullscreen;
    public static boolean canContinue;
    public static boolean quitting;
    public static Object sharedData;
    private long lastTime;
    private int gameMode;
    private int[] scratchValues;
    private int frameCount;
    private int stepCount;
    private boolean saveLocked;
    private char[][] textLines;
    private String statusMessage;
    private int savedSelection;
    private Object menuDecoration;
    private Object cmdSelect;
    private Object appName;
    private char[] profileName;
    private Random random;
    private String playerName;
    private byte[] recordBytes;
    private int progress;
    private int trophyLevel;
    private boolean extraOption;
    private int menuIndex;
    private int[] scoreTable;
    private char[][] labelTexts;
    private int[] statistics;
    private boolean[] unlockFlags;
    private int selectedLevel;
    private GameSprite[] profiles;
    private boolean[] rewardFlags;
    public boolean active;
    public char[] labelChars;
    public GameSprite ballSprite;
    public GameSprite footerSprite;
    public GameSprite[] fireworks;
    public boolean saveEnabled;
    public GameSprite spriteBank;
}
