/*
 * Callback that supplies environment variable values by name, with null meaning no value.
 */
package com.dornemex.cosmic.ctrl.data.invoke;

/**
 * Gives the value of an environment variable by name, or null when it has none.
 */
public interface IEnvProvider {

	Object get(String name);
}
