package com.jalbevex.bloodtype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Widgets drawn straight onto the game view's canvas.
 */
public class Widgets {

	/**
	 * A picture split into cols x rows frames of equal size, drawn one frame at a time at x, y. The
	 * width and height given are the whole strip, so one frame is width / cols by height / rows.
	 * Children stay with their parent: they move with it and are recycled with it.
	 */
	public static class ImageButton {
		public int x;
		public int y;
		int width;
		int height;
		Bitmap bitmap;
		public Frames frames;
		public AppUtils.TextLabel label;
		public int textX;
		public int textY;
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public int drawLayer;
		public int touchLayer;
		public boolean animating;
		public int speedX;
		public int speedY;
		public AppUtils.ListenerHolder touchHandler;
		boolean visible = true;
		boolean recycled;
		AppUtils.CallbackResult<ImageButton> children = new AppUtils.CallbackResult<>();
		AppUtils.CallbackResult<ImageButton> mainList;
		AppUtils.CallbackResult<ImageButton> overlayList;

		public ImageButton(int resId, int width, int height) {
			this(resId, width, height, 1, 1, null);
		}

		/**
		 * The picture is the given bitmap, or when that is null the drawable resId, scaled to
		 * width x height.
		 */
		public ImageButton(int resId, int width, int height, int cols, int rows, Bitmap bitmap) {
			this.width = width;
			this.height = height;
			frames = new Frames(cols, rows);
			// With resId 0 and no bitmap the button has no picture; it draws only its label and
			// still takes touches.
			if (bitmap == null && resId != 0) {
				bitmap = BitmapFactory.decodeResource(AppSettings.getInstance().resources, resId);
			}
			if (bitmap != null && width > 0 && height > 0) {
				// Scaled to the whole strip, not one frame. A width or height of 0 or less leaves
				// bitmap null.
				this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}

		/**
		 * Text size as a percentage of the screen width, and its colour.
		 */
		public void setTextStyle(float percent, int color) {
			AppSettings settings = AppSettings.getInstance();
			// Example: a screen 1080 wide at 3.0 percent gives text 32.4 pixels high.
			textPaint.setTextSize(AppUtils.percentOf(settings.screenWidth, percent));
			textPaint.setColor(color);
		}

		public void setLists(AppUtils.CallbackResult<ImageButton> mainList, AppUtils.CallbackResult<ImageButton> overlayList) {
			this.mainList = mainList;
			this.overlayList = overlayList;
		}

		public void addChild(ImageButton child) {
			children.add(child);
		}

		/**
		 * Adds the child and puts it into the draw and touch lists given by setLists, each in the
		 * place its layer gives it.
		 */
		public void insertChild(ImageButton child) {
			addChild(child);
			if (mainList != null) {
				int i = 0;
				while (i < mainList.size() && mainList.get(i).drawLayer <= child.drawLayer) i++;
				mainList.add(i, child);
			}
			if (overlayList != null) {
				int i = 0;
				while (i < overlayList.size() && overlayList.get(i).touchLayer <= child.touchLayer) i++;
				overlayList.add(i, child);
			}
		}

		/**
		 * Moves the button, and its children by the same amount.
		 */
		public void setPosition(int x, int y) {
			for (ImageButton child : children) {
				// The children move before this.x and this.y change, since the offset is worked
				// out from the old position.
				child.setPosition(child.x + x - this.x, child.y + y - this.y);
			}
			this.x = x;
			this.y = y;
		}

		/**
		 * Puts the button back at the origin, for the caller to place it again.
		 */
		public void refresh() {
			setPosition(0, 0);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void show() {
			visible = true;
		}

		public void recycle() {
			recycled = true;
			// Recycling does not take the button out of any list; drawStatic and contains skip it
			// from then on.
			for (ImageButton child : children) {
				child.recycle();
			}
			bitmap = null;
		}

		public boolean isRecycled() {
			return recycled;
		}

		/**
		 * True when the point lies on the frame shown and the button can be seen.
		 */
		public boolean contains(int px, int py) {
			// Measured against one frame, not the whole strip.
			return visible && !recycled && px >= x && py >= y && px < frames.getRight() && py < frames.getBottom();
		}

		public void advanceFrame() {
			// Wraps to frame 0 after the last: with 2 cols and 1 row it goes 0, 1, 0.
			frames.setFrame((frames.currentFrame + 1) % (frames.cols * frames.rows));
		}

		public void move() {
			setPosition(x + speedX, y + speedY);
		}

		public void draw(Canvas canvas) {
			drawStatic(canvas);
		}

		/**
		 * Draws the current frame, then the label's lines from textX, textY below the top-left corner.
		 */
		public void drawStatic(Canvas canvas) {
			if (!visible || recycled) return;
			if (bitmap != null) {
				// Example: frame 3 with 2 cols and frames 50 wide takes the source from x 50 on
				// the second row.
				int left = frames.currentFrame % frames.cols * frames.frameWidth;
				int top = frames.currentFrame / frames.cols * frames.frameHeight;
				canvas.drawBitmap(bitmap, new Rect(left, top, left + frames.frameWidth, top + frames.frameHeight),
						new Rect(x, y, frames.getRight(), frames.getBottom()), null);
			}
			if (label != null) {
				// drawText's y is the baseline, so line i is placed (i + 1) line heights below
				// textY, each 1.2 times the text size.
				float lineHeight = textPaint.getTextSize() * 1.2f;
				for (int i = 0; i < label.size(); i++) {
					String line = label.getLine(i);
					if (line != null) canvas.drawText(line, x + textX, y + textY + (i + 1) * lineHeight, textPaint);
				}
			}
		}

		public class Frames {
			public int currentFrame;
			final int cols;
			final int rows;
			final int frameWidth;
			final int frameHeight;

			Frames(int cols, int rows) {
				this.cols = cols;
				this.rows = rows;
				// Reads the outer width and height, so Frames must be made after they are set.
				// Division drops the remainder: 100 across 3 frames gives 33 each.
				frameWidth = width / cols;
				frameHeight = height / rows;
			}

			public void setFrame(int frame) {
				currentFrame = frame;
			}

			public int getFrameWidth() {
				return frameWidth;
			}

			public int getRight() {
				return x + frameWidth;
			}

			public int getBottom() {
				return y + frameHeight;
			}
		}
	}
}
