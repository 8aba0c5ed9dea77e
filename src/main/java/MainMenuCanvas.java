/*
 * Runs the chapter map screen. Each update reads keys and advances one of four things, chosen by
 * the private state value: the chapter-0 story and tutorial dialogue, the pause menu, the help
 * pages or the quit prompt. Render then draws the map, a speaker dialogue, the animated flag at
 * the current chapter point, the frame border and finally the overlay for that state. The static
 * chapter and phase values outlive an instance, so a rebuilt screen resumes at the same map point
 * and phase. Menu choices, highlight changes and dialog results arrive through onEvent,
 * onSelectionChanged and onResult, which set fields the next frame reads or toggle music. After
 * releaseResources drops the images and texts, neither update nor render can run.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuCanvas implements Screen, ChoiceListener, InputListener, SelectionListener {
  public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private TextDialog textDialog;
  /**
   * Current map point, shared statically. At 0 the story dialogue runs; at 1 to 4 the screen shows
   * chapterDialogues[chapter - 1] and a key press leaves for another screen. chapterPositions only
   * supports indices 0 to 4.
   */
  public static int chapter = 0;
  public static int thunderCount = 3;
  /**
   * Chapter-0 dialogue step, kept static so it survives a rebuilt screen: 0 reads the story lines,
   * 1 waits on the text dialog, 2 reads the tutorial lines. Phase 1 hides both the flag and the
   * continue marker.
   */
  public static int phase = 0;
  /**
   * Read only while phase is 1. At 1 the text dialog is painted and receives keys; at 0 no
   * dialogue key is handled at all.
   */
  public int subPhase = 0;
  private Image mapImage;
  /**
   * The two frames cut from the flag sheet; flagFrameIndex alternates between 0 and 1.
   */
  private Image[] flagFrames;
  private int flagFrameIndex = 0;
  /**
   * Counts up to 10000 and then restarts at 0, so the modulo test below never works on an
   * unbounded count.
   */
  private int frameTick = 0;
  /**
   * Map point for each chapter 0 to 4, used as the bottom-centre anchor of the flag.
   */
  private int[][] chapterPositions = new int[][]{{72, 92}, {200, 96}, {132, 56}, {92, 160}, {44, 36}};
  private Image flagImage;
  private int cursorX;
  private int cursorY;
  private Image barTop;
  private Image barBottom;
  private Image barLeft;
  private Image barRight;
  private Image cornerTopLeft;
  private Image cornerTopRight;
  private Image cornerBottomLeft;
  private Image cornerBottomRight;
  private Image yueImage;
  private Image liangImage;
  private Image talkbackImage;
  private Image barAlt;
  private Image wenImage1;
  private Image wenImage2;
  private Image headPortrait;
  private Image headBarTextClip;
  private String[] chapterDialogues;
  private String[] chessStoryLines;
  /**
   * Speaker code for each line. 1 draws the left portrait with yueImage, 2 draws the right
   * portrait with liangImage, and any other value draws no dialogue.
   */
  private int[] chessStepCounts;
  private String[] tutorialLines;
  private int[] tutorialSteps;
  /**
   * The lines and speaker codes being read in chapter 0. They start on the story and switch to the
   * tutorial, and both become null once chapter turns to 1.
   */
  private String[] currentLines;
  private int[] currentSteps;
  /**
   * Shared index into currentLines and currentSteps, reset to 0 whenever the arrays are swapped.
   */
  private int lineIndex;
  public Animation continueMarker;
  public Image menuBackground;
  public Image borderImage;
  public Image borderImageAlt;
  public int menuBarHeight;
  public NavigationController menuPanel;
  public ItemQueue menuGroup;
  public MenuItem itemResume;
  public MenuItem itemMusic;
  public MenuItem itemQuit;
  public MenuItem itemHelp;
  // 0 = map and dialogue, 1 = pause menu, 2 = help pages, 3 = quit confirmation
  private int state;
  private boolean soundOn;
  public int helpLeft;
  public int helpTop;
  public int helpWidth;
  public int helpHeight;
  /**
   * Zero-based index into helpPages; the footer shows it plus one.
   */
  public int helpPage;
  public String[] helpPages;

  public MainMenuCanvas() {
    this.chapterDialogues = new String[]{"规则倒是很简单，就看夫君如何下手了。",
      "夫君看来已经过了第一关，那请去下一关。",
      "夫君，张将军可好？切勿逗留，速去下一处吧。",
      "卧龙凤雏，二人如今也换不得天下啊，继续吧。"};
    this.chessStoryLines = new String[]{"此处为灵棋仙境，乃太虚仙境之一。",
      "其间有各种奇幻之地，夫君等会就知道了。",
      "搞得那么神秘？",
      "夫君之前用了续命灯，想必知道续命不是容易事",
      "此处有个奇妙之棋，一共四个棋局",
      "夫君若是把所有的棋局都能破解，续命方可实现",
      "此棋规则并不复杂,名为五子连珠。",
      "将五个棋子连成一线，横竖斜均可，对否？",
      "夫君不愧是夫君，仅凭名字就猜得八九不离十。",
      "此棋听似简单，不知有何奥妙于其中。",
      "奥妙也谈不上，不过我还是要说一说。",
      "请夫人细细道来。",
      "那好，请夫君听仔细了。"};
    this.chessStepCounts = new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 2, 1};
    this.tutorialLines = new String[]{"每轮棋盘上都会增加三颗不同颜色的棋子。",
      "且每次移动必须在棋盘上按格行走。",
      "移动棋子只能横竖行走，不能斜行。",
      "移动时也不能被其他棋子阻挡。",
      "而每轮却只能移动一颗棋子。"};
    this.tutorialSteps = new int[]{1, 1, 1, 1, 1};
    this.currentLines = this.chessStoryLines;
    this.currentSteps = this.chessStepCounts;
    this.lineIndex = 0;
    this.continueMarker = null;
    this.menuBackground = null;
    this.borderImage = null;
    this.borderImageAlt = null;
    this.menuPanel = null;
    this.menuGroup = null;
    this.itemResume = null;
    this.itemMusic = null;
    this.itemQuit = null;
    this.itemHelp = null;
    this.state = 0;
    this.soundOn = false;
    // The help area is copied from the game rectangle at construction. The footer sits one line
    // height plus 4 px above the area's bottom.
    this.helpLeft = MainCanvas.gameX;
    this.helpTop = MainCanvas.gameY;
    this.helpWidth = MainCanvas.gameWidth;
    this.helpHeight = MainCanvas.gameHeight;
    this.helpPage = 0;
    this.helpPages = new String[]{"游戏简介 三国争雄之卧龙传奇是一款彩线系列益智类游戏。以三国为背景，讲述了诸葛亮在人生最后的时刻，通过一个特殊的梦所经历的奇异故事，其精美的画面，完善的细节处理，富有趣味的人物对话，为精彩的游戏带来更多的乐趣。",
      "游戏规则 一、如何得分：将5颗或5颗以上相同颜色的子排成竖、横斜线，即可消去，得到十分。",
      "二、如何移动棋子：首先将选择框移动到要被移动的棋子上，点击“确定键”或“五键”，选中要移动的棋子，然后将选择框移动到要可移动到的位置上，点击“确定键”或“5键”即可，如果选中的棋子因棋路被堵不能到达目标位置，则本次移动操作将被取消. ",
      "游戏按键\n↑/2:向上移动选择框\n↓/8:向下移动选择框\n←/4:向左移动选择框\n→/6:右移移动选择框\n中键/5:选择当前棋子\n'*'键释放轰天雷（随机消除5个棋子）\n右软键:调出菜单"};

    GameMIDlet.TIMER_PRE_FRAME = 60;
    MainCanvas.screenActive = true;
    // The intro switches here without the loading bar, so this screen turns rendering back on
    // itself, as the other screens do.
    MainCanvas.renderEnabled = true;
    this.mapImage = MainCanvas.loadImage("/res/menu/map.png");
    this.flagImage = MainCanvas.loadImage("/res/game/flag.png");
    // Only the two frames are needed, so the sheet reference is dropped right after splitting.
    this.flagFrames = MainCanvas.splitImage(this.flagImage, 2);
    this.flagImage = null;
    this.barTop = MainCanvas.loadImage("/res/menu/bar1.png");
    this.barBottom = MainCanvas.loadImage("/res/menu/bar2.png");
    this.barLeft = MainCanvas.loadImage("/res/menu/bar3.png");
    this.barRight = MainCanvas.loadImage("/res/menu/bar4.png");
    this.cornerTopLeft = MainCanvas.loadImage("/res/menu/corner5.png");
    this.cornerTopRight = MainCanvas.loadImage("/res/menu/corner6.png");
    this.cornerBottomLeft = MainCanvas.loadImage("/res/menu/corner7.png");
    this.cornerBottomRight = MainCanvas.loadImage("/res/menu/corner8.png");
    this.yueImage = MainCanvas.loadImage("/res/menu/yue.png");
    this.liangImage = MainCanvas.loadImage("/res/menu/liang.png");
    this.talkbackImage = MainCanvas.loadImage("/res/menu/talkback.png");
    this.barAlt = MainCanvas.loadImage("/res/menu/bar2.png");
    this.wenImage1 = MainCanvas.loadImage("/res/menu/wen1.png");
    this.wenImage2 = MainCanvas.loadImage("/res/menu/wen2.png");
    this.headPortrait = MainCanvas.loadImage("/res/game/58.png");
    this.headBarTextClip = MainCanvas.loadImage("/res/game/59.png");
    // The flag starts at the point of the stored chapter, so rebuilding the screen after a chapter
    // puts it on that chapter's spot. A chapter outside 0 to 4 throws here.
    this.cursorX = this.chapterPositions[chapter][0];
    this.cursorY = this.chapterPositions[chapter][1];
    // The marker is centred horizontally, 82 px above the bottom edge.
    this.continueMarker = new Animation(MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 82);
    this.textDialog = new TextDialog();
    this.borderImageAlt = MainCanvas.loadImage("/res/menu/border.png");
    this.menuBackground = MainCanvas.loadImage("/res/menu/Menu.png");
    // The items get ids 1 to 4, which onEvent switches on, and they are queued in that same order.
    this.menuGroup = new ItemQueue("", null);
    this.itemResume = new MenuItem(this.menuBackground, this.borderImageAlt, this, null, 1);
    this.itemMusic = new MenuItem(this.menuBackground, this.borderImageAlt, this, null, 2);
    this.itemHelp = new MenuItem(this.menuBackground, this.borderImageAlt, this, null, 3);
    this.itemQuit = new MenuItem(this.menuBackground, this.borderImageAlt, this, null, 4);
    this.menuGroup.addItem(this.itemResume);
    this.menuGroup.addItem(this.itemMusic);
    this.menuGroup.addItem(this.itemHelp);
    this.menuGroup.addItem(this.itemQuit);
    final int panelWidth = MainCanvas.screenWidth;
    this.menuPanel = new NavigationController(this.menuGroup, MainCanvas.screenWidth, MainCanvas.screenHeight, new ColorEffect() {
      public int[] pixels;
      public int rowWidth;

      // four rows of the same translucent colour
      {
        this.rowWidth = panelWidth;
        this.pixels = new int[this.rowWidth * 4];
        int baseColor = 8947712;
        for (int column = 0; column < this.rowWidth; column++) {
          // Subtraction binds tighter than the shift and the shift tighter than |, so the top byte
          // is 128 minus the scaled term. That term uses integer division of a distance no larger
          // than half the width, so it is 0: with width 240, column 0 gives 120 / 240 = 0, and
          // every column gets 128.
          int color = baseColor | 128 - 255 * (Math.abs(column - this.rowWidth / 2) / this.rowWidth) << 24;
          this.pixels[column] = color;
          this.pixels[column + this.rowWidth] = color;
          this.pixels[column + this.rowWidth * 2] = color;
          this.pixels[column + this.rowWidth * 3] = color;
        }
      }
    });
    // The panel is drawn 50 px down, and its height shrinks by the same 50 so it still ends at the
    // bottom of the screen.
    this.menuBarHeight = 50;
    this.menuPanel.setOffset(0, this.menuBarHeight);
    this.menuPanel.setDrawSize(MainCanvas.screenWidth, MainCanvas.screenHeight - this.menuBarHeight);
    this.menuPanel.setDelay(10, 20L);
    this.menuPanel.listener = this;
    this.menuPanel.start();
  }

  public final void update() {
    // Keyboard input is enabled exactly when soundOn is false, which is how the constructor leaves
    // it.
    if (this.soundOn) {
      MainCanvas.inputEnabled = false;
    } else {
      MainCanvas.inputEnabled = true;
    }

    // && binds tighter than ||. The key opens the menu only from the map state, but a pause
    // request opens it from any state. Because this runs before the state's own handler, help and
    // quit confirmation never see that request themselves.
    if (MainCanvas.isKeyPressed(131072) && this.state == 0 || MainCanvas.isPauseRequested()) {
      this.state = 1;
    }

    switch(this.state) {
      case 0:
        if (chapter == 0) {
          switch(phase) {
            case 0:
              // Each press shows the next story line. After the last one, the tutorial lines take
              // over from index 0 and phase jumps straight to 2.
              if (MainCanvas.isKeyPressed(262176)) {
                if (this.lineIndex + 1 < this.currentLines.length) {
                  ++this.lineIndex;
                } else {
                  this.lineIndex = 0;
                  this.currentLines = this.tutorialLines;
                  this.currentSteps = this.tutorialSteps;
                  phase = 2;
                }
              }
              break;
            case 1:
              switch(this.subPhase) {
                case 1:
                  // Once isBuy(3) reports true, the tutorial starts just as it does at the end of
                  // the story, and the dialog still gets this frame's keys below.
                  if (GameMIDlet.isBuy(3)) {
                    this.lineIndex = 0;
                    this.currentLines = this.tutorialLines;
                    this.currentSteps = this.tutorialSteps;
                    phase = 2;
                  }

                  // Each key test is passed on to the dialog as one fixed code: 16400 as 16384,
                  // 32832 as 32768 and 262176 as 262144.
                  if (MainCanvas.isKeyPressed(16400)) {
                    this.textDialog.handleKey(16384);
                  }

                  if (MainCanvas.isKeyPressed(32832)) {
                    this.textDialog.handleKey(32768);
                  }

                  if (MainCanvas.isKeyPressed(262176)) {
                    this.textDialog.handleKey(262144);
                  }
                default:
                  break;
              }
              break;
            case 2:
              if (MainCanvas.isKeyPressed(262176)) {
                if (this.lineIndex + 1 < this.currentLines.length) {
                  ++this.lineIndex;
                } else {
                  // Chapter is set in the same step, so render leaves the chapter-0 branch and
                  // never indexes the arrays now set to null.
                  this.currentLines = null;
                  this.currentSteps = null;
                  chapter = 1;
                  // The flag moves to chapter 1's point, (200, 96).
                  this.cursorX = this.chapterPositions[chapter][0];
                  this.cursorY = this.chapterPositions[chapter][1];
                }
              }
          }
        } else if (MainCanvas.isKeyPressed(262176)) {
          // From chapter 1 on, a press of 262176 leaves for screen 14 with reloadScreen set.
          MainCanvas.reloadScreen = true;
          MainCanvas.setScreen(14);
        }
        break;
      case 1:
        // At most one key group is forwarded per frame, checked in this order: 4096 or 4, then
        // 8192 or 256, then 262144 or 32. Each group is passed on as 4096, 8192 or 262144.
        if (!MainCanvas.isKeyPressed(4096) && !MainCanvas.isKeyPressed(4)) {
          if (!MainCanvas.isKeyPressed(8192) && !MainCanvas.isKeyPressed(256)) {
            if (MainCanvas.isKeyPressed(262144) || MainCanvas.isKeyPressed(32)) {
              this.menuPanel.handleKey(262144);
            }
          } else {
            this.menuPanel.handleKey(8192);
          }
        } else {
          this.menuPanel.handleKey(4096);
        }
        break;
      case 2:
        this.updateHelp();
        break;
      case 3:
        this.updateQuitConfirm();
    }

    // Ticks 3, 6 and 9 flip the frame, so each flag frame shows for three updates. On reaching
    // 10000 the count returns to 0, with no flip that frame.
    if (this.frameTick < 10000) {
      ++this.frameTick;
      if (this.frameTick % 3 == 0) {
        this.flagFrameIndex = (this.flagFrameIndex + 1) % 2;
      }
    } else {
      this.frameTick = 0;
    }

    // The marker animates only on the map state, and not while phase 1 waits at subPhase 0.
    if ((this.subPhase != 0 || phase != 1) && this.state == 0) {
      this.continueMarker.update();
    }

  }

  public final void render(Graphics graphics) {
    graphics.setFont(this.font);
    graphics.setColor(16777215);
    // The whole screen is refilled each frame, so nothing from a previous overlay remains.
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    // The map hangs from the top centre of the screen.
    graphics.drawImage(this.mapImage, MainCanvas.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
    GraphicsUtil.drawCorners(graphics, this.talkbackImage, this.barAlt, this.wenImage1, this.wenImage2, MainCanvas.screenWidth, MainCanvas.screenHeight);
    if (chapter == 0) {
      // The speaker code of the current line picks the side and portrait, and the same lineIndex
      // indexes both arrays.
      switch(this.currentSteps[this.lineIndex]) {
        case 1:
          MainCanvas.drawLeftSpeakerDialog(graphics, this.yueImage, this.headPortrait, 1, this.headBarTextClip, this.currentLines[this.lineIndex]);
          break;
        case 2:
          MainCanvas.drawRightSpeakerDialog(graphics, this.liangImage, this.headPortrait, 0, this.headBarTextClip, this.currentLines[this.lineIndex]);
      }

      // The text dialog is painted over the speaker dialogue only in phase 1 subPhase 1, the same
      // case in which update feeds it keys.
      if (phase == 1) {
        switch(this.subPhase) {
          case 1:
            this.textDialog.paint(graphics);
          default:
            break;
        }
      }
    } else {
      // Later chapters show one fixed line each, so chapter 1 shows the first entry.
      MainCanvas.drawLeftSpeakerDialog(graphics, this.yueImage, this.headPortrait, 1, this.headBarTextClip, this.chapterDialogues[chapter - 1]);
    }

    if (this.state == 1) {
      this.menuPanel.paint(graphics);
    }

    graphics.setColor(16777215);
    graphics.setFont(this.font);
    if (phase != 1 && this.state == 0) {
      // The flag's base sits on the chapter point.
      graphics.drawImage(this.flagFrames[this.flagFrameIndex], this.cursorX, this.cursorY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    // The border is drawn after the map and flag so it sits over their edges.
    GraphicsUtil.drawBorder(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, this.barTop, this.barBottom, this.barLeft, this.barRight, this.cornerTopLeft, this.cornerTopRight, this.cornerBottomLeft, this.cornerBottomRight);
    // The state overlay comes last so it covers the map. Quit confirmation fills the whole screen
    // itself.
    switch(this.state) {
      case 0:
        if (phase != 1) {
          this.continueMarker.paint(graphics);
        }
        break;
      case 1:
        this.menuPanel.paint(graphics);
        return;
      case 2:
        this.paintHelp(graphics);
        return;
      case 3:
        this.paintQuitConfirm(graphics);
    }

  }

  /**
   * Fills the screen with a solid colour, then draws the prompt and two labels. The right label is
   * placed by the measured width of another two-character string.
   */
  public final void paintQuitConfirm(Graphics graphics) {
    graphics.setColor(263172);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(16777215);
    int charWidth = MainCanvas.smallFont.stringWidth("更");
    // Centres the width of six characters and adds 3 px. With screen width 240 and a 12 px
    // character, x = (240 - 72) / 2 + 3 = 87.
    graphics.drawString("确定退出游戏？", (MainCanvas.screenWidth - charWidth * 6) / 2 + 3, MainCanvas.screenHeight / 2 - 30, 0);
    graphics.drawString("确定", 12, MainCanvas.screenHeight - 20, 0);
    // The label sits one measured two-character width plus 12 px in from the right edge. With
    // width 240 and 24 px, x = 204.
    graphics.drawString("返回", MainCanvas.screenWidth - MainCanvas.smallFont.stringWidth("退出") - 3 - 3 - 3 - 3, MainCanvas.screenHeight - 20, 0);
  }

  /**
   * Neither index nor cancelled is read; only the dialog's buttons reference decides.
   */
  public final void onResult(byte index, boolean cancelled) {
    // Only a result whose buttons are the same object as TextDialog.okLabel moves to phase 1 with
    // subPhase 0. That combination hides the flag and stops marker updates.
    if (this.textDialog.buttons == TextDialog.okLabel) {
      phase = 1;
      this.subPhase = 0;
    }

  }

  public final void onEvent(ItemQueue group, MenuItem item) {
    // Ids follow the order in which the items were built. 1 resumes the map, 2 toggles music, 3
    // opens help at page 0 and 4 opens quit confirmation.
    switch(item.id) {
      case 1:
        this.state = 0;
        return;
      case 2:
        // Turning music off closes and drops the player, then requests collection. Turning it on
        // builds a new MIDI player at the stored volume and starts it.
        if (MainCanvas.musicEnabled) {
          MainCanvas.musicPlayer.close();
          MainCanvas.musicPlayer = null;
          MainCanvas.musicEnabled = false;
          System.gc();
        } else {
          MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
          MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
          MainCanvas.musicPlayer.play();
          MainCanvas.musicEnabled = true;
        }
        break;
      case 3:
        // Help always opens at the first page.
        this.state = 2;
        this.helpPage = 0;
        break;
      case 4:
        this.state = 3;
    }

  }

  /**
   * Each change reloads border1.png for the newly selected item and border.png for the item left
   * behind. borderImage ends up holding whichever image was loaded last. Nothing changes when
   * newItem is null, even if oldItem is not.
   */
  public final void onSelectionChanged(ItemQueue group, MenuItem oldItem, MenuItem newItem) {
    if (newItem != null) {
      this.borderImage = null;
      this.borderImage = MainCanvas.loadImage("/res/menu/border1.png");
      newItem.background = this.borderImage;
      if (oldItem != null) {
        this.borderImage = null;
        this.borderImage = MainCanvas.loadImage("/res/menu/border.png");
        oldItem.background = this.borderImage;
      }
    }

  }

  /**
   * Next page wraps around: with four pages, page 3 goes to 0. Previous page stops at 0. The back
   * key returns to the map state, not to the menu.
   */
  private final void updateHelp() {
    System.out.println("GAME_KEY_A65536GAME_KEY_C262144GAME_KEY_532GAME_KEY_DOWN8192GAME_KEY_B131072");
    if (MainCanvas.isKeyPressed(335904) || MainCanvas.isExitRequested()) {
      ++this.helpPage;
      this.helpPage %= this.helpPages.length;
    }

    if (MainCanvas.isKeyPressed(4096) && this.helpPage - 1 >= 0) {
      --this.helpPage;
    }

    if (MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) {
      this.state = 0;
    }

  }

  private final void paintHelp(Graphics graphics) {
    MainCanvas.clearScreen(16777215);
    graphics.setColor(0);
    // Page text wraps from the top-left corner across the full screen width, while the footer is
    // placed inside the help rectangle.
    GraphicsUtil.drawWrappedText(graphics, this.helpPages[this.helpPage], 0, 0, MainCanvas.screenWidth);
    GraphicsUtil.drawText(MainCanvas.currentGraphics, "下一页", this.helpLeft + 2, this.helpTop + this.helpHeight - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
    // The page counter, such as 1/4 on the first page, is centred by its measured width.
    GraphicsUtil.drawText(graphics, this.helpPage + 1 + "/" + this.helpPages.length, (MainCanvas.screenWidth - GraphicsUtil.textWidth(this.helpPage + 1 + "/" + this.helpPages.length)) / 2, this.helpTop + this.helpHeight - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
    GraphicsUtil.drawText(MainCanvas.currentGraphics, "返回", this.helpLeft + this.helpWidth - GraphicsUtil.textWidth("返回") - 2, this.helpTop + this.helpHeight - GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
  }

  /**
   * A press of 327712 or an exit request saves, closes any running music and switches to screen 2
   * with reloadScreen set. The back key or a pause request returns to the map state.
   */
  private final void updateQuitConfirm() {
    if (MainCanvas.isKeyPressed(327712) || MainCanvas.isExitRequested()) {
      GameMIDlet.putSave();
      if (MainCanvas.musicPlayer != null) {
        MainCanvas.musicPlayer.close();
        MainCanvas.musicPlayer = null;
      }

      MainCanvas.reloadScreen = true;
      MainCanvas.setScreen(2);
    }

    if (MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) {
      this.state = 0;
    }

  }

  /**
   * Clears the image, text and menu references so they can be collected. Update and render
   * dereference several of them, so neither may run afterwards.
   */
  public final void releaseResources() {
    this.mapImage = null;
    this.flagImage = null;
    this.flagFrames = null;
    this.barTop = null;
    this.barBottom = null;
    this.barLeft = null;
    this.barRight = null;
    this.cornerTopLeft = null;
    this.cornerTopRight = null;
    this.cornerBottomLeft = null;
    this.cornerBottomRight = null;
    this.yueImage = null;
    this.liangImage = null;
    this.talkbackImage = null;
    this.barAlt = null;
    this.wenImage1 = null;
    this.wenImage2 = null;
    this.headPortrait = null;
    this.headBarTextClip = null;
    this.chessStoryLines = null;
    this.chapterDialogues = null;
    this.helpPages = null;
    this.menuBackground = null;
    this.borderImage = null;
    this.borderImageAlt = null;
    this.menuPanel = null;
    this.menuGroup = null;
    this.chessStepCounts = null;
    this.itemResume = null;
    this.itemMusic = null;
    this.itemQuit = null;
    this.itemHelp = null;
  }
}
