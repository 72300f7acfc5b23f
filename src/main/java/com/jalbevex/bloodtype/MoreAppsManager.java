/*
 * Builds and manages a paged board that promotes other apps, from one of two sources. One is a
 * built-in list of icons and labels whose taps are turned into store links by matching label text.
 * The other is a list parsed from a downloaded binary file, where each entry carries its own
 * links. loadData parses bytes into loadedData, and refreshBoard draws it; that board's touch
 * handler looks the tapped label up in loadedData, so loadData must succeed before refreshBoard
 * shows anything. Storage downloads report to caller-set listeners that are cleared after they
 * fire once, and diffIndices compares two parsed lists to mark entries that are new.
 */
package com.jalbevex.bloodtype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.firebase.storage.StorageReference;

import java.util.Arrays;

public class MoreAppsManager
{
	/**
	 * Both lists come from the caller and are stored by reference; every board built here receives
	 * them, and the other-apps button is added to both.
	 */
	private AppUtils.CallbackResult<Widgets.ImageButton> mainButtons;
	private AppUtils.CallbackResult<Widgets.ImageButton> overlayButtons;

	/**
	 * Stays null until getOtherAppsItem creates it; refreshOtherApps and removeOtherAppsItem act
	 * on whatever this holds.
	 */
	public Widgets.ImageButton otherAppsItem;

	/**
	 * Ten percent of screen height, used as the top coordinate when a board is laid out.
	 */
	public int itemHeight;

	/**
	 * One-shot listeners: each is set to null after it is invoked, so the caller must set them
	 * again before every checkForUpdate.
	 */
	public AppUtils.ResultCallback updateSuccessListener;
	public AppUtils.ResultCallback updateFailureListener;

	/**
	 * One-shot in the same way for loadMoreApps; each is cleared after its first call.
	 */
	public AppUtils.ResultCallback moreAppsSuccessListener;
	public AppUtils.ResultCallback moreAppsFailureListener;

	/**
	 * Copied into each board when it is set up, so it must be assigned before a board is shown.
	 */
	public AppUtils.ListenerHolder boardListener;
	public AppUtils.ListenerHolder otherAppsListener;

	private MainActivity linkOpener;

	public AppUtils.IndexList selectedIndices;
	public int updateVersion;
	/**
	 * When true, getOtherAppsItem never adds the new badge.
	 */
	public boolean firstRun;

	// 보드 데이터
	public BoardData loadedData;

	/**
	 * Holds the two store links of one downloaded entry; either link may be null.
	 */
	private class AppLinks
	{
		String playStoreUrl;
		String oneStoreUrl;

		/**
		 * Two entries count as the same when either their first links or their second links
		 * compare equal through AppUtils.stringEquals, so a change to only one link still matches
		 * the other.
		 */
		public boolean isSameAs(AppLinks other)
		{
			if (other == null)
				return false;

			if (AppUtils.stringEquals(this.playStoreUrl, other.playStoreUrl))
				return true;

			if (AppUtils.stringEquals(this.oneStoreUrl, other.oneStoreUrl))
				return true;

			return false;
		}
	}

	/**
	 * descriptions and links are filled in the same order, so index k in each refers to the same
	 * app; bitmaps is sized to the declared count and then trimmed by parseBoardData.
	 */
	public class BoardData
	{
		public int count;
		public Bitmap[] bitmaps;
		public AppUtils.CallbackResult<AppUtils.TextLabel> descriptions;

		public AppUtils.CallbackResult<AppLinks> links;

		public BoardData(int itemCount)
		{
			this.count = itemCount;
			this.bitmaps = new Bitmap[itemCount];
			this.descriptions = new AppUtils.CallbackResult<AppUtils.TextLabel>(itemCount);
			this.links = new AppUtils.CallbackResult<AppLinks>(itemCount);
		}
	}

