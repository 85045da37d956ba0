/*
 * A unit of background work that TaskManager runs; it takes no arguments and returns nothing.
 */
package com.xyz.network.task;

public interface Worker {

    void work();
}
