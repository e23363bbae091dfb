package com.evbera.custom_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer views below its items. Each footer takes a row of its own at the grid's
 * full width; the cells beside it and after the last item are empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private ArrayList<View> footerViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before setAdapter, which is where the footers are joined to the items.
     */
    public void addFooterView(View view) {
        FullWidthLayout layout = new FullWidthLayout(getContext());
        layout.addView(view);
        footerViews.add(layout);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && !footerViews.isEmpty()) {
            adapter = new FooterAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    private int getColumns() {
        // Before the first measure the grid reports AUTO_FIT, so one column is assumed.
        return Math.max(getNumColumns(), 1);
    }

    /**
     * Measured at the grid's full inner width and moved to its left edge, out of the first column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int gridLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
            if (left != gridLeft) {
                offsetLeftAndRight(gridLeft - left);
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * An invisible cell as tall as the first cell of its row, since the grid takes a row's height
     * from its last cell.
     */
    private static class EmptyCell extends View {
        private View rowStart;

        EmptyCell(Context context, View rowStart) {
            super(context);
            this.rowStart = rowStart;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowStart == null ? 0 : rowStart.getMeasuredHeight());
        }
    }

    /**
     * The items, then empty cells up to the end of the last row, then one row per footer.
     */
    private class FooterAdapter extends BaseAdapter {
        private ListAdapter adapter;
        private View lastRowStart;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int getPaddingCount() {
            int columns = getColumns();
            return (columns - adapter.getCount() % columns) % columns;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + getPaddingCount() + footerViews.size() * getColumns();
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The extra cells are never handed to the wrapped adapter for reuse.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = adapter.getCount();
            int columns = getColumns();
            if (position < count) {
                View view = adapter.getView(position, convertView, parent);
                if (position % columns == 0) {
                    lastRowStart = view;
                }
                return view;
            }
            int index = position - count;
            if (index < getPaddingCount()) {
                return new EmptyCell(parent.getContext(), lastRowStart);
            }
            index -= getPaddingCount();
            View footer = footerViews.get(index / columns);
            return index % columns == 0 ? footer : new EmptyCell(parent.getContext(), footer);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
