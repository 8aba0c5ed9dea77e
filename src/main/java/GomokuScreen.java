/*
 * Runs one chapter of a colour-lines puzzle on a 9 by 9 grid: pieces travel along found paths, and
 * five or more of one colour in a line vanish for 10 points. The constructor loads chapter art,
 * dialogue and a popup menu, then initBoard places the first pieces and sets the target score.
 * update steers screenMode and state, and render paints from the same fields. Move phases 2 to 4
 * advance inside the draw methods that render calls, so painting changes the board. Chapter,
 * thunder count and music are static fields shared with other screens.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GomokuScreen implements Screen, InputListener, SelectionListener {

    /**
     * Flow stage inside the game mode: 0 shows the chapter's opening talk, 1 is play, and 2 shows
     * the win or lose line until the confirm key leaves the screen.
     */
    private int state;
    private Image levelImage = null;
    private Image boardBackground = null;
    private int screenWidth;
    private int screenHeight;
    private Image[] piece1Frames = null;
    private Image[] piece2Frames = null;
    private Image[] piece3Frames = null;
    private Image[] piece4Frames = null;
    private Image[] piece5Frames = null;
    private Image[] piece6Frames = null;
    private Image[] piece7Frames = null;
    private Image shadowImage = null;
    private Image tempImage = null;
    /**
     * Horizontal positions of the four clouds. The cloud thread lowers each by one every 60 ms and
     * moves it back to the right edge once the whole image has left the screen.
     */
    public int[] cloudOffsets;
    private Image[] cloudImages = null;
    /**
     * Loop condition of the cloud thread. releaseResources sets it false, so that thread leaves
     * its loop on its next pass.
     */
    private boolean cloudsLoaded = false;
    public Image bar1Image = null;
    public Image hudBar2 = null;
    public Image bar3Image = null;
    public Image bar4Image = null;
    public Image corner5Image = null;
    public Image corner6Image = null;
    public Image corner7Image = null;
    public Image corner8Image = null;
    public Image talkBackImage = null;
    public Image menuBar2 = null;
    public Image wen1Image = null;
    public Image wen2Image = null;
    public Image headPortrait = null;
    public Image headBarTextClip = null;
    /**
     * Frame index handed to drawLeftSpeakerDialog for the chapter's portrait speaker, set per
     * chapter in the constructor.
     */
    private int speakerClipFrame;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public Image liangImage = null;
    public Image portraitImage = null;
    /**
     * The opening dialogue shown while state is 0. currentTalkSides holds, for the same index, 1
     * for a line drawn by drawLeftSpeakerDialog with portraitImage or 2 for a line drawn by
     * drawRightSpeakerDialog with liangImage.
     */
    private String[] currentTalkLines = null;
    private int[] currentTalkSides = null;
    /**
     * Index into the current talk arrays, advanced by the confirm key and reset to 0 when play
     * starts.
     */
    private int talkIndex;
    private String[] levelTalkLines = null;
    private int[] levelTalkSides = null;
    /**
     * Target of the current move as {row, column, colour}. It is filled in updateSelection and
     * checked for a line once the piece arrives.
     */
    private int[] lastMove = null;
    /**
     * Index in board.path of the cell the moving piece occupies. It grows by one per paint during
     * phase 2 and returns to 0 when the move ends.
     */
    private int moveIndex;
    /**
     * Pieces shown during phase 4. They are written into the grid after the third frame, and the
     * array is then set to null.
     */
    public Piece[] spawnPieces = null;
    /**
     * Three-piece preview drawn at the top. Only their colours are read here, and they become the
     * colours of the next spawn.
     */
    public Piece[] nextPieces = null;
    /**
     * Pixel top-left corner of the cursor cell. It is always the board's left or top edge plus a
     * whole number of 18-pixel cells.
     */
    public int cursorY;
    public int cursorX;
    /**
     * Board width and height in pixels. boardSize / 9 = 18 is the cell size used in every
     * coordinate formula.
     */
    private static int boardSize = 162;
    /**
     * Move phase: 0 idle, 1 a piece is selected, 2 the piece is stepping along its path, 3 a
     * finished line is flashing, 4 new pieces are appearing.
     */
    private int phase;
    /**
     * Frame 0..2 of the selected piece's animation, advanced at most every 100 ms in drawBoard.
     */
    private int animFrame;
    /**
     * Frame used for the flashing line. It counts 2, 1, 0 over three paints and is then reset to
     * 2.
     */
    private int flashCounter;
    /**
     * Frame of the spawn animation, counting 0, 1, 2 over three paints.
     */
    private int spawnFrame;
    /**
     * Selected piece as {row, column, colour}. It is the path start handed to findPath.
     */
    private int[] selectedCell;
    private PathGrid board = null;
    private int score;
    private int targetScore;
    /**
     * Colour of the line being flashed, taken from the cell or spawned piece that completed it.
     */
    private int matchType;
    /**
     * Vertical shift added to every board, cursor and preview y coordinate.
     */
    public int offsetY = -5;
    private int pieceStartX = 40;
    private int pieceStartY = 20;
    public Image blueBar = null;
    public Image greenBar = null;
    public Image headIcon = null;
    public Image thunderIcon = null;
    public Image[] digitImages = null;
    public Image[] symbolImages = null;
    /**
     * Grid cell under the cursor, recomputed only when the confirm key is pressed. drawBoard and
     * activateThunder read the value from that last press.
     */
    private int cursorRow;
    private int cursorCol;
    private Random random = new Random();
    public boolean isWinning = false;
    private String[] loseLines = {//兵败后说话
            "革命尚未成功，同志仍需努力。",
            "水平不错，再练两三年就能赶上我了！",
            "一步踏错，满盘皆输啊！",
            "人生太灰暗了！"};
    private String[] winLines = {//胜利后说话
            "夫人，主公不在，请多保重身体。老臣先告辞了……",
            "将军，老臣别过了。",
            "士元兄，你若还在，何愁天下不定啊。",
            "罢了，罢了，天意灭汉，丞相就不要勉强了。"};
    /**
     * State of six rising bubbles used in chapter 4: frame type 0..2, position, upward speed of
     * 1..5 pixels, and a sideways step of +1 or -1.
     */
    private int[] floatType = new int[6];
    private int[][] floatPos = new int[6][2];
    private int[] floatSpeed = new int[6];
    private int[] floatDir = new int[6];
    private int decorTick = 0;
    private Image[] bombFrames = null;
    /**
     * Offsets applied with translate to the board layer in state 1. Only the x offset is ever
     * changed.
     */
    private int shakeOffsetX;
    private int shakeOffsetY;
    private boolean shaking = false;
    /**
     * Snow for chapter 1: snowTotal flakes, each with a position, sideways speed, grey colour and
     * landed flag. snowProgress is how many leading flakes count as landed when they reach the
     * bottom.
     */
    private int snowProgress;
    private int snowTotal;
    private int snowMaxSpeed;
    private int[] snowX = null;
    private int[] snowY = null;
    private int[] snowSpeedX = null;
    private int[] snowColor = null;
    private boolean[] snowLanded = null;
    /**
     * Board clip rectangle. It starts as an empty rectangle at the screen center, and
     * animateBoardClip widens it each update until it covers the screen.
     */
    private int boardClipX = MainCanvas.screenWidth >> 1;
    private int boardClipY = MainCanvas.screenHeight >> 1;
    private int boardClipWidth = 0;
    private int boardClipHeight = 0;
    public Animation continueMarker;
    //设置菜单
    public Image menuImage = null;
    public Image borderImage = null;
    public Image borderFrame = null;
    /**
     * Top offset in pixels of the popup menu. The menu gets the remaining screenHeight - 50
     * pixels.
     */
    public int menuOffset;
    public NavigationController popupMenu = null;
    public ItemQueue menuGroup = null;
    public MenuItem resumeMenuItem = null;
    public MenuItem musicMenuItem = null;
    public MenuItem quitMenuItem = null;
    public MenuItem helpMenuItem = null;
    /**
     * Overlay mode: 0 game, 1 popup menu, 2 help pages, 3 quit prompt. While it is not 0, the game
     * logic in update does not run.
     */
    private int screenMode = 0;
    /**
     * Scratch digits for drawNumber, holding the leading to trailing digit of the last number
     * drawn.
     */
    private int digitHigh;
    private int digitMid;
    private int digitLow;
    private int digitOnes;
    /**
     * Time of the last confirm key press, or of the end of the last idle talk. Idle talk starts
     * 8000 ms after it.
     */
    private long lastActiveTime;
    /**
     * Makes updateIdleTalk start the idle timer on the first play update, so time spent in the
     * opening talk does not count.
     */
    public boolean firstFrame = true;
    public boolean idleTalkActive = false;
    /**
     * Update counter for idle talk lines. It starts at 1 and is tested before incrementing, so
     * each line stays up for 30 updates.
     */
    private int idleTalkTick = 1;
    private int idleTalkIndex;
    private int idleTalkLine = 0;
    private String[][] idleTalks = {
            {"丞相，莫非棋路不对？", "此棋大有玄机。"},
            {"莫非丞相遇到难处了？", "未必未必。", "或许弹指之间就破解了。"},
            {"丞相素称一步一计，为何今日慢了许多。", "计由心生，方圆未定；既定方圆，挪移则不便。"},
            {"丞相好耐性。", "莫急，莫急。"}};
    private int[][] idleTalkSides = {
            {1, 2},
            {1, 2, 2},
            {1, 2},
            {1, 2}};
    /**
     * Short line spoken after a completed line; tipTick counts its display updates.
     */
    private boolean tipActive = false;
    private int tipTick = 1;
    private int tipIndex = 0;
    private String[] boardTips = {
            "乾坤已定！",
            "连！",
            "五子连珠！",
            "天乾地坤！。",
            "看我绝妙好棋！",
            "八阵图也未有此玄妙！"};
    /**
     * Shout shown while the thunder clears pieces; shoutTick counts its display updates.
     */
    public boolean shoutActive = false;
    private int shoutTick = 1;
    private int shoutIndex = 0;
    private String[] shoutLines = {
            "苍天助我，呼风唤雨！",
            "雷霆万钧！",
            "天雷破！"};
    /**
     * Time of the last frame change of the selected piece.
     */
    private long lastAnimTime;
    /**
     * Last step of the moving piece: its colour and the cells it moved from and to.
     */
    public int movingPieceType;
    public int[] movingFrom;
    public int[] movingTo;
    /**
     * Count of occupied cells from the latest hasEnoughPieces call. pickRandomCells sizes its
     * array with it.
     */
    private int pieceCount = 0;
    /**
     * Five {row, column} cells removed by the last thunder, drawn by drawThunderEffect.
     */
    private int[][] clearedCells = null;
    /**
     * True from the thunder until the bomb animation's last frame. clearFrame indexes bombFrames.
     */
    private boolean clearing = false;
    private int clearFrame = 0;
    //帮助菜单
    public int helpX = MainCanvas.gameX;
    public int helpY = MainCanvas.gameY;
    public int helpWidth = MainCanvas.gameWidth;
    public int helpHeight = MainCanvas.gameHeight;
    /**
     * Index of the shown help page in helpPages.
     */
    public int helpPage = 0;
    public String[] helpPages = {
            "游戏简介 三国争雄之卧龙传奇是一款彩线系列益智类游戏。以三国为背景，讲述了诸葛亮在人生最后的时刻，通过一个特殊的梦所经历的奇异故事，其精美的画面，完善的细节处理，富有趣味的人物对话，为精彩的游戏带来更多的乐趣。",
            "游戏规则 一、如何得分：将5颗或5颗以上相同颜色的子排成竖、横斜线，即可消去，得到十分。",
            "二、如何移动棋子：首先将选择框移动到要被移动的棋子上，点击“确定键“或“5键”，选中要移动的棋子，然后将选择框移动到要可移动到的位置上，点击“确定键”或“5键”即可，如果选中的棋子因棋路被堵不能到达目标位置，则本次移动操作将被取消. ",
            "游戏按键\n↑/2:向上移动选择框\n↓/8:向下移动选择框\n←/4:向左移动选择框\n→/6:右移移动选择框\n中键/5:选择当前棋子\n'*'键释放轰天雷（随机消除5个棋子）\n右软键:调出菜单"};

    /**
     * MainMenuCanvas.chapter must be 1..4. The chapter switch has no default, so other values leave
     * levelImage and the talk arrays null and paint fails. Chapter 1 adds snow, chapter 4 adds
     * bubbles, and every other chapter starts the clouds.
     */
    public GomokuScreen() {
        GameMIDlet.TIMER_PRE_FRAME = 60;
        screenWidth = MainCanvas.screenWidth;
        screenHeight = MainCanvas.screenHeight;
        MainCanvas.updateEnabled = true;
        MainCanvas.renderEnabled = true;
        state = 0;
        // 如果不是第四章，才加载小云朵
        if (MainMenuCanvas.chapter != 4) {
            cloudsLoaded = true;
            cloudImages = new Image[4];
            cloudImages[0] = MainCanvas.loadImage("/res/menu/cloud1.png");
            cloudImages[1] = MainCanvas.loadImage("/res/menu/cloud2.png");
            cloudImages[2] = MainCanvas.loadImage("/res/menu/cloud3.png");
            cloudImages[3] = MainCanvas.loadImage("/res/menu/cloud4.png");
            // Needs cloudImages filled first, since the thread reads their widths. The thread
            // keeps running while cloudsLoaded is true and the current screen id is 14.
            startCloudAnimation();
        }
        boardBackground = MainCanvas.loadImage("/res/game/44.png");
        shadowImage = MainCanvas.loadImage("/res/game/50.png");
        // The bomb strip gives the seven frames used by drawThunderEffect. tempImage is cleared
        // after each split, so only the frames stay referenced.
        tempImage = MainCanvas.loadImage("/res/game/Bomb.png");
        bombFrames = MainCanvas.splitImage(tempImage, 7);
        tempImage = null;
        liangImage = MainCanvas.loadImage("/res/menu/liang.png");
        talkBackImage = MainCanvas.loadImage("/res/menu/talkback.png");
        menuBar2 = MainCanvas.loadImage("/res/menu/bar2.png");
        wen1Image = MainCanvas.loadImage("/res/menu/wen1.png");
        wen2Image = MainCanvas.loadImage("/res/menu/wen2.png");
        headPortrait = MainCanvas.loadImage("/res/game/58.png");
        headBarTextClip = MainCanvas.loadImage("/res/game/59.png");
        blueBar = MainCanvas.loadImage("/res/game/blue.png");
        greenBar = MainCanvas.loadImage("/res/game/green.png");
        headIcon = MainCanvas.loadImage("/res/game/headIcon.png");
        thunderIcon = MainCanvas.loadImage("/res/game/thunder.png");
        // Frame 0 of the digit strip is only used for its width as the digit spacing; digit d is
        // frame d + 1 in drawNumber.
        tempImage = MainCanvas.loadImage("/res/game/num.png");
        digitImages = MainCanvas.splitImage(tempImage, 11);
        tempImage = null;
        // symbolImages[0] is drawn after the thunder icon, and symbolImages[1] between score and
        // target in drawHud.
        tempImage = MainCanvas.loadImage("/res/game/fuhao.png");
        symbolImages = MainCanvas.splitImage(tempImage, 2);
        tempImage = null;
        // The continue marker sits centered 82 pixels above the bottom and is updated only in
        // states 0 and 2.
        continueMarker = new Animation(MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 82);
        borderFrame = MainCanvas.loadImage("/res/menu/border.png");
        menuImage = MainCanvas.loadImage("/res/menu/Menu.png");
        menuGroup = new ItemQueue("", null);
        // The last argument is the id onEvent switches on, so the ids 1 to 4 here must match that
        // switch.
        resumeMenuItem = new MenuItem(menuImage, borderFrame, this, null, 1);
        musicMenuItem = new MenuItem(menuImage, borderFrame, this, null, 2);
        helpMenuItem = new MenuItem(menuImage, borderFrame, this, null, 3);
        quitMenuItem = new MenuItem(menuImage, borderFrame, this, null, 4);
        menuGroup.addItem(resumeMenuItem);
        menuGroup.addItem(musicMenuItem);
        menuGroup.addItem(helpMenuItem);
        menuGroup.addItem(quitMenuItem);
        popupMenu = new NavigationController(menuGroup, screenWidth, screenHeight, new GradientEffect(screenWidth));
        menuOffset = 50;
        popupMenu.setOffset(0, menuOffset);
        popupMenu.setDrawSize(screenWidth, screenHeight - menuOffset);
        popupMenu.setDelay(10, 20L);
        popupMenu.listener = this;
        popupMenu.start();
        // Each chapter sets the background, the portrait and its frame, and the opening dialogue
        // with its side values.
        switch (MainMenuCanvas.chapter) {
            case 1:
                levelImage = MainCanvas.loadImage("/res/game/45.png");
                speakerClipFrame = 2;
                levelTalkLines = new String[5];
                levelTalkLines[0] = "这不是军师，不对，现在应该称呼丞相了。";
                levelTalkLines[1] = "此棋的规则尊夫人已经都交代清楚了吧。";
                levelTalkLines[2] = "只有一点尚不知，此棋该如何取胜？";
                levelTalkLines[3] = "五子连成一线后便会消失，消去若干组即可。";
                levelTalkLines[4] = "那又有何难。";
                levelTalkSides = new int[5];
                levelTalkSides[0] = 1;
                levelTalkSides[1] = 1;
                levelTalkSides[2] = 2;
                levelTalkSides[3] = 1;
                levelTalkSides[4] = 2;
                initSnow();
                portraitImage = MainCanvas.loadImage("/res/menu/pan.png");
                break;
            case 2:
                levelImage = MainCanvas.loadImage("/res/game/46.png");
                speakerClipFrame = 5;
                levelTalkLines = new String[6];
                levelTalkLines[0] = "张将军！";
                levelTalkLines[1] = "哟！原来是丞相！来来来！我们痛饮三杯！";
                levelTalkLines[2] = "将军又喝酒了！主公叮嘱再三行军切勿饮酒！";
                levelTalkLines[3] = "唉......俺也不想，可俺不喝酒就头疼。";
                levelTalkLines[4] = "这盘棋弄得我好生恼火！军师你来替俺出个主意！";
                levelTalkLines[5] = "将军莫急，容我细看。";
                levelTalkSides = new int[6];
                levelTalkSides[0] = 2;
                levelTalkSides[1] = 1;
                levelTalkSides[2] = 2;
                levelTalkSides[3] = 1;
                levelTalkSides[4] = 1;
                levelTalkSides[5] = 2;
                portraitImage = MainCanvas.loadImage("/res/menu/yu.png");
                break;
            case 3:
                levelImage = MainCanvas.loadImage("/res/game/47.png");
                speakerClipFrame = 4;
                levelTalkLines = new String[4];
                levelTalkLines[0] = "好你个卧龙！你不辅佐主公，来此做甚！";
                levelTalkLines[1] = "原来是凤雏，你走之后，诸事不利啊！";
                levelTalkLines[2] = "你休得推脱，今天不解开此棋，休得离开！";
                levelTalkLines[3] = "好你个凤雏，还是这么不让人省心。";
                levelTalkSides = new int[4];
                levelTalkSides[0] = 1;
                levelTalkSides[1] = 2;
                levelTalkSides[2] = 1;
                levelTalkSides[3] = 2;
                portraitImage = MainCanvas.loadImage("/res/menu/nv.png");
                break;
            case 4:
                levelImage = MainCanvas.loadImage("/res/game/48.png");
                speakerClipFrame = 3;
                levelTalkLines = new String[4];
                levelTalkLines[0] = "主公！真的是主公！臣......已经尽力了。";
                levelTalkLines[1] = "丞相速速起来，速速起来。罪不至丞相啊。";
                levelTalkLines[2] = "主公！臣有万千之语，可却不知道如何开口。";
                levelTalkLines[3] = "丞相，天命如此，不可强求。";
                levelTalkSides = new int[4];
                levelTalkSides[0] = 2;
                levelTalkSides[1] = 1;
                levelTalkSides[2] = 2;
                levelTalkSides[3] = 1;
                tempImage = MainCanvas.loadImage("/res/game/qipao.png");
                MainCanvas.splitImage(tempImage, 3);
                tempImage = null;
                // Bubbles start just below the bottom edge, between screenHeight and screenHeight
                // + 9. The >>> 1 clears the sign bit, so each % gives a non-negative result. For
                // the direction, >> binds tighter than >, so a shifted value of zero or less
                // yields -1.
                for (int i = 0; i < 6; i++) {
                    this.floatPos[i][0] = (random.nextInt() >>> 1) % (MainCanvas.screenWidth - 10);
                    this.floatPos[i][1] = (random.nextInt() >>> 1) % 10 + MainCanvas.screenHeight;
                    this.floatSpeed[i] = (random.nextInt() >>> 1) % 5 + 1;
                    this.floatDir[i] = random.nextInt() >> 1 > 0 ? 1 : -1;
                    this.floatType[i] = (random.nextInt() >>> 1) % 3;
                }
                portraitImage = MainCanvas.loadImage("/res/menu/long.png");
        }
        // Only the level talk is ever put into the current arrays, and state 0 reads them.
        currentTalkLines = levelTalkLines;
        currentTalkSides = levelTalkSides;
        bar1Image = MainCanvas.loadImage("/res/menu/bar1.png");
        hudBar2 = MainCanvas.loadImage("/res/menu/bar2.png");
        bar3Image = MainCanvas.loadImage("/res/menu/bar3.png");
        bar4Image = MainCanvas.loadImage("/res/menu/bar4.png");
        corner5Image = MainCanvas.loadImage("/res/menu/corner5.png");
        corner6Image = MainCanvas.loadImage("/res/menu/corner6.png");
        corner7Image = MainCanvas.loadImage("/res/menu/corner7.png");
        corner8Image = MainCanvas.loadImage("/res/menu/corner8.png");
        // Playback starts only if music is on and no player exists yet, so a player left running
        // by another screen keeps playing.
        if (MainCanvas.musicEnabled && MainCanvas.musicPlayer == null) {
            MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
            MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
            MainCanvas.musicPlayer.play();
        }
        // initBoard comes last because it reads MainMenuCanvas.chapter for the target score and
        // loads the piece images that render needs.
        initBoard();
    }

    public final void update() {
        // The chapter decor moves before the mode switch, so snow and bubbles keep moving while
        // the menu, help or quit prompt is open.
        if (MainMenuCanvas.chapter == 4) {
            updateFloatingDecor();
        }
        if (MainMenuCanvas.chapter == 1) {
            updateSnow();
        }
        // Key 131072 or a pause request opens the menu from the game only; help and the quit
        // confirmation take that key to return to the game.
        if ((MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) && this.screenMode == 0) {
            this.screenMode = 1;
        }
        // Only screenMode 0 with state 1 reaches the play logic below this switch; every other
        // path returns.
        switch (this.screenMode) {
            case 0:
                switch (this.state) {
                    case 0:
                        continueMarker.update();
                        // Each confirm press shows the next line, and a press on the last line
                        // resets talkIndex and starts play. Chapter 1 has five lines, so its fifth
                        // press starts play.
                        if (MainCanvas.isKeyPressed(262176)) {
                            if (this.talkIndex + 1 >= this.currentTalkLines.length) {
                                this.talkIndex = 0;
                                this.state = 1;
                                return;
                            }
                            this.talkIndex++;
                            return;
                        }
                        return;
                    case 1:
                        break;
                    case 2:
                        this.continueMarker.update();
                        if (MainCanvas.isKeyPressed(262176)) {
                            // A win moves to the next chapter, wrapping 4 back to 1. Wrapping with
                            // the target reached goes to screen 15; otherwise screen 13 is
                            // reloaded. A loss resets thunderCount to 3.
                            if (this.isWinning) {
                                MainMenuCanvas.chapter++;
                                if (MainMenuCanvas.chapter > 4) {
                                    MainMenuCanvas.chapter = 1;
                                }
                                // isWinning is set only when the target is reached, and score
                                // never falls, so this branch is taken only when the chapter has
                                // just wrapped from 4 to 1.
                                if (isTargetReached() && MainMenuCanvas.chapter == 1) {
                                    if (MainCanvas.musicPlayer != null) {
                                        MainCanvas.musicPlayer.stop();
                                        MainCanvas.musicPlayer = null;
                                    }
                                    MainCanvas.reloadScreen = false;
                                    MainCanvas.setScreen(15);
                                    return;
                                }
                                MainCanvas.reloadScreen = true;
                                MainCanvas.setScreen(13);
                                return;
                            }
                            MainCanvas.reloadScreen = true;
                            MainMenuCanvas.thunderCount = 3;
                            MainCanvas.setScreen(13);
                            return;
                        }
                        return;
                    default:
                        return;
                }
                break;
            // Each pair of key codes is folded into one code for the menu, and the else-if chain
            // forwards at most one per update.
            case 1:
                if (MainCanvas.isKeyPressed(4096) || MainCanvas.isKeyPressed(4)) {
                    this.popupMenu.handleKey(4096);
                } else if (MainCanvas.isKeyPressed(8192) || MainCanvas.isKeyPressed(256)) {
                    this.popupMenu.handleKey(8192);
                } else if (MainCanvas.isKeyPressed(262144) || MainCanvas.isKeyPressed(32)) {
                    this.popupMenu.handleKey(262144);
                }
                return;
            case 2:
                updateHelp();
                return;
            case 3:
                exitToMenu();
                return;
            default:
                return;
        }

        // These run once per play update. Idle talk is checked before the tip and the shout, and
        // each only starts when none of the three is active, so at most one speech box shows at a
        // time.
        this.animateBoardClip();
        handleCursorKeys();
        activateThunder();
        updateShake();
        updateIdleTalk();
        updateBoardTip();
        updateThunderLine();
        // Entering state 2 stops this block from running again, so thunderCount grows by 3 only
        // once per win.
        if (isTargetReached()) {
            isWinning = true;
            MainMenuCanvas.thunderCount += 3;
            // 直接进入结束界面（state=2）
            this.state = 2;
        }
        // This test runs after the win test, so an update that both reaches the target and fills
        // the board ends as a loss, with the +3 thunder already added.
        if (isBoardFull()) {
            isWinning = false;
            this.state = 2;
        }
    }

    /**
     * Moves the clip's left and top in by 12 pixels per update and derives the width and height
     * symmetrically. With a 176-pixel width, x goes 88, 76, ..., 4, -8 and then stops, leaving a
     * 192-pixel-wide clip that covers the screen.
     */
    private final void animateBoardClip() {
        if (this.boardClipX > 0) {
            this.boardClipX -= 12;
        }
        if (this.boardClipY > 0) {
            this.boardClipY -= 12;
        }
        this.boardClipWidth = MainCanvas.screenWidth - (this.boardClipX << 1);
        this.boardClipHeight = MainCanvas.screenHeight - (this.boardClipY << 1);
    }

    /**
     * Moves the cursor one 18-pixel cell per press and undoes a step that leaves the board. Only
     * one key is handled per update, and the confirm key only when no direction key is pressed.
     */
    private final void handleCursorKeys() {
        if (MainCanvas.isKeyPressed(16400)) {
            this.cursorX -= boardSize / 9;
            // The left edge is (screenWidth - 162) / 2. With a 176 width that is 7, so x stays
            // within 7..151.
            if (this.cursorX < (this.screenWidth - boardSize) / 2) {
                this.cursorX += boardSize / 9;
            }
        } else if (MainCanvas.isKeyPressed(32832)) {
            this.cursorX += boardSize / 9;
            // Equality is enough on the right because x is always the left edge plus a multiple of
            // 18. With a 176 width, stepping right from 151 gives 169 = 7 + 162, and the step is
            // undone.
            if (this.cursorX == (this.screenWidth - boardSize) / 2 + boardSize) {
                this.cursorX -= boardSize / 9;
            }
        } else if (MainCanvas.isKeyPressed(4100)) {
            this.cursorY -= boardSize / 9;
            if (this.cursorY < (this.screenHeight - boardSize) / 2) {
                this.cursorY += boardSize / 9;
            }
        } else if (MainCanvas.isKeyPressed(8448)) {
            this.cursorY += boardSize / 9;
            if (this.cursorY == (this.screenHeight - boardSize) / 2 + boardSize) {
                this.cursorY -= boardSize / 9;
            }
        } else if (MainCanvas.isKeyPressed(262176)) {
            updateSelection();
        }
    }

    /**
     * Converts the cursor pixels to a cell and applies the selection rules. In phases 2, 3 and 4
     * none of the three tests match, so presses during animations only update cursorRow and
     * cursorCol.
     */
    public final void updateSelection() {
        // For the center cell, y minus the top edge is 72, and 72 / 18 = 4.
        this.cursorRow = (this.cursorY - (this.screenHeight - boardSize) / 2) / (boardSize / 9);
        this.cursorCol = (this.cursorX - (this.screenWidth - boardSize) / 2) / (boardSize / 9);
        // On an occupied cell in phase 0 the piece is selected. The third test then matches the
        // same cell and stores the same values again.
        if (this.phase == 0 && this.board.grid[this.cursorRow][this.cursorCol] != 0) {
            this.phase = 1;
            this.selectedCell[0] = this.cursorRow;
            this.selectedCell[1] = this.cursorCol;
            this.selectedCell[2] = this.board.grid[this.cursorRow][this.cursorCol];
        }
        // An empty target asks the grid for a path from the selected cell. An empty path cancels
        // the selection back to phase 0; otherwise phase 2 starts the walk in drawBoard.
        if (this.phase == 1 && this.board.grid[this.cursorRow][this.cursorCol] == 0) {
            this.lastMove[0] = this.cursorRow;
            this.lastMove[1] = this.cursorCol;
            this.lastMove[2] = this.selectedCell[2];
            this.board.findPath(this.selectedCell, this.lastMove);
            if (!this.board.path.isEmpty()) {
                this.phase = 2;
            } else {
                this.phase = 0;
            }
        }
        // An occupied cell while a piece is selected switches the selection to that piece.
        if (this.phase == 1 && this.board.grid[this.cursorRow][this.cursorCol] != 0) {
            this.phase = 1;
            this.selectedCell[0] = this.cursorRow;
            this.selectedCell[1] = this.cursorCol;
            this.selectedCell[2] = this.board.grid[this.cursorRow][this.cursorCol];
        }
    }

    public final void drawHud(Graphics graphics) {
        graphics.drawImage(this.headIcon, 4, 3, 0);
        graphics.drawImage(this.blueBar, 5 + this.headIcon.getWidth(), 3, 0);
        // The green bar is clipped to the score's share of the blue bar's width. The product is
        // taken before dividing so small scores are not lost: width 60, score 30 and target 60
        // give 30 pixels. The clip is reset to the full screen right after.
        graphics.setClip(5 + this.headIcon.getWidth(), 3, this.blueBar.getWidth() * this.score / this.targetScore, this.blueBar.getHeight());
        graphics.drawImage(this.greenBar, 5 + this.headIcon.getWidth(), 3, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.thunderIcon, 5 + this.headIcon.getWidth() + this.blueBar.getWidth(), 3, 0);
        graphics.drawImage(this.symbolImages[0], 5 + this.headIcon.getWidth() + this.blueBar.getWidth() + this.thunderIcon.getWidth(), 3, 0);
        // thunderCount is drawn beside the thunder icon. activateThunder spends it and a win adds
        // 3.
        drawNumber(MainMenuCanvas.thunderCount, graphics, 5 + this.headIcon.getWidth() + this.blueBar.getWidth() + this.thunderIcon.getWidth() + this.symbolImages[0].getWidth(), 3, Graphics.LEFT | Graphics.TOP);
        // The score ends at the screen center, symbolImages[1] starts there, and the target begins
        // one digit width to the right of center.
        drawNumber(this.score, graphics, MainCanvas.screenWidth >> 1, this.blueBar.getHeight() << 1, Graphics.RIGHT | Graphics.TOP);
        graphics.drawImage(this.symbolImages[1], MainCanvas.screenWidth >> 1, this.blueBar.getHeight() << 1, Graphics.LEFT | Graphics.TOP);
        drawNumber(this.targetScore, graphics, (MainCanvas.screenWidth >> 1) + this.digitImages[0].getWidth(), this.blueBar.getHeight() << 1, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws 0..9999 from the digit strip, where digit d is frame d + 1. Anchor LEFT|TOP lays digits
     * rightwards from x. Anchor RIGHT|TOP lays them leftwards so the number ends at x. Other
     * anchors draw only single digits. number must be non-negative.
     */
    private final void drawNumber(int number, Graphics graphics, int x, int y, int anchor) {
        if (number < 10) {
            graphics.drawImage(this.digitImages[number + 1], x, y, anchor);
            return;
        }
        if (number < 100) {
            // Two digits: 60 gives 6 and 0. Right anchoring draws the last digit at x and the
            // first one digit width to its left.
            this.digitHigh = number / 10;
            this.digitMid = number % 10;
            if (anchor == (Graphics.LEFT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x, y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitMid + 1], x + this.digitImages[0].getWidth(), y, Graphics.LEFT | Graphics.TOP);
                return;
            }
            if (anchor == (Graphics.RIGHT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitMid + 1], x, y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x - this.digitImages[0].getWidth(), y, Graphics.RIGHT | Graphics.TOP);
                return;
            }
        } else if (number < 1000) {
            // Three digits by hundreds, tens and ones: 300 gives 3, 0, 0.
            this.digitHigh = number / 100;
            this.digitMid = number % 100 / 10;
            this.digitLow = number % 100 % 10;
            if (anchor == (Graphics.LEFT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x, y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitMid + 1], x + this.digitImages[0].getWidth(), y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitLow + 1], x + (this.digitImages[0].getWidth() << 1), y, Graphics.LEFT | Graphics.TOP);
                return;
            }
            if (anchor == (Graphics.RIGHT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitLow + 1], x, y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitMid + 1], x - this.digitImages[0].getWidth(), y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x - (this.digitImages[0].getWidth() << 1), y, Graphics.RIGHT | Graphics.TOP);
                return;
            }
        } else {
            // Values over 9999 are only reported on the console, and nothing is drawn.
            if (number > 9999) {
                System.out.println("drawNum can't draw a num >9999");
                return;
            }
            // Four digits: 1250 gives 1, 2, 5, 0. With RIGHT|TOP the 0 lands at x and the 1 three
            // digit widths to its left.
            this.digitHigh = number / 1000;
            this.digitMid = number % 1000 / 100;
            this.digitLow = number % 1000 % 100 / 10;
            this.digitOnes = number % 1000 % 100 % 10;
            if (anchor == (Graphics.LEFT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x, y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitMid + 1], x + this.digitImages[0].getWidth(), y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitLow + 1], x + (this.digitImages[0].getWidth() << 1), y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitOnes + 1], x + this.digitImages[0].getWidth() * 3, y, Graphics.LEFT | Graphics.TOP);
                return;
            }
            if (anchor == (Graphics.RIGHT | Graphics.TOP)) {
                graphics.drawImage(this.digitImages[this.digitOnes + 1], x, y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitLow + 1], x - this.digitImages[0].getWidth(), y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitMid + 1], x - (this.digitImages[0].getWidth() << 1), y, Graphics.RIGHT | Graphics.TOP);
                graphics.drawImage(this.digitImages[this.digitHigh + 1], x - this.digitImages[0].getWidth() * 3, y, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /**
     * Paints the quit prompt over the whole screen: a solid background, the question above the
     * middle and two labels 20 pixels above the bottom corners. The question is centered using six
     * times the smallFont width of one character, plus 3.
     */
    public final void drawQuitConfirm(Graphics graphics) {
        graphics.setColor(263172);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(16777215);
        int charWidth = MainCanvas.smallFont.stringWidth("更");
        graphics.drawString("确定退出游戏？", ((MainCanvas.screenWidth - (charWidth * 6)) / 2) + 3, (MainCanvas.screenHeight / 2) - 30, 0);
        graphics.drawString("确定", 12, MainCanvas.screenHeight - 20, 0);
        graphics.drawString("返回", (MainCanvas.screenWidth - MainCanvas.smallFont.stringWidth("退出")) - 3 - 3 - 3 - 3, MainCanvas.screenHeight - 20, 0);
    }

    /**
     * Paints the scene in layers: a white fill, the chapter background and shadow, the HUD, the
     * state's content, and the frame border. The screenMode overlay comes last, so the menu, help
     * or quit prompt covers everything.
     */
    public final void render(Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.levelImage, MainCanvas.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        // 只有不是第四章时才绘制阴影
        if (MainMenuCanvas.chapter != 4) {
            // The shadow is placed 5 pixels above the background's bottom edge.
            graphics.drawImage(this.shadowImage, MainCanvas.screenWidth >> 1, this.levelImage.getHeight() - 5, Graphics.HCENTER | Graphics.TOP);
        }
        drawHud(graphics);
        switch (this.state) {
            case 0:
                GraphicsUtil.drawCorners(graphics, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
                // Side values other than 1 or 2 draw no dialog box for that line.
                switch (this.currentTalkSides[this.talkIndex]) {
                    case 1:
                        MainCanvas.drawLeftSpeakerDialog(graphics, this.portraitImage, this.headPortrait, this.speakerClipFrame, this.headBarTextClip, this.currentTalkLines[this.talkIndex]);
                        break;
                    case 2:
                        MainCanvas.drawRightSpeakerDialog(graphics, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.currentTalkLines[this.talkIndex]);
                        break;
                }
                this.continueMarker.paint(graphics);
                break;
            case 1:
                drawNextPieces(graphics);
                // The shake translation moves the board, matched, falling and bomb layers. It is
                // undone before the corners and speech boxes, so those stay still.
                graphics.translate(this.shakeOffsetX, this.shakeOffsetY);
                // The board is clipped to the rectangle that animateBoardClip opens from the screen
                // center.
                graphics.setClip(this.boardClipX, this.boardClipY, this.boardClipWidth, this.boardClipHeight);
                // drawBoard also advances the move in phase 2, so the walk proceeds one step per
                // paint.
                graphics.drawImage(this.boardBackground, (this.screenWidth >> 1) - 1, ((this.screenHeight >> 1) - 1) + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
                drawBoard(graphics);
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // The matched, falling and bomb drawings come after the clip reset, so the opening
                // clip does not cut them.
                drawMatchedPieces(graphics);
                drawFallingPieces(graphics);
                drawThunderEffect(graphics);
                graphics.translate(-this.shakeOffsetX, -this.shakeOffsetY);
                GraphicsUtil.drawCorners(graphics, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
                graphics.drawString("菜单", MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BASELINE);
                drawTalk(graphics);
                drawBoardTip(graphics);
                drawThunderLine(graphics);
                break;
            case 2:
                // The result view repaints the board without clip or shake. drawBoard still
                // advances a move left in phase 2, and the phase 3 and 4 draws keep running.
                graphics.drawImage(this.boardBackground, (this.screenWidth >> 1) - 1, ((this.screenHeight >> 1) - 1) + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
                drawBoard(graphics);
                drawNextPieces(graphics);
                drawMatchedPieces(graphics);
                drawFallingPieces(graphics);
                GraphicsUtil.drawCorners(graphics, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
                // Win and lose lines are picked by chapter - 1. A chapter 4 win is spoken by the
                // chapter portrait with frame 5, other wins by liangImage, and losses use the
                // portrait with frame chapter + 1.
                if (this.isWinning) {
                    if (MainMenuCanvas.chapter == 4) {
                        MainCanvas.drawLeftSpeakerDialog(graphics, this.portraitImage, this.headPortrait, 5, this.headBarTextClip, this.winLines[MainMenuCanvas.chapter - 1]);
                    } else {
                        MainCanvas.drawRightSpeakerDialog(graphics, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.winLines[MainMenuCanvas.chapter - 1]);
                    }
                } else {
                    MainCanvas.drawLeftSpeakerDialog(graphics, this.portraitImage, this.headPortrait, MainMenuCanvas.chapter + 1, this.headBarTextClip, this.loseLines[MainMenuCanvas.chapter - 1]);
                }
                this.continueMarker.paint(graphics);
                break;
        }
        GraphicsUtil.drawBorder(graphics, 0, 0, this.screenWidth, this.screenHeight, this.bar1Image, this.hudBar2, this.bar3Image, this.bar4Image, this.corner5Image, this.corner6Image, this.corner7Image, this.corner8Image);
        switch (this.screenMode) {
            case 1:
                this.popupMenu.paint(graphics);
                return;
            case 2:
                drawHelp(graphics);
                return;
            case 3:
                drawQuitConfirm(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Starts a random idle talk after 8000 ms without a confirm press, outside state 2, when no
     * other speech box is active. Direction keys do not reset the timer. Each line shows for 30
     * updates; after the last one the talk ends and the timer restarts, so a three-line talk lasts
     * 90 updates.
     */
    private final void updateIdleTalk() {
        if (this.firstFrame) {
            this.lastActiveTime = System.currentTimeMillis();
            this.firstFrame = false;
        }
        if (MainCanvas.isKeyPressed(262176)) {
            this.lastActiveTime = System.currentTimeMillis();
        }
        if (this.state != 2 && System.currentTimeMillis() - this.lastActiveTime > 8000 && !this.idleTalkActive && !this.tipActive && !this.shoutActive) {
            this.idleTalkActive = true;
            // (random.nextInt() >>> 1) is non-negative, so the modulo picks an index 0..3 into
            // idleTalks.
            this.idleTalkIndex = (random.nextInt() >>> 1) % this.idleTalks.length;
        }
        if (this.idleTalkActive && this.idleTalkTick++ % 30 == 0) {
            if (this.idleTalkLine + 1 < this.idleTalks[this.idleTalkIndex].length) {
                this.idleTalkLine++;
            } else {
                this.idleTalkLine = 0;
                this.idleTalkTick = 1;
                this.idleTalkActive = false;
                this.lastActiveTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Draws the active idle line with the same side values as the opening talk: 1 for the chapter
     * portrait with speakerClipFrame, 2 for liangImage.
     */
    private final void drawTalk(Graphics g) {
        if (this.idleTalkActive) {
            GraphicsUtil.drawCorners(g, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
            switch (this.idleTalkSides[this.idleTalkIndex][this.idleTalkLine]) {
                case 1:
                    MainCanvas.drawLeftSpeakerDialog(g, this.portraitImage, this.headPortrait, this.speakerClipFrame, this.headBarTextClip, this.idleTalks[this.idleTalkIndex][this.idleTalkLine]);
                    break;
                case 2:
                    MainCanvas.drawRightSpeakerDialog(g, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.idleTalks[this.idleTalkIndex][this.idleTalkLine]);
                    break;
            }
        }
    }

    /**
     * Starts a random tip when a line is flashing in phase 3 and no other speech box is active.
     * tipTick starts at 1 and is incremented before the test, so the tip stays for 29 updates
     * before tipTick returns to 1.
     */
    private final void updateBoardTip() {
        if (this.phase == 3 && !this.idleTalkActive && !this.tipActive && !this.shoutActive) {
            this.tipActive = true;
            this.tipIndex = (random.nextInt() >>> 1) % boardTips.length;
        }
        if (this.tipActive) {
            this.tipTick++;
            if (this.tipTick % 30 == 0) {
                this.tipTick = 1;
                this.tipActive = false;
            }
        }
    }

    private final void drawBoardTip(Graphics g) {
        if (this.tipActive) {
            GraphicsUtil.drawCorners(g, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
            MainCanvas.drawRightSpeakerDialog(g, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.boardTips[this.tipIndex]);
        }
    }

    /**
     * Same timing as the tip, 29 updates, but triggered by clearing, which the thunder sets and
     * drawThunderEffect clears after the bomb frames.
     */
    private final void updateThunderLine() {
        if (this.clearing && !this.idleTalkActive && !this.tipActive && !this.shoutActive) {
            this.shoutActive = true;
            this.shoutIndex = (random.nextInt() >>> 1) % this.shoutLines.length;
        }
        if (this.shoutActive) {
            this.shoutTick++;
            if (this.shoutTick % 30 == 0) {
                this.shoutTick = 1;
                this.shoutActive = false;
            }
        }
    }

    private final void drawThunderLine(Graphics g) {
        if (this.shoutActive) {
            GraphicsUtil.drawCorners(g, this.talkBackImage, this.menuBar2, this.wen1Image, this.wen2Image, this.screenWidth, this.screenHeight);
            MainCanvas.drawRightSpeakerDialog(g, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.shoutLines[this.shoutIndex]);
        }
    }

    /**
     * Paints every piece from the grid, with 0 drawing nothing and 1..7 choosing a colour strip,
     * then draws the cursor on top.
     */
    private final void drawBoard(Graphics g) {
        if (this.phase == 2) {
            advanceMove();
        }
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // The selected piece is found through cursorRow and cursorCol. They keep the value
                // of the last confirm press, which in phase 1 is the selected cell. Only that
                // piece plays frames 0..2; all others use frame 2.
                if (this.phase == 1 && i == this.cursorRow && j == this.cursorCol) {
                    switch (this.board.grid[i][j]) {
                        case 1:
                            // Cell (i, j) is drawn at x = left edge + 18 * j and y = top edge + 18
                            // * i + offsetY. On a 176 by 208 screen, cell (4, 4) lands at (79,
                            // 90).
                            g.drawImage(this.piece1Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 2:
                            g.drawImage(this.piece2Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 3:
                            g.drawImage(this.piece3Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 4:
                            g.drawImage(this.piece4Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 5:
                            g.drawImage(this.piece5Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 6:
                            g.drawImage(this.piece6Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 7:
                            g.drawImage(this.piece7Frames[this.animFrame], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                    // The frame advances at most once per 100 ms, checked on each paint.
                    if (System.currentTimeMillis() - this.lastAnimTime > 100) {
                        this.animFrame++;
                        if (this.animFrame > 2) {
                            this.animFrame = 0;
                        }
                        this.lastAnimTime = System.currentTimeMillis();
                    }
                } else {
                    switch (this.board.grid[i][j]) {
                        case 1:
                            g.drawImage(this.piece1Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 2:
                            g.drawImage(this.piece2Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 3:
                            g.drawImage(this.piece3Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 4:
                            g.drawImage(this.piece4Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 5:
                            g.drawImage(this.piece5Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 6:
                            g.drawImage(this.piece6Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 7:
                            g.drawImage(this.piece7Frames[2], ((this.screenWidth - boardSize) / 2) + (j * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (i * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                            break;
                    }
                }
            }
        }
        // Two black rectangles one pixel apart make the cursor two pixels thick, each the size of
        // an 18-pixel cell.
        g.setColor(0, 0, 0);
        g.drawRect(this.cursorX - 1, (this.cursorY + this.offsetY) - 1, boardSize / 9, boardSize / 9);
        g.drawRect(this.cursorX - 2, (this.cursorY + this.offsetY) - 2, boardSize / 9, boardSize / 9);
    }

    /**
     * Draws the preview colours in a row starting at (pieceStartX, pieceStartY + offsetY), one
     * cell width apart, using each colour's resting frame 2.
     */
    public final void drawNextPieces(Graphics graphics) {
        for (int i = 0; i < this.nextPieces.length; i++) {
            switch (this.nextPieces[i].color) {
                case 1:
                    graphics.drawImage(this.piece1Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    graphics.drawImage(this.piece2Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                    graphics.drawImage(this.piece3Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 4:
                    graphics.drawImage(this.piece4Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    graphics.drawImage(this.piece5Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 6:
                    graphics.drawImage(this.piece6Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 7:
                    graphics.drawImage(this.piece7Frames[2], this.pieceStartX + ((i * boardSize) / 9), this.pieceStartY + this.offsetY, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
    }

    /**
     * In phase 3, redraws the line cells held in board.collected with frame flashCounter. Those
     * grid cells are already zero, so this is their only drawing. After frame 0 the phase returns
     * to 0 and collected is emptied before the next isWinningMove.
     */
    public final void drawMatchedPieces(Graphics graphics) {
        if (this.phase == 3) {
            for (int i = 0; i < this.board.collected.size(); i++) {
                int[] coordinate = (int[]) this.board.collected.elementAt(i);
                switch (this.matchType) {
                    case 1:
                        graphics.drawImage(this.piece1Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        graphics.drawImage(this.piece2Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 3:
                        graphics.drawImage(this.piece3Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawImage(this.piece4Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        graphics.drawImage(this.piece5Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 6:
                        graphics.drawImage(this.piece6Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 7:
                        graphics.drawImage(this.piece7Frames[this.flashCounter], ((this.screenWidth - boardSize) / 2) + (coordinate[1] * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (coordinate[0] * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
            this.flashCounter--;
            if (this.flashCounter < 0) {
                this.phase = 0;
                this.flashCounter = 2;
                this.board.collected.removeAllElements();
            }
        }
    }

    /**
     * In phase 4, shows the spawned pieces at their cells with frames 0, 1 and 2 over three
     * paints. The grid cells stay empty until the third paint.
     */
    public final void drawFallingPieces(Graphics graphics) {
        if (this.phase == 4) {
            for (int i = 0; i < this.spawnPieces.length; i++) {
                switch (this.spawnPieces[i].color) {
                    case 1:
                        graphics.drawImage(this.piece1Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        graphics.drawImage(this.piece2Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 3:
                        graphics.drawImage(this.piece3Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawImage(this.piece4Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        graphics.drawImage(this.piece5Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 6:
                        graphics.drawImage(this.piece6Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 7:
                        graphics.drawImage(this.piece7Frames[this.spawnFrame], ((this.screenWidth - boardSize) / 2) + (this.spawnPieces[i].column * (boardSize / 9)), ((this.screenHeight - boardSize) / 2) + (this.spawnPieces[i].row * (boardSize / 9)) + this.offsetY, Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
            this.spawnFrame++;
            if (this.spawnFrame > 2) {
                this.phase = 0;
                this.spawnFrame = 0;
                // Each piece is written into the grid before its line check, so the check sees
                // only the pieces placed so far.
                int i = 0;
                while (true) {
                    if (i >= this.spawnPieces.length) {
                        break;
                    }
                    int[] coordinate = new int[3];
                    this.board.grid[this.spawnPieces[i].row][this.spawnPieces[i].column] = this.spawnPieces[i].color;
                    coordinate[0] = this.spawnPieces[i].row;
                    coordinate[1] = this.spawnPieces[i].column;
                    coordinate[2] = this.spawnPieces[i].color;
                    // A spawned piece that completes a line scores like a move and switches to the
                    // flash phase; the loop stops at the first such piece, and the pieces after it
                    // land without a check.
                    if (isWinningMove(coordinate)) {
                        this.score += 10;
                        this.phase = 3;
                        this.matchType = coordinate[2];
                        int j = 0;
                        while (true) {
                            if (j >= this.board.collected.size()) {
                                break;
                            }
                            int[] cell = (int[]) this.board.collected.elementAt(j);
                            // Cells of the finished line are emptied now; drawMatchedPieces shows
                            // them from collected during the flash.
                            this.board.grid[cell[0]][cell[1]] = 0;
                            j++;
                        }
                        for (j = i + 1; j < this.spawnPieces.length; j++) {
                            this.board.grid[this.spawnPieces[j].row][this.spawnPieces[j].column] = this.spawnPieces[j].color;
                        }
                        break;
                    } else {
                        i++;
                    }
                }
                this.spawnPieces = null;
            }
        }
    }

    /**
     * Loads seven colour strips of three frames each. The grid value 1..7 picks the strip; frame 2
     * is the resting image, and frames 0..2 serve the selection, flash and spawn animations.
     */
    public final void loadPieceImages() {
        tempImage = MainCanvas.loadImage("/res/game/1.png");
        piece1Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/2.png");
        piece2Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/3.png");
        piece3Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/4.png");
        piece4Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/5.png");
        piece5Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/6.png");
        piece6Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
        tempImage = MainCanvas.loadImage("/res/game/7.png");
        piece7Frames = MainCanvas.splitImage(tempImage, 3);
        tempImage = null;
    }

    /**
     * Resets the board for a new game. The cursor starts on the center cell (4, 4), the first five
     * pieces are written straight into the grid without a spawn animation, three preview colours
     * are chosen, and the chapter sets the target score.
     */
    public final void initBoard() {
        loadPieceImages();
        this.cursorY = ((this.screenHeight - boardSize) / 2) + (4 * (boardSize / 9));
        this.cursorX = ((this.screenWidth - boardSize) / 2) + (4 * (boardSize / 9));
        this.phase = 0;
        this.animFrame = 0;
        this.flashCounter = 2;
        this.spawnFrame = 0;
        this.moveIndex = 0;
        this.lastMove = new int[3];
        this.selectedCell = new int[3];
        this.board = new PathGrid();
        this.spawnPieces = this.board.spawnRandomCells(5);
        for (int i = 0; i < 5; i++) {
            this.board.grid[this.spawnPieces[i].row][this.spawnPieces[i].column] = this.spawnPieces[i].color;
        }
        this.nextPieces = this.board.spawnRandomCells(3);
        this.score = 0;
        // 60, 300, 600 and 1250 points mean 6, 30, 60 and 125 lines at 10 points each.
        switch (MainMenuCanvas.chapter) {
            case 1:
                this.targetScore = 60;
                break;
            case 2:
                this.targetScore = 300;
                break;
            case 3:
                this.targetScore = 600;
                break;
            case 4:
                this.targetScore = 1250;
                break;
        }
    }

    /**
     * Moves the travelling piece one path step per call, from path[moveIndex] to path[moveIndex +
     * 1], so a path of four cells takes three paints. On arrival the path lists are cleared and
     * the target cell is checked for a line.
     */
    public final void advanceMove() {
        this.board.simplifyPath();
        if (!this.board.path.isEmpty()) {
            this.movingFrom = (int[]) this.board.path.elementAt(this.moveIndex);
            this.movingPieceType = this.board.grid[this.movingFrom[0]][this.movingFrom[1]];
            this.moveIndex++;
            this.board.grid[this.movingFrom[0]][this.movingFrom[1]] = 0;
            this.movingTo = (int[]) this.board.path.elementAt(this.moveIndex);
            this.board.grid[this.movingTo[0]][this.movingTo[1]] = this.movingPieceType;
            if (this.moveIndex == this.board.path.size() - 1) {
                this.moveIndex = 0;
                this.phase = 0;
                this.board.frontier.removeAllElements();
                this.board.path.removeAllElements();
                // A completed line scores 10, switches to the flash phase and empties its cells,
                // and no pieces spawn after that move.
                if (isWinningMove(this.lastMove)) {
                    this.score += 10;
                    this.phase = 3;
                    this.matchType = this.board.grid[this.lastMove[0]][this.lastMove[1]];
                    for (int i = 0; i < this.board.collected.size(); i++) {
                        int[] coordinate = (int[]) this.board.collected.elementAt(i);
                        this.board.grid[coordinate[0]][coordinate[1]] = 0;
                    }
                    return;
                }
                // Without a line, three new cells take the preview colours, a new preview is
                // chosen, and phase 4 shows them.
                this.spawnPieces = this.board.spawnRandomCells(3);
                for (int i = 0; i < this.spawnPieces.length; i++) {
                    this.spawnPieces[i].color = this.nextPieces[i].color;
                }
                this.nextPieces = this.board.spawnRandomCells(3);
                this.phase = 4;
                return;
            }
            return;
        }
        this.board.frontier.removeAllElements();
    }

    /**
     * Checks the row, column, anti-diagonal and diagonal in that order and stops at the first with
     * five or more cells, leaving those cells in board.collected for the caller to empty and
     * flash. Only that one direction is reported, and each line scores 10 whatever its length. On
     * false, collected is left empty.
     */
    public final boolean isWinningMove(int[] coordinate) {
        this.board.collectRow(coordinate);
        if (this.board.collected.size() > 4) {
            return true;
        }
        this.board.collected.removeAllElements();
        this.board.collectColumn(coordinate);
        if (this.board.collected.size() > 4) {
            return true;
        }
        this.board.collected.removeAllElements();
        this.board.collectAntiDiagonal(coordinate);
        if (this.board.collected.size() > 4) {
            return true;
        }
        this.board.collected.removeAllElements();
        this.board.collectDiagonal(coordinate);
        if (this.board.collected.size() > 4) {
            return true;
        }
        this.board.collected.removeAllElements();
        return false;
    }

    public final boolean isTargetReached() {
        if (this.score >= this.targetScore) {
            return true;
        }
        return false;
    }

    /**
     * The game is lost only when no cell is empty; any empty cell keeps play going.
     */
    public final boolean isBoardFull() {
        int count = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (this.board.grid[row][col] == 0) {
                    count++;
                }
            }
        }
        if (count == 0) {
            return true;
        }
        return false;
    }

    /**
     * The starting offsets 200, 110, 80 and 10 spread the clouds across the width. The thread
     * moves all four one pixel per 60 ms, and an interrupted sleep is only printed before the loop
     * continues.
     */
    private final void startCloudAnimation() {
        this.cloudOffsets = new int[4];
        this.cloudOffsets[0] = 200;
        this.cloudOffsets[1] = 110;
        this.cloudOffsets[2] = 80;
        this.cloudOffsets[3] = 10;
        new Thread() {
            public final void run() {
                while (cloudsLoaded && MainCanvas.getCurrentScreenId() == 14) {
                    cloudOffsets[0]--;
                    cloudOffsets[1]--;
                    cloudOffsets[2]--;
                    cloudOffsets[3]--;
                    // A cloud wraps only after it is fully off the left edge, when its offset is
                    // below minus its width, and it reappears at the right edge.
                    if (cloudOffsets[0] < -cloudImages[0].getWidth()) {
                        cloudOffsets[0] = MainCanvas.screenWidth;
                    }
                    if (cloudOffsets[1] < -cloudImages[1].getWidth()) {
                        cloudOffsets[1] = MainCanvas.screenWidth;
                    }
                    if (cloudOffsets[2] < -cloudImages[2].getWidth()) {
                        cloudOffsets[2] = MainCanvas.screenWidth;
                    }
                    if (cloudOffsets[3] < -cloudImages[3].getWidth()) {
                        cloudOffsets[3] = MainCanvas.screenWidth;
                    }
                    try {
                        Thread.currentThread().sleep(60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Moves the chapter 4 bubbles on each update. On every fifth tick each bubble picks a new
     * sideways step. A bubble rises by its speed until its y is -10 or less, then reappears up to
     * 29 pixels below the bottom with a new x, speed and type. decorTick wraps at 20000.
     */
    private final void updateFloatingDecor() {
        this.decorTick++;
        if (this.decorTick > 20000) {
            this.decorTick = 0;
        }
        for (int i = 0; i < 6; i++) {
            if (this.decorTick % 5 == 0) {
                this.floatDir[i] = random.nextInt() >> 1 > 0 ? 1 : -1;
            }
            this.floatPos[i][0] += this.floatDir[i];
            if (this.floatPos[i][1] > -10) {
                this.floatPos[i][1] -= this.floatSpeed[i];
            } else {
                this.floatPos[i][0] = (random.nextInt() >>> 1) % (MainCanvas.screenWidth - 10);
                this.floatPos[i][1] = (random.nextInt() >>> 1) % 30 + MainCanvas.screenHeight;
                this.floatSpeed[i] = (random.nextInt() >>> 1) % 5 + 1;
                this.floatType[i] = (random.nextInt() >>> 1) % 3;
            }
        }
    }

    private final boolean hasEnoughPieces(int[][] grid) {
        // pieceCount is kept as a field because pickRandomCells uses the count from this call.
        // Call this first, on the same grid.
        this.pieceCount = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != 0) {
                    this.pieceCount++;
                }
            }
        }
        // More than five pieces are required because pickRandomCells takes a modulo by pieceCount
        // - 5, which would divide by zero at exactly five.
        if (this.pieceCount > 5) {
            return true;
        }
        return false;
    }

    private final int[][] pickRandomCells(int[][] grid) {
        int[][] selected = new int[5][2];
        // Occupied cells are gathered in row-major order, so allCells holds exactly pieceCount
        // entries when the grid is the one hasEnoughPieces counted.
        int[][] allCells = new int[this.pieceCount][2];
        int index = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != 0) {
                    allCells[index][0] = i;
                    allCells[index][1] = j;
                    index++;
                }
            }
        }
        for (int i = 0; i < 5; i++) {
            int lastIndex = this.pieceCount - 1 - i;
            // randomIndex stays below pieceCount - 5, which is the lowest tail slot. Each swap
            // therefore pulls an untouched cell into the tail, so the five picks are distinct.
            // With 8 pieces, indexes 0..2 are swapped into slots 7, 6, 5, 4 and 3.
            int randomIndex = (random.nextInt() >>> 1) % (this.pieceCount - 5);
            swapCells(allCells, randomIndex, lastIndex);
        }
        // The five tail slots, from the last backwards, become the result; each entry is the same
        // int[] held in allCells.
        for (int i = 0; i < 5; i++) {
            selected[i] = allCells[this.pieceCount - 1 - i];
        }
        return selected;
    }

    /**
     * Swaps two coordinate pairs value by value, so each row array stays in its slot and only its
     * contents change.
     */
    private final void swapCells(int[][] cells, int i, int j) {
        int[] temp = new int[2];
        for (int dim = 0; dim < 2; dim++) {
            temp[dim] = cells[i][dim];
            cells[i][dim] = cells[j][dim];
            cells[j][dim] = temp[dim];
        }
    }

    /**
     * Requires thunderCount > 0 and more than five pieces. Five random pieces are removed, the
     * selection is dropped if its cell emptied, the board shakes and thunderCount drops by one.
     */
    private final void activateThunder() {
        // Key 2048 triggers the thunder. The pieces are removed at once, while the bomb frames and
        // the shout follow in later paints and updates.
        if (MainCanvas.isKeyPressed(2048) && MainMenuCanvas.thunderCount > 0 && hasEnoughPieces(this.board.grid)) {
            this.clearedCells = pickRandomCells(this.board.grid);
            for (int i = 0; i < this.clearedCells.length; i++) {
                this.board.grid[this.clearedCells[i][0]][this.clearedCells[i][1]] = 0;
            }
            // cursorRow and cursorCol hold the last confirmed cell, which in phase 1 is the
            // selected piece, so a removed selection falls back to phase 0.
            if (this.board.grid[this.cursorRow][this.cursorCol] == 0) {
                this.phase = 0;
            }
            this.clearing = true;
            triggerShake();
            MainMenuCanvas.thunderCount--;
        }
    }

    /**
     * Plays one of the seven bomb frames per paint, centered over each cleared cell. It then ends
     * clearing, the flag that also drives the shout.
     */
    private final void drawThunderEffect(Graphics graphics) {
        if (this.clearing) {
            for (int i = 0; i < this.clearedCells.length; i++) {
                // The + 8 puts the frame's center near the middle of the 18-pixel cell.
                graphics.drawImage(this.bombFrames[this.clearFrame], ((this.screenWidth - boardSize) / 2) + (this.clearedCells[i][1] * (boardSize / 9)) + 8, (((this.screenHeight - boardSize) / 2) + (this.clearedCells[i][0] * (boardSize / 9))) + 8 + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.clearFrame + 1 < this.bombFrames.length) {
                this.clearFrame++;
                return;
            }
            this.clearFrame = 0;
            this.clearing = false;
        }
    }

    /**
     * Starts a shake with a 15-pixel sideways offset, which updateShake then damps.
     */
    public final void triggerShake() {
        this.shaking = true;
        this.shakeOffsetX = 15;
    }

    /**
     * Each update flips the offset's sign and moves it one pixel toward zero: 15 becomes -14, then
     * 13, -12 and so on. It reaches 0 on the fifteenth update, which ends the shake.
     */
    public final void updateShake() {
        if (this.shaking) {
            this.shakeOffsetX = -this.shakeOffsetX;
            if (this.shakeOffsetX < 0) {
                this.shakeOffsetX++;
            } else if (this.shakeOffsetX > 0) {
                this.shakeOffsetX--;
            }
            if (this.shakeOffsetX == 0) {
                this.shaking = false;
            }
        }
    }

    private final void initSnow() {
        this.snowProgress = 0;
        // One flake per two pixels of screen width.
        this.snowTotal = this.screenWidth >> 1;
        this.snowMaxSpeed = 2;
        this.snowX = new int[this.snowTotal];
        this.snowSpeedX = new int[this.snowTotal];
        this.snowY = new int[this.snowTotal];
        this.snowColor = new int[this.snowTotal];
        this.snowLanded = new boolean[this.snowTotal];
        for (int i = 0; i < this.snowTotal; i++) {
            this.snowX[i] = (random.nextInt() >>> 1) % this.screenWidth;
            this.snowY[i] = (random.nextInt() >>> 1) % this.screenHeight;
            // Sideways speed lies in -2..2, a value 0..4 minus snowMaxSpeed.
            this.snowSpeedX[i] = ((random.nextInt() >>> 1) % ((this.snowMaxSpeed * 2) + 1)) - this.snowMaxSpeed;
            // The grey level 200..253 times 65793, which is 0x010101, copies the level into the
            // red, green and blue bytes.
            this.snowColor[i] = 0 | (200 + ((random.nextInt() >>> 1) % 54)) * 65793;
            this.snowLanded[i] = false;
            this.snowY[i] = (random.nextInt() >>> 1) % this.screenHeight;
            this.snowSpeedX[i] = ((random.nextInt() >>> 1) % ((this.snowMaxSpeed * 2) + 1)) - this.snowMaxSpeed;
            this.snowColor[i] = 0 | (200 + ((random.nextInt() >>> 1) % 54)) * 65793;
            this.snowLanded[i] = false;
        }
    }

    /**
     * Moves every flake once per update, even indexes first and then odd ones, and raises
     * snowProgress by 2 until it reaches snowTotal.
     */
    private final void updateSnow() {
        this.snowProgress += this.snowMaxSpeed;
        if (this.snowProgress > this.snowTotal) {
            this.snowProgress = this.snowTotal;
        }
        for (int i = 0; i < this.snowTotal; i += 2) {
            // nextInt() % 4 keeps the sign of nextInt, so the speed changes by -3..3 before being
            // clamped to -2..2.
            this.snowSpeedX[i] += random.nextInt() % 4;
            if (this.snowSpeedX[i] > this.snowMaxSpeed) {
                this.snowSpeedX[i] = this.snowMaxSpeed;
            } else if (this.snowSpeedX[i] < (-this.snowMaxSpeed)) {
                this.snowSpeedX[i] = -this.snowMaxSpeed;
            }
            if (this.snowX != null) {
                this.snowX[i] += this.snowSpeedX[i];
            }
            // Adding the width before the modulo keeps x in 0..width-1 when a step goes slightly
            // past the left edge.
            this.snowX[i] = (this.snowX[i] + this.screenWidth) % this.screenWidth;
            // Each flake falls 1 or 2 pixels per update, since the random part is 0 or 1.
            this.snowY[i] = this.snowY[i] + 1 + ((random.nextInt() >>> 1) % this.snowMaxSpeed);
            // A flake reaching the bottom restarts at the top with its sideways speed reversed. It
            // is marked landed only if its index is below snowProgress.
            if (this.snowY[i] >= this.screenHeight) {
                if (i < this.snowProgress) {
                    this.snowLanded[i] = true;
                } else {
                    this.snowLanded[i] = false;
                }
                this.snowY[i] = 0;
                this.snowSpeedX[i] = this.snowSpeedX[i] * (-1);
            }
        }
        for (int i = 1; i < this.snowTotal; i += 2) {
            this.snowSpeedX[i] += random.nextInt() % 4;
            if (this.snowSpeedX[i] > this.snowMaxSpeed) {
                this.snowSpeedX[i] = this.snowMaxSpeed;
            } else if (this.snowSpeedX[i] < (-this.snowMaxSpeed)) {
                this.snowSpeedX[i] = -this.snowMaxSpeed;
            }
            if (this.snowX != null) {
                this.snowX[i] += this.snowSpeedX[i];
            }
            this.snowX[i] = (this.snowX[i] + this.screenWidth) % this.screenWidth;
            this.snowY[i] = this.snowY[i] + 1 + ((random.nextInt() >>> 1) % this.snowMaxSpeed);
            if (this.snowY[i] >= this.screenHeight) {
                if (i < this.snowProgress) {
                    this.snowLanded[i] = true;
                } else {
                    this.snowLanded[i] = false;
                }
                this.snowY[i] = 0;
                this.snowSpeedX[i] = this.snowSpeedX[i] * (-1);
            }
        }
    }

    /**
     * Menu ids: 1 resumes, 2 toggles music, 3 opens help at the first page, 4 asks to quit.
     */
    public final void onEvent(ItemQueue parent, MenuItem item) {
        switch (item.id) {
            case 1:
                this.screenMode = 0;
                return;
            case 2:
                // Turning music off stops and drops the shared player and requests garbage
                // collection. Turning it on builds a new player for the game track at
                // GameMIDlet.VolumeBGM.
                if (MainCanvas.musicEnabled) {
                    MainCanvas.musicPlayer.stop();
                    MainCanvas.musicPlayer = null;
                    MainCanvas.musicEnabled = false;
                    System.gc();
                } else {
                    MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
                    MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
                    MainCanvas.musicPlayer.play();
                    MainCanvas.musicEnabled = true;
                    return;
                }
                break;
            case 3:
                this.screenMode = 2;
                this.helpPage = 0;
                return;
            case 4:
                this.screenMode = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Gives the newly highlighted item the border1 background and the item it left the plain
     * border, loading each image again on every change. A null current changes nothing.
     */
    public final void onSelectionChanged(ItemQueue parent, MenuItem previous, MenuItem current) {
        if (current != null) {
            this.borderImage = null;
            this.borderImage = MainCanvas.loadImage("/res/menu/border1.png");
            current.background = this.borderImage;
            if (previous != null) {
                this.borderImage = null;
                this.borderImage = MainCanvas.loadImage("/res/menu/border.png");
                previous.background = this.borderImage;
            }
        }
    }

    /**
     * Key 335904 or an exit request moves to the next page, wrapping from the last page to the
     * first. Key 4096 goes back but not below the first page. Key 131072 or a pause request
     * returns to the game. All three tests run in the same update.
     */
    private final void updateHelp() {
        if (MainCanvas.isKeyPressed(335904) || MainCanvas.isExitRequested()) {
            this.helpPage++;
            this.helpPage %= this.helpPages.length;
        }
        if (MainCanvas.isKeyPressed(4096) && this.helpPage - 1 >= 0) {
            this.helpPage--;
        }
        if (MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) {
            this.screenMode = 0;
        }
    }

    /**
     * Clears to white and wraps the current page across the screen width from the top-left corner.
     * A footer row sits fontHeight + 4 pixels above the help area's bottom: the next-page label on
     * the left, page n of N in the middle and the back label on the right.
     */
    private final void drawHelp(Graphics g) {
        MainCanvas.clearScreen(16777215);
        g.setColor(0);
        GraphicsUtil.drawWrappedText(g, this.helpPages[this.helpPage], 0, 0, this.screenWidth);
        GraphicsUtil.drawText(MainCanvas.currentGraphics, "下一页", this.helpX + 2, (this.helpY + this.helpHeight) - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
        GraphicsUtil.drawText(g, this.helpPage + 1 + "/" + this.helpPages.length, (MainCanvas.screenWidth - GraphicsUtil.textWidth((this.helpPage + 1) + "" + (this.helpPages.length + 1))) / 2, (this.helpY + this.helpHeight) - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
        GraphicsUtil.drawText(MainCanvas.currentGraphics, "返回", (this.helpX + this.helpWidth) - GraphicsUtil.textWidth("返回") - 2, (this.helpY + this.helpHeight) - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
    }

    /**
     * On confirm (key 327712 or an exit request), music stops, a win advances the chapter with the
     * same wrap as the result screen, GameMIDlet.putSave runs after that change, and screen 2 is
     * loaded. Key 131072 or a pause request returns to the game instead.
     */
    private final void exitToMenu() {
        if (MainCanvas.isKeyPressed(327712) || MainCanvas.isExitRequested()) {
            if (MainCanvas.musicPlayer != null) {
                MainCanvas.musicPlayer.stop();
                MainCanvas.musicPlayer = null;
            }
            if (this.isWinning) {
                MainMenuCanvas.chapter++;
                if (MainMenuCanvas.chapter > 4) {
                    MainMenuCanvas.chapter = 1;
                }
            }
            GameMIDlet.putSave();
            MainCanvas.reloadScreen = true;
            MainCanvas.setScreen(2);
        }
        if (MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) {
            this.screenMode = 0;
        }
    }

    /**
     * Clears cloudsLoaded first, so the cloud thread stops at its next check. It then drops the
     * references to images, text, board, bubbles, snow and menu objects.
     */
    public final void releaseResources() {
        this.cloudsLoaded = false;
        this.piece1Frames = null;
        this.piece2Frames = null;
        this.piece3Frames = null;
        this.piece4Frames = null;
        this.piece5Frames = null;
        this.piece6Frames = null;
        this.piece7Frames = null;
        this.levelImage = null;
        this.boardBackground = null;
        this.shadowImage = null;
        tempImage = null;
        this.cloudOffsets = null;
        this.cloudImages = null;
        this.bar1Image = null;
        this.hudBar2 = null;
        this.bar3Image = null;
        this.bar4Image = null;
        this.corner5Image = null;
        this.corner6Image = null;
        this.corner7Image = null;
        this.corner8Image = null;
        this.talkBackImage = null;
        this.menuBar2 = null;
        this.wen1Image = null;
        this.wen2Image = null;
        this.headPortrait = null;
        this.headBarTextClip = null;
        this.liangImage = null;
        this.portraitImage = null;
        this.currentTalkLines = null;
        this.currentTalkSides = null;
        this.levelTalkLines = null;
        this.levelTalkSides = null;
        this.lastMove = null;
        this.spawnPieces = null;
        this.nextPieces = null;
        this.blueBar = null;
        this.greenBar = null;
        this.headIcon = null;
        this.thunderIcon = null;
        this.digitImages = null;
        this.symbolImages = null;
        this.selectedCell = null;
        this.board = null;
        this.loseLines = null;
        this.winLines = null;
        this.floatType = null;
        this.floatPos = null;
        this.floatSpeed = null;
        this.floatDir = null;
        this.bombFrames = null;
        this.snowX = null;
        this.snowY = null;
        this.snowSpeedX = null;
        this.snowColor = null;
        this.snowLanded = null;
        this.menuImage = null;
        this.borderImage = null;
        this.borderFrame = null;
        this.popupMenu = null;
        this.menuGroup = null;
        this.resumeMenuItem = null;
        this.musicMenuItem = null;
        this.quitMenuItem = null;
        this.helpMenuItem = null;
        this.helpPages = null;
        this.shoutLines = null;
        this.boardTips = null;
        this.idleTalks = null;
    }
}
