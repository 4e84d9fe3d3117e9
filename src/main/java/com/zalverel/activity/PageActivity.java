/*
 * Finds a page by its id in the menu stored in the database, titles the screen with it, and loads
 * its HTML off the main thread into a web view with the shared chrome client. The HTML comes from
 * CommonFunctions.getPageContent for the page and the url extra. It is shown with that url as
 * base, so relative links and images resolve against it.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zalverel.object.CategoriesPagesMenu;
import com.zalverel.object.Page;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;
import com.osegredo.app.android.R;

import java.util.List;

/** Shows a page of the site's menu. */
public class PageActivity extends BaseFragmentActivity {
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_URL = "EXTRA_URL";

    /** The page of that id among the pages and, depth first, their children; null when none has it. */
    public static Page getPage(int postId, List<Page> pages) {
        if (pages != null) {
            for (Page page : pages) {
                // A page's own id is checked before its children, so a parent wins over a
                // descendant with the same id.
                Page found = page.getId() == postId ? page : getPage(postId, page.list_children);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webpage);

        CategoriesPagesMenu menu = CommonFunctions.getAllForLeftMenuFromDB(this);
        // No stored menu gives a null list, which getPage treats as having no pages.
        final Page page = getPage(getIntent().getIntExtra(EXTRA_ID, 0), menu == null ? null : menu.getList_pages());
        final String url = getIntent().getStringExtra(EXTRA_URL);
        // An unknown id closes the screen, and the return keeps the rest of onCreate from running
        // on a finishing activity.
        if (page == null) {
            finish();
            return;
        }
        setTitle(page.getTitle());

        final MLWebViewWithLoading webView = (MLWebViewWithLoading) findViewById(R.id.txt_descr_art);
        webView.setup(this, null);
        webView.setWebChromeClient(new ZalverelChromeClient(this, webView, this));
        webView.enableProgress(true);
        // Runs on the thread pool rather than the serial default executor, so it does not wait
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return CommonFunctions.getPageContent(PageActivity.this, page, url);
            }

            @Override
            protected void onPostExecute(String html) {
                // A null from getPageContent is shown as an internet error, and the web view stays
                // empty.
                if (html != null) {
                    webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
                } else {
                    Toast.makeText(PageActivity.this, R.string.error_internet, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
