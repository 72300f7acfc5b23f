package com.jalbevex.bloodtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared types and helpers. Files hold ints big-endian and text as UTF-16BE, two bytes a char, as
 * java.io.DataOutputStream writes them; a read past the end throws.
 */
public class AppUtils {
	// Turned off for device models that do not cope with the legacy path.
	public static boolean supportsLegacy = true;

	/**
	 * A list that also walks with a Cursor and fills slots by index.
	 */
	public static class CallbackResult<T> extends ArrayList<T> {
		// Data the caller handed in, carried along with the result.
		public CallbackResult<Object> listener;

		public CallbackResult() {
		}

		public CallbackResult(int capacity) {
			super(capacity);
		}

		/**
		 * The item at the cursor, moving the cursor past it; null at the end.
		 */
		public T next(Cursor cursor) {
			// Post-increment: hands back the item at the old index, so a new Cursor, at 0, starts
			// with the first item and each call moves one on.
			return cursor.index < size() ? get(cursor.index++) : null;
		}

		public CallbackResult<T> copy() {
			// Shallow: the copy holds the same elements, and its listener is left null.
			CallbackResult<T> copy = new CallbackResult<>(size());
			copy.addAll(this);
			return copy;
		}

		/**
		 * Puts the value at index i, padding the list with nulls up to it.
		 */
		public void setAt(int i, T value) {
			while (size() <= i) add(null);
			set(i, value);
		}

		public void setListener(CallbackResult<Object> listener) {
			this.listener = listener;
		}
	}

	public static class Cursor {
		public int index;
	}

	public static class IndexList extends CallbackResult<Integer> {
	}

	/**
	 * Lines of text, drawn one under another.
	 */
	public static class TextLabel extends CallbackResult<String> {
		public TextLabel() {
		}

		public TextLabel(String line) {
			add(line);
		}

		/**
		 * A gap left by padding holds null, and a null line is skipped when drawn but keeps its
		 * place.
		 */
		public void setLine(int i, String line) {
			setAt(i, line);
		}

		public String getLine(int i) {
			// Null past the end rather than throwing, so a label can be asked for more lines than
			// it has.
			return i < size() ? get(i) : null;
		}

		public void addLine(String line) {
			add(line);
		}
	}

	public interface TouchListener {
		void onTouchEvent(CallbackResult<Object> args);
	}

	public interface ResultCallback {
		void onResult(CallbackResult<Object> result);
	}

	/**
	 * A listener and the result it is handed when invoked.
	 */
	public static class ListenerHolder {
		public TouchListener listener;
		public CallbackResult<Object> result;

		public void invoke() {
			// With no listener set, nothing happens; result may be null and is passed as it is.
			if (listener != null) listener.onTouchEvent(result);
		}

		public void release() {
			listener = null;
			result = null;
		}
	}

	/**
	 * A board of icons with their descriptions over part of the screen, a page at a time, with arrows
	 * to page when they do not fit. A tap on an icon hands that icon's button to the touch listener;
	 * a tap on the board's background closes it and fires boardListener.
	 */
	public static class BoardView {
		public IndexList indexList;
		public Pager pager = new Pager();
		public ListenerHolder boardListener;
		int boardImage;
		int leftArrowImage;
		int rightArrowImage;
		Bitmap[] bitmaps;
		CallbackResult<TextLabel> descriptions;
		int itemWidth;
		int itemHeight;
		/**
		 * mainList is drawn and overlayList takes touches. showPage adds to both, close removes
		 * only from overlayList, and the parts left in mainList are recycled, which drawStatic
		 * skips.
		 */
		CallbackResult<Widgets.ImageButton> mainList;
		CallbackResult<Widgets.ImageButton> overlayList;
		int columns = 1;
		int marginTop;
		int marginBottom;
		int spacing;
		TouchListener touchListener;
		int left, top, right, bottom;
		/**
		 * Everything the current page put up, badges and arrows included, so close can take all of
		 * it down.
		 */
		CallbackResult<Widgets.ImageButton> parts = new CallbackResult<>();

		/**
		 * Keeps the new items' indices; the pager marks them with a badge.
		 */
		public static class Pager {
			public IndexList indexList;
			int page;
			int pageSize;
		}

		public BoardView(int boardImage, int leftArrowImage, int rightArrowImage, int[] bitmapIds, CallbackResult<TextLabel> descriptions,
				IndexList indexList, int itemWidth, int itemHeight, CallbackResult<Widgets.ImageButton> mainList, CallbackResult<Widgets.ImageButton> overlayList) {
			// The array is created empty in the call and filled after it; it is the same array the
			// other constructor stored, so this fills bitmaps. bitmapIds must not be null.
			this(boardImage, leftArrowImage, rightArrowImage, new Bitmap[bitmapIds.length], descriptions, indexList, itemWidth, itemHeight, mainList, overlayList);
			for (int i = 0; i < bitmapIds.length; i++) {
				bitmaps[i] = BitmapFactory.decodeResource(AppSettings.getInstance().resources, bitmapIds[i]);
			}
		}

