// Stand-in for the Novoda HTTP service library's settings (not served).
package com.novoda.httpservice;

public class Settings {

    private int connectionNumber = 5;

    public void setConnectionNumber(int connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public int getConnectionNumber() {
        return connectionNumber;
    }
}
