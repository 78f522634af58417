/*
 * Sends the request for the screen's current page at start and whenever the list's last row
 * scrolls into view. It stops for good once the screen marks endReached.
 */
package app.categories;

import android.widget.AbsListView;

import d.e.d.CategoryRequest;

class Paginator implements AbsListView.OnScrollListener {
    final CategoryScreen screen;
    // The page last asked for, so that no page is asked for twice.
    int requested;

    Paginator(CategoryScreen screen) {
        this.screen = screen;
    }

    void loadMore() {
        // Example: page 2 is in flight and page is still 2, so scrolling again returns here
        // without a second request.
        if (screen.endReached || requested == screen.page) {
            return;
        }
        requested = screen.page;
        CategoryRequest.send(screen.getActivity(), screen.page, new CategoryListener(screen));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row has come into view.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
