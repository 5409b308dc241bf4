package com.jalsalio.mvvm;

/**
 * Host of a files adder: it launches the pickers and passes their results back.
 */
public interface FilesAdderHost extends ActivityHost {
}
