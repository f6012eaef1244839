package com.ixrefen.common.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图: shows the adapter's items in a vertical wheel whose middle row is the current item.
 * Dragging turns it and it settles on the nearest item when released; tapping a row above or below
 * the middle turns it to that row. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
	/** Rows shown at once, the current one in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/** How far the rows are dragged down from their rest position, in pixels. */
	private float scrollOffset;
	private float lastY;
	private float downY;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources()
				.getDisplayMetrics()));
		linePaint.setColor(0xFF1565C0);
		linePaint.setStrokeWidth(2);
	}

	/** Sets the items; the current item is kept, or moved to the last item if it no longer exists. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text shown right of the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Item text size in pixels. */
	public void setTextSize(int size) {
		itemPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item; an index out of range wraps on a cyclic wheel and is clamped otherwise.
	 * Changing listeners hear of a real change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getItemHeight() {
		return itemPaint.getTextSize() * 2;
	}

	private float getLabelWidth() {
		return label == null ? 0 : itemPaint.measureText(label) + itemPaint.getTextSize() / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		int width = (int) (itemPaint.measureText("0") * length + getLabelWidth() + itemPaint.getTextSize())
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		float labelWidth = getLabelWidth();
		float textX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		float maxDistance = itemHeight * (VISIBLE_ITEMS / 2 + 1);

		for (int i = -(VISIBLE_ITEMS / 2 + 1); i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / maxDistance);
			itemPaint.setColor(distance < 0.5f / (VISIBLE_ITEMS / 2 + 1) ? Color.BLACK : Color.GRAY);
			itemPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
			canvas.drawText(text, textX, y + baselineShift, itemPaint);
		}
		if (label != null) {
			itemPaint.setColor(Color.BLACK);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			float textWidth = itemPaint.measureText("0") * Math.max(1, adapter.getMaximumLength());
			canvas.drawText(label, textX + textWidth / 2 + itemPaint.getTextSize() / 4, centerY + baselineShift,
					itemPaint);
			itemPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// keeps a surrounding ScrollView from taking the vertical drag
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragged = true;
			}
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / getItemHeight()));
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Moves the rows by dy pixels, stepping the current item each half row. */
	private void scrollBy(float dy) {
		float itemHeight = getItemHeight();
		scrollOffset += dy;
		while (scrollOffset > itemHeight / 2) {
			if (!cyclic && currentItem == 0) {
				scrollOffset = itemHeight / 2;
				break;
			}
			setCurrentItem(currentItem - 1);
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2) {
			if (!cyclic && currentItem == getItemsCount() - 1) {
				scrollOffset = -itemHeight / 2;
				break;
			}
			setCurrentItem(currentItem + 1);
			scrollOffset += itemHeight;
		}
		invalidate();
	}
}
