package com.torvibex.engine;

/**
 * The object EngineHolder shares. No caller uses any member of it.
 */
public final class Engine {
}
