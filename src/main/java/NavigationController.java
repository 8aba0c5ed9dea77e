/*
 * Keeps a stack of menu pages and moves between them on key input, handing each frame to a
 * PageRenderer. A page switch is two-phase: navigateTo and goBack call setPages, which records the
 * target as pendingPage and raises usePending under lock, and the thread in run() waits up to
 * waitTicks delays of delayMillis before making it currentPage. While a switch is pending,
 * getActivePage returns the target, so selection and history act on the page being entered. Item
 * actions run on their own threads, so they can overlap navigation.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * 导航控制器（控制页面切换、页面绘制和键盘控制）
 */
public final class NavigationController implements Runnable {
	public ItemQueue rootPage;
	public ItemQueue currentPage;
	public PageRenderer renderer;
	/**
	 * While true, a switch to pendingPage awaits the run thread; it is cleared when currentPage
	 * takes that page.
	 */
	public boolean usePending;
	public boolean backwards;
	public ItemQueue pendingPage;
	public int waitedTicks;
	/**
	 * Number of delayMillis waits before a pending switch commits; 0 commits as soon as the thread
	 * wakes.
	 */
	public int waitTicks;
	public long delayMillis = 150L;
	public SelectionListener listener;
	public final Object lock = new Object();

	public volatile boolean running = true;
	/**
	 * Pages left behind by navigateTo, popped by goBack; an empty stack makes goBack do nothing.
	 */
	public Stack history = new Stack();
	// 在页面绘制中使用
	public int drawWidth = 0;
	public int drawHeight = 0;
	public int offsetX = 0, offsetY = 0, viewWidth, viewHeight;

	/**
	 * 构造函数
	 */
	public NavigationController(ItemQueue rootPage, int viewWidth,
			int viewHeight, PageRenderer renderer) {
		MainCanvas.loadImage("/res/menu/bar5.png");
		MainCanvas.loadImage("/res/menu/bar6.png");
		MainCanvas.loadImage("/res/menu/corner1.png");
		MainCanvas.loadImage("/res/menu/ .png");
		MainCanvas.loadImage("/res/menu/corner3.png");
		MainCanvas.loadImage("/res/menu/corner4.png");
		this.rootPage = rootPage;
		this.setViewSize(viewWidth, viewHeight);
		this.renderer = renderer;
	}
	
	public final void start() {
		new Thread(this).start();
		// The first navigateTo finds no active page, so nothing is pushed and going back cannot
		// leave the root page.
		this.navigateTo(rootPage);
	}

	/**
	 * 绘制
	 * 
	 * @param g
	 *            图形上下文
	 */
	public final void paint(Graphics g) {
		// Zero in both means no draw size was set, so it defaults to the view minus the offset: a
		// 176x208 view at offset (10, 20) draws 166x188, and that size is kept for later frames.
		if (drawWidth == 0 && drawHeight == 0) {
			drawWidth = viewWidth - offsetX;
			drawHeight = viewHeight - offsetY;
		}
		renderer.renderPage(g, currentPage, offsetX, offsetY, drawWidth, drawHeight);
	}

	/**
	 * 键盘事件监听
	 * 
	 * @param key
	 *            按键代码
	 */
	public final void handleKey(int key) {
		if (currentPage != null)
			if (key == -11) {
				this.goBack();
				return;
			} else {
				MenuItem item;
				switch (key) {
					case 4096:
						this.selectItem(this.getSelectedIndex() - 1);
						return;
					case 8192:
						this.selectItem(this.getSelectedIndex() + 1);
						break;
					case 16384:
						this.goBack();
						return;
					case 262144:
						item = this.getActiveItem();
						// The action starts on its own thread and is not awaited, so a sub-page
						// switch below can begin while it still runs.
						if (key == 262144 && item != null
								&& item.listener != null)
							this
									.runItemAction(item.listener, currentPage,
											item);
						if (item != null && item.subPage != null) {
							this.navigateTo(item.subPage);
							return;
						}
						break;
				}
			}
	}

	/**
	 * 导航到指定页面
	 * 
	 * @param newPage
	 *            指定页面
	 */
	public final void navigateTo(ItemQueue newPage) {
		ItemQueue oldPage = null;
		synchronized (lock) {
			// The page pushed is the active one, which is the target of any switch still pending.
			if ((oldPage = this.getActivePage()) != null)
				history.push(oldPage);
		}
		if (listener != null) {
			listener.onSelectionChanged(newPage, null,
					newPage == null ? null : newPage
							.getItem(newPage.advance()));
		}
		this.setPages(oldPage, newPage, false);
	}

	/**
	 * 后退
	 */
	public final void goBack() {
		ItemQueue oldPage = null, returnPage = null;
		synchronized (lock) {
			oldPage = this.getActivePage();
			if (history.size() > 0)
				returnPage = (ItemQueue) history.pop();
		}
		// With empty history nothing changes and the listener is not called.
		if (returnPage != null) {
			if (listener != null)
				listener
						.onSelectionChanged(
								returnPage,
								null,
								returnPage == null ? null : returnPage
										.getItem(returnPage.advance()));
			this.setPages(oldPage, returnPage, true);
		}
	}

