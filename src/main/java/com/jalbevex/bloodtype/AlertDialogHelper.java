/*
 * Builds and shows Android AlertDialogs with optional icon, title, message, up to three buttons,
 * and content made of checkboxes, one radio group, an ad template view or caller-supplied views.
 * The showDialog overloads fill in defaults and funnel into two builders: one wraps a View array
 * in a scroll view, the other generates option controls from string arrays. Callers assign the
 * public ListenerHolder fields before showing; when a button is pressed, its holder's result may
 * be filled and it is invoked. The dialog is then cancelled and release() runs. The builder is
 * kept in a field that the delayed show task reads later, so the helper serves one dialog at a
 * time.
 */
package com.jalbevex.bloodtype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.TemplateView;

public class AlertDialogHelper {
	
	/**
	 * Set by the constructor and nulled by release(), so a helper cannot build another dialog
	 * after any button has been pressed.
	 */
	private Context context;
	/**
	 * Set only by the View[] overload; the button handlers and getInputValues read values back
	 * from these views. release() leaves this field intact.
	 */
	private View[] views;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Public so callers can attach a callback before calling showDialog; the option-array form
	 * writes its checkbox and radio arrays into this holder's result during the build.
	 */
	public AppUtils.ListenerHolder positiveCallback;
	public AppUtils.ListenerHolder negativeCallback;
	public AppUtils.ListenerHolder neutralCallback;

	public AlertDialogHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Runs after every button click, once the callback has been invoked. Each holder gets its own
	 * release() before the field is nulled, so a callback stored here cannot be reused for a later
	 * dialog.
	 */
	public void release() {
		context = null;
		dialogBuilder = null;

		if(positiveCallback != null) {
			positiveCallback.release();
			positiveCallback = null;
		}

		if(negativeCallback != null) {
			negativeCallback.release();
			negativeCallback = null;
		}

		if(neutralCallback != null) {
			neutralCallback.release();
			neutralCallback = null;
		}
	}
	
	public void showDialog(boolean cancelable, String message, String positiveButtonText) {

		// The dialog has no title; the text is its body.
		this.showDialog(cancelable, 0, null, message, positiveButtonText, null, null, null, null, null);
	}
	
	public void showDialog(boolean cancelable, String title, String message, String positiveButtonText) {

		this.showDialog(cancelable, 0, title, message, positiveButtonText, null, null, null, null, null);
	}
	
	public void showDialog(boolean cancelable, String title, String message, String positiveButtonText, TemplateView templateView) {

		this.showDialog(cancelable, 0, title, message, positiveButtonText, null, null, null, null, templateView);
	}
	
	public void showDialog(boolean cancelable, String title, String message, String positiveButtonText, String negativeButtonText) {

		this.showDialog(cancelable, 0, title, message, positiveButtonText, negativeButtonText, null, null, null, null);
	}
	
	public void showDialog(boolean cancelable, String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText) {

		this.showDialog(cancelable, 0, title, message, positiveButtonText, negativeButtonText, neutralButtonText,  null, null, null);
	}
	
	public void showDialog(boolean cancelable, String title, String message, String positiveButtonText, String[] arrayOption) {

		// Forwards arrayOption as the checkbox list.
		this.showDialog(cancelable, 0, title, message, positiveButtonText, null, null, arrayOption);
	}
	
	/**
	 * Takes an icon but no View array; passes null for the radio options and the template view to
	 * the full form.
	 */
	public void showDialog(boolean cancelable, int icon, String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText /*옵션, 중립*/
			, String[] arrayOption) {

		this.showDialog(cancelable, icon, title, message, positiveButtonText, negativeButtonText, neutralButtonText, arrayOption, null, null);
	}

