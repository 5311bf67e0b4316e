/*
 * Draws a table whose corner, header row and header column stay fixed while the body scrolls both
 * ways, kept within the table's size, and reports the top-left visible cell to the listener. In
 * this stub, every data change rebuilds every cell by calling getView with a null convertView, and
 * getItemViewType and getViewTypeCount are never used. The library's TableFixHeaders, by contrast,
 * builds only the visible cells and passes recycled cells back to getView according to their view
 * type.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Stand-in for the table library's view (the library is served by no package registry), written
 * from its callers (AccountAdapter, KeepAccountsActivityFragment). The table is small, so every
 * cell is made once per data change. The cells sit in four clipping panes: the corner, the header
 * row and the header column stay fixed, and the body scrolls both ways under them (drag, or
 * scrollBy/scrollTo).
 */
public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter adapter;
    private OnFirstCellChangeListener onFirstCellChangeListener;
    private final ViewGroup body, headerRow, headerColumn, corner;
    /** Body columns' and rows' start offsets; the last entry is the body's full size. */
    private int[] lefts = {0}, tops = {0};
    private int headerWidth, headerHeight, offsetX, offsetY, firstRow, firstColumn;
    private boolean firstCellCalled;
    private float lastX, lastY;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        body = addPane();
        headerRow = addPane();
        headerColumn = addPane();
        corner = addPane();
    }

    private ViewGroup addPane() {
        ViewGroup pane = new ViewGroup(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        addView(pane);
        return pane;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnFirstCellChangeListener(OnFirstCellChangeListener onFirstCellChangeListener) {
        this.onFirstCellChangeListener = onFirstCellChangeListener;
    }

    private void fill() {
        body.removeAllViews();
        headerRow.removeAllViews();
        headerColumn.removeAllViews();
        corner.removeAllViews();
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        headerWidth = adapter.getWidth(-1);
        headerHeight = adapter.getHeight(-1);
        lefts = new int[columns + 1];
        for (int c = 0; c < columns; c++) {
            lefts[c + 1] = lefts[c] + adapter.getWidth(c);
        }
        tops = new int[rows + 1];
        for (int r = 0; r < rows; r++) {
            tops[r + 1] = tops[r] + adapter.getHeight(r);
        }
        // Row by row, so a body cell's index is row * columns + column.
        for (int r = -1; r < rows; r++) {
            for (int c = -1; c < columns; c++) {
                ViewGroup pane = r == -1 ? (c == -1 ? corner : headerRow) : (c == -1 ? headerColumn : body);
                pane.addView(adapter.getView(r, c, null, pane));
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        layoutPane(corner, 0, 0, headerWidth, headerHeight);
        layoutPane(headerRow, headerWidth, 0, width, headerHeight);
        layoutPane(headerColumn, 0, headerHeight, headerWidth, height);
        layoutPane(body, headerWidth, headerHeight, width, height);
        int columns = lefts.length - 1;
        measureCell(corner.getChildAt(0), headerWidth, headerHeight);
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            measureCell(headerRow.getChildAt(i), lefts[i + 1] - lefts[i], headerHeight);
        }
        for (int i = 0; i < headerColumn.getChildCount(); i++) {
            measureCell(headerColumn.getChildAt(i), headerWidth, tops[i + 1] - tops[i]);
        }
        for (int i = 0; i < body.getChildCount(); i++) {
            int row = i / columns;
            int column = i % columns;
            measureCell(body.getChildAt(i), lefts[column + 1] - lefts[column], tops[row + 1] - tops[row]);
        }
        scrollTo(offsetX, offsetY);
        if (!firstCellCalled && onFirstCellChangeListener != null) {
            firstCellCalled = true;
            onFirstCellChangeListener.onFirstCellChange(firstRow, firstColumn, firstRow, firstColumn);
        }
    }

    private void layoutPane(ViewGroup pane, int l, int t, int r, int b) {
        pane.measure(MeasureSpec.makeMeasureSpec(Math.max(0, r - l), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, b - t), MeasureSpec.EXACTLY));
        pane.layout(l, t, Math.max(l, r), Math.max(t, b));
    }

    private void measureCell(View cell, int width, int height) {
        cell.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Scrolls the body to (x, y) px, kept inside the table, and places the cells. */
    @Override
    public void scrollTo(int x, int y) {
        int columns = lefts.length - 1;
        offsetX = Math.max(0, Math.min(x, lefts[columns] - body.getWidth()));
        offsetY = Math.max(0, Math.min(y, tops[tops.length - 1] - body.getHeight()));
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            placeCell(headerRow.getChildAt(i), lefts[i] - offsetX, 0);
        }
        for (int i = 0; i < headerColumn.getChildCount(); i++) {
            placeCell(headerColumn.getChildAt(i), 0, tops[i] - offsetY);
        }
        for (int i = 0; i < body.getChildCount(); i++) {
            placeCell(body.getChildAt(i), lefts[i % columns] - offsetX, tops[i / columns] - offsetY);
        }
        if (corner.getChildCount() > 0) {
            placeCell(corner.getChildAt(0), 0, 0);
        }
        invalidate();
        int newRow = first(tops, offsetY);
        int newColumn = first(lefts, offsetX);
        if (newRow != firstRow || newColumn != firstColumn) {
            int oldRow = firstRow;
            int oldColumn = firstColumn;
            firstRow = newRow;
            firstColumn = newColumn;
            if (onFirstCellChangeListener != null) {
                onFirstCellChangeListener.onFirstCellChange(oldRow, oldColumn, newRow, newColumn);
            }
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(offsetX + x, offsetY + y);
    }

    private void placeCell(View cell, int left, int top) {
        cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
    }

    /** The index of the row or column that holds the given offset. */
    private int first(int[] starts, int offset) {
        int i = 0;
        while (i + 2 < starts.length && starts[i + 1] <= offset) {
            i++;
        }
        return i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // Taps go on to the cells; a drag past the touch slop scrolls the table.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (lastX - event.getX());
            int dy = (int) (lastY - event.getY());
            scrollBy(dx, dy);
            lastX -= dx;
            lastY -= dy;
        } else {
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
