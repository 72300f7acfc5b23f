/*
 * Runs a blood type heredity calculator on a SurfaceView. The constructor lays out two groups of
 * four selectable parent types and four display-only child types. Every button goes into
 * mainButtons, which DrawThread paints in drawLayer order; tappable ones also go into
 * overlayButtons, where onTouchEvent hands a tap to the first hit in touchLayer order. A parent
 * tap toggles that type within its group and calls updateChildren, which selects the child types
 * the pair allows. Touch dispatch and drawing both lock on surfaceHolder. A background thread asks
 * MoreAppsManager for a version and, against one cached in files, loads, downloads or falls back
 * to an extra-apps button.
 */
package com.jalbevex.bloodtype;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalbevex.bloodtype.AppUtils.CallbackResult;
import com.jalbevex.bloodtype.AppUtils.Cursor;
import com.jalbevex.bloodtype.AppUtils.ListenerHolder;
import com.jalbevex.bloodtype.AppUtils.ResultCallback;
import com.jalbevex.bloodtype.AppUtils.TextLabel;
import com.jalbevex.bloodtype.AppUtils.TouchListener;
import com.jalbevex.bloodtype.EventHolder.EventListener;
import com.jalbevex.bloodtype.Widgets.ImageButton;

public class BloodTypeView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Render thread; pauseDrawing sets it to null and resumeDrawing replaces it, because a Thread
	 * that has finished cannot be started again.
	 */
	public DrawThread thread;
	/**
	 * Assigned by DrawThread's constructor rather than here, so it stays null until the first
	 * DrawThread is built; onTouchEvent and the render loop both synchronize on it.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * Loop flag read by DrawThread.run; clearing it ends the loop after the current frame, and
	 * resumeDrawing sets it back before starting a new thread.
	 */
	boolean running = true;
	AppSettings state;
	MainActivity activity;
	int screenWidth;
	int screenHeight;
	/**
	 * Separate cursors for drawing and touch scanning, so the render thread and the UI thread do
	 * not move each other's position in the same list.
	 */
	Cursor drawCursor;
	Cursor touchCursor;
	SoundManager soundManager;
	/**
	 * Draw list: every visible button, kept sorted by drawLayer so later entries paint over
	 * earlier ones.
	 */
	CallbackResult<ImageButton> mainButtons;
	/**
	 * Touch list: only the buttons that react to taps, kept sorted by touchLayer so lower layers
	 * are hit-tested first.
	 */
	CallbackResult<ImageButton> overlayButtons;
	ImageButton optionButton;
	MoreAppsManager appListManager;
	ImageButton background;
	/**
	 * Frame 0 of each type button is its unselected look and frame 1 its selected look; the code
	 * reads currentFrame as the selection state, with no separate flags.
	 */
	ImageButton bloodTypeA;
	ImageButton bloodTypeB;
	ImageButton bloodTypeO;
	ImageButton bloodTypeAB;
	ImageButton plusSign;
	ImageButton parentA;
	ImageButton parentB;
	ImageButton parentO;
	ImageButton parentAB;
	ImageButton equalSign;
	/**
	 * Child buttons get no touch handler and are not added to overlayButtons, so they only display
	 * the result of updateChildren.
	 */
	ImageButton childA;
	ImageButton childB;
	ImageButton childO;
	ImageButton childAB;
	ImageButton soundToggle;

	/**
	 * Display.getWidth and getHeight are deprecated, which this suppression covers.
	 */
	@SuppressWarnings("deprecation")
	public BloodTypeView(Context context, MainActivity mainActivity) {
		super(context);
		try {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);

			// The shared settings object is filled with the context, resources and screen size
			// before any button is built, and sound starts enabled on each construction.
			state = AppSettings.getInstance();
			state.context = context;
			activity = mainActivity;
			state.resources = context.getResources();
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			state.screenWidth = screenWidth = display.getWidth();
			state.screenHeight = screenHeight = display.getHeight();
			state.soundEnabled = true;
			drawCursor = new Cursor();
			touchCursor = new Cursor();
			soundManager = SoundManager.getInstance();
			mainButtons = new CallbackResult<>();
			overlayButtons = new CallbackResult<>();
			appListManager = new MoreAppsManager(mainActivity, mainButtons, overlayButtons);

			// The background fills the screen and is the parent of every other button built in
			// this constructor; it is only in mainButtons, so taps are never dispatched to it.
			background = new ImageButton(R.drawable.bg, screenWidth, screenHeight);
			background.setTextStyle(4.0F, Color.WHITE);
			background.label = new TextLabel("유전 혈액형 계산기 ver1.0");
			background.label.setLine(1, "Blood Type Heredity Calculator");
			// The title text is shifted by 5% of the width and 9% of the height from the
			// background's default text position.
			background.textX += percentOf(screenWidth, 5);
			background.textY += percentOf(screenHeight, 9);
			background.touchLayer = 10;
			background.setLists(mainButtons, overlayButtons);

			mainButtons.add(background);
			// Layout is percentage based: on a 1080x1920 screen this button is 270x192 at (108,
			// 288); B sits at its right edge, O under it and AB under B, forming a 2x2 grid that
			// the parent and child grids copy.
			bloodTypeA = new ImageButton(R.drawable.typea, percentOf(screenWidth, 25), percentOf(screenHeight, 10), 2, 1, null);
			bloodTypeA.frames.setFrame(0);
			bloodTypeA.setPosition(percentOf(screenWidth, 10), percentOf(screenHeight, 15));
			bloodTypeA.touchHandler = new ListenerHolder();
			// Radio-style toggle: tapping an unselected type selects it, clears the other three in
			// the first parent group and recomputes the children; tapping the selected type clears
			// it and every child. The three other handlers of this group follow the same pattern.
			bloodTypeA.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.bloodTypeA.frames.currentFrame == 0) {
						BloodTypeView.this.bloodTypeA.frames.setFrame(1);
						if (BloodTypeView.this.bloodTypeB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeB.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeO.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeO.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeAB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.bloodTypeA.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(bloodTypeA);
			mainButtons.add(bloodTypeA);
			overlayButtons.add(bloodTypeA);
			bloodTypeB = new ImageButton(R.drawable.typeb, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			bloodTypeB.frames.setFrame(0);
			bloodTypeB.setPosition(bloodTypeA.frames.getRight(), bloodTypeA.getY());
			bloodTypeB.touchHandler = new ListenerHolder();
			bloodTypeB.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.bloodTypeB.frames.currentFrame == 0) {
						BloodTypeView.this.bloodTypeB.frames.setFrame(1);
						if (BloodTypeView.this.bloodTypeA.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeA.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeO.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeO.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeAB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.bloodTypeB.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(bloodTypeB);
			mainButtons.add(bloodTypeB);
			overlayButtons.add(bloodTypeB);
			bloodTypeO = new ImageButton(R.drawable.typeo, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			bloodTypeO.frames.setFrame(0);
			bloodTypeO.setPosition(bloodTypeA.getX(), bloodTypeA.frames.getBottom());
			bloodTypeO.touchHandler = new ListenerHolder();
			bloodTypeO.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.bloodTypeO.frames.currentFrame == 0) {
						BloodTypeView.this.bloodTypeO.frames.setFrame(1);
						if (BloodTypeView.this.bloodTypeA.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeA.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeB.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeAB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.bloodTypeO.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(bloodTypeO);
			mainButtons.add(bloodTypeO);
			overlayButtons.add(bloodTypeO);
			bloodTypeAB = new ImageButton(R.drawable.typeab, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			bloodTypeAB.frames.setFrame(0);
			bloodTypeAB.setPosition(bloodTypeB.getX(), bloodTypeB.frames.getBottom());
			bloodTypeAB.touchHandler = new ListenerHolder();
			bloodTypeAB.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.bloodTypeAB.frames.currentFrame == 0) {
						BloodTypeView.this.bloodTypeAB.frames.setFrame(1);
						if (BloodTypeView.this.bloodTypeA.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeA.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeB.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeB.frames.setFrame(0);
						}
						if (BloodTypeView.this.bloodTypeO.frames.currentFrame == 1) {
							BloodTypeView.this.bloodTypeO.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.bloodTypeAB.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(bloodTypeAB);
			mainButtons.add(bloodTypeAB);
			overlayButtons.add(bloodTypeAB);
			// The plus sign sits 5% of the width right of type B, with its top at the vertical
			// middle of the grid's first row.
			plusSign = new ImageButton(R.drawable.plus, percentOf(screenWidth, 15), percentOf(screenHeight, 13));
			plusSign.setPosition(bloodTypeB.frames.getRight() + percentOf(screenWidth, 5), bloodTypeB.getY() + (bloodTypeB.getHeight() / 2));
			background.addChild(plusSign);
			mainButtons.add(plusSign);
			// The second parent group starts 5% of the width right of the plus sign, aligned with
			// the first group's top row; its handlers mirror the first group's, clearing only
			// within their own four buttons.
			parentA = new ImageButton(R.drawable.typea, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			parentA.frames.setFrame(0);
			parentA.setPosition(plusSign.frames.getRight() + percentOf(screenWidth, 5), bloodTypeB.getY());
			parentA.touchHandler = new ListenerHolder();
			parentA.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.parentA.frames.currentFrame == 0) {
						BloodTypeView.this.parentA.frames.setFrame(1);
						if (BloodTypeView.this.parentB.frames.currentFrame == 1) {
							BloodTypeView.this.parentB.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentO.frames.currentFrame == 1) {
							BloodTypeView.this.parentO.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentAB.frames.currentFrame == 1) {
							BloodTypeView.this.parentAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.parentA.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(parentA);
			mainButtons.add(parentA);
			overlayButtons.add(parentA);
			parentB = new ImageButton(R.drawable.typeb, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			parentB.frames.setFrame(0);
			parentB.setPosition(parentA.frames.getRight(), parentA.getY());
			parentB.touchHandler = new ListenerHolder();
			parentB.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.parentB.frames.currentFrame == 0) {
						BloodTypeView.this.parentB.frames.setFrame(1);
						if (BloodTypeView.this.parentA.frames.currentFrame == 1) {
							BloodTypeView.this.parentA.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentO.frames.currentFrame == 1) {
							BloodTypeView.this.parentO.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentAB.frames.currentFrame == 1) {
							BloodTypeView.this.parentAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.parentB.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(parentB);
			mainButtons.add(parentB);
			overlayButtons.add(parentB);
			parentO = new ImageButton(R.drawable.typeo, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			parentO.frames.setFrame(0);
			parentO.setPosition(parentA.getX(), parentA.frames.getBottom());
			parentO.touchHandler = new ListenerHolder();
			parentO.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.parentO.frames.currentFrame == 0) {
						BloodTypeView.this.parentO.frames.setFrame(1);
						if (BloodTypeView.this.parentA.frames.currentFrame == 1) {
							BloodTypeView.this.parentA.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentB.frames.currentFrame == 1) {
							BloodTypeView.this.parentB.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentAB.frames.currentFrame == 1) {
							BloodTypeView.this.parentAB.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.parentO.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(parentO);
			mainButtons.add(parentO);
			overlayButtons.add(parentO);
			parentAB = new ImageButton(R.drawable.typeab, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			parentAB.frames.setFrame(0);
			// parentAB takes parentB's x and parentO's y, completing the second 2x2 grid.
			parentAB.setPosition(parentB.getX(), parentO.getY());
			parentAB.touchHandler = new ListenerHolder();
			parentAB.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					BloodTypeView.this.playTickSound();
					if (BloodTypeView.this.parentAB.frames.currentFrame == 0) {
						BloodTypeView.this.parentAB.frames.setFrame(1);
						if (BloodTypeView.this.parentA.frames.currentFrame == 1) {
							BloodTypeView.this.parentA.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentB.frames.currentFrame == 1) {
							BloodTypeView.this.parentB.frames.setFrame(0);
						}
						if (BloodTypeView.this.parentO.frames.currentFrame == 1) {
							BloodTypeView.this.parentO.frames.setFrame(0);
						}
						BloodTypeView.this.updateChildren();
						return;
					}
					BloodTypeView.this.parentAB.frames.setFrame(0);
					BloodTypeView.this.deselectChildren();
				}
			};
			background.addChild(parentAB);
			mainButtons.add(parentAB);
			overlayButtons.add(parentAB);
			equalSign = new ImageButton(R.drawable.equal, plusSign.getWidth(), plusSign.getHeight());
			// Subtracting half the frame width centres the equal sign on the boundary between the
			// two columns of the second grid, 2% of the height below that grid.
			equalSign.setPosition(parentB.getX() - (equalSign.frames.getFrameWidth() / 2), parentO.frames.getBottom() + percentOf(screenHeight, 2));
			background.addChild(equalSign);
			mainButtons.add(equalSign);
			childA = new ImageButton(R.drawable.typea, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			childA.frames.setFrame(0);
			// The child grid is aligned with the second parent grid's left column, 2% of the
			// height below the equal sign.
			childA.setPosition(parentA.getX(), equalSign.frames.getBottom() + percentOf(screenHeight, 2));
			background.addChild(childA);
			mainButtons.add(childA);
			childB = new ImageButton(R.drawable.typeb, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			childB.frames.setFrame(0);
			childB.setPosition(childA.frames.getRight(), childA.getY());
			background.addChild(childB);
			mainButtons.add(childB);
			childO = new ImageButton(R.drawable.typeo, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			childO.frames.setFrame(0);
			childO.setPosition(childA.getX(), childA.frames.getBottom());
			background.addChild(childO);
			mainButtons.add(childO);
			childAB = new ImageButton(R.drawable.typeab, bloodTypeA.getWidth(), bloodTypeA.getHeight(), 2, 1, null);
			childAB.frames.setFrame(0);
			childAB.setPosition(childB.getX(), childO.getY());
			background.addChild(childAB);
			mainButtons.add(childAB);
			// Frame 0 shows sound on and frame 1 sound off.
			soundToggle = new ImageButton(R.drawable.switch_music, percentOf(screenWidth, 20), percentOf(screenHeight, 10), 2, 1, null);
			soundToggle.frames.setFrame(0);
			soundToggle.setPosition(bloodTypeA.getX(), childO.frames.getBottom() + percentOf(screenHeight, 10));
			soundToggle.touchHandler = new ListenerHolder();
			// Turning sound off happens at once, but turning it back on goes through a dialog;
			// only its positive event restores the flag and frame 0.
			soundToggle.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					if (BloodTypeView.this.soundToggle.frames.currentFrame == 0) {
						BloodTypeView.this.state.soundEnabled = false;
						BloodTypeView.this.soundToggle.frames.setFrame(1);
						return;
					}
					Dialog dialog = new Dialog(BloodTypeView.this.state.context);
					dialog.positiveEvent = new EventHolder();
					dialog.positiveEvent.listener = new EventListener() {
						@Override
						public void onEvent() {
							BloodTypeView.this.state.soundEnabled = true;
							BloodTypeView.this.soundToggle.frames.setFrame(0);
						}
					};
					dialog.showDialog(true, 0, "소리켜기(On Sound)", "사운드 ON/OFF 선택\n(Select Sound ON/OFF)", "<소리(Sound) ON>", "<소리(Sound) OFF(무음)>");
				}
			};
			background.addChild(soundToggle);
			mainButtons.add(soundToggle);
			overlayButtons.add(soundToggle);
			ImageButton licenseButton = new ImageButton(R.drawable.license, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			// Right-aligned with a 1% margin at 86% of the height: on a 1080-wide screen the width
			// is 108 and the margin 10, so x is 1080 - 108 - 10 = 962.
			licenseButton.setPosition(screenWidth - licenseButton.getWidth() - percentOf(screenWidth, 1), percentOf(screenHeight, 86));
			licenseButton.touchHandler = new ListenerHolder();
			// Shows the licence notice of a bundled library in a message dialog with a single
			// close button.
			licenseButton.touchHandler.listener = new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					new Dialog(BloodTypeView.this.activity).showMessage(false, null, "* use library: nativetemplate\nCopyright 2019 Google LLC\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n      http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software\ndistributed under the License is distributed on an \"AS IS\" BASIS,\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\nSee the License for the specific language governing permissions and\nlimitations under the License.", "닫기(close)");
				}
			};
			background.addChild(licenseButton);
			mainButtons.add(licenseButton);
			overlayButtons.add(licenseButton);

			// Both lists are sorted once after all buttons are added; the thread is created
			// afterwards, and its constructor is what assigns surfaceHolder.
			sortMainByLayer();
			sortOverlayByLayer();
			thread = new DrawThread(holder);

			// The first-run marker file is written only if it is missing, so firstRun is set
			// only on the first launch that sees no such file.
			if (!AppUtils.fileExists(state.externalDataDir + "firstrun.dat")) {
				appListManager.firstRun = true;
				AppUtils.writeByte((byte) 1, state.externalDataDir, "firstrun.dat", 0);
			}
			// Runs after the first-run check, so the manager's firstRun flag is already set when
			// the extra-apps lookup begins.
			loadMoreAppsAsync();
		} catch (Exception e) {
			// Any failure during setup is only printed, so fields assigned after the failing step
			// stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Runs the lookup on a new thread; both listeners are assigned before checkForUpdate(false)
	 * because that call is what can invoke them.
	 */
	void loadMoreAppsAsync() {
		new Thread() {
			@Override
			public void run() {
				try {
					// When this callback fires, a cached moreapps.dat is loaded if present;
					// otherwise the default extra-apps item is added.
					appListManager.updateSuccessListener = new ResultCallback() {
						@Override
						public void onResult(CallbackResult<Object> args) {
							if (AppUtils.fileExists(state.externalDataDir + "moreapps.dat")) {
								loadMoreAppsFromFile();
							} else {
								addFallbackMoreAppsButton();
							}
						}
					};
					// args.get(0) carries a version number as bytes; it is stored in updateVersion
					// and compared with the one saved in moreappsupdatedate.dat. With saved 3 and
					// new 5 the list is downloaded; with saved 5 and new 5 the cached file is
					// loaded if it exists; with saved 7 and new 5 nothing happens.
					appListManager.updateFailureListener = new ResultCallback() {
						@Override
						public void onResult(CallbackResult<Object> args) {
							byte[] data = (byte[]) args.get(0);
							if (data != null) {
								String text = AppUtils.bytesToString(data);
								if (text != null) {
									appListManager.updateVersion = AppUtils.parseInt(text);
									if (AppUtils.fileExists(state.externalDataDir + "moreappsupdatedate.dat")) {
										int savedVersion = AppUtils.readInt(state.externalDataDir + "moreappsupdatedate.dat", 0);
										if (savedVersion < appListManager.updateVersion) {
											downloadMoreApps();
											return;
										} else if (savedVersion == appListManager.updateVersion && AppUtils.fileExists(state.externalDataDir + "moreapps.dat")) {
											loadMoreAppsFromFile();
											return;
										} else {
											return;
										}
									}
									// With no saved version yet, a download happens only for a
									// positive version, so a version of 0 or below adds no button
									// at all.
									if (appListManager.updateVersion > 0) {
										downloadMoreApps();
									}
								}
							}
						}
					};
					appListManager.checkForUpdate(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A null item is ignored. The item goes 5% of the width left of the first grid and 5% of the
	 * height below it, and is inserted into the background's children after the manager's
	 * removeOtherAppsItem call.
	 */
	void addMoreAppsButton(ImageButton moreAppsButton) {
		if (moreAppsButton != null) {
			moreAppsButton.setPosition(bloodTypeA.getX() - state.percentOf(state.screenWidth, 5), bloodTypeO.frames.getBottom() + state.percentOf(state.screenHeight, 5));
			appListManager.removeOtherAppsItem();
			background.insertChild(moreAppsButton);
		}
	}

	/**
	 * Builds the default item, whose tap shows the manager's default board; exceptions are
	 * printed, so a failure here leaves the screen without an extra-apps button.
	 */
	void addFallbackMoreAppsButton() {
		try {
			addMoreAppsButton(appListManager.getOtherAppsItem(false, new TouchListener() {
				@Override
				public void onTouchEvent(CallbackResult<Object> args) {
					appListManager.showDefaultBoard();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the cached list: if reading yields null nothing is added, if the manager rejects the
	 * bytes the default item is used, and otherwise the item's tap refreshes the board with a null
	 * index list.
	 */
	void loadMoreAppsFromFile() {
		byte[] data = AppUtils.readBytes(state.externalDataDir + "moreapps.dat", 0, 0);
		if (data != null) {
			if (appListManager.loadData(data)) {
				addMoreAppsButton(appListManager.getOtherAppsItem(false, new TouchListener() {
					@Override
					public void onTouchEvent(CallbackResult<Object> args) {
						appListManager.refreshBoard(null);
					}
				}));
			} else {
				addFallbackMoreAppsButton();
			}
		}
	}

	/**
	 * As in loadMoreAppsAsync, the listeners are set before loadMoreApps(false), the call that can
	 * invoke them.
	 */
	void downloadMoreApps() {
		try {
			// This callback only adds the default item.
			appListManager.moreAppsSuccessListener = new ResultCallback() {
				@Override
				public void onResult(CallbackResult<Object> args) {
					try {
						addFallbackMoreAppsButton();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			appListManager.moreAppsFailureListener = new ResultCallback() {
				@Override
				public void onResult(CallbackResult<Object> args) {
					try {
						// Null or empty data, or data the manager rejects, ends in the default
						// item.
						byte[] data = (byte[]) args.get(0);
						if (data != null) {
							if (data.length < 1) {
								addFallbackMoreAppsButton();
							} else if (!appListManager.loadData(data)) {
								addFallbackMoreAppsButton();
							} else {
								// The old cached file is read and parsed before writeBytes
								// replaces it, so diffIndices can compare the previous board with
								// the newly loaded one; the resulting selectedIndices are what the
								// new item's tap passes to refreshBoard.
								if (appListManager.loadedData != null && AppUtils.fileExists(state.externalDataDir + "moreapps.dat")) {
									byte[] savedData = AppUtils.readBytes(state.externalDataDir + "moreapps.dat", 0, 0);
									if (savedData != null) {
										MoreAppsManager.BoardData savedBoard = appListManager.parseBoardData(savedData);
										if (savedBoard != null) {
											appListManager.selectedIndices = appListManager.diffIndices(savedBoard, appListManager.loadedData);
										}
									}
								}
								AppUtils.writeBytes(data, state.externalDataDir, "moreapps.dat", 0);
								addMoreAppsButton(appListManager.getOtherAppsItem(true, new TouchListener() {
									@Override
									public void onTouchEvent(CallbackResult<Object> args) {
										appListManager.refreshBoard(appListManager.selectedIndices);
									}
								}));
								// The version is written last: if an earlier step throws, the
								// catch below skips this write, the saved version stays lower and
								// the next check downloads again.
								AppUtils.writeInt(appListManager.updateVersion, state.externalDataDir, "moreappsupdatedate.dat", 0);
							}
						} else {
							addFallbackMoreAppsButton();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			appListManager.loadMoreApps(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sound errors are swallowed so a tap handler keeps running even when playback fails.
	 */
	void playTickSound() {
		try {
			soundManager.playOnce(R.raw.tick, state.context, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first selected type in the first parent group, checked in order A, B, O, AB; the
	 * group's handlers keep at most one selected.
	 */
	String selectedParentATypeOrNull() {
		if (bloodTypeA.frames.currentFrame == 1) {
			return "A";
		}
		if (bloodTypeB.frames.currentFrame == 1) {
			return "B";
		}
		if (bloodTypeO.frames.currentFrame == 1) {
			return "O";
		}
		if (bloodTypeAB.frames.currentFrame == 1) {
			return "AB";
		}
		return null;
	}

	/**
	 * Same lookup for the second parent group; null means none is chosen, which makes
	 * updateChildren stop.
	 */
	String selectedParentBTypeOrNull() {
		if (parentA.frames.currentFrame == 1) {
			return "A";
		}
		if (parentB.frames.currentFrame == 1) {
			return "B";
		}
		if (parentO.frames.currentFrame == 1) {
			return "O";
		}
		if (parentAB.frames.currentFrame == 1) {
			return "AB";
		}
		return null;
	}

	/**
	 * Sets every child to frame 0; updateChildren calls it first so that only the newly computed
	 * set remains selected.
	 */
	void deselectChildren() {
		if (childA.frames.currentFrame == 1) {
			childA.frames.setFrame(0);
		}
		if (childB.frames.currentFrame == 1) {
			childB.frames.setFrame(0);
		}
		if (childO.frames.currentFrame == 1) {
			childO.frames.setFrame(0);
		}
		if (childAB.frames.currentFrame == 1) {
			childAB.frames.setFrame(0);
		}
	}

	/**
	 * Selects all four children; used for an A and B pair in either order.
	 */
	void selectAllChildren() {
		if (childA.frames.currentFrame == 0) {
			childA.frames.setFrame(1);
		}
		if (childB.frames.currentFrame == 0) {
			childB.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 0) {
			childO.frames.setFrame(1);
		}
		if (childAB.frames.currentFrame == 0) {
			childAB.frames.setFrame(1);
		}
	}

	/**
	 * Only O: used when both parents are O.
	 */
	void selectChildO() {
		if (childO.frames.currentFrame == 0) {
			childO.frames.setFrame(1);
		}
		if (childA.frames.currentFrame == 1) {
			childA.frames.setFrame(0);
		}
		if (childB.frames.currentFrame == 1) {
			childB.frames.setFrame(0);
		}
		if (childAB.frames.currentFrame == 1) {
			childAB.frames.setFrame(0);
		}
	}

	/**
	 * A and B only: used for O with AB in either order.
	 */
	void selectChildrenAB() {
		if (childA.frames.currentFrame == 0) {
			childA.frames.setFrame(1);
		}
		if (childB.frames.currentFrame == 0) {
			childB.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 1) {
			childO.frames.setFrame(0);
		}
		if (childAB.frames.currentFrame == 1) {
			childAB.frames.setFrame(0);
		}
	}

	/**
	 * A and O: used for A with A, and for A with O in either order.
	 */
	void selectChildrenAO() {
		if (childA.frames.currentFrame == 0) {
			childA.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 0) {
			childO.frames.setFrame(1);
		}
		if (childB.frames.currentFrame == 1) {
			childB.frames.setFrame(0);
		}
		if (childAB.frames.currentFrame == 1) {
			childAB.frames.setFrame(0);
		}
	}

	/**
	 * B and O: used for B with B, and for B with O in either order.
	 */
	void selectChildrenBO() {
		if (childB.frames.currentFrame == 0) {
			childB.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 0) {
			childO.frames.setFrame(1);
		}
		if (childA.frames.currentFrame == 1) {
			childA.frames.setFrame(0);
		}
		if (childAB.frames.currentFrame == 1) {
			childAB.frames.setFrame(0);
		}
	}

	/**
	 * A, B and AB without O: used for B with AB in either order.
	 */
	void selectChildrenExceptO() {
		if (childA.frames.currentFrame == 0) {
			childA.frames.setFrame(1);
		}
		if (childB.frames.currentFrame == 0) {
			childB.frames.setFrame(1);
		}
		if (childAB.frames.currentFrame == 0) {
			childAB.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 1) {
			childO.frames.setFrame(0);
		}
	}

	/**
	 * Selects the same set as selectChildrenExceptO; used for A with AB in either order and for AB
	 * with AB.
	 */
	void selectChildrenExceptOAlt() {
		if (childA.frames.currentFrame == 0) {
			childA.frames.setFrame(1);
		}
		if (childB.frames.currentFrame == 0) {
			childB.frames.setFrame(1);
		}
		if (childAB.frames.currentFrame == 0) {
			childAB.frames.setFrame(1);
		}
		if (childO.frames.currentFrame == 1) {
			childO.frames.setFrame(0);
		}
	}

	// Highlights the child blood types possible for the two selected parent types.
	void updateChildren() {
		// Clearing first means a missing parent leaves every child cleared: after choosing A and
		// B, deselecting either parent removes all four child highlights.
		deselectChildren();
		String selectedA = selectedParentATypeOrNull();
		if (selectedA == null) {
			return;
		}
		String selectedB = selectedParentBTypeOrNull();
		if (selectedB == null) {
			return;
		}
		// The mapping gives the same set when the parents are swapped: A with O selects A and O
		// either way, and O with AB selects A and B either way.
		if (AppUtils.stringEquals(selectedA, "A")) {
			if (AppUtils.stringEquals(selectedB, "A")) {
				selectChildrenAO();
			} else if (AppUtils.stringEquals(selectedB, "B")) {
				selectAllChildren();
			} else if (AppUtils.stringEquals(selectedB, "O")) {
				selectChildrenAO();
			} else if (AppUtils.stringEquals(selectedB, "AB")) {
				selectChildrenExceptOAlt();
			}
		} else if (AppUtils.stringEquals(selectedA, "B")) {
			if (AppUtils.stringEquals(selectedB, "A")) {
				selectAllChildren();
			} else if (AppUtils.stringEquals(selectedB, "B")) {
				selectChildrenBO();
			} else if (AppUtils.stringEquals(selectedB, "O")) {
				selectChildrenBO();
			} else if (AppUtils.stringEquals(selectedB, "AB")) {
				selectChildrenExceptO();
			}
		} else if (AppUtils.stringEquals(selectedA, "O")) {
			if (AppUtils.stringEquals(selectedB, "A")) {
				selectChildrenAO();
			} else if (AppUtils.stringEquals(selectedB, "B")) {
				selectChildrenBO();
			} else if (AppUtils.stringEquals(selectedB, "O")) {
				selectChildO();
			} else if (AppUtils.stringEquals(selectedB, "AB")) {
				selectChildrenAB();
			}
		} else if (AppUtils.stringEquals(selectedA, "AB")) {
			if (AppUtils.stringEquals(selectedB, "A")) {
				selectChildrenExceptOAlt();
			} else if (AppUtils.stringEquals(selectedB, "B")) {
				selectChildrenExceptO();
			} else if (AppUtils.stringEquals(selectedB, "O")) {
				selectChildrenAB();
			} else if (AppUtils.stringEquals(selectedB, "AB")) {
				selectChildrenExceptOAlt();
			}
		}
	}

	/**
	 * Creates the option button in the top-right corner, 10% of each dimension, and adds it to
	 * both lists; neither list is re-sorted here, so callers such as rebuildButtons sort
	 * afterwards.
	 */
	public void addOptionButton() {
		optionButton = new ImageButton(R.drawable.option, percentOf(screenWidth, 10), percentOf(screenHeight, 10), 1, 1, null);
		optionButton.setPosition(screenWidth - optionButton.getWidth(), 0);
		optionButton.show();
		optionButton.drawLayer = 2;
		mainButtons.add(optionButton);

		optionButton.setLists(mainButtons, overlayButtons);
		optionButton.touchHandler = new ListenerHolder();
		// Each tap opens a panel covering 90% of the screen at the origin on drawLayer 10. Its
		// handler's result list holds the panel itself, so args.get(0) is that panel and tapping
		// it recycles it; drawButtons then drops it from mainButtons on the next frame.
		optionButton.touchHandler.listener = new TouchListener() {
			@Override
			public void onTouchEvent(CallbackResult<Object> args) {
				ImageButton optionOpenedHost = new ImageButton(R.drawable.option_opened, percentOf(screenWidth, 90), percentOf(screenHeight, 90), 1, 1, null);
				optionOpenedHost.setPosition(0, 0);
				optionOpenedHost.show();
				optionOpenedHost.drawLayer = 10;
				mainButtons.add(optionOpenedHost);

				optionOpenedHost.touchHandler = new ListenerHolder();
				optionOpenedHost.touchHandler.result = new CallbackResult<>();
				optionOpenedHost.touchHandler.result.add(optionOpenedHost);
				optionOpenedHost.touchHandler.listener = new TouchListener() {
					@Override
					public void onTouchEvent(CallbackResult<Object> args) {
						((ImageButton) args.get(0)).recycle();
					}
				};

				overlayButtons.add(optionOpenedHost);
				optionButton.addChild(optionOpenedHost);
				// Re-sorting moves the new panel after the lower draw layers, so it paints on top.
				sortMainByLayer();
				sortOverlayByLayer();
			}
		};
		optionButton.touchLayer = 9;
		overlayButtons.add(optionButton);
	}

	/**
	 * Recycles the background once and nulls the field, so a second call does nothing.
	 */
	public void recycleBackground() {
		if (background != null) {
			background.recycle();
			background = null;
		}
	}

	/**
	 * Empties both lists and leaves only the option button, so the buttons built in the
	 * constructor are no longer drawn or hit-tested.
	 */
	public void rebuildButtons() {
		mainButtons.clear();
		overlayButtons.clear();
		addOptionButton();
		sortMainByLayer();
		sortOverlayByLayer();
	}

	/**
	 * Only ACTION_DOWN is dispatched. The touch list is scanned from its start in touchLayer
	 * order, and the first button containing the point ends the scan, even if it has no handler,
	 * so an overlapping button later in the list is shadowed. True is returned for every event so
	 * the view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int touchX = (int) ev.getX();
		int touchY = (int) ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// Holding the same lock as the render loop keeps a handler's changes to lists and
			// frames from landing in the middle of a drawn frame.
			synchronized (surfaceHolder) {
				try {
					if (overlayButtons != null) {
						touchCursor.index = 0;
						while (true) {
							ImageButton imageButton = overlayButtons.next(touchCursor);
							if (imageButton == null) {
								break;
							} else if (imageButton.contains(touchX, touchY)) {
								if (imageButton.touchHandler != null) {
									imageButton.touchHandler.invoke();
								}
								return true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Stable bucket sort on drawLayer: a copy is taken, the highest layer is found, the list is
	 * cleared and refilled one layer at a time from 0 up. Layers [0, 2, 0, 10] take 11 passes and
	 * yield the two layer-0 buttons in their old order, then 2, then 10. Only layers 0 to the
	 * maximum are re-added, and a null copy leaves the list untouched.
	 */
	public void sortMainByLayer() {
		CallbackResult<ImageButton> buttons = mainButtons.copy();
		if (buttons == null) {
			return;
		}
		Cursor cursor = new Cursor();
		int maxLayer = 0;
		while (true) {
			ImageButton imageButton = mainButtons.next(cursor);
			if (imageButton == null) {
				break;
			} else if (maxLayer < imageButton.drawLayer) {
				maxLayer = imageButton.drawLayer;
			}
		}
		mainButtons.clear();
		for (int layer = 0; layer < maxLayer + 1; layer++) {
			Cursor bucketCursor = new Cursor();
			while (true) {
				ImageButton imageButton = buttons.next(bucketCursor);
				if (imageButton == null) {
					break;
				} else if (imageButton.drawLayer == layer) {
					mainButtons.add(imageButton);
				}
			}
		}
		buttons.clear();
	}

	/**
	 * Same bucket sort on touchLayer; here the maximum is found before the copy is made, and a
	 * null copy skips the rebuild.
	 */
	public void sortOverlayByLayer() {
		Cursor cursor = new Cursor();
		int maxLayer = 0;
		while (true) {
			ImageButton imageButton = overlayButtons.next(cursor);
			if (imageButton == null) {
				break;
			} else if (maxLayer < imageButton.touchLayer) {
				maxLayer = imageButton.touchLayer;
			}
		}
		CallbackResult<ImageButton> buttons = overlayButtons.copy();
		if (buttons != null) {
			overlayButtons.clear();
			for (int layer = 0; layer < maxLayer + 1; layer++) {
				Cursor bucketCursor = new Cursor();
				while (true) {
					ImageButton imageButton = buttons.next(bucketCursor);
					if (imageButton == null) {
						break;
					} else if (imageButton.touchLayer == layer) {
						overlayButtons.add(imageButton);
					}
				}
			}
			buttons.clear();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Starts the pending render thread once a surface exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (thread != null) {
			thread.start();
		}
	}

	/**
	 * Blocks until the render thread has finished, retrying the join after each interruption; run
	 * exits only once running is false, so this waits for that flag to be cleared.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (thread != null) {
			boolean retry = true;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Render loop; it shares running, surfaceHolder and drawCursor with the enclosing view.
	 */
	class DrawThread extends Thread {
		boolean paused = false;

		/**
		 * Assigns the enclosing view's surfaceHolder field, so building a DrawThread is also what
		 * makes that field usable.
		 */
		public DrawThread(SurfaceHolder holder) {
			surfaceHolder = holder;
		}

		/**
		 * Only a real change is stored, and the notify wakes run if it is waiting in its paused
		 * state.
		 */
		public void setPaused(boolean flag) {
			if (flag != paused) {
				paused = flag;
				synchronized (this) {
					notify();
				}
			}
		}

		/**
		 * Clears the outer running flag and wakes a paused run loop so it can see the flag and
		 * leave.
		 */
		public void stopThread() {
			running = false;
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			Canvas canvas = null;
			while (running) {
				try {
					// Each pass locks the canvas, draws under the surfaceHolder lock and posts the
					// canvas in finally whenever lockCanvas returned one; the early return for a
					// cleared running flag still goes through that finally.
					canvas = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						if (!running) {
							return;
						}
						if (!paused) {
							drawButtons(canvas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				// When paused, the thread waits here after posting a frame until setPaused or
				// stopThread notifies it, instead of looping.
				synchronized (this) {
					if (paused) {
						try {
							wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Null canvases are skipped. Walking from index 0, recycled buttons are removed from the
		 * list, animating ones advance a frame and move before drawing, and the rest use
		 * drawStatic; the order set by sortMainByLayer decides what is painted on top.
		 */
		public void drawButtons(Canvas canvas) {
			if(canvas == null){return;}
			try {
				if (mainButtons != null) {
					drawCursor.index = 0;
					while (true) {
						ImageButton imageButton = mainButtons.next(drawCursor);
						if (imageButton == null) {
							break;
						} else if (imageButton.isRecycled()) {
							mainButtons.remove(imageButton);
						} else if (imageButton.animating) {
							imageButton.advanceFrame();
							imageButton.move();
							imageButton.draw(canvas);
						} else {
							imageButton.drawStatic(canvas);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Integer percentage that truncates; multiplying first keeps precision, so percentOf(1920, 9)
	 * is 17280 / 100 = 172 rather than 0 from computing 9 / 100 first.
	 */
	public int percentOf(int value, int percent) {
		return (value * percent) / 100;
	}

	/**
	 * Stops rendering: clears running, waits for run to exit, then drops the thread so
	 * resumeDrawing builds a fresh one; a null thread means drawing is already stopped.
	 */
	public void pauseDrawing() {
		if (thread == null) {
			return;
		}
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
	}

	/**
	 * Sets running again and, if no thread exists, creates one that starts at once only when the
	 * surface is valid; otherwise surfaceCreated starts it later. An existing thread is left as it
	 * is.
	 */
	public void resumeDrawing() {
		running = true;
		if (thread == null) {
			thread = new DrawThread(surfaceHolder);
			if (surfaceHolder.getSurface().isValid()) {
				thread.start();
			}
		}
	}
}
