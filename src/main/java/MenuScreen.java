/*
 * Runs the main menu and its sub-screens, picking one by the static screenState: default/0 is the
 * menu, 2 the sound setting, 3 help, 4 about, 5 an exit-and-connect prompt, 6 the quit
 * confirmation and 7 a promo page. Each frame, update and render dispatch on that value, and the
 * update handlers change it. Each path back to state 0 calls handleInit, which restarts menu music
 * and the bird and cloud threads. Those threads loop only while the state is 0 and destroyed is
 * false. Handlers only flip MainCanvas.musicEnabled, and updateMusic creates or stops the shared
 * player.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen implements Screen {

	/**
	 * Static, so it outlives a MenuScreen instance; the constructor reads it to decide whether to
	 * reinitialise.
	 */
	public static int screenState=0;

	//RC控制变量
	public static int menuIndex=0;
	
	
	public Image bottomImage = MainCanvas.loadImage("/res/menu/mb.png");
	
	/**
	 * Mirrors MainCanvas.musicEnabled; each toggle flips it and copies the result back to that
	 * flag.
	 */
	private boolean soundOn;
	/**
	 * Set by releaseResources; the background thread loops test it on every pass and exit once it
	 * is true.
	 */
	private boolean destroyed=false;
	
	public int left,top,width,height;// 区域位置，大小
	public int centerX, centerY;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);// 字体
	
	public Image backImage = MainCanvas.loadImage("/res/menu/back.png");
	public Image menuImage = MainCanvas.loadImage("/res/menu/menu1.png");
	
	private int screenWidth;
	/**
	 * Left x of each of the four clouds, moved by the cloud thread.
	 */
	public int[] cloudX;
	private Image[] cloudImages=null; //云片背景
	private Sprite flySprite1,flySprite2; //飞鸟
	
	public String[] menuItems = {
			"\ufffd\u00b5\u013f\ufffd\u02bc",
			"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7",
			"\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\u02f3\ufffd",
	}; // 主菜单

	public String[] volumeLabels = { "音量大小：", };
	/**
	 * One display string per entry in volumeLabels, filled by refreshVolumeValue.
	 */
	public String[] volumeValues = new String[volumeLabels.length];

	public int helpPage=0;// 游戏帮助
	public String[] helpTexts = {
			"游戏简介 "
			+ "三国争雄之卧龙传奇是一款彩线系列益智类游戏。"
			+ "以三国为背景，讲述了诸葛亮在人生最后的时刻，"
			+ "通过一个特殊的梦所经历的奇异故事，其精美的画面，"
			+ "完善的细节处理，富有趣味的人物对话，为精彩的游戏带来更多的乐趣。",
			"游戏规则 "
			+ "一、如何得分：将5颗或5颗以上相同颜色的子排成竖、横斜线，即可消去，得到十分。",
			"二、如何移动棋子：首先将选择框移动到要被移动的棋子上，点击“确定键“或“5键”，选中要移动的棋子，然后将选择框移动到要可移动到的位置上，点击”确定键“或“5键”即可，如果选中的棋子因棋路被堵不能到达目标位置，则本次移动操作将被取消。 ",
			"游戏按键\n"
					+ "↑/2:向上移动选择框\n"
					+ "↓/8:向下移动选择框\n"
					+ "←/4:向左移动选择框\n"
					+ "→/6:右移移动选择框\n"
					+ "中键/5:选择当前棋子\n"
					+ "'*'键释放轰天雷（随机消除5个棋子）\n"
					+ "右软键:调出菜单"
			

			};

	public int aboutPage=0;// 关于
	public String[] aboutTexts = {
			"关于：\n"
					+ "版本号1.0\n"
					+ "示例游戏工作\n"
					+ "室\n" + "客服电话:000-00000000\n"
					+ "客服邮箱:support@example.com\n" };

	/**
	 * Loaded on first use by either drawEndScene or drawPromo and then shared by both.
	 */
	private Image lastImage;

	/** Constructor */
	public MenuScreen() {
		MainCanvas.loadImage("/res/menu/name.png");
		screenWidth=MainCanvas.screenWidth;
		//重置帧周期
		GameMIDlet.TIMER_PRE_FRAME=60;
		//打开呈现
		MainCanvas.renderEnabled=true;
		
		//屏幕范围
		left = MainCanvas.gameX;
		top = MainCanvas.gameY;
		width = MainCanvas.gameWidth;
		height= MainCanvas.gameHeight;
		
		// 坐标中心
		centerX = left + width / 2;
		centerY = top + height / 2;
		
		// Copies the global music flag so that the first toggle flips from the actual current
		// setting.
		soundOn=MainCanvas.musicEnabled;
		MainCanvas.frameCount = 0;
		// States 2 to 7 resume that sub-screen as it is, and only state 2 refreshes its volume
		// text. Any other value does save setup and starts the menu animations.
		switch (MenuScreen.screenState) {
		case 2:
			// 音量设置
			refreshVolumeValue();
			
			break;
		case 5:
			break;
		case 3:
			break;
		case 4:
			break;
		case 6:
			break;
		case 7:
			break;
		default:
			//数据初始化
			GameMIDlet.saveInit();
			handleInit();
			break;
		}
	}

	public final void update() {

		// Runs before the state handler, so a music flag flipped during the previous frame takes
		// effect at the start of this one.
		updateMusic();

		switch (MenuScreen.screenState) {
		case 3:
			handleHelpUpdate();
			break;
		case 4:
			handleAboutUpdate();
			break;
		case 2:
			handleSettingUpdate();
			break;
		case 5:
			updateEndScene();
			break;
		case 6:
			updateQuitConfirm();
			break;
		case 7:
			updatePromo();
			break;
		default:
			handleUpdate();
			break;
		}
	}// void update()

	public final void render(Graphics g) {
		// Clears the whole screen, then limits drawing to the game area; handlePaint widens the
		// clip back to the full screen when it finishes.
		MainCanvas.resetClip();
		// 清屏
		MainCanvas.fillScreen(0x00FFFFFF);
		g.setFont(font);
		g.setClip(left, top, width, height);
		switch (MenuScreen.screenState) {
		case 2:
			handleSettingPaint(g);
			break;
		case 3:
			handleHelpPaint(g);
			break;
		case 4:
			handleAboutPaint(g);
			break;
		case 5:
			drawEndScene(g);
			break;

		case 6:
			drawQuitDialog(g);
			break;
		case 7:
			drawPromo(g);
			break;
		default:
			handlePaint(g);
			break;
		}
	}// void render(Graphics g)

	private final void updateEndScene() {
		// 确认
		if (MainCanvas.isKeyPressed(65536)||
				MainCanvas.isExitRequested()) {
			// The exit flag is set before the platform request, so the game still exits if that
			// request throws.
			GameMIDlet.Exit = true;
			try {
				GameMIDlet.CurGameMIDlet
						.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			MenuScreen.screenState = 0;
			handleInit();
		}
	}// updateEndScene()

	/**
	 * Restarts the menu music if it is enabled and not playing. It rebuilds both bird sprites and
	 * the cloud images, and it starts both animation threads. Each return to state 0 must call it
	 * because the threads stopped when the state left 0.
	 */
	public final void handleInit() {
		if (MainCanvas.musicEnabled&&MainCanvas.musicPlayer == null) {
			MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/menu.mid",
					"audio/midi", -1);
			MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM); 
			MainCanvas.musicPlayer.play();
		}
		
		Image flyImage1; //飞鸟图片条
		flyImage1 = MainCanvas.loadImage("/res/menu/fly1.png");
		// Each bird image is a horizontal strip of three equal frames, so the frame width is a
		// third of the image width.
		flySprite1 = new Sprite(flyImage1, flyImage1.getWidth() / 3,
				flyImage1.getHeight());
		
		flyImage1 = MainCanvas.loadImage("/res/menu/fly2.png");
		flySprite2 = new Sprite(flyImage1, flyImage1.getWidth() / 3,
				flyImage1.getHeight());
		// Plays the frames forward and then back, 0,1,2,1, so the wing cycle loops without a jump.
		int[] flySequence = { 0, 1, 2, 1 };
		flySprite1.setFrameSequence(flySequence);
		int[] flySequence2 = { 0, 1, 2, 1 };
		flySprite2.setFrameSequence(flySequence2);
		
		flySprite1.setPosition(90, 125);
		flySprite2.setPosition(65, 130);
		
		startFlyAnimation();
		
		cloudImages= new Image [4];
		cloudImages[0] = MainCanvas.loadImage("/res/menu/cloud1.png");
		cloudImages[1] = MainCanvas.loadImage("/res/menu/cloud2.png");
		cloudImages[2] = MainCanvas.loadImage("/res/menu/cloud3.png");
		cloudImages[3] = MainCanvas.loadImage("/res/menu/cloud4.png");
		
		startCloudAnimation();
		
	}// void handleInit()
	

	/**
	 * menuImage is a vertical strip of 7 equal bands, one per menuIndex value 0 to 6. It is
	 * clipped to a single band's rectangle, centred and two band heights above the bottom of the
	 * screen.
	 */
	public final void handlePaint(Graphics g) {

		g.drawImage(backImage, centerX, centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		
		int imgWidth = menuImage.getWidth();
		int imgHeight = menuImage.getHeight()/7;
		int curX = (MainCanvas.screenWidth - imgWidth) / 2;
		int curY = MainCanvas.screenHeight - 2 * imgHeight;

		g.setClip(curX, curY, imgWidth, imgHeight); // 与画图左上角位置相同
		// Shifting the whole image up by menuIndex bands shows only the selected band. For a
		// 140-pixel-high image, a band is 20 high, so menuIndex 3 draws at curY-60 and rows 60–79
		// fall inside the clip.
		g.drawImage(menuImage, curX, // 和底层画布左上对齐
				curY - MenuScreen.menuIndex * imgHeight, Graphics.LEFT
						| Graphics.TOP); // 整张图片画入
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
	}// void handlePaint(Graphics g)

	public final void refreshVolumeValue() {
		volumeValues[0] = "" + GameMIDlet.VolumeBGM;
	}

	/**
	 * 音乐的开关
	 */
	public final void updateMusic() {
		// When enabled with no player, it creates one at VolumeBGM and plays it. When disabled, it
		// stops the player and drops it, so the next enable builds a new one.
		if (MainCanvas.musicEnabled) {
			if (null == MainCanvas.musicPlayer) {
				MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/menu.mid",
						"audio/midi", -1);
				MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
				MainCanvas.musicPlayer.play();
			}
		} else if (null != MainCanvas.musicPlayer) {
			MainCanvas.musicPlayer.stop();
			MainCanvas.musicPlayer = null;
		}
		return;
	}

	/**
	 * RC控制选项
	 */
	public final void handleUpdate() {

		// 确认选择
		if (MainCanvas.isKeyPressed(262176)) {
			// Only values 0 to 6 reach this switch, because the navigation below wraps within
			// 0..menuItems.length.
			switch (MenuScreen.menuIndex) {
			case 0:
				// The menu track is stopped and nulled first, which lets the null check below
				// start the game track in its place.
				if(MainCanvas.musicPlayer !=null){
					MainCanvas.musicPlayer.stop();
					MainCanvas.musicPlayer=null;
				}
				// Starts a new game from chapter 0 with 3 uses of the '*' special move, then asks
				// MainCanvas to reload and switch to screen 12.
				MainMenuCanvas.chapter=0;
				MainMenuCanvas.thunderCount=3;
				MainCanvas.reloadScreen = true;
				MainCanvas.setScreen(12);
				break;
			case 1:
				if(MainCanvas.musicPlayer !=null){
					MainCanvas.musicPlayer.stop();
					MainCanvas.musicPlayer=null;
				}
				//恢复播放游戏音乐
				if(MainCanvas.musicPlayer==null&&MainCanvas.musicEnabled){
					MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid",
							"audio/midi", -1);
					MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
					MainCanvas.musicPlayer.play();
				}
				
				// Resets the save data before screen 13 is shown.
				GameMIDlet.saveInit();
								
				MainCanvas.reloadScreen = true;
				MainCanvas.setScreen(13);
				break;
			case 2:
				MenuScreen.screenState = 5;
				break;
			case 3:
				refreshVolumeValue();
				// 打开关闭音乐
				soundOn = !soundOn;
				// Only the flag changes here. updateMusic starts or stops the player on the next
				// frame.
				if (soundOn) {
					MainCanvas.musicEnabled = true;
				} else {
					MainCanvas.musicEnabled = false;
				}
				break;
			case 4:
				MenuScreen.screenState = 3;
				break;
			case 5:
				MenuScreen.screenState = 4;
				break;
			case 6:
				MenuScreen.screenState = 6;
				break;
			case 7:
				MenuScreen.screenState = 7;
				break;
			}
		}

		// 上一项
		if (MainCanvas.isKeyPressed(20500)) {
			// The range is inclusive of menuItems.length, which gives 7 positions to match the 7
			// image bands: up from 0 goes to 6, and down from 6 goes to 0.
			if (MenuScreen.menuIndex - 1 < 0) {
				MenuScreen.menuIndex = menuItems.length;
			} else {
				MenuScreen.menuIndex--;
			}
		}
		// 下一项
		if (MainCanvas.isKeyPressed(41280)) {
			if (MenuScreen.menuIndex + 1 > menuItems.length) {
				MenuScreen.menuIndex = 0;
			} else {
				MenuScreen.menuIndex++;
			}
		}

	}// void handleUpdate()

	private final void updateQuitConfirm() {
		// 确认
		if (MainCanvas.isKeyPressed(65536)||
				MainCanvas.isExitRequested()) {
			// Confirming quit leads to the promo page (state 7), which performs the actual exit.
			MenuScreen.screenState = 7;
		}
		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			MenuScreen.screenState = 0;
			handleInit();
		}
	}// updateQuitConfirm()

	private final void updatePromo() {
		// 确认
		if (MainCanvas.isKeyPressed(65536)||
				MainCanvas.isExitRequested()) {
			GameMIDlet.Exit = true;
			try {
				GameMIDlet.CurGameMIDlet
						.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			// Both keys exit; only the confirm key also issues the platform request.
			GameMIDlet.Exit = true;
		}
	}// updatePromo()
	
	/**
	 * 设置选项
	 */
	private final void handleSettingUpdate() {

		// 确认
		if (MainCanvas.isKeyPressed(65536)||
				MainCanvas.isExitRequested()) {
			// The confirm key toggles music, and updateMusic applies the change.
			soundOn = !soundOn;
			if (soundOn) {
				MainCanvas.musicEnabled = true;
			} else {
				MainCanvas.musicEnabled = false;
			}
		}

		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			MenuScreen.screenState = 0;
			// Saves the settings on leaving, then applies the saved background volume to any
			// player that is already running.
			GameMIDlet.putSave();
			// 更新音乐音效大小
			if (MainCanvas.musicPlayer != null) {
				MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
			}
			handleInit();
		}

	}// private final void handleSettingUpdate()

	private final void handleSettingPaint(Graphics g) {

		g.setColor(0x00000000);
		g.drawImage(bottomImage, MainCanvas.screenWidth - bottomImage.getWidth(), MainCanvas.screenHeight
				- bottomImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);
		// The left label names the action the confirm key will perform: with sound off it offers
		// to enable it, and with sound on it offers to disable it.
		if (!soundOn) {
			g.drawString("开启", 10, MainCanvas.screenHeight-5,  Graphics.LEFT
					| Graphics.BASELINE);
		} else {
			g.drawString("关闭", 10, MainCanvas.screenHeight-5,  Graphics.LEFT
					| Graphics.BASELINE);
		}
		
		g.drawString("返回", MainCanvas.screenWidth, MainCanvas.screenHeight-5,  Graphics.RIGHT
				| Graphics.BASELINE);
	}// private final void handleSettingPaint(Graphics g)

	private final void handleHelpUpdate() {
		// 下一页
		if (MainCanvas.isKeyPressed(335904)||
				MainCanvas.isExitRequested()) {
			// Next page wraps with a modulo. With the 4 help pages, page 3 becomes 4 % 4 = 0.
			// Previous page is guarded and stops at 0 with no wrap.
			helpPage++;
			helpPage %= helpTexts.length;
		}
		// 上一页
		if (MainCanvas.isKeyPressed(4096)&&
				helpPage - 1 >= 0) {
			helpPage--;
		}

		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			MenuScreen.screenState = 0;
			handleInit();
		}

	}// private final void handleHelpUpdate()

	private final void handleHelpPaint(Graphics g) {
		// 清屏
		MainCanvas.clearScreen(0x00FFFFFF);
		// 绘制游戏帮助信息
		g.setColor(0x00000000);
		// Wraps the current page's text to the stored screen width.
		GraphicsUtil.drawWrappedText(g, helpTexts[helpPage], 0, 0, screenWidth);

		GraphicsUtil.drawText(MainCanvas.currentGraphics,
				"下一页",
				left + 2,
				top + height - GraphicsUtil.fontHeight - 4,
				0, 0x00000000, Graphics.TOP);
		// Centres a page counter such as "2/4" by subtracting its text width from the screen width
		// and halving the rest.
		GraphicsUtil.drawText(g, (helpPage + 1) + "/" + helpTexts.length,
				(MainCanvas.screenWidth - GraphicsUtil.textWidth((helpPage + 1) + "/"
						+ helpTexts.length)) / 2, top + height
						- GraphicsUtil.fontHeight - 4, 0, 0x00000000,
				Graphics.TOP);
		GraphicsUtil.drawText(MainCanvas.currentGraphics,
				"返回",
				left + width - GraphicsUtil.textWidth("返回") - 2, top + height
						- GraphicsUtil.fontHeight - 4, 0, 0x00000000,
				Graphics.TOP);
	}// private final void handleHelpPaint(Graphics g)

	private final void handleAboutUpdate() {
		// 下一页
		if (MainCanvas.isKeyPressed(327712) || MainCanvas.isExitRequested()) {
			// There is a single about page, so the modulo keeps aboutPage at 0.
			aboutPage++;
			aboutPage %= aboutTexts.length;
		}

		// 返回
		if (MainCanvas.isKeyPressed(131072)||
				MainCanvas.isPauseRequested()) {
			MenuScreen.screenState = 0;
			handleInit();
		}
	}// private final void handleAboutUpdate()

	private final void drawEndScene(Graphics g) {
		// Saves the caller's colour and restores it at the end.
		int color = g.getColor();
		g.setColor(0x00000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		g.setColor(0x00FFFFFF);
		int space = 3;
		// Each prompt line is centred by treating it as a count of glyphs of this width; the first
		// line has 6.
		int charWidth = MainCanvas.smallFont.stringWidth("链");
		if(lastImage==null) lastImage=MainCanvas.loadImage("/bin/last.png");
		g.drawImage(lastImage, (MainCanvas.screenWidth - lastImage.getWidth())/2, (MainCanvas.screenHeight - lastImage.getHeight())/2, 0);

		g.drawString("是否退出游戏", (MainCanvas.screenWidth - charWidth*6)/2,
				(MainCanvas.screenHeight/2)-45, 0);
		g.drawString("并激活联网", (MainCanvas.screenWidth - charWidth*5)/2 - 2,
				MainCanvas.screenHeight/2, 0);
		g.drawString("是", space + space, MainCanvas.screenHeight - 20, 0);
		g.drawString("否", MainCanvas.screenWidth - MainCanvas.smallFont.stringWidth("否") - space
				- space, MainCanvas.screenHeight - 20, 0);
		g.setColor(color);
	}// private final void drawEndScene(Graphics g)

	private final void drawPromo(Graphics g) {
		g.setColor(0x00040404);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
		if(lastImage==null) lastImage=MainCanvas.loadImage("/bin/last.png");
		g.drawImage(lastImage, (MainCanvas.screenWidth - lastImage.getWidth())/2, (MainCanvas.screenHeight - lastImage.getHeight())/2, 0);

		g.setColor(0x00FFFFFF);
		int space = 3;
		int charWidth = MainCanvas.smallFont.stringWidth("更");
        // Centres the six-glyph text lines by the same glyph-width estimate, shifted right by the
        // spacing value.
        int x = (MainCanvas.screenWidth - charWidth*6)/2+space;
		int y=(MainCanvas.screenHeight/2)-30;
		int lineSpacing=20; //行距
		g.drawString("更多精彩游戏", x, y, 0);
		y+=lineSpacing;
		g.drawString("尽在游戏频道", x, y, 0);
		x=(MainCanvas.screenWidth - charWidth*6)/2;
		y=(MainCanvas.screenHeight/2)+15;
		g.drawString("wap.portal.example", x, y, 0);
		g.drawString("确认", 12, MainCanvas.screenHeight - 20, 0);
		g.drawString("退出", MainCanvas.screenWidth - MainCanvas.smallFont.stringWidth("退出") - space
				- space -space-space, MainCanvas.screenHeight - 20, 0);
	}// private final void drawPromo(Graphics g)

	/**
	 * Fills the screen in near-black and draws the question with the confirm and back labels,
	 * restoring the colour afterwards.
	 */
	private final void drawQuitDialog(Graphics g) {
		int color = g.getColor();
		g.setColor(0x00040404);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		g.setColor(0x00FFFFFF);
		int space = 3;
		int charWidth = MainCanvas.smallFont.stringWidth("更");
		g.drawString("确定退出游戏？", (MainCanvas.screenWidth - charWidth*6)/2+space,
				(MainCanvas.screenHeight/2)-30, 0);
		g.drawString("确定", 12, MainCanvas.screenHeight - 20, 0);
		g.drawString("返回", MainCanvas.screenWidth - MainCanvas.smallFont.stringWidth("退出") - space
				- space -space-space, MainCanvas.screenHeight - 20, 0);

		g.setColor(color);

	}// private final void drawQuitDialog(Graphics g)

	private final void handleAboutPaint(Graphics g) {
		// 清屏
		MainCanvas.clearScreen(0x00FFFFFF);
		g.drawImage(bottomImage, MainCanvas.screenWidth - bottomImage.getWidth(),
				MainCanvas.screenHeight - bottomImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);
		
		g.setColor(0x00000000);
		// Draws the single about page at the origin, wrapped to the screen width, with a page
		// counter and a back label below.
		GraphicsUtil.drawWrappedText(g, aboutTexts[aboutPage], 0, 0, screenWidth);
		GraphicsUtil.drawText(MainCanvas.currentGraphics,
				"",
				left + 2,
				top + height - GraphicsUtil.fontHeight - 4,
				0, 0x00000000, Graphics.TOP);
		GraphicsUtil.drawText(g, (aboutPage + 1) + "/" + aboutTexts.length,
				(MainCanvas.screenWidth - GraphicsUtil.textWidth((aboutPage + 1) + "/"
						+ aboutTexts.length)) / 2, top + height
						- GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
		GraphicsUtil.drawText(MainCanvas.currentGraphics,
				"返回",
				left + width - GraphicsUtil.textWidth("返回") - 2, top + height
						- GraphicsUtil.fontHeight - 4, 0, 0, Graphics.TOP);
	}// private final void handleAboutPaint(Graphics g)

	private final void startCloudAnimation (){
		//游戏主循环切换背景画面
		cloudX = new int[4];
		// Starting positions spread the four clouds across the width.
		cloudX[0] = 200;
		cloudX[1] = 110;
		cloudX[2] = 80;
		cloudX[3] = 10;
		
		Thread thread=new Thread (){
			public void run(){
				// The loop ends once the state leaves 0 or the screen is released, so it runs only
				// while the main menu is showing.
				while( screenState==0 && !destroyed){
					cloudX[0]--;
					cloudX[1]--;
					cloudX[2]--;
					cloudX[3]--;
					
					// A cloud is reset to the right edge only after it has moved fully off the
					// left. A 50-pixel cloud is reset at x = -51. Each step moves 1 pixel per 80
					// ms.
					if (cloudX[0] < -cloudImages[0].getWidth()) {
						cloudX[0] = screenWidth;
					}
					if (cloudX[1] < -cloudImages[1].getWidth()) {
						cloudX[1] = screenWidth;
					}
					if (cloudX[2] < -cloudImages[2].getWidth()) {
						cloudX[2] = screenWidth;
					}
					if (cloudX[3] < -cloudImages[3].getWidth()) {
						cloudX[3] = screenWidth;
					}
					
					try {
						currentThread().sleep(80);
					} catch (Exception e) {
					}
				}
			}
		};
		thread.start();
	}
	
	private final void startFlyAnimation (){
		//飞鸟上下浮动并播放帧动画
		Thread thread=new Thread (){
			public void run(){
				int direction=0;
				while( screenState==0 && !destroyed){
					
					// Alternates a +3/-3 offset for the first bird and +2/-2 for the second every
					// 100 ms, so each bird bobs between two heights.
					if (direction==0){
						flySprite1.move(0, 3);
						flySprite2.move(0, 2);						
						direction=1;
					}else{
						flySprite1.move(0, -3);
						flySprite2.move(0, -2);						
						direction=0;
					}
					// Advances each sprite along its 0,1,2,1 sequence.
					flySprite1.nextFrame();
					flySprite2.nextFrame();
					
					try {
						currentThread().sleep(100);
					} catch (Exception e) {
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 释放主菜单资源
	 */
	public final void releaseResources(){
		// Drops the images, positions, sprites and text arrays for collection.
		backImage=null;
		menuImage=null;
		bottomImage=null;
		cloudX=null;
		cloudImages= null; //云片背景
		flySprite1=null; //飞鸟
		flySprite2=null;
		
		menuItems=null;
		helpTexts=null;
		aboutTexts=null;
		
		// Set last; the animation threads see it at their next loop check and exit.
		destroyed=true;
	}
}// class MenuScreen
