/*
 * Holds one Engine, created when the class loads and shared through getEngine.
 */
package com.evrivo.oald;

import com.torvibex.engine.Engine;

public final class EngineHolder {
    public static Engine getEngine()
    {
        return engine;
    }

    private static Engine engine = new Engine();
}
