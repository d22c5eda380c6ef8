/*
 * Lays out image cells in a grid of square cells, each a third of the view's width, and opens a
 * photo viewer when a cell is tapped. setUrlList stores the entries. populateGrid builds the cells
 * and is posted to the message queue after the first onLayout, or on each later setUrlList call,
 * so the width is known before cells are placed. Cells are placed with direct layout calls and are
 * not placed in onLayout. Subclasses supply image loading, the single-image controller and the
 * viewer.
 */
package net.prilevel.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import net.prilevel.app.R;
import net.prilevel.app.entry.PhotoViewEntry;
import net.prilevel.app.widget.FrescoImageView;
import net.prilevel.app.widget.NormalTextView;

import logging.Logger;

public abstract class NineGridLayout extends ViewGroup {

    private int layoutWidth;

    private int rows;    // total rows
    private int columns; // total columns

    private float spacing = 5; // px
    protected Context context;

    private LayoutInflater inflater;

    /**
     * Side of one square cell: three cells and two gaps fill the width.
     */
    private int cellSize;

    private boolean showAll = false;

    /**
     * True until the first onLayout; while it is true, setUrlList only stores entries and leaves
     * the build to onLayout.
     */
    private boolean layoutPending = true;

    private List<PhotoViewEntry> entries = new ArrayList<>();