	/**
	 * 在新线程中执行项目动作
	 * 
	 * @param action
	 *            项目动作
	 * @param ownerPage
	 *            所属页面
	 * @param selected
	 *            选中的项目
	 */
	public final void runItemAction(final InputListener action,
			final ItemQueue ownerPage, final MenuItem selected) {
		new Thread(new Runnable() {
			private final InputListener itemAction;
			private final ItemQueue page;
			private final MenuItem item;
			{
				this.itemAction = action;
				this.page = ownerPage;
				this.item = selected;
			}

			public final void run() {
				// Any Throwable is printed here, so a failing action ends only its own thread.
				try {
					itemAction.onEvent(page, item);
				} catch (Throwable e) {
					System.out.println("Exception in ItemAction");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取当前活动页面（已同步）
	 * 
	 * @return 当前页面
	 */
	public final ItemQueue getActivePage() {
		synchronized (lock) {
			return this.usePending ? this.pendingPage : this.currentPage;
		}
	}

	/**
	 * 获取当前活动项目
	 * 
	 * @return 当前项目，无活动页面时为 null
	 */
	public final MenuItem getActiveItem() {
		ItemQueue menuQueue;
		return (menuQueue = this.getActivePage()) != null ? menuQueue
				.getItem(menuQueue.advance()) : null;
	}

	/**
	 * 获取当前选中项目
	 */
	public final int getSelectedIndex() {
		ItemQueue menuQueue;
		return (menuQueue = this.getActivePage()) != null ? menuQueue
				.advance() : -1;
	}

	/**
	 * 选中指定项目
	 * 
	 * @param index
	 *            指定项目
	 */
	public final void selectItem(int index) {
		ItemQueue menuQueue;
		if ((menuQueue = this.getActivePage()) != null) {
			MenuItem from = menuQueue.getItem(menuQueue.advance());
			menuQueue.setCurrent(index);
			MenuItem to = menuQueue.getItem(menuQueue.advance());
			if (listener != null)
				listener.onSelectionChanged(menuQueue, from, to);
		}
	}

	/**
	 * 设置页面大小
	 * 
	 * @param width
	 *            页面宽度
	 * @param height
	 *            页面高度
	 */
	public final void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * 设置偏移坐标值
	 * 
	 * @param x
	 *            x坐标值
	 * @param y
	 *            y坐标值
	 */
	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * 设置绘制区域的宽度和高度
	 * 
	 * @param width
	 *            绘制宽度
	 * @param height
	 *            绘制高度
	 */
	public final void setDrawSize(int width, int height) {
		this.drawWidth = width;
		this.drawHeight = height;
	}

	/**
	 * 设置延迟时间
	 * 
	 * @param ticks
	 *            ticks数
	 * @param timeInMillis
	 *            延迟时间
	 */
	public final void setDelay(int ticks, long timeInMillis) {
		this.waitTicks = ticks;
		this.delayMillis = timeInMillis;
	}

	/**
	 * 设置页面并通知线程运行
	 * 
	 * @param currPage
	 *            当前页面
	 * @param pending
	 *            待定页面
	 * @param back
	 *            是否为后退状态
	 */
	public final void setPages(ItemQueue currPage, ItemQueue pending,
			boolean back) {
		synchronized (lock) {
			this.currentPage = currPage;
			this.pendingPage = pending;
			// Wakes the run thread so a switch already pending commits before this one is queued.
			if (usePending)
				lock.notifyAll();

			// Waits until the run thread clears usePending, so only one switch is pending at a
			// time.
			while (usePending)
				try {
					lock.wait();
				} catch (InterruptedException e) {

				}
			this.backwards = back;
			this.usePending = true;
			lock.notifyAll();
		}
	}

	/**
	 * 等待页面切换请求，延迟后切换到待定页面
	 */
	public final void run() {
		while (running) {
			synchronized (lock) {
				while (!this.usePending)
					try {
						lock.wait();
					} catch (InterruptedException e) {

					}
				this.usePending = true;
				int ticks = waitTicks;
				long delay = delayMillis;
				ItemQueue currPage = currentPage;
				ItemQueue pending = pendingPage;
				// Waits at most ticks * delay ms, e.g. 3 * 150 = 450; the wait ends early if
				// setPages replaces either page meanwhile.
				while (waitedTicks < ticks) {
					try {
						lock.wait(delay);
					} catch (InterruptedException e) {
					}
					if (currentPage != currPage || pendingPage != pending)
						break;
					waitedTicks++;
				}
				waitedTicks = 0;
				// The page captured before the wait is committed, and notifyAll releases any
				// setPages blocked on the previous switch.
				this.currentPage = pending;
				this.usePending = false;
				lock.notifyAll();
			}
		}
	}
}
