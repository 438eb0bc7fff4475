// Stand-in for the AppIntro library's AppIntro (com.github.paolorotolo.appintro): shows the slides
// (support Fragments) the subclass adds with addSlide, one at a time, above a bar with Skip, Next and
// Done buttons (tags "skip", "next", "done"). Skip calls onSkipPressed, Done (on the last slide)
// onDonePressed, Next moves on and calls onSlideChanged; the subclass overrides these.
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

public abstract class AppIntro extends FragmentActivity {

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
		skip = button("Skip", "skip", v -> onSkipPressed(shown()));
		next = button("Next", "next", v -> show(current + 1));
		done = button("Done", "done", v -> onDonePressed(shown()));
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
	public void addSlide(Fragment slide) {
		slides.add(slide);
		if (current < 0)
			show(0);
		else
			buttons();
	}

	public void setBarColor(int color) {
		bar.setBackgroundColor(color);
	}

	/** Colour of the line above the bar. */
	public void setSeparatorColor(int color) {
		line.setBackgroundColor(color);
	}

	public void showSkipButton(boolean show) {
		skipShown = show;
		buttons();
	}

	/** Shows or hides Next and Done. */
	public void setProgressButtonEnabled(boolean show) {
		progressShown = show;
		buttons();
	}

	/** Skip was pressed on the slide. */
	public void onSkipPressed(Fragment slide) {
	}

	/** Done was pressed on the slide. */
	public void onDonePressed(Fragment slide) {
	}

	/** The slide shown changed from oldSlide to newSlide. */
	public void onSlideChanged(Fragment oldSlide, Fragment newSlide) {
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
			onSlideChanged(old, slides.get(index));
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
