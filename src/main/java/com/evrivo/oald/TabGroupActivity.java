/*
 * Runs a tab's screens as child activities through the ActivityGroup's LocalActivityManager,
 * keeping their ids in order in ids. startChildActivity pushes a child and shows its window.
 * finishFromChild and onBackPressed pop the top child, and prepareForTabSwitch pops down to the
 * root. After a pop, showTop puts the new top child's window back as this group's content.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Content of one tab: a stack of child activities shown one at a time in this group's window.
 * The first child is the tab's root screen.
 */
public class TabGroupActivity extends ActivityGroup {
    /**
     * Ids of the children, root first. Each id gets the stack depth appended, because callers reuse
     * one name (AppHelper.startInTabGroup always passes "TranslateActivity").
     */
    private ArrayList<String> ids = new ArrayList<String>();

    public void startChildActivity(String id, Intent intent) {
        // For example, a third child started as "TranslateActivity" gets the id
        // "TranslateActivity2", so it does not replace the child with id "TranslateActivity1".
        id = id + ids.size();
        Window window = getLocalActivityManager().startActivity(id, intent);
        // When the manager returns no window, the id is not recorded and the current screen stays.
        if (window != null) {
            ids.add(id);
            setContentView(window.getDecorView());
        }
    }

    private void showTop() {
        LocalActivityManager manager = getLocalActivityManager();
        String id = ids.get(ids.size() - 1);
        // Asks the manager again for the top child by its id and its own intent, so that child's
        // window becomes the content again.
        setContentView(manager.startActivity(id, manager.getActivity(id).getIntent()).getDecorView());
    }

    /**
     * A finishing child is popped and the one below is shown again; the root finishing closes the
     * group.
     */
    @Override
    public void finishFromChild(Activity child) {
        if (ids.size() <= 1) {
            finish();
            return;
        }
        // The child is destroyed through the manager with finish set, and its id leaves the stack
        // before the screen below is shown.
        getLocalActivityManager().destroyActivity(ids.remove(ids.size() - 1), true);
        showTop();
    }

    /**
     * A screen that an article started through this group (AppHelper.getRootActivity) answers here:
     * the answer goes to the article shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity child = getLocalActivityManager().getCurrentActivity();
        // Results for any other kind of child are dropped.
        if (child instanceof TranslateActivity)
            ((TranslateActivity) child).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the top child, as its own Back would.
     */
    @Override
    public void onBackPressed() {
        if (ids.isEmpty())
            super.onBackPressed();
        else
            getLocalActivityManager().getActivity(ids.get(ids.size() - 1)).finish();
    }

    /**
     * True when the child is not the root, so finishing it only goes back a screen.
     */
    public boolean shouldFinish(Activity child) {
        return ids.size() > 1;
    }

    /**
     * Drops every child above the root and shows the root.
     */
    public void prepareForTabSwitch() {
        // The guard skips re-showing the root when it is already the only child.
        if (ids.size() > 1) {
            while (ids.size() > 1)
                getLocalActivityManager().destroyActivity(ids.remove(ids.size() - 1), true);
            showTop();
        }
    }
}
