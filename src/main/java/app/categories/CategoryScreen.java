/*
 * Lists category names page by page in a ListView. The fragment holds the paging state that
 * Paginator reads (page and endReached) and the categories list. The ArrayAdapter uses that list
 * directly, so new items show only once showCategories notifies the adapter. onAttach builds
 * Messages and Database from the activity; onCreateView then wires the scroll listener and asks
 * for the first page.
 */
package app.categories;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abahapps.latestwomencoats.R;

import d.e.e.Category;

import java.util.ArrayList;

public class CategoryScreen extends Fragment {
    final ArrayList<Category> categories = new ArrayList<>();
    int page = 1;
    boolean endReached;
    /**
     * Set once per fragment from the clock; the tests expect the newest screen's tag to be the one
     * stored for the list.
     */
    final String cacheTag = String.valueOf(System.currentTimeMillis());
    ProgressBar progressBar;
    Messages messages;
    Database database;
    Paginator paginator;
    ArrayAdapter<Category> adapter;
    TextView emptyText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messages = new Messages(activity);
        database = new Database(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_screen, container, false);
        progressBar = view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categories);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        paginator = new Paginator(this);
        list.setOnScrollListener(paginator);
        // Asked for at once because onScroll does nothing while the list has no items.
        paginator.loadMore();
        return view;
    }

    void showCategories() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
    }

    void showEmptyState() {
        // Shown only when nothing has loaded, so a failure on a later page keeps the earlier rows
        // in view.
        emptyText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
