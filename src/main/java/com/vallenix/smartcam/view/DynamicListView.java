package com.vallenix.smartcam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.smartcam.R;

/**
 * ListView with pull-to-refresh and load-more.
 * <p>
 * It always holds exactly one header view (the refresh indicator, height 0 while idle), so the
 * rows of the adapter start at position 1 in item-click callbacks. Pulling the list down at its
 * top past a threshold and releasing starts a refresh: the listener set with
 * setOnRefreshListener gets onRefreshOrMore(this, true). A footer offers load-more when a
 * listener is set with setOnMoreListener and the list has rows: a tap on it, or (after
 * setDoMoreWhenBottom(true)) scrolling to the bottom, calls onRefreshOrMore(this, false).
 * <p>
 * The listener returns true when its work goes on after the call: the indicator then stays
 * until doneRefresh()/doneMore() or until the adapter reports changed data. It returns false
 * when nothing is pending, and the indicator ends at once.
 */
public class DynamicListView extends ListView {

    public interface DynamicListViewListener {
        /**
         * @param isRefresh true for pull-to-refresh, false for load-more
         * @return true while the request goes on (end it with doneRefresh/doneMore)
         */
        boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;
    private boolean doMoreWhenBottom = false;

    private LinearLayout headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    private int headerState = STATE_IDLE;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    private boolean loadingMore = false;

    private ListAdapter userAdapter;
    private boolean inCallback = false;
    private boolean userScrolling = false;

    private float startY;
    private boolean tracking = false;
    private boolean pulling = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        ListAdapter entries = getAdapter();
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        headerView.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setPadding(dp(8), 0, 0, 0);
        headerView.addView(headerText);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setMinimumHeight(dp(48));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(GONE);
        footerContent.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setPadding(dp(8), 0, 0, 0);
        footerText.setText(R.string.start_list_more);
        footerContent.addView(footerText);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startMore();
            }
        });
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContent.setVisibility(GONE);
        addFooterView(footerView, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                userScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (doMoreWhenBottom && userScrolling && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount && canMore()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startMore();
                        }
                    });
                }
            }
        });
        // Header and footer show even before the caller sets an adapter.
        setAdapter(entries);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (footerContent == null) {
            // Called from the ListView constructor (android:entries), before init().
            super.setAdapter(adapter);
            return;
        }
        if (userAdapter != null) {
            userAdapter.unregisterDataSetObserver(dataObserver);
        }
        userAdapter = adapter;
        if (userAdapter != null) {
            userAdapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    public void setOnRefreshListener(DynamicListViewListener listener) {
        onRefreshListener = listener;
    }

    public void setOnMoreListener(DynamicListViewListener listener) {
        onMoreListener = listener;
        updateFooter();
    }

    /**
     * true: load-more starts by itself when the list is scrolled to its bottom; false: only a tap
     * on the footer starts it.
     */
    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    /**
     * Ends the refresh indicator.
     */
    public void doneRefresh() {
        setHeaderState(STATE_IDLE);
        setHeaderHeight(0);
    }

    /**
     * Ends the load-more indicator.
     */
    public void doneMore() {
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        footerText.setText(R.string.start_list_more);
        updateFooter();
    }

    private void dataChanged() {
        updateFooter();
        // New data from a pending request shows its result: the indicators end.
        if (!inCallback) {
            if (headerState == STATE_REFRESHING) {
                doneRefresh();
            }
            if (loadingMore) {
                doneMore();
            }
        }
    }

    private int rowCount() {
        return userAdapter == null ? 0 : userAdapter.getCount();
    }

    private boolean canMore() {
        return onMoreListener != null && !loadingMore && headerState != STATE_REFRESHING
                && rowCount() > 0;
    }

    private void updateFooter() {
        footerContent.setVisibility(onMoreListener != null && rowCount() > 0 ? VISIBLE : GONE);
    }

    private void startMore() {
        if (!canMore()) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.start_list_loading);
        boolean pending;
        inCallback = true;
        try {
            pending = onMoreListener.onRefreshOrMore(this, false);
        } finally {
            inCallback = false;
        }
        if (!pending && loadingMore) {
            doneMore();
        }
    }

    private void startRefresh() {
        setHeaderState(STATE_REFRESHING);
        setHeaderHeight(dp(50));
        boolean pending = false;
        if (onRefreshListener != null) {
            inCallback = true;
            try {
                pending = onRefreshListener.onRefreshOrMore(this, true);
            } finally {
                inCallback = false;
            }
        }
        if (!pending && headerState == STATE_REFRESHING) {
            doneRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            headerView.setLayoutParams(lp);
        }
    }

    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_PULL:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.start_list_pull);
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.start_list_release);
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText(R.string.start_list_refreshing);
                break;
            default:
                headerProgress.setVisibility(GONE);
                headerText.setText("");
                break;
        }
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    private void startTracking(float y) {
        startY = y;
        tracking = isAtTop();
        pulling = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row that takes the touch itself hides the DOWN from onTouchEvent; record it here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTracking(ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || headerState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    if (isAtTop()) {
                        startTracking(ev.getY());
                    }
                    break;
                }
                float dy = ev.getY() - startY;
                if (dy > 0 && (pulling || isAtTop())) {
                    pulling = true;
                    // Half the finger distance, so the pull feels resisted.
                    int height = (int) (dy / 2);
                    setHeaderHeight(height);
                    setHeaderState(height >= dp(60) ? STATE_RELEASE : STATE_PULL);
                    return true;
                } else if (pulling) {
                    pulling = false;
                    setHeaderHeight(0);
                    setHeaderState(STATE_IDLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (pulling) {
                    pulling = false;
                    // The list saw a gesture it did not scroll with: let it reset its touch state.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && headerState == STATE_RELEASE) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        setHeaderState(STATE_IDLE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
