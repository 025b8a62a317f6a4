/*
 * Base for a scrollable item that pairs a list position with its View and a ScrollState holding a
 * finished flag, a duration and a distance. Subclasses create that state and drive an OverScroller
 * through startScroll and computeScroll.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * 可滑动的项
 *
 */
public abstract class ScrollItem {

	public int position;
	public View view;
	public ScrollState state;


	public abstract ScrollState createState(int left, int top);

	public abstract boolean onScrollEvent(int offset, float position);

	public abstract void startScroll(OverScroller scroller, int startX, int dx);

	public abstract void computeScroll(OverScroller scroller, int deltaDistance, int oldPosition);

	public static final class ScrollState {
		public boolean finished;
		public int duration;
		public int distance;
	}

	public ScrollItem(int position, View view) {
		this.position = position;
		this.view = view;
		state = new ScrollState();
	}

	public boolean hasChildViews() {
		return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
	}

	public int getPosition() {
		return position;
	}

	public View getView() {
		return view;
	}

	public int getWidth2() {
		return view.getWidth();
	}

	public boolean canScrollTo(int direction) {
		// The offset is minus the width times the position: width 100 at position 2 gives -200.
		// The result is true only for direction 0 when both the width and the position are
		// nonzero.
		int horizontal = -getView().getWidth() * getPosition();
		return direction == 0 && horizontal != 0;
	}
}
