/*
 * Shows a single transient overlay over a view, holding either a bitmap or large text, and hides
 * it after a quiet period. Each show path runs setupPopup, fills one child view, shows the popup
 * and schedules a HideTimerTask whose completion calls hide, which dismisses the window and clears
 * the static references. All methods synchronize on the class because they share these fields.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;

public final class OverlayPopup {

	private static PopupWindow popup = null;
	private static View anchorView = null;
	private static View overlayView = null;
	private static ImageView imageView;
	private static TextView textView;
	private static int popupWidth = 200;
	private static int popupHeight = 100;

	private static synchronized void showPopup() {
		int xOff = 0;
		int yOff = -50;
		// Converts the -50 dp offset to pixels; at density 2.0 it is -100 px, placing the popup
		// above the window centre.
		yOff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOff, anchorView.getResources().getDisplayMetrics());
		popup.showAtLocation(anchorView,
				Gravity.CENTER, xOff, yOff);
	}

	private static synchronized void setupPopup(View v) {
		// A popup tied to a different anchor view is dismissed before a new one is built.
		if (popup != null && (anchorView != v || popupWidth != 200 || popupHeight != 100)) {
			hide();

		}
		popupWidth = 200;
		popupHeight = 100;
		// The popup, inflated overlay layout and child references are rebuilt only when the anchor
		// changed or after hide cleared them; otherwise the existing window is reused.
		if (anchorView != v || popup == null) {
			anchorView = v;
			overlayView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.overlay, null);
			imageView = overlayView.findViewById(R.id.overlay_image);
			textView = overlayView.findViewById(R.id.overlay_text);
			popup = new PopupWindow(anchorView.getContext());
			popup.setAnimationStyle(R.style.OverlayAnimation);
			overlayView.setPadding(10, 10, 10, 10);

			popup.setFocusable(false);
			popup.setTouchable(false);
			popup.setContentView(overlayView);
			
			// Sizes are in dp; at density 2.0 the 200 by 100 popup becomes 400 by 200 pixels.
			popup.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupWidth, anchorView.getResources().getDisplayMetrics()));
			popup.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupHeight, anchorView.getResources().getDisplayMetrics()));
			
		}
	}

	private static synchronized void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
	}

	private static synchronized void setText(CharSequence s) {
		textView.setText(s);
		textView.setTextSize(50);
		textView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	public static synchronized void showBitmap(View v, Bitmap bitmap) {
		displayBitmap(v, bitmap);
	}
	
	private static synchronized void displayBitmap(View v, Bitmap bitmap) {
		if (v != null && bitmap != null) {
			setupPopup(v);
			setImage(bitmap);
			showPopup();
			scheduleHide();
		}
	}
	
	public static synchronized void showText(View v, CharSequence s) {
		displayText(v, s);
	}

	private static synchronized void displayText(View v, CharSequence s) {
		if (v != null && s != null && s.length() != 0) {
			setupPopup(v);
			setText(s);
			showPopup();
			scheduleHide();
		}
	}

	static public synchronized void showBitmapInActivity(Activity activity, Bitmap bitmap) {
		if (activity != null) {
			Window w = activity.getWindow();

			if (w != null) {
				// peekDecorView returns null before the activity's window content exists, in which
				// case nothing is shown.
				View v = w.peekDecorView();

				if (v != null) {
					OverlayPopup.showBitmap(v, bitmap);
				}
			}
		}
	}

	private static HideTimerTask hideTask = null;

	private static synchronized void scheduleHide() {
		// A finished AsyncTask cannot be executed again, so a completed timer is dropped and a
		// fresh one started; a running one just has its deadline pushed 1500 ms ahead.
		if (hideTask != null && hideTask.finished) {
			hideTask = null;
		}
		if (hideTask == null) {
			hideTask = new HideTimerTask(1500);
			hideTask.execute();

		} else {
			hideTask.extendDeadline(1500);
		}
	}

	static synchronized void hide() {
		if (popup != null) {
			try {
				popup.dismiss();
			} catch (Exception e) {
			}
		}

		popup = null;
		overlayView = null;
		anchorView = null;
		textView = null;
		imageView = null;
	}

}
