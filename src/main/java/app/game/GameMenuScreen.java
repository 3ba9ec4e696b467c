/*
 * Screen with a header (player name plus an edit link), a two-tab bar, and one list below it whose
 * content depends on the tab. Tab 0 shows a paged list of movement messages. Tab 1 shows a tree of
 * leaderboard records that ends in a paged rank list. update gives one region at a time the focus
 * by toggling active flags: header button, tab bar, movement list or detail list. onChoice reacts
 * to selections in those regions. Data comes from GameCenter, either directly during construction
 * or through startLoading and LoaderThread. Paging state lives in static fields, so it is shared
 * by every instance and kept between visits.
 */
package app.game;

import engine.GameThread;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen extends BaseScreen {
	/**
	 * Page of movements to request next; the pager's links step it by one, and loadItems
	 * overwrites it with the page GameCenter reports.
	 */
	private static int pageIndex = 1; // 当前页码
	private static int pageSize = 10; // 页面大小
	/**
	 * totalPages and lastPage are copied from GameCenter after each movement fetch and are used
	 * only to build the pager under the movement list.
	 */
	private static int totalPages; // 总页数
	private static int lastPage; // 上次访问的页码
	/**
	 * currentPage, totalCount and lastCount play the same roles for the rank list that pageIndex,
	 * totalPages and lastPage play for movements; currentPage restarts at 1 whenever a leaf board
	 * is opened.
	 */
	public static int currentPage = 1;
	private static int defaultPageSize = 10;
	public static int totalCount;
	public static int lastCount;

	/**
	 * 0 while the leaderboard tree is browsed, 1 while a board's rank list is shown; onChoice
	 * interprets detailMenu selections by this value.
	 */
	public byte state = 0; // 状态标识
	public HeaderPanel listPanel;
	/**
	 * List under tab 0; choosing tab 0 rebuilds it from items without refetching.
	 */
	public Menu nextMenu;
	/**
	 * List under tab 1, null until a tree level or rank list is first built; it shows either
	 * filteredRecords or rankList.
	 */
	public Menu detailMenu;
	private Menu rootMenu;
	/**
	 * SaveSlot entries of the current movement page, as returned by GameCenter.getMovements.
	 */
	public Vector items;
	public static Vector rankList;
	private int contentTop; // 内容顶部
	/**
	 * Flat list of every LevelInfo in the leaderboard tree; filteredRecords is the subset whose
	 * parentId matches the level on screen.
	 */
	public static Vector allRecords;
	private Vector filteredRecords; // 过滤后的记录
	/**
	 * Id and type of the leaf board last opened; loadRankData queries with them, so they must be
	 * set before a code 3 load.
	 */
	private static String currentLeaderboardId;
	private static String currentLeaderboardType;

	public GameMenuScreen() {
		try {

			this.screenType = 1;
			this.state = 0;
			this.contentTop = this.contentY;
			this.buildListPanel();
			this.addComponent(this.listPanel);
			this.contentTop = this.listPanel.y + this.listPanel.height;
			// The extra pixel skips the separator row that paintContent draws directly under the
			// header.
			++this.contentTop;
			int menuTop = this.contentTop;
			this.contentTop = 0;
			this.softKeys = new String[] { "逛逛", "返回游戏" };
			// Fetches the first movement page synchronously, so construction waits on GameCenter;
			// buildNextMenu below needs items to be filled.
			this.loadItems();
			this.contentTop = menuTop;
			this.font = Fonts.small;

			int x = this.contentX;
			int y = this.contentTop;
			int w = this.contentWidth;
			int h = 25;
			// For a 240-pixel screen the margin is 4, so each tab is 240/2 - 4 - 2 = 114 pixels
			// wide.
			int margin = this.screenWidth / 50;

			TabBar tabBar = new TabBar();
			tabBar.style = 1;
			tabBar.font = Fonts.small;
			tabBar.setBounds(x, y, w, h);
			tabBar.showBorder = false;
			MovementsTab movementsTab = new MovementsTab(this, "玩家动态", this.font);
			movementsTab.width = this.screenWidth / 2 - margin - 2;
			movementsTab.height = h;
			movementsTab.y = y;
			tabBar.addItem(movementsTab);

			movementsTab.x = 6;
			RankTab rankTab = new RankTab(this, "排行", this.font);
			rankTab.width = this.screenWidth / 2 - margin - 2;
			rankTab.height = h;
			rankTab.y = y;
			tabBar.addLastItem(rankTab);
			rankTab.x += 4;

			tabBar.active = true;
			tabBar.select(0);
			this.addComponent(tabBar);
			this.rootMenu = tabBar;
			// Both lists start below the 25-pixel tab row.
			this.contentTop += h;
			this.buildNextMenu();
			this.addComponent(this.nextMenu);
			// Focus starts on the tab bar; the header button and the movement list become active
			// only when the user moves to them.
			this.listPanel.button.active = false;
			this.nextMenu.active = false;
			this.rootMenu.active = true;
			this.rootMenu.focus();
		} catch (Exception ex) {
			// A failure here is only printed, leaving the screen with whatever parts were built
			// before it.
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the header panel: a scaled button icon, the user's name followed by an edit link
	 * and, on screens wider than 200 pixels, province and city. The button reports to this
	 * screen's onChoice. update calls this again to rebuild the header, so the name is re-read
	 * from GameCenter.loginInfo.
	 */
	public final void buildListPanel() {
		this.listPanel = new HeaderPanel(this.contentY, this.contentWidth);
		Image icon = null;
		// Wide screens get a 35-pixel icon, narrow ones a 20-pixel icon.
		if (this.screenWidth > 200) {
			icon = GameCenter.buttonIcon;
			icon = Utils.scaleImage(icon, 35, 35);
		} else {
			icon = GameCenter.buttonIcon;
			icon = Utils.scaleImage(icon, 20, 20);
		}
		this.listPanel.setIcon(icon);
		RichText nameLabel = new RichText();
		nameLabel.font = Fonts.small;
		nameLabel.paddingX = 5;
		nameLabel.addText(GameCenter.loginInfo.userName, 0);

		nameLabel.addLink("(修改)");

        Object lastText = nameLabel.parts.lastElement();
        nameLabel.links.addElement(lastText);

		if (this.screenWidth > 200) {
			nameLabel.addText(new StringBuffer(String.valueOf(GameCenter.loginInfo.province)).append(GameCenter.loginInfo.city)
					.toString(), 0);
		}
		this.listPanel.setInfo(nameLabel);
		this.listPanel.button.listener = this;
	}

	/**
	 * Builds the movement list at contentTop, reaching 25 pixels past contentHeight, with one
	 * wrapped text entry per SaveSlot. With no items it adds a single empty placeholder instead of
	 * a pager. Otherwise Utils.addPager appends the page links that onChoice turns into pageIndex
	 * steps. A new object replaces nextMenu, so callers remove the old one from components first.
	 */
	private void buildNextMenu() {
		this.nextMenu = new ListMenu();
		this.nextMenu.setWidth(this.contentWidth);
		this.nextMenu.paged = true; // 分页使用
		this.nextMenu.active = false;
		this.nextMenu.listener = this;
		this.nextMenu.setBounds(this.contentX, this.contentTop, this.contentWidth, this.contentHeight + 25 - this.contentTop);

		for (int i = 0; i < this.items.size(); ++i) {
			SaveSlot slot = (SaveSlot) this.items.elementAt(i);
			RichItem item;
			(item = new RichItem()).width = this.nextMenu.itemWidth;

			// 创建文本标签
			RichText text;
			(text = new RichText()).font = Fonts.main;
			item.setContent(text);
			text.showFrame = false;
			text.paddingY = 2;
			text.paddingX = 2;
			Utils.wrapText(text, slot.message, text.textWidth, 0);
			item.setContent(text);
			this.nextMenu.addItem(item);
			item.setContent(text);

		}

		if (this.items.size() == 0) { // 无数据时添加内容
			this.nextMenu.addItem(Utils.emptyItem(this.nextMenu.itemWidth, (byte) (this.screenWidth / 40)));
		} else {
			// 有则更新分页项目
			Utils.addPager(this.nextMenu, this.screenWidth, totalPages, lastPage);
		}

	}

	/**
	 * Fetches page pageIndex of the movements, pageSize at a time, and records GameCenter's page
	 * count and current page. Because pageIndex takes the reported page, the next step starts from
	 * that page rather than the one requested.
	 */
	private void loadItems() {
		this.items = new Vector();
		items = GameCenter.getMovements(pageIndex, pageSize);
		totalPages = GameCenter.pageCount; // 记录总页数
		pageIndex = lastPage = GameCenter.currentPage; // 记录最后浏览的页码
	}

	/**
	 * Shows the busy indicator, then starts LoaderThread with a task code. In this class, 1
	 * follows movement paging, 2 reloads the leaderboard tree and 3 loads the current board's
	 * ranks.
	 */
	private void startLoading(int type) {
		GameCenter.showBusy();
		new LoaderThread(this, type).start();
	}

	/**
	 * Routes keys to the active region, checked in the order header button, tab bar, movement
	 * list, detail list, and moves focus between them on UP and DOWN. The tab bar reacts to
	 * released keys; the other regions react to pressed keys.
	 */
	public final void update() {
		super.update();
		// 主菜单的更新
		if (this.listPanel.button.active) {
			if (GameThread.instance.pressedKey == Canvas.DOWN) {
				this.rootMenu.active = true;
				this.components.removeElement(this.listPanel);
				// DOWN from the header discards and rebuilds the panel, so the shown name is
				// re-read, then hands focus to the tab bar.
				this.listPanel = null;
				this.buildListPanel();
				this.addComponent(this.listPanel);
				this.listPanel.button.active = false;
			} else if (GameThread.instance.pressedKey == Canvas.FIRE) {
				this.listPanel.button.update();
			}
		} else if (this.rootMenu.active) {
			this.rootMenu.update();
			switch (GameThread.instance.releasedKey) {
			// Releasing UP hands focus from the tab bar to the header button.
			case Canvas.UP:
				this.rootMenu.active = false;
				this.listPanel.button.active = true;
				this.listPanel.button.select(0);
				break;
			case Canvas.DOWN:
				// Until the rank tab's list is loaded the tab bar keeps the focus.
				if (this.rootMenu.selected == 1 && this.detailMenu == null)
					break;
				// Entering a list clears the tab bar's focus and highlights the first entry of the
				// list that belongs to the selected tab.
				this.rootMenu.active = false;
				if (this.rootMenu.selected == 0) {
					this.nextMenu.active = true;
					this.nextMenu.select(0);
				} else if (this.rootMenu.selected == 1) {
					this.detailMenu.active = true;
					this.detailMenu.select(0);
				}
			default:
				break;
			}
		} else if (this.nextMenu.active) {
			// UP on the first entry gives focus back to the tab bar, and select(-1) clears the
			// highlight.
			if (GameThread.instance.pressedKey == Canvas.UP && this.nextMenu.selected == 0) {
				this.nextMenu.active = false;
				this.rootMenu.active = true;
				this.nextMenu.select(-1);
			} else {
				this.nextMenu.update();
			}
		} else if (this.detailMenu != null && this.detailMenu.active) {
			if (GameThread.instance.pressedKey == Canvas.UP && this.detailMenu.selected == 0) {
				this.detailMenu.active = false;
				this.rootMenu.active = true;
				// Rank entries hold a selectable label; deactivating it leaves no highlight once
				// focus returns to the tabs.
				if (this.detailMenu.selectedItem() instanceof RichItem) {
					((RichItem) this.detailMenu.selectedItem()).content.active = false;
				}
				this.detailMenu.select(-1);
			} else {
				this.detailMenu.update();
			}
		}
	}

	/**
	 * Dispatches selections from the header button, the tab bar and both lists. The header button
	 * opens nickname input. A tab switch rebuilds the matching list, refetching only when tree
	 * data is missing. Paging links and tree leaves start background loads through startLoading.
	 */
	public final void onChoice(Object sender, int actionCode) {
		super.onChoice(sender, actionCode);
		if (sender == this.listPanel.button) {
			GameCenter.getNickInput().show((byte) 1);
		} else if (sender == this.rootMenu) {
			if (this.rootMenu.selected == 0) {
				// Tab 0 swaps the detail list out and rebuilds the movement list from the items
				// already held, left unselected and without focus.
				this.components.removeElement(this.detailMenu);
				this.components.removeElement(this.nextMenu);
				this.buildNextMenu();
				this.components.addElement(this.nextMenu);
				if (this.detailMenu != null)
					this.detailMenu.active = false;

				this.nextMenu.active = false;
				this.nextMenu.select(-1);
			} else if (this.rootMenu.selected == 1) {
				this.state = 0; // 重置状态
				// Without both record lists it fetches through the loader. Otherwise it resets to
				// the top level, whose parent key is "-1".
				if (this.filteredRecords == null || allRecords == null) {
					this.startLoading(2); // 正常的重新加载一次
				} else {
					this.filteredRecords = recordsForKey("-1");
					// nextMenu is removed as well, so only the tree list shows under the tabs.
					this.components.removeElement(this.detailMenu);
					this.components.removeElement(nextMenu);
					buildDetailMenu();
					this.components.addElement(this.detailMenu);
					this.detailMenu.active = false;
					if (this.nextMenu != null)
						nextMenu.active = false;
					this.detailMenu.select(-1);
				}
			}
		}

		if (sender == this.nextMenu) {
			Item selected = this.nextMenu.selectedItem();
			switch (selected.type) {
			case 0:
				break;
			case 1:
				RichItem richItem;
				// Type 1 is the pager entry: a selected link reading 上一页 (previous page)
				// decrements pageIndex, any other link increments it, and code 1 reloads the list.
				if (selected instanceof RichItem && (richItem = (RichItem) selected).content.selected != -1) {
					if (((Item) richItem.content.links.elementAt(richItem.content.selected)).text.equals("上一页")) {
						pageIndex--;
						this.startLoading(1);
						return;
					}
					pageIndex++;
					this.startLoading(1);
					return;
				}
				break;
			}
		} else if (sender == this.detailMenu) {
			Item selected = this.detailMenu.selectedItem();
			RichItem richItem;
			switch (this.state) {
			case 0:
				switch (selected.type) {
				case 0:
					// Only a selection on the title link, link 0 of the entry, acts.
					// detailMenu.selected indexes filteredRecords directly because buildDetailMenu
					// adds exactly one entry per record.
					if (selected instanceof RichItem && ((RichItem) selected).content.selected == 0) {
						LevelInfo record;
						// A record's leaderboardId is the key of its children. With none, it is a
						// leaf and opens its rank list in state 1.
						Vector children;
						if ((children = recordsForKey((record = (LevelInfo) this.filteredRecords
								.elementAt(this.detailMenu.selected)).leaderboardId)).size() == 0) {
							// 跳转排行榜
							currentLeaderboardId = record.leaderboardId;
							currentLeaderboardType = record.type;
							this.state = 1;
							currentPage = 1;
							// The right soft key now reads 上一级 (up one level); onBack checks this
							// text to know that a rank list is shown.
							this.softKeys[1] = "上一级";
							this.startLoading(3);
							return;
						}
						// A branch record replaces the list with its children and keeps focus in
						// the list.
						this.filteredRecords = children;
						this.components.removeElement(this.detailMenu);
						this.buildDetailMenu();
						this.detailMenu.active = true;
						this.detailMenu.focus();
						this.addComponent(this.detailMenu);
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (selected.type) {
				case 1:
					// In state 1 the same pager handling steps currentPage and reloads the board
					// with code 3.
					if (selected instanceof RichItem && (richItem = (RichItem) selected).content.selected != -1) {
						if (((Item) richItem.content.links.elementAt(richItem.content.selected)).text.equals("上一页")) {
							currentPage--;
							this.startLoading(3);
							return;
						}
						currentPage++;
						this.startLoading(3);
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Draws a one-pixel separator across the full screen width just under the header, in the row
	 * the constructor leaves free above the tabs.
	 */
	public final void paintContent(Graphics graphics) {
		super.paintContent(graphics);
		graphics.setFont(Fonts.main);
		graphics.setColor(11908533);
		graphics.fillRect(0, this.listPanel.y + this.listPanel.height, this.screenWidth, 1);
	}

	/**
	 * Right soft key handler. In a rank list it reloads the tree with code 2 and restores state 0
	 * and the key label. Anywhere else it leaves the screen through GameCenter.restoreDisplay.
	 */
	public final void onBack() {
		if (this.softKeys[1].equals("上一级")) {
			this.startLoading(2);
			this.state = 0;
			this.softKeys[1] = "返回游戏";
		} else {
			GameCenter.restoreDisplay();
		}
	}

	/**
	 * Builds the tree list from filteredRecords, which must be non-null. Each entry shows one
	 * record's title in a large coloured font. No pager or placeholder is added, so entry i is
	 * always record i, and an empty filteredRecords gives an empty list.
	 */
	private void buildDetailMenu() {
		this.detailMenu = new ListMenu();
		this.detailMenu.setWidth(this.contentWidth);
		this.detailMenu.paged = true;
		this.detailMenu.active = false;
		this.detailMenu.listener = this;
		this.detailMenu.setBounds(this.contentX, this.contentTop, this.contentWidth, this.contentHeight + 25 - this.contentTop);
		int itemCount = this.filteredRecords.size();

		for (int i = 0; i < itemCount; ++i) {
			LevelInfo record = (LevelInfo) this.filteredRecords.elementAt(i);
			RichItem itemContainer = new RichItem();

			// 创建并配置新的标签
			itemContainer.width = this.detailMenu.itemWidth;
			RichText label = new RichText();
			label.indent = 10;
			label.lineSpacing = (byte) (this.screenWidth / 40);
			label.paddingY = 3;
			label.paddingX = 3;
			label.font = Fonts.large;
			label.showFrame = false;
			itemContainer.setContent(label);

			// 设置标签内容和属性
			label.addText(record.title, 5876190).font = Fonts.large;

            // Registering the title part as a link makes it selectable; onChoice acts only when
            // this link, index 0, is selected.
            Object lastText = label.parts.lastElement();
            label.links.addElement(lastText);

			itemContainer.setContent(label);

			// 添加到菜单
			this.detailMenu.addItem(itemContainer);
			itemContainer.setContent(label);
		}
	}

	/**
	 * Returns every record whose parentId equals key, in allRecords order; "-1" gives the top
	 * level and a record's leaderboardId gives its children. allRecords must be loaded.
	 */
	private static Vector recordsForKey(String key) {
		Vector result = new Vector();
		int count = allRecords.size();

		for (int i = 0; i < count; ++i) {
			LevelInfo record = (LevelInfo) allRecords.elementAt(i);
			if (record.parentId.equals(key)) {
				result.addElement(record);
			}
		}

		return result;
	}

	/**
	 * These package-level wrappers let other classes in the package run the private load and build
	 * steps on the screen passed in.
	 */
	static void reloadItems(GameMenuScreen screen) {
		screen.loadItems();
	}

	static void rebuildNextMenu(GameMenuScreen screen) {
		screen.buildNextMenu();
	}

	static void clearFiltered(GameMenuScreen screen) {
		screen.filteredRecords = null;
	}

	/**
	 * Loads the leaderboard types through GameCenter, retrying once if the first call throws and
	 * printing a second failure. If allRecords is set afterwards, filteredRecords is reset to the
	 * top level; otherwise it keeps its previous value.
	 */
	static void refreshRecords(GameMenuScreen screen) {
		try {
			GameCenter.loadLeaderboardTypes();
		} catch (Exception ex) {
			try {
				GameCenter.loadLeaderboardTypes();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		if (allRecords != null) {
			screen.filteredRecords = recordsForKey("-1");
		}
	}

	static void rebuildDetailMenu(GameMenuScreen screen) {
		screen.buildDetailMenu();
	}

	/**
	 * Builds detailMenu from rankList: each entry shows rank and name, the game name on its own
	 * line, then the score. Empty names are replaced with 游客 (guest) in the PlayerRecord itself.
	 * With no ranks it adds the empty placeholder; otherwise it adds a pager from totalCount and
	 * lastCount, handled by onChoice in state 1. The previous detailMenu is replaced but not
	 * removed from components.
	 */
	static void buildRankMenu(GameMenuScreen screen) {
		screen.detailMenu = new ListMenu();
		screen.detailMenu.setWidth(screen.contentWidth);
		screen.detailMenu.paged = true;
		screen.detailMenu.active = false;
		screen.detailMenu.listener = screen;
		screen.detailMenu.setBounds(screen.contentX, screen.contentTop, screen.contentWidth, screen.contentHeight + 25 - screen.contentTop);

		int itemCount = rankList.size();
		for (int i = 0; i < itemCount; ++i) {
			PlayerRecord record = (PlayerRecord) rankList.elementAt(i);
			RichItem itemContainer = new RichItem();

			// 创建并配置新的标签
			itemContainer.width = screen.detailMenu.itemWidth;
			RichText label = new RichText();
			label.lineSpacing = 5;
			label.paddingY = 2;
			label.paddingX = 2;
			label.font = Fonts.main;
			label.showFrame = false;
			itemContainer.setContent(label);

			// 设置标签内容和属性
			if (record.userName == null || record.userName.length() == 0) {
				record.userName = "游客";
			}
			label.addText(new StringBuffer(String.valueOf(record.rank)).append(". ").append(record.userName).toString(), 0);

			Utils.lookupGame(record.gameId);
			label.addLine(Utils.gameName(record.gameId), 0);

			label.addText(new StringBuffer("分数:").append(record.score).toString(), 0);
			label.active = false;
			label.select(0);
			itemContainer.setContent(label);

			// 添加到菜单
			screen.detailMenu.addItem(itemContainer);
			itemContainer.setContent(label);
		}
		if (rankList.size() == 0) { // 无数据时添加内容
			screen.detailMenu.addItem(Utils.emptyItem(screen.detailMenu.itemWidth, (byte) (screen.screenWidth / 40)));
		} else {
			// 有则更新分页项目
			Utils.addPager(screen.detailMenu, screen.screenWidth, totalCount, lastCount);
		}
	}

	/**
	 * Fetches page currentPage of the current board into rankList, defaultPageSize ranks at a
	 * time. Board id "0", or any board when GameCenter.isGameList is false, uses the general
	 * high-score query; other ids query by board id and type. The page count and current page are
	 * then copied back as loadItems does for movements.
	 */
	static void loadRankData() {
		if (GameCenter.isGameList) {
			if ("0".equals(currentLeaderboardId)) { // 判断是查询全国还是省市地区
				rankList = GameCenter.getHighScores(currentPage, defaultPageSize);
			} else {
				rankList = GameCenter.getLeaderboardScores(currentLeaderboardId, currentLeaderboardType, currentPage, defaultPageSize);
			}
			totalCount = GameCenter.pageCount; // 记录总页数
			currentPage = lastCount = GameCenter.currentPage; // 记录最后浏览的页码
		} else {
			rankList = GameCenter.getHighScores(currentPage, defaultPageSize);
			totalCount = GameCenter.pageCount; // 记录总页数
			currentPage = lastCount = GameCenter.currentPage; // 记录最后浏览的页码
		}

	}

}
