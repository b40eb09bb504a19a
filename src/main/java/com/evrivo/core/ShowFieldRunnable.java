package com.evrivo.core;

import android.view.View;

/**
 * Runnable which shows the search box and focuses it
 *
 */
final class ShowFieldRunnable implements Runnable {

    private SearchBoxController owner;
    
    ShowFieldRunnable(SearchBoxController controller) {
        this.owner = controller;
    }
    
    /**
     * Runs on the owner's handler thread and undoes the INVISIBLE set in the controller's
     * constructor.
     */
    @Override
    public final void run() {
        owner.inputField.setVisibility(View.VISIBLE); 
        owner.inputField.requestFocus();
    }

}
