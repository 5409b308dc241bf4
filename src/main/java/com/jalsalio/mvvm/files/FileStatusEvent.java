/*
 * Event that pairs an event type with the attachment it concerns.
 */
package com.jalsalio.mvvm.files;

import com.jalsalio.mvvm.Event2;

public class FileStatusEvent extends Event2 {

    private FileAttachment file;

    FileStatusEvent(EventType eventType, FileAttachment file) {
        super(eventType);
        this.file = file;
    }

    public FileAttachment getFile() {
        return file;
    }

}
