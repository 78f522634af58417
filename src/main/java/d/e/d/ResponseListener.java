/*
 * Callbacks for one category request: onStart before sending, then onResponse with the result.
 */
package d.e.d;

import d.e.e.Category;

import java.util.ArrayList;

public interface ResponseListener {
    void onStart();

    void onResponse(String status, String statusCode, String message, ArrayList<Category> categories);
}
