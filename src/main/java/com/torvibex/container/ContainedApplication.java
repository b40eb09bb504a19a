/*
 * Abstract Application base class with no members of its own.
 */
package com.torvibex.container;

import android.app.Application;

public abstract class ContainedApplication extends Application {
}
