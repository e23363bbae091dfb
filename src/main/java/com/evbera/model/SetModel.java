package com.evbera.model;

import java.io.Serializable;

/**
 * The constructor stores setNumber as poolID and poolIDCounter as counter.
 */
public class SetModel implements Serializable {
    private int poolID, counter;

    public SetModel(int setNumber, int poolIDCounter) {
        this.poolID = setNumber;
        this.counter = poolIDCounter;
    }

    public int getPoolID() {
        return poolID;
    }

    public int getCounter() {
        return counter;
    }
}