		public BoardView(int boardImage, int leftArrowImage, int rightArrowImage, Bitmap[] bitmaps, CallbackResult<TextLabel> descriptions,
				IndexList indexList, int itemWidth, int itemHeight, CallbackResult<Widgets.ImageButton> mainList, CallbackResult<Widgets.ImageButton> overlayList) {
			this.boardImage = boardImage;
			this.leftArrowImage = leftArrowImage;
			this.rightArrowImage = rightArrowImage;
			this.bitmaps = bitmaps;
			this.descriptions = descriptions;
			this.indexList = indexList;
			this.itemWidth = itemWidth;
			this.itemHeight = itemHeight;
			this.mainList = mainList;
			this.overlayList = overlayList;
		}

		public void init(int columns) {
			this.columns = columns;
		}

		/**
		 * Back to the first page, with nothing on the screen.
		 */
		public void reset() {
			pager.page = 0;
			close();
		}

		public void setMarginTop(int marginTop) {
			this.marginTop = marginTop;
		}

		public void setMarginBottom(int marginBottom) {
			this.marginBottom = marginBottom;
		}

		public void setSpacing(int spacing) {
			this.spacing = spacing;
		}

		public void setTouchListener(TouchListener touchListener) {
			this.touchListener = touchListener;
		}

		/**
		 * Shows the board in the given rectangle, above everything else.
		 */
		public void layout(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// Example: height 1000, margins 100 and 100, itemHeight 150, spacing 50 give 800 / 200
			// = 4 rows, and 8 a page with 2 columns. At least 1 row keeps pageSize above zero for
			// the page arithmetic.
			int rows = Math.max(1, (bottom - top - marginTop - marginBottom) / (itemHeight + spacing));
			pager.pageSize = rows * columns;
			showPage();
		}