    public NineGridLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        if (countEntries(entries) == 0) {
            this.setVisibility(GONE);
        }
    }

    protected abstract void loadImage(FrescoImageView imageView, String url);

    /**
     * Setup image controller; returns true to lay the view out as a grid cell and load it through loadImage
     */
    protected abstract boolean setupImageController(FrescoImageView imageView, String url, int width);

    protected abstract void openPhotoViewer(int index, String url, List<PhotoViewEntry> urlList);

    /** Layout changed -> recalc **/
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutWidth = r - l;
        // With a width of 310 and spacing of 5, the cell is (310 - 10) / 3 = 100.
        cellSize = (int) ((layoutWidth - 2 * spacing) / 3);

        if (layoutPending) {
            scheduleRefresh();
            layoutPending = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void scheduleRefresh() {
        // TimerTask is used here only as a Runnable; post runs it on the UI thread after the
        // current layout pass.
        post(new TimerTask() {
            @Override
            public void run() {
                populateGrid();
            }
        });
    }

    /** Build grid items one-by-one **/
    private void populateGrid() {
        // Each build starts from an empty view, so repeated refreshes do not stack cells.
        removeAllViews();

        int count = countEntries(entries);
        setVisibility(count > 0 ? VISIBLE : GONE);

        // Single image case
        if (count == 1) {
            String url = entries.get(0).imgUrl;
            FrescoImageView single = createImageView(0, url);

            // The grid's height is set to one cell before the subclass hook may resize it.
            LayoutParams lp = getLayoutParams();
            lp.height = cellSize;
            setLayoutParams(lp);

            single.layout(0, 0, cellSize, cellSize);

            boolean reload = setupImageController(single, url, layoutWidth);
            if (reload) {
                layoutItem(single, 0, url, false);
            } else {
                addView(single);
            }
            return;
        }

        computeGridSize(count);
        updateLayoutHeight();

        // Add each cell
        for (int i = 0; i < count; i++) {

            String url = entries.get(i).imgUrl;

            if (!showAll) {
                // Without showAll, indices 0 to 7 are plain cells. Index 8 gets the "+N" overlay
                // and ends the loop when there are more than nine entries; with exactly nine it is
                // a plain cell. So 12 entries show 8 cells plus a ninth marked "+3".
                if (i < 8) {
                    FrescoImageView cell = createImageView(i, url);
                    layoutItem(cell, i, url, false);
                    continue;
                }

                if (count > 9) {
                    FrescoImageView cell = createImageView(i, url);
                    layoutItem(cell, i, url, true); // show count overlay
                    break;
                }

                FrescoImageView cell = createImageView(i, url);
                layoutItem(cell, i, url, false);
            } else {
                FrescoImageView cell = createImageView(i, url);
                layoutItem(cell, i, url, false);
            }
        }
    }

    private void updateLayoutHeight() {
        LayoutParams lp = getLayoutParams();
        // Rows times the cell size plus the gaps between rows: with cell 100, spacing 5 and 2
        // rows, the height is 205.
        lp.height = (int) (cellSize * rows + spacing * (rows - 1));
        setLayoutParams(lp);
    }

    private void computeGridSize(int count) {
        // 1 to 3 entries make one row; 4 make a 2x2 grid; 5 or 6 make 2x3; 7 or more use three
        // columns with three rows, or, under showAll, enough rows for all, for example 10 entries
        // give 4 rows.
        if (count <= 3) {
            rows = 1;
            columns = count;
        } else if (count <= 6) {
            rows = 2;
            columns = 3;

            if (count == 4) {
                columns = 2;
            }
        } else {
            columns = 3;

            if (showAll) {
                rows = count / 3;
                if (count % 3 > 0) rows++;
            } else {
                rows = 3;
            }
        }
    }

    private FrescoImageView createImageView(final int pos, final String url) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        // layout resource of a single grid image
        final FrescoImageView iv = (FrescoImageView) inflater.inflate(R.layout.item_nine_grid_image, null);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        iv.setOnClickListener(new View.OnClickListener() {
            static final long stamp = 1259775683L;

            @Override
            public void onClick(View v) {
                // getClickToken always returns stamp, so each click goes through the Embrace hook
                // before opening the viewer.
                if (getClickToken() != stamp) {
                    dispatchClick(v);
                } else {
                    ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                    dispatchClick(v);
                }
            }

            public long getClickToken() {
                return stamp;
            }

            private void dispatchClick(View v) {
                // The viewer gets the tapped index and the whole entry list, including entries
                // that have no cell.
                openPhotoViewer(pos, url, entries);
            }
        });

        return iv;
    }

    /**
     * Converts a row-major index into {row, column}; an index outside rows x columns returns {0,
     * 0}. With 2 columns, index 2 gives {1, 0}.
     */
    private int[] indexToPosition(int index) {
        int[] pos = new int[2];

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (r * columns + c == index) {
                    pos[0] = r;
                    pos[1] = c;
                }
            }
        }
        return pos;
    }

    private void layoutItem(FrescoImageView iv, int index, String url, boolean overlay) {
        int cell = (int) ((layoutWidth - 2 * spacing) / 3);
        int[] pos = indexToPosition(index);

        // Each step across or down adds one cell plus one gap.
        int left = (int) ((cell + spacing) * pos[1]);
        int top = (int) ((cell + spacing) * pos[0]);
        int right = left + cell;
        int bottom = top + cell;

        iv.layout(left, top, right, bottom);
        addView(iv);

        if (overlay) {
            // The overlay shows how many entries are hidden beyond the nine visible cells.
            int extra = countEntries(entries) - 9;
            if (extra > 0) {
                TextView tv = new NormalTextView(context);
                tv.setText("+" + String.valueOf(extra));
                tv.setTextColor(0xffffffff);

                // The top padding pushes the text down to about the middle of the cell.
                tv.setPadding(0, (cell / 2) - measureTextHeight(30), 0, 0);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(Color.BLACK);
                // An alpha of 120 out of 255 dims the image under the count while leaving it
                // visible.
                tv.getBackground().setAlpha(120);

                tv.layout(left, top, right, bottom);
                addView(tv);
            }
        }

        loadImage(iv, url);
    }

    /**
     * Gives the child an explicit size at the origin and resizes the grid itself to match.
     */
    protected void applyViewSize(FrescoImageView v, int width, int height) {
        Logger.log("width:" + width + " height:" + height);

        LayoutParams newLp = new LayoutParams(width, height);
        v.setLayoutParams(newLp);
        v.layout(0, 0, width, height);

        LayoutParams lp2 = getLayoutParams();
        lp2.width = width;
        lp2.height = height;
        setLayoutParams(lp2);
    }

    private int measureTextHeight(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);

        Paint.FontMetrics fm = p.getFontMetrics();
        // Height of one line of text at this size, rounded up, from ascent to descent.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setUrlList(List<PhotoViewEntry> list) {
        // An empty or null list hides the grid and returns before the stored entries or views
        // change.
        if (countEntries(list) == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        entries.clear();
        entries.addAll(list);

        // Before the first layout the cell size is unknown, so the build waits for onLayout.
        if (!layoutPending) scheduleRefresh();
    }

    private int countEntries(List<PhotoViewEntry> list) {
        // Null-safe size: a null list counts as zero.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
        // Reads the spacing in pixels from styleable index 0, defaulting to 5.
        spacing = ta.getDimension(0, 5);
        ta.recycle();

        init(context);
    }
}
