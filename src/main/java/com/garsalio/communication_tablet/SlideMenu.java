/*
 * A FrameLayout that starts hidden. init() reads a menu resource and builds a dark, scrollable
 * column with one white TextView per item. Each row's click passes the item's id to the listener.
 * show() and hide() switch visibility and slide the panel horizontally by its own width. init()
 * must run before show(): until then there is no content and the slide duration is 0. A second
 * init() replaces the panel and the listener.
 */
package com.garsalio.communication_tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Menu laterale: un pannello con i titoli delle voci di un menu resource, che entra da sinistra
 * sopra il contenuto. Nascosto finche' non si chiama show(); larghezza e altezza sono quelle del
 * layout.
 */
public class SlideMenu extends FrameLayout {

	/**
	 * Read at click time, so the listener given by the latest init() receives every row's click.
	 */
	private SlideMenuInterface.OnSlideMenuItemClickListener listener;
	/**
	 * Slide length in ms, used by show() and by hide() with a negative argument; it is 0 before
	 * init().
	 */
	private int durata;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/**
	 * Reads the items of menuResource through the platform's menu inflation and lists their
	 * titles; durationMs is the length of the slide.
	 */
	public void init(Activity activity, int menuResource, SlideMenuInterface.OnSlideMenuItemClickListener listener, int durationMs) {
		this.listener = listener;
		this.durata = durationMs;

		// The PopupMenu only supplies an empty Menu for the inflater; it is anchored to this view
		// and never shown.
		Menu menu = new PopupMenu(activity, this).getMenu();
		activity.getMenuInflater().inflate(menuResource, menu);

		// Clears any earlier panel so repeated init() calls do not stack panels.
		removeAllViews();
		LinearLayout voci = new LinearLayout(activity);
		voci.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels for the row padding; at density 2 this is 32 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		for (int i = 0; i < menu.size(); i++) {
			// Captured per item as final, so each row reports its own id and not the loop's last
			// one.
			final int itemId = menu.getItem(i).getItemId();
			TextView voce = new TextView(activity);
			voce.setText(menu.getItem(i).getTitle());
			voce.setTextColor(Color.WHITE);
			voce.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			voce.setPadding(pad, pad, pad, pad);
			voce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SlideMenu.this.listener.onSlideMenuItemClick(itemId);
				}
			});
			voci.addView(voce);
		}

		ScrollView pannello = new ScrollView(activity);
		pannello.setBackgroundColor(Color.rgb(40, 40, 40));
		// Clickable, so touches on the panel's empty area are taken by the panel instead of the
		// content behind it.
		pannello.setClickable(true);
		pannello.addView(voci);
		addView(pannello, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		// A second show() while visible does nothing, so the slide does not restart.
		if (getVisibility() == View.VISIBLE)
			return;
		setVisibility(View.VISIBLE);
		// The x offset goes from -1 to 0 of the view's own width: the panel starts just off the
		// left edge and ends in place.
		TranslateAnimation entra = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		entra.setDuration(durata);
		startAnimation(entra);
	}

	/**
	 * Slides the panel out and hides it; duration in ms, a negative one means the duration given
	 * to init.
	 */
	public void hide(int duration) {
		// Does nothing when already hidden, so no exit slide plays on a hidden panel.
		if (getVisibility() != View.VISIBLE)
			return;
		TranslateAnimation esce = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		// hide(-1) after init(…, 300) slides for 300 ms; hide(0) hides at once.
		esce.setDuration(duration < 0 ? durata : duration);
		startAnimation(esce);
		// the parent keeps drawing the view until the animation ends
		setVisibility(View.GONE);
	}
}