		void showPage() {
			// Takes the last page down first, so its parts are recycled and out of the touch list
			// before the new ones go in.
			close();
			int count = count();
			int columnWidth = (right - left) / columns;
			CallbackResult<Widgets.ImageButton> hits = new CallbackResult<>();
			Widgets.ImageButton board = new Widgets.ImageButton(boardImage, right - left, bottom - top);
			board.setPosition(left, top);
			board.touchHandler = new ListenerHolder();
			board.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					close();
					if (boardListener != null) boardListener.invoke();
				}
			};
			parts.add(board);
			// Only the current page's items: with pageSize 8, page 1 covers n 8 to 15, fewer on
			// the last page.
			for (int n = pager.page * pager.pageSize; n < count && n < (pager.page + 1) * pager.pageSize; n++) {
				// Position within the page: n 11 with pageSize 8 is slot 3, which with 2 columns
				// is column 1, row 1.
				int slot = n % pager.pageSize;
				// count() caps n at bitmaps.length, so bitmaps[n] stays in range.
				Widgets.ImageButton item = new Widgets.ImageButton(0, itemWidth, itemHeight, 1, 1, bitmaps != null ? bitmaps[n] : null);
				item.setPosition(left + spacing + slot % columns * columnWidth, top + marginTop + slot / columns * (itemHeight + spacing));
				item.label = descriptions.get(n);
				item.setTextStyle(3.0f, 0xFF202020);
				item.textX = itemWidth + spacing * 4;
				item.textY = itemHeight / 4;
				item.touchHandler = new ListenerHolder();
				// The tapped item is handed to the touch listener as the first element of its
				// args.
				item.touchHandler.result = new CallbackResult<>();
				item.touchHandler.result.add(item);
				item.touchHandler.listener = touchListener;
				parts.add(item);
				hits.add(item);
				// n is the item's index over all pages, the same numbering as the pager's list of
				// new items.
				if (pager.indexList != null && pager.indexList.contains(n)) {
					Widgets.ImageButton badge = new Widgets.ImageButton(R.drawable.new_icon, itemWidth / 3, itemWidth / 3);
					// Sits on the item's top-right corner: half its width out to the right and a
					// quarter of its height above.
					badge.setPosition(item.frames.getRight() - badge.getWidth() / 2, item.getY() - badge.getHeight() / 4);
					// As a child it moves and is recycled with the item. It is in parts but not in
					// hits, so it never takes a touch.
					item.addChild(badge);
					parts.add(badge);
				}
			}
			// Arrows only when the items need more than one page.
			if (count > pager.pageSize) {
				addArrow(leftArrowImage, left + spacing, -1, hits);
				addArrow(rightArrowImage, right - spacing - itemWidth, 1, hits);
			}
			// The board goes last among hits, under the items and arrows it surrounds, so a tap on
			// them is not taken as a tap on the background.
			hits.add(board);
			mainList.addAll(parts);
			// Hits go in at the front of the touch list, ahead of whatever was there, which keeps
			// the board above everything else.
			overlayList.addAll(0, hits);
		}

		/**
		 * One item an icon, or one a description when there are no icons.
		 */
		int count() {
			// Null descriptions count as no items.
			int count = descriptions == null ? 0 : descriptions.size();
			return bitmaps == null ? count : Math.min(count, bitmaps.length);
		}

		void addArrow(int image, int x, final int step, CallbackResult<Widgets.ImageButton> hits) {
			// An arrow is as tall as the bottom margin and sits inside it.
			Widgets.ImageButton arrow = new Widgets.ImageButton(image, itemWidth, marginBottom);
			arrow.setPosition(x, bottom - marginBottom);
			arrow.touchHandler = new ListenerHolder();
			arrow.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					// Page count rounded up: 10 items at 8 a page make 2 pages.
					int pages = (count() + pager.pageSize - 1) / pager.pageSize;
					// Adding pages keeps the sum above zero when stepping back: page 0 with 2
					// pages goes to (0 - 1 + 2) % 2 = 1, the last.
					pager.page = (pager.page + step + pages) % pages;
					showPage();
				}
			};
			parts.add(arrow);
			hits.add(arrow);
		}

		void close() {
			// recycle also recycles each part's children.
			for (Widgets.ImageButton part : parts) {
				part.recycle();
				overlayList.remove(part);
			}
			parts.clear();
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * length bytes from offset, or with length 0 the rest of the file; null when the file cannot be
	 * read.
	 */
	public static byte[] readBytes(String path, int offset, int length) {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream; it does not return 0 for a non-empty
			// buffer.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			byte[] bytes = out.toByteArray();
			// The whole file is read, then cut. An offset past the end gives an empty array.
			// Example: 10 bytes, offset 8, length 4 give the 2 bytes from 8.
			int from = Math.min(offset, bytes.length);
			return Arrays.copyOfRange(bytes, from, length == 0 ? bytes.length : Math.min(from + length, bytes.length));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes data into dir/name at offset, creating the folder, and cuts the file off after it.
	 */
	public static void writeBytes(byte[] data, String dir, String name, int offset) {
		// The result is not checked; if the folder cannot be made, opening the file fails and that
		// failure is printed.
		new File(dir).mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
			// Seeking past the end is allowed; the write then grows the file.
			file.seek(offset);
			file.write(data);
			// Drops whatever lay after the written bytes: 4 bytes written at 8 into a 20-byte file
			// leave it 12 bytes long.
			file.setLength(offset + data.length);
		} catch (IOException e) {
			// Failures are printed and not passed on, so the caller is not told.
			e.printStackTrace();
		}
	}

	public static void writeByte(byte value, String dir, String name, int offset) {
		writeBytes(new byte[] { value }, dir, name, offset);
	}

	public static void writeInt(int value, String dir, String name, int offset) {
		// Big-endian: 0x01020304 is written as 01 02 03 04.
		writeBytes(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, dir, name, offset);
	}

	public static int readInt(byte[] bytes, int offset) {
		// The masks stop a negative byte from spreading its sign: byte 0xFF would be -1 as an int,
		// and masked it is 255.
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | (bytes[offset + 3] & 0xff);
	}

	/**
	 * Throws when the file is missing or too short.
	 */
	public static int readInt(String path, int offset) {
		// A file ending before offset + 4 gives fewer bytes, and the read below then throws an
		// index exception.
		byte[] bytes = readBytes(path, offset, 4);
		if (bytes == null) throw new IllegalStateException(path + " cannot be read");
		return readInt(bytes, 0);
	}

	/**
	 * length bytes from pos; throws when they run past the end.
	 */
	public static byte[] copyRange(byte[] bytes, int pos, int length) {
		byte[] range = new byte[length];
		// Throws IndexOutOfBoundsException when pos + length runs past the end or either is
		// negative.
		System.arraycopy(bytes, pos, range, 0, length);
		return range;
	}

	public static String decodeText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_16BE);
	}

	public static String bytesToString(byte[] bytes) {
		// Null in, null out.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static int parseInt(String text) {
		try {
			// Null text, text that is not a number and numbers outside int range, such as
			// "3000000000", all give 0.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static boolean stringEquals(String a, String b) {
		// Null equals nothing, not even another null.
		return a != null && a.equals(b);
	}

	public static boolean containsText(String text, String part) {
		return text != null && text.contains(part);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static float percentOf(int value, float percent) {
		// Multiplied as float before dividing: 1080 at 3.0 percent is 32.4.
		return value * percent / 100;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Maker and model, for example "Samsung SM-G950N".
	 */
	public static String getDeviceModel() {
		String maker = Build.MANUFACTURER;
		// Without a maker, the model stands alone.
		if (isEmpty(maker)) return Build.MODEL;
		// Only the first letter is raised: "samsung" becomes "Samsung".
		return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + Build.MODEL;
	}

	/**
	 * Scrambles the bytes in place for storage; decodeBytes undoes it.
	 */
	public static byte[] encodeBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// Each byte moves by a fixed amount plus its index, wrapping at 256: byte 0x10 at
			// index 3 becomes 0x40. Because the index is part of it, decodeBytes must see the
			// bytes at the same indices they were encoded at.
			bytes[i] = (byte) (bytes[i] + 0x2D + i);
		}
		return bytes;
	}

	public static byte[] decodeBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// Changes the array it is given and returns that same array.
			bytes[i] = (byte) (bytes[i] - 0x2D - i);
		}
		return bytes;
	}
}
