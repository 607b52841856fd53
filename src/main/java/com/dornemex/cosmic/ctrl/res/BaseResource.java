package com.dornemex.cosmic.ctrl.res;

/**
 * Base of the resource classes that sources rewritten by the resource refactoring tool
 * (res.tool.resscan) call; the tool adds its import to every rewritten source.
 */
public abstract class BaseResource {
}
