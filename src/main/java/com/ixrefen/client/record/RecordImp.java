/*
 * The operations a recorder must provide: prepare, start, stop, amplitude, file path and removal
 * of old files.
 */
package com.ixrefen.client.record;

public interface RecordImp {
	void ready();
    void start();
    void stop();
    
    double getAmplitude();

    String getFilePath();

    void deleteOldFile();
}
