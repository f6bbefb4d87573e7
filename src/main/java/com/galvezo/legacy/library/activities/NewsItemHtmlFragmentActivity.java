package com.galvezo.legacy.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.HtmlArticleFragment;
import com.galvezo.shared.activities.ActivityBase;

/**
 * Shows one news article. The HtmlArticleFragment in the layout reads the "ArticleId" extra of this
 * activity's intent and loads the article itself; this activity also serves as its Facebook
 * helper host.
 */
public class NewsItemHtmlFragmentActivity extends ActivityBase {

    public static Intent getStartIntentWithExtras(Context context, String articleId, String articleTitle) {
        Intent intent = new Intent(context, NewsItemHtmlFragmentActivity.class);
        intent.putExtra("ArticleId", articleId);
        intent.putExtra("ArticleTitle", articleTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_item_html);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        closeArticle();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            closeArticle();
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Stops any page still loading in the article's WebView before the screen goes.
     */
    private void closeArticle() {
        HtmlArticleFragment fragment = (HtmlArticleFragment) getSupportFragmentManager().findFragmentById(R.id.news_item_html_fragment);
        if (fragment != null) {
            fragment.close();
        }
    }
}