	/**
	 * This form takes no message: all content comes from the given views, stacked vertically
	 * inside a scroll view. Pressing a button turns those views' current values into the pressed
	 * button's callback result.
	 */
	public void showDialog(boolean cancelable, int icon, String title, String positiveButtonText, String negativeButtonText, String neutralButtonText /*옵션, 중립*/
			, View[] views) {

		this.dialogBuilder = new AlertDialog.Builder(context);
		this.views = views;

		// An icon needs a title row to appear in, so an empty title becomes a single space here.
		if(icon != 0) {
			this.dialogBuilder.setIcon(icon);

			if(AppUtils.isEmpty(title)) {
				title = " ";
			}
		}

		// A null title leaves the dialog without a title; an empty one still creates a title row
		// holding one space.
		if(title != null) {
			title = AppUtils.isEmpty(title) ? " ":title;
			this.dialogBuilder.setTitle(title);
		}

		// The positive button label falls back to the fixed close text when none is given.
		positiveButtonText = AppUtils.isEmpty(positiveButtonText) ? "닫기(close)" : positiveButtonText;

		// A null array gives a dialog with only a title and buttons, because no content view is
		// set.
		if(views != null) {
			this.views = views;

			AppSettings appSettings = AppSettings.getInstance();

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			ScrollView scrollView = new ScrollView(context);
			// The padding is derived from the screen size through AppSettings.percentOf: left, top
			// and right only, with no bottom padding.
			scrollView.setPadding(appSettings.percentOf(appSettings.screenWidth, 2), appSettings.percentOf(appSettings.screenHeight, 2),
					appSettings.percentOf(appSettings.screenWidth, 2), 0);

			int i = 0;
			for (i = 0; i < views.length; i++) {
                if(views[i] == null) {
					continue;
				}

				// EditText, CheckBox and RadioButton are TextView subclasses, so their text size
				// is also replaced with the value AppUtils.percentOf derives from screen height.
				// RadioGroup and DatePicker are not TextViews and keep their sizes.
				if(views[i] instanceof TextView) {
					((TextView)views[i]).setTextSize(AppUtils.percentOf(appSettings.screenHeight, 1.5f));
				}

            	layout.addView(views[i]);
			}

			scrollView.addView(layout);

			dialogBuilder.setView(scrollView);
		}

		// The positive button is always added, with either the given label or the close text.
		dialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(positiveCallback != null) {
					// Values are added in array order, so the callback can read them by position.
					// Nulls and views of other types add nothing and do not take a position.
					for (int i = 0; views != null && i < views.length; i++) {
						if(views[i] == null) {
							continue;
						}
						if(views[i] instanceof DatePicker) {
							DatePicker datePicker = (DatePicker)views[i];

							int day = datePicker.getDayOfMonth();
							// DatePicker months count from 0, so one is added. There is no zero
							// padding: 5 March 2024 gives "2024.3.5".
							int month = datePicker.getMonth()+1;
							int year = datePicker.getYear();

							String yyyymmdd = year + "." + month + "." + day;

							// The result holder is created only when the first value arrives. If
							// it already holds entries, new values are appended after them.
							if(positiveCallback.result == null) {
								positiveCallback.result = new AppUtils.CallbackResult<>();
							}
							positiveCallback.result.add(yyyymmdd);

						} else
						if(views[i] instanceof RadioGroup) {

							if(positiveCallback.result == null) {
								positiveCallback.result = new AppUtils.CallbackResult<>();
							}

							// Radio groups and checkboxes are passed as the view objects
							// themselves, so the callback reads their checked state.
							positiveCallback.result.add(views[i]);

						} else
						if(views[i] instanceof EditText) {
							// Edit fields contribute their text as a String, copied when the
							// button is pressed.
							Editable editValue = ((EditText)views[i]).getText();

							if(editValue != null) {
								if(positiveCallback.result == null) {
									positiveCallback.result = new AppUtils.CallbackResult<>();
								}
								positiveCallback.result.add(editValue.toString());
							}
						} else
						if(views[i] instanceof CheckBox) {

							if(positiveCallback.result == null) {
								positiveCallback.result = new AppUtils.CallbackResult<>();
							}
							positiveCallback.result.add(views[i]);

						}
					}

					positiveCallback.invoke();
				}
				// The dialog is cancelled and the helper released even when no callback is set.
				// Once release() has run, any later call that builds a dialog on this helper finds
				// context and dialogBuilder null.
				dialog.cancel();
				release();
			}
		});

		if(AppUtils.isNotEmpty(negativeButtonText)) {
			// Collects values in the same way as the positive button, but into negativeCallback's
			// result.
			dialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (negativeCallback != null) {
						for (int i = 0; views != null && i < views.length; i++) {
							if (views[i] == null) {
								continue;
							}
							if (views[i] instanceof DatePicker) {
								DatePicker datePicker = (DatePicker) views[i];

								int day = datePicker.getDayOfMonth();
								int month = datePicker.getMonth() + 1;
								int year = datePicker.getYear();

								String yyyymmdd = year + "." + month + "." + day;

								if (negativeCallback.result == null) {
									negativeCallback.result = new AppUtils.CallbackResult<>();
								}
								negativeCallback.result.add(yyyymmdd);

							} else
							if (views[i] instanceof RadioGroup) {
								if (negativeCallback.result == null) {
									negativeCallback.result = new AppUtils.CallbackResult<>();
								}
								negativeCallback.result.add(views[i]);
							} else
							if (views[i] instanceof EditText) {
								Editable editValue = ((EditText) views[i]).getText();

								if (editValue != null) {
									if (negativeCallback.result == null) {
										negativeCallback.result = new AppUtils.CallbackResult<>();
									}

									negativeCallback.result.add(editValue.toString());
								}
							} else
							if (views[i] instanceof CheckBox) {
								if (negativeCallback.result == null) {
									negativeCallback.result = new AppUtils.CallbackResult<>();
								}
								negativeCallback.result.add(views[i]);
							}
						}

						negativeCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		// The neutral button is only added when a label is given. It collects values into
		// neutralCallback's result.
		if(AppUtils.isNotEmpty(neutralButtonText)) {
			dialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (neutralCallback != null) {
						for (int i = 0; views != null && i < views.length; i++) {
							if (views[i] == null) {
								continue;
							}
							if (views[i] instanceof DatePicker) {
								DatePicker datePicker = (DatePicker) views[i];

								int day = datePicker.getDayOfMonth();
								int month = datePicker.getMonth() + 1;
								int year = datePicker.getYear();

								String yyyymmdd = year + "." + month + "." + day;

								if (neutralCallback.result == null) {
									neutralCallback.result = new AppUtils.CallbackResult<>();
								}
								neutralCallback.result.add(yyyymmdd);

							} else
							if (views[i] instanceof RadioGroup) {
								if (neutralCallback.result == null) {
									neutralCallback.result = new AppUtils.CallbackResult<>();
								}
								neutralCallback.result.add(views[i]);
							} else
							if (views[i] instanceof EditText) {
								Editable editValue = ((EditText) views[i]).getText();

								if (editValue != null) {
									if (neutralCallback.result == null) {
										neutralCallback.result = new AppUtils.CallbackResult<>();
									}

									neutralCallback.result.add(editValue.toString());
								}
							} else
							if (views[i] instanceof CheckBox) {
								if (neutralCallback.result == null) {
									neutralCallback.result = new AppUtils.CallbackResult<>();
								}
								neutralCallback.result.add(views[i]);
							}
						}

						neutralCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		Handler handler = new Handler(Looper.getMainLooper());

		// Creation and showing are posted to the main thread about 10 ms later, so this method
		// returns before the dialog exists. The task reads the dialogBuilder field when it runs,
		// so calling release() or another build on this helper before then changes or nulls the
		// builder it uses.
		handler.postDelayed(new Runnable() {
			public void run() {
				AlertDialog alert = dialogBuilder.create();

				// When cancelable is true, setCancelable(false) stops the back key and outside
				// touches from closing the dialog, so a button must be pressed. When it is false,
				// those touches close the dialog without running any callback or release().
				if(cancelable) {
					alert.setCancelable(false);//닫기 사용 안해도 필수 선택하도록
				} else {
					alert.setCancelable(true);//외부영역 클릭시 닫기기능
				}
				alert.show();
			}
		}, 10);
	}

	/**
	 * Reads the same values the button handlers collect, but into a new holder. Returns null when
	 * no views were supplied or none of them holds a collectable value.
	 */
	public AppUtils.CallbackResult<Object> getInputValues() {

		if(views == null) return null;

		AppUtils.CallbackResult<Object> result = null;

		// Any exception while reading is printed, and whatever values were gathered up to that
		// point are returned.
		try {
			for (int i = 0; i < views.length; i++) {
				if (views[i] == null) {
					continue;
				}
				if (views[i] instanceof DatePicker) {
					DatePicker datePicker = (DatePicker) views[i];

					int day = datePicker.getDayOfMonth();
					int month = datePicker.getMonth() + 1;
					int year = datePicker.getYear();

					String yyyymmdd = year + "." + month + "." + day;

					if (result == null) {
						result = new AppUtils.CallbackResult<>();
					}
					result.add(yyyymmdd);

				} else
				if (views[i] instanceof RadioGroup) {
					if (result == null) {
						result = new AppUtils.CallbackResult<>();
					}

					result.add(views[i]);
				} else
				if (views[i] instanceof EditText) {
					Editable editValue = ((EditText) views[i]).getText();

					if (editValue != null) {
						if (result == null) {
							result = new AppUtils.CallbackResult<>();
						}

						result.add(editValue.toString());
					}
				} else
				if (views[i] instanceof CheckBox) {
					if (result == null) {
						result = new AppUtils.CallbackResult<>();
					}

					result.add(views[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Full form: arrayOption builds checkboxes and arrayOption2 one radio group, and an ad view,
	 * when given, replaces that option layout as the dialog content.
	 */
	public void showDialog(boolean cancelable, int icon, String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText /*옵션, 중립*/
			, String[] arrayOption, String[] arrayOption2, TemplateView templateView) {

		// Like the View[] form, this replaces the shared dialogBuilder field, so building a second
		// dialog before the first one's delayed show runs makes that task use the second builder.
		dialogBuilder = new AlertDialog.Builder(context);

		if(icon != 0) {
			dialogBuilder.setIcon(icon);

			if(AppUtils.isEmpty(title)) {
				title = " ";
			}
		}

		if(title != null) {

			title = AppUtils.isEmpty(title) ? " " : title;

			dialogBuilder.setTitle(title);
		}

		// An empty message becomes a space, so a message area is always set here. It appears above
		// any option layout.
		if(AppUtils.isEmpty(message)) {
			message = " ";
		}

		if(message != null) {
			dialogBuilder.setMessage(message);
		}

		LinearLayout layout = null;

		// The checkboxes go into a LinearLayout with default, horizontal orientation, so with many
		// options they sit side by side.
		if(arrayOption != null) {

			CheckBox[] checkBoxes = new CheckBox[arrayOption.length];

			layout = new LinearLayout(context);

			for(int i=0; i<arrayOption.length; i++) {
				CheckBox checkBox = new CheckBox(context);
				checkBox.setText(arrayOption[i]);

				layout.addView(checkBox);
				checkBoxes[i]=checkBox;
			}

			// The arrays go into fixed slots before the dialog is shown: checkboxes in slot 0 and
			// radio buttons in slot 1. positiveCallback must therefore be assigned before this
			// call, and the callback reads the live controls when it is invoked.
			if(this.positiveCallback != null) {

				if(this.positiveCallback.result == null) {
					this.positiveCallback.result = new AppUtils.CallbackResult<>();
				}
				this.positiveCallback.result.setAt(0, checkBoxes);

			}
		}

		// The radio group is added after any checkboxes, in the same layout. With no checkboxes, a
		// new layout is created just for the group.
		if(arrayOption2 != null) {

			RadioGroup radioGroup = new RadioGroup(context);

			RadioButton[] radioButtons = new RadioButton[arrayOption2.length];

			if(layout == null) {
				layout = new LinearLayout(context);
			}

			for(int i=0; i<arrayOption2.length; i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setText(arrayOption2[i]);

				radioGroup.addView(radioButton);
				radioButtons[i]=radioButton;
			}

			layout.addView(radioGroup);

			if(this.positiveCallback != null) {

				if(this.positiveCallback.result == null) {
					this.positiveCallback.result = new AppUtils.CallbackResult<>();
				}
				this.positiveCallback.result.setAt(1, radioButtons);

			}
		}

		// An ad template takes the place of the option layout, so the checkboxes and radio buttons
		// are built and stored but not shown.
		if(templateView != null) {
			dialogBuilder.setView(templateView);
		} else
		if(layout != null) {

			dialogBuilder.setView(layout);
		}

		positiveButtonText = AppUtils.isEmpty(positiveButtonText) ? "닫기(close)" : positiveButtonText;

		// These buttons only invoke the callback and collect nothing; option values reach the
		// callback through the arrays stored above.
		dialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(positiveCallback != null) {
					positiveCallback.invoke();
				}
				dialog.cancel();
				release();
			}
		});

		if(AppUtils.isNotEmpty(negativeButtonText)) {
			dialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (negativeCallback != null) {
						negativeCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		if(AppUtils.isNotEmpty(neutralButtonText)) {
			dialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (neutralCallback != null) {
						neutralCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {

				AlertDialog alert = dialogBuilder.create();

				if(cancelable) {
					alert.setCancelable(false);//닫기 사용 안해도 필수 선택하도록
				} else {
					alert.setCancelable(true);//외부영역 클릭시 닫기기능
				}
				alert.show();
			}
		}, 10);
	}

	/**
	 * Same as the full showDialog form, except that the dialog is created and shown on the calling
	 * thread, so it must be called on the main thread. The template view is placed below the
	 * options rather than replacing them.
	 */
	public void showDialogImmediate(boolean cancelable, int icon, String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText /*옵션, 중립*/
			, String[] arrayOption, String[] arrayOption2, TemplateView templateView) {

		this.dialogBuilder = new AlertDialog.Builder(context);

		if(icon != 0) {
			this.dialogBuilder.setIcon(icon);

			if(AppUtils.isEmpty(title)) {
				title = " ";
			}
		}

		if(title != null) {

			title = AppUtils.isEmpty(title) ? " " : title;

			this.dialogBuilder.setTitle(title);
		}

		if(AppUtils.isEmpty(message)) {
			message = " ";
		}

		if(message != null) {
			this.dialogBuilder.setMessage(message);
		}

		LinearLayout layout = null;

		if(arrayOption != null) {

			CheckBox[] checkBoxes = new CheckBox[arrayOption.length];

			layout = new LinearLayout(context);

			for(int i=0; i<arrayOption.length; i++) {
				CheckBox checkBox = new CheckBox(context);
				checkBox.setText(arrayOption[i]);

				layout.addView(checkBox);
				checkBoxes[i]=checkBox;
			}

			if(this.positiveCallback != null) {

				if(this.positiveCallback.result == null) {
					this.positiveCallback.result = new AppUtils.CallbackResult<>();
				}
				this.positiveCallback.result.setAt(0, checkBoxes);

			}
		}

		if(arrayOption2 != null) {

			RadioGroup radioGroup = new RadioGroup(context);

			RadioButton[] radioButtons = new RadioButton[arrayOption2.length];

			if(layout == null) {
				layout = new LinearLayout(context);
			}

			for(int i=0; i<arrayOption2.length; i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setText(arrayOption2[i]);

				radioGroup.addView(radioButton);
				radioButtons[i]=radioButton;
			}

			layout.addView(radioGroup);

			if(this.positiveCallback != null) {

				if(this.positiveCallback.result == null) {
					this.positiveCallback.result = new AppUtils.CallbackResult<>();
				}
				this.positiveCallback.result.setAt(1, radioButtons);

			}
		}

		// A template alone still gets a wrapping layout, so it can be added like the option
		// controls.
		if(templateView != null) {
			if(layout == null) {
				layout = new LinearLayout(context);
			}

			// An Android view can have only one parent. A template that is still attached
			// elsewhere, for example from an earlier dialog, is removed first, or addView would
			// throw.
			ViewParent parent = templateView.getParent();

			if(parent != null && parent instanceof ViewGroup) {

				((ViewGroup)parent).removeView(templateView);
			}

			layout.addView(templateView);
		}

		if(layout != null) {
			this.dialogBuilder.setView(layout);
		}

		positiveButtonText = AppUtils.isEmpty(positiveButtonText) ? "닫기(close)" : positiveButtonText;

		this.dialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(positiveCallback != null) {
					positiveCallback.invoke();
				}
				dialog.cancel();
				release();
			}
		});

		if(AppUtils.isNotEmpty(negativeButtonText)) {
			this.dialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (negativeCallback != null) {
						negativeCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		if(AppUtils.isNotEmpty(neutralButtonText)) {
			this.dialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (neutralCallback != null) {
						neutralCallback.invoke();
					}
					dialog.cancel();
					release();
				}
			});
		}

		AlertDialog alert = this.dialogBuilder.create();

		// The flag is handled as in the delayed form: true requires a button press, false allows
		// back and outside touches to close the dialog.
		if(cancelable) {
			alert.setCancelable(false);//닫기 사용 안해도 필수 선택하도록
		} else {
			alert.setCancelable(true);//외부영역 클릭시 닫기기능
		}

		alert.show();
	}
}
