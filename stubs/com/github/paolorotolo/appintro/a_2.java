// Stand-in for the AppIntro library's intro activity under an obfuscated name
// (com.github.paolorotolo.appintro.a_2): shows the slides (support Fragments) the subclass adds with
// c(Fragment), one at a time, above a bar with Skip, Next and Done buttons (tags "skip", "next",
// "done"). Skip calls b(slide), Done (on the last slide) d(slide), Next moves on and calls a(old, new);
// the subclass overrides these. c(int) and d(int) colour the bar and the line above it; b(boolean)
// shows Skip, c(boolean) shows Next/Done.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends FragmentActivity {

	/** A fixed id for the slide container, so a slide the framework restores finds it again. */
	private static final int SLIDES = android.R.id.widget_frame;

	private final List<Fragment> slides = new ArrayList<>();
	private int current = -1;
	private boolean skipShown = true;
	private boolean progressShown = true;
	private View line;
	private LinearLayout bar;
	private Button skip;
	private Button next;
	private Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout container = new FrameLayout(this);
		container.setId(SLIDES);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		line = new View(this);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		bar = new LinearLayout(this);
		skip = button("Skip", "skip", v -> b(shown()));
		next = button("Next", "next", v -> show(current + 1));
		done = button("Done", "done", v -> d(shown()));
		bar.addView(skip);
		bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
		bar.addView(next);
		bar.addView(done);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		buttons();
	}

	private Button button(String text, String tag, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(listener);
		return button;
	}

	/** Adds a slide; the first one is shown at once. */
	public void c(Fragment slide) {
		slides.add(slide);
		if (current < 0)
			show(0);
		else
			buttons();
	}

	/** Colour of the bar. */
	public void c(int color) {
		bar.setBackgroundColor(color);
	}

	/** Colour of the line above the bar. */
	public void d(int color) {
		line.setBackgroundColor(color);
	}

	/** Shows or hides Skip. */
	public void b(boolean show) {
		skipShown = show;
		buttons();
	}

	/** Shows or hides Next and Done. */
	public void c(boolean show) {
		progressShown = show;
		buttons();
	}

	/** Skip was pressed on the slide. */
	public void b(Fragment slide) {
	}

	/** Done was pressed on the slide. */
	public void d(Fragment slide) {
	}

	/** The slide shown changed from oldSlide to newSlide. */
	public void a(Fragment oldSlide, Fragment newSlide) {
	}

	private Fragment shown() {
		return current < 0 ? null : slides.get(current);
	}

	private void show(int index) {
		Fragment old = shown();
		current = index;
		getSupportFragmentManager().beginTransaction().replace(SLIDES, slides.get(index), null).commit();
		buttons();
		if (old != null)
			a(old, slides.get(index));
	}

	private void buttons() {
		if (bar == null)
			return;
		boolean last = current == slides.size() - 1;
		skip.setVisibility(skipShown ? View.VISIBLE : View.GONE);
		next.setVisibility(progressShown && !last ? View.VISIBLE : View.GONE);
		done.setVisibility(progressShown && last ? View.VISIBLE : View.GONE);
	}
}
