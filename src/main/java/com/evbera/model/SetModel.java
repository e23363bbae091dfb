package com.evbera.model;

import java.io.Serializable;

/**
 * Serializable pair of a pool id and a counter, both fixed at construction and exposed through
 * getters.
 */
public class SetModel implements Serializable {
    private int poolID, counter;

    public SetModel(int poolID, int counter) {
        this.poolID = poolID;
        this.counter = counter;
    }

    public int getPoolID() {
        return poolID;
    }

    public int getCounter() {
        return counter;
    }
}