	public MoreAppsManager(MainActivity linkOpener, AppUtils.CallbackResult<Widgets.ImageButton> mainButtons, AppUtils.CallbackResult<Widgets.ImageButton> overlayButtons)
	{
		this.linkOpener = linkOpener;
		this.mainButtons = mainButtons;
		this.overlayButtons = overlayButtons;

		AppSettings settings = AppSettings.getInstance();

		this.itemHeight = settings.percentOf(settings.screenHeight, 10);
	}

	/**
	 * Reads the file from a folder named after the package when useAppsContainer is set, otherwise
	 * from the storage root. Setup exceptions are printed and swallowed, so the caller hears about
	 * the outcome only through the listeners.
	 */
	public void loadMoreApps(boolean useAppsContainer)
	{
		try
		{
			StorageHelper.StorageTransfer transfer = new StorageHelper.StorageTransfer();
			StorageReference storageRef = transfer.getStorageReference();
			StorageReference fileRef = null;

			if (useAppsContainer)
				fileRef = storageRef.child(AppSettings.getInstance().context.getPackageName()).child("moreapps.dat");
			else
				fileRef = storageRef.child("moreapps.dat");

			transfer.failureCallback = new AppUtils.ResultCallback()
			{
				@Override
				public void onResult(AppUtils.CallbackResult<Object> result)
				{
					if (moreAppsSuccessListener != null)
					{
						moreAppsSuccessListener.onResult(result);

						moreAppsSuccessListener = null;
					}
				}
			};

			transfer.successCallback = new AppUtils.ResultCallback()
			{
				@Override
				public void onResult(AppUtils.CallbackResult<Object> result)
				{
					if (moreAppsFailureListener != null)
					{
						moreAppsFailureListener.onResult(result);

						moreAppsFailureListener = null;
					}
				}
			};

			transfer.download(fileRef, false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns nine labels whose order must match the icon ids in showDefaultBoard, and whose first
	 * lines must contain the texts that setupBoard searches for.
	 */
	private AppUtils.CallbackResult<AppUtils.TextLabel> createDefaultApps()
	{
		AppUtils.CallbackResult<AppUtils.TextLabel> list = new AppUtils.CallbackResult<AppUtils.TextLabel>();

		AppUtils.TextLabel desc;

		desc = new AppUtils.TextLabel("부동산 중개 수수료 및");
		desc.setLine(1, "전세→월세→전세 계산");

		list.add(desc);
		list.add(new AppUtils.TextLabel("윷놀이 게임"));

		desc = new AppUtils.TextLabel("간단한 게임을 통해");
		desc.setLine(1, "부수 한자 학습");

		list.add(desc);

		desc = new AppUtils.TextLabel("무한대 큰 수 계산기");
		desc.setLine(1, "10진수,16진수 지원");

		list.add(desc);

		list.add(new AppUtils.TextLabel("패스워드 관리자"));

		desc = new AppUtils.TextLabel("항목 무제한 계수기(counter)");
		desc.setLine(1, "식당 주문시 활용가능");

		list.add(desc);

		list.add(new AppUtils.TextLabel("주식 평균 단가 계산기"));
		list.add(new AppUtils.TextLabel("혈액형 유전 계산기"));

		desc = new AppUtils.TextLabel("사진에 글씨를 적어서");
		desc.setLine(1, "카톡으로 전송");

		list.add(desc);

		return list;
	}

	/**
	 * Always builds all nine default labels; the icon array decides how many icons are supplied.
	 */
	public void showBoard(int[] bitmapIds)
	{
		AppSettings settings = AppSettings.getInstance();

		// 앱 데이터 생성
		AppUtils.CallbackResult<AppUtils.TextLabel> appDescriptions = createDefaultApps();

		// 보드 생성
		AppUtils.BoardView boardView = new AppUtils.BoardView(R.drawable.board_moreapps, R.drawable.arrow_left, R.drawable.arrow_right,
				bitmapIds, appDescriptions, null, settings.percentOf(settings.screenWidth, 11), settings.percentOf(settings.screenHeight, 11),
				this.mainButtons, this.overlayButtons);

		setupBoard(boardView);
	}

	/**
	 * The tap handler identifies the app by the first line of its label, not by board position. It
	 * searches loadedData at tap time rather than the descriptions passed in, and the first
	 * matching entry wins.
	 */
	public void showBoardWithBitmaps(Bitmap[] bitmaps, AppUtils.CallbackResult<AppUtils.TextLabel> appDescriptions, AppUtils.IndexList selectedIndices)
	{
		AppSettings settings = AppSettings.getInstance();

		// 보드 생성
		AppUtils.BoardView boardView = new AppUtils.BoardView(R.drawable.board_moreapps, R.drawable.arrow_left, R.drawable.arrow_right,
				bitmaps, appDescriptions, null, settings.percentOf(settings.screenWidth, 11), settings.percentOf(settings.screenHeight, 11),
				this.mainButtons, this.overlayButtons);

		setupBoardWithHandlers(boardView, selectedIndices, new AppUtils.TouchListener()
		{
			@Override
			public void onTouchEvent(AppUtils.CallbackResult<Object> data)
			{
				try
				{
					Widgets.ImageButton item = (Widgets.ImageButton) data.get(0);

					if (item != null && item.label != null && loadedData.descriptions != null)
					{
						AppUtils.Cursor cursor = new AppUtils.Cursor();
						AppUtils.TextLabel desc;

						while ((desc = loadedData.descriptions.next(cursor)) != null)
						{
							if (AppUtils.stringEquals(desc.getLine(0), item.label.getLine(0)) == true)
							{
								break;
							}
						}

						// 일치하는 항목이 없으면 종료
						if (desc == null)
							return;

						// The matched position is taken as the cursor index minus one, with a
						// floor of 0. Because parseBoardData adds links and descriptions together,
						// that index also selects the right links.
						int index = cursor.index > 0 ? cursor.index - 1 : 0;

						AppLinks appLinks = loadedData.links.get(index);

						if (appLinks != null)
						{
							AppSettings settings = AppSettings.getInstance();

							// 주소가 모두 있는 경우
							if (appLinks.playStoreUrl != null && appLinks.oneStoreUrl != null)
							{
								if (settings.usePlayStore)
									linkOpener.openUrl(appLinks.playStoreUrl);
								else
									linkOpener.openUrl(appLinks.oneStoreUrl);
							}
							else if (appLinks.playStoreUrl != null)
							{
								// 구글스토어 링크만 있는 경우
								if (settings.usePlayStore)
									linkOpener.openUrl(appLinks.playStoreUrl);
							}
							else if (appLinks.oneStoreUrl != null)
							{
								linkOpener.openUrl(appLinks.oneStoreUrl);
							}
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses 9 slots with usePlayStore and 6 without. The last three apps have no second-store link
	 * in setupBoard, so without usePlayStore they could not be opened; this matches the filter in
	 * parseBoardData. The icon order follows createDefaultApps.
	 */
	public void showDefaultBoard()
	{
		AppSettings settings = AppSettings.getInstance();

		// 이미지 리스트
		int[] bitmapIds = new int[settings.usePlayStore ? 9 : 6];

		bitmapIds[0] = R.drawable.icon_broker;
		bitmapIds[1] = R.drawable.icon_ywa;

		bitmapIds[2] = R.drawable.icon_busustudy;

		bitmapIds[3] = R.drawable.icon_infin;
		bitmapIds[4] = R.drawable.icon_pwmgr;
		bitmapIds[5] = R.drawable.icon_counter;

		if (settings.usePlayStore)
		{
			bitmapIds[6] = R.drawable.icon_stockavr;
			bitmapIds[7] = R.drawable.icon_blood;
			bitmapIds[8] = R.drawable.icon_imagechat;
		}

		showBoard(bitmapIds);
	}

	/**
	 * The handler maps the first line of the tapped label to hard-coded links by substring,
	 * testing the branches in order; the first branch that matches wins. An unmatched label leaves
	 * both links null, and nothing opens.
	 */
	private void setupBoard(AppUtils.BoardView boardView)
	{
		setupBoardWithHandlers(boardView, null, new AppUtils.TouchListener()
		{
			@Override
			public void onTouchEvent(AppUtils.CallbackResult<Object> data)
			{
				try
				{
					Widgets.ImageButton item = (Widgets.ImageButton) data.get(0);

					if (item != null && item.label != null)
					{
						String playStoreUrl = null;
						String oneStoreUrl = null;

						if (AppUtils.containsText(item.label.getLine(0), "윷놀이"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.yutwithanimal";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000734103";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "간단한 게임"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.busustudy";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000742072";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "부동산"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.realestatebrokeragecalc";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000742570";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "주식"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.stockaveragepricecalc";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "패스워드"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.passwordmanager";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000744363";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "사진"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.imagechat";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "계수기"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.diningroomordercounter";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000744364";
						}
						else if (AppUtils.containsText(item.label.getLine(0), "혈액형"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.bloodtypeheredity";
							oneStoreUrl = null;
						}
						else if (AppUtils.containsText(item.label.getLine(0), "계산기"))
						{
							playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.infinitybignumbercalc";
							oneStoreUrl = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000744362";
						}

						AppSettings settings = AppSettings.getInstance();

						// 주소가 모두 있는 경우
						if (playStoreUrl != null && oneStoreUrl != null)
						{
							if (settings.usePlayStore)
								linkOpener.openUrl(playStoreUrl);
							else
								linkOpener.openUrl(oneStoreUrl);
						}
						else if (playStoreUrl != null)
						{
							// 구글스토어 링크만 있는 경우
							if (settings.usePlayStore)
								linkOpener.openUrl(playStoreUrl);
						}
						else if (oneStoreUrl != null)
						{
							linkOpener.openUrl(oneStoreUrl);
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * A null board is ignored. init(1) and reset run before any other setting is applied. The same
	 * selectedIndices goes to both the board and its pager, and setupBoard passes null.
	 */
	private void setupBoardWithHandlers(AppUtils.BoardView boardView, AppUtils.IndexList selectedIndices, AppUtils.TouchListener touchListener)
	{
		if (boardView == null)
			return;

		AppSettings settings = AppSettings.getInstance();

		boardView.init(1);
		boardView.reset();

		boardView.setMarginTop(settings.percentOf(settings.screenHeight, 2));
		boardView.setMarginBottom(settings.percentOf(settings.screenHeight, 5));

		boardView.setSpacing(4);
		boardView.setTouchListener(touchListener);
		boardView.indexList = selectedIndices;
		boardView.pager.indexList = selectedIndices;
		boardView.boardListener = this.boardListener;

		// Given x 0, top itemHeight, the full screen width and 85 percent of screen height.
		boardView.layout(0, this.itemHeight, settings.screenWidth, settings.percentOf(settings.screenHeight, 85));
	}

	// 보드테이블 조회
	public BoardData parseBoardData(byte[] bytes)
	{
		if (bytes == null)
			return null;

		try
		{
			// Layout: a 4-byte count, then for each entry a name, a description block, two links
			// and an image, each preceded by a 4-byte length. Text lengths count 2-byte units, and
			// the image length counts bytes. A count below 1 yields null.
			int count = AppUtils.readInt(bytes, 0);
			int pos = 4;

			if (count < 1)
				return null;

			AppSettings settings = AppSettings.getInstance();

			BoardData boardData = new BoardData(count);

			int validatedCount = 0;
			int bitmapIndex = 0;

			for (int n = 0; n < count; n++)
			{
				// 앱이름
				int length = AppUtils.readInt(bytes, pos);
				pos += 4;

				// The name is decoded but discarded; this step only advances pos. Example: with
				// pos at 4 and a name length of 3, the text covers bytes 8 to 13 and pos ends at
				// 14.
				AppUtils.decodeText(AppUtils.copyRange(bytes, pos, length * 2));

				pos += (length * 2);

				// 앱설명
				length = AppUtils.readInt(bytes, pos);
				pos += 4;

				AppUtils.TextLabel descs = new AppUtils.TextLabel();

				// The length read just before is a line count here, and each line carries its own
				// length prefix.
				for (int m = 0; m < length; m++)
				{
					int len = AppUtils.readInt(bytes, pos);
					pos += 4;

					descs.addLine(AppUtils.decodeText(AppUtils.copyRange(bytes, pos, len * 2)));

					pos += (len * 2);
				}

				// 앱 스토어 주소들
				AppLinks appLinks = new AppLinks();

				length = AppUtils.readInt(bytes, pos);
				pos += 4;

				// A zero or negative length leaves the link null and skips only the 4-byte length
				// word.
				if (length > 0)
				{
					appLinks.playStoreUrl = AppUtils.decodeText(AppUtils.copyRange(bytes, pos, length * 2));

					pos += (length * 2);
				}

				length = AppUtils.readInt(bytes, pos);
				pos += 4;

				if (length > 0)
				{
					appLinks.oneStoreUrl = AppUtils.decodeText(AppUtils.copyRange(bytes, pos, length * 2));

					pos += (length * 2);
				}

				length = AppUtils.readInt(bytes, pos);
				pos += 4;

				// image를 바이트 단위로 들어간다.
				byte[] imageBytes = AppUtils.copyRange(bytes, pos, length);

				pos += length;

				// Entries with no second-store link are dropped unless usePlayStore is set.
				// Descriptions, links and bitmaps are added together only for kept entries, so the
				// same index refers to the same app in all three.
				if (settings.usePlayStore || appLinks.oneStoreUrl != null)
				{
					boardData.descriptions.add(descs);
					boardData.links.add(appLinks);

					// BitmapFactory returns null for bytes it cannot decode, so a slot may stay
					// null while its entry is still kept.
					boardData.bitmaps[bitmapIndex] = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

					bitmapIndex++;
					validatedCount++;
				}
			}

			// Example: count 5 with 2 entries dropped leaves count 3, and the bitmap array shrinks
			// from 5 slots to its first 3, so an icon that failed to decode keeps its null slot.
			if (boardData.count != validatedCount)
			{
				boardData.count = validatedCount;
				boardData.bitmaps = Arrays.copyOf(boardData.bitmaps, validatedCount);
			}

			return boardData;
		}
		catch (Exception ex)
		{
			// Any exception during parsing is printed, and null is returned.
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Does nothing until loadData has succeeded; otherwise redraws the parsed board with the given
	 * selection.
	 */
	public void refreshBoard(AppUtils.IndexList selectedIndices)
	{
		if (this.loadedData != null)
			showBoardWithBitmaps(this.loadedData.bitmaps, this.loadedData.descriptions, selectedIndices);
	}

	public boolean loadData(byte[] bytes)
	{
		if (bytes == null)
			return false;

		// A failed parse overwrites any earlier data with null.
		this.loadedData = parseBoardData(bytes);

		return (this.loadedData != null);
	}

	/**
	 * Returns true once the download has been started without an exception; this says nothing
	 * about whether an update exists, which arrives through the listeners.
	 */
	public boolean checkForUpdate(boolean useAppsContainer)
	{
		try
		{
			StorageHelper.StorageTransfer transfer = new StorageHelper.StorageTransfer();
			StorageReference storageRef = transfer.getStorageReference();
			StorageReference fileRef = null;

			if (useAppsContainer)
				fileRef = storageRef.child(AppSettings.getInstance().context.getPackageName()).child("update.txt");
			else
				fileRef = storageRef.child("update.txt");

			transfer.failureCallback = new AppUtils.ResultCallback()
			{
				@Override
				public void onResult(AppUtils.CallbackResult<Object> result)
				{
					if (updateSuccessListener != null)
					{
						updateSuccessListener.onResult(result);

						updateSuccessListener = null;
					}
				}
			};

			transfer.successCallback = new AppUtils.ResultCallback()
			{
				@Override
				public void onResult(AppUtils.CallbackResult<Object> result)
				{
					if (updateFailureListener != null)
					{
						updateFailureListener.onResult(result);

						updateFailureListener = null;
					}
				}
			};

			transfer.download(fileRef, false);

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	// 목록 비교
	public AppUtils.IndexList diffIndices(BoardData oldData, BoardData newData)
	{
		AppUtils.IndexList newItemIndices = null;

		if (oldData != null && newData != null)
		{
			try
			{
				int oldLen = oldData.links.size();
				int newLen = 0;

				int m, k;
				boolean found;

				AppLinks oldLinks, newLinks;

				newLen = newData.links.size();

				for (k = 0; k < newLen; k++)
				{
					newLinks = newData.links.get(k);

					found = false;

					for (m = 0; m < oldLen; m++)
					{
						oldLinks = oldData.links.get(m);

						if (newLinks.isSameAs(oldLinks))
						{
							found = true;

							break;
						}
					}

					// Indices refer to newData's filtered list, which is also the board order.
					if (found == false)
					{
						if (newItemIndices == null)
							newItemIndices = new AppUtils.IndexList();

						newItemIndices.add(k);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

				return null;
			}
		}

		// Null covers a null input, no new entries and a caught exception alike.
		return newItemIndices;
	}

	/**
	 * No-op until the button exists. After refresh it shifts the button by 3 and 4 percent of
	 * width and height, not the 1 and 3 percent used at creation.
	 */
	void refreshOtherApps()
	{
		if (this.otherAppsItem != null)
		{
			AppSettings settings = AppSettings.getInstance();

			this.otherAppsItem.refresh();

			this.otherAppsItem.x += settings.percentOf(settings.screenWidth, 3);
			this.otherAppsItem.y += settings.percentOf(settings.screenHeight, 4);
		}
	}

	/**
	 * Takes the other-apps button out of both lists, for the caller to insert it again.
	 */
	void removeOtherAppsItem()
	{
		// Only the button itself is removed; a new badge that was added to mainButtons stays
		// there.
		this.mainButtons.remove(this.otherAppsItem);
		this.overlayButtons.remove(this.otherAppsItem);
	}

	/**
	 * Creates the button on the first call only; on later calls both arguments are ignored and the
	 * existing button is returned.
	 */
	Widgets.ImageButton getOtherAppsItem(boolean showNewLabel, AppUtils.TouchListener touchListener)
	{
		try
		{
			if (this.otherAppsItem == null)
			{
				AppSettings settings = AppSettings.getInstance();

				this.otherAppsItem = new Widgets.ImageButton(R.drawable.btn_sky, settings.percentOf(settings.screenWidth, 18), settings.percentOf(settings.screenHeight, 9));
				this.otherAppsItem.setTextStyle(2.5f, Color.WHITE);
				this.otherAppsItem.label = new AppUtils.TextLabel("다른앱 소개");
				this.otherAppsItem.label.setLine(1, "other apps");
				this.otherAppsItem.refresh();
				this.otherAppsItem.x += settings.percentOf(settings.screenWidth, 1);
				this.otherAppsItem.y += settings.percentOf(settings.screenHeight, 3);
				this.otherAppsItem.touchHandler = new AppUtils.ListenerHolder();
				this.otherAppsItem.touchHandler.listener = touchListener;

				// The button is added to both lists, but the badge only to mainButtons.
				this.mainButtons.add(this.otherAppsItem);
				this.overlayButtons.add(this.otherAppsItem);

				// The badge is added only on first creation and only while firstRun is false.
				if (showNewLabel && firstRun == false)
				{
					Widgets.ImageButton newBadge = new Widgets.ImageButton(R.drawable.new_icon, settings.percentOf(settings.screenWidth, 4), settings.percentOf(settings.screenHeight, 4));

					this.otherAppsItem.addChild(newBadge);
					// The badge sits centered on the frame's right edge and the button's top edge.
					// Example: a frame width of 200 and a badge width of 40 put x at 180.
					newBadge.setPosition(this.otherAppsItem.frames.getFrameWidth() - newBadge.getWidth() / 2, this.otherAppsItem.getY() - newBadge.getHeight() / 2);

					this.mainButtons.add(newBadge);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return this.otherAppsItem;
	}
}
