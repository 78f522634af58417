/*
 * Receives category results for CategoryScreen: each received category is saved under "catlist",
 * appended to the screen's list and shown, while an empty batch marks the end. onStart stores the
 * cache tag and shows the progress bar only while the list is empty.
 */
package app.categories;

import android.view.View;

import com.abahapps.latestwomencoats.R;

import d.e.d.ResponseListener;
import d.e.e.Category;

import java.util.ArrayList;

class CategoryListener implements ResponseListener {
    final CategoryScreen screen;

    CategoryListener(CategoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResponse(String status, String statusCode, String message, ArrayList<Category> categories) {
        // Nothing runs once the screen has no activity, so getString and view updates are never
        // reached.
        if (screen.getActivity() != null) {
            if (status.equals("1")) {
                // Within a status "1" reply, "-1" shows an unauthorized-access error with the
                // server message.
                if (statusCode.equals("-1")) {
                    screen.messages.showError(screen.getString(R.string.error_unauth_access), message);
                } else {
                    if (categories.size() != 0) {

                        for (int i = 0; i < categories.size(); i++) {
                            screen.database.save(categories.get(i), "catlist");
                        }

                        // The page only advances after a non-empty batch.
                        screen.page++;
                        // We have received some categories
                        screen.categories.addAll(categories);
                        screen.showCategories();
                    } else {
                        // An empty batch ends paging; a loadMore failure is printed and the empty
                        // state still shows.
                        screen.endReached = true;
                        // There are no more categories
                        try {
                            screen.paginator.loadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        screen.showEmptyState();
                    }
                }
            } else {
                screen.showEmptyState();
            }

            // Hidden on every branch while attached.
            screen.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        if (screen.categories.size() == 0) {
            screen.database.saveTag("catlist", screen.cacheTag);
            screen.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
