/*
 * Runnable that removes a cleaner's old base files at most once, however many removers run for the
 * same cleaner. Under the cleaner's lock it checks the cleaner's removed flag, deletes and then
 * marks.
 */
package com.evrivo.core.loadbase;

/**
 * Removes old bases of the given {@link com.evrivo.core.loadbase.OldBaseCleaner}
 * unless they have already been removed.
 */
final class OldBaseRemover implements Runnable {
    // Object whose old bases are removed
    private OldBaseCleaner target;
    // Flag passed on to deleteOldBaseFiles
    private boolean useSdCard;

    /**
     * Constructor.
     *
     * @param cleaner   {@link com.evrivo.core.loadbase.OldBaseCleaner} to work on
     * @param useSdCard flag passed on to the cleaner
     */
    OldBaseRemover(OldBaseCleaner cleaner, boolean useSdCard) {
        // The cleaner is also the lock that run() synchronizes on.
        this.target = cleaner;
        // Only passed through to deleteOldBaseFiles, which decides what the flag means.
        this.useSdCard = useSdCard;
    }

    /**
     * Removes old bases and marks them removed, if not done yet.
     */
    public final void run() {
        // Locking on the cleaner makes the check, the removal and the mark one step, so several
        // removers sharing a cleaner remove and mark at most once.
        synchronized (target) {
            if (!target.isOldBaseRemoved()) {
                OldBaseCleaner.deleteOldBaseFiles(target, useSdCard);
                // Marking comes after deletion, so if deletion throws the flag stays unset and a
                // later remover tries again.
                OldBaseCleaner.markOldBaseRemoved(target);
            }
        }
    }
}
